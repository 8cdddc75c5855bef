package com.sun.awt.game;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

/** Represents an integer affine transformation matrix
 * to be applied on a <code>java.awt.image.BufferedImage</code>.
 * This class provides constants for
 * commonly used transformations such as rotations and flipping.
 * Pixels are mapped one by one without interpolation.
 */
public class Transformation {

    /** A transformation that doesn't do anything. */
    public static final Transformation NONE =
            new Transformation(1, 0,
            0, 1);

    /** A transformation that will rotate the image 90 degrees clockwise. */
    public static final Transformation ROTATE_90 =
            new Transformation(0, -1,
            1, 0);

    /** A transformation that will rotate the image 180 degrees clockwise. */
    public static final Transformation ROTATE_180 =
            new Transformation(-1, 0,
            0, -1);

    /** A transformation that will rotate the image 270 degrees clockwise. */
    public static final Transformation ROTATE_270 =
            new Transformation(0, 1,
            -1, 0);

    /** A transformation that will mirror the image upside-down. */
    public static final Transformation MIRROR =
            new Transformation(1, 0,
            0, -1);

    /** Returns a shearing transformation with the matrix
     * <code>newX = x + factor * y; newY = y</code>.
     * <p>WARNING: Shearing the image might cause shearing artifacts,
     * since the image is transformed pixel-by-pixel without interpolation.
     * @param factor the shearing factor.
     * */
    public static final Transformation SHEER_VERTICAL(int factor) {
        return new Transformation(1, factor,
                0, 1);
    }

    /** Returns a shearing transformation with the matrix
     * <code>newX = x; newY = factor * x + y</code>.
     * <p>WARNING: Shearing the image might cause shearing artifacts,
     * since the image is transformed pixel-by-pixel without interpolation.
     * @param factor the shearing factor.
     * */
    public static final Transformation SHEER_HORIZONTAL(int factor) {
        return new Transformation(1, 0,
                factor, 1);
    }

    /** Returns a transformation that expands an image horizontally 
     * and vertically by the given factors.
     * Values which are less than 1 are prohibited in order to avoid image shrink.
     * @param factorWidth the factor how much to expand horizontaly.
     * @param factorHeight the factor how much to expand vertically.
     * @throws java.lang.IllegalArgumentException if a factor is less than 1
     * @return a Transformation that will expand an image by the given factors */
    public static final Transformation EXPAND(int factorWidth, int factorHeight) {
        // Destination pixels that no source pixel reaches keep the value 0: with EXPAND(2,1), a
        // 10-wide image becomes 19 wide and only the even columns are filled.
        if (factorWidth < 1 || factorHeight < 1) {
            throw new IllegalArgumentException("factors must be positive");
        }
        return new Transformation(factorWidth, 0, 0, factorHeight);
    }

    /** The affine transformation matrix 's value for indices [0,0]. */
    private int m00;
    /** The affine transformation matrix 's value for indices [0,1]. */
    private int m01;
    /** The affine transformation matrix 's value for indices [1,0]. */
    private int m10;
    /** The affine transformation matrix 's value for indices [1,1]. */
    private int m11;
    private int refX;
    private int refY;

    /** Constructs a new <code>Transformation</code> object given the
     * affine transformation matrix values, so that
     * <code>newX = m00 * x + m01 * y</code> and
     * <code>newY = m10 * x + m11 * y</code>.
     *@param m00 the affine transformation matrix's value for index [0,0]. 
     *@param m01 the affine transformation matrix's value for index [0,1].
     *@param m10 the affine transformation matrix's value for index [1,0]. 
     *@param m11 the affine transformation matrix's value for index [1,1].
     */
    public Transformation(
            int m00, int m01,
            int m10, int m11) {
        set(m00, m01, m10, m11);
    }

    /** Transformations with a reference point are not supported yet;
     * this constructor always throws <code>UnsupportedOperationException</code>. */
    public Transformation(
            int m00, int m01,
            int m10, int m11,
            int refX, int refY) {
        set(m00, m01, m10, m11);
        setRefPoint(refX, refY);
        throw new UnsupportedOperationException();
    }

    /** Combine this transformation with another into a new transformation
     * by multiplying their matrices. */
    public Transformation combine(final Transformation rhs) {
        // The result applies rhs first and then this. ROTATE_90.combine(ROTATE_90) equals
        // ROTATE_180.
        return new Transformation(
                this.m00 * rhs.m00 + this.m01 * rhs.m10,
                this.m00 * rhs.m01 + this.m01 * rhs.m11,
                this.m10 * rhs.m00 + this.m11 * rhs.m10,
                this.m10 * rhs.m01 + this.m11 * rhs.m11);
    }

