package dalnolor.util;

import java.io.Serializable;

/**
 * A FIFO stack implementation of an array of objects. It can be used as 
 * either a FIFO queue or a FILO stack.
 * 
 * Operations allowed are peek(x), pop(), push(obj), pull(),
 *   getObjectAt(x), search(obj).
 * 
 */
public class FIFO implements Serializable {

    /**
     * store obj here
     */
    protected Object[] elementData;

    /**
     * item count -- this is actually the NEXT obj to push
     */
    protected int elementCount;

    /**
     * how much to add to capacity, if 0 then double it
     */
    protected int capacityIncrement;

    /**
     * Create new array with specified capacity increment
     */
    public FIFO(int initialCapacity, int capacityIncrement) {
        // A zero initial capacity still works: doubling 0 gives 0, so ensureCapacity raises the
        // new capacity to the minimum of 1.
        elementData = new Object[initialCapacity];
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * Create a new array with initial capacity of the given size
     */
    public FIFO(int initialCapacity) {
        // An increment of 0 means the array doubles each time it grows.
        this(initialCapacity, 0);
    }

    /**
     * Create an empty array
     */
    public FIFO() {
        this(10, 0);
    }

    /**
     * Push a new object onto array
     */
    public void push(Object obj) {
        addElement(obj);
    }

    /** 
     * Return true if the FIFO holds no objects
     */
    public boolean empty() {
        // Gives the same answer as isEmpty().
        if (getSize() == 0)
            return true;
        else
            return false;
    }

    /** 
     * Add the object to the end of the line
     */
    synchronized public void addElement(Object obj) {
        // Grow before writing, so that index elementCount is a valid slot.
        ensureCapacity(elementCount + 1);
        elementData[elementCount++] = obj;
    }

    /** 
     * Peek at the object at the front of the line. If the line is empty, then
     * return null.
     */
    synchronized public Object peek() {
        // The front of the line is always at index 0. A null result is the same for an empty FIFO
        // and for a null that was pushed.
        return (elementCount >= 1) ? elementData[0] : null;
    }

    /** 
     * Peek at the object at the index specified. If the index is too large
     * or the array is empty, then return null.
     */
    synchronized public Object peek(int index) {
        return (elementCount >= (index + 1)) ? elementData[index] : null;
    }

    /** 
     * Pop the object off the front of the line
     */
    synchronized public Object pop() {
        if (elementCount == 0) {
            return null;
        }
        Object o = elementData[0];

        /* shift the remaining objects forward */
        if (elementCount > 1) {
            // Shift the remaining objects left by one so the front stays at index 0. Each pop
            // costs time in proportion to the size.
            System.arraycopy(
                elementData,
                1,
                elementData,
                0,
                elementCount - 1);
        }
        elementCount--;
        return o;
    }

    /** 
     * Pull the object off the end of the line
     */
    synchronized public Object pull() {
        if (elementCount == 0) {
            return null;
        }

        // The last valid index is elementCount - 1. Pushing and then pulling makes this behave as
        // a stack.
        return elementData[--elementCount];
    }
    /** 
     * Increases the capacity of this FIFO instance, if necessary, to 
     * ensure that it can hold at least the number of components specified by 
     * the minimum capacity argument.
     * 
     * If the current capacity of this FIFO is less than the argument, then
     * a new internal array is allocated with greater capacity. The new 
     * capacity is the larger of: 
     *     the sum of the current capacity and the capacity increment 
     *     (or twice the current capacity if the increment is not positive), or 
     *     the minimum capacity argument.
     * 
     * If the minCapacity argument is nonpositive, this method takes no action.
     */

    synchronized public void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            Object[] oldData = elementData;
            // Example: capacity 10 with increment 0 grows to 20. With increment 5 it grows to 15.
            // A minCapacity of 25 lifts either one to 25.
            int newCapacity =
                capacityIncrement > 0
                    ? (oldCapacity + capacityIncrement)
                    : (oldCapacity * 2);
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elementData = new Object[newCapacity];
            // Only the elementCount live slots are copied.
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    /** 
     * Trims the capacity of this FIFO to be equal to its size.
     * 
     * If the capacity of this FIFO is larger 
     * than its current elementCount, new internal data array is allocated. 
     * This operation preserves the current size.
     */

    synchronized public void trimToSize() {
        // After trimming, the next push must grow the array again. Example: size 0 trims to
        // capacity 0, and the next push grows it to 1.
        if (elementCount < elementData.length) {
            Object[] oldData = elementData;
            elementData = new Object[elementCount];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    /** 
     * Return the number of objects in the FIFO
     */
    public int getSize() {
        return elementCount;
    }

    /**
     * Return true if the FIFO holds no objects
     */
    public boolean isEmpty() {
        if (elementCount >= 1)
            return false;
        else
            return true;
    }

    /**
     * Return the index of the first occurance of the obj or -1 if not found
     */
    synchronized public int search(Object obj) {
        int x = -1;

        for (int i = 0; i < elementCount; i++) {
            // Compares by identity (==), not equals(). An equal but distinct object is not found.
            if (elementData[i] == obj) {
                x = i;
                break;
            }
        }

        return x;
    }

    /**
     * Get the object at that array index. Throws IllegalArgumentException if
     * a negative or too-large index is specified as the arg.
     */
    synchronized public Object getObjectAt(int index) {
        if (index < 0 || index >= elementCount) {
            // The message shows the highest valid index, elementCount - 1. That is -1 when the
            // FIFO is empty.
            throw new IllegalArgumentException(
                "FIFO.getObjectAt() index out of bounds (asked for "
                    + index
                    + " out of "
                    + (elementCount - 1)
                    + ").");
        }
        return elementData[index];
    }

    public String toString() {
        StringBuffer b =
            new StringBuffer(getClass().getName()).append(
                ":  elementCount = ").append(
                elementCount).append(
                "  capacityIncrement = ").append(
                capacityIncrement);

        if (this.getSize() > 0) {
            b.append("  elements:\n");
            // Goes through getObjectAt, so every index printed is within bounds.
            for (int i = 0; i < this.getSize(); i++)
                b.append("   [").append(i).append("]:  ").append(
                    this.getObjectAt(i)).append("\n");
        }

        return b.toString();
    }

}
