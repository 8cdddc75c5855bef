package org.dvb.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * This class is used to represent an image in memory so it can be directly manipulated by the application.
 *
 */
public class DVBBufferedImage extends Image {

    //*****************************************************************************
    // Types
    //*****************************************************************************

    /**Type of the DVBBufferedImage in the <i>advanced profile</i>.
     */
    public static final int TYPE_ADVANCED = 0x14;

    /**Type of the DVBBufferedImage in the <i>base profile</i>.
     */
    public static final int TYPE_BASE = 0x15;

    //*****************************************************************************
    // Variables & Constructors
    //*****************************************************************************

    BufferedImage bufferImg = null;

	/**
	 * Looked up once when the class loads. Every image built by the public constructors is made
	 * compatible with the default screen device's default configuration.
	 */
	private static GraphicsEnvironment localEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
	private static GraphicsConfiguration defaultGC = localEnv.getDefaultScreenDevice().getDefaultConfiguration();

    /**
     * The type of this image, passed on to its graphics contexts.
     */
    private int type;

	/**
     * Creates a DVBBufferedImage of the specified width and height. A
     * buffer to store image pixels is allocated.
     *
     * A compatible ColorModel will be used to represent it.
     *
     * <p>Note that TYPE_BASE will be assigned by default.
     *
     * @param width  Width specified by the user
     * @param height Height specified by the user
     *
     * @throws java.lang.OutOfMemoryError if there is not enough buffer to allocate
     */
    public DVBBufferedImage(int width, int height)
    {

        // Omitting the type gives TYPE_BASE. No type value is checked, so any int passed to the
        // three-argument constructor is kept as is.
        this(width, height, TYPE_BASE);

    }

    /**
     * Create a DVBBufferedImage
     *
     * @param width   Width specified by the user
     * @param height  Height specified by the user
     * @param theType The type specified by the user
     *
     * @throws java.lang.OutOfMemoryError if there is not enough buffer to allocate
     */
    public DVBBufferedImage(int width, int height, int theType)
    {


        // The type is only stored here. It reaches drawing code through getGraphics, which hands
        // it to each DVBGraphics context.
        bufferImg = defaultGC.createCompatibleImage( width, height, Transparency.TRANSLUCENT );
        type = theType;

		Graphics imageGraphics = bufferImg.getGraphics();
		
		if (imageGraphics != null)
		{
            // SRC, so that the fill sets the pixels rather than blending nothing over them
            ((Graphics2D)imageGraphics).setComposite(AlphaComposite.Src);
            imageGraphics.setColor(new DVBColor(255, 255, 255, 0));// fully transparant white is used as initial color
			imageGraphics.fillRect(0, 0, width, height);
		}
		imageGraphics.dispose();
    }

    //*****************************************************************************
    // Private Constructor
    //*****************************************************************************

    private DVBBufferedImage(BufferedImage img, int theType) {
    	// Used by getSubimage. The wrapped image is not filled. BufferedImage.getSubimage shares
    	// pixel data with its parent, so writes through either image show in both.
    	bufferImg = img;
    	type = theType;
    }


    
    
    //*****************************************************************************
    // Override of java.awt.Image Methods
    //*****************************************************************************

    /**Returns a <code>DVBGraphics</code> object from <code>getGraphics()</code>,
     * or null if the graphics context is not a <code>DVBGraphics</code>.
     *
     * @see java.awt.Image#getGraphics
     */
    public DVBGraphics createGraphics() {
    	// Each call returns a new context, which the caller owns. The result is null when the
    	// platform context is not a DVBGraphics.
    	Graphics g = getGraphics();
    	if (g instanceof DVBGraphics)
    		return (DVBGraphics)g;
    	else return null;
    }


