/*
 * Stand-in for Java Advanced Imaging's ImageCodec, which no registry serves.
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public class ImageCodec {

    /**
     * param is a JPEGEncodeParam, a TIFFEncodeParam or null for the writer's defaults.
     */
    public static ImageEncoder createImageEncoder(String name, OutputStream dst, Object param) {
        return new ImageEncoder(name, dst, param);
    }
}
