/*
 * Static Base64 and quoted-printable codecs used by MailMsgPart, chosen through the NO_ENCODE,
 * BASE64 and QUOTED codes. Base64 works in groups: encodeB64 cuts the input into three-byte groups
 * for encodeGroup and joins the four-character results into lines broken by CRLF. decodeB64
 * gathers four significant characters at a time for decodeGroup. The quoted-printable pair works
 * character by character on Java strings, and no call keeps state for the next.
 */
package pe.draberex.util.correo;

public class MimeEncoder 
{
    public static final int NO_ENCODE = 0;
    public static final int BASE64 = 1;
    public static final int QUOTED = 2;    

    /**
     * A character's index in this string is its 6-bit Base64 value, and both directions look
     * characters up here.
     */
    private static String B64CharSet =  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; 

    public static byte[ ] decodeB64( String DataIn ) 
    {
        // Each four characters give at most three bytes, so the input length is always enough for
        // the buffer.
        byte[ ] tmpResult = new byte[ DataIn.length( ) ];
        int counter = 0;
        int count = 0;
        byte[ ] GroupStr = new byte[ 4 ];
        byte[ ] group;
        int i = 0;
        while ( i + 3 < DataIn.length( ) )
        {
            GroupStr[ 0 ] = (byte)'=';
            GroupStr[ 1 ] = (byte)'=';
            GroupStr[ 2 ] = (byte)'=';
            GroupStr[ 3 ] = (byte)'=';
            int j = 0;
            // collect four significant characters, skipping blanks and line breaks
            while ( j < 4 && i < DataIn.length( ) ) 
            {
                GroupStr[ j ] = (byte)DataIn.charAt( i++ );
                if ( ( GroupStr[ j ] != (byte)' ' ) && ( GroupStr[ j ] != (byte)13 ) && ( GroupStr[ j ] != (byte)10 ) )
                    j++;
            }
            // Fewer than four significant characters left means a short tail, which is dropped.
            if ( j < 4 )
                break;
            group = decodeGroup( GroupStr );
            for ( j = 0; j < group.length; j++ )
                tmpResult[ j + counter ] = group[ j ];
            counter += group.length;
        }
        
        byte[ ] result = new byte[ counter ];
        for ( i = 0; i < counter; i++ )
            result[ i ] = tmpResult[ i ];
        return result;
    }

