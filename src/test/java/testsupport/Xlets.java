package testsupport;

import com.sun.apps.ApplicationsManager;
import com.sun.dvb.application.XletManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs test xlets in this JVM under a permissive security manager, so the xlet manager installs none of its own. */
public final class Xlets {

    private Xlets() {
    }

    /** Installs a security manager that allows everything, once; returns the shared xlet log. */
    @SuppressWarnings("unchecked")
    public static synchronized List<Object[]> setUp() {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {
                }

                public void checkPermission(Permission perm, Object context) {
                }
            });
            System.getProperties().put("xlet.log", new CopyOnWriteArrayList<Object[]>());
        }
        return (List<Object[]>) System.getProperties().get("xlet.log");
    }

    /** The test classes copied into a new folder, outside the launcher's class path. */
    public static File folder(Class<?>... classes) throws Exception {
        return Jars.folder(Files.createTempDirectory("xlet").toFile(), classes);
    }

    public static XletManager create(File path, Class<?> xlet, String... args) throws Exception {
        return XletManager.createXlet(xlet.getName(), new String[] {path.getPath()}, args);
    }

    public static void awaitState(ApplicationsManager m, int state) throws InterruptedException {
        for (int i = 0; i < 500 && m.getXletState() != state; i++) {
            Thread.sleep(10);
        }
        if (m.getXletState() != state) {
            throw new AssertionError("state " + m.getXletState() + ", wanted " + state);
        }
    }

    /** Calls a static method of the xlet's own copy of its class, so that it runs as xlet code. */
    public static Object call(ApplicationsManager m, String method, Object... args) throws Throwable {
        for (Method candidate : m.getActualClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                try {
                    return candidate.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static Object field(ApplicationsManager m, String name) throws Exception {
        return m.getActualClass().getField(name).get(null);
    }
}
