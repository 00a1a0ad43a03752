/*
 * Checks how the exception helpers walk a cause chain. The original exception is always the
 * innermost cause. In the first chain the user message comes from the deepest wrapping exception,
 * not from the root. The detail and custom-message texts are built from these pieces under fixed
 * section headings. Standard exceptions, which have no nesting support, are covered at the end for
 * comparison.
 */
package pe.draberex.util.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ExceptionUtilsTest {

    @Test
    void chainReportsTheInnermostFailure() {
        IOException io = new IOException("disco lleno");
        PruebaException inner = new PruebaException("Error en Metodo 4", io);
        ReniecException outer = new ReniecException("Error en Metodo 3", inner);

        // The instance method and the static helper both resolve to the IOException at the bottom
        // of the two-level chain.
        assertSame(io, outer.getOriginalException());
        assertSame(io, ExceptionUtils.getRootException(outer));
        // The user message is taken from the inner PruebaException, the deepest wrapper, while the
        // plain message comes from the IOException root.
        assertEquals("Error en Metodo 4", outer.getOriginalUserMessage());
        assertEquals("disco lleno", outer.getOriginalMessage());
        assertTrue(outer.getOriginalStackTrace().startsWith("java.io.IOException: disco lleno"));
        assertEquals("Error en Metodo 4", ExceptionUtils.getUserMensaje(outer));
        // The messages of both wrappers are left out, so only the root's text remains. Compare the
        // plain chain below, where both messages are joined.
        assertEquals("disco lleno", ExceptionUtils.getExceptionStackTraceMessages(outer));

        String detail = ExceptionUtils.getExceptionDetail(outer);
        // The detail string is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(detail.contains("[User Message] \nError en Metodo 4\n"), detail);
        assertTrue(detail.contains("[Error Detail]\njava.io.IOException: disco lleno"), detail);
    }

    @Test
    void chainOfNestingExceptionsOnly() {
        PruebaException first = new PruebaException("error Inicial");
        PruebaException outer = new PruebaException("Error en Metodo 1",
                new PruebaException("Error en Metodo 1 - Metodo 2", first));
        // With nesting exceptions only, the innermost one is itself the original and also supplies
        // the user message.
        assertSame(first, outer.getOriginalException());
        assertEquals("error Inicial", outer.getOriginalUserMessage());
        // getCustomMessage uses a Spanish section heading, while getExceptionDetail above uses an
        // English one.
        assertTrue(outer.getCustomMessage().contains("[Mensaje de Usuario] \nerror Inicial\n"));

        RuntimeException plain = new RuntimeException("a", new IllegalStateException("b"));
        // For standard exceptions, the outer and cause messages are joined with "; ", and the user
        // message is the outer one's.
        assertEquals("a; b", ExceptionUtils.getExceptionStackTraceMessages(plain));
        assertEquals("a", ExceptionUtils.getUserMensaje(plain));
    }
}
