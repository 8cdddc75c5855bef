/*
 * Host stand-in for the class-path resource the JDK moved to jdk.internal.loader: it hands each
 * call on to the JDK's resource.
 */
package sun.misc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.jar.Manifest;

/**
 * Unlike the JDK's sun.misc.Resource, this class is concrete with a package-private constructor,
 * and it has no getByteBuffer or getCodeSigners.
 */
public class Resource {
    private final jdk.internal.loader.Resource res;

    Resource(jdk.internal.loader.Resource res) {
        this.res = res;
    }

    public String getName() {
        return res.getName();
    }

    public URL getURL() {
        return res.getURL();
    }

    public URL getCodeSourceURL() {
        return res.getCodeSourceURL();
    }

    public InputStream getInputStream() throws IOException {
        return res.getInputStream();
    }

    public int getContentLength() throws IOException {
        return res.getContentLength();
    }

    public byte[] getBytes() throws IOException {
        return res.getBytes();
    }

    public Manifest getManifest() throws IOException {
        return res.getManifest();
    }

    public Certificate[] getCertificates() {
        return res.getCertificates();
    }
}
