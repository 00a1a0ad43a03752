/*
 * Stand-in for Java Advanced Imaging's ImageEncoder, which no registry serves. javax.imageio's
 * writer for the format does the work (TIFF through the JDK's TIFF writer).
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {
    private final String format;
    private final OutputStream out;
    private final Object param;

    ImageEncoder(String format, OutputStream out, Object param) {
        this.format = format;
        this.out = out;
        this.param = param;
    }

    public void encode(RenderedImage image) throws IOException {
        // An unknown format name fails here with NoSuchElementException at encode time. JAI's
        // ImageCodec gives null from createImageEncoder when no codec has that name.
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        if (param instanceof JPEGEncodeParam) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionQuality(((JPEGEncodeParam) param).quality);
        }
        if (param instanceof TIFFEncodeParam
                && ((TIFFEncodeParam) param).compression == TIFFEncodeParam.COMPRESSION_PACKBITS) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionType("PackBits");
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(image, null, null), wp);
        ios.close();
        writer.dispose();
    }
}
