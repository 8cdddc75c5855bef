package com.sun.dvb.application.display.awt;

import com.sun.dvb.application.display.DisplayContext;
import com.sun.dvb.application.display.MainDisplay;
import com.sun.dvb.application.display.PlaneDisplayContext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

/**
 * The main user interface display.
 */
public class AWTDisplay extends MainDisplay {

	// component name
	private static final String REMOTE_CONTROL_NAME = "RC";

	private static final String MAIN_APP_NAME = "MA";

	private static final String OTHER_APP_NAME = "OA";

	// width of panel containing the left remote control
	private int remoteControlWidth = 0;

	/** The AWT frame for this display. */
	private Frame frame = null;

	private FocusManager focusManager = null;

	private Container mainContainer = null;

	private Container mainAppComponent = null;

	private Container remoteComponent = null;

	private Vector contextVector = null;

	// the counter for the main application
	private int counter = -1;

	private int mainAppIndex = -1;

	AWTEvent event = null;

	/**
	 * Creates a new AWTDisplay object.
	 */
	public AWTDisplay() {
		// The remote-control layout is built only for a positive width; otherwise each app
		// container goes straight into the frame. A non-numeric width throws NumberFormatException
		// out of this constructor, and so does a frame that cannot be made (HeadlessException).
		String frameTitle = null;
		String remoteWidth = null;

		try {
			frameTitle = System.getProperty("com.sun.dvb.application.display.title");
			remoteWidth = System.getProperty("com.sun.dvb.application.display.remoteControlWidth");
		} catch (Exception e) {
		}
		if (frameTitle == null) {
			frameTitle = "XletManager";
		}
		if (remoteWidth == null) {
			remoteControlWidth = 0;
		} else {
			remoteControlWidth = Integer.parseInt(remoteWidth);
		}
		// title the frame
		frame = new Frame(frameTitle);
		// The frame covers the screen, as the platform's frames do; the JDK's start at 0x0.
		frame.setBounds(frame.getGraphicsConfiguration().getBounds());
		frame.addWindowListener(new WindowClosingListener());

		if (remoteControlWidth > 0) {
			contextVector = new Vector();
			focusManager = new FocusManager();

			mainContainer = new Container();
			mainContainer.setSize(frame.getWidth(), frame.getHeight());
			mainContainer.setFocusable(true);
			mainContainer.setVisible(true);
			mainContainer.requestFocus();
			frame.add(mainContainer);
		}
	}

	/**
	 * Only "java.awt.Container" is accepted. With a remote control, the first call makes the main
	 * app area, the second the remote area, and later calls share the main area. For a frame 800
	 * wide and a remote width of 200, the main area is 600 wide at x=200 and the remote is 200
	 * wide at x=0.
	 */
	public DisplayContext addApp(String contextClassName) {
		// default implementation classname
		if (contextClassName.compareTo("java.awt.Container") == 0) {
			counter++;
			Container c = null;

			// the remote control width is > 0
			if (remoteControlWidth > 0) {
				AppContext appContext = AppContext.getAppContext();
				// The caller's AppContext is stored at the index matching counter, so index 0 is
				// the main app's context used when posting key events.
				contextVector.add(appContext);

				// for main application
				if (counter == 0) {
					c = new Container();
					mainAppComponent = c;
					mainAppIndex = 0;
					c.setSize(new Dimension(frame.getWidth() - remoteControlWidth, frame.getHeight()));
					c.setLocation(remoteControlWidth, 0);
					c.setName(MAIN_APP_NAME);

					// for the remote control app
				} else if (counter == 1) {
					c = new Container();
					remoteComponent = c;
					c.setSize(new Dimension(remoteControlWidth, frame.getHeight()));
					c.setLocation(0, 0);
					c.setName(REMOTE_CONTROL_NAME);

					// Until a focus event arrives, the remote area counts as the last focused
					// component.
					focusManager.focusComponent = c;

					// for other applications, just return the main app container
				} else {
					// Returns a new wrapper around the shared main container, without adding a
					// listener or changing its visibility.
					return new DisplayContext(mainAppComponent);
				}
				c.addFocusListener(focusManager);
				mainContainer.add(c);
				c.setFocusable(true);
				mainContainer.invalidate();

				// just add to frame
			} else {
				c = new Container();
				frame.add(c);
			}

			if (c == null) {
				System.err.println("DisplayContext.addApp failed to create container");
				return null;
			}

			DisplayContext context = new DisplayContext(c);
			frame.validate();
			frame.setVisible(true);
			// The frame is shown first and the new container starts hidden, so the caller decides
			// when to show it.
			c.setVisible(false);
			return context;
		} else {
			throw new IllegalArgumentException("DisplayContext.addApp for AWT display does not support "
					+ "context of type " + contextClassName);
		}
	}

