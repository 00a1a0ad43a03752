package pe.draberex.util.imagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ExtractPagesAsThumbnailsTest {

    /** Page 1 drawn only in DeviceGray, page 2 in DeviceRGB; 2 x 1 inch each. */
    private static byte[] pdf(boolean forbidExtraction) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < 2; i++) {
            PDPage page = new PDPage(new PDRectangle(144, 72));
            doc.addPage(page);
            PDPageContentStream content = new PDPageContentStream(doc, page);
            if (i == 0) {
                content.setNonStrokingColor(0.5f);
            } else {
                content.setNonStrokingColor(Color.RED);
            }
            content.addRect(10, 10, 60, 40);
            content.fill();
            content.close();
        }
        if (forbidExtraction) {
            AccessPermission permission = new AccessPermission();
            permission.setCanExtractContent(false);
            doc.protect(new StandardProtectionPolicy("duenio", "", permission));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    private static ImageReader reader(byte[] bytes) throws Exception {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        ImageReader reader = ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        return reader;
    }

    @Test
    void pagesBecomeJpegsAtTheGivenDensity() throws Exception {
        ExtractPagesAsThumbnails extractor = new ExtractPagesAsThumbnails(pdf(false));
        extractor.setScalingValue(2f);
        extractor.setJpgFlag("150");
        extractor.setJpgQuality("0.7");

        byte[] bytes = extractor.extraction();

        assertEquals("1 150x150", ImageConverterTest.jfifDensity(bytes));
        ImageReader reader = reader(bytes);
        assertEquals(288, reader.getWidth(0));
        assertEquals(144, reader.getHeight(0));
        assertEquals(1, reader.read(0).getRaster().getNumBands());
        assertEquals(3, reader.read(1).getRaster().getNumBands());
    }

    @Test
    void otherFormats() throws Exception {
        ExtractPagesAsThumbnails png = new ExtractPagesAsThumbnails(pdf(false));
        png.setFormat("png");
        assertEquals("png", reader(png.extraction()).getFormatName());

        ExtractPagesAsThumbnails tiff = new ExtractPagesAsThumbnails(pdf(false));
        tiff.setFormat("tif");
        tiff.setTiffFlag("TRUE");
        ImageReader reader = reader(tiff.extraction());
        assertEquals("tif", reader.getFormatName());
        Element name = (Element) ((Element) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0"))
                .getElementsByTagName("CompressionTypeName").item(0);
        assertEquals("PackBits", name.getAttribute("value"));
        assertEquals(144, reader.getWidth(0));
    }

    @Test
    void errors() throws Exception {
        ExtractPagesAsThumbnails badDpi = new ExtractPagesAsThumbnails(pdf(false));
        badDpi.setDpiExtraction("alta");
        assertEquals("Problem with value alta (must be integer)",
                assertThrows(RuntimeException.class, badDpi::extraction).getMessage());

        ExtractPagesAsThumbnails noPdf = new ExtractPagesAsThumbnails("hola".getBytes());
        assertTrue(assertThrows(RuntimeException.class, noPdf::extraction)
                .getMessage().endsWith(" in pdf code"));

        ExtractPagesAsThumbnails locked = new ExtractPagesAsThumbnails(pdf(true));
        assertEquals("Extraction not allowed",
                assertThrows(RuntimeException.class, locked::extraction).getMessage());
    }
}
