/*
 * Runs busy threads and drives them through ThreadControl's stop, stop with a throwable, suspend
 * and resume. Each effect is checked through the thread's loop counter and the throwable it
 * caught.
 */
package misc.bluray.jvmbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** Thread control on running threads. */
public class ThreadControlTest {

    static class Spinner extends Thread {
        final AtomicLong count = new AtomicLong();
        final AtomicReference<Throwable> seen = new AtomicReference<>();

        /**
         * Loops until something is thrown into it, counting each turn. Catching Throwable records
         * whatever stop delivers.
         */
        public void run() {
            try {
                for (;;) {
                    count.incrementAndGet();
                    Thread.onSpinWait();
                }
            } catch (Throwable t) {
                seen.set(t);
            }
        }

        /**
         * Waits until the loop has run at least once, so the control calls act on a thread already
         * inside run.
         */
        Spinner started() throws InterruptedException {
            start();
            while (count.get() == 0) {
                Thread.sleep(5);
            }
            return this;
        }
    }

    @Test
    public void stopAndStopWithAThrowable() throws Exception {
        Spinner s = new Spinner().started();
        ThreadControl.stop(s);
        // The join has a time limit, so a thread that keeps running shows up as an isAlive failure
        // rather than a hang.
        s.join(5000);
        assertFalse(s.isAlive());
        assertTrue(s.seen.get() instanceof ThreadDeath);

        Spinner t = new Spinner().started();
        IllegalStateException reason = new IllegalStateException("stopped by the platform");
        ThreadControl.stop(t, reason);
        t.join(5000);
        assertFalse(t.isAlive());
        assertSame(reason, t.seen.get());
    }

    @Test
    public void suspendAndResume() throws Exception {
        Spinner s = new Spinner().started();
        ThreadControl.suspend(s);
        long at = s.count.get();
        Thread.sleep(200);
        // A suspended thread makes no progress, so the count is unchanged 200 ms later.
        assertEquals(at, s.count.get());
        ThreadControl.resume(s);
        Thread.sleep(200);
        assertTrue(s.count.get() > at);
        // Stopped at the end so the spinner does not keep running after the test.
        ThreadControl.stop(s);
        s.join(5000);
    }
}
