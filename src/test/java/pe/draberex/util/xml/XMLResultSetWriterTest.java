/*
 * Checks that a JDBC result set becomes the doc XML. An in-memory H2 table holds one row whose
 * second column is null. That row is read into a resultado element, then queried again and
 * appended. The column-name mapping and the skeleton built for a null result set are checked last.
 */
package pe.draberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;

class XMLResultSetWriterTest {

    @Test
    void rowsBecomeTheDocXml() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:resultset");
        conn.createStatement().execute("CREATE TABLE recibo (NU_RECIBO VARCHAR(10), PRE_NOM VARCHAR(10))");
        PreparedStatement insert = conn.prepareStatement("INSERT INTO recibo VALUES (?, ?)");
        insert.setString(1, "0001");
        // The null column reads back below as empty text, but valueOf gives the same for an empty
        // element and for no element at all.
        insert.setString(2, null);
        insert.executeUpdate();
        String sql = "SELECT * FROM recibo";

        String xml = XMLResultSetWriter.getXmlOutResultsetString(conn.createStatement().executeQuery(sql));
        Document doc = XMLTools.getDocument(xml);
        assertEquals("1", doc.valueOf("//resultado/@orows"));
        assertEquals("0001", doc.valueOf("//resultado/row[@id='1']/nuRecibo"));
        assertEquals("", doc.valueOf("//resultado/row/preNom"));

        // The first write consumed its ResultSet, so appending needs a fresh query, and the result
        // holds two resultado elements.
        xml = XMLResultSetWriter.getXmlAddResultsetString(xml, conn.createStatement().executeQuery(sql));
        assertEquals("2", XMLTools.getDocument(xml).valueOf("count(//param_list/resultado)"));
        conn.close();

        assertEquals("nuRecibo", XMLResultSetWriter.getColumToTag("NU_RECIBO"));
        assertEquals("<doc><in><param_in/></in><out><param_out/><param_list><resultado/></param_list>"
                + "</out><res/></doc>", XMLResultSetWriter.getXmlOutResultset(null).getRootElement().asXML());
    }
}
