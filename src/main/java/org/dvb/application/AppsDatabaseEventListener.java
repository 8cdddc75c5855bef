package org.dvb.application;

import java.util.EventListener;

/**
 * Listens to changes of the applications database.
 */
public interface AppsDatabaseEventListener extends EventListener {
}
