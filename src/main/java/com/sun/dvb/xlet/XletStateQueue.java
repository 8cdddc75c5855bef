/*
 * Builds an AppStateQueue around an XletHeadLessManager, which it passes unchanged to the
 * AppStateQueue constructor.
 */
package com.sun.dvb.xlet;

import com.sun.apps.AppStateQueue;

public class XletStateQueue extends AppStateQueue {

    public XletStateQueue(XletHeadLessManager xletManager) {
		super(xletManager);
	}

}
