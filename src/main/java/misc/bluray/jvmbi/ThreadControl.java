/*
 * Exposes the sun.misc.ThreadControl thread operations as static forwarders; the private
 * constructor keeps the class from being instantiated.
 */
package misc.bluray.jvmbi;

public class ThreadControl {
	private ThreadControl() {
	}

	public static void stop(Thread thread) throws RuntimeException {
		sun.misc.ThreadControl.stop(thread);
	}

	public static void stop(Thread thread, Throwable throwable) throws RuntimeException {
		sun.misc.ThreadControl.stop(thread, throwable);
	}

	public static void suspend(Thread thread) {
		sun.misc.ThreadControl.suspend(thread);
	}

	public static void resume(Thread thread) {
		sun.misc.ThreadControl.resume(thread);
	}

}
