package com.sun.awt.game;

import java.awt.Image;
import java.awt.image.BufferedImage;

/** Encapsulates properties of ImagesStrip objects.
 */
public class ImageStrip {

    /**
     * Frames in row-major order; stays null until parseImageStrip succeeds.
     */
    private BufferedImage[] imageStrip = null;
    //The following are only used to keep track of the original image settings.
    private int imageElementWidth;
    private int imageElementHeight;

    /**
     * This method takes height before width, the reverse of the public constructors' order.
     */
    private void init(BufferedImage imageStrip, int imageElementHeight,
            int imageElementWidth) {
        // Checked before any field is assigned.
        if (imageStrip == null) {
            throw new NullPointerException();
        }
        this.imageElementHeight = imageElementHeight;
        this.imageElementWidth = imageElementWidth;
        parseImageStrip(imageStrip);
    }

    /**Constructs an <code>ImageStrip</code> 
     * with a default size with the given image.
     * @param  imageStrip the image strip to be added
     * @param  imageElementWidth the width of each image element in the strip
     * @param  imageElementHeight the height of each image element in the strip
     * @exception java.lang.NullPointerException if imageStrip is null.
     * @exception java.lang.IllegalArgumentException if imageElementHeight/Width 
     * is larger then the corresponding height/width of the given image strip,
     *  or if one of the values ({imageElementHeight, imageElementWidth, 
     * imageStripHeight, imageStripwWdth}) is negative.
     */
    public ImageStrip(BufferedImage imageStrip, int imageElementWidth, int imageElementHeight) {
        init(imageStrip, imageElementHeight, imageElementWidth);
    }

    /**Constructs an <code>ImageStrip</code> 
     * with a default size with the given image.
     * @param  imageStrip the image strip to be added
     * @param  imageElementWidth the width of each image element in the strip
     * @param  imageElementHeight the height of each image element in the strip
     * @exception java.lang.NullPointerException if imageStrip is null.
     * @exception java.lang.IllegalArgumentException if imageElementHeight/Width 
     * is larger then the corresponding height/width of the given image strip,
     *  or if one of the values ({imageElementHeight, imageElementWidth, 
     * imageStripHeight, imageStripwWdth}) is negative.
     */
    public ImageStrip(Image imageStrip, int imageElementWidth, int imageElementHeight) {
        // The conversion reads the image size first, so a null image fails inside it rather than
        // at the check in init.
        BufferedImage bufferedImage = Utils.convertToBufferedImage(imageStrip);
        init(bufferedImage, imageElementHeight, imageElementWidth);
    }

    /**
     * With a 100x40 image and 32x32 elements: 3 columns and 1 row, giving 3 frames; the leftover 4
     * columns and 8 rows are dropped.
     */
    private void parseImageStrip(BufferedImage image) {
        final int srcW = image.getWidth(Utils.nullImageObserver);
        final int srcH = image.getHeight(Utils.nullImageObserver);
        if (srcW == -1 || srcH == -1) {
            throw new IllegalArgumentException("Invalid image"
                   + " - height or width is -1");
        }
        // An element width or height of 0 makes this division throw ArithmeticException.
        final int numCols = srcW / imageElementWidth;
        final int numRows = srcH / imageElementHeight;
        // A zero or negative column or row count, from an oversized or negative element size,
        // leads to the exception below.
        if (numCols > 0 && numRows > 0) {
            imageStrip = new BufferedImage[numRows * numCols];
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {
                    // Row-major index: with 3 columns, the frame at row 1, column 2 is index 5.
                    // getSubimage shares pixel data with the source image.
                    imageStrip[i * numCols + j] =
                            image.getSubimage(j * imageElementWidth,
                            i * imageElementHeight, imageElementWidth,
                            imageElementHeight);
                }
            }
        } else {
            throw new IllegalArgumentException("imageElementWidth > image width"
                    + " or imageElementHeight > image height or negative width/height");
        }
    }

    /** Returns the length of the image strip.
     * @return the image strip's length
     */
    public int getImageStripLength() {
        return imageStrip.length;
    }

    /** Returns the image strip.
     * @return the image strip
     */
    public BufferedImage[] getImageStrip() {
        // The internal array itself is returned, so a caller's changes to it are seen by this
        // strip.
        return imageStrip;
    }

    /** Return's the width of an image element in the image strip.
     * @return the image's width
     */
    public int getImageElementWidth() {
        return imageElementWidth;
    }

    /** Return's the height of an image element in the image strip.
     * @return the image's height
     */
    public int getImageElementHeight() {
        return imageElementHeight;
    }
}
