/*
 * Starts an embedded Jetty server on a free loopback port and maps a servlet that hands every
 * request to the caller's handler. It then sends one GET with the given query and optional Cookie
 * header and returns the body. The servlet runs on a server thread, so a failure in the handler is
 * kept in a one-element array and rethrown on the calling thread after the response is read. The
 * server is stopped on every path.
 */
package pe.draberex.util.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Serves one request from 127.0.0.1 in an embedded Jetty, running the handler as the servlet.
 */
public class ServletRun {

    /**
     * Lets a test pass a lambda as the servlet body; the lambda may throw checked exceptions.
     */
    public interface Handler {
        void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
    }

    /** Gives the response body; an assertion or error in the handler is thrown here. */
    public static String call(String query, String cookie, final Handler handler) throws Throwable {
        // Written on the server thread and read only after the response has been fully received.
        final Throwable[] failure = new Throwable[1];
        // Port 0 lets the system choose a free port, which is read back from the connector after
        // start.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS enables the session handler, so request.getSession works inside the handler.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest request, HttpServletResponse response) {
                try {
                    handler.handle(request, response);
                } catch (Throwable t) {
                    // Catching here lets the request complete normally, so the client read returns
                    // and the failure is rethrown in call.
                    failure[0] = t;
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            // The single connector is the one created for the address above, now bound to its
            // chosen port.
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + port + "/?" + query).openConnection();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // getInputStream blocks until the response arrives and throws an IOException for a
            // status of 400 or above.
            String body = read(connection.getInputStream());
            // Checked only after the body is read, when the handler has already returned.
            if (failure[0] != null) {
                throw failure[0];
            }
            return body;
        } finally {
            // Runs even when the request or the handler fails, so no server is left listening.
            server.stop();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read reports end of stream with -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
