/*
 * Checks MimeEncoder's Base64 and quoted-printable codecs directly, and how MailMsgPart frames,
 * encodes and decodes parts. Every expected header and separator is spelled out with CRLF line
 * ends.
 */
package pe.draberex.util.correo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MimeEncoderTest {

    @Test
    void base64RoundTripsBinaryDataOverLinesOf76() {
        // Multiples of 7 cycle through many byte values, including negative bytes.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        String encoded = MimeEncoder.encodeB64(data);
        String[] lines = encoded.split("\r\n");
        assertEquals(76, lines[0].length());
        // Apart from the line breaks, the output must equal the JDK's Base64.
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded.replace("\r\n", ""));
        assertArrayEquals(data, MimeEncoder.decodeB64(encoded));
        // Decoding also accepts text with no line breaks.
        assertArrayEquals(new byte[] { 'a' }, MimeEncoder.decodeB64("YQ=="));
    }

    @Test
    void quotedPrintableEscapesAndBreaksSoftly() {
        // Each replace("", "x") puts an x around every digit, making 21 characters. The three runs
        // add 63 characters, enough to force a soft break.
        String text = "a=b\tc \u00f1" + "0123456789".replace("", "x") + "0123456789".replace("", "y")
                + "0123456789".replace("", "z");
        String encoded = MimeEncoder.encodeQuoted(text);
        // "=" and "ñ" become lower-case escapes (=3d, =f1), while the tab and space stay literal.
        assertTrue(encoded.startsWith("a=3db\tc =f1"), encoded);
        assertTrue(encoded.contains("=\r\n"), encoded);
        assertEquals(text, MimeEncoder.decodeQuoted(encoded));
    }

    @Test
    void multipartFramesItsChildren() {
        MailMsgPart text = new MailMsgPart();
        text.setData("hola", MimeEncoder.QUOTED);
        MailMsgPart file = new MailMsgPart();
        file.Name = "a.bin";
        file.FileName = "a.bin";
        file.setBinaryData(new byte[] { 1, 2, 3 });
        MailMsgPart root = new MailMsgPart();
        root.addPart(text);
        root.addPart(file);

        // The boundary sits on a continuation line indented by five spaces.
        assertEquals("Content-Type: Multipart/Mixed;\r\n     boundary=\"" + root.boundary + "\"", root.getHeader());
        String data = root.getData();
        // The first child part, the text, follows the opening boundary with its type and encoding
        // headers.
        assertTrue(data.startsWith("\r\n--" + root.boundary + "\r\nContent-Type: Text/Plain\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n\r\nhola"), data);
        // The file part carries its name and disposition headers, then its base64 bytes AQID.
        assertTrue(data.contains("name=\"a.bin\"\r\nContent-Disposition: attachment;\r\n"
                + "     filename=\"a.bin\"\r\nContent-Transfer-Encoding: base64\r\n\r\nAQID"), data);
        // The data ends with the closing boundary, which has two trailing dashes.
        assertTrue(data.endsWith("\r\n--" + root.boundary + "--"), data);
        // partCounter counts the children added.
        assertEquals(2, root.partCounter);
    }

    @Test
    void plainTextDoublesADotOnlyAtALineStart() {
        // the line is cut after 82 characters, just before the dot
        String longLine = new String(new char[82]).replace('\0', 'a') + ".fin\n.";
        MailMsgPart cut = new MailMsgPart();
        cut.setData(longLine, MimeEncoder.NO_ENCODE);
        // The result has no break before ".fin", so that dot is never doubled. Only dots after a
        // real newline become "..", each newline becomes CRLF, and one CRLF closes the text.
        assertEquals(longLine.replace("\n.", "\r\n..") + "\r\n", cut.getData());
    }

    @Test
    void codedDataIsDecodedOnceAndSaved(@TempDir File dir) throws Exception {
        MailMsgPart quoted = new MailMsgPart();
        quoted.Encoding = MimeEncoder.QUOTED;
        // Decodes to "a=3D" and keeps that decoded form.
        quoted.setCodedData("a=3D3D");
        assertEquals("a=3D", quoted.getData());
        // A second read returns the same text, so the decoded text is not decoded again.
        assertEquals("a=3D", quoted.getData());

        MailMsgPart text = new MailMsgPart();
        text.setData("hola", MimeEncoder.BASE64);
        // Text set with BASE64 still yields its raw bytes.
        assertArrayEquals("hola".getBytes(), text.getBinaryData());

        MailMsgPart binary = new MailMsgPart();
        binary.Encoding = MimeEncoder.BASE64;
        // The Base64 input spans two lines and decodes to 1, 2, 3, 4.
        binary.setCodedData("AQID\r\nBA==");
        File out = new File(dir, "out.bin");
        assertTrue(binary.saveToFile(out.getPath()));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(out.toPath()));
    }
}