	/**
	 * Remove the specified component from the display.
	 * 
	 * @param displayContext
	 *            The context to remove from the display.
	 */
	public void removeApp(DisplayContext displayContext) {
		// A null context is ignored.
		if (displayContext != null) {
			Container c = (Container) displayContext.get();

			c.removeAll();

			if (remoteControlWidth > 0) {
				// remove the panel
				if (c == remoteComponent) {
					mainContainer.remove(c);
					// remove the panel according to the counter value. (as
					// counter > 1, this container will not be the remote
					// container)
				} else if (c == mainAppComponent) {
					if (counter > 1) {
						counter--;
					} else {
						mainContainer.remove(c);
					}
				} else {
					// A context that is neither the main nor the remote area is reported and left
					// in place.
					System.err.println("DisplayContext.removeApp: internal error");
				}
			} else { // just remove from the frame
				frame.remove(c);
			}
			frame.repaint();
		}
	}

	/**
	 * The plane covers the whole frame and starts hidden; it clears the areas added with
	 * addPlaneApp when painted.
	 */
	public PlaneDisplayContext addPlane(String contextClassName) {
		// default implementation classname
		if (contextClassName.compareTo("java.awt.Container") == 0) {
			Container c = new PlaneContainer();
			c.setSize(frame.getSize());
			PlaneDisplayContext context = new PlaneDisplayContext(c);
			frame.add(c);
			frame.validate();
			frame.setVisible(true);
			c.setVisible(false);
			return context;
		} else {
			throw new IllegalArgumentException("DisplayContext.addPlane for AWT display does not support context of type "
					+ contextClassName);
		}
	}

	public void removePlane(PlaneDisplayContext planeContext) {
		if (planeContext != null) {
			Container c = (Container) planeContext.get();
			c.removeAll();
			frame.remove(c);
			frame.repaint();
		}
	}

	/**
	 * The app's context wraps an empty Rectangle registered in the plane, and the plane clears
	 * those bounds when it paints. Pass the same context to removePlaneApp.
	 */
	public DisplayContext addPlaneApp(PlaneDisplayContext planeContext) {
		Rectangle r = new Rectangle();
		PlaneContainer plane = (PlaneContainer) planeContext.get();
		plane.addRect(r);
		DisplayContext context = new DisplayContext(r);
		return context;
	}

	public void removePlaneApp(PlaneDisplayContext planeContext, DisplayContext appContext) {
		PlaneContainer plane = (PlaneContainer) planeContext.get();
		Rectangle r = (Rectangle) appContext.get();
		plane.removeRect(r);
	}

	/**
	 * Repaints the frame.
	 */
	public void revalidate() {
		if (frame != null) {
			frame.repaint();
		}
	}

	/**
	 * The WindowClosingListener class implements WindowListener.
	 */
	class WindowClosingListener extends WindowAdapter {
		/** Invoked when a window has been closing. */
		public void windowClosing(WindowEvent evt) {
			// closing the window is ignored
		}
	}

