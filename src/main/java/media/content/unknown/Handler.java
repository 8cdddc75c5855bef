/*
 * Adapts a native media engine, addressed by an int handle, to the JMF Player and controller
 * lifecycle and to the SJMC video render control. doRealize creates and opens the native engine
 * with codec hints guessed from the URL suffix, registers the instance in a static handle map, and
 * runs the native main loop on its own thread. doClose undoes these steps in reverse order. Native
 * code calls back through the static send methods and videoFrameUpdated, which find the instance
 * by handle and turn each callback into a controller event, a listener notification or a repaint.
 * Playback, seek, rate and duration calls forward to the native engine and cache the last known
 * position.
 */
package media.content.unknown;

import com.sun.media.BasicController;
import com.sun.media.Log;
import com.sun.media.MediaCorruptedEvent;
import com.sun.media.format.MediaFormat;
import com.sun.media.renderer.video.VideoComponent;
import com.sun.media.sjmc.control.VideoDataBuffer;
import com.sun.media.sjmc.control.VideoRenderControl;
import com.sun.media.sjmc.event.VideoRendererEvent;
import com.sun.media.sjmc.event.VideoRendererListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.CachingControlEvent;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaTimeSetEvent;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.Processor;
import javax.media.RateChangeEvent;
import javax.media.SizeChangeEvent;
import javax.media.StartEvent;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

public class Handler extends BasicController implements Player,VideoRenderControl {

    /**
     * Assigned before the static initializer below, which logs through it while loading the native
     * library.
     */
    private static Log log = Log.create();

    // Frame counter passed along with video frame events
    private int frameNumber=0;

    /**
     * Native engine handle; 0 means no engine exists because creation or open failed, realize
     * threw, or doClose ran.
     */
    int handle = 0;
    /**
     * Boxed copy of handle used as the key in engines. It is non-null only from successful
     * registration in doRealize until doClose, and getMediaNanoseconds uses it to decide whether
     * the engine may be queried.
     */
    Integer handleKey = null;
    /**
     * Byte length found by the background HEAD request in doRealize; stays 0 for non-HTTP sources
     * or when the header is missing.
     */
    int httpContentLength = 0;

    // Registry to find player instance for a given native player handle; the native callback
    // threads read it while players register and unregister.
    private static Map engines = Collections.synchronizedMap(new HashMap());

    /**
     * Created lazily by getVisualComponent, getFrameSize or getNativeData and cleared by doClose.
     */
    Component gstVisualComponent = null; // VideoComponent
      
    /**
     * Slot 0 holds the gain control made by getGainControl; slot 1 is not used in this class.
     */
    protected Control[] controls = new Control[2];

    protected DataSource source = null;
    /**
     * Refreshed by updateDuration, which fires DurationUpdateEvent only when the value changes.
     */
    private Time duration = DURATION_UNKNOWN;

    /**
     * Last known position in nanoseconds; -1 until a position is read or set, and it keeps its
     * previous value when the engine reports -1.
     */
    private long currentTimeNS = -1;
    /**
     * Both this and mediaTimeAtStart are set only by syncStart and stay null until it runs; start
     * uses them to repeat a StartEvent.
     */
    private Time startTime;
    private Time mediaTimeAtStart;
    /**
     * Stored only after the engine accepts a change in setRate; doStart will not start the engine
     * while it is 0.
     */
    private float rate = 1.0f;
        
    /**
     * Set from a system property in the static initializer; when true, each frame callback
     * repaints the visual component.
     */
    public static boolean componentBasedPaint = false;
    /**
     * Becomes true only when the component base is AWT, which stops videoFrameUpdated from
     * notifying listeners.
     */
    private static boolean disableFrameEvents=false;
    /**
     * Either this default or the value of a system property; only the exact string "AWT" selects
     * the AWT component.
     */
    private static String componentBase = "FX";

    static final String mediaHelpControlName;
        
    public static Component getGSTVideoComponent( Handler  eng) {
	
	// The comparison is case-sensitive, so "awt" or any other value yields the FX component.
	if (componentBase.equals("AWT")) {
	    return new GSTVideoComponentAWT(eng);
	}
	else {
	    return new GSTVideoComponentFX(eng);
	}
    }
    

