/*
 * Stand-in for JPedal's PdfDecoder, which no registry serves with the members
 * ExtractPagesAsThumbnails calls. Apache PDFBox opens, checks and renders the document.
 */
package org.jpedal;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDecoder {
    /** When true, callers ask for high-resolution display; PDFBox always renders at full size. */
    public static boolean hires = false;

    /** The ids that callers know for DeviceGray and ICCBased; other spaces get their name's hash. */
    private static final int DEVICE_GRAY_ID = 1568372915;
    private static final int ICC_ID = 391471749;

    private PDDocument document;
    private float scaling = 1f;
    private int currentPage = 1;

    public PdfDecoder(boolean newRender) {
    }

    /** PDFBox substitutes missing fonts itself. */
    public static void setFontReplacements(PdfDecoder decoder) {
    }

    public void useHiResScreenDisplay(boolean value) {
    }

    public void setEnableLegacyJPEGConversion(boolean value) {
    }

    /** A file with a user password, opened without it, stays encrypted and not viewable. */
    public void openPdfArray(byte[] data) throws IOException {
        try {
            document = PDDocument.load(data);
        } catch (InvalidPasswordException e) {
            document = null;
        }
    }

    public boolean isEncrypted() {
        return document == null || document.isEncrypted();
    }

    public boolean isFileViewable() {
        return document != null;
    }

    /** True when the document was opened with owner rights. */
    public boolean isPasswordSupplied() {
        return document.getCurrentAccessPermission().isOwnerPermission();
    }

    public boolean isExtractionAllowed() {
        return document.getCurrentAccessPermission().canExtractContent();
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    public void setPageParameters(float scaling, int page) {
        this.scaling = scaling;
        this.currentPage = page;
    }

    /** Pages count from 1; the page is rendered at 72 dpi times the scaling. */
    public BufferedImage getPageAsImage(int page) throws IOException {
        currentPage = page;
        return new PDFRenderer(document).renderImageWithDPI(page - 1, 72 * scaling, ImageType.RGB);
    }

    /**
     * Type 1: the ids of the colour spaces the current page sets with its colour operators and
     * those of the images it draws, also inside the forms it draws.
     */
    public Iterator getPageInfo(int type) throws IOException {
        // type is ignored; JPedal gives other page data for other types.
        Set ids = new LinkedHashSet();
        addColorSpaceIds(document.getPage(currentPage - 1), ids);
        return ids.iterator();
    }

    private void addColorSpaceIds(PDContentStream content, Set ids) throws IOException {
        PDResources resources = content.getResources();
        PDFStreamParser parser = new PDFStreamParser(content);
        parser.parse();
        Object operand = null;
        for (Object token : (List) parser.getTokens()) {
            if (!(token instanceof Operator)) {
                operand = token;
                continue;
            }
            String op = ((Operator) token).getName();
            String space = null;
            if (op.equalsIgnoreCase("g")) {
                space = "DeviceGray";
            } else if (op.equalsIgnoreCase("rg")) {
                space = "DeviceRGB";
            } else if (op.equalsIgnoreCase("k")) {
                space = "DeviceCMYK";
            } else if (op.equalsIgnoreCase("cs")) {
                space = resources.getColorSpace((COSName) operand).getName();
            } else if (op.equals("Do")) {
                PDXObject xobject = resources.getXObject((COSName) operand);
                if (xobject instanceof PDImageXObject) {
                    space = ((PDImageXObject) xobject).getColorSpace().getName();
                } else if (xobject instanceof PDFormXObject) {
                    addColorSpaceIds((PDFormXObject) xobject, ids);
                }
            }
            if (space != null) {
                ids.add(Integer.valueOf("DeviceGray".equals(space) ? DEVICE_GRAY_ID
                        : "ICCBased".equals(space) ? ICC_ID : space.hashCode()));
            }
        }
    }

    /** PDFBox keeps no per-page objects between renders. */
    public void flushObjectValues(boolean reset) {
    }

    public void closePdfFile() {
        if (document == null) {
            return;
        }
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
