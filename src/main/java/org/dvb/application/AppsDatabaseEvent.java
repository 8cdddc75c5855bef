/*
 * Carries a database change to listeners: an event id, one of the constants 0 to 3, plus the
 * affected AppID and the event source.
 */
package org.dvb.application;

import java.util.EventObject;

public 
class AppsDatabaseEvent extends EventObject {

	public static final int NEW_DATABASE=0;
	public static final int APP_CHANGED=1;
	public static final int APP_ADDED   =2;
	public static final int APP_DELETED =3;
	
	private final AppID appid;
	private final int eventid;

	public AppsDatabaseEvent(int id, AppID appid, Object source) {
		super(source);
		this.eventid=id;
		this.appid=appid;
	}
	public AppID getAppID() { return appid;}
	public int getEventId() {return eventid;}
}