    /** Helper method, assume transformation should be applied 
     * on image at (0,0) position.
     * This doesn't take into account reference points
     * @param width the image's width
     * @param height the image's height
     * */
    private int calcNeededTranslation(int m00, int m01,
            int width, int height) {
        // Adds the most negative term each coordinate can reach over 0..width-1 and 0..height-1,
        // and negates the sum so that the smallest coordinate becomes 0. For ROTATE_90 on a 40x30
        // image, x gives 29 and y gives 0.
        int res = (m00 < 0 ? m00 * (width - 1) : 0) +
                (m01 < 0 ? m01 * (height - 1) : 0);
        return -res;
    }

    /**Helper method returning the needed size, given image's dimensions 
     * and transformation parameters.*/
    private int calcNeededSize(int m00, int m01, int width, int height, int translation) {
        // Largest reachable coordinate plus 1 plus the translation. ROTATE_90 on 40x30 with
        // translations 29 and 0 gives a 30x40 image.
        int res = (m00 > 0 ? m00 * (width - 1) : 0) +
                (m01 > 0 ? m01 * (height - 1) : 0) + 1;
        res += translation;
        return res;
    }

    /** Calculate how many pixels we need translate the x axis of the transformed image
     * so that it doesn't stick to the screen's edge.
     * @param width The original(untransformed) image width
     * @param height The original(untransformed) image height
     * @return The number of pixels needed to avoid sticking to the edge of the screen
     */
    public int calcNeededXTranslation(int width, int height) {
        return calcNeededTranslation(m00, m01, width, height);
    }

    /** Calculate how many pixels we need translate the y axis of the transformed image
     * so that it doesn't stick to the screen's edge.
     * @param width The original(untransformed) image width
     * @param height The original(untransformed) image height
     * @return The number of pixels needed to avoid sticking to the edge of the screen
     */
    public int calcNeededYTranslation(int width, int height) {
        return calcNeededTranslation(m10, m11, width, height);
    }

    private int calcNeededTranslation(int m00, int m01, Image image) {
        int width = image.getWidth(Utils.nullImageObserver);
        int height = image.getHeight(Utils.nullImageObserver);
        // -1 means the image's size is not known yet; this throws instead of waiting.
        if (height == -1 || width == -1) {
            throw new IllegalArgumentException("Invalid image"
                    + " - height or width is -1");
        }
        return calcNeededTranslation(m00, m01, width, height);
    }

    /** Calculate how many pixels we need translate the x axis of the transformed image
     * so that it doesn't stick to the screen's edge.
     * @param image the image to perform caclculations on
     * @return The number of pixels needed to avoid sticking to the edge of the screen
     */
    public int calcNeededXTranslation(Image image) {
        return calcNeededTranslation(m00, m01, image);
    }

    /** Calculate how many pixels we need translate the y axis of the transformed image
     * so that it doesn't stick to the screen's edge.
     * @param image the image to perform caclculations on
     * @return The number of pixels needed to avoid sticking to the edge of the screen
     */
    public int calcNeededYTranslation(Image image) {
        return calcNeededTranslation(m10, m11, image);
    }

