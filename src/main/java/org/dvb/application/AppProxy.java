package org.dvb.application;

/**
 * Drives an application of the database.
 */
public interface AppProxy {

    int STARTED = 0;
    int DESTROYED = 1;
    int NOT_STARTED = 2;
    int PAUSED = 3;

    int getState();

    void start();

    void stop(boolean forced);

    void pause();

    void resume();
}