	/**
	 * Rebuilds the key event with the main app container as its source and posts it into the main
	 * app's AppContext. Other event types, and displays without a remote control, are ignored.
	 */
	public void postEventToOther(AWTEvent aevent) {
		if (remoteControlWidth > 0) {
			if (aevent instanceof KeyEvent) {

				KeyEvent event = (KeyEvent) aevent;
				event = new KeyEvent(mainAppComponent, event.getID(), event.getWhen(), event.getModifiers(), event
						.getKeyCode(), event.getKeyChar());

				SunToolkit.postEvent((AppContext) contextVector.elementAt(mainAppIndex), event);
			}
		}
	}

	
	/**
	 * Stores the event, a key event rebuilt on the main app container, and clears the caller's
	 * focus owner; FocusManager posts the stored event when the main app area regains focus.
	 */
	public void giveFocus(AWTEvent aevent) {		
		if (remoteControlWidth > 0) {
			// rebuilt with the main app container as its source, as in postEventToOther
			if (aevent instanceof KeyEvent) {
				KeyEvent key = (KeyEvent) aevent;
				aevent = new KeyEvent(mainAppComponent, key.getID(), key.getWhen(), key.getModifiers(), key
						.getKeyCode(), key.getKeyChar());
			}
			this.event = aevent;
			// with the display's own rights: an xlet may not replace the focus owner itself. A clear
			// asked for where the caller sees no focus owner would stay pending and block later ones.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					if (manager.getFocusOwner() != null) {
						manager.clearGlobalFocusOwner();
					}
					return null;
				}
			});
		}
	}

	public void switchPosition() {
		if (remoteControlWidth > 0) {
			try {
				// Both areas must exist from two addApp calls; otherwise the resulting exception
				// is caught and only a warning is printed.
				mainContainer.removeAll();

				// the remote control is at the left, move to the right
				if (remoteComponent.getX() == 0) {
					// With a frame 800 wide and a remote width of 200, the remote moves to x=600
					// and the main app to x=0 with width 600.
					remoteComponent.setLocation(frame.getWidth() - remoteControlWidth, 0);
					remoteComponent.setSize(new Dimension(remoteControlWidth, frame.getHeight()));

					mainAppComponent.setLocation(0, 0);
					mainAppComponent.setSize(new Dimension(frame.getWidth() - remoteControlWidth, frame.getHeight()));

					// the remote control is at the right, move to the left
				} else {
					remoteComponent.setLocation(0, 0);
					remoteComponent.setSize(new Dimension(remoteControlWidth, frame.getHeight()));

					mainAppComponent.setLocation(remoteControlWidth, 0);
					mainAppComponent.setSize(new Dimension(frame.getWidth() - remoteControlWidth, frame.getHeight()));
				}
				mainContainer.add(mainAppComponent);
				mainContainer.add(remoteComponent);
				mainContainer.validate();
				frame.validate();
				frame.repaint();
			} catch (Exception e) {
				System.err.println("[Warning]: exception in AWTDisplay: switchPosition");
			}
		}
	}

	public int getRemoteWidth() {
		return remoteControlWidth;
	}

	// the class for focus management
	class FocusManager implements FocusListener {
		// the focusComponent is the last gained focus Component.
		private Component focusComponent = null;

		/**
		 * The stored event is not cleared, so it is posted again on each later focus gain by the
		 * main app area.
		 */
		public void focusGained(FocusEvent e) {
			focusComponent = e.getComponent();

			if (event != null) {
				if (focusComponent.getName().equals(MAIN_APP_NAME)) {
					SunToolkit.postEvent((AppContext) contextVector.elementAt(mainAppIndex), event);
				}
			}
		}

		/**
		 * Requests focus for every child other than the last focused one; with two areas, focus
		 * passes to the other area.
		 */
		public void focusLost(FocusEvent e) {
			if (focusComponent != null) {
				for (int i = 0; i < mainContainer.getComponentCount(); i++) {
					if (!mainContainer.getComponent(i).equals(focusComponent)) {
						mainContainer.getComponent(i).requestFocus();
					}
				}
			}
		}
	}
}
