/*
 * Stand-in for Java Advanced Imaging's FileCacheSeekableStream, which no registry serves; see
 * SeekableStream.
 */
package com.sun.media.jai.codec;

import java.io.InputStream;

public class FileCacheSeekableStream extends SeekableStream {

    /**
     * No file cache or seek here, unlike JAI's.
     */
    public FileCacheSeekableStream(InputStream in) {
        super(in);
    }
}
