/*
 * Host stand-in for the platform's file image source; replaces the JDK's class of the same name.
 * Decodes as the JDK's does, and gives the stub toolkit the file name and a stream over the file.
 */
package sun.awt.image;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileImageSource extends InputStreamImageSource {
    String imagefile;

    public FileImageSource(String filename) {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(filename);
        }
        imagefile = filename;
    }

    final boolean checkSecurity(Object context, boolean quiet) {
        return true;
    }

    public String getFilename() {
        return imagefile;
    }

    public InputStream getInputStream() {
        try {
            return new BufferedInputStream(new FileInputStream(imagefile));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    protected ImageDecoder getDecoder() {
        InputStream is = getInputStream();
        return is == null ? null : getDecoder(is);
    }
}
