/*
 * Stand-in for Oracle's SOAP HTTP transport, which no registry serves. Apache SOAP's
 * SOAPHTTPConnection does the HTTP transport; this adds only the transport properties that
 * ClienteWS hands in.
 */
package oracle.soap.transport.http;

import java.util.Properties;

import org.apache.soap.transport.http.SOAPHTTPConnection;

public class OracleSOAPHTTPConnection extends SOAPHTTPConnection {
    private Properties properties;

    public void setProperties(Properties properties) {
        // Only stored, never used to send, unlike Oracle's.
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
