/*
 * Sends one email over SMTP through JavaMail. The host, sender, visible and hidden recipients,
 * subject, body and content type are held as fields, which a constructor or the setters fill;
 * nothing is read until enviar is called. enviar builds a fresh session for the configured host,
 * turns every address string into an InternetAddress, assembles a MimeMessage and hands it to
 * Transport.send, so every field must be set before that call. main shows the order of use: set
 * each field, then call enviar.
 */
package pe.draberex.util.correo;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import pe.draberex.util.general.StringUtil;

public class EnviarCorreo 
{
    private String servidor;
    private String origen;
    /**
     * Starts with one empty slot so that the single-recipient constructor can store its address at
     * index 0. The array constructor and setDestinos replace the whole array.
     */
    private String[ ] destinos = new String[1];
    /**
     * Empty by default, which gives an empty BCC list in enviar.
     */
    private String[ ] destinosOcultos = new String[] {};
    private String asunto; 
    private String contenido;
    /**
     * MIME type passed with the body to setContent, such as text/plain in main. No constructor
     * sets it, so it must come from setTipoContenido.
     */
    private String tipoContenido;

    public EnviarCorreo( ) 
    {
        // default constructor
    }

    public EnviarCorreo( String servidor, String origen, String[ ] destinos, String asunto, String contenido ) 
    {
        this.servidor = servidor;
        this.origen = origen;
        this.destinos = destinos;
        this.asunto = asunto;
        this.contenido = contenido;
    }

    public EnviarCorreo( String servidor, String origen, String destino, String asunto, String contenido) 
    {
        this.servidor = servidor;
        this.origen = origen;
        this.destinos[0] = destino;
        this.asunto = asunto;
        this.contenido = contenido;
    }

    public String[ ] getDestinos( ) 
    {
        return destinos;
    }

    public void setDestinos( String[ ] destinos ) 
    {
        this.destinos = destinos;
    }

    public String getAsunto( ) 
    {
        return asunto;
    }

    public void setAsunto( String asunto ) 
    {
        this.asunto = asunto;
    }

    public String getContenido( ) 
    {
        return contenido;
    }

    public void setContenido( String contenido ) 
    {
        this.contenido = contenido;
    }

    public String getServidor( ) 
    {
        return servidor;
    }

    public void setServidor( String servidor ) 
    {
        this.servidor = servidor;
    }

    public String getOrigen( ) 
    {
        return origen;
    }

    public void setOrigen( String origen ) 
    {
        this.origen = origen;
    }

    public void enviar( ) throws Exception 
    {
        Properties props = new Properties( );
        props.put( "mail.smtp.host", servidor );
        // a session of its own, so each send goes through its own servidor
        Session session = Session.getInstance( props, null );
        session.setDebug( false );
        Message msg = new MimeMessage( session );
        msg.setFrom( new InternetAddress( origen ) );
        // Any string that InternetAddress cannot parse throws here, before anything is sent, and
        // the exception leaves enviar unchanged.
        InternetAddress[ ] address = new InternetAddress[ destinos.length ];
        for ( int i = 0; i < destinos.length; i++)
            address[ i ] = new InternetAddress( destinos[ i ] );
        InternetAddress[ ] addressBcc = new InternetAddress[ destinosOcultos.length ];
        for ( int i = 0; i < destinosOcultos.length; i++ )
            addressBcc[ i ] = new InternetAddress( destinosOcultos[ i ] );

        // TO and BCC are both always set, even when a list is empty.
        msg.setRecipients( Message.RecipientType.TO, address );
        msg.setRecipients( Message.RecipientType.BCC, addressBcc );
        msg.setSubject( asunto );
        // The sent date is taken at send time, not when the fields were filled.
        msg.setSentDate( new Date( ) );
        msg.setContent( contenido, tipoContenido );
        msg.setHeader( "X-Mailer", "msgsend" );
        // Transport.send connects to the host given in the session properties on the default SMTP
        // port, because no port is configured.
        Transport.send( msg );
    }

    public void setTipoContenido( String tipoContenido ) 
    {
        this.tipoContenido = tipoContenido;
    }

    public String getTipoContenido( ) 
    {
        return tipoContenido;
    }

    public void setDestinosOcultos( String[ ] destinosOcultos ) 
    {
        this.destinosOcultos = destinosOcultos;
    }

    public String[ ] getDestinosOcultos( ) 
    {
        return destinosOcultos;
    }
    
    public static void main(String args[ ]) 
    {
        try 
        {
            EnviarCorreo mail = new EnviarCorreo( );
            System.out.println("sending...");
            // The server comes from the correo.servidor system property when it is set, and
            // otherwise from the fixed fallback.
            mail.setServidor( System.getProperty( "correo.servidor", "203.0.113.10" ) );
            mail.setDestinos( StringUtil.getTokens( "usuario@correo.example", ";" ) );
            mail.setOrigen( "usuario@correo.example" );
            mail.setTipoContenido( "text/plain" );
            mail.setAsunto( "just testing..." );
            mail.setContenido( "body test" );
            // Any failure, from a bad address to a refused connection, ends up in the catch below
            // and is printed.
            mail.enviar( );
        }
        catch ( Exception e ) 
        {
            e.printStackTrace( ); 
        }
    }
}
