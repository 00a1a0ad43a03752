package pe.draberex.util.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Keeps the trace and message of the innermost nested exception, so wrapping layers report the
 * original failure.
 */
public abstract class NestingRuntimeException extends RuntimeException {
	protected Throwable internalException;
	
	protected String originalTrace;
	
	protected String originalMessage;
	

  
	/**
	* Constructor with no arguments
	*/
	public NestingRuntimeException() {
		super();
		initFields();
	}

	/**
	 * Constructor with a message
	 */
	public NestingRuntimeException(String message) {
		super(message);
		initFields();
		// Must run after initFields, otherwise its results would be reset to empty strings.
		setOriginalTrace();
	}

	public NestingRuntimeException(Throwable _internalException) {
		super();
		initFields();
		this.internalException = _internalException;
		setOriginalTrace();
	}

	public NestingRuntimeException(String message, Throwable _internalException) {
		super(message);
		initFields();
		this.internalException = _internalException;
		setOriginalTrace();
	}

	protected void setOriginalTrace() {
		// Copies values already computed by the nested exception, so a chain of wrappers keeps the
		// deepest trace.
		if (internalException != null && internalException instanceof NestingRuntimeException) {
			originalTrace = ((NestingRuntimeException) internalException).getOriginalStackTrace();
			originalMessage = ((NestingRuntimeException) internalException).getOriginalUserMessage();
		} else {
			originalTrace = getStackTraceException();
			originalMessage = getUserMessage();
		}
	}

	/*
	 * Gets the stackTrace for this exception or its internal exception
	 */
	protected String getStackTraceException() { 
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		final PrintStream os = new PrintStream(bos);
		(internalException == null ? this : internalException).printStackTrace(os);
		return bos.toString();
	}

	/**
	 * Gets the message of this exception, or the internal exception if there is none
	 */
	protected String getUserMessage() {
		String superMsg = super.getMessage();
		StringBuffer theMsg = new StringBuffer();
		if (superMsg != null) {
			theMsg.append(superMsg);
		} else {
			// With no message and no internal exception this appends "null".
			theMsg.append(getInternalException());
		}
		return theMsg.toString();
	}

	/**
	 * Gets the internal exception of this exception
	 */
	protected Throwable getInternalException() {
		return internalException;
	}

	/**
	 * Gets the original trace for this exception
	 * If this exception wrap others exceptions (nested), then the generated trace is built with the original trace
	 * @return The original stack trace
	 */
	public String getOriginalStackTrace() {
		return originalTrace;
	}

	/**
	 * @return The user message of the innermost nested exception, if any 
	 */
	public String getOriginalUserMessage() {
		return originalMessage;
	}
        
        public String getOriginalLocalizedMessage() {
            Throwable e = getOriginalException();
            return e.getLocalizedMessage();
        }
    
    public String getOriginalMessage() {
        Throwable e = getOriginalException();
        return e.getMessage();
    }

	/**
	 * Obtains the first nested exception that is not a NestingRuntimeException,
	 * or the innermost NestingRuntimeException if there is none
	 * @return the original exception
	 */
	public Throwable getOriginalException() {
		Throwable lt = this;
		Throwable t = internalException;
		// Example: A wraps B wraps an IOException; this returns the IOException. If B wraps
		// nothing, it returns B.
		while (t instanceof NestingRuntimeException && t!=null) {
			lt = t;
			t = ((NestingRuntimeException) t).getInternalException();
		}
		return t==null?lt:t;
	}

  public String getCustomMessage(){
  	StringBuffer sb = new StringBuffer();
  	sb.append("[Fecha]\n");
  	sb.append(new Date());
  	sb.append("\n\n[Mensaje de Usuario] \n");
  	sb.append(getOriginalUserMessage());
  	sb.append("\n\n[Detalle del Error]\n");
  	sb.append(getOriginalStackTrace());
  	sb.append("\n[Server]\n");
  	// muestra la IP y la Maquina.
  	sb.append(getIpHost());
  	return sb.toString();
  }
  
  /**
   * Only initFields sets these; the no-arg constructor leaves the trace and message empty.
   */
  private void initFields() {
	  internalException = null;
	  originalTrace = "";
	  originalMessage = "";
  }
  
  

  public static boolean autoTrace = false;

  /**
   * Obtener el host y ip donde ocurrio la Excepci&oacute;n
   */
  private InetAddress getIpHost(){
	  InetAddress addr = null;

	  try {
		  addr = InetAddress.getLocalHost();
	  } catch (UnknownHostException e1) {
		  e1.printStackTrace();
	  }

	  return addr;
  }
}
