/*
 * Backs AWT with stub pieces: one STUBGraphicsEnvironment created with the toolkit, a per-window
 * cache of STUBGraphics, and STUBImage or STUBOffscreenImage objects for image work. The screen
 * reports a fixed 1280 by 720 size. Clipboard, tray, focus and lightweight frame peers throw
 * HeadlessException, and most other queries answer false, null, zero or empty.
 */
package java.awt;

import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.util.HashMap;

import sun.awt.SunToolkit;

/**
 * A stub UI Toolkit implementation.
 */
public class STUBToolkit extends SunToolkit
{
private static final boolean debug = false;
private STUBGraphicsEnvironment env = new STUBGraphicsEnvironment();
/**
 * Maps each Window to the Graphics first made for it, so later calls for the same window get the
 * same object.
 */
private HashMap            winmap = new HashMap();

    public GraphicsEnvironment getLocalGraphicsEnvironment() {
        return env;
    }

    /** Create a graphics associated with a window. */
    public Graphics getGraphics(Window window) {
Object o = winmap.get(window);

// On a miss the new STUBGraphics is stored before it is returned; on a hit the cached object is
// cast back to Graphics.
if ( o == null ) {
    Graphics g = new STUBGraphics( window );

    winmap.put(window, g);

    return g;
} else {
      return (Graphics)o;
}
    }

    /** Get screen resolution */
    public int getScreenResolution() {
        return 0;
    }

    /** Get screen color model. */
    public ColorModel getColorModel() {
        return null;
    }

    public FontMetrics getFontMetrics(Font font) {
        return null;
    }

    /** Create list of available system fonts. */
    public String[] getFontList() {
        return null;
    }

    /** Force flush to peer level graphics engine. */
    public void sync() {
    }

    /** Start producing pixels to the Image observer. */
    public boolean prepareImage(Image image, int width, int height,
            ImageObserver observer) {
        if (image == null) {
            throw new NullPointerException("image can't be null");
        }

        // Images that are not STUBImage are not prepared here: the answer is false and the
        // observer is never used.
        if (!(image instanceof STUBImage)) {
            return false;
        }

        STUBImage img = (STUBImage)image;

        return img.prepareImage(width, height, observer);
    }

    public int checkImage(Image image, int width, int height,
                          ImageObserver observer) {
        if (image == null) {
            throw new NullPointerException("image can't be null");
        }

        // Images that are not STUBImage are reported as fully loaded with ALLBITS.
        if (!(image instanceof STUBImage)) {
            return ImageObserver.ALLBITS;
        }

        STUBImage img = (STUBImage)image;

        return img.getStatus(observer);
    }

    /** Create image from an ImageProducer. */
    public Image createImage(ImageProducer producer) {
        if (producer == null) {
            throw new NullPointerException("Specify valid producer");
        }
        return new STUBImage(producer);
    }


    /**
     * Create an off-screen drawable image to be used for double buffering.
     */
    public Image createImage(Component target, int width, int height) {
      // The product is taken in float so it cannot wrap: 50000 by 50000 gives 2.5e9, past
      // Integer.MAX_VALUE, whereas int multiplication would wrap to a negative value and pass the
      // size check.
      float size = (float)width * (float)height;

      // Zero or negative dimensions are rejected before the size limit is checked.
      if (width <= 0 || height <= 0) {
        throw new IllegalArgumentException("Width ("+width+") and height ("
                                           +height+") must be > 0");
      }

      if (size >= Integer.MAX_VALUE) {
        throw new IllegalArgumentException("Dimensions (width=" + width +
                                           " height=" + height + ") are too large");
      }

      return new STUBOffscreenImage(target, width, height);
    }


    /**
     * Issue beep.
     */
    public void beep() {
    }

    /**
     * Get property for platform encoding.
     */
   public String getDefaultCharacterEncoding() {
     return "";
   }

    public PrintJob getPrintJob(Frame frame, String jobtitle, java.util.Properties props) {
        return null;
    }

    public java.awt.datatransfer.Clipboard getSystemClipboard() {
        throw new HeadlessException();
    }

    public java.util.Map mapInputMethodHighlight(java.awt.im.InputMethodHighlight highlight) {
        return null;
    }

    public java.awt.peer.FramePeer createLightweightFrame(sun.awt.LightweightFrame target) {
        throw new HeadlessException();
    }

    public java.awt.peer.TrayIconPeer createTrayIcon(TrayIcon target) {
        throw new HeadlessException();
    }

    public java.awt.peer.SystemTrayPeer createSystemTray(SystemTray target) {
        throw new HeadlessException();
    }

    public boolean isTraySupported() {
        return false;
    }

    public java.awt.peer.KeyboardFocusManagerPeer getKeyboardFocusManagerPeer() {
        throw new HeadlessException();
    }

    protected boolean syncNativeQueue(long timeout) {
        return false;
    }

    public void grab(Window w) {
    }

    public void ungrab(Window w) {
    }

    public boolean isDesktopSupported() {
        return false;
    }

    public boolean isTaskbarSupported() {
        return false;
    }

    public java.awt.im.spi.InputMethodDescriptor getInputMethodAdapterDescriptor() {
        return null;
    }

    /**
     * Built from getScreenWidth and getScreenHeight, giving 1280 by 720, the same size as the stub
     * device's bounds.
     */
    public Dimension getScreenSize() {
        return new Dimension(getScreenWidth(), getScreenHeight());
    }

    /** Get width of screen. */
    public int getScreenWidth() {
      return 1280;
    }


    /** Get height of screen. */
    public int getScreenHeight() {
        return 720;
    }
}
