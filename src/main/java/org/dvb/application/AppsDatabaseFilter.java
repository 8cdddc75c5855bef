package org.dvb.application;

/**
 * Chooses applications of the database.
 */
public abstract class AppsDatabaseFilter {

    public abstract boolean accept(AppID appid);
}
