/*
 * Converts strings and byte arrays to and from Base64 text with the JDK's sun.misc encoder and
 * decoder. The three static methods share no state, and any exception inside a conversion is
 * caught and shows up only as a null result.
 */
package pe.draberex.util.autentificacion;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public abstract class Codificador 
{
    public static String deCodifica( String newPassword ) 
    {
        String retorno = null;
        // The trim runs outside the try, so a null argument throws a NullPointerException instead
        // of returning null.
        String password = newPassword.trim( );
        try 
        {
            BASE64Decoder decoder = new BASE64Decoder( );
            byte[ ] pass = decoder.decodeBuffer(password);
            // The decoded bytes become text in the platform default charset.
            retorno = new String( pass );
        }
        catch ( Exception e ) 
        {
        }
        return retorno;
    }
    
    public static String codifica( String newPassword ) 
    {
        String retorno = null;
        String password = newPassword;
        try 
        {
            BASE64Encoder encoder = new BASE64Encoder( );
            // getBytes uses the platform default charset, so non-ASCII text can give different
            // Base64 on different platforms.
            retorno = encoder.encodeBuffer( password.getBytes( ) );
        }
        catch ( Exception e ) 
        {
        }
        return retorno;
    }
    
    public static String codifica( byte[ ] newPassword ) 
    {
        String retorno = null;
        byte[ ] password = newPassword;
        try 
        {
            BASE64Encoder encoder = new BASE64Encoder( );
            retorno = encoder.encodeBuffer( password );
        }
        catch ( Exception e ) 
        {
        }
        return retorno;
    }    
}
