package org.dvb.application;

/**
 * Drives a DVB-J application.
 */
public interface DVBJProxy extends AppProxy {
}
