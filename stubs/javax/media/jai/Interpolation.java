/*
 * Stand-in for Java Advanced Imaging's Interpolation, which no registry serves: names the Java2D
 * interpolation hint that the JAI stand-in draws with.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class Interpolation {
    public static final int INTERP_BILINEAR = 1;

    /** Indexed by JAI's type numbers: nearest, bilinear, bicubic. */
    private static final Object[] HINTS = {
        RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR,
        RenderingHints.VALUE_INTERPOLATION_BICUBIC };

    final Object hint;

    private Interpolation(Object hint) {
        this.hint = hint;
    }

    public static Interpolation getInstance(int type) {
        // Type 3, JAI's second bicubic, overruns HINTS.
        return new Interpolation(HINTS[type]);
    }
}
