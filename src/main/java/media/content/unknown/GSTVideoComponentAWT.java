package media.content.unknown;

import com.sun.media.Log;
import com.sun.media.renderer.video.VideoComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * AWT video component whose bounds are forwarded to the native video renderer.
 */ 
public class GSTVideoComponentAWT extends Component implements VideoComponent {

    private static Log log = Log.create();

    public static native int nativeGetVideoSize(int handle);
    public static native int nativeGetOriginalVideoSize(int handle);
    public static native void nativeSetVideoBounds(int handle, int x, int y, int width, int height);

    Handler engine;

    public GSTVideoComponentAWT(Handler engine) {
        this.engine = engine;
    }

    /**
     * Sets the size of the rendered video.
     */
    public void videoSetSize(int width, int height) {
        log.log(2, "("+Integer.toHexString(engine.handle)+")"+
                    width+"x"+height);

        // The current location is kept and only the size changes.
        Point p = getLocation();
        // The native renderer is updated before the AWT bounds.
        nativeSetVideoBounds(engine.handle, p.x, p.y, width, height);
        super.setSize(width, height);
    }

    /**
     * Sets the position of the rendered video.
     */
    public void videoSetPosition(int x, int y) {
        log.log(2, "("+Integer.toHexString(engine.handle)+")"+x+","+y);
        Dimension d = getSize();
        nativeSetVideoBounds(engine.handle, x, y, d.width, d.height);
        super.setLocation(x, y);
    }

    /**
     * Sets both the size and position of the rendered video.
     */
    public void videoSetBounds(int x, int y, int width, int height) {
        log.log(2, "("+Integer.toHexString(engine.handle)+")"+
                width+"x"+height+"@"+x+","+y);
        nativeSetVideoBounds(engine.handle, x, y, width, height);
        super.setBounds(x, y, width, height);
    }

    /**
     * Returns the original video's size, or 0x0 if it is unknown.
     */
    public Dimension videoGetPreferredSize() {
       log.log(2, "("+Integer.toHexString(engine.handle)+")");

       // The size is packed with width in the high 16 bits and height in the low 16, so 0x028001E0
       // is 640x480. The unsigned shift keeps widths above 32767 from turning negative.
       int size = nativeGetOriginalVideoSize(engine.handle);
       Dimension prefDim;
       if (size == 0) 
          prefDim = new Dimension(0, 0);
       else
          prefDim = new Dimension(size >>> 16, size & 0xFFFF);

       log.log(2, "preferred size="+prefDim);
       return prefDim;
    }

    /**
     * Returns the preferred size. Uses a flag to determine if on-screen paint
     * mode is set.
     */
    public Dimension getPreferredSize() {
        // on-screen paint case
        if (Handler.componentBasedPaint) {
            return super.getPreferredSize();
        } else {
            // Direct Frame Paint case
            return videoGetPreferredSize();
        }
    }

    /**
     * Returns the video's actual size.
     * Uses a flag to determine if on-screen paint
     * mode is set.
     */
    public Dimension getVideoSize() {
        // on-screen paint case
        if (Handler.componentBasedPaint) {
            return super.getSize();
        } else {
            // Direct Frame Paint case
            int size = nativeGetVideoSize(engine.handle);
            // This uses the same packing as the preferred size. There is no zero check, so 0
            // yields 0x0.
            Dimension actDim = new Dimension( size >>> 16, size & 0xFFFF);
            log.log(2, "("+Integer.toHexString(engine.handle)+") actual size="+actDim);
            return actDim;
        }
    }

    /**
     * Sets the video component location, keeping its size.
     */
    public void setLocation(int x, int y){
        // Location changes go through setBounds, so in direct mode the native renderer moves as
        // well.
        setBounds(x, y, getWidth(), getHeight());
    }

    /**
     * Sets the video component location, keeping its size.
     */
    public void setLocation(Point p){
        setBounds(p.x, p.y, getWidth(), getHeight());
    }

    /**
     * Sets the video component bounds (size and location).
     * Uses a flag to determine if on-screen paint
     * mode is set. If it is then super.setBounds is called.
     * Otherwise, the Direct Frame Paint algorithm is used.
     */
    public void setBounds(int x, int y, int width, int height){
        // Every setSize, setLocation and setBounds overload here ends at this branch.
        if (Handler.componentBasedPaint) {
            // on-screen paint
            super.setBounds(x, y, width, height);
        } else {
            // Direct Frame Paint
            videoSetBounds(x, y, width, height);
        }
    }

    /**
     * Sets the video component bounds (size and location).
     */
    public void setBounds(Rectangle r){
        setBounds(r.x, r.y, r.width, r.height);
    }

    /**
     * Sets the video component size, keeping its location.
     */
    public void setSize(Dimension d){
        setBounds(getX(), getY(), d.width, d.height);
    }

    /**
     * Sets the video component size, keeping its location.
     */
    public void setSize(int width, int height){
        setBounds(getX(), getY(), width, height);
    }

    /**
     * Visibility requests are only logged and otherwise ignored.
     */
    public void videoSetVisible(boolean visible) {
        log.log(1, "("+Integer.toHexString(engine.handle)+"), ignoring");
    }

    public void paint(Graphics g) {

        Rectangle clip = g.getClipBounds(); 
    
        // Clips one pixel wide or high, or smaller, are not painted.
        if (clip.width <= 1 || clip.height <= 1) 
            return;

        Point p = getLocationOnScreen();
        Dimension d = getSize();

        // call paint on rendered frame buffer
        if ( Handler.componentBasedPaint) {
            // This passes the component's screen rectangle along with the clip, so the native side
            // paints only the clipped part.
            Handler.nativePaintFrame(engine.handle,
                                     p.x, p.y, d.width, d.height,  // x, y, width, height
                                     clip.x, clip.y, clip.width, clip.height);
        }
        else { // Direct Frame Paint
            // In direct mode a negative screen position leaves the renderer where it was.
            if (p.x < 0 || p.y < 0)
                return;

            // The renderer is placed at the component's screen position; the component keeps its
            // position relative to the parent.
            nativeSetVideoBounds(engine.handle, p.x, p.y, d.width, d.height);
        }
    }
}
