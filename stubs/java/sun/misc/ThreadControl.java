/*
 * Host stand-in for the VM's thread control. Stopping with a given throwable goes through JVMTI
 * StopThread in the native stand-in agent, since the JDK's Thread.stop(Throwable) refuses.
 */
package sun.misc;

public class ThreadControl {

    public static void stop(Thread thread) {
        thread.stop();
    }

    public static void stop(Thread thread, Throwable throwable) {
        if (throwable == null) {
            throw new NullPointerException();
        }
        stop0(thread, throwable);
    }

    public static void suspend(Thread thread) {
        thread.suspend();
    }

    public static void resume(Thread thread) {
        thread.resume();
    }

    private static native void stop0(Thread thread, Throwable throwable);
}
