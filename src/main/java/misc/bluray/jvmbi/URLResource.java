/*
 * Abstract view of one class-path resource: its name, URL and code-source URL, its contents as a
 * stream, length or bytes, and its manifest and certificates.
 */
package misc.bluray.jvmbi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.jar.Manifest;

/**
 * A resource found on a URLClassPath.
 */
public abstract class URLResource {

    public abstract String getName();

    public abstract URL getURL();

    public abstract URL getCodeSourceURL();

    public abstract InputStream getInputStream() throws IOException;

    public abstract int getContentLength() throws IOException;

    public abstract byte[] getBytes() throws IOException;

    public abstract Manifest getManifest() throws IOException;

    public abstract Certificate[] getCertificates();
}
