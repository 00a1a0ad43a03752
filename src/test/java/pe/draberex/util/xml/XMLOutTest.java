/*
 * Checks XMLOut, which renders beans or XML through an XSL file into a servlet response or into a
 * String, and builds fixed XML replies. The stylesheet path comes from XMLToolsTest.xslFile. The
 * expected outputs show it printing position:nuRecibo for each row and name=value for each extra
 * output parameter. Failures in building or writing are expected to reach the caller as
 * exceptions.
 */
package pe.draberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pe.draberex.util.web.ServletRun;

class XMLOutTest {

    @Test
    void beanListThroughAnXslIntoTheResponse(@TempDir File dir) throws Throwable {
        final String xsl = XMLToolsTest.xslFile(dir);
        final List recibos = Arrays.asList(XMLBeanWriterTest.recibo("1"), XMLBeanWriterTest.recibo("2"));
        assertEquals("<p>1:1;2:2;</p>", ServletRun.call("", null,
                (request, response) -> XMLOut.writeOutXML(response, recibos, xsl)).trim());

        final Hashtable out = new Hashtable();
        out.put("total", "2");
        // A single bean is rendered as one row, and the Hashtable entries appear after the rows.
        assertEquals("<p>1:7;total=2;</p>", ServletRun.call("", null, (request, response) ->
                XMLOut.writeOutXML(response, XMLBeanWriterTest.recibo("7"), xsl, out)).trim());
        // With a null response, getOutXML returns the transformed text instead of writing it.
        assertEquals("<p>1:1;2:2;total=2;</p>", XMLOut.getOutXML(null, recibos, xsl, out).trim());

        // The error reply goes through the same stylesheet, and the expected body keeps the XML
        // declaration.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p>ERROR</p>", ServletRun.call("", null,
                (request, response) -> XMLOut.writeXmlXslToXML(response, xsl, XMLOut.getXmlErrorString())));
        // A stylesheet file that does not exist makes writeXmlXslToXML throw inside the handler.
        ServletRun.call("", null, (request, response) -> assertThrows(Exception.class,
                () -> XMLOut.writeXmlXslToXML(response, new File(dir, "falta.xsl").getPath(), "<doc/>")));
    }

    @Test
    void failuresReachTheCaller(@TempDir File dir) throws Throwable {
        final String xsl = XMLToolsTest.xslFile(dir);
        final Hashtable badName = new Hashtable();
        // A key containing a space is not a valid element name, so building the output fails.
        badName.put("no valido", "1");
        assertThrows(RuntimeException.class, () -> XMLOut.getOutXML(null, new ArrayList(), xsl, badName));
        ServletRun.call("", null, (request, response) -> {
            // Taking the output stream first makes later output from XMLOut fail, so each call
            // below must throw.
            response.getOutputStream();
            assertThrows(RuntimeException.class, () -> XMLOut.writeOutXML(response, new ArrayList(), xsl));
            assertThrows(RuntimeException.class, () -> XMLOut.writeOutXML(response, new ArrayList(), xsl, badName));
            assertThrows(RuntimeException.class, () -> XMLOut.writeOutXML(response, "<doc/>"));
        });
    }

    @Test
    void fixedReplies() throws Exception {
        // The res element of the logout reply reads LOGOUT.
        assertEquals("LOGOUT", XMLTools.getResXmlString(XMLOut.getXmlLogoutString()));
        String mensaje = XMLOut.getXmlMensajeString("Clave vencida");
        assertEquals("MENSAJE", XMLTools.getResXmlString(mensaje));
        // The message text is placed at doc/out/param_out/mensaje.
        assertEquals("Clave vencida", XMLTools.getSingleNodeValueString(mensaje, "//doc/out/param_out/mensaje"));

        // Passing null gives an empty result skeleton that has a param_out to extend.
        String skeleton = XMLResultSetWriter.getXmlOutResultsetString(null);
        String added = XMLOut.getXmlAddParamOutString(skeleton, "reverso", "R1");
        assertEquals("R1", XMLTools.getSingleNodeValueString(added, "//doc/out/param_out/reverso"));
        // XML without the doc/out/param_out path is rejected.
        assertThrows(Exception.class, () -> XMLOut.getXmlAddParamOutString("<otro/>", "a", "b"));
    }
}
