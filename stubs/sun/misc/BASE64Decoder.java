/*
 * Stand-in for the JDK's old sun.misc.BASE64Decoder, which no current JDK or registry serves.
 * Only the member Codificador calls; java.util.Base64 (MIME, line breaks skipped) does the work.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        return Base64.getMimeDecoder().decode(text);
    }
}
