/*
 * Checks DOMParser, which finds every element with a given name in an XML string and turns each
 * into a bean by matching child element names to properties. Given a class, it makes one new bean
 * per element. Given an instance, it refills that same object for each element. A missing element
 * name or malformed text raises a RuntimeException.
 */
package pe.draberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class DOMParserTest {
    /**
     * The second param_in has only nuRecibo. esPago holds the literal text null, and
     * dniRegistrador is empty, to show how each is mapped.
     */
    private static final String XML = "<doc><in>"
            + "<param_in><nuRecibo>000002560</nuRecibo><coAgencia>VISA1</coAgencia><esPago>null</esPago>"
            + "<dniRegistrador></dniRegistrador></param_in>"
            + "<param_in><nuRecibo>000002561</nuRecibo></param_in></in></doc>";

    @Test
    void elementsBecomeBeans() {
        List beans = new DOMParser(XML, "param_in", ReciboDTO.class).getMyDTOs();
        assertEquals(2, beans.size());
        ReciboDTO first = (ReciboDTO) beans.get(0);
        assertEquals("000002560", first.getNuRecibo());
        assertEquals("VISA1", first.getCoAgencia());
        // The text "null" stays a string, not a null reference.
        assertEquals("null", first.getEsPago());
        assertEquals("", first.getDniRegistrador());
        // preNom has no element at all and still reads as an empty string.
        assertEquals("", first.getPreNom());
        assertEquals("000002561", ((ReciboDTO) beans.get(1)).getNuRecibo());
        // Each element gets its own bean when a class is given.
        assertNotSame(beans.get(0), beans.get(1));
    }

    @Test
    void anInstanceIsFilledInPlace() {
        ReciboDTO recibo = new ReciboDTO();
        List beans = new DOMParser(XML, "param_in", recibo).getMyDTOs();
        assertSame(recibo, beans.get(0));
        // The list holds the same instance twice, so it ends with the last element's values.
        assertSame(recibo, beans.get(1));
        assertEquals("000002561", recibo.getNuRecibo());
    }

    @Test
    void anEmptyIntLeavesItsPropertyAlone() {
        BeanWriterTest.Pedido pedido = (BeanWriterTest.Pedido) new DOMParser(
                "<doc><pedido><cantidad>3</cantidad><costo></costo></pedido></doc>", "pedido",
                BeanWriterTest.Pedido.class).getMyDTOs().get(0);
        assertEquals(3, pedido.getCantidad());
        // An empty element for an int property leaves it at 0 instead of failing on number
        // parsing.
        assertEquals(0, pedido.getCosto());
    }

    @Test
    void missingPathOrTextThatIsNoXml() {
        // The message names the element that was not found.
        assertEquals("Se esperaba un elemento 'param_out'", assertThrows(RuntimeException.class,
                () -> new DOMParser(XML, "param_out", ReciboDTO.class)).getMessage());
        // An unclosed document is rejected as malformed.
        assertThrows(RuntimeException.class, () -> new DOMParser("<doc>", "param_in", ReciboDTO.class));
    }
}
