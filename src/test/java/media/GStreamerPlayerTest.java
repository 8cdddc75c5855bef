/*
 * Drives players that JMF's Manager makes for empty temporary files. Each test builds a player
 * through realized, which registers a listener feeding the shared events queue and waits for
 * RealizeCompleteEvent. await then drains that queue in order up to the event type a step expects.
 * The tests cover playback timing, rate, gain, visual component sizing, frame callbacks and the
 * static Handler methods that send events for a given handle. The last test checks MediaFormat on
 * its own.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.media.MediaCorruptedEvent;
import com.sun.media.format.MediaFormat;
import com.sun.media.sjmc.control.VideoDataBuffer;
import com.sun.media.sjmc.control.VideoRenderControl;
import com.sun.media.sjmc.event.VideoRendererEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.CachingControlEvent;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.Duration;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.MediaTimeSetEvent;
import javax.media.Player;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.SizeChangeEvent;
import javax.media.StartEvent;
import javax.media.Time;

import media.content.unknown.Handler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The GStreamer player, made by JMF's Manager for a file: locator, with the engine stand-in. */
public class GStreamerPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One queue per test instance; every player in the test adds its events here, and await
     * consumes them in arrival order.
     */
    final BlockingQueue<ControllerEvent> events = new LinkedBlockingQueue<>();

    /**
     * The file name's extension is the only thing that differs between tests; the method returns
     * only once RealizeCompleteEvent has been seen.
     */
    Player realized(String name) throws Exception {
        File f = tmp.newFile(name);
        Player p = Manager.createPlayer(new MediaLocator(f.toURI().toURL()));
        p.addControllerListener(events::add);
        p.realize();
        await(RealizeCompleteEvent.class);
        return p;
    }

    @SuppressWarnings("unchecked")
    <T extends ControllerEvent> T await(Class<T> type) throws InterruptedException {
        for (;;) {
            ControllerEvent e = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), e);
            if (type.isInstance(e)) {
                return (T) e;
            }
        }
    }

    /**
     * Reads Handler's private int field handle by reflection; the static send methods use this
     * number to find the player.
     */
    static int handle(Player p) throws Exception {
        Field f = Handler.class.getDeclaredField("handle");
        f.setAccessible(true);
        return f.getInt(p);
    }

    @Test
    public void playsAndStops() throws Exception {
        Player p = realized("clip.mp4");
        assertEquals("media.content.unknown.Handler", p.getClass().getName());
        assertEquals(Duration.DURATION_UNKNOWN, p.getDuration());
        p.start();
        await(StartEvent.class);
        // After 300 ms of playing, media time must be at least 250 ms, which leaves 50 ms for
        // startup.
        Thread.sleep(300);
        long t1 = p.getMediaNanoseconds();
        assertTrue("time " + t1, t1 >= 250_000_000L);
        p.stop();
        // Once stopped, media time must stay the same over the next 200 ms.
        long stopped = p.getMediaNanoseconds();
        Thread.sleep(200);
        assertEquals(stopped, p.getMediaNanoseconds());

        p.setMediaTime(new Time(5.0));
        await(MediaTimeSetEvent.class);
        assertEquals(5.0, p.getMediaTime().getSeconds(), 0.01);
        assertEquals(2.0f, p.setRate(2.0f), 0f);
        await(RateChangeEvent.class);
        // setRate returns the rate in effect: the negative rate is not taken, and 2.0 stays.
        assertEquals(2.0f, p.setRate(-1.0f), 0f);
        p.start();
        Thread.sleep(300);
        // Starting from 5 s at rate 2.0, 300 ms of playing gives about 5.6 s, which is above 5.5.
        assertTrue(p.getMediaTime().getSeconds() > 5.5);

        // getControl returns null for each of these three names.
        assertNull(p.getControl("StartTime2000000000"));
        assertNull(p.getControl("Balance-0.5"));
        assertNull(p.getControl("Balancexyz"));
        p.close();
        await(ControllerClosedEvent.class);
    }

    @Test
    public void startAtRateZeroWaitsForARate() throws Exception {
        Player p = realized("clip.ts");
        // At rate 0 the player still sends StartEvent, but media time stays at 0 until a nonzero
        // rate is set; 200 ms at 1.0 then moves it past 100 ms.
        p.setRate(0.0f);
        p.start();
        await(StartEvent.class);
        Thread.sleep(200);
        assertEquals(0, p.getMediaNanoseconds());
        p.setRate(1.0f);
        Thread.sleep(200);
        assertTrue(p.getMediaNanoseconds() > 100_000_000L);
        p.close();
    }

    @Test
    public void realizeFailsForAFileThatCannotBeRead() throws Exception {
        File f = tmp.newFile("gone.mp4");
        Player p = Manager.createPlayer(new MediaLocator(f.toURI().toURL()));
        // The file exists when the player is made but is deleted before realize, so realize sends
        // ControllerErrorEvent and the player stays Unrealized.
        assertTrue(f.delete());
        p.addControllerListener(events::add);
        p.realize();
        await(ControllerErrorEvent.class);
        assertEquals(Controller.Unrealized, p.getState());
    }

    @Test
    public void gainControlKeepsTheLevelWhileMuted() throws Exception {
        Player p = realized("song.mp3");
        GainControl gain = p.getGainControl();
        // getGainControl returns the same object on each call.
        assertSame(gain, p.getGainControl());
        assertEquals(1.0f, gain.getLevel(), 0f);
        gain.setLevel(0.25f);
        gain.setMute(true);
        assertTrue(gain.getMute());
        // A level set while muted is stored and is still the level after mute is turned off.
        gain.setLevel(0.5f);
        assertEquals(0.5f, gain.getLevel(), 0f);
        gain.setMute(false);
        assertEquals(0.5f, gain.getLevel(), 0f);
        p.close();
    }

    @Test
    public void visualComponentAndVideoRenderControl() throws Exception {
        Player p = realized("movie.mpg");
        VideoRenderControl vrc = (VideoRenderControl) p;
        // frame data asked for before the visual component: no frame of a size yet
        VideoDataBuffer early = new VideoDataBuffer();
        // Before getVisualComponent is called there is no frame size, so getData leaves the buffer
        // null.
        vrc.getData(early);
        assertNull(early.getBuffer());
        Component c = p.getVisualComponent();
        assertEquals("media.content.unknown.GSTVideoComponentFX", c.getClass().getName());
        c.setBounds(new java.awt.Rectangle(10, 20, 64, 48));
        // sizes come back from the engine
        assertEquals(new Dimension(64, 48), c.getSize());
        c.setSize(32, 16);
        assertEquals(new Dimension(32, 16), c.getSize());
        assertEquals(new Dimension(0, 0), c.getPreferredSize());

        // The frame size is still 0x0 before playback starts.
        assertEquals(new Dimension(0, 0), vrc.getFrameSize());
        BlockingQueue<VideoRendererEvent> frames = new LinkedBlockingQueue<>();
        vrc.addVideoRendererListener(frames::add);
        assertTrue(vrc.isRenderable());
        p.start();
        VideoRendererEvent first = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertSame(p, first.getSource());
        VideoRendererEvent second = frames.poll(5, TimeUnit.SECONDS);
        // Frame numbers rise by one per event, and timestamps do not go backwards.
        assertEquals(first.getFrameNumber() + 1, second.getFrameNumber());
        assertTrue(second.getTimestamp() >= first.getTimestamp());

        VideoDataBuffer data = new VideoDataBuffer();
        vrc.getData(data);
        assertEquals(32, data.getWidth());
        assertEquals(16, data.getHeight());
        // The buffer holds 4 bytes per pixel at the 32x16 size last set on the component: 32 * 16
        // * 4 = 2048 bytes.
        assertEquals(32 * 16 * 4, ((ByteBuffer) data.getBuffer()).capacity());
        p.close();
    }

    @Test
    public void engineCallbacksReachTheListeners() throws Exception {
        Player p = realized("clip.aac");
        int h = handle(p);
        p.start();
        await(StartEvent.class);
        Handler.sendBufferProgress(h, 4096);
        assertEquals(4096, await(CachingControlEvent.class).getContentProgress());
        Handler.sendSizeChange(h, 640, 480);
        SizeChangeEvent size = await(SizeChangeEvent.class);
        assertEquals(640, size.getWidth());
        assertEquals(480, size.getHeight());
        Handler.sendEndOfMedia(h);
        await(EndOfMediaEvent.class);
        // After end of media the player drops back to Prefetched.
        assertEquals(Controller.Prefetched, p.getState());
        Handler.sendCorruptionDetected(h);
        assertEquals("Corrupted Media", await(MediaCorruptedEvent.class).getMessage());

        // an unknown handle is ignored
        Handler.sendEndOfMedia(h + 100);
        // Neither call reaches this player's listener, since no player has that handle.
        Handler.videoFrameUpdated(h + 100);
        p.close();
        await(ControllerClosedEvent.class);
        // After close the handle no longer reaches a listener, so no event arrives within 200 ms.
        Handler.sendSizeChange(h, 1, 1);
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void mediaFormatResetAndToString() {
        // The fields are public; toString prints each one as "name = value" on its own line, and
        // reset sets them to -1, which the getters then return.
        MediaFormat f = new MediaFormat();
        f.video_codec = 27;
        f.width = 1920;
        f.bitrate = 8_000_000L;
        String s = f.toString();
        assertTrue(s, s.contains("video_codec = 27\n"));
        assertTrue(s, s.contains("width = 1920\n"));
        f.reset();
        assertEquals(-1, f.getVideoContentType());
        assertEquals(-1, f.getWidth());
        assertEquals(-1L, f.getBitrate());
        assertTrue(f.toString().contains("bitrate = -1\n"));
    }
}
