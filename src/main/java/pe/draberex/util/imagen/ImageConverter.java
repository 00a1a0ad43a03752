/*
 * Converts an image held as bytes into JPEG bytes using JAI. read decodes the bytes into a
 * deferred JAI operation, then can rotate a landscape image to portrait, fit it into a box given
 * in centimetres, and expand a one-band image to three bands. It then renders and encodes the
 * result with a chosen quality and with the DPI written into the header. Each step replaces the
 * shared imagenRenderedOp field with a new operation that uses the previous one as its source, so
 * the order of steps in read decides what each step sees. Settings must be applied before read,
 * and read leaves the final operation in place for getImagenInfo.
 */
package pe.draberex.util.imagen;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PackedColorModel;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.BandMergeDescriptor;
import javax.media.jai.operator.SubsampleAverageDescriptor;

import pe.draberex.util.general.FileIO;

public class ImageConverter {

    /**
     * Holds the input image. After a successful read it is overwritten with the encoded JPEG, so a
     * second read decodes that JPEG output rather than the original bytes.
     */
    private byte[] imagenBytes;
    /**
     * The current end of the operation chain; decode, rotate, scale and band merge each replace
     * it.
     */
    private RenderedOp imagenRenderedOp;
    /**
     * Kept so the finally block in read can close the stream after the final encode has pulled
     * every pixel through the chain.
     */
    private SeekableStream imagenStream;

    private boolean debug = false;
    private boolean doRotation = false;
    private boolean doRGBConverting = false;
    private boolean doScaling = false;
    private float scale;
    /**
     * JPEG quality on the encoder's 0 to 1 scale.
     */
    private float IMAGE_QUALITY = 0.5f;
    /**
     * Used in three places: the centimetre-to-pixel conversion in read, the density fields of the
     * JPEG header, and the centimetre figures printed by getImagenInfo.
     */
    private float IMAGEN_DPI = 200.0f;

    /**
     * Pixel box computed in read from _width and _height at the current IMAGEN_DPI.
     */
    private int WIDTH_PX;
    private int HEIGHT_PX;
    /**
     * Target box in whole centimetres; being ints, they cannot express a size such as 20.5 cm.
     */
    private int _width;
    private int _height;

    /**
     * JAI operation names passed to JAI.create; changing one through its setter changes which
     * registered operation runs.
     */
    private String JAI_STREAM_ACTION = "stream";
    private String JAI_SUBSAMPLE_AVERAGE_ACTION = "SubsampleAverage";
    private String JAI_SCALE_ACTION = "scale";
    private String JAI_ROTATE_ACTION = "rotate";
    private String JAI_ENCODE_FORMAT_JPEG = "JPEG";
    private String JAI_ENCODE_ACTION = "encode";
    private String JPEG_CONTENT_TYPE = "image/jpeg";

    /**
     * Leaves imagenBytes null, so setImagenBytes must be called first. Otherwise read fails while
     * wrapping the bytes, catches the exception and returns null.
     */
    public ImageConverter() {
    }

    /**
     * doScaling stays false, so read keeps the image at its decoded pixel size.
     */
    public ImageConverter(byte[] bytes) {
        this.imagenBytes = bytes;
        this.scale = 1.0f;
    }

    /**
     * The only constructor that turns scaling on; width and height are the target box in
     * centimetres.
     */
    public ImageConverter(byte[] bytes, int width, int height) {
        this.imagenBytes = bytes;
        this._width = width;
        this._height = height;
        this.doScaling = true;
    }

    static {
        // Set in the static initializer so it is in place before any JAI operation this class
        // triggers. As a system property, it applies to every JAI user in the same JVM.
        System.setProperty("com.sun.media.jai.disableMediaLib", "true");
    }

