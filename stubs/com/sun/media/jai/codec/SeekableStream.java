/*
 * Stand-in for Java Advanced Imaging's SeekableStream, which no registry serves. javax.imageio
 * caches what it reads itself, so this only passes the bytes on.
 */
package com.sun.media.jai.codec;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SeekableStream extends FilterInputStream {

    protected SeekableStream(InputStream in) {
        super(in);
    }

    public static SeekableStream wrapInputStream(InputStream in, boolean canSeekBackwards) {
        // canSeekBackwards is ignored and nothing can seek, unlike JAI's.
        return new SeekableStream(in);
    }
}
