package com.sun.dvb.xlet;

import com.sun.apps.AppClassLoader;
import com.sun.apps.ApplicationsManager;
import com.sun.awt.LightweightDispatcherPrivilage;
import com.sun.dvb.io.ixc.IxcRegistryExtension;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

public class XletHeadLessManager

    extends ApplicationsManager
    implements XletLifecycleHandler
{

    ///
    // The AppContext that this Xlet lives in.
    //
    AppContext appContext;

    /**
     * Creates a new XletManager for the specified xlet loader and
     * creates an AWT <code>appContext</code> to run it.
     *
     * @param		xletLoader class loader to be used
     * @param		xletClass main class for application
     * @param		args arguments for the application
     * @exception	ClassNotFoundException if class could not be loaded
     */

    protected XletHeadLessManager( XletClassLoader xletLoader,
				   String xletClass, String [] args )
	throws ClassNotFoundException
    {
	this( (AppClassLoader)xletLoader, xletClass, args );
    }

    protected XletHeadLessManager(AppClassLoader xletLoader, String xletClass, String [] args)
    	throws ClassNotFoundException {
    	super(xletLoader, xletClass, args);

    
    	// must be a TV Xlet and not a  micro Edition Xlet.
    	// The PBP check comes first, so a class implementing both Xlet interfaces is rejected
    	// rather than run as a TV Xlet.
    	if (javax.microedition.xlet.Xlet.class.isAssignableFrom(getActualClass())) {
    		throw new ClassCastException("Attempt to run a PBP Xlet class" +
    					"(javax.microedition.xlet.Xlet ): "
    				+ xletClass + "\nUse only TV Xlet javax.tv.xlet.Xlet.");
    	}
		if (!(javax.tv.xlet.Xlet.class.isAssignableFrom(getActualClass()))) {
			throw new ClassCastException("Attempt to run a non-Xlet class: "
				+ xletClass);
		}
    
    	// create an AppContext for this xlet when it runs
    	createAppContext(getThreadGroup());
    
    	// install our security policy if there isn't one yet.
    	installSecurityManager();
    }

	public static XletLifecycleHandler createXlet(String className) throws IOException {
		// Uses the current directory as the only resource path and passes no arguments.
		return createXlet(className, new String[] { "." }, new String[0]);
	 }
 
	public static XletLifecycleHandler createXlet(String className, String[] resourcePaths, String[] args) throws IOException {
		final URL[] array = createArray(resourcePaths);
		// The loader is created in a privileged block so that creating it depends on this class's
		// permissions rather than the caller's.
		AppClassLoader cl = (AppClassLoader) AccessController.doPrivileged(
		  new PrivilegedAction() {
			public Object run() { return new AppClassLoader(array); }
		});
		try {
			return new XletHeadLessManager(cl, className, args);		
		}
		catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			// Callers only see an IOException naming the class. The cause is printed to stderr,
			// not chained.
			throw new IOException("Cannot find class " + className);
		}
	}

	
	/* Creates the Xlet's EventQueue (the class named by the
	 * AWT.EventQueueClass property, falling back to java.awt.EventQueue)
	 * and keeps the AppContext it was posted to.
	 */
	protected void startingAction() {
	    // The AppContext comes first: an EventQueue binds to the AppContext it is made in.
	    appContext = SunToolkit.createNewAppContext();
	    String eqName = Toolkit.getProperty("AWT.EventQueueClass",
	        	"java.awt.EventQueue");

	    EventQueue q;
	    try {
	        // Any failure to load, instantiate or cast the configured class falls back to a plain
	        // EventQueue.
	        q = (EventQueue)Class.forName(eqName).newInstance();
	    } catch (Exception e) {
	        System.err.println("Failed loading " + eqName + ": " + e);
	    q = new EventQueue();
	    }
	        ((EventQueue)appContext.get(AppContext.EVENT_QUEUE_KEY)).push(q);
	}

	
    /**
     * Installs a generic Xlet security manager if there is none yet,
     */
    private void installSecurityManager() {
	if (System.getSecurityManager() == null) {
	    // The security manager is process-wide, so only the first manager installs one. Later
	    // xlets share it, along with the AppContext it was built with.
	    System.setSecurityManager( new XletSecurity(appContext) );
	}
    }

    ////
    // Package Accessor for Application Context
    // created by the Manager class
    //
    public AppContext getAWTAppContext() {
		return appContext;
	}

    ////
    // PostInit Headless callback
    // Method that must be called by subclass after init is called.
    //
    public void postInitXlet() { 
    	postInit();
    }

    ////
    // PostStart Headless callback
    // Method that must be called by subclass after start is called.
    //
    public void postStartXlet() { 
    	postStart();
    }

    ////
    // PostPause Headless callback
    // Method that must be called by subclass after pause is called.
    //
    public void postPauseXlet() {
   	 postPause();
    }

    ////
    // PostDestroy Headless callback
    // Method that must be called by subclass after destroy is called.
    //
    public void postDestroyXlet(boolean unconditional) { 
    	postDestroy(unconditional);
    }


	/**
	 * Ensure that the Xlet is completely shutdown
	 */
	protected void cleanUp(Container xletContainer, Frame mainFrame) {

		// The container and its lightweight references are removed from the frame before the
		// registry and focus are released.
		if (xletContainer != null) {

			//Cleanup possible remaining parts of the Xlet container
			xletContainer.removeAll();
			//Remove the container and its lightweight refs from the Main Frame
			if (mainFrame != null) {
				mainFrame.remove(xletContainer);

				LightweightDispatcherPrivilage.accessor.removeComponentRefs(mainFrame);

				mainFrame.repaint();
			}
		}

		//unbind all Objects bound under this Xlets context
		IxcRegistryExtension.unbindAll(context);

        //Ensure that the focus of the Xlet is removed cleanly
 		Component currOwner = 
        	KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
 		if (currOwner != null) {
        	// The wait loop below polls once a second with no time limit, and asks again for the
        	// clear while a component still owns focus, as focus may have moved on to another one.
        	// cleanUp blocks until no component owns focus.
        	KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
			currOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			
			//Wait until the focus owner is cleared
			while (currOwner != null) {
				
				//Sleep 1 second
				try {
				    // Interrupts are swallowed, so the loop keeps waiting.
				    Thread.sleep(1000);
				} catch (Exception e) {
					//ignored
				}

				//and retest
				currOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (currOwner != null) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
				}
			}

		}
		

		//Now at least fine grained cleanup.
		appContext.dispose();
		// After this, getAWTAppContext returns null, and a second cleanUp would throw at
		// appContext.dispose().
		appContext = null;

		// The superclass cleanup runs last, after the AWT context is gone.
		super.cleanUp();
	}

}
