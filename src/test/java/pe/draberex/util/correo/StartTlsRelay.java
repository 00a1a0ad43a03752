/*
 * The constructor binds an ephemeral port and starts a daemon thread that waits for the client.
 * That thread forwards the client's lines to GreenMail, and a second thread copies GreenMail's
 * replies to whichever client stream is current. When STARTTLS arrives, the relay replies itself,
 * runs the handshake over the same socket, and swaps the client stream, so later replies go out
 * encrypted. The STARTTLS line itself never reaches GreenMail.
 */
package pe.draberex.util.correo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * STARTTLS in front of GreenMail, which has none: relays one client on 127.0.0.1 to GreenMail's
 * port, answers STARTTLS itself with the certificate in smtp-tls.p12 (the tests' trust store, see
 * pom.xml) and relays the rest of the dialogue out of TLS. It keeps what came before TLS.
 */
class StartTlsRelay {
    final ServerSocket server;
    /**
     * Written by the relay thread and read by the test thread, hence the synchronized
     * StringBuffer.
     */
    final StringBuffer clearText = new StringBuffer();
    /**
     * Volatile so the copy-back thread sees the switch from the plain stream to the TLS stream.
     */
    private volatile OutputStream toClient;

    StartTlsRelay(final int smtpPort) throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> relay(smtpPort));
        thread.setDaemon(true);
        thread.start();
    }

    private void relay(int smtpPort) {
        // Closing the listening socket after accept limits the relay to one client.
        try (ServerSocket listening = server; Socket client = listening.accept();
                Socket smtp = new Socket("127.0.0.1", smtpPort)) {
            // Set before the copy-back thread starts, so that thread never sees null.
            toClient = client.getOutputStream();
            Thread back = new Thread(() -> copyBack(smtp));
            back.setDaemon(true);
            back.start();
            InputStream in = client.getInputStream();
            // Each line keeps its CRLF and is forwarded unchanged. If the client closes first,
            // readLine throws and the relay ends.
            for (String line = readLine(in); !line.startsWith("STARTTLS"); line = readLine(in)) {
                clearText.append(line);
                smtp.getOutputStream().write(line.getBytes("ISO-8859-1"));
            }
            toClient.write("220 Ready to start TLS\r\n".getBytes("ISO-8859-1"));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(StartTlsRelay.class.getResourceAsStream("smtp-tls.p12"), "changeit".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            // This createSocket overload layers a server-mode TLS socket over the connected client
            // socket. With autoClose true, closing it also closes the client socket.
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, null, true);
            tls.startHandshake();
            // Swapped after the handshake, so GreenMail's replies to the client's post-TLS
            // commands are encrypted.
            toClient = tls.getOutputStream();
            InputStream fromClient = tls.getInputStream();
            byte[] buffer = new byte[4096];
            // Forwards decrypted client bytes until the client closes.
            for (int n; (n = fromClient.read(buffer)) > 0; ) {
                smtp.getOutputStream().write(buffer, 0, n);
            }
        } catch (Exception e) {
            // the client or GreenMail has gone
        }
    }

    private void copyBack(Socket smtp) {
        try {
            InputStream fromSmtp = smtp.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = fromSmtp.read(buffer)) > 0; ) {
                // Writes to the current client stream, plain or TLS.
                toClient.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Reads one byte at a time, so no byte after the STARTTLS line is consumed, and the TLS
     * handshake bytes stay unread for the SSL socket. ISO-8859-1 maps each byte to one character,
     * so forwarding loses nothing.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = 0; b != '\n'; ) {
            b = in.read();
            if (b < 0) {
                throw new IOException("closed before STARTTLS");
            }
            line.write(b);
        }
        return line.toString("ISO-8859-1");
    }
}
