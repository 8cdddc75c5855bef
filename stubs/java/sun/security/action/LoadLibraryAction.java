/*
 * Host stand-in for the privileged library-load action the JDK no longer has. As the platform's
 * boot loader did, it searches java.library.path when the boot library path lacks the library.
 */
package sun.security.action;

import java.io.File;
import java.security.PrivilegedAction;

public class LoadLibraryAction implements PrivilegedAction {
    private final String name;

    public LoadLibraryAction(String name) {
        this.name = name;
    }

    public Object run() {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            String path = System.getProperty("java.library.path", "");
            for (String dir : path.split(File.pathSeparator)) {
                File lib = new File(dir, System.mapLibraryName(name));
                if (lib.isFile()) {
                    System.load(lib.getAbsolutePath());
                    return null;
                }
            }
            throw e;
        }
        return null;
    }
}