    /**
     * Characters outside the set, including '=', and 'A' at index 0 all leave their 6-bit value at
     * 0, so padding adds zero bits. A '=' in third place gives one byte, a '=' in fourth place
     * gives two, and otherwise three. Example: TWFu gives 19, 22, 5 and 46, which recombine into
     * 77, 97 and 110, the bytes of Man.
     */
    private static byte[ ] decodeGroup( byte[ ] g ) 
    {
        byte[ ] result1 = new byte[ 1 ]; 
        byte[ ] result2 = new byte[ 2 ];
        byte[ ] result3 = new byte[ 3 ];
        char c1 = (char)g[ 0 ];
        char c2 = (char)g[ 1 ];
        char c3 = (char)g[ 2 ];
        char c4 = (char)g[ 3 ];
        byte  b1, b2, b3, b4, o1, o2, o3;
        b1 = b2 = b3 = b4 = 0;
        int p;
        p = B64CharSet.indexOf( String.valueOf( c1 ) );
        if ( p > 0 )
            b1 = (byte)p; 
        p = B64CharSet.indexOf( String.valueOf( c2 ) );
        if ( p > 0 )
            b2 = (byte)p; 
        p = B64CharSet.indexOf( String.valueOf( c3 ) );
         if ( p > 0 )
           b3 = (byte)p; 
        p = B64CharSet.indexOf( String.valueOf( c4 ) );
        if ( p > 0 )
            b4 = (byte)p; 
        o1 = (byte)( ( ( b1 << 2) & 0xff) | ( ( b2 >>> 4 ) & 0x03) );
        o2 = (byte)( ( ( b2 << 4) & 0xff) | ( ( b3 >>> 2 ) & 0x0f) );
        o3 = (byte)( ( ( b3 << 6) & 0xff) | ( b4 & 0x3f) );

        result1[ 0 ] = o1;
        result2[ 0 ] = o1;
        result3[ 0 ] = o1;
        result2[ 1 ] = o2;
        result3[ 1 ] = o2;
        result3[ 2 ] = o3;
        if ( c3 == '=' )
            return result1;
        if ( c4 == '=' )
            return result2;
        return result3;
    }
    
    
    public static String encodeB64( byte[ ] DataIn ) 
    {
        char cr = (char)13;
        char lf = (char)10;
        
        byte[ ] g1 = new byte[ 1 ];
        byte[ ] g2 = new byte[ 2 ];
        byte[ ] g3 = new byte[ 3 ];
        String DataOut = "";
        int len = 0;
        
        // Capacity estimate: four output characters per three input bytes plus a spare group, plus
        // two bytes per 70 characters for the CRLFs. For example, 30 bytes give 44 plus about
        // 1.26, so 45 slots for 40 characters.
        double bufferSize = DataIn.length * 4.0 / 3.0 + 4.0;
        bufferSize += bufferSize / 70.0 * 2.0;
        
        byte[ ] DataOutb = new byte[ (int)bufferSize ];        
        
        int DataOutCount = 0;
        
        for ( int i = 0; i < DataIn.length; i += 3 ) 
        {
        
            int groupL = 3;
            if ( i + groupL > DataIn.length )
                groupL = DataIn.length - i;
            g1[ 0 ] = DataIn[ i ]; 
            g2[ 0 ] = DataIn[ i ];
            g3[ 0 ] = DataIn[ i ];
            String encodedGroup = "";
            if ( groupL == 1 )
                encodedGroup = encodeGroup( g1 );
            if ( groupL == 2 ) 
            {
                g2[ 1 ] = DataIn[ i + 1 ];
                encodedGroup = encodeGroup( g2 );
            }
            if ( groupL > 2) 
            {
                g3[ 2 ] = DataIn[ i + 2 ];
                g3[ 1 ] = DataIn[ i + 1 ];
                encodedGroup = encodeGroup( g3 );
            }
            len += 4;
            DataOutb[ DataOutCount ] = (byte)encodedGroup.charAt( 0 ); 
            DataOutb[ DataOutCount + 1 ] = (byte)encodedGroup.charAt( 1 ); 
            DataOutb[ DataOutCount + 2 ] = (byte)encodedGroup.charAt( 2 ); 
            DataOutb[ DataOutCount + 3 ] = (byte)encodedGroup.charAt( 3 ); 
            DataOutCount += 4;
            // len counts the characters on the current line. The break comes once it passes 72,
            // that is after the 19th group, so full lines hold 76 characters.
            if ( len > 72 ) 
            {                     //line is too long...
                DataOutb[ DataOutCount ] = (byte)cr; 
                DataOutb[ DataOutCount + 1 ] = (byte)lf;
                DataOutCount +=2;
                len = 0;
            }
        }
        DataOut = new String(DataOutb ,0, DataOutCount );
        
        return DataOut;
    }