    /**
     * Callers below treat a status of 0 as failure, and setRate treats only 1 as success. The
     * synchronized frame and paint entry points lock the class, the same monitor as
     * videoFrameUpdated, so they never run alongside a frame callback.
     */
    public static native void nativeInit();
    public static native boolean nativeIsRenderable();
    public static native void nativeSetLoggingLevel(int level);
    public static native int nativeCreate();
    public static native int nativeOpen(int handle, String path);
    public static native void nativeSetMediaFormat(int handle, MediaFormat format);
    public static native int nativeStart(int handle);
    public static native int nativeStop(int handle);
    public static native int nativeClose(int handle);
    public static native int nativeSetRate(int handle, float rate, long timeNS);
    public static native long nativeGetDuration(int handle);
    public static native long nativeGetMediaTime(int handle);
    public static native int nativeSetMediaTime(int handle, long timeNS);
    public static native int nativeSetMediaBytesDuration(int handle, long value);
    public static synchronized native Buffer nativeGetFrame(int handle);
    public static synchronized native int[] nativeGetFrame_sRGB(int handle);
    public static synchronized native byte[] nativeGetFrame_RGB(int handle);
    public static synchronized native void nativePaintFrame(int handle, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight);
    public static native float nativeSetBalance(int handle, float value);
    public static native void nativeRunMainLoop(int handle);
    public static native void nativeStopMainLoop(int handle);
    public static native void nativeSetStartTime(int handle, long startTime);


    /**
     * Grouping other controllers is not supported; the call is accepted and ignored.
     */
    public void addController(Controller newController)
	throws IncompatibleTimeBaseException {
    }

    public void removeController(Controller oldController) {
    }

    /**
     * No control panel is provided.
     */
    public Component getControlPanelComponent() {
	return null;
    }

    // helper function
    private static int getLoggingLevel( String pack )     
    {         
	// Reads the named system property as an integer and adds AdjustNativeLog (3). A missing
	// property, a parse failure or disabled logging all leave -1, giving 2. For example, a value
	// of " 4 " is trimmed, parsed to 4 and returned as 7.
	int loglevel = -1;         
	if (Log.isEnabled) {             
	    String str = System.getProperty( pack, String.valueOf(-1) );             
	    try {                 
		loglevel = Integer.parseInt( str.trim() );             
	    } catch (Exception e) {                 
		System.out.println( "Illegal log.native value in log.properties. Please provide a numeric value in range -3 to 4" );            
	    }         
	}         
	return loglevel+AdjustNativeLog;     
    } 


    /******************************************************************************\  
     *       Utility methods used by the Native Interface                           *  
    \******************************************************************************/ 

    public static void sendEndOfMedia( int handle ) {
        // Called from native code when playback reaches the end. The player is stopped first; the
        // event then reports a move from Started to Prefetched with the current target state and
        // media time. An unknown handle is ignored after getPlayer prints its error.
        log.log(1);

        Handler player = getPlayer(handle);
        if (player != null) {
            player.stop();
            player.sendEvent(new EndOfMediaEvent(player,
                                                 Started,
                                                 Prefetched,
                                                 player.getTargetState(),
                                                 player.getMediaTime()));
        }
    } 

    public static void sendCorruptionDetected( int handle ) {
        // Stops playback before reporting the corruption, so listeners see a stopped player.
        log.log(1);
        Handler player = getPlayer(handle);
	log.log(1, "player " + player );
        if (player != null) {
            player.stop();
            player.sendEvent( new MediaCorruptedEvent
                              ( 
                               player,
                               "Corrupted Media"
                               )
                              );
	    
	    
        }
    }

    public static void sendBufferProgress( int handle, long bytesRead ) {
        // Reports download progress as a caching event that has no CachingControl object;
        // bytesRead is passed through unchanged.
        log.log(1);

        Handler player = getPlayer(handle);
        if (player != null)                                                           
        player.sendEvent( new CachingControlEvent(
                                                  player,
                                                  null,
                                                  bytesRead
                                                  )
                          );
    }

    public static void sendSizeChange( int handle, int width, int height ) {
        // Reports the new video size with a scale of 1.0.
        log.log(1);        
        Handler player = getPlayer(handle);
        if (player != null)
            player.sendEvent( new SizeChangeEvent(player, width, height, 1.0f));        

    } 


