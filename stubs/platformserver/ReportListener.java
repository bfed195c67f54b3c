/*
 * Stand-in for the report server that the module updater's ReportInfo sends its packets to over a
 * raw socket (host name and port as the code names them). The host name reaches this machine
 * through the JVM's jdk.net.hosts.file (the build's stubs/platformserver/hosts); this listener
 * takes the connections on the loopback address and that port, decodes each packet (22-byte
 * header, then fields of tag, length and value) and prints its error code, step and module.
 */
package platformserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ReportListener implements Runnable {

    /** The port ReportInfo sends to. */
    static final int PORT = 1863;

    private static final int HEADER_SIZE = 22;
    private static final int TAG_ERR_CODE = 0x0C1D;
    private static final int TAG_STEP = 0x0C22;
    private static final int TAG_MODULE = 0x0C26;

    private final ServerSocket mServerSocket;

    private ReportListener(ServerSocket serverSocket) {
        mServerSocket = serverSocket;
    }

    /** Listens in a daemon thread; when the port is taken, says so and reports go nowhere. */
    static void start() {
        try {
            Thread thread = new Thread(new ReportListener(new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())),
                    "ReportListener");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            System.out.println("ReportListener: can't listen on port " + PORT + ": " + e);
        }
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = mServerSocket.accept()) {
                System.out.println("ReportListener: " + describe(PlatformServer.readAll(socket.getInputStream())));
            } catch (IOException e) {
                System.out.println("ReportListener: " + e);
            }
        }
    }

    private static String describe(byte[] packet) {
        ByteBuffer buf = ByteBuffer.wrap(packet);
        if (packet.length < HEADER_SIZE || buf.getInt(0) != packet.length) {
            return "bad packet of " + packet.length + " bytes";
        }
        buf.order(ByteOrder.LITTLE_ENDIAN).position(HEADER_SIZE);
        StringBuilder text = new StringBuilder();
        while (buf.remaining() >= 4) {
            int tag = buf.getShort() & 0xFFFF;
            int len = buf.getShort() & 0xFFFF;
            if (len > buf.remaining()) {
                return "bad field " + tag;
            }
            byte[] value = new byte[len];
            buf.get(value);
            if (tag == TAG_ERR_CODE || tag == TAG_STEP) {
                text.append(tag == TAG_ERR_CODE ? "err " : " step ")
                        .append(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt());
            } else if (tag == TAG_MODULE) {
                text.append(" module ").append(new String(value));
            }
        }
        return text.toString();
    }
}
