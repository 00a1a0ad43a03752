package pe.draberex.util.general;

import java.io.FileOutputStream;
import java.io.IOException;

import pe.draberex.util.imagen.ExtractPagesAsThumbnails;

/**
 * Reads and writes whole files as byte arrays.
 */
public class FileIO {

    /**
     * A missing file gives null, see ExtractPagesAsThumbnails.getBytesFromFile.
     */
    public static byte[] getBytesFromFile(String fileName) throws IOException {
        return ExtractPagesAsThumbnails.getBytesFromFile(fileName);
    }

    /**
     * Creates or truncates the file; the stream is closed even when the write fails.
     */
    public static void saveBytesToFile(String fileName, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