    /**Transform an image according to the transformation matrix of this
     * Transformation.
     * @param orgImage - The image to transform.
     * @param translationX The number of pixels we need to translate the transformed
     * image in order to avoid it sticking to the edge of the screen.
     * If you are not interested where the tranformed image will stick to 
     * the edge of the screen (or don't care about that), then you can pass
     * 0 as the needed translation parameter.
     * @param translationY the same as translationX only on the y axis
     * @throws java.lang.IllegalArgumentException if the <code>orgImage's</code>
     * height or width are -1.
     * @return The transformed image, or null if its width or height is 0.*/
    public BufferedImage transform(BufferedImage orgImage, int translationX, int translationY) {
        final int orgImageWidth = orgImage.getWidth(Utils.nullImageObserver);
        final int orgImageHeight = orgImage.getHeight(Utils.nullImageObserver);
        if (orgImageHeight == -1 || orgImageWidth == -1) {
            throw new IllegalArgumentException("Invalid image"
                    + " - height or width is -1");
        }
        //Get the size of the transformed image
        final int transImageWidth = calcNeededSize(m00, m01, orgImageWidth, orgImageHeight, translationX);
        final int transImageHeight = calcNeededSize(m10, m11, orgImageWidth, orgImageHeight, translationY);
        // Both parts of the size are at least 0, so a size of 0 arises only from a negative
        // translation.
        if (transImageHeight == 0 || transImageWidth == 0) {
            return null;
        }
        //Get the pixels values from the original image.
        int[] orgImagePixels = new int[orgImageWidth * orgImageHeight];
        // Pixels come back in the default ARGB form, row-major with a scan of orgImageWidth, so
        // pixel (x,y) is at y*width+x.
        orgImage.getRGB(0, 0, orgImageWidth, orgImageHeight, orgImagePixels, 0, orgImageWidth);

        //Transform the original image pixels
        int[] transRes = transform(orgImageWidth, orgImageHeight, orgImagePixels,
                transImageWidth, transImageHeight, translationX, translationY);
        //Create a ready to use transformed image from the transformed pixel values.
        final Image img =
                Toolkit.getDefaultToolkit().createImage
                (new MemoryImageSource(transImageWidth, transImageHeight, transRes, 0, transImageWidth));
        // wait until the image is fully created
        MediaTracker mt = new MediaTracker(new Container());
        // The Container only serves as the tracker's target. Exceptions such as interruption are
        // printed and the conversion is still attempted.
        try {
            mt.addImage(img, 0);
            mt.waitForAll();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return Utils.convertToBufferedImage(img);
    }

    /** Calculate a transformed X value of a point,
     * as a result of a transformation on an image.
     * @param orgX The X value of the original pixel
     * @param orgY the Y value of the original pixel
     * @return the transformed X value of the original pixel.
     */
    public int transformXPt(int orgX, int orgY) {
        return m00 * orgX + m01 * orgY;
    }

    /** Calculate a transformed Y value of a point,
     * as a result of a transformation on an image.
     * @param orgX The X value of the original pixel
     * @param orgY the Y value of the original pixel
     * @return the transformed Y value of the original pixel.
     */
    public int transformYPt(int orgX, int orgY) {
        return m10 * orgX + m11 * orgY;
    }

    /** Helper method which given the original image(unchanged) and it's hight/width
     * transforms its pixels into the pixels of a new image.
     * @param orgWidth - The orginal image width
     * @param orgHeight - the orginal image height
     * @param orgValues - The RGB values of the original image. each x,y point of the image translates into
     * orgValues[y * orgWidth + x].
     * @param transWidth - the width of the transformed image. see <code>calcNeededSize(int m00, 
     *int m01, int width, int height, int translation);</code>
     * @param transHeight - the height of the transformed image. see <code>calcNeededSize(int m00, 
     * int m01, int width, int height, int translation);</code>
     * @param translationX the needed x translation needed to avoid "sticking" at the (0,0) point.
     * @param translationY the needed y translation needed to avoid "sticking" at the (0,0) point.
     * When no translation is needed, use <code>0</code> for <code>translationX</code>
     * and <code>translationY</code>.
     * @return The RGB data of the transformed image.
     */
    private int[] transform(int orgWidth, int orgHeight, int[] orgValues, 
            int transWidth, int transHeight, int translationX, int translationY) {
        int[] transRes = new int[transWidth * transHeight];
        //Transform the original image
        for (int x = 0; x < orgWidth; x++) {
            for (int y = 0; y < orgHeight; y++) {
                // Forward mapping: each source pixel is written once. If two source pixels land on
                // the same spot, the later one wins, with x in the outer loop.
                int newX = translationX + transformXPt(x, y);
                int newY = translationY + transformYPt(x, y);
                //Pixels that land at negative coordinates are skipped
                if (newX < 0 || newY < 0) {
                    // This happens only when the translation passed is smaller than the one
                    // needed.
                    continue;
                }
                // Sizes from calcNeededSize rule this out: the largest newX is translationX plus
                // the positive terms, which equals transWidth - 1.
                if (newX >= transWidth || newY >= transHeight) {
                    throw new InternalError("ERROR!" +
                            " x: " + x + " newX: " + newX +
                            " y: " + y + " newY: " + newY);
                }
                int orgPixelColor = orgValues[y * orgWidth + x];
                transRes[newY * transWidth + newX] = orgPixelColor;
            }
        }
        return transRes;
    }

    /**sets new values for current transformation*/
    public void set(
            int m00, int m01,
            int m10, int m11) {
        // Instances are mutable, including shared constants such as NONE, so calling set on one
        // changes every user of it and changes its hashCode.
        this.m00 = m00;
        this.m01 = m01;
        this.m10 = m10;
        this.m11 = m11;
    }

    /**sets new values for current transformation and it's reference point*/
    public void set(
            int m00, int m01,
            int m10, int m11,
            int refX, int refY) {
        set(m00, m01, m10, m11);
        setRefPoint(refX, refY);
    }

    public void setRefPoint(int refX, int refY) {
        this.refX = refX;
        this.refY = refY;
    }

    /**
     * Only the four matrix entries are compared; the reference point is ignored. hashCode uses the
     * same four fields.
     */
    public boolean equals(Object aThat) {
        //check for reference equality.
        if (this == aThat) {
            return true;
        }

        //type check and cast
        if (!(aThat instanceof Transformation)) {
            return false;
        }
        Transformation that = (Transformation) aThat;
        //now a proper field-by-field evaluation can be made
        return ((this.m00 == that.m00) &&
                (this.m01 == that.m01) &&
                (this.m10 == that.m10) &&
                (this.m11 == that.m11));
    }

    public int hashCode() {
        // For NONE: 5, then 336, 22512, 1508304 and finally 101056369.
        int hash = 5;
        hash = 67 * hash + m00;
        hash = 67 * hash + m01;
        hash = 67 * hash + m10;
        hash = 67 * hash + m11;
        return hash;
    }
}
