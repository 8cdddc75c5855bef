/*
 * Host stand-in for the platform's own java.nio short buffer base class. It replaces the JDK's
 * ShortBuffer only where java.nio is patched into java.base (see the README): the fields and
 * package methods the heap buffer uses, and the entry points a user calls.
 */
package java.nio;

/**
 * Unlike the JDK's ShortBuffer, this one does not extend Buffer: it keeps capacity, limit and
 * position as its own fields, has no mark, and has no flip, clear, rewind, compact, duplicate,
 * order or read-only view.
 */
public abstract class ShortBuffer {
    int position;
    int limit;
    int capacity;
    short[] array;
    int arrayOffset;
    ByteBufferImpl parent;
    boolean disposed;

    public static ShortBuffer allocate(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException();
        }
        return new HeapShortBuffer(capacity, new short[capacity], 0);
    }

    public static ShortBuffer wrap(short[] array) {
        return wrap(array, 0, array.length);
    }

    public static ShortBuffer wrap(short[] array, int offset, int length) {
        checkBounds(offset, length, array.length);
        ShortBuffer buf = new HeapShortBuffer(array.length, array, 0);
        buf.position = offset;
        buf.limit = offset + length;
        return buf;
    }

    public abstract boolean isDirect();

    public abstract ShortBuffer slice();

    public abstract short get();

    public abstract short get(int index);

    public abstract ShortBuffer put(short value);

    public abstract ShortBuffer put(int index, short value);

    public ShortBuffer get(short[] dst) {
        return get(dst, 0, dst.length);
    }

    public ShortBuffer get(short[] dst, int offset, int length) {
        checkBounds(offset, length, dst.length);
        if (length > remaining()) {
            throw new BufferUnderflowException();
        }
        copyToArray(dst, offset, length);
        position += length;
        return this;
    }

    public ShortBuffer put(short[] src) {
        return put(src, 0, src.length);
    }

    public ShortBuffer put(short[] src, int offset, int length) {
        checkBounds(offset, length, src.length);
        if (length > remaining()) {
            throw new BufferOverflowException();
        }
        copyFromArray(src, offset, length);
        position += length;
        return this;
    }

    /**
     * Unlike the JDK, this method has no read-only check that throws ReadOnlyBufferException,
     * since this stub has no read-only buffers.
     */
    public ShortBuffer put(ShortBuffer src) {
        if (src == this) {
            throw new IllegalArgumentException();
        }
        int length = src.remaining();
        if (length > remaining()) {
            throw new BufferOverflowException();
        }
        src.copyToShortBuffer(length, this);
        position += length;
        src.position += length;
        return this;
    }

    public final int capacity() {
        return capacity;
    }

    public final int position() {
        return position;
    }

    public final ShortBuffer position(int newPosition) {
        if (newPosition < 0 || newPosition > limit) {
            throw new IllegalArgumentException();
        }
        position = newPosition;
        return this;
    }

    public final int limit() {
        return limit;
    }

    public final ShortBuffer limit(int newLimit) {
        if (newLimit < 0 || newLimit > capacity) {
            throw new IllegalArgumentException();
        }
        limit = newLimit;
        if (position > limit) {
            position = limit;
        }
        return this;
    }

    public final int remaining() {
        return limit - position;
    }

    final int checkIndex(int index) {
        if (index < 0 || index >= limit) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }

    static void checkBounds(int offset, int length, int size) {
        if ((offset | length | (offset + length) | (size - (offset + length))) < 0) {
            throw new IndexOutOfBoundsException();
        }
    }

    /** Element by element, from src's position to dst's position; neither position moves. */
    static void vanillaCopy(ShortBuffer src, ShortBuffer dst, int length) {
        for (int i = 0; i < length; i++) {
            dst.put(dst.position + i, src.get(src.position + i));
        }
    }

    abstract void copyToArray(short[] dst, int offset, int length);

    abstract void copyFromArray(short[] src, int offset, int length);

    abstract void copyToShortBuffer(int length, ShortBuffer dst);

    abstract void copyFromHeapShortBuffer(ShortBuffer src, int length);

    abstract void copyFromByteBufferAsShortBuffer(ShortBuffer src, int length);

    abstract void copyFromDirectShortBuffer(ShortBuffer src, int length);
}
