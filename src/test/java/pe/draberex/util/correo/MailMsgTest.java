/*
 * Drives MailMsg's own SMTP client against a GreenMail server on port 3025. For authentication it
 * goes through StartTlsRelay, and for failure replies it uses throwaway sockets that answer from a
 * script. The message helper builds a one-recipient message with a quoted-printable text part.
 * Each test changes only the port, the credentials or the extra parts it needs. mail() returns 0
 * on success, the server's reply code on a refusal, and -1 when the connection fails, is dropped
 * or times out.
 */
package pe.draberex.util.correo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailMsgTest {
    /**
     * The port GreenMail listens on. PORT + 1 is assumed to have no listener.
     */
    private static final int PORT = 3025;
    private GreenMail server;

    @TempDir
    File dir;

    @BeforeEach
    void start() {
        server = new GreenMail(new ServerSetup(PORT, "127.0.0.1", "smtp"));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private MailMsg message() {
        MailMsg m = new MailMsg();
        m.smtpServer = "127.0.0.1";
        m.smtpPort = PORT;
        m.from = "sender@mail.example";
        m.addRecipient("uno@mail.example");
        m.subject = "Prueba";
        MailMsgPart text = new MailMsgPart();
        // "ñ" and the tab make the quoted-printable part carry escaped and literal characters.
        text.setData("precio = 10\tmañana", MimeEncoder.QUOTED);
        m.addPart(text);
        return m;
    }

    @Test
    void sendsTextAndAttachmentToEveryAddress() throws Exception {
        // 300 bytes hold every byte value from 0 to 255, with some repeated, so the attachment
        // test covers all of them.
        File file = new File(dir, "datos.bin");
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(file.toPath(), data);
        MailMsg m = message();
        m.nameFrom = "Remitente";
        m.addRecipient("dos@mail.example");
        m.addCC("copia@mail.example");
        m.addCC("copia2@mail.example");
        m.addBCC("oculta@mail.example");
        // addFile adds its part in call order, so the attachment becomes part 1, after the text
        // and before the plain lines part.
        assertTrue(m.addFile(file));
        MailMsgPart lines = new MailMsgPart();
        lines.setData("uno\n.\ndos", MimeEncoder.NO_ENCODE);
        m.addPart(lines);
        final List steps = new ArrayList();
        // The listener collects each progress line, so the test can check that the DATA and BYE
        // steps were reported.
        m.liste = new ProgressSMTPListener() {
            public void progressText(String text) {
                steps.add(text);
            }
        };

        // a zone where it is now past noon, so a 12-hour clock would show in the Date header
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes local time 15:xx. At 09 UTC the zone is GMT+6; at 20 UTC it
        // is GMT-5.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (utcHour <= 15 ? "+" : "-") + Math.abs(15 - utcHour)));
        try {
            // The default zone is restored even when sending fails, so other tests are unaffected.
            assertEquals(0, m.mail());
        } finally {
            TimeZone.setDefault(zone);
        }

        assertTrue(steps.contains("DATA...") && steps.contains("BYE"), steps.toString());
        MimeMessage[] received = server.getReceivedMessages();
        // One copy per recipient: 2 To, 2 CC and 1 BCC give 5.
        assertEquals(5, received.length);
        MimeMessage got = received[0];
        assertEquals("Prueba", got.getSubject());
        // Characters 9 to 12 of the Date header, as MailMsg writes it, must read " 15:", showing a
        // 24-hour clock.
        assertEquals(" 15:", got.getHeader("Date", null).substring(9, 13));
        // The zone offset written in the header must match the local time, otherwise the parsed
        // date drifts by hours from now.
        assertTrue(Math.abs(got.getSentDate().getTime() - System.currentTimeMillis()) < 120000,
                got.getHeader("Date", null));
        for (int i = 0; i < received.length; i++) {
            // The BCC address must not show in any header of any copy, including the copy
            // delivered to it.
            assertFalse(Collections.list(received[i].getAllHeaderLines()).toString().contains("oculta"));
        }
        assertEquals("[uno@mail.example, dos@mail.example]",
                Arrays.toString(got.getRecipients(Message.RecipientType.TO)));
        assertEquals("[copia@mail.example, copia2@mail.example]",
                Arrays.toString(got.getRecipients(Message.RecipientType.CC)));
        assertEquals("Remitente", ((javax.mail.internet.InternetAddress) got.getFrom()[0]).getPersonal());
        Multipart body = (Multipart) got.getContent();
        assertEquals(3, body.getCount());
        // The NO_ENCODE part arrives with CRLF line ends, and its lone dot line arrives as a
        // single dot.
        assertEquals("uno\r\n.\r\ndos", ((String) body.getBodyPart(2).getContent()).trim());
        // The quoted-printable text decodes back to the original tab and "ñ".
        assertEquals("precio = 10\tmañana", ((String) body.getBodyPart(0).getContent()).trim());
        BodyPart attached = body.getBodyPart(1);
        assertEquals("datos.bin", attached.getFileName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = attached.getInputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        // Reads the attachment byte by byte and compares it with all 300 original bytes.
        assertArrayEquals(data, bytes.toByteArray());
    }

    @Test
    void logsInWithLoginAndWithPlainOnlyThroughTls() throws Exception {
        // NUL + login + NUL + password pass 57 bytes, more than one line of the encoder's Base64
        String user = "facturacion.electronica@empresa-grande.com.pe";
        // GreenMail takes the mailbox, then the login name and password that AUTH must present.
        server.setUser("sender@mail.example", user, "Clave-Segura-2026");
        // Each relay serves a single client, so a new one is made for each send.
        StartTlsRelay relay = new StartTlsRelay(PORT);
        MailMsg login = message();
        login.smtpPort = relay.server.getLocalPort();
        login.autMethod = login.AUTH_LOGIN;
        login.authUser = user;
        login.authPwd = "Clave-Segura-2026";
        assertEquals(0, login.mail(), login.smtpStatus);
        // The relay records only what came before STARTTLS, so no AUTH there shows that MailMsg
        // authenticates only after switching to TLS.
        assertFalse(relay.clearText.toString().contains("AUTH"), relay.clearText.toString());

        relay = new StartTlsRelay(PORT);
        MailMsg plain = message();
        plain.smtpPort = relay.server.getLocalPort();
        plain.autMethod = plain.AUTH_PLAIN;
        plain.authUser = user;
        plain.authPwd = "Clave-Segura-2026";
        assertEquals(0, plain.mail(), plain.smtpStatus);
        // Both logins delivered, one message each.
        assertEquals(2, server.getReceivedMessages().length);

        // GreenMail itself has no STARTTLS, so it gets no credentials
        MailMsg clear = message();
        clear.autMethod = clear.AUTH_PLAIN;
        clear.authUser = user;
        clear.authPwd = "Clave-Segura-2026";
        // Sent straight to GreenMail, which offers no STARTTLS, PLAIN authentication fails and no
        // message is added.
        assertNotEquals(0, clear.mail());
        assertEquals(2, server.getReceivedMessages().length);
    }

    @Test
    void wrongPasswordGivesTheServerReply() throws Exception {
        server.setUser("sender@mail.example", "usuario", "clave");
        StartTlsRelay relay = new StartTlsRelay(PORT);
        MailMsg m = message();
        m.smtpPort = relay.server.getLocalPort();
        m.autMethod = m.AUTH_LOGIN;
        m.authUser = "usuario";
        m.authPwd = "otra";
        // A rejected login returns GreenMail's 535 reply code.
        assertEquals(535, m.mail());
    }

    /**
     * Greets a client on 127.0.0.1 with the first reply and answers each line it reads with the
     * next; a null reply closes the connection there. Then it reads on, and tells whether the
     * client closed the connection within a minute.
     */
    private static CompletableFuture<Boolean> serve(final ServerSocket server, final String... replies) {
        return CompletableFuture.supplyAsync(() -> {
            // Accepts one client and then closes the listening socket, so each ServerSocket serves
            // once.
            try (ServerSocket listening = server; Socket client = listening.accept()) {
                // A minute with no input from the client ends the read in an IOException, and the
                // future completes false.
                client.setSoTimeout(60000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
                for (int i = 0; i < replies.length; i++) {
                    if (i > 0) {
                        // After the greeting, each reply waits for one client line. What that line
                        // says is not checked.
                        in.readLine();
                    }
                    // Returning here closes the socket mid-dialogue, which mimics a server that
                    // drops the client.
                    if (replies[i] == null) {
                        return false;
                    }
                    client.getOutputStream().write((replies[i] + "\r\n").getBytes("US-ASCII"));
                }
                // Drains input until the client closes its side, which is what a true result
                // reports.
                while (in.readLine() != null) {
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private MailMsg to(ServerSocket server) {
        MailMsg m = message();
        m.smtpPort = server.getLocalPort();
        return m;
    }

    @Test
    void aRefusalClosesTheConnectionAndADroppedOneIsAFailure() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The first client command is refused with 550.
        CompletableFuture<Boolean> closed = serve(server, "220 hola", "550 no");
        // mail() returns the refusal code.
        assertEquals(550, to(server).mail());
        // Shows that MailMsg closed the connection after the refusal rather than leaving it open.
        assertTrue(closed.get());

        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The server hangs up right after the greeting.
        serve(server, "220 hola", null);
        assertEquals(-1, to(server).mail());
    }

    @Test
    void noReplyWithinTheTimeoutIsAFailure() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Only the greeting is sent. The script then keeps reading without replying, so the
        // client's own timeout must end the send.
        serve(server, "220 hola");
        assertEquals(-1, to(server).mail());
    }

    @Test
    void noServerGivesMinusOne() {
        MailMsg m = message();
        // Nothing listens here, so the connection attempt fails.
        m.smtpPort = PORT + 1;
        assertEquals(-1, m.mail());
        assertTrue(m.smtpStatus.startsWith("unable to connect"), m.smtpStatus);
    }
}
