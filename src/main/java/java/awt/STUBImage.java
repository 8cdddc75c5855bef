/*
 * Implements an AWT image that receives its own pixel data as the ImageConsumer of its producer,
 * keeps its load state as ImageObserver flag bits in status, and reports changes to registered
 * observers. Production starts lazily on the first prepareImage, or on getWidth or getHeight with
 * an observer while the size is still unknown. For InputStreamImageSource producers whose header
 * matches an enabled format, a separate decoding thread runs run(); static state under
 * NIDGlobalLock caps how many such threads run at once. Otherwise the image attaches itself to the
 * producer. The decoding thread buffers the source, stores a handle in psd, and reports
 * STATICIMAGEDONE or IMAGEERROR.
 */
package java.awt;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RasterFormatException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import sun.awt.image.BufferedImagePeer;
import sun.awt.image.ByteArrayImageSource;
import sun.awt.image.FileImageSource;
import sun.awt.image.InputStreamImageSource;
import sun.awt.image.URLImageSource;

/**
 * Both constructors register the image with the resource registry, paired with the shared
 * disposer; the size-only constructor makes an image that is complete at once, the producer
 * constructor one whose size is unknown until production runs.
 */
class STUBImage extends Image
      implements ImageConsumer, BufferedImagePeer, Runnable {

  /**
   * Both stay -1 until the size is known, and getWidth(observer) and getHeight(observer) use -1 as
   * their signal to start production.
   */
  int             width;
  int             height;
  /**
   * Handle produced by native decoding or restored from the cache; decodeImageNatively treats 0 as
   * a failed decode, and a cache restore counts only when it is above 0.
   */
  int             psd;
  /**
   * Holds ImageObserver bits; the completion callbacks replace it rather than OR into it, so after
   * an error it holds exactly ERROR|ABORT.
   */
  int             status;
  /**
   * When set, prepareImage marks the image as started and in error, so production never begins.
   */
  boolean         empty;

  /**
   * setProperties replaces this table wholesale and may leave it null, which is why getProperty
   * and getPropertyNames test for null.
   */
  private         Hashtable    properties = new Hashtable (0);
  /**
   * Observers are kept without duplicates and only while the image is incomplete; one is dropped
   * when its imageUpdate returns false.
   */
  private         Vector       observers  = new Vector  ();

  /**
   * Null for images made with a fixed size, so startProduction and getSource do nothing useful for
   * them.
   */
  ImageProducer   producer;
  /**
   * Set once production is begun and never cleared; it makes startProduction run at most once and
   * gates imageComplete, setDimensions, run and both notify loops.
   */
  boolean         started;

  /**
   * Filled in once by the static initializer; forcing skips the header probe entirely, and
   * NIDEnabled gates the whole native path in startProduction.
   */
  private static   boolean     NIDForceNativeImageDecoding = false;
  private static   boolean     NIDEnabled                  = true;

  /**
   * GIF starts disabled and JPEG and PNG start enabled; each property only flips its flag away
   * from this default.
   */
  private static   boolean     NIDGIFEnabled               = false;
  private static   boolean     NIDJPEGEnabled              = true;
  private static   boolean     NIDPNGEnabled               = true;
  private static   boolean     NIDFilenameEnabled          = false;

  /**
   * Monitor for the thread set, the thread counter and id, and for waits on a per-image
   * NIDThreadActive.
   */
  private static   Object      NIDGlobalLock     = new Object();
  /**
   * Incremented per native decode thread; with maxImagesBeforeGC at 200 the 201st thread triggers
   * System.gc() and resets the count to 0.
   */
  private static   int         iImageTracerCounter = 0;
  private final    static int  maxImagesBeforeGC = 200;

  /**
   * Live and finished decoding threads are held here until run removes them or startProduction
   * clears dead ones; its size is compared with maxNIDThreads.
   */
  private static   HashSet     ImageThreadSet = new HashSet();
  /**
   * Stays -1 only until the static initializer runs, which leaves it at least 1.
   */
  private static   int         maxNIDThreads      = -1;
  /**
   * Only grows; each new decoding thread is named with the next value.
   */
  private static   int         NIDThreadID     = 0;


  /**
   * Per-image decoding thread state; NIDThreadActive is set under NIDGlobalLock before the thread
   * starts and cleared when run finishes or falls back.
   */
  private Thread      image_thread   = null;                            // Thread
  private boolean     NIDThreadActive    = false;                       // Thread is active
  private boolean     NIDThreadAllocated = false;


  static { 
    // Property reads run in a privileged block so they succeed under a security manager that would
    // deny the caller.
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        // An unset, zero or negative value becomes 1, so by default native decodes run one at a
        // time.
        maxNIDThreads = Integer.getInteger("java.awt.NativeImageDecoding.MaxThreads", -1);
        if (maxNIDThreads <= 0) {
          maxNIDThreads = 1;
        }
        // get system properties
        String s;
        // Only the exact string "true" (or "false" for the default-on flags) changes a setting;
        // any other value keeps the default.
        s = System.getProperty("java.awt.ForceNativeImageDecoding");
        if (s != null && s.equals("true"))   NIDForceNativeImageDecoding = true;
        s = System.getProperty("java.awt.NativeImageDecoding");
        if (s != null && s.equals("false"))  NIDEnabled = false;
        s = System.getProperty("java.awt.NativeImageDecoding.FilenameDecoding");
        if (s != null && s.equals("true"))  NIDFilenameEnabled = true;
        s = System.getProperty("java.awt.NativeImageDecoding.GIF");
        if (s != null && s.equals("true"))   NIDGIFEnabled = true;
        s = System.getProperty("java.awt.NativeImageDecoding.PNG");
        if (s != null && s.equals("false"))  NIDPNGEnabled = false;
        s = System.getProperty("java.awt.NativeImageDecoding.JPEG");
        if (s != null && s.equals("false"))  NIDJPEGEnabled = false;
        // With no format left to decode natively, turning NIDEnabled off lets startProduction skip
        // the header probe.
        if(    NIDJPEGEnabled  == false 
            && NIDPNGEnabled == false 
            && NIDGIFEnabled == false )
        {
          NIDEnabled = false;
        }

        // Read once here; produceNativeImage consults it only for file-based sources.
        imageCache = System.getProperty("dvb.middleware");    // only needed for image caching from filename

        return null;
    }});
  }

  /**
   * verbose is a compile-time false constant, so these trace messages print nothing, though their
   * argument strings are still built.
   */
  private  void dprintln(String s) {
    if((verbose== true)) {
      System.out.println(s);
      System.out.flush();
    }
  }
  private static String tid() { return "("+Thread.currentThread().getName()+")"; }

  /**
   * Status already holds WIDTH, HEIGHT and ALLBITS and started is true, so prepareImage and
   * addObserver report completion immediately and no producer is ever run.
   */
  STUBImage(int width, int height){
    this.width      = width;
    this.height      = height;
    this.status      = ImageObserver.WIDTH |
                       ImageObserver.HEIGHT |
                       ImageObserver.ALLBITS;
    this.started     = true;
    ResourceRegistry.getInstance().register(this, disposer);
  }

  /**
   * Size and status stay unknown until startProduction hands the producer to a decoding thread or
   * attaches this image as its consumer.
   */
  STUBImage(ImageProducer imageProd) {
    this.width        = -1;
    this.height       = -1;
    this.producer     = imageProd;
    this.started     = false;

    ResourceRegistry.getInstance().register(this, disposer);
  }

  /**
   * The observer gets the current status once, and is kept for later updates only if it answers
   * true; addObserver will call it once more instead of storing it if the image is already
   * complete.
   */
  int getStatus(ImageObserver observer) {
    if (observer != null && observer.imageUpdate(this, status, 0, 0, width, height)) {
        addObserver(observer);
    }
    return status;
  }

  /**
   * Returns true only when ALLBITS is set by the time it returns; the width and height parameters
   * only matter for the zero-size test.
   */
  synchronized boolean prepareImage(int width, int height, ImageObserver observer) {

    // A zero-sized request is treated as already done: the observer sees ALLBITS with an empty
    // rectangle and nothing is produced.
    if(   (width  == 0)
       || (height == 0))
    {
       if (observer != null && observer.imageUpdate(this, ImageObserver.ALLBITS, 0, 0, 0, 0)) {
         addObserver(observer);
       }
       return true;
    }


    // An empty image is turned into an error here so the next test reports it.
    if (empty) {
        started = true;
        status |= ImageObserver.ERROR;
    }

    // Errored images report ERROR|ABORT with -1 coordinates and never restart production.
    if (hasError()) {
        if (observer != null &&
            observer.imageUpdate(this,
                                 ImageObserver.ERROR |
                                 ImageObserver.ABORT,
                                 -1, -1, -1, -1))
        {
            addObserver(observer);
        }
        return false;
    }

    // Production already under way or finished: report the current state without starting anything
    // again.
    if (started) {
        if (observer != null &&
            observer.imageUpdate(this, status, 0, 0, width, height))
        {
            addObserver(observer);
        }
        return ((status & ImageObserver.ALLBITS) != 0);
    }
    // The observer is registered before production starts so it cannot miss a completion that
    // happens during startProduction; the result is true only if ALLBITS was set by then, for
    // example by the interrupted-wait path.
    addObserver(observer);
    startProduction();
    return ((status & ImageObserver.ALLBITS) != 0);
  }


  /**
   * Does nothing, so the disposer callback leaves the image unchanged.
   */
  public    void            flush             () {}

  public Object getProperty(String name) {
        return getProperty(name, null);
  }

  /**
   * Returns UndefinedProperty for a missing name whenever the table exists; null, and registration
   * of the observer, happen only when the table itself is null.
   */
  public Object getProperty(String name, ImageObserver observer) {
        Object    prop  =  null;

        if(properties != null) {
          prop = properties.get(name);
          if(prop == null) {
            prop = UndefinedProperty;
          }
        }

        if(prop == null && observer != null) {
          addObserver(observer);
        }

        return prop;
  }
 
  /**
   * Images of this class never hand out a Graphics.
   */
  public Graphics getGraphics() {
    throw new UnsupportedOperationException("Graphics can only be created for"+
                                            " images created with "           +
                                            "Component.createImage("          +
                                            "width, height)");
  }
  public synchronized ImageProducer getSource() {
    return producer;
  }

  boolean isComplete(){
    return (this.status & ( ImageObserver.ALLBITS |
                            ImageObserver.ERROR   |
                            ImageObserver.ABORT)) != 0;
  }
  
  boolean hasError(){
    return (status & ImageObserver.ERROR) != 0;
  }

  private boolean isObserver(ImageObserver observer){     
    return (observer != null && observers.contains(observer));
  }

  /**
   * Completed images notify a new observer once and do not store it, since no further updates will
   * come; a null observer is ignored.
   */
  synchronized void addObserver(ImageObserver observer) {

       if(isComplete()) {
           if (observer != null) {
               observer.imageUpdate(this, status, 0, 0, width, height);
           }
           return;
       }

       if (observer != null && !isObserver(observer)) {
         observers.addElement(observer);
    }



  }

  public int getWidth(){
    return this.width;
  }

  /**
   * A -1 width starts production and returns -1; the real width arrives later through
   * setDimensions, which notifies the registered observer.
   */
  public int getWidth(ImageObserver observer){
    if(this.width == -1) {
      addObserver(observer);
      startProduction();
    }
   return this.width;
  }

  public int getHeight(){
    return this.height;
  }

  /**
   * Same lazy start as getWidth, keyed on the height.
   */
  public int getHeight(ImageObserver observer){
    if(this.height == -1) {
      addObserver(observer);
      startProduction();
    }
    return this.height;
  }


  /**
   * Chooses between native decoding on a separate thread and the producer/consumer path; the
   * started flag makes only the first call do anything.
   */
  synchronized void startProduction() {
  
    // skip this call if no producer
    if(producer != null && !started) {

      // If a Thread exists, then we obviusly have only one NID thread (We wait until the existing Thread is finished first)
      if (NIDThreadActive) {
        // Waits in one-second steps on the global lock until this image's decoding thread clears
        // NIDThreadActive; interrupts are swallowed and the loop simply checks again.
        synchronized(NIDGlobalLock) {
          while (NIDThreadActive) {
            try {
              dprintln( "STUBImage.startProduction"+tid()+" NID thread active, waiting for it to complete" );
              NIDGlobalLock.wait(1000);
            } catch(InterruptedException e) {
            }
          }
        }
      }

      // Set before probing, so a second call made during the probe or the decode returns at once.
      started = true;

      // Try native decoding first
      if (NIDEnabled && producer instanceof InputStreamImageSource) {
        // Any IOException from the probe lands in the empty catch below and the image falls back
        // to the producer/consumer path.
        try {
          // Probe image to see if it qualifies to be decoded natively
          dprintln( "STUBImage.startProduction"+tid()+": Probing image" );
          if (isImageNativelyDecodable(producer)) {
            dprintln("STUBImage.startProduction"+tid()+": creating native decoding thread, " 
                     + ImageThreadSet.size() + " Threads active");
            synchronized(NIDGlobalLock) {
              dprintln( "STUBImage.startProduction"+tid()+": GOT LOCK!!!" );
              // Don't allow more than maxNIDThreads NID threads to run in parallel
              while (ImageThreadSet.size()>=maxNIDThreads) {
                // waiting for thread(s) to finish
                try {
                  dprintln( "STUBImage.startProduction"+tid()+": waiting for free NID thread");
                    // Takes a snapshot of the set, drops threads that are no longer alive and
                    // waits 150 ms per live one, then rechecks the size; with maxNIDThreads 1 and
                    // one live thread, each pass waits 150 ms until that thread ends.
                    Object[] Threads = ImageThreadSet.toArray();
                    for (int i=0; i<Threads.length; i++) {
                        boolean FoundZombie = false;
                        if(((Thread)Threads[i]).isAlive()==false) {
                            ImageThreadSet.remove(Threads[i]);
                            FoundZombie = true;
                        }
                        if(FoundZombie==false) {
                            dprintln( "STUBImage.startProduction"+tid()+": wait for thread to finish, total threads: "+ImageThreadSet.size());
                            NIDGlobalLock.wait(150);
                        }
                    }
                } catch(InterruptedException e) {
                  // The interrupt is restored and ALLBITS is set so observers and prepareImage see
                  // the image as finished, and no decode thread is started.
                  Thread.currentThread().interrupt(); // propagate interrupt to current thread
                  status |= ImageObserver.ALLBITS;
                  return;
                }
              }
              // Force a GC after too many natively decoded images
              if(started) {
                  // Counts native decodes under the lock; see iImageTracerCounter for when the
                  // collection runs.
                  if(++iImageTracerCounter > maxImagesBeforeGC) {
                      System.gc();
                      iImageTracerCounter = 0;
                  }
                  // The thread is added to the set and marked active before it starts, so other
                  // images already count it against maxNIDThreads.
                  NIDThreadAllocated = true;
                  image_thread = new Thread(this);
                  image_thread.setName("NtvImgDecodeThread-" + (++NIDThreadID));
                  ImageThreadSet.add(image_thread);      
                  NIDThreadActive = true;
                dprintln("STUBImage.startProduction"+tid()+" Starting NID thread "+image_thread.getName()+" ("+ImageThreadSet.size()+" threads active)");
                image_thread.start();
              }
            }
            dprintln("STUBImage.startProduction"+tid()+" finished");
            // The decoding thread now owns the rest of production; the producer is not attached on
            // this path.
            return;                       // no problem, return
          }
        } catch (IOException e) {
        }       // if any error occurs, do Producer/Consumer Decoding
      }

      // Fall back to Producer/Consumer Decoding if not already returned
      dprintln("STUBImage.startProduction"+tid()+" **** FALLBACK to Producer/Consumer Image Decoders ****");

      // Attaches this image only once, then asks the producer to deliver data to it.
      if (!producer.isConsumer(this)) {
        producer.addConsumer(this);
      }
      producer.startProduction(this);
    }

  }



  /**
   * Producer callback: the status is replaced by the bits for stat, but IMAGEERROR stores
   * ERROR|ABORT while telling observers only ERROR; an unrecognised stat keeps the old status and
   * resends it.
   */
  public synchronized void imageComplete(int stat) {

       if ( !started ) return;

       int send_status = status;

       switch (stat) {
       case IMAGEERROR:
           status = (ImageObserver.ERROR | ImageObserver.ABORT);
           send_status = ImageObserver.ERROR;
           break;
       case IMAGEABORTED:
           status =  ImageObserver.ABORT;
           send_status = status;
           break;
       case STATICIMAGEDONE:
           status =  ImageObserver.ALLBITS;
           send_status = status;
           break;
       case SINGLEFRAMEDONE:
           status =  ImageObserver.FRAMEBITS;
           send_status = status;
           break;
       default:
           break;
       }

       // A status of 0 means nothing is known yet, so observers are not called.
       if (status != 0) {
           notifyObservers(this, send_status, 0, 0, width, height);
       }

       // After ALLBITS, ERROR or ABORT the image detaches from its producer, and later addObserver
       // calls answer immediately instead of storing the observer.
       if (isComplete()) {
           producer.removeConsumer(this);
       }
  }

  /**
   * Observers answering false are collected and removed after the loop, so the enumeration is
   * never changed while it is walked.
   */
  private synchronized void notifyObservers(Image    img,
                                            int      info, 
                                            int      x, 
                                            int      y,
			             		    int      w, 
                                            int      h) {
    Enumeration     elems        = observers.elements();
    Vector          uninterested = null;

    // The loop ends early if started is false.
    while (started && elems.hasMoreElements()) {
	    ImageObserver   observer;
            try {
             	// Treats a vanished element as the end of the list.
             	observer = (ImageObserver)elems.nextElement();
            } catch (NoSuchElementException e) {
              break;
            }

	    if (!observer.imageUpdate(img, info, x, y, w, h)) {
            if (uninterested == null) {
		     uninterested = new Vector();
            }
		uninterested.addElement(observer);
	    }
    }

    if (uninterested != null) {
        elems = uninterested.elements();
	    while (elems.hasMoreElements()) {
		ImageObserver observer = (ImageObserver)elems.nextElement();
		removeObserver(observer);
        }
    }
  }

  private synchronized void removeObserver(ImageObserver observer){
    if(observer != null) {
      observers.removeElement(observer);
    } 
  }

  public void setPixels(int    x,
                        int    y,
                        int    w,
                        int    h,
                        ColorModel   cm,
                        int    pixels[],
                        int    off,
                        int    scansize)
  {

  }

  public void setPixels(int    x, 
                        int    y, 
                        int    w, 
                        int    h, 
                        ColorModel   cm,
                        byte   pixels[], 
                        int    off, 
                        int    scansize) 
  {


  }

  public void setHints(int hints) {

  }

  /**
   * Same walk as notifyObservers, but without taking the image lock, for the decoding thread after
   * it has left the lock.
   */
  private void NIDnotifyObservers(Image    img,
                            int      info, 
                            int      x, 
                            int      y,
			             int      w, 
                            int      h) 
  {
    Enumeration     elems        = observers.elements();
    Vector          uninterested = null;
    while (started && elems.hasMoreElements()) {
            ImageObserver   observer;
            try {
                observer = (ImageObserver)elems.nextElement();
            } catch (NoSuchElementException e) {
              break;
            }

            if (!observer.imageUpdate(img, info, x, y, w, h)) {
            if (uninterested == null) {
                     uninterested = new Vector();
            }
                uninterested.addElement(observer);
            }
    }

    if (uninterested != null) {
        elems = uninterested.elements();
            while (elems.hasMoreElements()) {
        ImageObserver observer = (ImageObserver)elems.nextElement();
        removeObserver(observer);
        }
    }
  }

  /**
   * Same status mapping as imageComplete, used by the decoding thread. Only the status change
   * takes the image lock, so an observer added meanwhile is either notified here or sees the
   * complete status in addObserver.
   */
  private void NIDimageComplete( int stat)
  {
        // A decoding thread only exists after started was set, so this mostly matters for images
        // that were never started.
        if ( !started ) return;

        int send_status;

        synchronized (this) {
            send_status = status;

            switch (stat) {
               case  IMAGEERROR:
                   status = ImageObserver.ERROR | ImageObserver.ABORT;
                   send_status = ImageObserver.ERROR;
                   break;
               case IMAGEABORTED:
                   status =  ImageObserver.ABORT;
                   send_status = status;
                   break;
               case STATICIMAGEDONE:
                   status =  ImageObserver.ALLBITS;
                   send_status = status;
                   break;
               case SINGLEFRAMEDONE:
                   status =  ImageObserver.FRAMEBITS;
                   send_status = status;
                   break;
               default:
                   break;
            }
        }

        // Status is read again outside the lock; a nonzero value means there is something to
        // report.
        if (status != 0) {
            dprintln( "STUBImage.imageComplete"+tid()+" Notifying observers of status "+status);
            NIDnotifyObservers(this, send_status, 0, 0, width, height);
            dprintln( "STUBImage.imageComplete"+tid()+" notified!");
        } 
        // Completed images detach from the producer just as on the producer/consumer path.
        if (isComplete()) {
            producer.removeConsumer(this);
        }
  }

  public void setColorModel(ColorModel cm) {

  }

  /**
   * Replaces the table wholesale; a null table makes getProperty return null and getPropertyNames
   * return null.
   */
  public void setProperties(Hashtable props){
      this.properties = props;
  }

  /**
   * Non-positive sizes are ignored, and so is any call before production has started; otherwise
   * the size is stored, the registry entry is renewed and observers get the current status with
   * the new size.
   */
  public void setDimensions(int width, int height){
    if(width <= 0 || height <= 0) {
      return;
    }

    synchronized(this){
      if (!started) {
        return;
      }
      this.width = width;
      this.height = height;
      // The image is unregistered and registered again, so the registry entry is renewed once the
      // size is known.
      dispose();
      ResourceRegistry.getInstance().register(this, disposer);
    }
    // Observers are called after the image lock is released, although notifyObservers takes it
    // again itself.
    notifyObservers(this, status, 0, 0, width, height);
  }
 
  protected synchronized void dispose() {
    ResourceRegistry.getInstance().unregister(this, disposer);
  }

  /**
   * Keys are copied into a String array; System.arraycopy throws ArrayStoreException if any key is
   * not a String.
   */
  public String[] getPropertyNames() {
    if(properties == null) {
      return null;
    }
    Object[]    names = properties.keySet().toArray();
    String[]    newNames = new String[names.length];

    System.arraycopy(names, 0, newNames, 0, newNames.length);

    return newNames;
  }

  /**
   * For a 100-pixel-wide image, x 90 with w 20 gives 110, which is beyond the width and throws.
   */
  public BufferedImage getSubimage(int x, int y, int w, int h) {
    if( x < 0 )
    {
       throw new RasterFormatException("x is outside image");
    }
    if( y < 0 )
    {
       throw new RasterFormatException("y is outside image");
    }
    if( (x+w) > width )
    {
       throw new RasterFormatException("(x + width) is outside image");
    }
    if( (y+h) > height )
    {
       throw new RasterFormatException("(y + height) is outside image");
    }

    return null;
  }


  public synchronized void setRGB(int startX, int startY, int w, int h,
		      int[] rgbArray, int offset, int scansize) {
    if (startX < 0 || startY < 0 || startX >= width || startY >= height) {
      return;
    }

    if (w > scansize) {
      return;
    }

    if (!started) {
      return;
    }

  }

  public synchronized void setRGB(int x, int y, int rgb) {
    if (x < 0 || y < 0 || x >= width || y >= height) {
      // The exception carries the pixel's linear index; x 5, y 2 in a width of 10 gives 25.
      throw new ArrayIndexOutOfBoundsException(x + y * width);
    }

    if (!started) {
      return;
    }

  }

  public synchronized int[] getRGB(int startX, int startY, int w, int h,
			   int[] rgbArray, int offset, int scansize) {
    int yoff = offset;

    if (startX < 0 || startY < 0 || startX + w > width || startY + h > height) {
      throw new ArrayIndexOutOfBoundsException(startX + startY * width);
    }

    if (rgbArray == null) {
      // A null array is allocated with room for offset plus h rows of scansize; offset 0, h 4,
      // scansize 10 gives 40 ints.
      rgbArray = new int[offset + h*scansize];
    }

    if (!started) {
      return rgbArray;
    }

    return rgbArray;
  }

  public synchronized int getRGB(int x, int y) {
    int rgb = 0;

    if (x < 0 || y < 0 || x >= width || y >= height) {
      throw new ArrayIndexOutOfBoundsException(x + y * width);
    }
    if (!started) {
      return rgb;
    }
    return rgb;
  }

  public ColorModel getColorModel() {
    return null;

  }

  public int getType() {
    return 0;
  }

  /**
   * Body of the decoding thread: decodes under the image lock, releases its slot in the thread set
   * in any case, then reports success or error outside the lock.
   */
  public void run() {
    boolean nid_rc = false, finished = false;

    // Holding the image lock for the whole decode blocks synchronized calls such as prepareImage
    // and addObserver until the decode ends.
    synchronized(this) {
      try {
        // Check state
        if (!started) {
          // Returning early still runs the finally block below, so the thread slot is released but
          // no completion is reported.
          return;
        }

        // Prepare to do native decoding
        nid_rc = decodeImageNatively();

        // A successful native decode counts every row as delivered.
        if( nid_rc == true) {
          scanlineCount = height;
        } else {
          // FALLBACK TO PRODUCER/CONSUMER DECODERS !!!!
          dprintln("STUBImage.run"+tid()+" **** FALLBACK to Producer/Consumer Image Decoders ****");
          // The native decode failed: production falls back to the producer, which reports through
          // imageComplete, so finished makes the thread quit without reporting an error itself.
          if (!producer.isConsumer(this)) {
            producer.addConsumer(this);
          }
          producer.startProduction(this);
          finished = true;
        }

      } catch (Throwable t) {
        // a failure is reported to the observers as an error below
      } finally {
        // Any Throwable from the decode is swallowed above, so nid_rc stays false and an
        // IMAGEERROR is reported further down.
        synchronized(NIDGlobalLock) {
          if (finished) {
            NIDThreadActive = false;
          }
          // An empty set here means this thread's entry was lost, which the code treats as fatal.
          if(ImageThreadSet.size()==0) {
            throw new java.lang.RuntimeException("Native image decoding threads count is invalid");
          }
          // Removing the thread and waking waiters on both monitors lets startProduction in other
          // images claim the free slot.
          ImageThreadSet.remove(Thread.currentThread());
          NIDThreadAllocated = false;
          dprintln("STUBImage.run"+tid()+" Finishing NID thread, ("+ImageThreadSet.size()+" threads active)");
          NIDGlobalLock.notifyAll();
          notifyAll();
        }
        if (finished) {
          dprintln("STUBImage.run"+tid()+": Native Image Decoding Thread Finished");
          return;
        }
      }
    }

    // Runs after the image lock is released, so observers called here can use synchronized methods
    // of this image.
    if( nid_rc == true) {
      // SUCCESS!  Let all the poor slobs know that we're done
      dprintln("STUBImage.run"+tid()+": SUCCESS! Notifying observers");
      NIDimageComplete(STATICIMAGEDONE);
    } else {
      dprintln("STUBImage.run"+tid()+": ERROR! Notifying observers");
      NIDimageComplete(IMAGEERROR);
    }    

	
	try {
		dprintln("STUBImage.run"+tid()+": Marking Thread Finished");
	} finally {
      // Cleared only after observers were told, so a startProduction waiting on NIDThreadActive
      // does not go on before the result is reported.
      synchronized(NIDGlobalLock) {
        NIDThreadActive = false;
        NIDGlobalLock.notifyAll();
      }
		dprintln("STUBImage.run"+tid()+": Native Image Decoding Thread Finished");
	}
  }

  /**
   * Probe image data to determine if image is natively decodable
   *
   * @return true if image can be decoded natively
   */

  private boolean isImageNativelyDecodable(ImageProducer producer) throws IOException {
    // Skip probing if native decoding is forced
    if (NIDForceNativeImageDecoding) {
      // Forced decoding skips the probe, so even formats whose flags are off are sent to the
      // decoding thread.
      dprintln("STUBImage.isImageNativelyDecodable"+tid()+": Native decoding forced (skipping probe stage)");
      return true;
    }

    // Cast producer to access source stream reference
    InputStream     inputStream;
    // Only these three source types are probed; any other InputStreamImageSource is left to the
    // producer/consumer path.
    if (producer instanceof URLImageSource) {
      dprintln("STUBImage.isImageNativelyDecodable"+tid()+": URL Image Source");
      inputStream = ((URLImageSource)producer).getInputStream();
    } else if (producer instanceof ByteArrayImageSource) {
      dprintln("STUBImage.isImageNativelyDecodable"+tid()+": Byte Array Image Source");
      inputStream = ((ByteArrayImageSource)producer).getInputStream();
    } else if (producer instanceof FileImageSource) {
      dprintln("STUBImage.isImageNativelyDecodable"+tid()+": ("+((FileImageSource)producer).getFilename()+")");
      inputStream = ((FileImageSource)producer).getInputStream();
    } else {
      System.out.println("STUBImage.isImageNativelyDecodable: ERROR: Unrecognized InputStreamImageSource implementation \"" + producer.getClass().getName() + "\"");
      return false;
    }

    // Is there an image stream?
    if (inputStream == null) {
      dprintln("STUBImage.isImageNativelyDecodable(): "+tid()+": WARNING: No data available");
      return false;
    }

    dprintln("STUBImage.isImageNativelyDecodable"+tid()+": analysing image stream");

    // The probe stream is closed on both outcomes; decoding later obtains the data from the
    // producer again.
    if (!NativeDecodingPermitted(inputStream)) {
      dprintln("STUBImage.isImageNativelyDecodable"+tid()+": WARNING: Not permitted to natively decode!");
      closeIOStream(inputStream);
      return false;
    }

    dprintln("STUBImage.isImageNativelyDecodable"+tid()+": Native decoding permitted");
    closeIOStream(inputStream);
    return true;
  }

  /** 
   * Attempt to native decode the image stream
   * 
   * @return true if no problem was encountered
   */

  private boolean decodeImageNatively() {
    // Returns whether a native handle was obtained, judged only by psd.
    dprintln("STUBImage.decodeImageNatively"+tid()+": Attempting Native Decoding");

	// Clear possible old image first
    dispose();
    // Any handle from an earlier decode is released by dispose first, and the image is then
    // registered again.
    ResourceRegistry.getInstance().register(this, disposer);

    // If it is a FileImageSource, let native code open the file
    if(NIDFilenameEnabled && producer instanceof FileImageSource) {
	  // With filename decoding enabled, file sources pass only their path on, and the file
	  // contents are not buffered in Java.
	  String Filename = ((FileImageSource)producer).getFilename();
      dprintln("STUBImage.decodeImageNatively"+tid()+"**** LOADING IMAGE FILENAME " + Filename + " ****");
      produceNativeImage(Filename);
    // Else buffer complete image in Java
    } else {
      dprintln("STUBImage.decodeImageNatively"+tid()+"**** BUFFERING IMAGE STREAM ****");
      // Read errors are ignored here because a failed read leaves psd at 0, which gives false
      // below.
      try {
        produceNativeImage(producer);
      } catch (IOException e) {
      }
    }
    if (psd == 0) {
      return false;
    }

    return true;
  }



  /**
   * Determine if native decoding of image data allowed by configuration settings
   *
   * @param is input stream
   * @return true is native decoding of stream is permitted
   */

  private boolean NativeDecodingPermitted(InputStream is) {
    boolean result = false;

    // Read header
    if (!is.markSupported()) {
      is = new BufferedInputStream(is);
    }
    // Reads the first eight bytes and resets, so the stream still starts at the header; a byte
    // past the end reads as -1 and simply fails every comparison.
    try {
      is.mark(8);
      int c1 = is.read();
      int c2 = is.read();
      int c3 = is.read();
      int c4 = is.read();
      int c5 = is.read();
      int c6 = is.read();
      int c7 = is.read();
      int c8 = is.read();
      is.reset();
      // Drops the mark again before the GIF check sets its own.
      is.mark(-1);

      // Check for GIF
      if ((c1 == 'G') && (c2 == 'I') && (c3 == 'F')
          && (c4 == '8') && ((c5 == '7') || (c5 == '9')) && (c6 == 'a')) {
        // Check for animated GIF
        if (NIDGIFEnabled) {
          // Only still GIFs qualify, and only when GIF decoding is enabled; an animated one leaves
          // result false.
          if (isGifAnimated(is)) {
            dprintln("Detected Animated GIF Format");
          } else {
            dprintln("Detected GIF Format");
            return true;
          }
        } else {
          dprintln("Detected GIF Format");
        }

        // Check for JPEG
      } else if ((c1 == 0xFF) && (c2 == 0xD8) && (c3 == 0xFF)) {
        // For JPEG and PNG the format flag alone decides.
        dprintln("Detected JPEG Format");
        if (NIDJPEGEnabled) {
          result = true;
        }

        // Check for PNG
      } else if ((c1 == 137) && (c2 == 80) && (c3 == 78) && (c4 == 71)
          && (c5 == 13) && (c6 == 10) && (c7 == 26) && (c8 == 10)) {
        // All eight bytes must match for the stream to count as PNG.
        dprintln("Detected PNG Format");
        if (NIDPNGEnabled) {
          result = true;
        }
      } else {
        dprintln("Unknown Format");
      }
    } catch (IOException e) {
    }

    return result;
  }



  /**
   * Close IO stream
   */

  private void closeIOStream(InputStream is) {
    // Close errors, including a null stream, are swallowed so callers can close on any path.
    try {
      is.close();
    } catch(Exception e) {
    }
  }

  /**
   * Read len bytes into buf
   *
   * @param is input stream
   * @return number of bytes that could not be read
   */

  private static final int readBytes(InputStream is, byte[] buf, int off, int len) {
    int         n = 0;

    // Returns how many of len bytes were not read: 0 means buf was filled, and asking for 13 bytes
    // from a 10-byte stream returns 3; end of stream and IOException both stop the loop.
    while (len>0) {
      try {
        n = is.read(buf, off, len);
        if (n<0) {
          break;
        }
      } catch(IOException e) {
        break;
      }
      off += n;
      len -= n;
    }
    return len;
  }

  /**
   * Returns how many bytes were actually skipped, or 0 on IOException; skip may skip fewer bytes
   * than asked, so callers compare the result with the request.
   */
  private static final long skipBytes(InputStream is, long len) {

    try {
      len = is.skip(len);
    } catch(IOException e) {
      len = 0;
    }
    return len;
  }

  /**
   * Unsigned value of one byte, 0 to 255.
   */
  private static final int ExtractByte (byte buf[], int off) {
    return ((buf[off] & 0xFF));
  }

  /**
   * Little-endian 16-bit read: bytes 0x34 then 0x12 give 0x1234.
   */
  private static final int ExtractWord (byte buf[], int off) {
    return ((buf[off] & 0xFF) | ((buf[off+1] & 0xFF) << 8));
  }

  // Check if GIF image is animated
  private static final boolean isGifAnimated(InputStream is) {
    // Walks the GIF block structure just far enough to tell a single still frame from an
    // animation, then resets the stream to where it started.
    byte        buf[] = new byte[13];
    boolean     finished = false;
    boolean     animated = false;
    int         num_images = 0;

    // Try to read beginning of file
    try {
      // The mark allows up to a million bytes to be read ahead so reset can still return to the
      // start.
      is.mark(1000000);
      // The 13 bytes are the signature and the logical screen descriptor; a shorter stream counts
      // as not animated.
      if (readBytes(is, buf, 0, 13) != 0) {
        is.reset();
        is.mark(-1);
        return false;
      }

      // Check if this is really a GIF
      if ((buf[0] == 'G') && (buf[1] == 'I') && (buf[2] == 'F')) {
        // Extract and skip the global color table
        int ch = ExtractByte(buf, 10);
        // Byte 10 is the packed field; with its colour-table bit set, a table of 3 * 2^(n+1) bytes
        // follows, so n = 7 means 256 colours and 768 bytes to skip.
        if ((ch & COLORMAPMASK) != 0) {
          // bit 7 is set
          int num_colors = 1 << ((ch & 7)+1);
          // A short skip means a truncated table, and the stream is reset and reported as not
          // animated.
          if (skipBytes(is, num_colors*3) != num_colors*3) {
            is.reset();
            is.mark(-1);
            return false;        // too bad, we have no mark now
          }
        }

        // Loop through GIF Stream
        while (!finished) {
          // Get next code and check its value
          int code = is.read();
          // Each pass reads one block introducer; the end of the stream, the trailer or an unknown
          // code ends the scan, leaving animated as it stands.
          switch (code) {

            // End of stream?
            case -1:
              finished = true;
              break;

            // Trailer
            case TRAILER:
              finished = true;
              break;

            // Extension Introducer
            case EXBLOCK:
              // Any extension after the first image counts as animation.
              if (num_images>0) {
                // if comment or something else after first image, we better declare it as animated
                animated = true;
                finished = true;
                break;
              }
              int code1 = is.read();
              switch (code1) {

                // end of stream?
                case -1:
                  finished = true;
                  break;

                // Graphic Control block?
                case EX_GRAPHICS_CONTROL:
                  // The six bytes hold the block size (which must be 4), packed flags, a two-byte
                  // delay, a transparent index and a terminator that must be 0; anything else ends
                  // the scan.
                  if (readBytes(is, buf, 0, 6) != 0) {
                    finished = true;
                    break;                  // end
                  } else if ((buf[0] != 4 ) || (buf[5] != 0 )) {
                    finished = true;
                    break;                  // end
                  }
                  // The delay field counts hundredths of a second, so a value of 5 means 50 ms;
                  // any nonzero delay marks the GIF as animated.
                  int delay = ExtractWord(buf, 2)*10;   // Xsec*10 => milliseconds
                  if (delay>0) {
                    animated = true;        // delay specified => animated
                    finished = true;
                  }
                  break;

                // Comment block?
                case EX_COMMENT:
                   // skip block(s)
                   while (true) {
                     // Sub-blocks are length-prefixed; a zero length or end of stream ends the
                     // extension.
                     int n = is.read();
                     if (n<=0) {
                       break;
                    }
                    skipBytes(is, n);
                  }
                  break;

                // Application block?
                case EX_APPLICATION:
                  // skip block(s)
                  while (true) {
                    int n = is.read();
                    if (n<=0) {
                      break;
                    }
                    skipBytes(is, n);
                  }
                  break;

                // Unknown extensions are skipped sub-block by sub-block in the same way.
                default: // Unregocnised block id -> skip block(s)
                  while (true) {
                    int n = is.read();
                    if (n<=0) {
                      break;
                    }
                    skipBytes(is, n);
                  }
              }
              break;

            // Image Separator?
            case IMAGESEP:
              // A second image separator means more than one frame.
              if (num_images>0) {
                // if comment or something else after first image, we better declare it as animated
                animated = true;
                finished = true;
                break;
              }
              num_images++;
              // Reads the nine-byte image descriptor after the separator; a short read ends the
              // scan.
              if (readBytes(is, buf, 0, 9) != 0) {
                finished = true;        // too short
                break;
              }
              // Byte 8 of the descriptor is the packed field; a local colour table is sized the
              // same way as the global one.
              ch = ExtractByte(buf, 8);       // Local screen Descriptor packet. Get packed field
              if ((ch & COLORMAPMASK) != 0 ) {
               // bit 7 is set => there is a local color table
                int num_colors = 1 << ((ch & 0x07) + 1);
                if (skipBytes(is, num_colors*3) != num_colors*3) {
                  finished = true;
                  break;              // too short
                }
              }

              // Skips the single byte that sits before the image data sub-blocks.
              skipBytes(is, 1);

              // Skips the frame's data sub-blocks up to the zero-length terminator.
              while (true) {
                int n = is.read();
                if (n<=0) {
                  break;
                }
                skipBytes(is, n);
              }
              break;

            // An unrecognised introducer stops the scan.
            default:
              finished = true;
              break;
          }
        }
      }

      // Reset input stream to original position
      is.reset();
      // An IOException, including one from reset, gives false.
      is.mark(-1);
      if (!animated) {
        return false;
      }
      return true;
    } catch (IOException e) {
    }
    return false;
  }

  /**
   * Builds a cache key of the form crc_length_basename, for example /opt/img/pic.png with 1200
   * bytes and CRC 77 gives 77_1200_pic.png; if reading the CRC fails, the key is 1200_pic.png.
   */
  private String createUniqueFileName(FileImageSource producer) {
    long t0 = System.currentTimeMillis();
    StringBuffer fileName = new StringBuffer(producer.getFilename());
    int i = fileName.lastIndexOf(File.separator);
    if(i != -1) {
      fileName.delete(0, i+1);
    }

    //filename and length
    long length = (new File(producer.getFilename())).length();
    // Inserting at position 0 puts the length, and later the CRC, in front of the base name.
    fileName.insert(0, "_");
    fileName.insert(0, length);
    dprintln("createUniqueFileName(): getting length: dt="+(System.currentTimeMillis()-t0));
    t0 = System.currentTimeMillis();

    //filename and crc of PNG file
    PNG png = new PNG(producer.getInputStream());
    // Both IOException and IllegalArgumentException from the CRC read fall back to a key without
    // the CRC.
    long crc;
    try {
      crc = png.getCRC();
    } catch (IOException e) {
      return fileName.toString();
    }
    catch (IllegalArgumentException e){
      return fileName.toString();
    }
    // The CRC goes in front of the length so the key reads crc_length_name.
    fileName.insert(0, "_");
    fileName.insert(0, crc);
    dprintln("createUniqueFileName(): getting crc: dt="+(System.currentTimeMillis()-t0));

    
    return fileName.toString();
  }
                                                                                                                         

  /**
   * Produce image from ImageProducer
   */

  private void produceNativeImage(ImageProducer producer) throws IOException {
    // Gets the full image bytes and the expected length for the source type, reads the whole
    // stream into one array, hands it to the decoder and, for file sources with caching on, stores
    // the result.
    boolean       suckStreamDry = false;
    int           streamLength  = 0;
    byte data[]                 = null;
    InputStream   stream;
    String fileName = null;


    // Cast producer to access source stream reference
    if (producer instanceof URLImageSource) {
      // The content length comes from the connection; an unknown length of -1 fails the length
      // check below, so the image counts as having no data.
      dprintln("STUBImage.produceNativeImage"+tid()+": URL Image Source");
      // Opening the connection here can throw IOException, which run treats as a failed native
      // decode.
      URLConnection c = ((URLImageSource)producer).getConnection();
      streamLength = c.getContentLength();
      stream = new BufferedInputStream(c.getInputStream());
      suckStreamDry = true;
    } else if (producer instanceof ByteArrayImageSource) {
      dprintln("STUBImage.produceNativeImage"+tid()+": Byte Array Image Source");
      data = ((ByteArrayImageSource)producer).getByteArray();
      streamLength = data.length;
      stream = ((ByteArrayImageSource)producer).getInputStream();
      suckStreamDry = true;
    } else if (producer instanceof FileImageSource) {

      // Try to restore from Cache    
      if(imageCache != null && imageCache.equals("true")) {
          // With caching on, a restored handle above 0 supplies the size and skips reading and
          // decoding the file.
          fileName = createUniqueFileName((FileImageSource)producer);
          dprintln("Trying to restore from cache, fileName = " + fileName);
          long t0 = System.currentTimeMillis();
          psd = pRestoreFromCache(fileName);
          dprintln("restore from cache took "+(System.currentTimeMillis()-t0)+"ms");
          if ( psd > 0 ) {
              dprintln("Restore from cache succeeeded");
              width = pGetWidth(psd);
              height = pGetHeight(psd);
              return;     // got it!
          } else {
              dprintln("Could not restore from cache, decoding image");
          }
      }

      // The file's length on disk is the number of bytes expected from the stream.
      streamLength = (int)((new File(((FileImageSource)producer).getFilename())).length());
      stream = ((FileImageSource)producer).getInputStream();
      suckStreamDry = true;
    } else {
      System.out.println("STUBImage.produceNativeImage: ERROR: Unrecognised InputStreamImageSource implementation \"" + producer.getClass().getName() + "\"");
      return;
    }

    // Is there a stream with a stream of data?
    if ((stream == null) || (streamLength <= 0))  {
      // With no stream or no length, psd stays 0 and decodeImageNatively reports failure.
      dprintln("STUBImage.produceNativeImage"+tid()+": Warning: No data available");
      closeIOStream(stream);
      return;
    }

    // Read entire stream? The stream is closed however the reading ends.
    try {
      // Byte array sources also go through this loop, so their data is copied into a new array of
      // streamLength bytes.
      if ( suckStreamDry ) {
        int bytes_remaining = streamLength;
        int bytes_read = 0;
        int len = 0;
        data = new byte[streamLength];
        // The loop stops when the buffer is full or read returns -1; a zero-length read just tries
        // again.
        while ( bytes_remaining > 0 && len >= 0 ) {
          len  = stream.read(data, bytes_read, bytes_remaining);
          if ( len > 0 ) {
            bytes_read += len;
            bytes_remaining -= len;
          }
        }
        // A short stream abandons the decode, leaving psd at 0; extra bytes after the expected
        // length are only warned about.
        if ( bytes_remaining > 0 ) {
          System.out.println("STUBImage.produceNativeImage: ERROR Wanted to read " + streamLength + " bytes, but actually read " + (streamLength - bytes_remaining) + " bytes!!!");
          return;
        } else if (stream.read() !=  -1) {
          dprintln("STUBImage.produceNativeImage"+tid()+": WARNING: Finished reading, but image stream not empty!!!");
        }
      }
    } finally {
      closeIOStream(stream);
    }
    // Guards against an empty result before the data is handed to the decoder.
    if (data == null || data.length == 0) {
      System.out.println("STUBImage.produceNativeImage: ERROR: No data obtained from producer");
      return;
    }

    // The data holds image bytes rather than a file name.
    produceNativeImage(data, false);

    // fileName is set only when a cache restore was tried and missed, so only those decodes are
    // stored.
    if ( imageCache != null && imageCache.equals("true") && fileName != null) {
        dprintln("Trying to storein cache, filename = " + fileName);
        pStoreInCache(psd, fileName, width, height);
    }

  }



  /**
   * Produce image from filename
   */

  private void produceNativeImage(String path) {
    // Resolves a relative path against user.dir, so img/a.png under /opt/app becomes
    // /opt/app/img/a.png, and passes the path bytes on flagged as a file name.
    byte        data[] = null;

    // Complete filename if only relative path given
    String separator = System.getProperty("file.separator");
    // Reading user.dir is checked against the security manager first, which may throw
    // SecurityException.
    if (!path.startsWith(separator)) {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPropertyAccess("user.dir");
        }
        path = System.getProperty("user.dir") + separator + path;
    }

    // The path is encoded in the platform default charset.
    data = path.getBytes();

    if (data == null || data.length == 0) {
      System.out.println("STUBImage.produceNativeImage: ERROR: No filename obtained from producer");
      return;
    }

    produceNativeImage(data, true);
  }

  /**
   * Produce Image from data
   *
   * @param data image data
   * @param dataIsFilename true if data holds a file name
   */

  private void produceNativeImage(byte data[], boolean dataIsFilename) {
  }

  private int pDecodeImage(byte data[], int offset, int length, boolean fromFilename) {
    return 0;
  }

  private static int pGetWidth(int psd) {
    return 0;
  }

  private static int pGetHeight(int psd) {
    return 0;
  }

  private static int pRestoreFromCache(String fileName) {
    return 0;
  }

  private static void pStoreInCache(int psd, String fileName, int width, int height) {
  }

  // image caching flag, used only for images loaded from a file.
  static String imageCache;

  /**
   * A compile-time constant, so dprintln never prints.
   */
  private static final boolean verbose = false;
  /**
   * Set to the image height after a successful native decode.
   */
  private int scanlineCount;

  /**
   * Shared registry callback that casts the registered object back to STUBImage and flushes it.
   */
  private static Disposer disposer = new Disposer() {
      public void dispose(Object obj) {
        STUBImage image = (STUBImage) obj;
        image.flush();
      }
  };


  private final static int    IMAGESEP                = 0x2C;   // Image block separator
  private final static int    EXBLOCK                 = 0x21;   // Extension code
  private final static int    EX_GRAPHICS_CONTROL      = 0x0F9;  // Graphic control extension
  private final static int    EX_COMMENT               = 0x0FE;  // comment extension
  private final static int    EX_APPLICATION           = 0x0FF;  // application extension
  private final static int    TRAILER                  = 0x3B;   // End Of GIF File

  private final static int    TRANSPARENCYMASK         = 0x01;
  private final static int    INTERLACEMASK            = 0x40;
  private final static int    COLORMAPMASK             = 0x80;

}