    // called when the frame of video is ready
    public static synchronized void videoFrameUpdated( int handle ) {
	// Synchronized on the class, so frame callbacks for every handle run one at a time on the
	// calling thread.
	String callspecs = "(handle:" + 
					Integer.toHexString( handle ) + 
					") calling registered listeners";
	log.log(2, callspecs );
	// get java handler instance based on the provided native handle

	Handler player = getPlayer( handle ); 
	// When frame events are disabled or the handle is unknown, no listener is called; an unknown
	// handle then returns below without touching any counter.
	if (disableFrameEvents || player == null) {
	    // Let jmf take care of frame rate
	}
	else {
	    // forward the videoFrameUpdated event to all registered listerners.
	    synchronized (player.videoUpdateListeners) {
		// Holding the list's monitor keeps add and remove from changing the list while it is
		// iterated.
		Iterator iterator = player.videoUpdateListeners.iterator();
		// The media time is queried only when at least one listener exists, and it is converted
		// from nanoseconds to seconds: 2,500,000,000 ns gives 2.5. The event carries the frame
		// number before the increment below, so the first frame is reported as 0.
		if (iterator.hasNext()) {
		    // generate a timestamp for this frame. it is fairly lightweight to generate it only once and reuse
		    // it for all listeners
		    double timestamp = Handler.nativeGetMediaTime(player.handle) / 1e9;
		    // generate frame ready event notification 
		    // @param timestamp presentation timestamp of the new video frame

		    VideoRendererEvent vrEvent = new VideoRendererEvent(timestamp, "new video frame",player,player.frameNumber);
		    while(iterator.hasNext()) {   
			VideoRendererListener vrl = (VideoRendererListener)iterator.next();
			log.log(2, "dispatching event to listener " + vrl ); 
			vrl.videoFrameUpdated(vrEvent);                               
		    }    
		} 
	    }
	}

	if (player == null) {
	    return;
	}

	// Frames are counted even when no listener is registered or events are disabled.
	player.frameNumber++;

	// Trigger any registered Component based listeners
	if (componentBasedPaint && player.gstVisualComponent != null) {
	    // gstVisualComponent is made by getVisualComponent, getFrameSize or getData; until then
	    // there is nothing to repaint.
	    player.gstVisualComponent.repaint();
	}

	String result = "(handle:" + 
				   Integer.toHexString( handle ) + 
				   ") incremented frame counter to " + player.frameNumber;
	log.log(2, result );
    }

    public void setSource(DataSource ds) 
	throws IOException, IncompatibleSourceException {
        log.log(1);
	// The source is only stored here; doRealize reads its locator URL later.
	source = ds;
    }

    public void updateStats() {
    }

    static Handler getPlayer(int handle) {
	
	log.log( 2, "(" + Integer.toHexString(handle )  + ")" );
	// The int handle is boxed to an Integer, matching the key stored in doRealize. A handle that
	// was never registered, or was removed by doClose, gives null.
	Handler player = (Handler)engines.get(handle);
	if (player == null) {
	    System.out.println("Handler.getPlayer: ERROR: handle " + Integer.toHexString(handle) +
			       " has no associated player");
	    return null;
	}
	return player;
    } 

    /************************************************************************
     *   control interfaces
     ************************************************************************/

    public GainControl getGainControl()
    {
	// Requires at least the Realized state. The control is made once and cached in controls[0];
	// while handle is 0 none is made, and null is returned unless one was cached earlier.
	log.log( 1, "(" + Integer.toHexString(handle )  + ") " + controls + ", " + handle );
	
	int state = getState();
	if (state < Realized)
	    throwError(new NotRealizedError("Cannot get gain control on an unrealized player"));
	if (handle != 0 && controls[0] == null) {
	    controls[0] = new GSTGainControl( this );
	}
	return (GainControl)controls[0];
    }