    /**
     * Splits up to three bytes into four 6-bit values, and the masks strip the sign extension of
     * negative bytes. Example: Man (77, 97, 110) gives 19, 22, 5 and 46, that is TWFu.
     */
    private static String encodeGroup( byte[ ] g ) 
    {
        boolean haveb2 = true;
        boolean haveb3 = true;
        byte b1, b2, b3, o1, o2, o3, o4;
        b1 = b2= b3 = o1 = o2= o3= o4 = 0;
        b1 = g[ 0 ];
        if ( g.length > 1) 
        {
            b2 = g[ 1 ];
        }
        else 
        {
            b2 = 0;
            haveb2 = false;
        }
        if ( g.length > 2) 
        {
            b3 = g[ 2 ];
        }
        else 
        {
            b3 = 0;
            haveb3 = false;
        }
        o1 = (byte)( (b1 >>> 2 ) & 0x3f );
        o2 = (byte)( ( ( b1 << 4 ) & 0x3f ) | ( (b2 >>> 4 ) & 0x0f) );
        o3 = (byte)( ( ( b2 << 2 ) & 0x3f ) | ( (b3 >>> 6 ) & 0x03) ); 
        o4 = (byte)( ( (b3 ) & 0x3f ) );


        char c1 = B64CharSet.charAt( o1 );
        char c2 = B64CharSet.charAt( o2 );
        char c3 = B64CharSet.charAt( o3 );
        char c4 = B64CharSet.charAt( o4 );
        if ( !haveb2)    //if only one character then pad with ==
            c3=c4='=';

        if ( !haveb3 )   //if only two characters, then pad with =
            c4='=';
        
        return "" + c1 + c2 + c3 + c4;
    }

    /**
     * Undoes quoted-printable. =CRLF is a soft break and vanishes, =XX becomes the character with
     * that hex code, and a = in the last two positions is copied as is.
     */
    public static String decodeQuoted( String DataIn ) 
    {
        String DataOut = "";
        char cr = (char)13;
        char lf = (char)10;
        char c;
        for ( int i = 0; i < DataIn.length( ); i++ ) 
        {
            c = DataIn.charAt( i );
            boolean cok = false;
            if (c== '=' && i+2 < DataIn.length( ) ) 
            {
                if ( DataIn.charAt( i + 1 ) == cr && DataIn.charAt( i + 2 ) == lf ) 
                {
                    i=i + 2;
                    cok = true;
                }
                else 
                {
                    char co = ' ';
                    try 
                    {
                        // A pair that is not valid hex leaves co as a space, and both characters
                        // after the = are still consumed.
                        co = (char)Integer.parseInt( "" + DataIn.charAt( i + 1 ) + DataIn.charAt( i + 2 ), 16);
                    }
                    catch ( Exception exception ) 
                    {
                    }
                    DataOut = DataOut + co;
                    i = i + 2;
                    cok = true;
                 }
            }
            if ( !cok )
                DataOut = DataOut + c;
        }
        return DataOut;
    }

    /**
     * Encodes to quoted-printable. Printable ASCII except '=' is copied, and every other character
     * becomes = plus two lowercase hex digits, so '=' becomes =3d and CR becomes =0d.
     */
    public static String encodeQuoted( String DataIn ) 
    {
        String DataOut = "";
        char cr = (char)13;
        char lf = (char)10;
        boolean cok = false;
        int len = 0;        
        for ( int i = 0; i < DataIn.length( ); i++ ) 
        {
            char c = DataIn.charAt( i );
            cok = false;
            // Once a line passes 72 counted characters, a soft break =CRLF goes in before the next
            // character and the count restarts.
            if ( len > 72 ) 
            {                                             
                DataOut = DataOut + "=" + cr + lf;
                len = 0;
            }
            if ( ( c >= 33 ) && ( c <= 60 ) || ( c >= 62 ) && ( c <= 126 ) ) 
            {
                DataOut = DataOut + c;
                len++;
                cok = true;
            }
            // The test is on the whole output length, not on len, so after the first 72 output
            // characters tabs and spaces are hex-escaped as well.
            if ( ( c == (char)9 || c == (char)32 ) && DataOut.length( ) < 72 ) 
            {                    
                len++;
                DataOut = DataOut + c;
                cok = true;
            }
            if ( !cok ) 
            {
                // Only the last two hex digits are kept, so characters above 255 lose their high
                // bits; 0x263A, for example, gives =3a.
                String hex = Integer.toHexString( c );
                if ( hex.length( ) > 2 ) 
                    hex = hex.substring( hex.length( ) - 2, hex.length( ) );
                if ( hex.length( ) == 1 ) 
                    hex = "0" + hex;
                DataOut = DataOut + "=" + hex;
                len += 3;                                                                       
            }
        }
        return DataOut;
    }    
}
