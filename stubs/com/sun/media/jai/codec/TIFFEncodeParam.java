/*
 * Stand-in for Java Advanced Imaging's TIFFEncodeParam, which no registry serves.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam {
    public static final int COMPRESSION_PACKBITS = 32773;

    int compression;

    public void setCompression(int compression) {
        this.compression = compression;
    }
}
