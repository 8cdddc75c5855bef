/*
 * Starts a probe xlet and, through calls made inside it, checks the database size and the proxy it
 * creates for a second xlet, driving that proxy through start, pause, resume and a forced stop
 * while the manager's states are awaited.
 */
package com.sun.dvb.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.apps.ApplicationsManager;

import java.io.File;

import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;
import org.junit.Test;

import testsupport.Xlets;
import xlets.LifecycleXlet;
import xlets.ProbeXlet;

/** The apps database, used by a running xlet. */
public class AppsDatabaseTest {

    @Test
    public void aRunningXletCountsAndCreatesApps() throws Throwable {
        Xlets.setUp();
        assertSame(AppsDatabase.getAppsDatabase(), AppsDatabase.getAppsDatabase());
        XletManager probe = Xlets.create(Xlets.folder(ProbeXlet.class), ProbeXlet.class);
        probe.startXlet();
        Xlets.awaitState(probe, ApplicationsManager.ACTIVE);
        // The probe counts as the one app in the database.
        assertEquals(1, Xlets.call(probe, "size"));

        File other = Xlets.folder(LifecycleXlet.class);
        DVBJProxy proxy = (DVBJProxy) Xlets.call(probe, "createApp", LifecycleXlet.class.getName(), other.getPath());
        // Creating the second app raises the count to 2 before it is started; its proxy starts as
        // NOT_STARTED.
        assertEquals(2, Xlets.call(probe, "size"));
        assertEquals(AppProxy.NOT_STARTED, proxy.getState());
        proxy.start();
        Xlets.awaitState((ApplicationsManager) proxy, ApplicationsManager.ACTIVE);
        assertEquals(AppProxy.STARTED, proxy.getState());
        proxy.pause();
        Xlets.awaitState((ApplicationsManager) proxy, ApplicationsManager.PAUSED);
        proxy.resume();
        Xlets.awaitState((ApplicationsManager) proxy, ApplicationsManager.ACTIVE);
        proxy.stop(true);
        ((ApplicationsManager) proxy).waitUntilCleanedUp();
        // State and size are read only after cleanup has been waited for, when the stopped app has
        // left and the count is back from 2 to 1.
        assertEquals(AppProxy.DESTROYED, proxy.getState());
        assertEquals(1, AppsDatabase.getAppsDatabase().size());

        // a class that cannot be found gives no proxy
        assertNull(Xlets.call(probe, "createApp", "xlets.Missing", other.getPath()));
        // A failed createApp leaves the count unchanged.
        assertEquals(1, AppsDatabase.getAppsDatabase().size());
    }
}
