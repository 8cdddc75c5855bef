/*
 * Punches fully transparent holes in a plane: paint clears every stored Rectangle by filling it
 * under the CLEAR composite, and addRect and removeRect edit that list.
 */
package com.sun.dvb.application.display.awt;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class PlaneContainer extends Container {
	private Vector rectangles = new Vector();

	public PlaneContainer() {
	}

	public void paint(Graphics g) {
		// The caller's composite is saved and restored afterwards, so later painting with this
		// Graphics is not left clearing pixels.
		Composite saveComp = ((Graphics2D) g).getComposite();
		((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));

		// fill in all the rectangles.
		Enumeration rectEnum = rectangles.elements();
		while (rectEnum.hasMoreElements()) {
			Rectangle r = (Rectangle) rectEnum.nextElement();
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		((Graphics2D) g).setComposite(saveComp);
	}

	public void addRect(Rectangle r) {
		rectangles.addElement(r);
	}

	public void removeRect(Rectangle r) {
		rectangles.removeElement(r);
	}
}
