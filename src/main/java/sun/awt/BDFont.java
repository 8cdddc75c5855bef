package sun.awt;

import java.awt.Font;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * The <code>BDFont</code> class represents fonts, which are used to
 * render text on the screen.
 */

public class BDFont extends java.awt.Font
{    
	/**
	 * Returned only by getURL. The font bytes themselves are held in data.
	 */
	protected URL url = null;
    protected byte [] data = null;
    /**
     * With '/' as the separator this is "/BDMV/AUXDATA/". loadFont appends it to the
     * bluray.vfs.root value to decide which files are opened with privileges.
     */
    private static final String fontIndexPath = File.separator 
    											+ "BDMV" 
    											+ File.separator 
    											+ "AUXDATA" 
    											+ File.separator; 

    /**
     * Null unless the data passed the PFR check.
     */
    private FontMetricsInfo externalMetrics;

	/**
	 * The default system Font.
	 */
    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 26);
    /**
     * Starts as DEFAULT_FONT and changes only through setDefaultFont.
     */
    private static Font defaultFont =  DEFAULT_FONT;
	
    /**
    * Creates a new <code>Font</code> from the font data at the specified url.
    * The name argument is the name of the font to use in the
    * returned Font.  Its style and size are described in the
    * style and size arguments.
    * @param url a complete URL including protocol for identifying
    *        the font resource. 
    * @param bdName the logical name of the font to create.
    * @param style the style constant for the <code>Font</code>.
    * @param size the point size of the <code>Font</code>.
    * @exception IOException if the font data cannot be read.
    */
    
	public BDFont(URL url, String bdName, int style, int size) throws IOException
    {
    	// super must come first, so name, style and size are fixed before any data is read. If
    	// loadFont throws IOException, no instance results.
    	super(bdName, style, size);	

    	this.url = url;
    	data = loadFont(url);
    	
    	// Check if it is a PFR font, by comparing the first four bytes of the font data.
    	if (isPFRFont(data))
    		externalMetrics = pGetFontMetricsFromAuxRecord(data, size);
    	else
    		externalMetrics = null;
    	
    	// Call to create new peer for font.
    	Toolkit.getDefaultToolkit().getFontMetrics(this);  
    }
    
    /**
    * Creates a new <code>Font</code> from the specified byte array.
    * The byteArray argument is a byte array containing font data.
    * The name argument is the name of the font to use in the
    * returned Font.  Its style and size are described in the
    * style and size arguments.
    * @param url a complete URL including protocol for identifying
    *        the font resource. 
    * @param byteArray the byte array containing font data of the font to create.
    * @param bdName the logical name of the font to create.
    * @param style the style constant for the <code>Font</code>.
    * @param size the point size of the <code>Font</code>.
    */
    
	public BDFont(URL url, byte[] byteArray, String bdName, int style, int size)
    {
    	super(bdName, style, size);
    	
    	this.url = url;
    	data = byteArray;
    	
    	// Check if it is a PFR font, by comparing the first four bytes of the font data.
    	if (isPFRFont(byteArray))
    		externalMetrics = pGetFontMetricsFromAuxRecord(byteArray, size);
    	else
    		externalMetrics = null;
    	
    	// Call to create new peer for font.
    	Toolkit.getDefaultToolkit().getFontMetrics(this);
    }


    
    /**
    * Gets the font name from the PFR font data.
    * @param fontBytes The array of PFR font bytes.
    */
    static native String pGetFontName(byte[] fontBytes);
    
    /**
    * Gets the font family name from the PFR font data.
    * @param fontBytes The array of PFR font bytes.
    */
    static native String pGetFontFamilyName(byte[] fontBytes);


    /**
    * Gets the hmtx font metrics from the PFR auxdata record.
    *
    * @param data the font data in PFR-file format.
    * @param fontSize the font size in pixels.
    */
    static native FontMetricsInfo pGetFontMetricsFromAuxRecord(byte[] data, int fontSize);

    
    /**
    * Creates a new <code>Font</code> from the specified url, which points
    * to a font file, with the given name, style and size.
    * If the font data contains a auxdata record, font metric data is extracted from this record.
    * @param url a complete URL including protocol for identifying
    *        the font resource. 
    * @param bdName the logical name of the font to create.
    * @param style the style constant for the <code>Font</code>.
    * @param size the point size of the <code>Font</code>.
    * @exception IOException if the font data cannot be read.
    */
	
	public static BDFont createFont(URL url, String bdName, int style, int size) throws IOException
    {
		return new BDFont(url, bdName, style, size);	
    }

    /**
    * Creates a new <code>Font</code> from the font specified by the fontfile.
    * The font name is taken from the font data.
    * @param url a complete URL including protocol for identifying
    *        the font resource.
    * @param style the style constant for the <code>Font</code>.
    * @param size the point size of the <code>Font</code>.
    * @exception IOException if the font data cannot be read.
    */ 
    
	public static BDFont createFont(URL url, int style, int size) throws IOException
    {
    	String name;
    	byte[] data;
    	
		// The data is read once here and passed to the byte-array constructor, so the url is not
		// read a second time.
		data = loadFont(url);   
    	
    	// Gets font name from font bytes.
    	name = pGetFontName(data);
    	
    	return new BDFont(url, data, name, style, size);

    }
    
    /*
     * Compares the first four bytes of the font byte array with "PFR0".
     * @param data the font data in PFR-file format.
     * @return True if "PFR0", otherwise false.
     */
    private boolean isPFRFont(byte[] data) {
    	// Check array length.
    	if (data.length < 58)
    		return false;
    	
    	// Check if it is a PFR font, by comparing the first four bytes of the fontbytes array.
    	return ((data[0] == 'P') && (data[1] == 'F') && (data[2] == 'R') && (data[3] == '0'));
    }
    
    
    /**
     * Returns the URL containing the path name of this font.
     * @return the pathname to the font.
     */
    public URL getURL() 
    {
    	return url;
    }  
    
    /**
     * Returns the the byte array of this font.
     * @return the byte[] of this font.
     */
    public byte [] getData()
    {
    	return data;
    }
    
    
    /**
     * Reads font data from a url, the data, provided at the input stream, 
     * is stored in a byte array.
     *
     * The length of the byte array equals the number of bytes read
     * from the input stream.
     *
     * @param url the used url (containing path name to the font file)
     *
     * @return a byte array containing font data.
     *
     * @exception IOException if the font data cannot be read, or no data was read.
     */
    static byte[] loadFont(URL url) throws IOException
    {
        byte[] data = null;
        InputStream is = null;
            
        // Read with privileges so the lookup works even when the caller may not read system
        // properties.
        String vfsPath = (String)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty("bluray.vfs.root");
            }
        });

        // Decoded as the file is opened ('+' stays itself).
        String fileName = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");

        // This should only be relevant on windows systems.
        if ((File.separatorChar == '\\') && (fileName.charAt(0) == '/')) {
            // Example: "/C:/root/BDMV/AUXDATA/f" becomes "C:\root\BDMV\AUXDATA\f".
            fileName = fileName.substring(1);
            fileName = fileName.replace('/','\\');
        }

        // Only file URLs under the vfs root's BDMV/AUXDATA directory are opened with privileges;
        // the permission check resolves "." and "..", so a path that climbs out is not under it.
        // Every other URL is opened with the caller's own permissions.
        if (url.getProtocol().equals("file") &&
            new FilePermission(vfsPath + fontIndexPath + "-", "read").implies(new FilePermission(fileName, "read"))) {
            
            try {
                is = (InputStream)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws IOException { return url.openStream(); }
                });
            }
            catch (PrivilegedActionException pae) {
                // Only checked exceptions arrive wrapped. The IOException from openStream is
                // rethrown as such, so callers see the same type as from the unprivileged branch.
                Exception e = pae.getException();
                if (e instanceof IOException)
                    throw (IOException)e;
                else
                    throw (RuntimeException)e;
            }
        }
        else
            is = url.openStream();
           
        if (is != null) {
        	DataInputStream dis = new DataInputStream(is);
        	try {
                ByteVector bv = new ByteVector();
                bv.addElements(dis);
        		if (!bv.isEmpty()) {
        		    // elementArray returns the vectors current array, not just a copy
        		    byte bvbuf[] = bv.elementArray();
        		    if (bvbuf != null) {
            		    int bvsize = bv.size();
            		    // Copies exactly size() bytes, because the vector's array is usually longer.
            		    // Example: 5000 bytes in full 2048-byte reads leave an 8192-byte array, which
            		    // is trimmed to 5000.
            		    data = new byte[bvsize];
            		    System.arraycopy(bvbuf, 0, data, 0, bvsize);
            		    bv.removeAllElements();
        		    }
        		}
        	} finally {
        		dis.close();
        		is.close();
        	}
        }
        
        // No font can be made when the stream gave no bytes.
        if (data == null)
            throw new IOException("No font data at " + url);
        return data;
    }

	/**
	 * Set the default system font to the given font. 
	 *
	 * @param font The font to use as default system font.
	 */
    public static synchronized void setDefaultFont(Font font)
    {
    	// Synchronized together with getDefaultFont, so a font set on one thread is seen by the
    	// others.
    	defaultFont = font;
    }
    
	/**
	 * Returns the default system font currently set. 
	 * @return the default font.
	 */
    public static synchronized Font getDefaultFont()
    {
    	return defaultFont;
    }
	
	/**
	 * Returns the <code>FontMetricsInfo</code> from the Auxdata record that corresponses 
	 * to this <code>BDFont</code>.
	 * @return the FontMetricsInfo.
	 */
	public FontMetricsInfo getFontMetricsInfo()
	{
		return externalMetrics;
	}
}
