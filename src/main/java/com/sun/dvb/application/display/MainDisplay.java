package com.sun.dvb.application.display;

import java.awt.AWTEvent;

/**
 * The main user interface display.
 */
public abstract class MainDisplay implements Display {
	/** The instance of the main display. */
	private static MainDisplay instance = null;


	/**
	 * Return the current instance of the MainDisplay.
	 * 
	 * @return The instance of the singleton.
	 */
	public static MainDisplay getInstance() {
		// Creates the singleton on first call from the display property: unset means AWT, and a
		// value other than "awt" or "lwuit" leaves no class, so null is returned. If loading or
		// construction fails, null is returned and the next call tries again.
		String className = null;

		if (instance == null) {
			String displayTypeString = null;
			try {
				// If reading the property throws, the value stays null and the AWT default is
				// used.
				displayTypeString = System.getProperty("com.sun.dvb.application.display");
			} catch (Exception e) {
			}
			if (displayTypeString != null) {
				// use the requested display type
				if (displayTypeString.compareToIgnoreCase("awt") == 0) {
					className = "com.sun.dvb.application.display.awt.AWTDisplay";
				}

				if (displayTypeString.compareToIgnoreCase("lwuit") == 0) {
					className = "com.sun.dvb.application.display.lwuit.LwuitDisplay";
				}
			} else {
				className = "com.sun.dvb.application.display.awt.AWTDisplay";
			}
			if (className != null) {
				try {

					Class cls = Class.forName(className);
					// The class needs a public no-argument constructor and must extend
					// MainDisplay; a failing cast is caught by the last handler.
					instance = (MainDisplay) cls.newInstance();
				}

				catch (ClassNotFoundException e) {
					System.err.println("Finding class " + className + " failed: " + e.getMessage());
				}

				catch (InstantiationException e) {
					System.err.println("Instantiating class " + className + " failed: " + e.getMessage());
				}

				catch (Exception e) {
					System.err.println("Error in constructing class " + className + ": " + e.getMessage());
				}
			}
		}
		return instance;
	}

	/**
	 * Add a new top-level container to the main display
	 * 
	 * @param contextClassName
	 *            Implementation class name of context.
	 * @return The created display context.
	 */
	public abstract DisplayContext addApp(String contextClassName);

	/**
	 * Remove the specified app context from the display.
	 * 
	 * @param displayContext
	 *            The context to remove from the display.
	 */
	public abstract void removeApp(DisplayContext displayContext);

	/**
	 * Revalidates the view for all ancestor elements rooted at each root.
	 */
	public abstract void revalidate();

	public abstract void postEventToOther(AWTEvent aevent);

	public abstract void giveFocus(AWTEvent aevent);

	/**
	 * Switch the main application areas.
	 */
	public abstract void switchPosition();
	
	/**
	 * Return the remote control width or zero if not present.
	 */
	public abstract int getRemoteWidth();
}
