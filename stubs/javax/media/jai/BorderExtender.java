/*
 * Stand-in for Java Advanced Imaging's BorderExtender, which no registry serves. The JAI
 * stand-in's Java2D drawing samples from the edge pixels itself, so the type is not needed.
 */
package javax.media.jai;

public class BorderExtender {

    /** Pixels outside the source take the nearest edge value. */
    public static final int BORDER_COPY = 2;

    private BorderExtender() {
    }

    /**
     * Types run from 0 to 4; type 1, the constant border, needs its constants and has no instance
     * here, as in JAI.
     */
    public static BorderExtender createInstance(int type) {
        if (type == 1 || type < 0 || type > 4) {
            throw new IllegalArgumentException("No border extender of type " + type);
        }
        return new BorderExtender();
    }
}