    /**
     * Flush all resources for the DVBBufferedImage.
     *
     * <pre>
     * DVBBufferedImage dvbImg = new DVBBufferedImage(w, h);
     * dvbImg.setRGB(0, 0, color);
     * dvbImg.flush();
     * </pre>
     */
    public void flush() {
    	// Unlike dispose, this keeps the buffer referenced, so the image stays usable afterwards.
    	if (bufferImg != null)
    		bufferImg.flush();
    }

    /**
     * @see java.awt.Image#getGraphics()
     */
    public Graphics getGraphics() {
		if (bufferImg == null)
			return null;
    	
    	Graphics imgGraphics = bufferImg.getGraphics();
    	
    	if (imgGraphics != null) {
  			// Every new DVBGraphics context is given this image's type. Other Graphics kinds are
  			// returned without it.
  			if (imgGraphics instanceof DVBGraphics) {
				((DVBGraphics)imgGraphics).setType(type);
			}
    	}
		return imgGraphics;
    }

    /**
     * Returns the height of this image, or -1 if it has been disposed.
     */
    public int getHeight() {
		if (bufferImg == null)
			return -1;
        return bufferImg.getHeight();
    }


    /**
     * Returns the height of this image, or -1 if it has been disposed.
     */
	 public int getHeight(ImageObserver observer) {
		if (bufferImg == null)
			return -1;
        return bufferImg.getHeight(observer);
     }

    /**
     * Returns the underlying image.
     */
    public Image getImage() {
        // Returns the live buffer, not a copy. It is null after dispose.
        return bufferImg;
    }

    /**
     * Flush this DVBBufferedImage and release its buffer.
     * <pre>
     * DVBBufferedImage dvbImg = new DVBBufferedImage(w, h);
     * dvbImg.setRGB(0, 0, color);
     * dvbImg.dispose();
     * </pre>
     */
    public void dispose() {
    	// After this, the size getters return -1, and getGraphics, getSource, getProperty,
    	// getScaledInstance and getSubimage return null. The pixel accessors throw
    	// ArrayIndexOutOfBoundsException. A second call does nothing.
    	if (bufferImg != null) {
    		bufferImg.flush();
    		bufferImg = null;
    	}
    }


    /**
     * @see java.awt.Image#getProperty(String, ImageObserver)
     */
    public Object getProperty(String name, ImageObserver observer) {
		if (bufferImg == null)
			return null;
		return bufferImg.getProperty(name, observer);

    }

    /**
     * Returns the integer RGB representing a pixel in this DVBBufferedImage.
     * @throws ArrayIndexOutOfBoundsException if the coordinates are not in bounds.
     */
    public int getRGB(int x, int y) throws ArrayIndexOutOfBoundsException {
		// Checked here so that a disposed image and out-of-range coordinates both give
		// ArrayIndexOutOfBoundsException. For a 4 x 3 image, valid x is 0..3 and valid y is 0..2.
		if ((bufferImg == null) || (x < 0) || (y < 0) ||(x>=getWidth()) || (y>=getHeight()) )
			throw( new ArrayIndexOutOfBoundsException());
        return bufferImg.getRGB(x, y);
    }

    /**
     * Returns an array of integer RGB representing a pixels in this DVBBufferedImage.
     * @throws IllegalArgumentException if w < 0 || h < 0 or the specified area extends outside the DVBBufferedImage.
     * @throws ArrayIndexOutOfBoundsException if the offset or scanline is not in bounds.
     */
    public int[] getRGB(int startX, int startY, int w, int h,  int[] rgbArray, int offset, int scansize)
        throws IllegalArgumentException,
               ArrayIndexOutOfBoundsException
    {
        // Bounds are left to BufferedImage. Only the disposed case is mapped to
        // ArrayIndexOutOfBoundsException here.
        if (bufferImg != null)
            return bufferImg.getRGB(startX, startY, w, h, rgbArray, offset, scansize);
        throw new ArrayIndexOutOfBoundsException();

    }

