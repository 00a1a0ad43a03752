/*
 * Stand-in for JPedal's JAIHelper, which no registry serves with the members
 * ExtractPagesAsThumbnails calls: tells whether the JAI classes that encode TIFF are there.
 */
package org.jpedal.io;

public class JAIHelper {

    public static boolean isJAIused() {
        try {
            Class.forName("javax.media.jai.JAI");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void confirmJAIOnClasspath() {
        if (!isJAIused()) {
            System.err.println("JAI is not on the classpath: TIFF pages cannot be encoded");
        }
    }
}
