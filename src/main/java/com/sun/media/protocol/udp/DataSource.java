package com.sun.media.protocol.udp;

import com.sun.media.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;
import javax.media.protocol.SourceCloneable;

import sun.net.LocalInetAddress;

/**
 * A UDP protocol handler for a pull-mode <code>DataSource</code>.
 * <p>
 * The protocol part of the <code>MediaLocator</code> has to be
 * <code>udp</code>. The remainder part of the <code>MediaLocator</code>
 * should be in the form: [host]:port. e.g. myHost:4888, 231.5.6.7:4888
 */
public class DataSource extends PullDataSource implements SourceCloneable {

    private DatagramSocket socket;

    private int fd=-1;
    private boolean initFD=true;

    private boolean connected;
    private UDPPullSourceStream stream;

    private Log log = Log.create();

    static native int getFD(DatagramSocket ds);

    static native int NativeRead(int fd, byte[] buf, 
						int buf_offset, int len);

    /**
     * Return the content type as "unknown".
     */
    public String getContentType() {
        // A null content type signals that the source is not connected yet.
        if (!connected)
            return null;
        return "unknown";
    }

    public synchronized void connect() throws IOException {
	if (connected)
	    return;
	
        MediaLocator ml = getLocator();
        if (ml == null) {
            log.log(0, "Null MediaLocator");
            throw new IOException(this + ": connect() failed");
        }
        
	// Leading slashes are stripped and anything from the next slash on is dropped, so
	// "//host:4888/x" becomes "host:4888".
	String addressAndPort = ml.getRemainder();
	while (addressAndPort.startsWith("/"))
	    addressAndPort = addressAndPort.substring(1);
        int i = addressAndPort.indexOf("/");
        if (i != -1)
	    addressAndPort = addressAndPort.substring(0, i);
            
	String address = null;
	// Used when the remainder has no colon, e.g. "host" alone gives host:1234.
	int port = 1234;
        i = addressAndPort.indexOf(':');
        if (i == -1) {
            address = addressAndPort;
        } else {
	    address = addressAndPort.substring(0, i);
	    // A non-numeric port throws NumberFormatException, which is unchecked and not an
	    // IOException.
	    port = Integer.parseInt(addressAndPort.substring(i + 1));
        }

	// Check to see if this is local socket (for now check for
	// default specified by '@'
	//
	if (address.equals("@")) {
	    // "@" binds the given port on all local addresses without naming a peer.
	    socket = new DatagramSocket(port);
            log.log(1, 
		    "Created local socket on port {0}", port);

        } else {
	    // else connect to recipient address
            InetAddress ia = InetAddress.getByName(address);

	    // Both multicast and unicast addresses are allowed.
	    //
	    if (ia.isMulticastAddress()) {
		// For a multicast group, bind the port, choose the local interface, then join the group.
		MulticastSocket mSocket = new MulticastSocket(port);
		try {
		    mSocket.setInterface(LocalInetAddress.getLocalAddress());
		    mSocket.joinGroup(ia);
		} catch (IOException e) {
		    // the port is given back when the group cannot be joined
		    mSocket.close();
		    throw e;
		}
		socket = mSocket;
		log.log(1, 
			"Created multicast socket on {1}:{0}",port,address);
	    } else {
		// This binds locally to the given address, so a unicast address has to belong to this
		// host.
		socket = new DatagramSocket(port, InetAddress.getByName(address));
		log.log(1, 
			"Created unicast socket on {1}:{0}",port,address);
	    }
        }

	stream = new UDPPullSourceStream();
	connected = true;

        // did user override kernel buffer size?
        if (Integer.getInteger("jmf.rawpullstreamparser.kernelbufSize", 
				null) != null)
	    setRecvBufSize
	    (Integer.getInteger("jmf.rawpullstreamparser.kernelbufSize"));
    }

    public void setRecvBufSize(int size) {
	try {
   	    if (socket != null) {
		// socket.setReceiveBufferSize(size) is called through
		// reflection.

		Class cls = socket.getClass();
		// Any failure here is only logged; the socket keeps its default receive buffer size.
		Method m =
		    cls.getMethod("setReceiveBufferSize", 
				  new Class[]{Integer.TYPE} );
		m.invoke( socket, new Object[]{size} );
		
		log.log(1, 
			"Set SO_RCVBUF to: {0}", size);
	    }
	} catch(Exception e) {
	    log.log(1, 
		    "Cannot set receive buffer size: {0}", size);
	}
    }

    public void disconnect() {
	if (socket != null) {
	    log.log(1, "Closing {0}", socket);
	    socket.close();
	}

	stream = null;
	connected = false;
	// the next socket has a descriptor of its own
	initFD = true;
    }

    /**
     * Nothing to start for this DataSource, since connect()
     * simply creates a DatagramSocket.
     */
    public void start() throws IOException {
	log.log(1);
    }

    public void stop() throws IOException {
	log.log(1);
    }

    /**
     * Return the sequence of UDPPullSourceStream streams
     * that this DataSource handles - there is only one.
     */
    public PullSourceStream[] getStreams() {
        // Before connect(), the array holds a single null entry.
        return new PullSourceStream[] { stream };
    }

