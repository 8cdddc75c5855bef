package com.sun.dvb.application.display;

/**
 * A display that shows applications.
 */
public interface Display {
}
