/*
 * Supplies one STUBGraphicsDevice as both the default and the only screen, and reports no fonts.
 * The device is built before the native stubawt library is loaded, so a failed load still leaves
 * the device in place.
 */
package java.awt;

import java.awt.image.BufferedImage;
import java.security.AccessController;
import java.util.Locale;

import sun.security.action.LoadLibraryAction;

class STUBGraphicsEnvironment extends GraphicsEnvironment implements Runnable {
    private STUBGraphicsDevice defaultScreenDevice;
	
    STUBGraphicsEnvironment() {
    	defaultScreenDevice = new STUBGraphicsDevice(this);
		
        try {
   	    System.out.println("STUBGraphicsEnvironment: Loading libstubawt.so");
	    AccessController.doPrivileged
                (new LoadLibraryAction("stubawt"));
        } catch (Exception | UnsatisfiedLinkError e) {
    	    System.err.println("java.awt.STUBGraphicsEnvironment: Failed to load stubawt shared library");
        }
    }

    public void run() {
	//Intentionally left blank.
    }
	
    public GraphicsDevice[] getScreenDevices()
    {
        return new GraphicsDevice[] {defaultScreenDevice};
    }

    public GraphicsDevice getDefaultScreenDevice()
    {
        return defaultScreenDevice;
    }

    public Graphics2D createGraphics(BufferedImage img)
    {
       throw new IllegalArgumentException("STUBGraphicsEnvironment.createGraphics: unimp");
    }

    /**
     * One shared empty array is returned for every locale.
     */
    private static String[] availableFontFamilyNames = new String[] {};

    public String[] getAvailableFontFamilyNames(Locale l) {
        return availableFontFamilyNames;
    }

    public String[] getAvailableFontFamilyNames()
    {
        return availableFontFamilyNames;
    }

    public Font[] getAllFonts() {
        return new Font[0];
    }

}
