/*
 * Checks ImageConverter, which re-encodes image bytes as a JPEG. It can optionally turn landscape
 * images upright, fit them into a box given in centimetres at a set DPI, and convert grey images
 * to three bands. encode produces the input bytes, and jfifDensity reads back the header density;
 * ExtractPagesAsThumbnailsTest uses it too. Bytes that cannot be decoded come back as they were
 * given.
 */
package pe.draberex.util.imagen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ImageConverterTest {

    /**
     * Encodes through ImageIO, so the converter receives real file bytes in the given format.
     */
    static byte[] encode(BufferedImage image, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** resUnits, Xdensity and Ydensity of the JFIF header. */
    static String jfifDensity(byte[] jpeg) throws Exception {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg));
        ImageReader reader = ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        IIOMetadata metadata = reader.getImageMetadata(0);
        // The native JPEG metadata tree holds the app0JFIF node whose attributes carry the
        // density.
        Element jfif = (Element) ((Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0"))
                .getElementsByTagName("app0JFIF").item(0);
        return jfif.getAttribute("resUnits") + " " + jfif.getAttribute("Xdensity") + "x"
                + jfif.getAttribute("Ydensity");
    }

    @Test
    void landscapeIsTurnedAndFittedIntoTheBox() throws Exception {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        // Only the left half is filled red, so where the red ends up after conversion shows the
        // direction of the turn.
        g.fillRect(0, 0, 150, 200);
        g.dispose();
        // 5 and 4 are the box size in centimetres, as worked out at the first assertion.
        ImageConverter converter = new ImageConverter(encode(image, "png"), 5, 4);
        converter.setDoRotation(true);
        converter.setIMAGEN_DPI(100);

        byte[] jpeg = converter.read();

        BufferedImage out = ImageIO.read(new ByteArrayInputStream(jpeg));
        // 5 x 4 cm at 100 dpi is 196 x 157 px; the 200 x 300 portrait overflows most in height
        assertEquals(157, out.getHeight());
        // The width scales with the height: 200 x 157 / 300 = 104.67, which rounds to 105.
        assertEquals(105, out.getWidth());
        // The header density follows setIMAGEN_DPI, with unit 1 meaning dots per inch.
        assertEquals("1 100x100", jfifDensity(jpeg));
        // the red left half of the landscape is the top half once turned by 90 degrees
        assertTrue(new Color(out.getRGB(52, 20)).getRed() > 200);
        // y = 140 lies in the half that came from the unfilled right side, which stays black.
        assertTrue(new Color(out.getRGB(52, 140)).getRed() < 60);

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // getImagenInfo prints to System.out, so the stream is swapped for a buffer and restored
        // in finally even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            converter.getImagenInfo();
        } finally {
            System.setOut(stdout);
        }
        // At 100 dpi, 105 px is 1.05 in, or 2.667 cm, and 157 px is 3.9878 cm. The float digits
        // are matched exactly as printed.
        assertTrue(printed.toString().contains(" Dimensions: 105x157 pixels [2.6669998cm X 3.9878001cm]"),
                printed.toString());
    }

    @Test
    void greyImageBecomesThreeBands() throws Exception {
        BufferedImage grey = new BufferedImage(40, 60, BufferedImage.TYPE_BYTE_GRAY);
        ImageConverter converter = new ImageConverter(encode(grey, "png"));
        // The grey image comes out with three bands only with RGB conversion on. Its size is kept
        // because no box is given.
        converter.setDoRGBConverting(true);
        BufferedImage out = ImageIO.read(new ByteArrayInputStream(converter.read()));
        assertEquals(3, out.getRaster().getNumBands());
        assertEquals(40, out.getWidth());
        assertEquals(60, out.getHeight());
    }

    @Test
    void bytesThatAreNoImageComeBackUnchanged() {
        byte[] bytes = "no es una imagen".getBytes();
        // With a box the result has equal content; without one, the very same array instance is
        // returned.
        assertArrayEquals(bytes, new ImageConverter(bytes, 5, 4).read());
        assertSame(bytes, new ImageConverter(bytes).read());
    }
}
