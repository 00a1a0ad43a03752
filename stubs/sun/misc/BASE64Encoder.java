/*
 * Stand-in for the JDK's old sun.misc.BASE64Encoder, which no current JDK or registry serves.
 * Only the member Codificador calls; java.util.Base64 (MIME) does the work.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    /**
     * Lines of at most 76 characters, each ended by a line break.
     */
    public String encodeBuffer(byte[] data) {
        // Line breaks here are always \r\n, unlike the JDK class's platform separator.
        return Base64.getMimeEncoder().encodeToString(data) + "\r\n";
    }
}
