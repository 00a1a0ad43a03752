/*
 * Checks that Codificador turns strings and byte arrays into Base64 text that ends in CRLF, cuts
 * long output into lines, and decodes it back.
 */
package pe.draberex.util.autentificacion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CodificadorTest {

    @Test
    void passwordAndBytesRoundTrip() {
        String coded = Codificador.codifica("secreto");
        // Even a value shorter than one line carries a trailing CRLF.
        assertEquals("c2VjcmV0bw==\r\n", coded);
        assertEquals("secreto", Codificador.deCodifica(coded));
        assertEquals("AQID\r\n", Codificador.codifica(new byte[] { 1, 2, 3 }));
    }

    @Test
    void longValuesAreCutIntoLinesOf76() {
        // 100 characters give 136 Base64 characters, so the output splits into a line of 76 and a
        // line of 60.
        String text = new String(new char[100]).replace((char) 0, 'x');
        String coded = Codificador.codifica(text);
        String[] lines = coded.split("\r\n");
        assertEquals(76, lines[0].length());
        assertTrue(coded.endsWith("\r\n"));
        assertEquals(text, Codificador.deCodifica(coded));
    }

    @Test
    void decodingTrimsBlanks() {
        assertEquals("secreto", Codificador.deCodifica("  c2VjcmV0bw==  \n"));
    }
}
