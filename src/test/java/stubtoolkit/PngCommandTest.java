/*
 * Runs the java.awt.PNG command in a separate JVM through Jars.runJava and checks what it prints.
 * The test PNGs are built byte by byte by png and chunk. Each chunk is written as its length, its
 * type, its data and a CRC32 over the type and data. Because of that layout, the expected IDAT CRC
 * can be read straight back out of the written bytes. The failure cases are no arguments, a plain
 * text file, and a PNG whose IDAT type has been renamed.
 */
package stubtoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Jars;

/** The PNG command, run as its user runs it: java @jvm.args java.awt.PNG file. */
public class PngCommandTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the written files never
     * outlive a test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String run(String... args) throws Exception {
        // runJava returns the exit code and the combined stdout and stderr, in that order. Only
        // the output, index 1, is checked here.
        return Jars.runJava("java.awt.PNG", args)[1];
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        // The CRC covers the type and data but not the length. Its long value holds 32 bits, so
        // the int cast keeps exactly those bits, and writeInt stores them big-endian.
        out.writeInt((int) crc.getValue());
    }

    /** A PNG whose chunks are IHDR, a text chunk, IDAT (with the given data) and IEND. */
    static byte[] png(byte[] idat) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 0, 0, 0, 0});
        chunk(out, "tEXt", "Comment\0made by a test".getBytes(StandardCharsets.US_ASCII));
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    @Test
    public void printsTheCrcOfTheIdatChunk() throws Exception {
        // The bytes passed in become the IDAT chunk's data unchanged.
        byte[] data = png(new byte[] {0x78, (byte) 0x9c, 0x63, 0x60, 0, 0, 0, 2, 0, 1});
        File f = tmp.newFile("a.png");
        Files.write(f.toPath(), data);
        // the chunk's own CRC: the four bytes before IEND's length
        int end = data.length - 12;
        // Rebuilds the big-endian CRC as an unsigned long. The first byte is masked with 0xffL so
        // that shifting it by 24 stays positive; an int would turn negative whenever that byte is
        // 0x80 or more. IEND has no data, so it takes 12 bytes, and the four bytes before it are
        // IDAT's CRC.
        long expected = ((data[end - 4] & 0xffL) << 24) | ((data[end - 3] & 0xff) << 16)
            | ((data[end - 2] & 0xff) << 8) | (data[end - 1] & 0xff);
        String out = run(f.getPath());
        assertTrue(out, out.startsWith("crc for IDAT is " + expected + ","));
    }

    @Test
    public void refusesMissingArgumentsAndFilesThatAreNotPng() throws Exception {
        // With no file argument the command prints only its usage line.
        assertEquals("usage: PNG <png file>", run().trim());

        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), "this is plain text, not an image".getBytes(StandardCharsets.US_ASCII));
        String out = run(text.getPath());
        assertTrue(out, out.contains("This is not a PNG file"));

        File noIdat = tmp.newFile("b.png");
        // An empty IDAT is still a valid chunk, so only the renaming below makes the image data
        // absent.
        byte[] data = png(new byte[0]);
        // IDAT renamed to IDAX: a PNG without image data
        byte[] broken = new String(data, StandardCharsets.ISO_8859_1).replace("IDAT", "IDAX")
            .getBytes(StandardCharsets.ISO_8859_1);
        Files.write(noIdat.toPath(), broken);
        out = run(noIdat.getPath());
        assertTrue(out, out.contains("Could not get crc"));
        // The failure output names the IOException behind it.
        assertNotEquals(-1, out.indexOf("IOException"));
    }
}
