package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.media.BasicPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.Controller;
import javax.media.TimeBase;

import org.junit.Test;

/** The project's StatsThread, which JMF's players start when they are realized. */
public class StatsThreadTest {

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

    @Test
    public void playerLoopUpdatesStatsWhileStarted() throws Exception {
        CountingPlayer player = new CountingPlayer();
        player.realize();
        player.start();
        while (player.getState() != Controller.Started) {
            Thread.sleep(20);
        }
        Thread.sleep(2500);
        assertTrue("updates " + player.updates.get(), player.updates.get() >= 2);
        player.close();
    }

    @Test
    public void updatesStopSixRoundsAfterThePlayerLeavesStarted() throws Exception {
        CountingPlayer player = new CountingPlayer();
        Class<?> cls = Class.forName("com.sun.media.StatsThread");
        Constructor<?> make = cls.getDeclaredConstructor(BasicPlayer.class);
        make.setAccessible(true);
        Object stats = make.newInstance(player);
        Method process = cls.getDeclaredMethod("process");
        process.setAccessible(true);

        // not started
        for (int round = 0; round < 8; round++) {
            Thread.currentThread().interrupt(); // cuts the one-second sleep short
            assertEquals(true, process.invoke(stats));
        }
        assertEquals(6, player.updates.get());
        player.realize();
        player.start();
        while (player.getState() != Controller.Started) {
            Thread.sleep(20);
        }
        int before = player.updates.get();
        Thread.currentThread().interrupt();
        process.invoke(stats);
        assertEquals(before + 1, player.updates.get());
        player.close();
    }
}
