/*
 * Checks com.sun.media.StatsThread in two ways. First it finds the instance JMF started for a real
 * processor and watches its private pausecount as the processor is stopped and started again. Then
 * it builds one by reflection around CountingPlayer and calls its private process method directly,
 * without starting the thread, so each round runs on the test thread and the updateStats calls can
 * be counted.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.media.BasicPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.TimeBase;
import javax.media.protocol.ContentDescriptor;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** The project's StatsThread, which JMF's players and processors start when they are realized. */
public class StatsThreadTest {

    /**
     * A BasicPlayer with audio and video disabled, its own time base as master, and an updateStats
     * that only counts calls, so StatsThread rounds can be watched without media.
     */
    static class CountingPlayer extends BasicPlayer {
        final AtomicInteger updates = new AtomicInteger();
        protected boolean audioEnabled() {
            return false;
        }

        protected boolean videoEnabled() {
            return false;
        }

        protected TimeBase getMasterTimeBase() {
            return getTimeBase();
        }

        public void updateStats() {
            updates.incrementAndGet();
        }
    }

    /**
     * Polls every 20 ms up to 500 times, about ten seconds, then asserts the state, so a timeout
     * fails and reports the state reached.
     */
    static void await(Controller c, int state) throws InterruptedException {
        for (int i = 0; i < 500 && c.getState() != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, c.getState());
    }

    @Test
    public void aProcessorThatJmfMakesRunsItsStatsLoopWhileStarted() throws Exception {
        File wav = File.createTempFile("tone", ".wav");
        // 32000 bytes of silence at 8000 Hz, 16-bit mono, make 16000 frames, which is two seconds
        // of audio.
        byte[] pcm = new byte[32000];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false),
                                               pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
        Processor processor = Manager.createProcessor(new MediaLocator(wav.toURI().toURL()));
        processor.configure();
        await(processor, Processor.Configured);
        processor.setContentDescriptor(new ContentDescriptor(ContentDescriptor.RAW));
        processor.realize();
        await(processor, Controller.Realized);
        processor.start();
        await(processor, Controller.Started);

        Thread stats = null;
        // Looks for the thread by class name among all live threads; if there are several, the
        // last one seen is kept.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("com.sun.media.StatsThread")) {
                stats = t;
            }
        }
        Field player = stats.getClass().getDeclaredField("player");
        Field pausecount = stats.getClass().getDeclaredField("pausecount");
        player.setAccessible(true);
        pausecount.setAccessible(true);
        assertSame(processor, player.get(stats));
        // stopped, its rounds count up; started again, a round goes on to updateStats
        processor.stop();
        // pausecount is -1 while the processor is started. After stop, this waits up to five
        // seconds for it to reach 0 or more; after the next start, the loop below waits for it to
        // return to -1.
        for (int i = 0; i < 100 && pausecount.getInt(stats) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(pausecount.getInt(stats) >= 0);
        processor.start();
        for (int i = 0; i < 100 && pausecount.getInt(stats) >= 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(-1, pausecount.getInt(stats));
        assertTrue(stats.isAlive());
        processor.close();
    }

    @Test
    public void updatesStopSixRoundsAfterThePlayerLeavesStarted() throws Exception {
        CountingPlayer player = new CountingPlayer();
        Class<?> cls = Class.forName("com.sun.media.StatsThread");
        Constructor<?> make = cls.getDeclaredConstructor(BasicPlayer.class);
        make.setAccessible(true);
        // The thread object is made but never started, so process only runs when the test invokes
        // it.
        Object stats = make.newInstance(player);
        Method process = cls.getDeclaredMethod("process");
        process.setAccessible(true);

        // not started
        for (int round = 0; round < 8; round++) {
            Thread.currentThread().interrupt(); // cuts the one-second sleep short
            assertEquals(true, process.invoke(stats));
        }
        // With the player never started, eight rounds give six updateStats calls: updates keep
        // coming for six rounds and then stop, while every round still returns true.
        assertEquals(6, player.updates.get());
        player.realize();
        await(player, Controller.Realized);
        player.start();
        await(player, Controller.Started);
        // Once the player is started, a single round adds exactly one update.
        int before = player.updates.get();
        Thread.currentThread().interrupt();
        process.invoke(stats);
        assertEquals(before + 1, player.updates.get());
        player.close();
    }
}
