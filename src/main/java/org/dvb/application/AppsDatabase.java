/*
 * Gives access to one shared application database. Its size comes from XletManager, and createApp
 * asks XletManager to build an xlet and hands it back as a DVBJProxy.
 */
package org.dvb.application;

import com.sun.dvb.application.XletManager;

import java.util.Enumeration;

public
class AppsDatabase {

	private static AppsDatabase instance=null;
	protected AppsDatabase() {}
	/**
	 * The instance is created on the first call and returned on later ones.
	 */
	public static AppsDatabase getAppsDatabase() {if (instance==null) instance=new AppsDatabase();return instance;}
	
	public int size() {
		return XletManager.getNumApplications();
	}
	public Enumeration getAppIDs(AppsDatabaseFilter filter) {
		return null;
	}
	public Enumeration getAppAttributes(AppsDatabaseFilter filter) {
		return null;
	}
	public AppAttributes getAppAttributes(AppID key) {
		return null;
	}
	public AppProxy getAppProxy(AppID key) {
		return null;
	}
	public void addListener(AppsDatabaseEventListener listener) {	}
	public void removeListener(AppsDatabaseEventListener listener) {	}
	public DVBJProxy createApp(String mainClass, String[] paths, String[] args) {
		DVBJProxy ret=null;
		try {
			ret=(DVBJProxy)XletManager.createXlet(mainClass, paths, args);
		} catch (Exception e) {
			System.err.println("createApp failed: "+e.getMessage());
		}
		return ret;
	}
	
	public void disposeApp(AppID id) {
		
	}
}