    /**
     * Runs the enabled steps in a fixed order and returns the encoded JPEG bytes.
     */
    public byte[] read() {
        try {
            createRenderedOpFromByteArray();

            // Rotation runs before scaling, so getScaleFactor reads the dimensions of the rotated
            // image.
            if (this.doRotation) {
                checkRotating();
            }

            if (this.doScaling) {
                // target size is given in centimetres; convert to pixels at IMAGEN_DPI
                WIDTH_PX = (int) ((_width / 2.54f) * IMAGEN_DPI);
                HEIGHT_PX = (int) ((_height / 2.54f) * IMAGEN_DPI);
                // With 20 x 26 cm at 150 DPI: 20 / 2.54 * 150 = 1181.1, which the cast truncates
                // to 1181 px; 26 / 2.54 * 150 = 1535.4, which becomes 1535 px.
                resizeImage(getScaleFactor(WIDTH_PX, HEIGHT_PX));
            }

            if (this.doRGBConverting) {
                convertTo24bit();
            }

            // JAI operations are deferred, so decoding, rotation, scaling and merging actually
            // execute here, during encoding.
            imagenBytes = convertToByteArray(IMAGE_QUALITY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (imagenStream != null) {
                    imagenStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imagenBytes;
    }

    /**
     * The file-cache stream buffers the bytes in a temporary file so JAI can seek backwards while
     * decoding; read closes it, and so deletes that file, once the image is encoded.
     */
    private RenderedOp createRenderedOpFromByteArray() throws IOException {
        FileCacheSeekableStream in = new FileCacheSeekableStream(
                new ByteArrayInputStream(imagenBytes));
        imagenStream = in;
        // The stream operation picks the decoder from the data itself; pixels are read only when
        // something later requests them.
        imagenRenderedOp = JAI.create(JAI_STREAM_ACTION, in);
        return imagenRenderedOp;
    }

    private RenderedOp checkRotating() {
        // Rotates only when the image is strictly wider than tall; a square image is left as it
        // is.
        if (imagenRenderedOp.getWidth() > imagenRenderedOp.getHeight()) {
            if (debug) {
                System.out.println(
                        imagenRenderedOp.getWidth() + "(W)>" + imagenRenderedOp.getHeight()
                        + "(H) we need rotate image..");
            }
            imagenRenderedOp = rotateImage(90.0f);
        } else {
            if (debug) {
                System.out.println(
                        imagenRenderedOp.getWidth() + "(W)<" + imagenRenderedOp.getHeight()
                        + "(H) we dont need rotate image");
            }
        }
        return imagenRenderedOp;
    }

    private RenderedOp rotateImage(float angleRotate) {

        // The rotate operation takes radians; 90 degrees becomes about 1.5708.
        float angle = (float) Math.toRadians(angleRotate);
        // Rotation is about the image centre; for a 3000 x 2000 image that is (1500, 1000).
        float centerX = imagenRenderedOp.getWidth() / 2.0F;
        float centerY = imagenRenderedOp.getHeight() / 2.0F;

        Interpolation interp = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);

        ParameterBlock pb = new ParameterBlock();
        // The rotate operation reads its parameters by position: source, x origin, y origin,
        // angle, interpolation.
        pb.addSource(imagenRenderedOp);
        pb.add(centerX);
        pb.add(centerY);
        pb.add(angle);
        pb.add(interp);

        RenderingHints rotatingHints =
                new RenderingHints(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        rotatingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // BORDER_COPY: pixels sampled outside the source take the nearest edge value instead of
        // black.
        rotatingHints.put(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));

        imagenRenderedOp = JAI.create(JAI_ROTATE_ACTION, pb, rotatingHints);

        return imagenRenderedOp;
    }

    /**
     * Returns one factor that fits the image inside the box while keeping its aspect ratio. It
     * scales by whichever axis overflows the box more, and can return a value above 1, which
     * enlarges a small image.
     */
    private float getScaleFactor(int pMaxWidth, int pMaxHeight) {

        if (debug) {
            System.out.println("Imagen Original:");
            System.out.println("  Width :" + imagenRenderedOp.getWidth());
            System.out.println("  Height :" + imagenRenderedOp.getHeight());
        }

        float scaleFactor = 1.0f;

        // Example: 3000 x 4000 into 1181 x 1535. The width ratio is 2.540 and the height ratio is
        // 2.606, so the else branch gives 1535 / 4000 = 0.38375, and the width becomes about 1151.
        if (((double) imagenRenderedOp.getWidth() / (double) pMaxWidth)
                > ((double) imagenRenderedOp.getHeight()
                / (double) pMaxHeight)) {
            scaleFactor = (float) pMaxWidth / imagenRenderedOp.getWidth();
        } else {
            scaleFactor = (float) pMaxHeight / imagenRenderedOp.getHeight();
        }
        return scaleFactor;
    }

    /**
     * Applies the same factor to both axes with no translation, then stores the result as the new
     * chain end.
     */
    private RenderedOp resizeImage(float scale) {

        Interpolation interp = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(imagenRenderedOp);
        // The scale operation reads its parameters by position: x scale, y scale, x translation, y
        // translation, interpolation.
        pb.add(scale);
        pb.add(scale);
        pb.add(0.0F);
        pb.add(0.0F);
        pb.add(interp);

        RenderingHints scalingHints =
                new RenderingHints(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        scalingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        scalingHints.put(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));

        imagenRenderedOp = JAI.create(JAI_SCALE_ACTION, pb, scalingHints);

        if (debug) {
            System.out.println("Redimensionando la imagen...");
            System.out.println("Factor de Escala :" + scale);
            System.out.println("Imagen Modificada:");
            System.out.println("  Width :" + imagenRenderedOp.getWidth());
            System.out.println("  Height :" + imagenRenderedOp.getHeight());
        }

        return imagenRenderedOp;
    }

    private RenderedOp convertTo24bit() {
        if (debug) {
            System.out.println("Convirtiendo a 24 bits..");
            System.out.println("Numero de Bandas Origen: "
                    + imagenRenderedOp.getSampleModel().getNumBands());
        }
        
        // Only single-band images are changed; images with two, three or four bands pass through
        // as they are.
        if (imagenRenderedOp.getSampleModel().getNumBands() == 1) {
            RenderedOp newImg = BandMergeDescriptor.create(
                    imagenRenderedOp, imagenRenderedOp, null);
            // Merging the band with itself gives two bands; merging once more adds a third, giving
            // three equal bands that read as grey RGB.
            imagenRenderedOp = BandMergeDescriptor.create(newImg, imagenRenderedOp, null);
        }
        
        return imagenRenderedOp;
    }

    private byte[] convertToByteArray(float quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getAsBufferedImage renders the whole chain; the encoder's default parameters are derived
        // from that image's layout.
        JPEGEncodeParam encodeParam = JPEGCodec.getDefaultJPEGEncodeParam(imagenRenderedOp.getAsBufferedImage());
        // The second argument false means baseline limits are not forced on the quantization
        // tables.
        encodeParam.setQuality(quality, false);
        int dpi = (int) IMAGEN_DPI;
        // Writes the configured DPI into the JFIF density fields, in dots per inch, so viewers
        // print the image at the size chosen in read.
        encodeParam.setXDensity(dpi);
        encodeParam.setYDensity(dpi);
        encodeParam.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out, encodeParam);
        encoder.encode(imagenRenderedOp.getAsBufferedImage());
        byte[] bs = out.toByteArray();
        out.close();
        return bs;
    }

    /**
     * Prints details of imagenRenderedOp to standard output. That field is null until read or
     * setImagenRenderedOp runs.
     */
    public void getImagenInfo() {

        RenderedOp image = imagenRenderedOp;

        System.out.println("Let's display basic information about an image");
        System.out.print(" Dimensions: ");
        System.out.print(image.getWidth() + "x" + image.getHeight() + " pixels ");

        // Converts pixels back to centimetres at IMAGEN_DPI; 1151 px at 150 DPI prints about 19.49
        // cm.
        System.out.println("[" + (image.getWidth() / IMAGEN_DPI) * 2.54F + "cm X "
                + (image.getHeight() / IMAGEN_DPI) * 2.54F + "cm]");

        // getMaxX and getMaxY are exclusive, hence the minus one, which gives the last pixel's
        // coordinates.
        System.out.println(" (from " + image.getMinX() + "," + image.getMinY()
                + " to " + (image.getMaxX() - 1) + "," + (image.getMaxY() - 1)
                + ")");
        // Tile details are printed only when the image has more than one tile.
        if (image.getNumXTiles() * image.getNumYTiles() > 1) {
            System.out.print(" Tiles: ");
            System.out.print(image.getTileWidth() + "x" + image.getTileHeight()
                    + " pixels" + " (" + image.getNumXTiles() + "x"
                    + image.getNumYTiles() + " tiles)");
            System.out.print(" (from " + image.getMinTileX() + ","
                    + image.getMinTileY() + " to " + image.getMaxTileX()
                    + "," + image.getMaxTileY() + ")");
            System.out.println(" offset: " + image.getTileGridXOffset() + ","
                    + image.getTileGridYOffset());
        }

        SampleModel sm = image.getSampleModel();

        System.out.println(" Number of bands: " + sm.getNumBands());
        System.out.print(" Data type: ");
        switch (sm.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                System.out.println("byte");
                break;
            case DataBuffer.TYPE_SHORT:
                System.out.println("short");
                break;
            case DataBuffer.TYPE_USHORT:
                System.out.println("ushort");
                break;
            case DataBuffer.TYPE_INT:
                System.out.println("int");
                break;
            case DataBuffer.TYPE_FLOAT:
                System.out.println("float");
                break;
            case DataBuffer.TYPE_DOUBLE:
                System.out.println("double");
                break;
            case DataBuffer.TYPE_UNDEFINED:
                System.out.println("undefined");
                break;
        }

        ColorModel cm = image.getColorModel();
        if (cm != null) {
            System.out.print(" Colormap type: ");
            // DirectColorModel extends PackedColorModel, so it must be tested first or it would
            // print as packed.
            if (cm instanceof DirectColorModel) {
                System.out.println(" DirectColorModel");
            } else if (cm instanceof PackedColorModel) {
                System.out.println(" PackedColorModel");
            } else if (cm instanceof IndexColorModel) {
                IndexColorModel icm = (IndexColorModel) cm;
                System.out.println(" IndexColorModel with " + icm.getMapSize() + " entries");
            } else if (cm instanceof ComponentColorModel) {
                System.out.println(" ComponentColorModel");
            }
            System.out.println(" Number of color components: " + cm.getNumComponents());
            System.out.println(" Bits per pixel: " + cm.getPixelSize());

            // Prints the configured field, not a resolution read from the image.
            System.out.println(" DPI: " + IMAGEN_DPI);

            System.out.print(" Transparency: ");
            switch (cm.getTransparency()) {
                case java.awt.Transparency.OPAQUE:
                    System.out.println("opaque");
                    break;
                case java.awt.Transparency.BITMASK:
                    System.out.println("bitmask");
                    break;
                case java.awt.Transparency.TRANSLUCENT:
                    System.out.println("translucent");
                    break;
            }
        } else {
            System.out.println(" No color model.");
        }
    }

    /**
     * Takes effect only if set before read, which reads it when encoding.
     */
    public void setIMAGE_QUALITY(float iMAGE_QUALITY) {
        IMAGE_QUALITY = iMAGE_QUALITY;
    }

    public float getIMAGE_QUALITY() {
        return IMAGE_QUALITY;
    }

    /**
     * Must be set before read, because read uses it for both the pixel box and the header density.
     */
    public void setIMAGEN_DPI(float iMAGEN_DPI) {
        IMAGEN_DPI = iMAGEN_DPI;
    }

    public float getIMAGEN_DPI() {
        return IMAGEN_DPI;
    }

    public void setJAI_STREAM_ACTION(String jAI_STREAM_ACTION) {
        JAI_STREAM_ACTION = jAI_STREAM_ACTION;
    }

    public String getJAI_STREAM_ACTION() {
        return JAI_STREAM_ACTION;
    }

    public void setJAI_SUBSAMPLE_AVERAGE_ACTION(String jAI_SUBSAMPLE_AVERAGE_ACTION) {
        JAI_SUBSAMPLE_AVERAGE_ACTION = jAI_SUBSAMPLE_AVERAGE_ACTION;
    }

    public String getJAI_SUBSAMPLE_AVERAGE_ACTION() {
        return JAI_SUBSAMPLE_AVERAGE_ACTION;
    }

    public void setJAI_SCALE_ACTION(String jAI_SCALE_ACTION) {
        JAI_SCALE_ACTION = jAI_SCALE_ACTION;
    }

    public String getJAI_SCALE_ACTION() {
        return JAI_SCALE_ACTION;
    }

    public void setJAI_ROTATE_ACTION(String jAI_ROTATE_ACTION) {
        JAI_ROTATE_ACTION = jAI_ROTATE_ACTION;
    }

    public String getJAI_ROTATE_ACTION() {
        return JAI_ROTATE_ACTION;
    }

    public void setJAI_ENCODE_FORMAT_JPEG(String jAI_ENCODE_FORMAT_JPEG) {
        JAI_ENCODE_FORMAT_JPEG = jAI_ENCODE_FORMAT_JPEG;
    }

    public String getJAI_ENCODE_FORMAT_JPEG() {
        return JAI_ENCODE_FORMAT_JPEG;
    }

    public void setJAI_ENCODE_ACTION(String jAI_ENCODE_ACTION) {
        JAI_ENCODE_ACTION = jAI_ENCODE_ACTION;
    }

    public String getJAI_ENCODE_ACTION() {
        return JAI_ENCODE_ACTION;
    }

    public void setJPEG_CONTENT_TYPE(String jPEG_CONTENT_TYPE) {
        JPEG_CONTENT_TYPE = jPEG_CONTENT_TYPE;
    }

    public String getJPEG_CONTENT_TYPE() {
        return JPEG_CONTENT_TYPE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * read replaces these bytes with its output once encoding succeeds.
     */
    public void setImagenBytes(byte[] imagenBytes) {
        this.imagenBytes = imagenBytes;
    }

    public byte[] getImagenBytes() {
        return imagenBytes;
    }

    /**
     * read overwrites this with the freshly decoded image, so a value set here matters only for
     * getImagenInfo.
     */
    public void setImagenRenderedOp(RenderedOp imagenRenderedOp) {
        this.imagenRenderedOp = imagenRenderedOp;
    }

    public RenderedOp getImagenRenderedOp() {
        return imagenRenderedOp;
    }

    /**
     * Demonstration run: loads a file, fits it into 20 x 26 cm at 150 DPI with quality 0.2 and
     * rotation enabled, prints the result's details and saves the bytes.
     */
    public static void main(String[] args) throws Exception {
        byte[] bai = FileIO.getBytesFromFile("c:\\Datos\\actas\\imagen001.jpg");
        byte[] out = null;

        ImageConverter obj = new ImageConverter(bai, 20, 26);

        obj.setDebug(true);
        obj.setIMAGE_QUALITY(0.2f);
        obj.setDoRotation(true);
        obj.setIMAGEN_DPI(150.0f);

        out = obj.read();
        // Called after read, so it reports the rotated and scaled image still held in
        // imagenRenderedOp.
        obj.getImagenInfo();

        FileIO.saveBytesToFile("c:\\Datos\\actas\\imagenJAI_200.jpg", out);

    }

    /**
     * Another decode path: wrapInputStream with true buffers the data in memory for backward
     * seeking instead of in a cache file.
     */
    private RenderedOp createImageFromByte(byte[] b) {
        InputStream imageInputStream = new ByteArrayInputStream(b);
        SeekableStream seekableImageStream = SeekableStream.wrapInputStream(imageInputStream, true);
        RenderedOp image = JAI.create(JAI_STREAM_ACTION, seekableImageStream);
        return image;
    }

    /**
     * Encodes through the JAI codec's JPEG encoder with only the quality set, so no density is
     * written.
     */
    private byte[] convertToByte(RenderedOp image, float quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.sun.media.jai.codec.JPEGEncodeParam encodeParam = new com.sun.media.jai.codec.JPEGEncodeParam();
        encodeParam.setQuality(quality);
        ImageEncoder encoder = ImageCodec.createImageEncoder(JAI_ENCODE_FORMAT_JPEG, out, encodeParam);
        encoder.encode(image);
        byte[] bs = out.toByteArray();
        out.close();
        return bs;
    }

    private byte[] convertToByte2(RenderedOp resizedImage) throws IOException {
        ByteArrayOutputStream encoderOutputStream = new ByteArrayOutputStream();
        // The encode operation with null parameters uses the codec's default JPEG settings.
        JAI.create(JAI_ENCODE_ACTION, resizedImage, encoderOutputStream, JAI_ENCODE_FORMAT_JPEG, null);
        byte[] resizedImageByteArray = encoderOutputStream.toByteArray();
        encoderOutputStream.close();
        return resizedImageByteArray;
    }

    /**
     * Shrinks by averaging blocks of source pixels; SubsampleAverage takes factors no greater than
     * 1.
     */
    private RenderedOp scaleImage(RenderedOp orig, float scale) {
        Double v_scale = new Double(scale);
        RenderingHints hints = new RenderingHints(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        RenderedOp resizeOp;
        
        resizeOp = SubsampleAverageDescriptor.create(orig, v_scale, v_scale, hints);
        
        return resizeOp;
    }

    /**
     * Applies a 15 x 15 box blur.
     */
    private RenderedOp smoothImage(RenderedOp image) {
        int kernelSize = 15;
        float[] kernelMatrix = new float[kernelSize * kernelSize];
        for (int k = 0; k < kernelMatrix.length; k++) {
            // Each weight is 1/225, and the 225 weights sum to 1, so overall brightness is kept.
            kernelMatrix[k] = (float) 1 / (kernelSize * kernelSize);
        }
        KernelJAI kernel = new KernelJAI(kernelSize, kernelSize, kernelMatrix);
        return JAI.create("convolve", image, kernel);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Off by default; when on, read rotates landscape images by 90 degrees.
     */
    public void setDoRotation(boolean doRotation) {
        this.doRotation = doRotation;
    }

    public boolean isDoRotation() {
        return doRotation;
    }

    /**
     * Off by default; when on, read expands one-band images to three bands before encoding.
     */
    public void setDoRGBConverting(boolean doRGBConverting) {
        this.doRGBConverting = doRGBConverting;
    }

    public boolean isDoRGBConverting() {
        return doRGBConverting;
    }
}
