/*
 * Checks how XMLBeanWriter turns beans into the doc/in/out/res XML layout. A list becomes numbered
 * row elements under resultado. A single bean becomes the param_in of a full document, with String
 * arrays joined by "|".
 */
package pe.draberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLBeanWriterTest {

    /**
     * The fields start set and there are only getters, so the output shows read-only properties
     * and array joining.
     */
    public static class Persona {
        private String nombre = "Ana";
        private String[] telefonos = { "111", "222" };

        public String getNombre() { return nombre; }
        public String[] getTelefonos() { return telefonos; }
    }

    static ReciboDTO recibo(String nu) {
        ReciboDTO recibo = new ReciboDTO();
        recibo.setNuRecibo(nu);
        return recibo;
    }

    @Test
    void listBecomesRowsWithoutClass() throws Exception {
        Document doc = XMLBeanWriter.getXmlOutList(Arrays.asList(recibo("1"), recibo("2")));
        Element resultado = (Element) doc.getElementsByTagName("resultado").item(0);
        // orows holds the row count, and each row's id is its one-based position.
        assertEquals("2", resultado.getAttribute("orows"));
        Element second = (Element) resultado.getElementsByTagName("row").item(1);
        assertEquals("2", second.getAttribute("id"));
        assertEquals("2", second.getElementsByTagName("nuRecibo").item(0).getTextContent());
        // Rows built from a list carry no class element.
        assertEquals(0, doc.getElementsByTagName("class").getLength());
        // The count fixes how many child nodes each ReciboDTO row gets.
        assertEquals(21, second.getChildNodes().getLength());
    }

    @Test
    void oneBeanAsDocInOut() throws Exception {
        String xml = XMLBeanWriter.getBeanToXmlDocString(new Persona());
        // The exact text fixes the declaration, the element order, the empty class element and the
        // empty out and res parts.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc><in><param_in><class></class>"
                + "<nombre>Ana</nombre><telefonos>111|222</telefonos></param_in></in>"
                + "<out><param_out/><param_list/></out><res/></doc>", xml);

        String text = XMLBeanWriter.getBeanToXmlString(recibo("7"));
        assertTrue(text.contains("<nuRecibo>7</nuRecibo>"), text);
        // The string form omits the class element but still includes the out section.
        assertTrue(!text.contains("<class"), text);
        assertTrue(text.contains("<out>"), text);
    }
}
