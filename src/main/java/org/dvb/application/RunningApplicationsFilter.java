/*
 * Accepts every AppID, so the filter excludes no application.
 */
package org.dvb.application;

public 
class RunningApplicationsFilter extends AppsDatabaseFilter {
	public
	boolean accept(AppID appid) {
		return  true;
	}
}
