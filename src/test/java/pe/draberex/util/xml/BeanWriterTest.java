/*
 * Checks BeanWriter, which fills JavaBeans from result-set columns or request parameters, matching
 * names regardless of case, and copyBeanProperties, which copies one bean into a new instance.
 * Pedido is the target bean, with int, boolean and String array properties to exercise conversion.
 * Each result-set test opens its own in-memory H2 database under a different name, and the request
 * test runs inside ServletRun.
 */
package pe.draberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import pe.draberex.util.web.ServletRun;

class BeanWriterTest {

    /**
     * Public and static with an implicit no-arg constructor, so BeanWriter can create it from its
     * class or class name.
     */
    public static class Pedido {
        private String nuPedido;
        private int cantidad;
        private int costo;
        private boolean pagado;
        private String[] items;

        public String getNuPedido() { return nuPedido; }
        public void setNuPedido(String nuPedido) { this.nuPedido = nuPedido; }
        public int getCantidad() { return cantidad; }
        public void setCantidad(int cantidad) { this.cantidad = cantidad; }
        public int getCosto() { return costo; }
        public void setCosto(int costo) { this.costo = costo; }
        public boolean isPagado() { return pagado; }
        public void setPagado(boolean pagado) { this.pagado = pagado; }
        public String[] getItems() { return items; }
        public void setItems(String[] items) { this.items = items; }
    }

    @Test
    void rowsBecomeBeans() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:beanwriter");
        // Column OTRO has no matching property. COSTO, PAGADO and ITEMS have no column and keep
        // their defaults.
        conn.createStatement().execute("CREATE TABLE pedido (NUPEDIDO VARCHAR(10), CANTIDAD INT, OTRO VARCHAR(5))");
        PreparedStatement insert = conn.prepareStatement("INSERT INTO pedido VALUES (?, ?, ?)");
        for (int i = 1; i <= 2; i++) {
            insert.setString(1, "P" + i);
            insert.setInt(2, i * 10);
            insert.setString(3, null);
            insert.executeUpdate();
        }
        // The bean class is given as a name here and as a Class object in the next test.
        BeanWriter writer = new BeanWriter(conn.createStatement().executeQuery(
                "SELECT * FROM pedido ORDER BY NUPEDIDO"), Pedido.class.getName());
        // One bean is built per row in query order, so index 1 holds P2 with 20.
        List beans = writer.getMyDTOs();
        conn.close();

        assertEquals(2, beans.size());
        assertEquals("P2", ((Pedido) beans.get(1)).getNuPedido());
        assertEquals(20, ((Pedido) beans.get(1)).getCantidad());
        // After a list is built, getObjetoBean stays null.
        assertNull(writer.getObjetoBean());
    }

    @Test
    void aNullIntLeavesItsPropertyAloneAndAFailingResultSetIsReported() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:beanwriternull");
        conn.createStatement().execute("CREATE TABLE pedido (CANTIDAD INT, COSTO INT)");
        conn.createStatement().execute("INSERT INTO pedido VALUES (3, NULL)");
        Pedido pedido = (Pedido) new BeanWriter(conn.createStatement().executeQuery(
                "SELECT * FROM pedido"), Pedido.class).getObjetoBean();
        assertEquals(3, pedido.getCantidad());
        // A SQL NULL in an int column leaves the property at its default 0 instead of failing.
        assertEquals(0, pedido.getCosto());

        final ResultSet closed = conn.createStatement().executeQuery("SELECT * FROM pedido");
        closed.close();
        conn.close();
        // Reading a closed result set fails, and BeanWriter passes this on as an unchecked
        // exception.
        assertThrows(RuntimeException.class, () -> new BeanWriter(closed, Pedido.class));
    }

    @Test
    void requestParametersFillABean() throws Throwable {
        // Parameter names match regardless of case (nupedido, CANTIDAD). A repeated parameter
        // gives its first value to a String property and all values, in order, to a String array.
        ServletRun.call("nupedido=P7&nupedido=P8&CANTIDAD=3&pagado=true&items=a&items=b", null, (request, response) -> {
            BeanWriter writer = new BeanWriter(request, Pedido.class);
            Pedido pedido = (Pedido) writer.getObjetoBean();
            assertEquals("P7", pedido.getNuPedido());
            assertEquals(3, pedido.getCantidad());
            // The text "true" is converted to the boolean property.
            assertEquals(true, pedido.isPagado());
            assertArrayEquals(new String[] { "a", "b" }, pedido.getItems());

            Pedido existing = new Pedido();
            // Given an instance, BeanWriter fills that object in place and returns the same
            // reference.
            assertSame(existing, new BeanWriter(request, existing).getObjetoBean());
            assertEquals("P7", existing.getNuPedido());
        });
    }

    @Test
    void copiesPropertiesIntoANewBean() {
        ReciboDTO recibo = new ReciboDTO();
        recibo.setNuRecibo("000002560");
        recibo.setPreNom("JUAN");
        // The copy is a fresh instance of the given class carrying the source's property values.
        ReciboDTO copy = (ReciboDTO) BeanWriter.copyBeanProperties(recibo, ReciboDTO.class);
        assertEquals("000002560", copy.getNuRecibo());
        assertEquals("JUAN", copy.getPreNom());
    }
}
