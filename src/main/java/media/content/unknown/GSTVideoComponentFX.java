/*
 * Video component whose geometry lives in the native renderer. Each size, location or bounds
 * setter sends the full rectangle through nativeSetVideoBounds and then records it in the AWT
 * Component state. Sizes read back come from the renderer packed into one int, with the width in
 * the upper 16 bits and the height in the lower 16. Visibility changes are only logged.
 */
package media.content.unknown;

import com.sun.media.Log;
import com.sun.media.renderer.video.VideoComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Video component whose size and location are always taken from and
 * forwarded to the native video renderer.
 */ 
public class GSTVideoComponentFX extends Component implements VideoComponent {

    private static Log log = Log.create();

    public static native int nativeGetVideoSize(int handle);
    public static native int nativeGetOriginalVideoSize(int handle);
    public static native void nativeSetVideoBounds(int handle, int x, int y, int width, int height);

    Handler engine;

    public GSTVideoComponentFX(Handler engine) {
        this.engine = engine;
    }

    public void setSize(int width, int height) {
       videoSetSize(width, height);
    }

    public void videoSetSize(int width, int height) {
        log.log(2, "("+Integer.toHexString(engine.handle)+")"+
                    width+"x"+height);

        Point p = getLocation();
        // The location comes from the Component state, so a position set earlier is kept.
        nativeSetVideoBounds(engine.handle, p.x, p.y, width, height);
        super.setSize(width, height);
    }

    public void videoSetPosition(int x, int y) {
        log.log(2, "("+Integer.toHexString(engine.handle)+")"+x+","+y);
        // getSize is overridden below, so the size kept here is the renderer's current one, not
        // the Component's.
        Dimension d = getSize();
        nativeSetVideoBounds(engine.handle, x, y, d.width, d.height);
        super.setLocation(x, y);
    }

    public void videoSetBounds(int x, int y, int width, int height) {
        log.log(2, "("+Integer.toHexString(engine.handle)+")"+
                width+"x"+height+"@"+x+","+y);
        nativeSetVideoBounds(engine.handle, x, y, width, height);
        super.setBounds(x, y, width, height);
    }

    public Dimension videoGetPreferredSize() {
       log.log(2, "("+Integer.toHexString(engine.handle)+")");

       // A result of 0 means no size is known and gives 0x0. Otherwise, for example, 0x028001E0
       // unpacks to 640 wide and 480 high, and the unsigned shift keeps the width from going
       // negative if bit 31 is set.
       int size = nativeGetOriginalVideoSize(engine.handle);
       Dimension prefDim;
       if (size == 0) 
          prefDim = new Dimension(0, 0);
       else
          prefDim = new Dimension(size >>> 16, size & 0xFFFF);

       log.log(2, "preferred size="+prefDim);
       return prefDim;
    }

    public Dimension getPreferredSize() {
        return videoGetPreferredSize();
    }

    public Dimension getSize() {
        // Unlike the preferred size, 0 is not special-cased here; it unpacks to 0x0 anyway.
        int size = nativeGetVideoSize(engine.handle);
        Dimension actDim = new Dimension( size >>> 16, size & 0xFFFF);
        log.log(2, "("+Integer.toHexString(engine.handle)+") actual size="+actDim);
        return actDim;
    }
    
    public void setLocation(Point p){
        videoSetPosition(p.x, p.y);
    }

    public void setBounds(Rectangle r){
        videoSetBounds(r.x, r.y, r.width, r.height);
    }

    public void setSize(Dimension d){
        videoSetSize(d.width, d.height);
    }

    public void videoSetVisible(boolean visible) {
        log.log(1, "("+Integer.toHexString(engine.handle)+")"+", ignoring");
    }

}
