/*
 * Keeps a bounded key-to-value cache ordered by recency. Two parallel vectors hold keys and values
 * at matching indices, with the least recently touched pair at the front. get and put move a hit
 * to the back, put evicts from the front when full, and checkCapacity trims entries that were
 * admitted past the limit. Values implementing CacheContained can refuse eviction through
 * canRemove, and they get cleanup before they leave.
 */
package org.lanrimex.cache;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class CapacityCache
    implements Serializable
{

	/**
	 * Upper bound on entries; it can be exceeded when no entry is removable at insert time.
	 */
	int capacity = 0;
	private static final int CACHE_MAX = 10;

	/**
	 * Index i in velements always pairs with index i in vkeys, so every removal or reordering is
	 * applied to both.
	 */
	CacheVector<Object> velements;
	CacheVector<Object> vkeys;

	public CapacityCache()
	{
		this(CACHE_MAX);
	}

	public CapacityCache(
		int cacheMax
	)
	{
		velements = new CacheVector<Object>(cacheMax);
		vkeys = new CacheVector<Object>(cacheMax);

		capacity = cacheMax;
	}

	public Object get(
		Object key
	)
	throws Exception
	{
		int i = vkeys.indexOf(key);
		int oi = i;
		// Trimming may shift the found index left; e.g. a hit at 3 with one entry evicted ahead of
		// it becomes 2.
		if (vkeys.size()>0) i = checkCapacity(i);
		if (i!=oi)
		{
			System.err.println("CapacityCache: get for " + key + " at " + i + " was " + oi);
		}
		if (i!=-1)
		{
			Object o = velements.elementAt(i);

			// Moving the hit to the back keeps the least recently used entries at the front; e.g.
			// keys [a,b,c] after get(a) become [b,c,a].
			vkeys.toBack(i);
			velements.toBack(i);

			return o;
		}
		return null;
	}

	public void put(
		Object key,
		Object value
	)
	throws Exception
	{
		if (value == null)
		{
			System.err.println("CapacityCache: put for " + key + " value " + value);
		}
		int oindex, index = vkeys.indexOf(key);
		oindex = index;
		if (vkeys.size()>0) index = checkCapacity(index);
		if (index!=oindex)
		{
			System.err.println("CapacityCache: check capacity at " + index + " was " + oindex);
		}
		if (index == -1)
		{
			// Scans from the front for the oldest removable entry; if every value refuses, nothing
			// is evicted and the new pair is still appended past capacity.
			if (velements.size()>=capacity)
			{
				// find one that is eligible to be removed
				int oi = -1;
				for(int i=0; i<velements.size(); i++)
				{
					Object o = velements.elementAt(i);
					if (o instanceof CacheContained)
					{
						if (!((CacheContained)o).canRemove())
							continue;
						((CacheContained)o).cleanup();
					}
					oi = i;
					break;
				}
				if (oi>-1)
				{
					vkeys.removeElementAt(oi);
					velements.removeElementAt(oi);
				}
			}
			vkeys.addElement(key);
			if (value == null)
			{
				System.err.println("CapacityCache: adding null for " + key);
			}
			velements.addElement(value);
		}
		else
		{
			// An existing key keeps its slot, and the old value is replaced without any cleanup
			// call.
			velements.setElementAt(value, index);

			// keep the keys and values in sync
			vkeys.toBack(index);
			velements.toBack(index);
		}
	}

	public int size()
	{
		return vkeys.size();
	}

	public Enumeration<Object> keys ()
	{
		return vkeys.elements();
	}

	public Enumeration<Object> elements ()
	{
		return velements.elements();
	}

	/**
	 * Removes directly, without asking canRemove or calling cleanup; an absent key is ignored.
	 */
	public void remove(
		Object key
	)
	{
		int index = vkeys.indexOf(key);
		if (index == -1)
		{
			return;
		}
		vkeys.removeElementAt(index);
		velements.removeElementAt(index);
	}


	/**
	 * Pop members from the front of the vector no longer necessary.
	 * ( pop the least recently accessed objects )
	 * ( push the recently ones to the back of the vector )
	 * Returns the position of the untouchable entry after removals.
	 */
	int checkCapacity(
		int untouchable
	)
	throws Exception
	{
		// Nothing is trimmed while within capacity, and the untouchable index comes back
		// unchanged.
		if (velements.size() <= capacity)
			return untouchable;

		int i = 0;
		while (true)
		{
			// The looked-up entry is skipped so the caller's index stays valid.
			if (i==untouchable) i++;

			// The last element is never evicted; reaching it ends trimming even if the cache is
			// still over capacity.
			if (i >= velements.size()-1)
				return untouchable;

			Object o = velements.elementAt(i);
			if (o instanceof CacheContained)
			{
				if (!((CacheContained)o).canRemove())
				{
					i++;
					continue;
				}

				vkeys.removeElementAt(i);
				velements.removeElementAt(i);
				// Each removal ahead of the untouchable entry shifts it left by one.
				if (i<untouchable) untouchable--;

				((CacheContained)o).cleanup();
				if (velements.size() <= capacity)
					return untouchable;
				continue;
			}

			vkeys.removeElementAt(i);
			velements.removeElementAt(i);
			if (i<untouchable) untouchable--;

			if (velements.size() <= capacity)
				return untouchable;
		}
	}


	public class CacheVector<E> extends Vector<E> implements Serializable
	{
		public CacheVector(int cap)
		{
			super(cap);
		}

		/**
		 * Shifts everything after index one slot left across the whole backing array, then stores
		 * the moved element at the last used slot, min(array length - 1, size - 1); with size 3
		 * and index 0, [a,b,c] becomes [b,c,a].
		 */
		public void toBack(int index)
		{
			// top of vector elementData.length-1

			if (index == elementData.length-1) return;
			Object o = elementData[index];

			System.arraycopy(elementData, index+1, elementData, index, elementData.length-(index+1));
			elementData[Math.min(elementData.length - 1, super.size() - 1)] = o;
		}
	}
}
