/*
 * Makes a JMF player for an empty temporary .mp4 file while the AWT component base is selected. It
 * checks how the visual component keeps its bounds and location when painted inside an offset
 * panel, and that a started player sends no video-renderer frame events. The property has to be
 * set before any player is made, which is why the BeforeClass method sets it.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.media.sjmc.control.VideoRenderControl;
import com.sun.media.sjmc.event.VideoRendererEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** jmf.gstreamer.componentbase=AWT: the AWT video component, and no frame events. */
public class AwtVideoComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void awt() {
        // A system property, so it stays set for the rest of the JVM.
        System.setProperty("jmf.gstreamer.componentbase", "AWT");
    }

    @Test
    public void awtComponentForwardsBoundsAndFramesAreNotSent() throws Exception {
        Player p = Manager.createPlayer(new MediaLocator(tmp.newFile("clip.mp4").toURI().toURL()));
        p.realize();
        // realize runs asynchronously; this polls every 20 ms until the player reaches Realized,
        // with no time limit.
        while (p.getState() < Player.Realized) {
            Thread.sleep(20);
        }
        Component c = p.getVisualComponent();
        assertEquals("media.content.unknown.GSTVideoComponentAWT", c.getClass().getName());
        c.setBounds(4, 6, 80, 60);
        assertEquals(4, c.getX());
        assertEquals(new Dimension(80, 60), c.getSize());
        // setLocation changes only the position and setSize only the size; each keeps the other
        // value from the earlier call, so the component ends at (8, 9) with size 20x10.
        c.setLocation(8, 9);
        assertEquals(new Dimension(80, 60), c.getSize());
        assertEquals(9, c.getY());
        c.setSize(new Dimension(20, 10));
        assertEquals(8, c.getX());
        // The preferred size stays 0x0 whatever bounds are set.
        assertEquals(new Dimension(0, 0), c.getPreferredSize());

        // painted in a panel away from the frame's corner, it stays where it is in the panel
        Frame frame = new Frame();
        frame.setLayout(null);
        Panel panel = new Panel(null);
        panel.setBounds(100, 50, 200, 100);
        panel.add(c);
        frame.add(panel);
        frame.setBounds(0, 0, 400, 300);
        frame.setVisible(true);
        Graphics g = c.getGraphics();
        // The component is painted twice through a clipped Graphics while the panel sits at (100,
        // 50) in the frame; its location must still be (8, 9) within the panel.
        g.setClip(0, 0, 20, 10);
        c.paint(g);
        c.paint(g);
        assertEquals(new Point(8, 9), c.getLocation());
        frame.dispose();

        BlockingQueue<VideoRendererEvent> frames = new LinkedBlockingQueue<>();
        ((VideoRenderControl) p).addVideoRendererListener(frames::add);
        p.start();
        // No frame event arrives within half a second, yet the media time is still available.
        assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
        assertNotNull(p.getMediaTime());
        p.close();
    }
}