    // Start time and balance settings encoded in the control name
    public Control getControl(String forName) {
	// Control names double as commands: "StartTime" (9 characters) followed by nanoseconds, or
	// "Balance" (7 characters) followed by a float. For example, "StartTime1500000000" passes
	// 1,500,000,000 to nativeSetStartTime, and "Balance-0.5" passes -0.5 to nativeSetBalance. A
	// malformed number is printed and ignored, and every name, command or not, gets null back.
	log.log( 1, "(" + Integer.toHexString(handle )  + ") " + controls + ", " + handle );
	if (forName.startsWith("StartTime")) {
	    try {
		long nanosec = Long.parseLong(forName.substring(9));
		nativeSetStartTime(handle, nanosec);
	    }
	    catch (NumberFormatException e) {
		System.out.println("setStartTime: " + forName.substring(9));
		e.printStackTrace();
	    }
	}
	else if (forName.startsWith("Balance")) {
	    try {
		float balance = Float.parseFloat(forName.substring(7));
		nativeSetBalance(handle, balance);
	    }
	    catch (NumberFormatException e) {
		System.out.println("setBalance: " + forName.substring(7));
		e.printStackTrace();
	    }
	}
	
	return null;
    }
	

    public Component getVisualComponent() {
	// One component per player, so every caller's component is repainted.
	if (gstVisualComponent == null)
	    gstVisualComponent = getGSTVideoComponent( this );
	log.log( 1, "(" + Integer.toHexString(handle )  + ") returning " + gstVisualComponent);
	return gstVisualComponent;
    }
	
    /************************************************************************
     *   playback control - Controller interface 
     ************************************************************************/

    public Time getMediaTime() {
	// A value of -1 from getMediaNanoseconds means no position is known and maps to TIME_UNKNOWN.
	log.log( 2, "(" + Integer.toHexString( handle )  + ")" );
	long mediaTime = getMediaNanoseconds();
	if (mediaTime == -1) return Time.TIME_UNKNOWN;
	return new Time(mediaTime);
    }

    public long getMediaNanoseconds() {
	log.log( 2, "(" + Integer.toHexString( handle )  + ")" );
	// Starts at 0, so before registration or after doClose the cached position is overwritten with
	// 0 and returned. A native -1 keeps the previous cached value instead.
	long mediaTime = 0;
	if (handleKey != null)
	    mediaTime  = nativeGetMediaTime(handle);
	if (mediaTime != -1) currentTimeNS = mediaTime;

	return currentTimeNS;
    }

    protected TimeBase getMasterTimeBase() {
	log.log( 2, "(" + Integer.toHexString( handle )  + ")" );
        // The controller's own time base serves as the master.
        return getTimeBase();
    }

    protected boolean audioEnabled() {        
	log.log( 2, "(" + Integer.toHexString( handle )  + ")" );
	// Audio and video are always reported as enabled, and isConfigurable always answers false.
	return true;
    }

    protected boolean videoEnabled() {
	log.log( 2, "(" + Integer.toHexString( handle )  + ")" );
	return true;
    }

    protected boolean isConfigurable() {
	log.log( 2, "(" + Integer.toHexString( handle )  + ")" );
	return false;
    }
 
    protected synchronized boolean doPrefetch() {
	log.log( 1, "(" + Integer.toHexString( handle )  + ")" );
	// No native work happens here; prefetch succeeds at once.
	return true;
    }

    protected synchronized void abortPrefetch() {
	log.log( 1, "(" + Integer.toHexString( handle )  + ")" );
    }

    protected void completePrefetch() {
	// After the superclass has moved the state on, notify wakes the start method waiting on this
	// instance's monitor so it can recheck the state.
	super.completePrefetch();
	synchronized(this) {
	    notify();
	}
    }	

    protected synchronized void abortRealize() {
	log.log( 1, "(" + Integer.toHexString( handle )  + ")" );
    }

    // helper method for 'HEAD' http
    protected int getHttpContentLength( URL url ) {

	// Sends a HEAD request and returns the Content-Length header. It returns 0 when the header is
	// absent or any exception occurs, because the initial 0 is also the default passed to
	// getHeaderFieldInt.
	int len = 0;
	try {
	    HttpURLConnection uc = (HttpURLConnection) url.openConnection();
	    uc.setDoOutput(true);
	    uc.setRequestMethod("HEAD");
	    uc.connect();
	    len = uc.getHeaderFieldInt("Content-Length", len);

	    if( len > 0 )
		log.log( 1, "HTTP Content-Length is "+len );
	    else
		log.log( 2, "ERROR: FAILED to get HTTP Content-Length" );

	    uc.disconnect();
	} catch( Exception e ) {
	    log.log( 2, "caught exception" );
	}
		
	return len;
    }

