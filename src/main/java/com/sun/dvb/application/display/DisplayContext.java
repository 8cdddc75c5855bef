package com.sun.dvb.application.display;

/**
 * Represents a (container) component displayed by the MHP ui.
 */
public class DisplayContext {

	/** The associated container. */
	Object displayContext;

	/**
	 * The container to which add the top layer
	 */
	Object topLayerUIDisplayContext;

	/**
	 * For apps not widget based, a container for offscreen rendering.
	 */
	Object offscreenModeContext = null;

	/**
	 * Title of the displayContext
	 */

	String title;

	/**
	 * Constructs a DisplayContext for the given object
	 * 
	 * @param c
	 *            Object that this DisplayContext represents.
	 */
	public DisplayContext(Object c) {
		// The one-argument form uses the same object as both the app container and the top-layer
		// container.
		displayContext = c;
		topLayerUIDisplayContext = c;
	}

	/**
	 * Use this form when the top layer must go into a container other than the app's own.
	 */
	public DisplayContext(Object displayContext, Object topLayerUIContext) {
		this.displayContext = displayContext;
		this.topLayerUIDisplayContext = topLayerUIContext;
	}


	/**
	 * Returns the object that this DisplayContext represents.
	 * 
	 * @return Object that this DisplayContext represents.
	 */
	public Object get() {
		return displayContext;
	}

	public Object getTopLayerUIContainer() {
		return topLayerUIDisplayContext;
	}

	public void setOffscreenModeContext(Object offscreenContext) {
		this.offscreenModeContext = offscreenContext;
	}

	/**
	 * Null until setOffscreenModeContext is called.
	 */
	public Object getOffscreenModeContext() {
		return offscreenModeContext;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public String getTitle() {
		return title;
	}
}
