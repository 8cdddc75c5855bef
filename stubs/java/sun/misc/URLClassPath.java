/*
 * Host stand-in for the class path the JDK moved to jdk.internal.loader: it hands each call on to
 * the JDK's class path, and keeps its live instances so that closeZipFiles can close every one
 * that holds a given file.
 */
package sun.misc;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class URLClassPath {
    private static final Map instances = Collections.synchronizedMap(new WeakHashMap());

    private final jdk.internal.loader.URLClassPath ucp;

    public URLClassPath(URL[] urls) {
        ucp = new jdk.internal.loader.URLClassPath(urls, null);
        instances.put(this, null);
    }

    public Resource getResource(String name, boolean check) {
        jdk.internal.loader.Resource res = ucp.getResource(name, check);
        return res == null ? null : new Resource(res);
    }

    public URL findResource(String name, boolean check) {
        return ucp.findResource(name, check);
    }

    public Enumeration findResources(String name, boolean check) {
        return ucp.findResources(name, check);
    }

    public Enumeration getResources(String name, boolean check) {
        List list = new ArrayList();
        Enumeration e = ucp.getResources(name, check);
        while (e.hasMoreElements()) {
            list.add(new Resource((jdk.internal.loader.Resource) e.nextElement()));
        }
        return Collections.enumeration(list);
    }

    public URL[] getURLs() {
        return ucp.getURLs();
    }

    public URL checkURL(URL url) {
        return jdk.internal.loader.URLClassPath.checkURL(url);
    }

    public void closeJars() {
        ucp.closeLoaders();
    }

    /** Closes the loaders of every live class path that holds the file of that name. */
    public static void closeZipFiles(String name) {
        File file = new File(name).getAbsoluteFile();
        Object[] all;
        synchronized (instances) {
            all = instances.keySet().toArray();
        }
        for (int i = 0; i < all.length; i++) {
            URLClassPath cp = (URLClassPath) all[i];
            URL[] urls = cp.getURLs();
            for (int j = 0; j < urls.length; j++) {
                File path;
                try {
                    path = new File(urls[j].toURI()); // decodes %20 and the like
                } catch (Exception e) {
                    path = new File(urls[j].getPath()); // not a file URI, or its path is not encoded
                }
                if ("file".equals(urls[j].getProtocol()) && path.getAbsoluteFile().equals(file)) {
                    cp.closeJars();
                    break;
                }
            }
        }
    }
}
