/*
 * Stand-in for Java Advanced Imaging's SubsampleAverage operation, which no registry serves: a
 * bilinear scaling by the two factors through the JAI stand-in.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class SubsampleAverageDescriptor {

    public static RenderedOp create(RenderedImage source0, Double scaleX, Double scaleY,
                                    RenderingHints hints) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source0);
        pb.add(scaleX.floatValue());
        pb.add(scaleY.floatValue());
        pb.add(0.0F);
        pb.add(0.0F);
        pb.add(Interpolation.getInstance(Interpolation.INTERP_BILINEAR));
        // Factors above 1 enlarge here; JAI rejects them.
        return JAI.create("scale", pb, hints);
    }
}
