/*
 * Stand-in for the JDK 6 JPEG codec's JPEGImageEncoder (com.sun.image.codec.jpeg), which no
 * current JDK or registry has. javax.imageio's JPEG writer does the work, with the quality and
 * the JFIF density unit and X/Y density of the param.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JPEGImageEncoder {
    private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";

    private final OutputStream out;
    private final JPEGEncodeParam param;

    JPEGImageEncoder(OutputStream out, JPEGEncodeParam param) {
        this.out = out;
        this.param = param;
    }

    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return JPEGCodec.getDefaultJPEGEncodeParam(image);
    }

    public void encode(BufferedImage image) throws IOException {
        // The default param here ignores the image, giving a fixed quality of 0.75 and a density
        // of 1 by 1. The JDK 6 codec built its default from the image's colour model.
        encode(image, param != null ? param : getDefaultJPEGEncodeParam(image));
    }

    public void encode(BufferedImage image, JPEGEncodeParam p) throws IOException {
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        wp.setCompressionQuality(p.quality);
        IIOMetadata metadata = writer.getDefaultImageMetadata(
                ImageTypeSpecifier.createFromRenderedImage(image), wp);
        Node tree = metadata.getAsTree(JPEG_METADATA);
        Element jfif = (Element) ((Element) tree).getElementsByTagName("app0JFIF").item(0);
        jfif.setAttribute("resUnits", String.valueOf(p.densityUnit));
        jfif.setAttribute("Xdensity", String.valueOf(p.xDensity));
        jfif.setAttribute("Ydensity", String.valueOf(p.yDensity));
        metadata.setFromTree(JPEG_METADATA, tree);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(image, null, metadata), wp);
        ios.close();
        writer.dispose();
    }
}
