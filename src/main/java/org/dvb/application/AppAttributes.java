package org.dvb.application;

/**
 * The attributes of an application in the database.
 */
public interface AppAttributes {
}
