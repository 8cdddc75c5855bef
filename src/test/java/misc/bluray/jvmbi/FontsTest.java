/*
 * Exercises BDFont creation from a font file URL, from a byte array and through FontHandler. It
 * also covers the default font held for xlets. A third rule is that only fonts under the disc's
 * BDMV/AUXDATA folder are read with the platform's rights. Every test reads the DejaVu Sans file
 * at a fixed system path, so that file must be installed where the tests run.
 */
package misc.bluray.jvmbi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.awt.BDFont;

/** BD fonts from URLs and bytes, through FontHandler as an xlet would, and BDFont itself. */
public class FontsTest {

    /**
     * A system TrueType font at a fixed path, which the tests read directly or copy into temporary
     * folders.
     */
    static final File TTF = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fontsFromAUrlAndFromBytes() throws Exception {
        URL url = TTF.toURI().toURL();
        // FontHandler returns a BDFont that carries the name, style and size passed in, not those
        // found inside the file.
        BDFont font = (BDFont) FontHandler.createFont(url, "Menu", Font.BOLD, 24);
        assertEquals("Menu", font.getName());
        assertEquals(Font.BOLD, font.getStyle());
        assertEquals(24, font.getSize());
        assertSame(url, font.getURL());
        // the whole file, read in many chunks
        assertArrayEquals(Files.readAllBytes(TTF.toPath()), font.getData());
        assertNull(font.getFontMetricsInfo());

        byte[] bytes = {1, 2, 3};
        BDFont fromBytes = (BDFont) FontHandler.createFont(bytes, url, "Title", Font.PLAIN, 12);
        // Bytes given directly are kept as the same array, not copied.
        assertSame(bytes, fromBytes.getData());
        assertEquals("Title", fromBytes.getName());
    }

    @Test
    public void fontNamedFromItsData() throws Exception {
        // Without a name argument, the name is read from the font data itself.
        BDFont font = BDFont.createFont(TTF.toURI().toURL(), Font.ITALIC, 18);
        assertEquals("DejaVu Sans", font.getName());
        assertEquals(18, font.getSize());
        try {
            BDFont.createFont(new File(tmp.getRoot(), "missing.ttf").toURI().toURL(), Font.PLAIN, 10);
            fail();
        } catch (IOException e) {
            // no font file there
        }
    }

    /** Only the disc's BDMV/AUXDATA folder is read with the platform's rights, for callers that have none. */
    @Test
    public void onlyAuxDataFontsAreReadWithPrivileges() throws Exception {
        File aux = tmp.newFolder("disc", "BDMV", "AUXDATA");
        Files.copy(TTF.toPath(), new File(aux, "in.ttf").toPath());
        Files.copy(TTF.toPath(), new File(tmp.getRoot(), "out.ttf").toPath());
        // The VFS root is set to the folder above BDMV, so the AUXDATA folder lies where BDFont
        // looks for disc fonts.
        System.setProperty("bluray.vfs.root", aux.getParentFile().getParent());
        String folder = aux.toURI().toURL().toString();
        // This read happens before any security manager is installed.
        BDFont.createFont(new URL(folder + "in.ttf"), "In", Font.PLAIN, 12);
        // everything is allowed but to code with no rights at all
        Policy.setPolicy(new Policy() {
            public boolean implies(ProtectionDomain domain, Permission permission) {
                return true;
            }
        });
        System.setSecurityManager(new SecurityManager());
        // The only domain in this context has an empty permission set. Any permission check made
        // under it fails unless code inside raises its own rights.
        AccessControlContext none = new AccessControlContext(
            new ProtectionDomain[] {new ProtectionDomain(null, new Permissions())});
        PrivilegedExceptionAction<BDFont> in = () -> BDFont.createFont(new URL(folder + "in.ttf"), "In", Font.PLAIN, 12);
        // Reading in.ttf succeeds under that context, and the full file length comes back.
        assertEquals(TTF.length(), AccessController.doPrivileged(in, none).getData().length);
        try {
            // Three levels up from AUXDATA is the temporary root, where out.ttf lies outside the
            // disc folder.
            AccessController.doPrivileged((PrivilegedExceptionAction<BDFont>)
                () -> BDFont.createFont(new URL(folder + "../../../out.ttf"), "Out", Font.PLAIN, 12), none);
            fail();
        } catch (AccessControlException e) {
            // outside the folder: read with the caller's rights
        }
    }

    @Test
    public void pfrDataIsRecognised() throws Exception {
        // A 64-byte buffer whose first four bytes are the PFR marker and the rest zero.
        byte[] pfr = new byte[64];
        pfr[0] = 'P';
        pfr[1] = 'F';
        pfr[2] = 'R';
        pfr[3] = '0';
        File f = tmp.newFile("font.pfr");
        Files.write(f.toPath(), pfr);
        // recognised as PFR: its metrics come from the engine, which has none for this data
        BDFont font = (BDFont) FontHandler.createFont(f.toURI().toURL(), "Pfr", Font.PLAIN, 10);
        assertNull(font.getFontMetricsInfo());
        // The raw file bytes are kept unchanged as the font data.
        assertEquals(64, font.getData().length);
        assertArrayEquals(pfr, font.getData());
    }

    @Test
    public void defaultFont() {
        Font initial = FontHandler.getDefaultFont();
        assertEquals("SansSerif", initial.getName());
        assertEquals(26, initial.getSize());
        Font other = new Font("Serif", Font.PLAIN, 30);
        FontHandler.setDefaultFont(other);
        assertSame(other, BDFont.getDefaultFont());
        // The original default is put back, so later tests see SansSerif at 26 again.
        FontHandler.setDefaultFont(initial);
    }
}
