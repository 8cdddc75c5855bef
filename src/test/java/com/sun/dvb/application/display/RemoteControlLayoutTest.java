package com.sun.dvb.application.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.apps.ApplicationsManager;
import com.sun.dvb.application.XletManager;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Xlets;
import xlets.LifecycleXlet;

/** Two xlets in the remote-control layout: the first is the main app, the second the remote. */
public class RemoteControlLayoutTest {

    static final BlockingQueue<Object[]> mainAppKeys = new LinkedBlockingQueue<>();

    /** Records the key events dispatched in the AppContext it was made in. */
    static class RecordingQueue extends EventQueue {
        protected void dispatchEvent(AWTEvent event) {
            if (event instanceof KeyEvent) {
                // the source as posted: the focus manager may retarget the event while it is dispatched
                mainAppKeys.add(new Object[] {event, event.getSource()});
            }
            super.dispatchEvent(event);
        }
    }

    @BeforeClass
    public static void layout() {
        System.setProperty("com.sun.dvb.application.display.remoteControlWidth", "200");
    }

    static XletManager started() throws Exception {
        XletManager m = Xlets.create(Xlets.folder(LifecycleXlet.class), LifecycleXlet.class);
        m.startXlet();
        Xlets.awaitState(m, ApplicationsManager.ACTIVE);
        return m;
    }

    @Test
    public void mainAppAndRemoteControl() throws Exception {
        Xlets.setUp();
        XletManager main = started();
        XletManager remote = started();
        Container mainApp = (Container) Xlets.field(main, "root");
        Container rc = (Container) Xlets.field(remote, "root");
        int width = javax.swing.SwingUtilities.getWindowAncestor(mainApp).getWidth();
        assertEquals("MA", mainApp.getName());
        assertEquals("RC", rc.getName());
        assertEquals(0, rc.getX());
        assertEquals(200, rc.getWidth());
        assertEquals(200, mainApp.getX());
        assertEquals(width - 200, mainApp.getWidth());

        MainDisplay display = MainDisplay.getInstance();
        assertEquals(200, display.getRemoteWidth());
        display.switchPosition();
        assertEquals(width - 200, rc.getX());
        assertEquals(0, mainApp.getX());
        display.switchPosition();
        assertEquals(0, rc.getX());
        assertEquals(200, mainApp.getX());

        // watch the main app's own event queue
        Thread t = new Thread(main.getThreadGroup(), () ->
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new RecordingQueue()));
        t.start();
        t.join();

        display.postEventToOther(new KeyEvent(rc, KeyEvent.KEY_PRESSED, 1, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        Object[] posted = mainAppKeys.poll(5, TimeUnit.SECONDS);
        assertNotNull(posted);
        assertSame(mainApp, posted[1]);
        assertEquals(KeyEvent.VK_UP, ((KeyEvent) posted[0]).getKeyCode());

        // the remote hands the key on; it reaches the main app when the main area gains focus
        display.giveFocus(new KeyEvent(rc, KeyEvent.KEY_PRESSED, 2, 0, KeyEvent.VK_ENTER, '\n'));
        assertNull(mainAppKeys.poll(200, TimeUnit.MILLISECONDS));
        for (FocusListener l : mainApp.getFocusListeners()) {
            l.focusGained(new FocusEvent(mainApp, FocusEvent.FOCUS_GAINED));
        }
        posted = mainAppKeys.poll(5, TimeUnit.SECONDS);
        assertSame(mainApp, posted[1]);
        assertEquals(KeyEvent.VK_ENTER, ((KeyEvent) posted[0]).getKeyCode());

        // a third app shares the main area; removing it keeps the area
        DisplayContext third = display.addApp("java.awt.Container");
        assertSame(mainApp, third.get());
        display.removeApp(third);
        assertSame(mainApp.getParent(), rc.getParent());
        // the frame belongs to the program: it outlives the first xlet
        java.awt.Window frame = javax.swing.SwingUtilities.getWindowAncestor(rc);
        main.destroyXlet(true);
        main.waitUntilCleanedUp();
        assertNull(mainApp.getParent());
        assertTrue(frame.isDisplayable());
        assertSame(frame, javax.swing.SwingUtilities.getWindowAncestor(rc));
        remote.destroyXlet(true);
        remote.waitUntilCleanedUp();
        assertNull(rc.getParent());
        assertTrue(frame.isDisplayable());
    }
}
