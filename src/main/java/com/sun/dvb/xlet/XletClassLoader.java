package com.sun.dvb.xlet;

import sun.awt.AppContext;

/**
 * The class loader of an xlet: it answers the xlet's thread group and AWT AppContext.
 */
public interface XletClassLoader {

    ThreadGroup getThreadGroup();

    AppContext getAppContext();
}
