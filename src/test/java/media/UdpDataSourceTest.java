/*
 * Tests the UDP pull data source that JMF's Manager builds for udp: locators. Datagrams are sent
 * over loopback from a separate socket and read back through the source's first pull stream. Each
 * test picks a port with freePort and builds a locator on it. It then reads, disconnects,
 * reconnects or clones, and checks what the source reports at each step.
 */
package media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;

import org.junit.Test;

/** The UDP pull data source, found by JMF's Manager for udp: locators. */
public class UdpDataSourceTest {

    /**
     * Binding port 0 lets the system choose an unused port. The socket is closed again so the data
     * source can bind that number itself.
     */
    static int freePort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Sends one datagram to the loopback address from a new unbound socket, so each call gives the
     * source one packet to read.
     */
    static void send(int port, byte[] data) throws IOException {
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    @Test
    public void readsDatagramsSentOnLoopback() throws Exception {
        int port = freePort();
        DataSource ds = Manager.createDataSource(new MediaLocator("udp://@:" + port));
        assertEquals("com.sun.media.protocol.udp.DataSource", ds.getClass().getName());
        ds.connect();
        assertEquals("unknown", ds.getContentType());
        assertTrue(ds.toString(), ds.toString().endsWith(":" + port + "]"));
        PullSourceStream stream = ((PullDataSource) ds).getStreams()[0];
        assertTrue(stream.toString(), stream.toString().contains("address=@"));

        // Two datagrams are queued before any read. Each read below returns one whole datagram, 5
        // bytes and then 3, even though 64 and 54 bytes of room are offered.
        send(port, "first".getBytes());
        send(port, new byte[] {1, 2, 3});
        byte[] buf = new byte[64];
        assertEquals(5, stream.read(buf, 0, 64));
        assertEquals("first", new String(buf, 0, 5));
        // The second read writes at offset 10, so the three bytes land in buf[10..12].
        assertEquals(3, stream.read(buf, 10, 54));
        assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOfRange(buf, 10, 13));

        // After disconnect the source has dropped its stream and content type, so the old stream
        // reference is not used again.
        ds.disconnect();
        assertNull(ds.getContentType());
        assertNull(((PullDataSource) ds).getStreams()[0]);

        // connected again, it reads from its new socket
        ds.connect();
        send(port, "again".getBytes());
        // The stream is fetched again because reconnecting replaced the one that disconnect
        // cleared.
        assertEquals(5, ((PullDataSource) ds).getStreams()[0].read(buf, 0, 64));
        ds.disconnect();
    }

    @Test
    public void unicastAddressCloneAndDefaultPort() throws Exception {
        int port = freePort();
        DataSource ds = Manager.createDataSource(new MediaLocator("udp://127.0.0.1:" + port + "/ignored"));
        assertTrue(ds.toString(), ds.toString().contains("local=127.0.0.1:" + port));
        ds.disconnect();

        // a clone of a connected source opens its own socket on the same locator
        DataSource first = Manager.createDataSource(new MediaLocator("udp://@:" + port));
        // Disconnecting first frees the port. The last test shows that cloning a connected source
        // gives null, because the clone cannot bind the same port.
        first.disconnect();
        DataSource clone = ((javax.media.protocol.SourceCloneable) first).createClone();
        assertNotSame(first, clone);
        assertEquals(first.getLocator(), clone.getLocator());
        // The clone keeps the locator but reports no content type, as a disconnected source does.
        assertNull(clone.getContentType());

        // With no port in the locator the source uses 1234, which toString shows as its last
        // field.
        DataSource noPort = Manager.createDataSource(new MediaLocator("udp://@"));
        try {
            assertTrue(noPort.toString(), noPort.toString().endsWith(":1234]"));
        } finally {
            noPort.disconnect();
        }
    }

    @Test
    public void aMissingLocatorIsRefused() throws Exception {
        // A source made directly has no locator, and connect refuses it with an IOException that
        // carries a message.
        com.sun.media.protocol.udp.DataSource ds = new com.sun.media.protocol.udp.DataSource();
        try {
            ds.connect();
            fail();
        } catch (IOException e) {
            assertNotNull(e.getMessage());
        }
        ds.setLocator(new MediaLocator("udp://@:" + freePort()));
        ds.connect();
        ds.connect(); // already connected: nothing happens
        assertEquals("unknown", ds.getContentType());
        // the clone of a connected source binds its own socket: on the same port that fails
        assertNull(ds.createClone());
        ds.disconnect();
    }
}
