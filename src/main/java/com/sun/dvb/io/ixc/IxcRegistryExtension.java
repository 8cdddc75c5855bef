package com.sun.dvb.io.ixc;

import com.sun.xlet.ixc.IxcRegistryImpl;

import javax.tv.xlet.XletContext;

public class IxcRegistryExtension {
    // proprietary API to disconnect a particular xlet from the ixc registry of services
    public static void unbindAll(XletContext ctx) {
    	// Checked here so a null context fails with a clear message before the registry lookup.
    	if (ctx == null) {
    	    throw new NullPointerException("XletContext cannot be null");
    	}
    	IxcRegistryImpl registry = IxcRegistryImpl.getIxcRegistryImpl(ctx);
    	registry.unbindAll();
    }
}
