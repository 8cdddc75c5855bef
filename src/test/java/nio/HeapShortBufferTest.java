/*
 * Checks the platform's heap-backed ShortBuffer reached through ShortBuffer.wrap and allocate. It
 * covers relative and absolute access, position and limit checks, and slices that share the
 * backing array. It also checks that bulk copies either move every element or throw without moving
 * any position.
 */
package nio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ShortBuffer;

import org.junit.Test;

/** The platform's heap short buffer, with java.nio patched into java.base (see pom.xml). */
public class HeapShortBufferTest {

    @Test
    public void wrapAndAllocateGiveTheHeapBuffer() {
        // the platform's ShortBuffer, not the JDK's, stands behind these calls
        assertFalse(Buffer.class.isAssignableFrom(ShortBuffer.class));
        short[] array = {1, 2, 3, 4};
        ShortBuffer b = ShortBuffer.wrap(array);
        assertEquals("java.nio.HeapShortBuffer", b.getClass().getName());
        assertFalse(b.isDirect());
        assertEquals(1, b.get());
        // The relative put writes at position 1, straight into the wrapped array.
        b.put((short) 20);
        assertEquals(20, array[1]);
        assertEquals(2, b.position());
        assertEquals(2, b.remaining());
        // An absolute put leaves the position at 2.
        b.put(3, (short) 40);
        assertEquals(40, b.get(3));
        assertEquals(40, array[3]);

        ShortBuffer a = ShortBuffer.allocate(3);
        assertEquals(3, a.limit());
        // allocate gives a zero-filled buffer whose limit equals its capacity.
        assertEquals(0, a.get(2));
    }

    @Test
    public void underflowOverflowAndIndexChecks() {
        // Wrapping with offset 1 and length 1 sets position 1 and limit 1 + 1 = 2 over the whole
        // array.
        ShortBuffer b = ShortBuffer.wrap(new short[] {7, 8, 9}, 1, 1);
        assertEquals(1, b.position());
        assertEquals(2, b.limit());
        assertEquals(8, b.get());
        try {
            b.get();
            fail();
        } catch (BufferUnderflowException e) {
            // A failed relative get leaves the position where it was.
            assertEquals(2, b.position());
        }
        try {
            b.put((short) 1);
            fail();
        } catch (BufferOverflowException e) {
            assertEquals(2, b.position());
        }
        // Absolute indexes must lie from 0 to limit - 1. Here the limit is 2, so both -1 and 2
        // fail.
        for (int index : new int[] {-1, 2}) {
            try {
                b.get(index);
                fail("index " + index);
            } catch (IndexOutOfBoundsException e) {
                // beyond the limit
            }
        }
        try {
            b.put(5, (short) 1);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // beyond the limit
        }
    }

    @Test
    public void sliceSharesTheArrayFromThePosition() {
        short[] array = {0, 1, 2, 3, 4, 5};
        ShortBuffer b = ShortBuffer.wrap(array);
        b.position(2);
        b.limit(5);
        // The slice covers position to limit, 2 up to 5. It has capacity 3, and its index 0 is
        // array[2].
        ShortBuffer s = b.slice();
        assertEquals(0, s.position());
        assertEquals(3, s.limit());
        assertEquals(3, s.capacity());
        assertEquals(2, s.get(0));
        s.put(1, (short) 30);
        // s.put(1) writes array[2 + 1] = array[3], which is seen through both the array and the
        // parent buffer.
        assertEquals(30, array[3]);
        assertEquals(30, b.get(3));
        try {
            s.get(3);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // past the slice's end
        }
    }

    @Test
    public void bulkCopies() {
        ShortBuffer src = ShortBuffer.wrap(new short[] {1, 2, 3, 4, 5});
        short[] got = new short[3];
        // Copies 3 of the 5 elements and moves the position by 3.
        src.get(got);
        assertArrayEquals(new short[] {1, 2, 3}, got);
        assertEquals(3, src.position());
        try {
            // Only 2 elements remain for 3 slots, so nothing is copied and the position stays at
            // 3.
            src.get(new short[3]);
            fail();
        } catch (BufferUnderflowException e) {
            assertEquals(3, src.position());
        }

        ShortBuffer dst = ShortBuffer.allocate(4);
        // Copies elements 1 and 2 of the array, 8 and 7.
        dst.put(new short[] {9, 8, 7}, 1, 2);
        assertEquals(2, dst.position());
        // The 2 remaining source elements, 4 and 5, fill the last 2 slots.
        dst.put(src);
        assertEquals(5, src.position());
        assertEquals(4, dst.position());
        short[] all = new short[4];
        dst.position(0);
        dst.get(all);
        assertArrayEquals(new short[] {8, 7, 4, 5}, all);

        src.position(0);
        dst.position(2);
        try {
            // The source has 5 elements and the destination room for only 2, so the put fails
            // before either position moves.
            dst.put(src);
            fail();
        } catch (BufferOverflowException e) {
            assertEquals(0, src.position());
        }
        try {
            dst.put(dst);
            fail();
        } catch (IllegalArgumentException e) {
            // a buffer cannot be copied into itself
        }
        try {
            dst.put(new short[2], 1, 2);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // the source range is outside the array
        }
    }
}
