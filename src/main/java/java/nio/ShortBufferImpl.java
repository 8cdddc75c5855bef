package java.nio;

/**
 * Abstract base class for <code>ShortBuffer</code> implementations.
 */
abstract class ShortBufferImpl extends ShortBuffer {
    
    /**
     * <p>Creates new buffer.</p>
     * 
     * <p>Creates a new buffer with given capacity, allocated data
     * and array offset. Resets limit to capacity and 
     * position to zero.</p>
     * 
     * @param parent byte buffer which is the parent of this short buffer.
     * @param capacity buffer capacity. Must be non-negative.
     * @param array array containing buffer data, either allocated by system
     *  or wrapped by user.
     * @param arrayOffset offset in <code>array</code> which contains the 
     * buffer's data. 
     */
    ShortBufferImpl(ByteBufferImpl parent, int capacity, short[] array, int arrayOffset) {
        // Limit starts at capacity and position at zero, so the whole buffer is readable and
        // writable at once.
        this.parent = parent;
        this.array = array;
        this.arrayOffset = arrayOffset;
        this.limit = capacity;
        this.capacity = capacity;
        this.position = 0;
    }
    
    public short get() {
        // The position advances only after this check passes, so an underflow leaves it unchanged.
        if (position >= limit) {
            throw new BufferUnderflowException();
        }
        return get(position++);
    }
    
    public ShortBuffer put(short f) {
        // An overflow throws before the position moves, so nothing is written.
        if (position >= limit) {
            throw new BufferOverflowException();
        }
        return put(position++, f);
    }
    
    public int nativeAddress() {
        // For these buffers the array offset serves as the native address, as
        // copyFromDirectShortBuffer relies on.
        return arrayOffset;
    }
    
    public void dispose() {
        disposed = true;
    }
}
