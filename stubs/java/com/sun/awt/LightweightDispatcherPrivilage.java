/*
 * Host stand-in for the platform AWT's accessor to the lightweight dispatcher. On the JDK,
 * Container.remove already drops the dispatcher's references to removed components.
 */
package com.sun.awt;

import java.awt.Container;

public class LightweightDispatcherPrivilage {
    public static final LightweightDispatcherPrivilage accessor = new LightweightDispatcherPrivilage();

    public void removeComponentRefs(Container container) {
    }
}
