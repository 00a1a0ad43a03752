package pe.draberex.util.correo;

/**
 * Permite escuchar la notificacion de progreso desde una clase 
 * que envia un EMail
*/ 
public interface ProgressSMTPListener 
{
  /**
   * Receives a progress text message while an email is being sent.
   */
  public void progressText( String a_pcText );
}
