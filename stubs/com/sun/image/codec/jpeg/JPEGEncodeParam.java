/*
 * Stand-in for the JDK 6 JPEG codec's JPEGEncodeParam (com.sun.image.codec.jpeg), which no
 * current JDK or registry has: quality and the JFIF density.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
    public static final int DENSITY_UNIT_DOTS_INCH = 1;

    float quality = 0.75f;
    int densityUnit;
    int xDensity = 1;
    int yDensity = 1;

    JPEGEncodeParam() {
    }

    /** From 0 (smallest) to 1 (best); every JPEG written here is baseline. */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }

    public void setDensityUnit(int unit) {
        this.densityUnit = unit;
    }

    public void setXDensity(int density) {
        this.xDensity = density;
    }

    public void setYDensity(int density) {
        this.yDensity = density;
    }
}
