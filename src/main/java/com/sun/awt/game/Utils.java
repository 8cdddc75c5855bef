package com.sun.awt.game;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**A collection of static methods and properties.*/
public class Utils {

    /**
     * Supplied wherever an ImageObserver is required. Callers treat a -1 size as an error rather
     * than waiting for updates.
     */
    public static ImageObserver nullImageObserver = new ImageObserver() {

        /** Not expected to be called; always throws
         * <code>UnsupportedOperationException</code>.
         *
         * @param img the image being waited on
         * @param infoflags flags denoting image status
         * @param x the x position of the image
         * @param y the y position of the image
         * @param width the requested width of the image
         * @param height the requested height of the image
         */
        public boolean imageUpdate(Image img, int infoflags,
                int x, int y,
                int width, int height) {
            throw new UnsupportedOperationException("nullImageObserver imageUpdate: Should never reach here!");
        }
    };

    /**
     * Converts an <code>Image</code> object to a
     * <code>BufferedImage</code> object.
     *
     * @param image the image to convert
     * @return image the converted image
     * @throws java.lang.IllegalArgumentException if the image Width/Height is -1
     */
    public static BufferedImage convertToBufferedImage(Image image) {
        final int srcW = image.getWidth(nullImageObserver),
                srcH = image.getHeight(nullImageObserver);
        // -1 means the size is not known yet, typically an image still loading; this rejects it
        // instead of waiting.
        if (srcW == -1 || srcH == -1) {
            throw new IllegalArgumentException("Invalid image"
                    + " - height or width is -1");
        }
        // The image is compatible with the default screen configuration. In a headless
        // environment, getting that screen device throws HeadlessException.
        final BufferedImage bufferedImage = createBufferedImage(srcW, srcH);
        final Graphics g = bufferedImage.getGraphics();
        ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 1.0f));
        // Draws only pixels already available, which is why Transformation.transform waits with a
        // MediaTracker before calling this.
        g.drawImage(image, 0, 0, nullImageObserver);
        g.dispose();
        return bufferedImage;
    }

    /** Creates a <code>BufferedImage</code> compatible with the default
     * configuration of the default screen device.
     * @param width the image's width
     * @param height the image's height
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();

        BufferedImage bufferedImage = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        return bufferedImage;
    }
}
