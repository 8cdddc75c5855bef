/*
 * Short buffer kept in a Java short array, where arrayOffset marks element 0. Indexed reads and
 * writes go straight to the array. Bulk copies use System.arraycopy starting at the current
 * position, which they do not move. Buffer-to-buffer copies are double-dispatched:
 * copyToShortBuffer asks the destination to pull from this heap source.
 */
package java.nio;

/**
 * Heap-based implementation of <code>ShortBuffer</code>.
 */
class HeapShortBuffer extends ShortBufferImpl {

    /**
     * Creates buffer with given capacity, backing array and array offset.
     * @param capacity buffer capacity. Must not be negative.
     * @param array non-null short array.
     * @param arrayOffset array offset.
     */
    HeapShortBuffer(int capacity, short[] array, int arrayOffset) {
        super(null, capacity, array, arrayOffset);
    }

    public boolean isDirect() {
        return false;
    }

    public ShortBuffer slice() {
        // The slice shares this array, and its element 0 is this buffer's position. For example,
        // offset 2, position 3 and limit 10 give capacity 7 at offset 5.
        return new HeapShortBuffer(limit - position, array, arrayOffset + position);
    }    

    public short get(int index) {
        return array[arrayOffset + checkIndex(index)];
    }   

    final void copyToArray(short[] dst, int offset, int length) {
        System.arraycopy(array, arrayOffset + position, dst, offset, length);
    }

    public ShortBuffer put(int index, short value) {
        array[arrayOffset + checkIndex(index)] = value;
        return this;
    }    

    void copyFromArray(short[] src, int offset, int length) {
        System.arraycopy(src, offset, array, arrayOffset + position, length);
    }

    void copyToShortBuffer(int length, ShortBuffer dst) {
        dst.copyFromHeapShortBuffer(this, length);
    }

     void copyFromHeapShortBuffer(ShortBuffer src, int length) {
        System.arraycopy(src.array, src.arrayOffset + src.position, array, 
                arrayOffset + position, length);
    }

    void copyFromByteBufferAsShortBuffer(ShortBuffer src, int length) {
        ShortBufferImpl.vanillaCopy(src, this, length);
    }

    void copyFromDirectShortBuffer(ShortBuffer src, int length) {
        // Position counts shorts but the source offset counts bytes, so the position is doubled;
        // position 3 reads from arrayOffset + 6.
        int srcAddress = src.arrayOffset + (src.position << 1);
        ByteBufferImpl.memoryToShortArray(srcAddress, array, arrayOffset + position, length);        
    }
}