    protected synchronized boolean doRealize() {
		
	try {
	    // Runs under the instance monitor. Any exception, for instance from a locator that gives
	    // no valid URL, lands in the catch below, which clears handle and fails the realize.
	    URL url = source.getLocator().getURL();
			
	    // Native Open
	    String path = url.toString();
	    // Lowercasing lets the suffix and scheme tests ignore case, so clip.MP4 gets the mp4
	    // hints; nativeOpen still receives the path in its original case.
	    String lowPath = path.toLowerCase();
			

	    handle = nativeCreate();

	    log.log( 1, "nativeCreate returned handle ("+Integer.toHexString(handle)+")" );
			
	    if (handle == 0) {
		return false;
	    }
			
	    //
	    // The file extension is not a reliable means of detecting stream codecs,
	    // but we make an informed guess here...
	    //
	    MediaFormat mformat = new MediaFormat();
			
	    // Suffix hints: .mp4 and .flv get H.264 video with AAC audio; .mpg and .ts get MPEG-2
	    // video with AAC; .mpa, .mp2 and .mp3 get MPEG-1 audio only; .aac and .m4a get AAC audio
	    // only. Any other suffix sends the MediaFormat as constructed.
	    if (lowPath.endsWith(".mp4")) {
		log.log( 1, "Forcing media format to mp4(h.264+aac)" );
		mformat.video_codec = MediaFormat.STREAM_TYPE_H264VIDEO;
		mformat.audio_codec = MediaFormat.STREAM_TYPE_MPEG2AACAUDIO;
	    } else if (lowPath.endsWith(".flv")) {
		log.log( 1, "***HACK***flv format but still forcing media format to mp4" );
		mformat.video_codec = MediaFormat.STREAM_TYPE_H264VIDEO;
		mformat.audio_codec = MediaFormat.STREAM_TYPE_MPEG2AACAUDIO;
			    
	    } else if (lowPath.endsWith(".mpg") || lowPath.endsWith(".ts")) {
		log.log( 1, "Forcing media format to mpg(mpeg2v+aac)" );
		mformat.video_codec = MediaFormat.STREAM_TYPE_MPEG2VIDEO;
		mformat.audio_codec = MediaFormat.STREAM_TYPE_MPEG2AACAUDIO;
	    } else if (lowPath.endsWith(".mpa") || 
		       lowPath.endsWith(".mp2") || 
		       lowPath.endsWith(".mp3")) {
		log.log( 1, "Forcing media format to audio only mpeg" );
		mformat.audio_codec = MediaFormat.STREAM_TYPE_MPEG1AUDIO;
	    } else if (lowPath.endsWith(".aac")) {
		log.log( 1, "Forcing media format to audio only aac" );
		mformat.audio_codec = MediaFormat.STREAM_TYPE_MPEG2AACAUDIO;
	    } else if (lowPath.endsWith(".m4a")) {
		log.log( 1, "Forcing media format to audio only mpeg4" );
		mformat.audio_codec = MediaFormat.STREAM_TYPE_MPEG2AACAUDIO;
	    }
			
	    log.log( 1, "Supplying media format hints:\n" + mformat );
	    nativeSetMediaFormat( handle, mformat );
			
	    int ok = nativeOpen( handle, path );
	    log.log( 1, "nativeOpen returned ("+Integer.toHexString(ok)+")" );
	    // nativeOpen returns 0 on failure. The engine is closed, and clearing the handle leaves
	    // the player unregistered.
	    if( ok == 0 ) {
		nativeClose( handle );
		handle = 0;
		return false;
	    }
			
	    // Matches both http and https. The HEAD request runs on its own thread so realize does not
	    // wait on the network. Its result reaches the engine later through
	    // nativeSetMediaBytesDuration, and only a positive length is sent.
	    if (lowPath.startsWith("http")) {
		log.log( 1, "--------- doRealize: HTTP URL detected\n" );

		// Start seperate thread to 'HEAD' the provided http file
		new Thread() {
			public void run() {
			    httpContentLength = getHttpContentLength(url);
			    if( httpContentLength > 0 ) {
				int ok = nativeSetMediaBytesDuration(handle, httpContentLength);
				log.log( 1, "nativeSetMediaBytesDuration returned ("+Integer.toHexString(ok)+") httpContentLength ="+httpContentLength);
				if( ok == 0 )
				    log.log( 2, "nativeSetMediaBytesDuration FAILED\n" );
			    }
			}
		    }.start();
	    }
			
	    // Registration happens only after a successful open, so from here on native callbacks for
	    // this handle resolve to this player.
	    handleKey = handle;
			
	    // The check compares only against this same instance; a repeat registration by this player
	    // throws, and the catch below fails the realize.
	    if (engines.get(handleKey) == this) 
		throw new Exception("Native Player Handle Already Registered!!!");  
			
	    log.log( 1, "("+Integer.toHexString( handle )+")Registering native handle " + Integer.toHexString(handle) + " against " + this.hashCode() );   
			
	    engines.put(handleKey, this);
			    
	    // The main loop gets its own thread so realize can return. It is started after
	    // registration, so any callback arriving from then on can resolve this handle, and doClose
	    // ends it with nativeStopMainLoop.
	    new Thread() {
		    public void run() {
			nativeRunMainLoop(handle);
		    }
		}.start();

	    return true;		
	} catch( Exception e ) {
	    e.printStackTrace();
	    handle = 0;
	    return false;
	}

    }

