/*
 * Models one raster screen with fixed 1280 by 720 bounds and one STUBDefaultGraphicsConfiguration
 * created in the constructor. The full-screen window is stored together with the AppContext that
 * set it, and both are guarded by the device's monitor.
 */
package java.awt;

import sun.awt.AppContext;

class STUBGraphicsDevice extends GraphicsDevice {
    private STUBGraphicsConfiguration configuration;
    private STUBGraphicsEnvironment environment;

    private Window fullScreenWindow = null;
    private AppContext fullScreenAppContext = null;

    STUBGraphicsDevice(STUBGraphicsEnvironment ge) {
        environment = ge;
        configuration = new STUBDefaultGraphicsConfiguration(this);
    }

    public int getType() {
        return (TYPE_RASTER_SCREEN);
    }

    public String getIDstring() {
        return "STUB Screen";
    }

    public GraphicsConfiguration getDefaultConfiguration() {
        return configuration;
    }

    /**
     * Each call builds a new one-element array holding the same configuration object.
     */
    public GraphicsConfiguration[] getConfigurations() {
        return new GraphicsConfiguration[]{configuration};
    }

    Rectangle getBounds() {
        return new Rectangle( 1280, 720 );
    }

    public boolean isFullScreenSupported() {
      return false;
    }

    public void setFullScreenWindow(Window w) {
	synchronized (this) {
	  if (w == null) fullScreenAppContext = null;
	  else fullScreenAppContext = AppContext.getAppContext();
	  fullScreenWindow = w;
	}
    }

    public Window getFullScreenWindow() {
        Window returnWindow = null;
	synchronized (this) {
	  // A window set from another AppContext is hidden, so callers in a different context get
	  // null.
	  if (fullScreenAppContext == AppContext.getAppContext()) {
	    returnWindow = fullScreenWindow;
	  }
	}
	return returnWindow;
    }

    public int getAvailableAcceleratedMemory() {
        return -1;
    }
}
