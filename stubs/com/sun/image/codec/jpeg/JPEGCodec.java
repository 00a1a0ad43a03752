/*
 * Stand-in for the JDK 6 JPEG codec's JPEGCodec (com.sun.image.codec.jpeg), which no current JDK
 * or registry has.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        // Image ignored, unlike the JDK codec.
        return new JPEGEncodeParam();
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest, null);
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest, JPEGEncodeParam param) {
        return new JPEGImageEncoder(dest, param);
    }
}
