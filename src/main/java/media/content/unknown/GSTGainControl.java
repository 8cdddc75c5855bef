/*
 * Keeps the gain level and mute state in the superclass and mirrors the effective level to the
 * native player through the handler's handle. While muted, the native level is 0.
 */
package media.content.unknown;

import com.sun.media.Log;
import com.sun.media.controls.GainControlAdapter;

/**
 * Gain control that forwards level and mute changes to the native player.
 */

public class GSTGainControl extends GainControlAdapter {

    private static Log log = Log.create();

    public static native float nativeGetLevel(int handle);
    public static native int nativeSetLevel(int handle, float level);

    private Handler engine; 

    public GSTGainControl(Handler engine) {
        log.log(1, "("+Integer.toHexString(engine.handle)+")");
        float lv = nativeGetLevel(engine.handle);
        // super.setLevel seeds the stored level from the native one without sending it back, since
        // engine is still unset at this point.
        super.setLevel(lv);
        this.engine = engine;
    }

    public void setMute(boolean mute) {
        log.log(1, "("+Integer.toHexString(engine.handle)+"), mute="+mute);

	super.setMute(mute); 
        // Muting sends 0 but keeps the stored level, so unmuting restores it from getLevel().
        if (mute)
            nativeSetLevel(engine.handle, 0); 
        else {
            float lv = getLevel();
            nativeSetLevel(engine.handle, lv); 
        }
    }

    public float setLevel(float level) {
        log.log(1, "("+Integer.toHexString(engine.handle)+"), level="+level);

        /*
         * Must call superclass setLevel().
         */
        float lv = super.setLevel(level);

        boolean mute = getMute();
        // While muted, the native level stays 0, and the new level takes effect on unmute.
        if (!mute)
            nativeSetLevel(engine.handle, lv); 

        return lv;
    }
}