    /**
     * Get ImageProducer for this DVBBufferedImage.
     *
     * @return   ImageProducer The ImageProducer for this DVBBufferedImage
     *           or null if there is not one available.
     */
    public ImageProducer getSource() {
		if (bufferImg == null)
			return null;
		return bufferImg.getSource();
    }

    /**
     * Get DVBBufferedImage for the specified rectangle.
     *
     * @param x       The x coordinate
     * @param y       The y coordinate
     * @param w       The width of the image
     * @param h       The height of the image
     *
     * @return        The DVBBufferedImage for the given rectangle.
     *
     * @exception     DVBRasterFormatException If there is a difficulty to format the given values.
     */
    public DVBBufferedImage getSubimage(int x, int y, int w, int h)
		throws DVBRasterFormatException {

		if (bufferImg == null)
			return null;
		if (x < 0)  throw new DVBRasterFormatException("x is outside image");
		if (y < 0)  throw new DVBRasterFormatException("y is outside image");
		// Example: in a 100-wide image, x = 90 with w = 10 is accepted, but w = 11 is not.
		if ((x+w) > getWidth())   throw new DVBRasterFormatException("(x + width) is outside image");
		if ((y+h) > getHeight())   throw new DVBRasterFormatException("(y + height) is outside image");
		try {
			// The subimage keeps this image's type. Any exception from BufferedImage.getSubimage
			// is rethrown as a DVBRasterFormatException with an empty message.
			return new DVBBufferedImage(bufferImg.getSubimage( x, y, w, h), type);
		} catch (Exception ex) {
			throw new DVBRasterFormatException("");
		}
    }

    /**
     * @see java.awt.Image#getWidth(ImageObserver)
     */
    public int getWidth() {
		if (bufferImg == null)
			return -1; 
		return bufferImg.getWidth();
    }

    /**
     * @see java.awt.Image#getWidth(ImageObserver)
     */
    public int getWidth(ImageObserver observer) {
		if (bufferImg == null) 
			return -1;
		return bufferImg.getWidth(observer);
    }

    /**
     * Sets the integer RGB representing a pixel in this DVBBufferedImage.
     * @throws ArrayIndexOutOfBoundsException if the coordinates are not in bounds.
     */
    public void setRGB(int x, int y, int rgb) throws ArrayIndexOutOfBoundsException {
		if (bufferImg == null) throw new ArrayIndexOutOfBoundsException();
		// Coordinate checks are left to BufferedImage.setRGB.
		bufferImg.setRGB(x, y, rgb);
 	}

    /**
     * Sets the integer RGB representing a pixels in this DVBBufferedImage.
     * @throws ArrayIndexOutOfBoundsException if the offset or scanline is not in bounds.
     */
    public void setRGB(int startX, int startY, int w, int h,  int[] rgbArray, int offset, int scansize)
		throws ArrayIndexOutOfBoundsException {

		if (bufferImg == null) throw new ArrayIndexOutOfBoundsException();
		bufferImg.setRGB(startX, startY, w, h, rgbArray, offset, scansize);
    }

    /**
     * Returns a <code>String</code> object representing this <code>DVBBufferedImage</code>.
     */
    public String toString()
    {
        // A type other than the two constants prints as null followed by its number, e.g. "Type =
        // null (7)".
        String typeString = null;
        if (type == TYPE_ADVANCED)
            typeString = "TYPE_ADVANCED";
        else if (type == TYPE_BASE)
            typeString = "TYPE_BASE";
    	return "DVBBufferedImage : [ Width = " + getWidth() +
                ", Height = " + getHeight() +
                ", Type = " + typeString + " (" + type + ") ]";
    }

    /**
     * Returns a scaled version of this image, or null if it has been disposed.
     * @see java.awt.Image#getScaledInstance(int, int, int)
     */
    public Image getScaledInstance(int width, int height, int hints)
    {
        if (bufferImg == null)
			return null;

        return bufferImg.getScaledInstance(width, height, hints);

    }
}
