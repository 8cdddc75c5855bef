/*
 * Host stand-in for the platform's AWT security manager, which the JDK no longer has.
 * Only what the xlet security manager calls: the event-queue access check.
 */
package sun.awt;

import java.awt.AWTPermission;

public class AWTSecurityManager extends SecurityManager {

    public void checkAwtEventQueueAccess() {
        checkPermission(new AWTPermission("accessEventQueue"));
    }
}
