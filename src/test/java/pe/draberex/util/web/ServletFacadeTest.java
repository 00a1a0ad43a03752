/*
 * Runs ServletFacade inside a real request served by ServletRun. It checks parameter and cookie
 * lookups with their defaults, session attribute handling, the remote address and writing an XML
 * reply. ServletRun returns the reply body for the final comparison.
 */
package pe.draberex.util.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ServletFacadeTest {

    @Test
    void parametersCookiesSessionAndReply() throws Throwable {
        String body = ServletRun.call("nombre=Juan&vacio=", "tema=oscuro; idioma=es", (request, response) -> {
            ServletFacade facade = new ServletFacade(request, response);
            assertEquals("Juan", facade.getRequestParameter("nombre"));
            // A parameter that is present but empty stays empty. The default applies only when the
            // parameter is absent, and an absent parameter without a default gives "".
            assertEquals("", facade.getRequestParameter("vacio", "def"));
            assertEquals("", facade.getRequestParameter("falta"));
            assertEquals("def", facade.getRequestParameter("falta", "def"));
            assertEquals("oscuro", facade.getCookieParameter("tema"));
            // Cookie names are matched with case; a name that does not match gives "".
            assertEquals("", facade.getCookieParameter("Tema"));
            assertEquals("127.0.0.1", facade.getRemoteAddr());

            // Before any attribute is stored, getSession returns null.
            assertNull(facade.getSession());
            assertNull(facade.getSessionAttribute("usuario"));
            facade.setSessionAttribute("usuario", "jperez");
            assertEquals("jperez", facade.getSessionAttribute("usuario"));
            // Storing an attribute puts it in a session on the request, seen through
            // request.getSession(false), yet hasSession and getIDSession still report none.
            assertEquals("jperez", request.getSession(false).getAttribute("usuario"));
            assertFalse(facade.hasSession());
            assertNull(facade.getIDSession());

            // The XML becomes the whole response body, which ServletRun.call returns.
            facade.writeOutXML("<doc><res>OK</res></doc>");
        });
        assertEquals("<doc><res>OK</res></doc>", body);
    }

    @Test
    void noCookiesGiveEmptyText() throws Throwable {
        // A null cookie argument sends no Cookie header at all.
        ServletRun.call("", null, (request, response) ->
                assertEquals("", new ServletFacade(request, response).getCookieParameter("tema")));
    }
}
