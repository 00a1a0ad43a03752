/*
 * Builds small two-page PDFs in memory with PDFBox, feeds them to ExtractPagesAsThumbnails, and
 * reads the returned bytes back with ImageIO. The readback checks format, pixel size, band count
 * per page, JFIF density and TIFF compression. The pdf helper supplies the input, and the reader
 * helper opens the multi-image output, where image index i is page i. The static isTest flag is
 * shared state: one case turns it off and restores it in finally so that other tests see it set.
 */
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
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ExtractPagesAsThumbnailsTest {

    /**
     * Page 1 drawn only in DeviceGray, page 2 in DeviceRGB inside a form; 2 x 1 inch each. With a
     * user password (empty or not) the file is encrypted and forbids extraction.
     */
    private static byte[] pdf(String userPassword) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < 2; i++) {
            // 144 x 72 points is 2 x 1 inch at 72 points per inch, which fixes the pixel sizes
            // expected below.
            PDPage page = new PDPage(new PDRectangle(144, 72));
            doc.addPage(page);
            PDPageContentStream content = new PDPageContentStream(doc, page);
            // draw starts as the page stream. On the second page it is switched to the form's own
            // stream, so the red fill lives inside the form.
            PDPageContentStream draw = content;
            if (i == 0) {
                // A single float sets a gray colour, so page 1 uses only DeviceGray and should
                // come out with one band.
                content.setNonStrokingColor(0.5f);
            } else {
                PDFormXObject form = new PDFormXObject(doc);
                // The form's bounding box matches the page, so the rectangle drawn inside it is
                // not clipped.
                form.setBBox(page.getMediaBox());
                form.setResources(new PDResources());
                content.drawForm(form);
                // The form's content goes through its stream's output, not through the page stream
                // that only references the form.
                draw = new PDPageContentStream(doc, form, form.getStream().createOutputStream());
                draw.setNonStrokingColor(Color.RED);
            }
            draw.addRect(10, 10, 60, 40);
            draw.fill();
            draw.close();
            content.close();
        }
        // Null leaves the document unencrypted; any string, the empty one included, encrypts it.
        if (userPassword != null) {
            AccessPermission permission = new AccessPermission();
            // Denying extraction makes the extractor fail with "Extraction not allowed" once it
            // can open the file, which it can with an empty user password.
            permission.setCanExtractContent(false);
            // The first password is the owner password. The user password opens the file, but only
            // with the restricted permission.
            doc.protect(new StandardProtectionPolicy("duenio", userPassword, permission));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    private static ImageReader reader(byte[] bytes) throws Exception {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        // Takes the first reader for the detected format. next() throws NoSuchElementException if
        // the bytes are no known image.
        ImageReader reader = ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        return reader;
    }

    @Test
    void pagesBecomeJpegsAtTheGivenDensity() throws Exception {
        ExtractPagesAsThumbnails extractor = new ExtractPagesAsThumbnails(pdf(null));
        // A scale of 2 turns the 144 x 72 point page into 288 x 144 pixels, as asserted below.
        extractor.setScalingValue(2f);
        // This sets the JFIF density in the header: "1 150x150" reads as unit 1 (dots per inch)
        // and 150 on both axes.
        extractor.setJpgFlag("150");
        extractor.setJpgQuality("0.7");

        byte[] bytes = extractor.extraction();

        assertEquals("1 150x150", ImageConverterTest.jfifDensity(bytes));
        ImageReader reader = reader(bytes);
        assertEquals(288, reader.getWidth(0));
        assertEquals(144, reader.getHeight(0));
        // The gray-only page gives one band and the RGB form page gives three, so each page keeps
        // its own colour model.
        assertEquals(1, reader.read(0).getRaster().getNumBands());
        assertEquals(3, reader.read(1).getRaster().getNumBands());
    }

    @Test
    void otherFormats() throws Exception {
        ExtractPagesAsThumbnails png = new ExtractPagesAsThumbnails(pdf(null));
        png.setFormat("png");
        assertEquals("png", reader(png.extraction()).getFormatName());

        ExtractPagesAsThumbnails tiff = new ExtractPagesAsThumbnails(pdf(null));
        tiff.setFormat("tif");
        // With the TIFF flag on, the pages are written with PackBits compression, read back from
        // CompressionTypeName in the standard metadata tree.
        tiff.setTiffFlag("TRUE");
        ImageReader reader = reader(tiff.extraction());
        assertEquals("tif", reader.getFormatName());
        Element name = (Element) ((Element) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0"))
                .getElementsByTagName("CompressionTypeName").item(0);
        assertEquals("PackBits", name.getAttribute("value"));
        // Without a scaling value, the 2-inch-wide page becomes 144 pixels, which is 72 pixels per
        // inch.
        assertEquals(144, reader.getWidth(0));
    }

    @Test
    void errors() throws Exception {
        ExtractPagesAsThumbnails badDpi = new ExtractPagesAsThumbnails(pdf(null));
        // A DPI that is not an integer is accepted by the setter and rejected only when extraction
        // runs.
        badDpi.setDpiExtraction("alta");
        assertEquals("Problem with value alta (must be integer)",
                assertThrows(RuntimeException.class, badDpi::extraction).getMessage());

        // Bytes that are not a PDF give a message ending in " in pdf code".
        ExtractPagesAsThumbnails noPdf = new ExtractPagesAsThumbnails("hola".getBytes());
        assertTrue(assertThrows(RuntimeException.class, noPdf::extraction)
                .getMessage().endsWith(" in pdf code"));

        // With an empty user password the file opens, but the denied permission stops extraction.
        ExtractPagesAsThumbnails locked = new ExtractPagesAsThumbnails(pdf(""));
        assertEquals("Extraction not allowed",
                assertThrows(RuntimeException.class, locked::extraction).getMessage());

        // With isTest off, a file with a non-empty user password cannot be opened. The flag is
        // reset in finally because it is static and other tests rely on it.
        ExtractPagesAsThumbnails.isTest = false;
        try {
            ExtractPagesAsThumbnails userPassword = new ExtractPagesAsThumbnails(pdf("clave"));
            assertEquals("Wrong password password used",
                    assertThrows(RuntimeException.class, userPassword::extraction).getMessage());
        } finally {
            ExtractPagesAsThumbnails.isTest = true;
        }
    }
}
