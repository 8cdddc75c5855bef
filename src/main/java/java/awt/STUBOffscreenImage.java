/*
 * Acts as its own ImageProducer: getSource returns the image itself. Adding a consumer pushes
 * every pixel to it at once in the default RGB colour model, then signals STATICIMAGEDONE. Only
 * one consumer is remembered at a time.
 */
package java.awt;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

public class STUBOffscreenImage extends STUBImage implements ImageProducer {
    
    private Hashtable props = new Hashtable();
    private int originX;
    private int originY;

    private ImageConsumer theConsumer;

    //Current rendering state
    Color foreground;
    Color background;
    Font font;

    static final int MAX_PIXEL_BUFFER_SIZE = 0x4000;
    
    public STUBOffscreenImage(Component target, int width, int height) {
        super(width, height);
    }

    public void flush() {
    }

    public Graphics getGraphics() {
        return new STUBGraphics(this);
    }

    public ImageProducer getSource() {
        return this;
    }

    /**
     * A new consumer replaces any earlier one, and production runs synchronously while the image's
     * lock is held.
     */
    public synchronized void addConsumer(ImageConsumer ic) {
        theConsumer = ic;
        startProduction(ic);
    }

    public synchronized boolean isConsumer(ImageConsumer ic) {
        return ic == theConsumer;
    }
    
    public synchronized void removeConsumer(ImageConsumer ic) {
        // Removing a consumer that is not the current one leaves the current one in place.
        if (theConsumer == ic) {
            theConsumer = null;
        }
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }

    public void startProduction(ImageConsumer ic) {
        if (ic == null) return;
        
        ColorModel cm = ColorModel.getRGBdefault();

        ic.setDimensions(width, height);
        ic.setColorModel(cm);

        // Large images are delivered one line at a time
        if (width*height > MAX_PIXEL_BUFFER_SIZE) {
            // Above 16384 pixels each row is fetched and sent by itself: a 200 by 100 image (20000
            // pixels) takes 100 one-row calls, while 100 by 100 (10000) goes in a single call.
            for (int lines_index = 0; lines_index < height; lines_index++) {
                int[] rgbArray = getRGB(originX, originY + lines_index, width, 1, null, 0, width);
                ic.setPixels(0, lines_index, width, 1, cm, rgbArray, 0, width);
            }
        }
        else {
            int rgbArray[] = getRGB(originX, originY, width, height, null, 0, width);
            ic.setPixels(0, 0, width, height, cm, rgbArray, 0, width);
        }
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }
}
