package sun.awt;

import java.io.IOException;
import java.io.InputStream;

/**
 * Growable byte buffer. Only the first size() bytes of elementArray() hold data.
 */
class ByteVector {
    /**
     * The initial size of the underlying array
     */
    private final static int INITIALSIZE = 8;

    /**
     * The maximum size by which the array can be grown each time
     * it is reallocated
     */
    private final static int MAXCHUNKALLOC = 10240;

    /**
     * The array holding the bytes of the vector.
     */
    private byte[] array;

    /**
     * The number of items currently in the array.
     */
    private int count;


    /*****************************************************************************
     * Debug/testing
     ****************************************************************************/
    private int allocs; 


 
    /*****************************************************************************
     * Constructors
     ****************************************************************************/

    ByteVector() {
	super();
	array = null;
	count = 0;
	allocs = 0;
    }


    ByteVector(int initialCapacity) {
	super();
	array = new byte[initialCapacity];
	count = 0;
	allocs = 1;
    }



    /*****************************************************************************
     * Access methods
     ****************************************************************************/

    /**
     * Returns the number of items currently in this vector.
     */
    public int size() {
	return count;
    }


    /**
     * Returns <code>true</code> if this vector is empty, else <code>false</code>.
     */
    public boolean isEmpty() {
	return (count==0);
    }


    /*****************************************************************************
     * Insert methods
     ****************************************************************************/
    /**
     * Adds elements to this vector.
     *
     * @param elements 	byte array to be added to the vector.
     */
    public void addElements(byte[] elements) {
	if (elements!=null) {
	    int addCount = elements.length;
	    // Ensure that we have room to append this item
	    if ((array==null) || ((count+addCount) >= array.length) ) {
		// Grows even when the new bytes would fill the array exactly, because the test uses >=.
		ensureCapacity(count + addCount);
	    }
	    // Add the new item, and increase the item count
	    System.arraycopy(elements, 0, array, count, addCount);
	    count+=addCount;
	}
    }

    /**
     * Reads bytes from InputStream and adds them

     * @param is 	InputStream where the bytes are read from
     */
    public void addElements(InputStream is) throws IOException {
	int read = 0;
	do {
	    // Each pass makes room for a full 2048-byte chunk before reading, so read never writes
	    // past the array.
	    int avail = 2048;
	    // Ensure that we have room to append this item
	    if ( (array==null) || (array.length<(count+avail)) ) {
		ensureCapacity(count+avail);
	    }
	    // The loop ends at the first read that returns 0 or -1.
	    read = is.read(array, count, avail);
	    if (read>0) count += read;
	} while (read>0);
    }

    /*****************************************************************************
     * Read methods
     ****************************************************************************/


    /**
     * Returns the byte array encapsulated by this vector.
     */
    public byte[] elementArray() {
	return array;
    }


    /**
     * Ensures that the vector has the min amount of capacity. This
     * method is called by the vector when appending elements.
     *
     * @param minCapacity The minimum capacity to be guaranteed.
     */
    private synchronized void ensureCapacity(int minCapacity) {
	if (array==null) {
	    array = new byte[INITIALSIZE];
	    allocs++;
	}
	if (minCapacity>array.length) {
	    int newLength = 0;
	    // Also covers arrays made smaller than 8, including length 0 from ByteVector(0), which
	    // doubling alone could never grow.
	    if (array.length<INITIALSIZE) {
		newLength = INITIALSIZE;
	    }
	    else {
		newLength = array.length;
	    }
	    // start doubling until newLength is greater or equal
	    while (newLength<minCapacity) {
		newLength *= 2;
	    }
	    // If maxChunkAlloc is exceeded during reallocations then
	    // newLength is set to minCapacity+MAXCHUNKALLOC.
	    if ( (newLength-minCapacity) > MAXCHUNKALLOC) {
		// Example: a length of 16384 with minCapacity 16385 doubles to 32768. The excess of 16383
		// is over 10240, so 26625 is allocated.
		newLength = minCapacity+MAXCHUNKALLOC;
	    }

	    // Reallocate the underlying array
	    byte[] newArray = new byte[newLength];
	    // Only the first count bytes are carried over to the new array.
	    System.arraycopy(array, 0, newArray, 0, count);
	    array = newArray;
	    allocs++;
	}
    }


    /**
     * Removes all elements from the vector.
     */
    public void removeAllElements() {
	count = 0;
	// The array is dropped too, so the next add starts again from INITIALSIZE. An array fetched
	// earlier through elementArray is left untouched.
	array = null;
    }


    /**
     * Returns the number of array allocations, for debugging.
     */
    public int numOfAllocs() {
	return allocs;
    }

}
