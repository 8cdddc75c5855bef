/*
 * Builds a class path of one folder followed by one jar. Both hold shared.txt plus a file of their
 * own. The tests check how URLClassPath finds single resources, their URLs, and all matches in
 * path order. They also check that closeJars affects one class path while closeZipFiles affects
 * every class path holding the given jar. paths() sets the folder and jar fields, so each test
 * calls it first.
 */
package misc.bluray.jvmbi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The platform's URL class path over a folder and a jar. */
public class URLClassPathTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by paths(). The tests read them to build expected URLs and jar paths.
     */
    File folder;
    File jar;

    /**
     * The folder comes first in the returned array, which decides which copy of shared.txt is
     * found first.
     */
    URL[] paths() throws Exception {
        folder = tmp.newFolder("dir");
        Files.write(new File(folder, "shared.txt").toPath(), "from folder".getBytes());
        Files.write(new File(folder, "only-folder.txt").toPath(), "f".getBytes());
        jar = tmp.newFile("lib.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A manifest attribute that only the jar carries, read back later through a jar resource.
        mf.getMainAttributes().putValue("Xlet-Name", "test");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry("shared.txt"));
            out.write("from jar!".getBytes());
            out.putNextEntry(new JarEntry("only-jar.txt"));
            out.write("j".getBytes());
        }
        return new URL[] {folder.toURI().toURL(), jar.toURI().toURL()};
    }

    @Test
    public void resourcesFromFolderAndJar() throws Exception {
        URL[] urls = paths();
        URLClassPath cp = new URLClassPath(urls);
        assertArrayEquals(urls, cp.getURLs());

        // Both entries hold shared.txt, and the folder's copy is returned because its URL comes
        // first.
        URLResource r = cp.getResource("shared.txt", false);
        assertEquals("shared.txt", r.getName());
        assertEquals(new File(folder, "shared.txt").toURI().toURL(), r.getURL());
        assertEquals(urls[0], r.getCodeSourceURL());
        // "from folder" is 11 bytes, the file's length.
        assertEquals(11, r.getContentLength());
        assertArrayEquals("from folder".getBytes(), r.getBytes());
        // A resource from a plain folder has neither a manifest nor certificates.
        assertNull(r.getManifest());
        assertNull(r.getCertificates());

        URLResource j = cp.getResource("only-jar.txt", true);
        assertEquals("test", j.getManifest().getMainAttributes().getValue("Xlet-Name"));
        assertEquals('j', j.getInputStream().read());
        assertNull(cp.getResource("nowhere.txt", false));

        assertEquals(new File(folder, "only-folder.txt").toURI().toURL(), cp.findResource("only-folder.txt", false));
        // A jar entry is addressed by a jar: URL, while a folder file gets a plain file URL.
        assertTrue(cp.findResource("only-jar.txt", false).toString().startsWith("jar:"));

        List<String> contents = new ArrayList<>();
        for (Enumeration<?> e = cp.getResources("shared.txt", false); e.hasMoreElements();) {
            contents.add(new String(((URLResource) e.nextElement()).getBytes()));
        }
        // All matches come back in class path order: the folder first, then the jar.
        assertEquals(List.of("from folder", "from jar!"), contents);
        assertEquals(2, Collections.list(cp.findResources("shared.txt", false)).size());
        assertSame(urls[1], cp.checkURL(urls[1]));
    }

    @Test
    public void closingJars() throws Exception {
        URL[] urls = paths();
        URLClassPath cp = new URLClassPath(urls);
        URLClassPath folderOnly = new URLClassPath(new URL[] {urls[0]});
        URLClassPath other = new URLClassPath(urls);
        assertNotNull(cp.getResource("only-jar.txt", false));
        assertNotNull(other.getResource("only-jar.txt", false));

        cp.closeJars();
        // After closeJars this class path no longer finds jar entries, while the other class path
        // on the same jar still does.
        assertNull(cp.getResource("only-jar.txt", false));
        assertNotNull(other.getResource("only-jar.txt", false));

        // every live class path holding that jar is closed; the others stay open
        URLClassPath.closeZipFiles(jar.getPath());
        assertNull(other.getResource("only-jar.txt", false));
        assertNotNull(folderOnly.getResource("only-folder.txt", false));
        // The folder-only class path still finds its own copy of shared.txt.
        assertFalse(folderOnly.getResources("shared.txt", false).nextElement() == null);
    }
}
