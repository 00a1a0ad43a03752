/*
 * Stand-in for Java Advanced Imaging's BorderExtender, which no registry serves. The JAI
 * stand-in's Java2D drawing samples from the edge pixels itself, so the type is not needed.
 */
package javax.media.jai;

public class BorderExtender {

    private BorderExtender() {
    }

    public static BorderExtender createInstance(int type) {
        return new BorderExtender();
    }
}
