/*
 * Stand-in for Java Advanced Imaging's JAI operation registry, which no registry serves. The
 * operations ImageConverter and ExtractPagesAsThumbnails use run on Java2D and javax.imageio:
 * "stream" decodes, "rotate" and "scale" draw through an AffineTransform, "convolve" runs a
 * ConvolveOp and "encode" hands on to the codec stand-in's ImageEncoder.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.sun.media.jai.codec.ImageCodec;

public final class JAI {
    public static final RenderingHints.Key KEY_BORDER_EXTENDER = new RenderingHints.Key(1) {
        public boolean isCompatibleValue(Object value) {
            return value instanceof BorderExtender;
        }
    };

    private JAI() {
    }

    /**
     * "stream": decodes the image in the given stream (JPEG, PNG, TIFF, BMP...).
     */
    public static RenderedOp create(String opName, Object param) {
        if (!"stream".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Unsupported operation " + opName);
        }
        try {
            BufferedImage image = ImageIO.read((InputStream) param);
            if (image == null) {
                throw new IllegalArgumentException("No decoder can read this stream");
            }
            return new RenderedOp(image);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * "rotate" (centre x, centre y, angle in radians, interpolation) keeps the whole image;
     * "scale" (x factor, y factor, x and y translation, interpolation).
     */
    public static RenderedOp create(String opName, ParameterBlock pb, RenderingHints hints) {
        // The hints, border extender included, are ignored here, unlike JAI.
        BufferedImage src = toBufferedImage(pb.getRenderedSource(0));
        AffineTransform at;
        Interpolation interp;
        if ("rotate".equalsIgnoreCase(opName)) {
            at = AffineTransform.getRotateInstance(pb.getFloatParameter(2),
                    pb.getFloatParameter(0), pb.getFloatParameter(1));
            interp = (Interpolation) pb.getObjectParameter(3);
        } else if ("scale".equalsIgnoreCase(opName)) {
            // Translation parameters 2 and 3 are ignored here, unlike JAI's scale.
            at = AffineTransform.getScaleInstance(pb.getFloatParameter(0), pb.getFloatParameter(1));
            interp = (Interpolation) pb.getObjectParameter(4);
        } else {
            throw new IllegalArgumentException("Unsupported operation " + opName);
        }
        Rectangle2D bounds = at.createTransformedShape(
                new Rectangle(src.getWidth(), src.getHeight())).getBounds2D();
        ColorModel cm = src.getColorModel();
        BufferedImage dst = new BufferedImage(cm, cm.createCompatibleWritableRaster(
                (int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight())),
                cm.isAlphaPremultiplied(), null);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interp.hint);
        g.translate(-bounds.getX(), -bounds.getY());
        g.drawImage(src, at, null);
        g.dispose();
        return new RenderedOp(dst);
    }

    /**
     * "convolve" with a KernelJAI; edge pixels are copied.
     */
    public static RenderedOp create(String opName, RenderedImage src, Object param) {
        if (!"convolve".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Unsupported operation " + opName);
        }
        // The result keeps the source size; JAI's convolve without a border extender gives a
        // smaller image.
        ConvolveOp op = new ConvolveOp((KernelJAI) param, ConvolveOp.EDGE_NO_OP, null);
        return new RenderedOp(op.filter(toBufferedImage(src), null));
    }

    /**
     * "encode" (output stream, format name, encode param or null) writes src and gives it back.
     */
    public static RenderedOp create(String opName, RenderedImage src, Object param1,
                                    Object param2, Object param3) {
        if (!"encode".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Unsupported operation " + opName);
        }
        try {
            ImageCodec.createImageEncoder((String) param2, (OutputStream) param1, param3).encode(src);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
        return new RenderedOp(toBufferedImage(src));
    }

    private static BufferedImage toBufferedImage(RenderedImage image) {
        return image instanceof BufferedImage
                ? (BufferedImage) image : ((RenderedOp) image).getAsBufferedImage();
    }
}
