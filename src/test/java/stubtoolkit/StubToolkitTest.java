/*
 * Exercises STUBToolkit directly in this JVM. It covers images made from producers, encoded bytes
 * and offscreen sizes, with Observer waiting until production ends. It also checks graphics state
 * held by offscreen images, the fixed screen, device and configuration values, and a full-screen
 * window that is scoped to each AppContext. One test starts a fresh JVM on this class's main to
 * show a toolkit can be constructed even when its native library fails to load.
 */
package stubtoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.STUBToolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

import testsupport.Jars;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

/** The stub toolkit, made as the platform makes it: new STUBToolkit(). */
public class StubToolkitTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own toolkit.
     */
    private final STUBToolkit tk = new STUBToolkit();

    /** Records every update and says when the image is complete. */
    static class Observer implements ImageObserver {
        /**
         * imageUpdate is called from image production threads while the test thread reads the
         * list, so a concurrent list is used.
         */
        final List<Integer> flags = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays -2 until a final update arrives, and then holds the width reported with it.
         */
        volatile int width = -2;

        public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
            flags.add(infoflags);
            // ALLBITS, ERROR and ABORT each end production. Returning false tells the producer
            // this observer wants no further updates.
            if ((infoflags & (ALLBITS | ERROR | ABORT)) != 0) {
                width = w;
                done.countDown();
                return false;
            }
            return true;
        }
    }

    static byte[] encode(String format, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer exists for the format, so the assertion
        // guards against an empty result.
        assertTrue(ImageIO.write(img, format, out));
        return out.toByteArray();
    }

    @Test
    public void imageFromProducerFollowsProduction() throws Exception {
        int[] pixels = new int[6 * 4];
        Image img = tk.createImage(new MemoryImageSource(6, 4, pixels, 0, 6));
        // Before anything asks for the image, production has not started and no flags are set.
        assertEquals(0, tk.checkImage(img, -1, -1, null));
        Observer o = new Observer();
        // Starts production. The observer's latch is released once a final flag arrives.
        tk.prepareImage(img, -1, -1, o);
        assertTrue(o.done.await(10, TimeUnit.SECONDS));
        assertEquals(ImageObserver.ALLBITS, tk.checkImage(img, -1, -1, null));
        assertEquals(6, img.getWidth(null));
        assertEquals(4, img.getHeight(null));
        // Once the image is complete, prepareImage reports true without an observer.
        assertTrue(tk.prepareImage(img, -1, -1, null));
        // a complete image tells a new observer at once and does not keep it
        Observer late = new Observer();
        assertEquals(ImageObserver.ALLBITS, tk.checkImage(img, -1, -1, late));
        assertEquals(1, late.flags.size());
    }

    @Test
    public void encodedImagesOfEachFormatComplete() throws Exception {
        for (String format : new String[] {"png", "jpeg", "gif"}) {
            Image img = tk.createImage(encode(format, 5, 3));
            Observer o = new Observer();
            // For each format the image is not yet complete when preparation starts, so
            // prepareImage returns false.
            assertFalse(format, tk.prepareImage(img, -1, -1, o));
            assertTrue(format, o.done.await(10, TimeUnit.SECONDS));
            assertEquals(format, ImageObserver.ALLBITS, tk.checkImage(img, -1, -1, null));
            assertEquals(format, 5, img.getWidth(null));
            assertEquals(format, 3, img.getHeight(null));
        }
    }

    @Test
    public void dataThatIsNoImageEndsInError() throws Exception {
        Image img = tk.createImage("not an image at all".getBytes());
        Observer o = new Observer();
        tk.prepareImage(img, -1, -1, o);
        assertTrue(o.done.await(10, TimeUnit.SECONDS));
        assertTrue((tk.checkImage(img, -1, -1, null) & ImageObserver.ERROR) != 0);
        // An image that ended in ERROR is never reported as prepared.
        assertFalse(tk.prepareImage(img, -1, -1, null));
        // images of another toolkit are reported complete, and never prepared here
        BufferedImage other = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        assertEquals(ImageObserver.ALLBITS, tk.checkImage(other, -1, -1, null));
        assertFalse(tk.prepareImage(other, -1, -1, null));
        try {
            // The cast selects the ImageProducer overload, so a null producer is rejected there.
            tk.createImage((ImageProducer) null);
            fail();
        } catch (NullPointerException e) {
            // a producer is required
        }
    }

    @Test
    public void offscreenImageIsItsOwnProducerAndKeepsGraphicsState() throws Exception {
        // The cast selects the offscreen overload. A null component is accepted.
        Image img = tk.createImage((java.awt.Component) null, 3, 2);
        assertEquals(3, img.getWidth(null));
        assertSame(img, img.getSource());
        PixelGrabber grabber = new PixelGrabber(img, 0, 0, 3, 2, true);
        // Waits up to 5000 ms. With forceRGB set, the 3 by 2 image yields 3 * 2 = 6 ints.
        assertTrue(grabber.grabPixels(5000));
        assertEquals(6, ((int[]) grabber.getPixels()).length);

        Graphics g = img.getGraphics();
        g.setColor(Color.RED);
        Font font = new Font("SansSerif", Font.BOLD, 12);
        g.setFont(font);
        // colour and font are kept in the image, so every graphics of it sees them
        Graphics g2 = img.getGraphics();
        assertEquals(Color.RED, g2.getColor());
        assertEquals(font, g2.getFont());
        assertNotNull(g2.getFontMetrics(font));
        g.translate(10, 20);
        g.setClip(0, 0, 5, 5);
        g.clipRect(2, 2, 10, 10);
        // Worked through: the clip (0,0,5,5) intersected with (2,2,10,10) leaves (2,2) to (5,5),
        // which is 3 by 3. Both rectangles are in g's translated space.
        assertEquals(new Rectangle(2, 2, 3, 3), g.getClipBounds());
        Graphics copy = g.create();
        copy.translate(-10, -20);
        // The copy inherits g's translation of (10,20). Undoing it shifts the same clip by +10 and
        // +20, giving (12,22,3,3).
        assertEquals(new Rectangle(12, 22, 3, 3), copy.getClipBounds());
        // The clip is not shared between graphics objects, so g2 still has none.
        assertNull(g2.getClipBounds());

        // A zero width, a negative height and 50000 by 50000 (2,500,000,000 pixels, above
        // Integer.MAX_VALUE) must each throw IllegalArgumentException.
        for (int[] size : new int[][] {{0, 1}, {1, -1}, {50000, 50000}}) {
            try {
                tk.createImage((java.awt.Component) null, size[0], size[1]);
                fail(size[0] + "x" + size[1]);
            } catch (IllegalArgumentException e) {
                // not a size an offscreen image can have
            }
        }
    }

    /** Makes a toolkit, in a JVM of its own. */
    public static void main(String[] args) {
        // Run in its own JVM by aToolkitIsMadeWithoutItsNativeLibrary. The printed width shows
        // that construction finished.
        System.out.println("screen " + new STUBToolkit().getScreenSize().width);
    }

    @Test
    public void aToolkitIsMadeWithoutItsNativeLibrary() throws Exception {
        // The library path points at target, and the test expects the load failure message from
        // that run.
        String[] r = Jars.runJava(new String[] {"-cp", "target/test-classes", "-Djava.library.path=target"},
                                  StubToolkitTest.class.getName());
        // The exit code must be 0. The output is shown if it is not.
        assertEquals(r[1], "0", r[0]);
        assertTrue(r[1], r[1].contains("Failed to load stubawt shared library"));
        assertTrue(r[1], r[1].contains("screen 1280"));
    }

    @Test
    public void screenDeviceAndConfiguration() throws Exception {
        // The stub reports a fixed 1280 by 720 screen and a resolution of 0.
        assertEquals(new Dimension(1280, 720), tk.getScreenSize());
        assertEquals(0, tk.getScreenResolution());
        GraphicsEnvironment env = tk.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();
        // The default device is also the first entry in the device list.
        assertSame(device, env.getScreenDevices()[0]);
        GraphicsConfiguration gc = device.getDefaultConfiguration();
        assertEquals(new Rectangle(0, 0, 1280, 720), gc.getBounds());
        // A 0 by 0 request returns null, while 2 by 2 throws below.
        assertNull(gc.createCompatibleImage(0, 0));
        try {
            gc.createCompatibleImage(2, 2);
            fail();
        } catch (IllegalArgumentException e) {
            // the stub configuration makes no real images
        }

        Frame frame = new Frame();
        try {
            Graphics g = tk.getGraphics(frame);
            // getGraphics returns the same object for the same frame and a different one for
            // another frame.
            assertSame(g, tk.getGraphics(frame));
            assertFalse(g == tk.getGraphics(new Frame()));

            // the full-screen window belongs to the AppContext that set it
            device.setFullScreenWindow(frame);
            assertSame(frame, device.getFullScreenWindow());
            Object[] seen = {frame};
            // The thread runs in a new thread group and creates a new AppContext, so its query
            // sees that context's full-screen window, which was never set.
            Thread other = new Thread(new ThreadGroup("other"), () -> {
                SunToolkit.createNewAppContext();
                seen[0] = device.getFullScreenWindow();
            });
            other.start();
            // join makes the write to seen[0] visible to this thread before it is checked.
            other.join();
            assertNull(seen[0]);
            device.setFullScreenWindow(null);
            assertNull(device.getFullScreenWindow());
            assertNotNull(AppContext.getAppContext());
        } finally {
            // Disposes the frame even when an assertion fails.
            frame.dispose();
        }
    }

}
