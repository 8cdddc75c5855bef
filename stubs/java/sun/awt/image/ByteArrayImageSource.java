/*
 * Host stand-in for the platform's byte-array image source; replaces the JDK's class of the same
 * name. Decodes as the JDK's does, and gives the stub toolkit the bytes and a stream over them.
 */
package sun.awt.image;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayImageSource extends InputStreamImageSource {
    byte[] imagedata;
    int imageoffset;
    int imagelength;

    public ByteArrayImageSource(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteArrayImageSource(byte[] data, int offset, int length) {
        imagedata = data;
        imageoffset = offset;
        imagelength = length;
    }

    final boolean checkSecurity(Object context, boolean quiet) {
        return true;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(imagedata, imageoffset, imagelength);
    }

    public byte[] getByteArray() {
        byte[] data = new byte[imagelength];
        System.arraycopy(imagedata, imageoffset, data, 0, imagelength);
        return data;
    }

    protected ImageDecoder getDecoder() {
        return getDecoder(getInputStream());
    }
}
