/*
 * Checks the setup that ClienteWS gives its subclasses: endpoint, namespace, transport properties
 * shared with its HTTP connection, session keeping, and a mapping registry that can deserialize
 * xsd:string. ReniecWS only exposes the two constructors, so that the abstract class can be
 * instantiated.
 */
package pe.draberex.util.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.apache.soap.encoding.soapenc.StringDeserializer;
import org.apache.soap.util.xml.QName;
import org.junit.jupiter.api.Test;

class ClienteWSTest {

    /** ClienteWS is abstract; its subclasses build the calls. */
    static class ReniecWS extends ClienteWS {
        ReniecWS(Properties properties, String endpoint) {
            super(properties, endpoint);
        }

        ReniecWS(Properties properties, String endpoint, String namespaceURI) {
            super(properties, endpoint, namespaceURI);
        }
    }

    @Test
    void connectionAndRegistryOfTheClient() {
        Properties props = new Properties();
        // The proxy points at loopback; the test makes no call, so no proxy is needed.
        props.setProperty("oracle.soap.transport.http.proxyHost", "127.0.0.1");
        ReniecWS client = new ReniecWS(props, "http://127.0.0.1:8080/soap", "urn:reniec");
        assertEquals("http://127.0.0.1:8080/soap", client.getEndpoint());
        assertEquals("urn:reniec", client.getNamespaceURI());
        // The same properties object is kept and handed to the connection.
        assertSame(props, client.getTransportProperties());
        assertSame(props, client.getHttpConnection().getProperties());

        Properties other = new Properties();
        client.setTransportProperties(other);
        // Replacing the properties also replaces them on the connection that already exists.
        assertSame(other, client.getHttpConnection().getProperties());
        client.setMaintainSession(false);
        // The session flag is forwarded to the connection, and the client reads it back.
        assertTrue(!client.getHttpConnection().getMaintainSession());
        client.setMaintainSession(true);
        assertTrue(client.getMaintainSession());

        assertNotNull(client.getSmr());
        // The registry maps the 2001 XML Schema string type under SOAP encoding to
        // StringDeserializer.
        assertTrue(client.getSmr().queryDeserializer(
                new QName("http://www.w3.org/2001/XMLSchema", "string"),
                "http://schemas.xmlsoap.org/soap/encoding/") instanceof StringDeserializer);

        // With the two-argument constructor the namespace stays null.
        assertNull(new ReniecWS(props, "http://127.0.0.1:8080/soap").getNamespaceURI());
    }
}
