/*
 * Stand-in for Java Advanced Imaging's JPEGEncodeParam, which no registry serves.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam {
    float quality = 0.75f;

    /** From 0 (smallest) to 1 (best). */
    public void setQuality(float quality) {
        this.quality = quality;
    }
}
