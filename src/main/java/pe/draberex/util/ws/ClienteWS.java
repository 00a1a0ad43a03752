/*
 * Abstract base for SOAP web-service clients that holds one Oracle SOAP HTTP connection, an Apache
 * SOAP mapping registry, an endpoint and an optional namespace URI. The constructor applies the
 * given transport properties to the connection and creates an empty registry, and subclasses reach
 * both through getHttpConnection and getSmr.
 */
package pe.draberex.util.ws;

import java.util.Properties;

import oracle.soap.transport.http.OracleSOAPHTTPConnection;

import org.apache.soap.encoding.SOAPMappingRegistry;

public abstract class ClienteWS {
    /**
     * Created with the instance and never replaced, so every property and session setting made
     * through the setters acts on this one connection.
     */
    private OracleSOAPHTTPConnection m_httpConnection =
        new OracleSOAPHTTPConnection();
    private SOAPMappingRegistry m_smr;

    private String _endpoint;
    private String _namespaceURI;

    public ClienteWS(Properties properties, String endpoint) {
        super();
        m_httpConnection.setProperties(properties);
        m_smr = new SOAPMappingRegistry();
        _endpoint = endpoint;
    }

    public ClienteWS(Properties properties, String endpoint, String namespaceURI) {
        this(properties, endpoint);
        // Left null when the two-argument constructor is used.
        _namespaceURI = namespaceURI;
    }

    public String getEndpoint() {
        return _endpoint;
    }

    public void setEndpoint(String _endpoint) {
        this._endpoint = _endpoint;
    }

    public String getNamespaceURI() {
        return _namespaceURI;
    }

    public void setNamespaceURI(String _namespaceURI) {
        this._namespaceURI = _namespaceURI;
    }

    public void setMaintainSession(boolean maintainSession) {
        m_httpConnection.setMaintainSession(maintainSession);
    }

    public boolean getMaintainSession() {
        return m_httpConnection.getMaintainSession();
    }

    public void setTransportProperties(Properties props) {
        m_httpConnection.setProperties(props);
    }

    public Properties getTransportProperties() {
        return m_httpConnection.getProperties();
    }

    public OracleSOAPHTTPConnection getHttpConnection() {
        return m_httpConnection;
    }

    public SOAPMappingRegistry getSmr() {
        return m_smr;
    }

}
