/*
 * Host stand-in for the platform's own java.nio byte buffer base class: only the parent type the
 * short buffers name and the copy from native memory they call for direct buffers, which this
 * host does not create.
 */
package java.nio;

abstract class ByteBufferImpl {

    static void memoryToShortArray(int address, short[] array, int offset, int length) {
        throw new UnsupportedOperationException("no direct buffers on this host");
    }
}
