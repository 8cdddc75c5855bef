package com.sun.apps;

import com.sun.dvb.xlet.XletClassLoader;

import java.net.URL;
import java.net.URLClassLoader;

import sun.awt.AppContext;

/**
 * Loads an application's classes from its paths. Its parent is the boot loader, so the
 * application sees the platform's classes and its own, not the launcher's class path.
 */
public class AppClassLoader extends URLClassLoader implements XletClassLoader {

    /** The manager of the application, set when the manager is made. */
    ApplicationsManager manager;

    public AppClassLoader(URL[] urls) {
        super(urls, null);
    }

    public ThreadGroup getThreadGroup() {
        return manager == null ? null : manager.getThreadGroup();
    }

    public AppContext getAppContext() {
        return manager == null ? null : manager.getAWTAppContext();
    }
}