    public Time getDuration() {
        return Duration.DURATION_UNKNOWN;
    }

    public Object [] getControls() {
        return new Object[0];
    }

    public Object getControl(String controlType) {
        return null;
    }

    private class UDPPullSourceStream implements PullSourceStream {

	DatagramPacket packet;

        /**
         * Every read waits on the socket for a datagram.
         */
        public boolean willReadBlock() {
            return true;
        }

        public Object [] getControls() {
            return new Object[0];
        }

        public long getContentLength() {
            return -1L;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor("unknown");
        }

        /**
         * A datagram stream has no end, so this never reports end of stream.
         */
        public boolean endOfStream() {
            return false;
        }

	long lastTime = 0L;
	int intervalBytesReceived = 0;

	/**
	 * Perform blocking read from datagram socket
	 */
        public int read(byte[] buffer, int offset, int length) throws IOException {

	    // The descriptor is fetched on the first read of each connection and reused for every later
	    // read; NativeRead works on that descriptor rather than on the DatagramSocket object.
	    if( initFD ) {
		fd = getFD(socket);
		initFD = false;
	    }

	    int bytesReceived = NativeRead(fd, buffer, offset, length);
	    intervalBytesReceived += bytesReceived;

	    // Stats are logged only at level 2 or higher, and at most once every 10 seconds; the first
	    // report says "not started" because lastTime is still 0.
	    if( log.level >= 2 ) {
		long currentTime = System.currentTimeMillis();
		if( currentTime - lastTime > 10000 ) {
		    String stats_str =
			"=== udp Datasource Stats ========================\n" +
			"Stats printed from thread " +
			Thread.currentThread().getName() + " (priority " +
			Thread.currentThread().getPriority() + ")\n";
		    long deltaTime = currentTime - lastTime;
		    if( lastTime > 0 ) {
			if( deltaTime > 0 ) {
			    // Bytes divided by milliseconds gives roughly kilobytes per second, e.g. 50000
			    // bytes over 10000 ms gives 5.
			    long processed_rate_Kbs = intervalBytesReceived/deltaTime;
			    stats_str+=
				"Stream Rate: " + processed_rate_Kbs + " Kbs\n";
			} else {
			    stats_str+= "Stream Rate: (stalled)\n";
			}
		    } else {
			stats_str+= "Stream Rate: (not started)\n";
		    }
		    stats_str+=
			"==============================================\n";

		    log.log(2, "\n" + stats_str);
		    lastTime = currentTime;
		    // the next rate counts the bytes of its own interval
		    intervalBytesReceived = 0;
		}
	    }
	
            return bytesReceived;
        }

	/**
	 * output stream name for tracing, etc.
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer(getClass().getName());
	    sb.append("[");
	    MediaLocator ml = getLocator();
	    if (ml != null) {
		sb.append("locator=");
		sb.append(ml);
		sb.append(",");
	    }
	    if (socket == null)
		sb.append("<disconnected>");
	    else {
		sb.append("address=");
		    InetAddress ia = socket.getInetAddress();
		    // An unconnected socket has no remote address, shown as "@".
		    if (ia == null)
			sb.append("@");
		    else
			sb.append(ia.getHostAddress());
		    sb.append(",port=");
		    sb.append(socket.getPort());
		}
	    sb.append("]");
	    return sb.toString();
	}

        public Object getControl(String controlType) {
            return null;
        }
    }

    /**
     * Creates a new DataSource with the same locator; if this one is
     * connected, the clone is connected as well.
     */ 
    public javax.media.protocol.DataSource createClone() {
        DataSource ds = new DataSource();
        ds.setLocator(getLocator());
	// The clone opens its own socket; if that fails, null is returned rather than an exception.
	if (connected) {
	    try {
		ds.connect();
	    } catch (IOException e) {
		Log.dumpStack(e);
		return null;
	    }
	}
        return ds;
    }

    /**
     * output DataSource name for tracing, etc.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[");
	if (socket != null) {
	    sb.append("local=");
	    InetAddress laddress = socket.getLocalAddress();
	    if (laddress != null) {
		sb.append(laddress.getHostAddress());
		sb.append(":");
	    }
	    sb.append(socket.getLocalPort());
	    InetAddress raddress = socket.getInetAddress();
	    if (raddress != null) {
		sb.append(",remote=");
		sb.append(raddress.getHostAddress());
		sb.append(":");
		sb.append(socket.getPort());
	    }
	    if (socket instanceof MulticastSocket) {
		sb.append(",multicast");
		MulticastSocket ms = (MulticastSocket) socket;
		// If the TTL or interface lookup fails, that field is left out of the output.
		try {
		    int ttl = ms.getTimeToLive();
		    sb.append(",ttl=");
		    sb.append(ttl);
		} catch(IOException e) {}
		try {
		    String ifname = ms.getNetworkInterface().getDisplayName();
		    sb.append(",if=");
		    sb.append(ifname);
		} catch(SocketException e) {}
	    }
	}
        sb.append("]");
        return sb.toString();
    }
}
