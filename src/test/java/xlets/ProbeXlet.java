/*
 * Test xlet whose static methods are invoked on its own copy of the class, so each call runs as
 * xlet code. They pass a given thread, thread group or event queue access through the XletSecurity
 * checks. They also read the current thread group and AppContext, and create or count apps in the
 * apps database.
 */
package xlets;

import com.sun.dvb.xlet.XletSecurity;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;

/** A test xlet whose static methods run as xlet code: security checks and the apps database. */
public class ProbeXlet implements Xlet {

    public static void checkThread(XletSecurity sm, Thread t) {
        sm.checkAccess(t);
    }

    public static void checkGroup(XletSecurity sm, ThreadGroup g) {
        sm.checkAccess(g);
    }

    public static void checkEventQueue(XletSecurity sm) {
        sm.checkAwtEventQueueAccess();
    }

    public static Object[] current(XletSecurity sm) {
        return new Object[] {sm.getThreadGroup(), sm.getAppContext()};
    }

    /**
     * The path becomes the new app's only class path entry, and no arguments are passed.
     */
    public static DVBJProxy createApp(String mainClass, String path) {
        return AppsDatabase.getAppsDatabase().createApp(mainClass, new String[] {path}, new String[0]);
    }

    public static int size() {
        return AppsDatabase.getAppsDatabase().size();
    }

    public void initXlet(XletContext ctx) {
    }

    public void startXlet() {
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