    protected synchronized void doStart() {
	// At rate 0 the engine is not started; setRate calls doStart again when the rate moves away
	// from 0.
	if ( getRate() != 0.0 )  {
            log.log( 1, "("+Integer.toHexString( handle )+"): starting" );
	    nativeStart(handle);
	} else {
            log.log( 1, "("+Integer.toHexString( handle )+"): ignoring start request at rate 0.0" );
	}

    }
        
    /**
     * Initiate simultaneous start of this controller and the
     * group of controllers it will sync to.
     */
    public final void syncStart(Time tbt) {
	// The start time and the media time at that moment are recorded before the superclass starts,
	// so a later start() on an already Started player can repeat them in a StartEvent.
	startTime=tbt;
	mediaTimeAtStart = getMediaTime();
	super.syncStart(tbt);
    }
    public final synchronized void start() {
        // When the player is already Started there is no state change, only a fresh StartEvent
        // with the values recorded by syncStart.
        if (getState() == Started) {
            sendEvent( new StartEvent(
                                      this,
                                      Started,
                                      Started,
                                      Started,
                                      mediaTimeAtStart,
                                      startTime));
            return;
        }
        setTargetState(Started);
        int state = getState();
        // Prefetch is requested from Unrealized, Configured or Realized; from Configuring or
        // Realizing, the loop below waits for the transition already running.
        if (state == Unrealized || state == Processor.Configured || state == Realized)
            prefetch();
        
        // wait releases this monitor so completePrefetch can run and notify. An interrupt is
        // swallowed and the loop simply rechecks the state, leaving once the state is none of the
        // four listed.
        while (getState() == Processor.Configuring || getState() == Realizing || 
	       getState() == Realized || getState() == Prefetching) {
	    try {
		wait();
	    } catch (InterruptedException ie) {
	    }
	}
        
        // Passing the time base's current time asks for a start with no delay.
        if (getState() != Started && getTargetState() == Started && getState() == Prefetched) {
            //The transition to Started was aborted by a call to stop().
            syncStart(getTimeBase().getTime());
        }
    }

    protected void doStop()  {
	log.log( 1, "("+Integer.toHexString( handle )+")" );
	// Only the native engine is stopped; the rate and position caches keep their values.
	nativeStop(handle);
    }

    public void setMediaTime(Time now) {
	log.log( 1, "(" + Integer.toHexString( handle )  + ") " + now );
	// The requested position is cached before the seek, so getMediaNanoseconds returns it until
	// the engine reports a position. The MediaTimeSetEvent is sent without checking the native
	// result.
	if (state < Realized)
	    throwError(new NotRealizedError("Cannot set media time on "+
					    "a unrealized controller"));
	currentTimeNS = now.getNanoseconds();
	nativeSetMediaTime(handle, currentTimeNS);
	sendEvent(new MediaTimeSetEvent(this, now));
    }

    public float getRate() {
	return rate;
    }

