package java.awt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * PNG class
 */
class PNG {
  /**
   * PNG signature
   */
  private final static byte[] PNG_HEADER = {
    (byte)0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a 
  };

  /**
   * IDAT chunk
   */
  private final static int PNG_IDAT = 'I' << 24 | 'D' << 16 
    | 'A' << 8 | 'T';

  /**
   * Input stream
   */
  private InputStream in;

  /**
   * PNG constructor
   *
   * @param in InputStream object
   */
  public PNG(InputStream in) {
    this.in = in;
  }

  /**
   * Convert byte array to unsigned 32bit value stored in a Java long.
   *
   * @param bytes byte array
   *
   * @return long
   */
  private long convertToUint32(byte[] bytes) {
    // Big-endian, as PNG stores all integers: bytes[0] is the most significant byte, so {0, 0, 1,
    // 0} gives 256.
    int int_val = 
      (bytes[3] & 0xff) <<  0 | (bytes[2] & 0xff) <<  8
      | (bytes[1] & 0xff) << 16 | (bytes[0] & 0xff) << 24;
    // The mask keeps values of 2^31 and above positive; an int of -1 becomes 4294967295.
    return int_val & 0xffffffffL;
  }

  /**
   * PNG chunk class
   */
  static class Chunk {
    /**
     * PNG chunk type.
     */
    public long type;
    
    /**
     * CRC of chunk.
     */ 
    public long crc;
  }

  /**
   * Read one chunk.
   *
   * @param in InputStream.
   *
   * @param c Return values.
   *
   * @return 0/-1.
   *
   * @exception IOException On any I/O error.
   */
  private int readChunk(InputStream in, PNG.Chunk c) throws IOException {
    byte[] buf = new byte[4];
    int ret = in.read(buf, 0, 4);
    // -1 from any of the three reads means end of stream, which the caller takes as "no more
    // chunks".
    if (ret == -1) return -1;
    if (ret != 4) throw new IOException("Could not read length of chunk");
    
    // The length counts only the chunk data, not the length, type or CRC fields, so it is exactly
    // what must be skipped.
    long isize = convertToUint32(buf);

    ret = in.read(buf, 0, 4);
    if (ret == -1) return -1;
    if (ret != 4) throw new IOException("Could not read type of chunk");
    
    // The four type letters are packed the same way as PNG_IDAT, so the two compare as plain
    // numbers.
    c.type = convertToUint32(buf);

    // Skip chunk data.
    in.skip(isize);
    
    ret = in.read(buf, 0, 4);
    if (ret == -1) return -1;
    if (ret != 4) throw new IOException("Could not read crc");
    
    c.crc = convertToUint32(buf);
    return 0;
  }

  /**
   * Find the first chunk of the given type.
   *
   * @param in InputStream.
   *
   * @param itype Type of chunk
   *
   * @return Chunk of the given type, or null.
   *
   * @exception IOException On any I/O error.
   */
  private PNG.Chunk getChunkCRC(InputStream in, int itype)
    throws IOException, IllegalArgumentException {
    PNG.Chunk c = new PNG.Chunk();
    byte[] buf = new byte[8];
    // The stream is read forward only, so the signature is checked once, at the very start.
    int ret = in.read(buf, 0, 8);
    if (ret == -1) return null;
    if (ret != 8) throw new IOException("Could not read signature");

    for (int i = 0; i < 8; i++) {
      if (buf[i] != PNG_HEADER[i])
        throw new IllegalArgumentException("This is not a PNG file");
    }

    // Scans chunk by chunk until the type matches or the stream ends; c always holds the last
    // chunk read.
    for (ret = readChunk(in, c); (ret != -1 && c.type != itype); 
         ret = readChunk(in, c));

    return c.type == itype ? c : null;
  }

  /**
   * Get crc of IDAT Chunk.
   *
   * @return Crc of IDAT chunk.
   *
   * @exception IOException On any I/O error.
   */
  public long getCRC() throws IOException {
    Chunk c = getChunkCRC(in, PNG_IDAT);
    if (c != null) return c.crc;
    throw new IOException("Could not get crc");
  }

  /**
   * Main.
   *
   * @param args Args.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.out.println("usage: PNG <png file>\n"); 
      return;
    }

    PNG png = new PNG(new FileInputStream(args[0]));
    long t0 = System.currentTimeMillis();
    long crc = png.getCRC();
    System.out.println("crc for IDAT is " + crc + ", dt=" +
		       (System.currentTimeMillis()-t0));
  }
}
