/*
 * Gets the root AWT container for an xlet by asking its context for a java.awt.Container display
 * context.
 */
package javax.tv.graphics;

import com.sun.dvb.application.display.DisplayContextProvider;

import java.awt.Container;

import javax.tv.xlet.XletContext;

public class TVContainer {

    public static Container getRootContainer(XletContext context) {
        if (context instanceof DisplayContextProvider) {

            Object componentObject = ((DisplayContextProvider) context)
                    .getDisplayContext("java.awt.Container").get();
            if (componentObject instanceof Container) {
                return (Container) componentObject;
            }
        }

        // This is returned when the context offers no display contexts or yields something other
        // than a Container.
        return null;
    }
}
