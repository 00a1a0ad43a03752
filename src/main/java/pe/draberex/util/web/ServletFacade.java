/*
 * Wraps one servlet request/response pair so that callers read parameters, attributes, session
 * attributes and cookies, and set response output, through a single object. The constructor takes
 * snapshots of the existing session, its id, the client address and the cookie array, without
 * creating a session. The session, id, address and cookie getters read those snapshots instead of
 * asking the request again. Session writers create a session when none exists, while
 * getSessionAttribute returns null instead. writeOutXML writes a whole body and then closes the
 * writer, so it must be the last write to the response.
 */
package pe.draberex.util.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServletFacade {
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected HttpSession session;
    private String remoteAddr;
    protected String idSession;
    protected Cookie[] cookies;

    public ServletFacade(HttpServletRequest request,
                         HttpServletResponse response) {
        this.request = request;
        this.response = response;
        // Passing false means building the facade never creates a session, so this stays null
        // until createSession, setSessionAttribute or removeAttribute runs.
        this.session = request.getSession(false);
        this.remoteAddr = request.getRemoteAddr();
        // Captured only once here, and createSession does not update it, so getIDSession stays
        // null for a session this facade creates later.
        this.idSession = session != null ? session.getId() : null;
        this.cookies = request.getCookies();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        return session;
    }

    public Enumeration requestParameterNames() {
        return request.getParameterNames();
    }

    public Enumeration requestAttributesNames() {
        return request.getAttributeNames();
    }

    public Enumeration sessionAttributesNames() {
        return session.getAttributeNames();
    }

    public String getRequestParameter(String name) {
        return getRequestParameter(name, "");
    }

    /**
     * Only a missing parameter gets the default: with default "x", no parameter gives "x", while
     * "?a=" gives "".
     */
    public String getRequestParameter(String name, String valorDefecto) {
        return request.getParameter(name) == null ? valorDefecto : request.getParameter(name);
    }

    public String[] getRequestParameterValues(String name) {
        return request.getParameterValues(name);
    }

    public void setRequestAttribute(String name, Object value) {
        request.setAttribute(name, value);
    }

    public Object getRequestAttribute(String name) {
        return request.getAttribute(name);
    }

    /**
     * True only for a session the client has already joined; a session created during this request
     * reports isNew and counts as absent.
     */
    public boolean hasSession() {
        return session != null && !session.isNew();
    }

    public void createSession() {
        session = request.getSession(true);
    }

    public void invalidateSession() {
        if (session != null) {
            session.invalidate();
        }
    }

    public Object getSessionAttribute(String name) {
        if (session == null) {
            return null;
        }
        return session.getAttribute(name);
    }

    public void setSessionAttribute(String name, Object value) {
        if (session == null) {
            createSession();
        }
        session.setAttribute(name, value);
    }

    public void removeAttribute(String name)  {
        if (session == null) {
            createSession();
        }
        session.removeAttribute(name);
    }
    
    public String getIDSession() {
        return idSession;
    }

    public void setResponseHeader(String name, String value) {
        response.setHeader(name, value);
    }

    public void setResponseContentType(String type) {
        response.setContentType(type);
    }

    public void setResponseContentLength(int length) {
        response.setContentLength(length);
    }

    public OutputStream getResponseOutputStream() throws IOException {
        return response.getOutputStream();
    }

    public PrintWriter getResponseWriter() throws IOException {
        return response.getWriter();
    }

    public void setResponseDateHeader(String name, long value) {
        response.setDateHeader(name, value);
    }


    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    /**
     * An exception from getting or writing the writer, such as the IllegalStateException raised
     * when getOutputStream was already used, is rethrown unchecked.
     */
    public void writeOutXML(String xml) {
        try {
            PrintWriter out = getResponseWriter();
            out.print(xml);
            out.close();
        } catch (Exception e) {
            e.fillInStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * Compares names case-sensitively and returns the value of the first matching cookie; "" comes
     * back both when no cookies were sent and when none matches.
     */
    public String getCookieParameter(String name) {
        if (cookies == null) {
            return "";
        }
        for (int i = 0; i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) {
                return cookies[i].getValue();
            }
        }

        return "";
    }
}