    public float setRate(float newRate) {
	log.log( 1, "("+Integer.toHexString( handle )  + ") " + newRate );
	if (state < Realized)
	    throwError(new NotRealizedError("Cannot set rate on "+
					    "an unrealized controller."));
		
	float oldRate = getRate();
	// A negative rate is refused and the current rate returned without touching the engine.
	// Otherwise the engine gets the new rate along with the last cached position.
	if (newRate < 0.0f) return oldRate;
	
	int ok = nativeSetRate( handle, newRate, currentTimeNS );

	if( ok == 1 ) {
	    // Example: going from 0.0 to 1.0 with a result of 1 stores 1.0, sends a RateChangeEvent,
	    // and lets doStart start the engine. Setting the same rate again sends no event.
	    if (newRate != oldRate) {
		rate = newRate;
		sendEvent( new RateChangeEvent( this, newRate ));
		// If we are resuming playback from a stopped state 
		// we must explicitly restart the pipeline
		if (oldRate == 0.0) {
		    doStart();
		}
	    }
	}

	// Returns the rate in effect, which is still the old one when the engine did not return 1.
	return rate;
    }

    protected void doClose() {
	log.log( 1, "("+Integer.toHexString( handle )+")" );
	// The main loop is stopped before the engine is closed. The registration is then dropped only
	// if the map still holds this instance; on a mismatch the error is printed and the entry
	// stays.
	if (handle != 0) {
	    try {
		// Make sure to clean up the main loop
		nativeStopMainLoop(handle);
		// Close the native player
		nativeClose( handle );

		// Remove registration....
		if (engines.get(handleKey) != this)
		    throw new Exception( "Native Handle does not match registered playback engine");
		engines.remove(handleKey);
			   
	    } catch( Exception e ) {
		e.printStackTrace();
	    }
	}
		
	// These fields are reset whether or not the native steps succeeded, so afterwards the player
	// has no handle and a new visual component would be made on demand.
	handleKey = null;
	handle = 0;
	gstVisualComponent = null;

	// Send ControllerClosedEvent, don't care if natural close or not.
	sendEvent( new ControllerClosedEvent( this ));

    }

    public Time getDuration() {
	log.log( 2, "("+Integer.toHexString( handle )+")" );
	// Each call queries the engine, so reading the duration can itself fire a DurationUpdateEvent.
	updateDuration();
	return duration;
    }

    protected synchronized void updateDuration() {

	Time oldDuration = duration;

	// A non-positive native value means unknown. For example, a first reading of 0 keeps
	// DURATION_UNKNOWN with no event; a later reading of 60,000,000,000 stores a 60-second Time
	// and sends one event.
	long duration_ns  = nativeGetDuration(handle);
	if (duration_ns > 0) {
	    duration = new Time(duration_ns);
	}
	else {
	    duration = DURATION_UNKNOWN;
	}

	if (duration.getNanoseconds() != oldDuration.getNanoseconds()) {
	    sendEvent(new DurationUpdateEvent(this, duration));
	}
    }

    /**
     * Guarded by its own monitor in add, remove and videoFrameUpdated. Listeners are notified in
     * the order they were added.
     */
    private ArrayList videoUpdateListeners = new ArrayList();

    public String getName() {
	// Returns the fixed description assigned in the static initializer.
	return mediaHelpControlName;
    }

    /****************************************************************
     *  init method
     ****************************************************************/

    private static final int AdjustNativeLog = 3;
    
    static {
	// Runs once at class load. A missing library is only logged, and the native calls below still
	// run. Fields whose initializers appear earlier in the file, such as log and componentBase,
	// already hold their values here.
	log.log(2, "GStreamer plugin: " + "Attempting optional load " + System.mapLibraryName("gstplugin"));
	try {
	    System.loadLibrary("gstplugin");
	    log.log(2, "GStreamer plugin: " + "library loaded");
	}
	catch(UnsatisfiedLinkError e) {
	    log.log(2, "GStreamer plugin: " + "failed to load library, lets hope native code is romized!!!");
	}
	
	nativeSetLoggingLevel( getLoggingLevel("log.native") );
	nativeInit();        
	
	// Boolean.valueOf accepts "true" in any letter case; anything else, including the default,
	// gives false.
	String componentBasedPaintString = System.getProperty("jmf.gstreamer.componentbasedpaint", "false");
	componentBasedPaint = Boolean.valueOf(componentBasedPaintString);
	
	// Select the AWT or FX video component; AWT disables frame events
	String componentBaseString = System.getProperty("jmf.gstreamer.componentbase");
	// Without the property the FX default stays and frame events remain on; any value other than
	// exactly "AWT" also leaves frame events on.
	if (componentBaseString != null) {
	    componentBase = componentBaseString;
	    if (componentBase.equals("AWT"))
		disableFrameEvents = true;
	}

	mediaHelpControlName = "SJMC/JMF unknown content handler - video render control";

    }
    
