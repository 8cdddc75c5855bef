package com.sun.dvb.xlet;

/**
 * The handle that drives an xlet. Each call queues the state change; the xlet's own queue thread
 * carries it out.
 */
public interface XletLifecycleHandler {

    void initXlet();

    /** Initializes the xlet first if it is only loaded. */
    void startXlet();

    void pauseXlet();

    void destroyXlet(boolean unconditional);

    /** One of the ApplicationsManager states. */
    int getXletState();
}
