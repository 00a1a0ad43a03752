/*
 * Builds and reads one MIME body part, which may hold nested parts. Data goes in through setData,
 * setBinaryData or setCodedData. It is encoded with MimeEncoder, or decoded lazily on the first
 * read, and comes out through getData, getBinaryData, getHeader or saveToFile. Adding a child
 * turns the part into a multipart with a fresh boundary, and getData then writes every child as a
 * boundary line, a header, a blank line and a body. The Encoding field links the steps: it picks
 * the encoding on input, the header that is written, and how decodeData and saveToFile treat the
 * content.
 */
package pe.draberex.util.correo;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MailMsgPart 
{
    public String ContentType = "Text";
    public String ContentSubType = "Plain";
    public int Encoding = MimeEncoder.NO_ENCODE;
    public String Name = "";
    public String FileName = "";
    /**
     * Holds the last header text built by getHeader.
     */
    public String rawHDR = "";
    /**
     * Fixed room for 50 children. partCounter is both the number of children and the next free
     * slot.
     */
    MailMsgPart[ ] parts = new MailMsgPart[ 50 ];
    public int partCounter = 0;
    public String boundary = "";
    /**
     * True means Data and bData already hold usable content. Only setCodedData clears it, which
     * leaves the decoding to decodeData.
     */
    private boolean decoded = true;
    String Data = "";
    byte[ ] bData;
    
    char cr = (char)13;
    char lf = (char)10;


    /**
     * Children are numbered from 1, so getPart(1) returns the first child added. Any number above
     * partCounter gives null.
     */
    public MailMsgPart getPart( int j ) 
    {
        if ( j <= partCounter )
            return parts[ j - 1 ];
        return null;
    }

    public void addPart( MailMsgPart p ) 
    {
        parts[ partCounter ] = p;
        partCounter++;
        // Any part that gets children is forced to the multipart type, mixed unless it was
        // multipart already.
        if ( ContentType.toLowerCase( ).compareTo( "multipart" ) != 0 )
        {
            ContentType = "Multipart";
            ContentSubType = "Mixed";
        }
        if ( partCounter > 1 && ContentSubType.compareTo( "" ) == 0 )
            ContentSubType = "Mixed";
        // The boundary is rebuilt on each addPart, and getData uses only its last value.
        String miliseconds = "";
        long startTime = System.currentTimeMillis( );

        while ( startTime == System.currentTimeMillis( ) ) ;
        try 
        {
            SimpleDateFormat formatter2 = new SimpleDateFormat("ss_SSS");
            miliseconds = formatter2.format( Calendar.getInstance( ).getTime( ) );
        }
        catch ( Exception exception ) 
        {
        }
        boundary = "--=RMail_" + miliseconds;
    }

    /**
     * Data keeps the Base64 text for getData, and bData keeps the raw bytes for getBinaryData and
     * saveToFile.
     */
    public void setBinaryData( byte[ ] b ) 
    {
        Encoding = MimeEncoder.BASE64;
        bData = b;
        Data = MimeEncoder.encodeB64( b );
    }

    /**
     * Rewrites Data line by line for SMTP. Each pass finds whichever comes first, the next CRLF or
     * a bare LF, takes the line with its terminator and appends it to the result. Only lines that
     * have a terminator can be cut, because p stays -1 for a final unterminated tail; the CRLF
     * appended by setData gives every line one.
     */
    private void encodePlainText( ) 
    {
        //break long lines (>82)
        int skip = 0;
        int currentp = 0;
        String datatmp = "";
        while ( Data.length( ) > currentp ) 
        {
            boolean lineStart = currentp == 0 || Data.charAt( currentp - 1 ) == lf;
            int p = Data.indexOf( "" + cr + lf, currentp );
            int lf_pos = Data.indexOf( String.valueOf( lf ), currentp );
            skip = 2;
            if ( lf_pos > -1 && ( lf_pos < p || p == -1 ) ) 
            {
                p = lf_pos;
                skip = 1;
            }
            // Lines longer than 82 characters are cut at 80 with no break added, so the piece
            // after a cut does not start a line.
            if ( p - currentp > 82 )
                p = currentp + 80;
            String line ;
            if ( p == -1 ) 
            {
                 line = Data.substring( currentp, Data.length( ) );
                 currentp = Data.length( );
            }
            else 
            {
                // After a cut the piece still takes skip extra characters, so it is 81 or 82
                // characters long.
                line = Data.substring( currentp, p + skip );
                currentp = p + skip;
            }
            // A bare LF goes out as CRLF, the only line end that SMTP knows.
            if ( skip == 1 && line.endsWith( String.valueOf( lf ) ) )
                line = line.substring( 0, line.length( ) - 1 ) + cr + lf;
            // A dot at the start of a line is doubled, so a line holding only a dot is not read by
            // SMTP as the end of the message.
            if ( lineStart && line.length( ) > 0 && line.charAt( 0 ) == '.' )
                line = "." + line;
            datatmp = datatmp + line;
        }
        
        Data = datatmp;
    }

    public void setData( String d, int encoding ) 
    {
        Encoding = encoding;
        if ( Encoding == MimeEncoder.NO_ENCODE ) 
        {                    //Plain 7 bit 
            // A CRLF is appended so the last line is terminated before line splitting.
            d = d + cr + lf;
            Data = d;
            encodePlainText( );
        }
        if ( Encoding == MimeEncoder.QUOTED ) 
        {                                    //Quoted=Printable encode
            // Quoted text gets its CRLF before encoding, so encodeQuoted escapes that line end as
            // =0d=0a. Plain text keeps a real CRLF.
            d = d + cr + lf;
            Data = MimeEncoder.encodeQuoted( d );
            encodePlainText( );
        }
        if ( Encoding == MimeEncoder.BASE64 ) 
        {                                    //B64 encode
            // Each char keeps only its low 8 bits, so characters above 255 lose their high byte.
            byte[ ] b = new byte[ d.length( ) ];
            for ( int i = 0; i < d.length( ); i++ )
                b[ i ] = (byte)d.charAt( i );
            bData = b;
            Data = MimeEncoder.encodeB64( b );
            return;
        }
    }

    /**
     * For a multipart, each child's own getData is called recursively, so nested multiparts are
     * written in full. With boundary b and two children, the output is CRLF--b CRLF, header, CRLF
     * CRLF, body, CRLF, once per child, then CRLF--b--.
     */
    public String getData( ) 
    {
        decodeData( );
        if ( partCounter > 0 ) 
        {
            String d = "";
            for ( int i = 0; i < partCounter; i++ ) 
            {
                d = d + cr + lf + "--" + boundary + cr + lf;
                d = d + parts[ i ].getHeader( );
                d = d + cr + lf + cr + lf + parts[ i ].getData( ) + cr + lf;
            }

            d = d + cr + lf + "--" + boundary + "--";
           
            return d;
        }
        else
            return Data;
    }

    public byte[ ] getBinaryData( ) 
    {
        decodeData( );
        return bData;
    }

    /**
     * Runs once after each setCodedData. For Base64 it fills bData and leaves Data as the encoded
     * text; for quoted-printable it replaces Data with the decoded text.
     */
    private void decodeData( ) 
    {
        if ( decoded )  //already decoded -no action
            return;
        if ( Encoding == MimeEncoder.BASE64 )
            bData = MimeEncoder.decodeB64( Data );
        if ( Encoding == MimeEncoder.QUOTED )
            Data = MimeEncoder.decodeQuoted( Data );
        decoded = true;
    }

    /**
     * Encoding must already name the encoding of d, because decodeData reads it at the first read.
     */
    public void setCodedData( String d ) 
    {
        Data = d;
        decoded = false;
    }

    public boolean saveToFile( String psFile ) 
    {
        FileOutputStream fo = null;
        try 
        {
            fo = new FileOutputStream( psFile );
            // Base64 content is written as the raw decoded bytes. Any other content is written as
            // getData text in the platform default charset.
            if ( Encoding == MimeEncoder.BASE64 )
                fo.write( getBinaryData( ) );
            else
                fo.write( getData( ).getBytes( ) );
            fo.close( );
            return true;
        }
        catch ( Exception e ) 
        {
            // Any failure prints its message, closes the stream if it was opened, and returns
            // false.
            System.out.println( e.getMessage( ) );
            try
            {
                if ( fo != null )
                    fo.close( );
            }
            catch ( Exception closing )
            {
            }
        }
        return false;
    }

    /**
     * Continuation lines start with CRLF and five spaces. A multipart part gives Content-Type:
     * Multipart/Mixed; followed by the boundary on the next line, and a non-empty FileName adds an
     * attachment Content-Disposition.
     */
    public String getHeader( ) 
    {
        String hdr = "Content-Type: " + ContentType + "/" + ContentSubType;
        if ( ContentType.toLowerCase( ).compareTo( "multipart" ) == 0 )
            hdr = hdr + ";" + cr + lf + "     boundary=\"" + boundary + "\"";
        if ( Name.compareTo( "" ) != 0 )
            hdr = hdr + ";" + cr + lf + "     name=\"" + Name + "\"";
        if ( FileName.compareTo( "" ) != 0 ) 
        {
            hdr = hdr + cr + lf + "Content-Disposition: attachment;";
            hdr = hdr + cr + lf + "     filename=\"" + FileName + "\"";
        }
        if ( Encoding == MimeEncoder.BASE64 )
            hdr = hdr + cr + lf + "Content-Transfer-Encoding: base64";
        if ( Encoding == MimeEncoder.QUOTED )
            hdr = hdr + cr + lf + "Content-Transfer-Encoding: quoted-printable";
        rawHDR = hdr;
        return hdr;
    }
}
