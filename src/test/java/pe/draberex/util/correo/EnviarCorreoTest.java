/*
 * Builds an EnviarCorreo with a fixed subject, HTML body and content type, and sends it to a
 * GreenMail server started before each test and stopped after it. Each test then inspects the
 * messages the server stored.
 */
package pe.draberex.util.correo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import pe.draberex.util.general.StringUtil;

/**
 * EnviarCorreo sets only mail.smtp.host, so the test server listens on 127.0.0.1:25.
 */
class EnviarCorreoTest {
    private GreenMail server;

    @BeforeEach
    void start() {
        server = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Splits the addresses with StringUtil.getTokens, which keeps empty tokens, so a trailing
     * semicolon would add an empty address.
     */
    private EnviarCorreo mail(String destinos) {
        EnviarCorreo mail = new EnviarCorreo();
        mail.setServidor("127.0.0.1");
        mail.setOrigen("usuario@correo.example");
        mail.setDestinos(StringUtil.getTokens(destinos, ";"));
        mail.setAsunto("just testing...");
        mail.setContenido("<b>body test</b>");
        mail.setTipoContenido("text/html");
        return mail;
    }

    @Test
    void sendsToEveryToAndBccAddress() throws Exception {
        EnviarCorreo mail = mail("uno@correo.example;dos@correo.example");
        mail.setDestinosOcultos(new String[] { "oculto@correo.example" });
        mail.enviar();

        MimeMessage[] received = server.getReceivedMessages();
        // GreenMail stores one copy per recipient, so two To addresses plus one Bcc address give 3
        // messages.
        assertEquals(3, received.length);
        assertEquals("just testing...", received[0].getSubject());
        assertEquals("<b>body test</b>", received[0].getContent());
        assertTrue(received[0].getContentType().startsWith("text/html"));
        // Only the two To addresses are listed in the headers, although the Bcc address still
        // receives a copy.
        assertEquals(2, received[0].getAllRecipients().length);
    }

    @Test
    void malformedAddressIsRefused() {
        assertThrows(AddressException.class, () -> mail("uno@@correo example").enviar());
        // Nothing is stored when an address is refused.
        assertEquals(0, server.getReceivedMessages().length);
    }
}
