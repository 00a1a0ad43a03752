/*
 * Stand-in for Java Advanced Imaging's BandMerge operation, which no registry serves: the bands
 * of the first image, then those of the second, in one Java2D image.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.RenderedOp;

public class BandMergeDescriptor {

    /**
     * The hints are ignored. Size and samples follow the first source at 0,0, where JAI's
     * BandMerge takes the intersection of the source bounds.
     */
    public static RenderedOp create(RenderedImage source0, RenderedImage source1,
                                    RenderingHints hints) {
        Raster[] sources = { source0.getData(), source1.getData() };
        int w = sources[0].getWidth();
        int h = sources[0].getHeight();
        int bands = sources[0].getNumBands() + sources[1].getNumBands();
        WritableRaster out = Raster.createBandedRaster(
                sources[0].getDataBuffer().getDataType(), w, h, bands, null);
        int band = 0;
        for (int s = 0; s < sources.length; s++) {
            for (int b = 0; b < sources[s].getNumBands(); b++) {
                out.setSamples(0, 0, w, h, band++, sources[s].getSamples(
                        sources[s].getMinX(), sources[s].getMinY(), w, h, b, (int[]) null));
            }
        }
        boolean alpha = bands == 2 || bands == 4;
        ColorModel cm = new ComponentColorModel(
                ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB),
                alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
                out.getDataBuffer().getDataType());
        return new RenderedOp(new BufferedImage(cm, out, false, null));
    }
}
