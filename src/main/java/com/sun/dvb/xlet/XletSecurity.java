package com.sun.dvb.xlet;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import sun.awt.AWTSecurityManager;
import sun.awt.AppContext;
import sun.security.util.SecurityConstants;

public class XletSecurity extends AWTSecurityManager {

    /**
     * The AppContext this security manager was created with; used
     * to decide when event queue access is checked.
     */
    private AppContext mainAppContext;

    /**
     * Default constructor.
     */
    public XletSecurity() {
	this(AppContext.getAppContext());
    }

    public XletSecurity(AppContext ctx) {
	mainAppContext = ctx;
    }

    /**
     * Package list to restrict from xlets
     */
    private HashSet restrictedPackages = new HashSet();

    /**
     * Reset this security manager based on state of the system properties.
     * Right now, only the restrict package list is updated.
     */
    public void reset() {
	// Rebuilds the set from scratch. Only properties whose value is "true", in any case, add a
	// package.
	restrictedPackages.clear();
	AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
		Enumeration e = System.getProperties().propertyNames();
		while (e.hasMoreElements()) {
		    String next = (String)e.nextElement();
		    if (next != null && next.startsWith("package.restrict.access.")) {
			String value = System.getProperty(next);
			if (value != null && value.equalsIgnoreCase("true")) {
			    // 24 is the length of "package.restrict.access.", so
			    // "package.restrict.access.com.foo" yields "com.foo".
			    String pkg = next.substring(24);
			    restrictedPackages.add(pkg);
			}
		    }
		}
		return null;
	    }
	});
		
    }

    /**
     * Return the XletClassLoader associated with the "current"
     * application.  Returns null if there isn't one.
     * The notion of "current" is more or less: if someone on
     * the stack is an xlet, this will return it.
     */
    private XletClassLoader currentXletClassLoader() {
	// Frames are scanned from the innermost caller outward and the first xlet loader wins. The
	// thread's context loader is used only when no frame has one.
	Class[] classes = getClassContext();
	for (int i = 0; i < classes.length; i++) {
	    ClassLoader cl = classes[i].getClassLoader();
	    if (cl instanceof XletClassLoader) {
		return (XletClassLoader)cl;
	    }
	}
	ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
	if (contextLoader instanceof XletClassLoader) {
	    return (XletClassLoader)contextLoader;
	}
	return null;
    }

    /**
     * Whether the given group lies within the current xlet's thread group.
     */
    protected boolean inThreadGroup(ThreadGroup g) {
	XletClassLoader cl = currentXletClassLoader();
	if (cl != null) {
	    ThreadGroup appThreadGroup = getThreadGroup();
	    // parentOf is also true when g is the xlet's own group.
	    return appThreadGroup.parentOf(g);
	}
	return false;
    }


    protected boolean inThreadGroup(Thread thread) {
	ThreadGroup threadsGroup = thread.getThreadGroup();
	return inThreadGroup(threadsGroup);
    }

    /**
     * Check access for this.  Overrides some checking that
     * the AWT SecurityManager does.
     * @param t the Thread to check access for.
     */
    public synchronized void checkAccess(Thread t) {
	if (!inThreadGroup(t)) {
	    checkPermission(SecurityConstants.MODIFY_THREAD_PERMISSION);
	}
    }

    /**
     * check access for ThreadGroup
     * @param g the ThreadGroup
     */
    private boolean inThreadGroupCheck = false;
    public synchronized void checkAccess(ThreadGroup g) {
	// A nested check made while the group test is running requires the permission outright instead
	// of recursing.
	if (inThreadGroupCheck) {
	    checkPermission(SecurityConstants.MODIFY_THREADGROUP_PERMISSION);
	} else {
	    try {
		inThreadGroupCheck = true;
		if (!inThreadGroup(g)) {
		    checkPermission(SecurityConstants.MODIFY_THREADGROUP_PERMISSION);
		}
	    } finally {
		inThreadGroupCheck = false;
	    }
	}
    }

    /**
     * check for restricted packages.  We override the super method
     * so packages restricted through the system properties also
     * require permission.
     * @param pkgname the package name.
     */
    public void checkPackageAccess(String pkgname) {
	super.checkPackageAccess(pkgname);

	//need to check package.restrict.access.packagename from System.properties
	Iterator iter = restrictedPackages.iterator();
	while (iter.hasNext()) {
	    String pkg = (String)iter.next();
	    // Matches the package and its subpackages: "com.foo" matches "com.foo.bar" but not
	    // "com.foobar".
	    if (pkgname.equals(pkg) || pkgname.startsWith(pkg + ".")) {
		checkPermission(new RuntimePermission("accessClassInPackage."
						      + pkgname));
	    }
	}
    }

    /**
     * Checks event queue access only for xlet code running in the
     * main AppContext.
     */
    public void checkAwtEventQueueAccess() {
	AppContext myAppContext = AppContext.getAppContext();
	XletClassLoader myClassLoader = currentXletClassLoader();
	// Code outside xlet loaders, or running in another AppContext, skips the check entirely.
	if (myAppContext == mainAppContext && myClassLoader != null) {
	   super.checkAwtEventQueueAccess();
	}
    }

    ////
    // Returns the per-application thread group of the current xlet,
    // or the default thread group if there is none.
    //
    public ThreadGroup getThreadGroup() {
	XletClassLoader cl = currentXletClassLoader();
	ThreadGroup group = (cl == null)
	    ? null : cl.getThreadGroup();
	// Falls back to the superclass group when there is no current xlet or its loader has no group.
	if (group == null) {
	    group = super.getThreadGroup();
	}
	return group;
    }

    // Returns the AppContext of the current xlet, or null if there is none.
    public AppContext getAppContext () {
	XletClassLoader cl = currentXletClassLoader();
	return (cl == null)
	    ? null : cl.getAppContext();
    }
}
