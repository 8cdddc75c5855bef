/*
 * Exercises the MainDisplay singleton with no remote-control width set. Each added app gets a
 * DisplayContext whose get() returns an AWT container placed in one shared frame, and removing the
 * app takes that container out of the frame. Planes are containers sized to their parent. Plane
 * apps are rectangles, and painting the plane clears each app rectangle to transparent pixels
 * while leaving the rest of the target as drawn. Both tests use the same instance.
 */
package com.sun.dvb.application.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;

import org.junit.Test;

/** The main display without a remote control: apps, planes and plane apps. */
public class MainDisplayTest {

    /**
     * getInstance returns one shared display, so frames and planes made by one test are still
     * there in the next.
     */
    final MainDisplay display = MainDisplay.getInstance();

    @Test
    public void appsGetContainersInTheFrame() {
        assertSame(display, MainDisplay.getInstance());
        assertEquals(0, display.getRemoteWidth());
        // The argument names the container class to create; a Swing class such as JPanel is
        // rejected below with IllegalArgumentException.
        DisplayContext a = display.addApp("java.awt.Container");
        DisplayContext b = display.addApp("java.awt.Container");
        Container ca = (Container) a.get();
        Container cb = (Container) b.get();
        assertSame(ca, a.getTopLayerUIContainer());
        Frame frame = (Frame) ca.getParent();
        assertSame(frame, cb.getParent());
        assertEquals("XletManager", frame.getTitle());
        assertTrue(frame.isVisible());
        assertFalse(ca.isVisible()); // the app shows its container itself
        // The frame covers the full bounds of its screen's graphics configuration.
        assertEquals(frame.getGraphicsConfiguration().getBounds(), frame.getBounds());

        // without a remote control these do nothing
        display.switchPosition();
        display.postEventToOther(new KeyEvent(ca, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        display.giveFocus(null);
        display.revalidate();

        display.removeApp(a);
        assertNull(ca.getParent());
        assertSame(frame, cb.getParent());
        // Removing null is accepted without an exception.
        display.removeApp(null);
        try {
            display.addApp("javax.swing.JPanel");
            fail();
        } catch (IllegalArgumentException e) {
            // only AWT containers
        }
    }

    @Test
    public void planesClearTheAreasOfTheirApps() {
        PlaneDisplayContext plane = ((com.sun.dvb.application.display.awt.AWTDisplay) display).addPlane("java.awt.Container");
        Container pc = (Container) plane.get();
        assertEquals(pc.getParent().getSize(), pc.getSize());
        DisplayContext app1 = ((com.sun.dvb.application.display.awt.AWTDisplay) display).addPlaneApp(plane);
        DisplayContext app2 = ((com.sun.dvb.application.display.awt.AWTDisplay) display).addPlaneApp(plane);
        ((Rectangle) app1.get()).setBounds(1, 1, 2, 2);
        ((Rectangle) app2.get()).setBounds(5, 0, 1, 1);
        // The rectangles are set before the apps are added: app1 covers pixels (1,1) to (2,2) and
        // app2 covers pixel (5,0).
        plane.addApp(app1);
        plane.addApp(app2);
        assertEquals(2, Collections.list(plane.getApps()).size());

        // The 8x4 image is filled with opaque red, 0xffff0000 in ARGB. After the plane paints,
        // pixels inside an app rectangle read 0, fully transparent, and pixels outside stay red.
        BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 8, 4);
        pc.paint(g);
        assertEquals(0, img.getRGB(1, 1));
        assertEquals(0, img.getRGB(2, 2));
        assertEquals(0, img.getRGB(5, 0));
        assertEquals(0xffff0000, img.getRGB(3, 3));
        assertEquals(0xffff0000, img.getRGB(0, 0));
        // the composite is restored after painting
        g.fillRect(1, 1, 1, 1);
        // The red fill at (1,1) sticks, so the same Graphics2D no longer clears what it draws.
        assertEquals(0xffff0000, img.getRGB(1, 1));

        ((com.sun.dvb.application.display.awt.AWTDisplay) display).removePlaneApp(plane, app2);
        // The app is removed from both the display and the plane; afterwards pixel (5,0) keeps its
        // red while app1's area is still cleared.
        plane.removeApp(app2);
        g.fillRect(0, 0, 8, 4);
        pc.paint(g);
        assertEquals(0xffff0000, img.getRGB(5, 0));
        assertEquals(0, img.getRGB(1, 1));
        assertEquals(Collections.singletonList(app1), Collections.list(plane.getApps()));

        ((com.sun.dvb.application.display.awt.AWTDisplay) display).removePlane(plane);
        // removePlane detaches the plane's container from the frame.
        assertNull(pc.getParent());
    }
}
