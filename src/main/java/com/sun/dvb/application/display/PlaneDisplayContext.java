/*
 * A display context that also keeps an ordered list of the app contexts placed on its plane;
 * addApp and removeApp edit that list and getApps enumerates it.
 */
package com.sun.dvb.application.display;

import java.util.Enumeration;
import java.util.Vector;

public class PlaneDisplayContext extends DisplayContext {
	public PlaneDisplayContext(Object c) {
		super(c);
	}

	public PlaneDisplayContext(Object c, Object topLayerUIContext) {
		super(c, topLayerUIContext);
	}

	/**
	 * removeElement drops only the first equal entry, so a context added twice stays listed once
	 * after one removal.
	 */
	private Vector planeApps = new Vector();

	public void addApp(DisplayContext context) {
		planeApps.addElement(context);
	}

	public void removeApp(DisplayContext context) {
		planeApps.removeElement(context);
	}

	public Enumeration getApps() {
		return planeApps.elements();
	}
}
