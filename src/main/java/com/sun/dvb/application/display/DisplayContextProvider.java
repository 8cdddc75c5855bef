package com.sun.dvb.application.display;

/**
 * An application context that gives the application its place on the display.
 */
public interface DisplayContextProvider {

    /**
     * @param contextClassName the kind of context, such as "java.awt.Container"
     */
    DisplayContext getDisplayContext(String contextClassName);
}
