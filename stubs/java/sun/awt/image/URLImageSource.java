/*
 * Host stand-in for the platform's URL image source; replaces the JDK's class of the same name.
 * Decodes as the JDK's does, and gives the stub toolkit the connection and a stream over it.
 */
package sun.awt.image;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLImageSource extends InputStreamImageSource {
    URL url;
    URLConnection conn;

    public URLImageSource(URL u) {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            try {
                java.security.Permission perm = u.openConnection().getPermission();
                if (perm != null) {
                    sm.checkPermission(perm);
                }
            } catch (IOException ioe) {
                sm.checkConnect(u.getHost(), u.getPort());
            }
        }
        url = u;
    }

    public URLImageSource(String href) throws MalformedURLException {
        this(new URL(null, href));
    }

    public URLImageSource(URL u, URLConnection uc) {
        this(u);
        conn = uc;
    }

    public URLImageSource(URLConnection uc) {
        this(uc.getURL(), uc);
    }

    /**
     * This stub always returns true, while the JDK checks connect permission to a host the image
     * was redirected to.
     */
    final boolean checkSecurity(Object context, boolean quiet) {
        return true;
    }

    public synchronized URLConnection getConnection() throws IOException {
        URLConnection c = conn;
        if (c == null) {
            c = url.openConnection();
        } else {
            conn = null;
        }
        return c;
    }

    public InputStream getInputStream() {
        try {
            return new BufferedInputStream(getConnection().getInputStream());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The JDK first picks a decoder by the content type, while here only the stream decides.
     */
    protected ImageDecoder getDecoder() {
        InputStream is = getInputStream();
        return is == null ? null : getDecoder(is);
    }
}
