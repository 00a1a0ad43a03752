package pe.draberex.util.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public abstract class ExceptionUtils {




     public ExceptionUtils() {
     }

    /**
     * Gets text message and full stack trace for exception
     *
     * @param e Exception
     * @return text message
     */
    public static String getExceptionDetail(Throwable e) {
        StringBuffer sb = new StringBuffer();
        sb.append("[Date]\n");
	      sb.append(new Date());
	      sb.append("\n\n[User Message] \n");
        sb.append(getUserMensaje(e));
	      sb.append("\n\n[Error Detail]\n");
        sb.append(getRootExceptionStackTrace(e)); // muestra el detalle del error
	      sb.append("\n[Server]\n");
	      // muestra la IP y la Maquina.
	      sb.append(getHost());

        return sb.toString();
    }

    /**
     * Return the stack trace for the root of this Exception
     *
     * @param t
     * @return String the stack trace for this Exception
     */
    public static String getRootExceptionStackTrace(Throwable t) 
    {
       String originalTrace = "";
       
       // Unwraps only NestingRuntimeException; other throwables keep their own trace.
       t = getRootException(t);

       originalTrace = getExceptionStackTrace(t);
       
       return originalTrace;
    }

    /**
     * Obtiene la excepcion raiz original de una NestingRuntimeException
     *
     * @return la excepcion raiz, o la misma si no es anidada
     */
    public static Throwable getRootException(Throwable t){
        if (t!=null && t instanceof NestingRuntimeException){
            t = ((NestingRuntimeException) t).getOriginalException();
        }
        return t;
    }

    /**
    * Return the stack trace for a Exception
    */
    public static String getExceptionStackTrace(Throwable t)
    {
        String originalTrace = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        final PrintStream os = new PrintStream(bos);
        t.printStackTrace(os);
        originalTrace = bos.toString();
        os.close();
        return originalTrace;
    }    

    /**
     * Concatena los mensajes de la cadena de causas
     *
     * @return los mensajes separados por "; "
     */
    public static String getExceptionStackTraceMessages(Throwable t){
        t = getRootException(t);
        StringBuffer messages = new StringBuffer();
        // Walks the cause chain; the self-cause check stops a chain whose cause points back to
        // itself.
        for (Throwable e=t; e != null; e=e.getCause()){
            if (messages.length()>0){
                messages.append("; ");
            }
            messages.append(e.getMessage());
            if (e == e.getCause()){
                break;  //Salir si la causa es la misma Exception
            }
        }
        return messages.toString();
    }

  /**
   * Gets the user Message of the innermost NestingRuntimeException
   * in the chain of nested exceptions.
   */
  public static String getUserMensaje(Throwable e) {
    Throwable t = e;
    // Stops at the innermost NestingRuntimeException and returns its message, even if it wraps a
    // plain exception.
    while(e instanceof NestingRuntimeException && e!=null) {
      t = e;
      e = ((NestingRuntimeException) e).getInternalException();
    }
    return t.getMessage();
  }

    



    /**
     * Obtener el host y ip donde ocurrio la Excepci&oacute;n
     */
    public static InetAddress getHost()
    {
  	  InetAddress addr = null;

      try {
          // Returns null if the local host cannot be resolved, which is then appended as "null".
          addr = InetAddress.getLocalHost();
      } catch (UnknownHostException e1) {
          e1.printStackTrace();
      }

      return addr;
    }
}
