package org.lanrimex.cache;

/**
 * CapacityCache asks canRemove before evicting such a value and calls cleanup once it has been
 * evicted.
 */
public interface CacheContained
{
    /**
     * Try to clean up any resources before the object is removed.
     */
    public abstract void cleanup()
        throws Exception;

    /**
     * The object can refuse to be removed from the cache.
     */
    public abstract boolean canRemove();

}