    /******************************************************\
     * SJMC VideoRenderControl interface
    \******************************************************/

    public boolean isRenderable() {
        // The first call asks the native side and caches the answer for this instance; later calls
        // never ask again.
        if(!cachedIsRenderableValid) {
            cachedIsRenderable=nativeIsRenderable(); cachedIsRenderableValid=true;
        } return cachedIsRenderable; }
    
    // Cache processing of frame visibility to avoid too many JNI calls
    boolean cachedIsRenderableValid=false, cachedIsRenderable=false;

    public void setDefaultRendering(boolean renderToDefault)   {        
	// Our solution always renders to default target
    }

    public boolean getDefaultRendering()  {
	return true;
    }

    /**
     * Drawing is left to the visual component; this and paintVideo draw nothing.
     */
    public void paintVideoFrame(Graphics graphics, Rectangle destRect) {
	// We should have an attached visual component
    }

    public void paintVideo(Graphics graphics, Rectangle sourceRect, Rectangle destRect) {
	// Our solution always renders to default target
    }

    /**
     * The list keeps duplicates, so a listener added twice is notified twice per frame.
     */
    public void addVideoRendererListener(VideoRendererListener listener) {
        // add a specified listener to the list of video-update listers this object is keeping track of.
        // @param listener as described above
        synchronized(videoUpdateListeners) { videoUpdateListeners.add(listener);  }
    }

    public void removeVideoRendererListener(VideoRendererListener listener) {
	// Removes a specified listener from the list of video-update listeners this object is keeping track of.
	// @param listener as described above

	synchronized (videoUpdateListeners) {
	    // Removes only the first entry equal to the listener.
	    videoUpdateListeners.remove(listener);
	}
    }

    private void getNativeData( VideoDataBuffer data ) {

	log.log( 2, "data=" + data);	
	// A null buffer is ignored. The target size is the visual component's current size, and the
	// component is created first if needed.
	if (data == null)
	    return;  

	// For now always convert to XRGB; the visual component is made on demand
	Dimension vDim = getVisualComponent().getSize();

	// If user specified buffer with different size we will have to
	// create a new Buffer that matches the user size
	Buffer buf = null;	
	// The caller's buffer is reused only when its width and height equal the component's. A
	// 320x240 buffer against a 640x480 component, or a matching one with no buffer, gets a fresh
	// frame from nativeGetFrame.
	if( data.getWidth() == vDim.width  && 
	    data.getHeight() == vDim.height ) {
	    buf = data.getBuffer();
	}
	

	// Use nio access if possible
	if (buf == null)
	{
	    log.log(2, "Creating new nio VideoDataBuffer for XRGB format");
	    buf = nativeGetFrame( handle );
	}

	// The buffer's metadata is set to the component size, with line stride equal to the width,
	// format 0 and the sRGB color space, even when the caller's own buffer was reused.
	if (buf != null) {
	    // If we allocated new data we will have to supply setter methods
	    data.setBuffer(buf);
	    data.setWidth(vDim.width);
	    data.setHeight(vDim.height);
	    data.setLineStride(vDim.width);
	    data.setFormat( 0 );
	    data.setColorSpace(ColorSpace.getInstance(ColorSpace.CS_sRGB));
	} else {
	    log.log(2, "Failed to create buffer");
	}
    }

    public void getData( VideoDataBuffer data ) {
	log.log( 2, "("+Integer.toHexString( handle )+")" );
	getNativeData( data );
    }

    public int[] getFormats() {

	log.log( 1 );

	// No formats are listed, and getColorSpaces likewise returns null.
	return null;
    }

    public ArrayList getColorSpaces( int format ) {

	log.log( 1 );
	
	return null;
    }

    public Dimension getFrameSize() {

	log.log( 2 );
	
	if (gstVisualComponent == null)
	    gstVisualComponent =  getGSTVideoComponent( this );

	// The component is created on demand, and this cast requires it to be a VideoComponent; its
	// preferred size is returned as the frame size.
	VideoComponent vc = (VideoComponent)gstVisualComponent;
	return vc.videoGetPreferredSize();
    }
}
