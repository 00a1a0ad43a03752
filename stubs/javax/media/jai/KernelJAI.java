/*
 * Stand-in for Java Advanced Imaging's KernelJAI, which no registry serves: a Java2D Kernel.
 */
package javax.media.jai;

import java.awt.image.Kernel;

public class KernelJAI extends Kernel {
    public KernelJAI(int width, int height, float[] data) {
        super(width, height, data);
    }
}
