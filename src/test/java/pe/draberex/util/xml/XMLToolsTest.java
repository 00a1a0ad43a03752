/*
 * Exercises the XPath helpers and XSLT runners over the doc layout of in/param_in, out/param_out,
 * out/param_list/resultado/row and res. The tests cover fixed-document reads and node additions, a
 * stylesheet from a temp file applied to a string directly and through a servlet facade, and a DOM
 * built from beans plus a key-value table.
 */
package pe.draberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pe.draberex.util.web.ServletFacade;
import pe.draberex.util.web.ServletRun;

class XMLToolsTest {
    /**
     * Prints each row as id:nuRecibo;, then each child of param_out as name=value;, then the text
     * of res, all in one p element. On DOC, whose param_out is empty, that gives 1:9;OK.
     */
    static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"html\"/><xsl:template match=\"/\"><p>"
            + "<xsl:for-each select=\"//row\"><xsl:value-of select=\"@id\"/>:<xsl:value-of select=\"nuRecibo\"/>;"
            + "</xsl:for-each><xsl:for-each select=\"//param_out/*\"><xsl:value-of select=\"name()\"/>="
            + "<xsl:value-of select=\".\"/>;</xsl:for-each><xsl:value-of select=\"//res\"/></p></xsl:template>"
            + "</xsl:stylesheet>";

    static String xslFile(File dir) throws Exception {
        File file = new File(dir, "lista.xsl");
        Files.write(file.toPath(), XSL.getBytes("UTF-8"));
        return file.getPath();
    }

    private static final String DOC = "<doc><in><param_in><nuRecibo>25</nuRecibo></param_in></in>"
            + "<out><param_out/><param_list><resultado orows=\"1\"><row id=\"1\"><nuRecibo>9</nuRecibo></row>"
            + "</resultado></param_list></out><res>OK</res></doc>";

    @Test
    void readsAndWritesByXPath() throws Exception {
        Document doc = XMLTools.getDocument(DOC);
        assertEquals("25", XMLTools.getSingleNodeValue(doc, "//doc/in/param_in/nuRecibo"));
        // On a Document, a path that matches nothing gives an empty string, while the
        // string-taking variant just below throws for such a path.
        assertEquals("", XMLTools.getSingleNodeValue(doc, "//doc/nada"));
        assertEquals("25", XMLTools.getSingleNodeValueString(DOC, "//param_in/nuRecibo"));
        assertThrows(Exception.class, () -> XMLTools.getSingleNodeValueString(DOC, "//nada"));
        assertEquals("1", XMLTools.getAttribute(doc, "//resultado", "orows"));
        assertEquals("1", XMLTools.getAttributeString(DOC, "//row", "id"));
        assertEquals("OK", XMLTools.getResXmlString(DOC));
        // setResXmlString appends to the text of res rather than replacing it, so OK plus MAS
        // reads back as OKMAS.
        assertEquals("OKMAS", XMLTools.getResXml(XMLTools.getDocument(XMLTools.setResXmlString(DOC, "MAS"))));

        // With no parent path, the new node goes under //doc/in/param_in. The four-argument form
        // takes the parent path first and throws when it matches nothing.
        String added = XMLTools.addNodeInValueString(DOC, "coAgencia", "VISA1");
        assertEquals("VISA1", XMLTools.getSingleNodeValueString(added, "//doc/in/param_in/coAgencia"));
        added = XMLTools.addNodeInValueString("//doc/out/param_out", DOC, "total", "3");
        assertEquals("3", XMLTools.getSingleNodeValueString(added, "//param_out/total"));
        assertThrows(Exception.class, () -> XMLTools.addNodeInValueString("//nada", DOC, "a", "b"));
    }

    @Test
    void transformsWithAnXslFile(@TempDir File dir) throws Throwable {
        String xsl = xslFile(dir);
        // Though the stylesheet asks for html output, this helper puts an XML declaration and a
        // newline ahead of the result.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p>1:9;OK</p>",
                XMLTools.getTransformerXmlString(xsl, DOC));
        // Writing through a ServletFacade made from the request and response that ServletRun.call
        // hands in gives the same text once trimmed.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<p>1:9;OK</p>", ServletRun.call("", null, (request, response) ->
                XMLTools.writeXMLToString(new ServletFacade(request, response), xsl, DOC)).trim());
    }

    @Test
    void domTransformAndSortedOutputs(@TempDir File dir) throws Exception {
        // The two beans become rows with ids 1 and 2, as the 1:5;2:6 part of the expected output
        // shows.
        org.w3c.dom.Document list = XMLBeanWriter.getXmlOutList(
                Arrays.asList(XMLBeanWriterTest.recibo("5"), XMLBeanWriterTest.recibo("6")));
        // The keys go in as zeta then alfa, yet the expected output lists alfa first.
        Hashtable out = new Hashtable();
        out.put("zeta", "2");
        out.put("alfa", "1");
        XMLWriter.appStringOutToXml(list, out);
        assertEquals("<p>1:5;2:6;alfa=1;zeta=2;</p>", XMLWriter.htmlTransformNode(xslFile(dir), list).trim());
        // A stylesheet path with no file behind it gives an empty string rather than an exception.
        assertEquals("", XMLWriter.htmlTransformNode(new File(dir, "falta.xsl").getPath(), list));
        assertTrue(XMLWriter.generaTextoXML(list).contains("<alfa>1</alfa>\n"));
    }
}
