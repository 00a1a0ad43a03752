/*
 * Checks loading of properties files by base name. With the DENTRO_DE_JAR mode the file is read as
 * a classpath resource; with a folder argument it is read from that folder. A missing file
 * surfaces as a RuntimeException whose cause describes the failed lookup.
 */
package pe.draberex.util.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropiedadesTest {

    @Test
    void readsFromTheClasspathAndFromAFolder(@TempDir File dir) throws Exception {
        File file = new File(dir, "fuera.properties");
        // The name is passed below without its .properties extension.
        Files.write(file.toPath(), "clave=fuera\n".getBytes("ISO-8859-1"));
        // The base name carries no extension and no leading slash. The error message in the next
        // test shows that both are added to form the resource path.
        Propiedades jar = Propiedades.getInstancia("pe/draberex/util/general/dentro", Propiedades.DENTRO_DE_JAR);
        assertEquals("dentro", jar.getPropiedad("clave"));
        // A key that is absent gives null rather than an exception.
        assertNull(jar.getPropiedad("otra"));
        assertEquals("fuera", Propiedades.getInstancia(dir.getPath(), "fuera").getPropiedad("clave"));
    }

    @Test
    void missingFileIsAnError() {
        RuntimeException inJar = assertThrows(RuntimeException.class,
                () -> Propiedades.getInstancia("no/existe", Propiedades.DENTRO_DE_JAR));
        // In jar mode, the cause names the full resource path with the leading slash and the
        // extension added.
        assertEquals("No se encontro el archivo /no/existe.properties", inJar.getCause().getMessage());
        RuntimeException inJavaHome = assertThrows(RuntimeException.class,
                () -> Propiedades.getInstancia("tampoco"));
        assertEquals(FileNotFoundException.class, inJavaHome.getCause().getClass());
    }
}
