/*
 * Base configuration for the stub device: it keeps the owning STUBGraphicsDevice, takes its bounds
 * from that device, and exposes the imageType field to package code.
 */
package java.awt;

import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

abstract class STUBGraphicsConfiguration extends GraphicsConfiguration {
    private STUBGraphicsDevice device;

    protected int imageType;

    STUBGraphicsConfiguration(STUBGraphicsDevice gd) {
        device = gd;
    }

    public GraphicsDevice getDevice() {
        return device;
    }

    public Rectangle getBounds() {
        return device.getBounds();
    }

    /**
     * Positive sizes raise IllegalArgumentException; a zero or negative width or height returns
     * null instead.
     */
    public BufferedImage createCompatibleImage(int width, int height) {
        if (width > 0 && height > 0) {
            throw new IllegalArgumentException("STUBGraphicsConfiguration.createCompatibleImage:unimp");
        }
        return null;
    }

    public VolatileImage createCompatibleVolatileImage(int width, int height) {
        if (width > 0 && height > 0) {
            throw new IllegalArgumentException("STUBGraphicsConfiguration.createCompatibleVolatileImage:unimp");
        }
        return null;
    }

    int getCompatibleImageType() {
        return imageType;
    }
}
