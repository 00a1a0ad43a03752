/*
 * Builds an RFC 822 style mail message and delivers it over a raw SMTP socket. The caller fills
 * the public fields and adds recipients and parts, then calls mail(). mail() runs initFields to
 * generate the message ID, the date and the boundary, and assembles headers and parts into
 * mailContent. It then creates the inner SMTP class, whose SendMail opens the socket and runs
 * send. send drives the protocol dialogue through the SMTPIn and SMTPOut stream wrappers and reads
 * mailContent and the recipient arrays straight from the enclosing instance, reporting each step
 * via setStatusText.
 */
package pe.draberex.util.correo;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
* Clase para crear un mensaje que se enviara como un correo electronico
*                           */
public class MailMsg
{
  /**
   * FROM of message
   */
  public String from;
  /**
   * When non-empty, mail() writes the From header as the quoted display name followed by the
   * address in angle brackets; when empty, only the bare address is written.
   */
  public String nameFrom;
  /**
   * SUBJECT of message
   */
  public String subject;
  /**
   * Host that SendMail connects to; when STARTTLS is used it is also the host name the server
   * certificate is checked against.
   */
  public String smtpServer;
  /**
   * Fixed capacity of 100; ccs and bccs count the filled slots, so a 101st add throws
   * ArrayIndexOutOfBoundsException.
   */
  private String[] cc;
  private String[] bcc;
  /**
   * Time zone of the sender as string
   */
  public String timeZoneStr;
  public String replyTo;
  /**
   * Message ID
   */
  public String msgId;
  public String charSet;
  public String ContentType;
  public String ContentSubType;
  /**
   * Extra header lines written in array order after CR and LF are stripped; null means none.
   */
  public String[] otherFields;
  public String smtpStatus;
  /**
   * ipAdress of sender
   */
  public String smtpMyAddress;
  /**
   * Used for the TCP connection and again when the socket is wrapped for TLS.
   */
  public int smtpPort;
  /**
   * Set by mail(). With several parts it holds the top header up to the boundary parameter; with
   * one part it also includes that part's own header lines.
   */
  public String rawHDR;
  /**
   * The complete text that send transmits after the DATA command.
   */
  public String rawMsg;
  /**
   * Optional; when set, every status string passed to setStatusText is forwarded to its
   * progressText.
   */
  public ProgressSMTPListener liste;
  public String FileName;
  public String smtpDate;
  public String authUser;
  public String authPwd;
  /**
   * Per-instance codes set by initDefaults: PLAIN 0, LOGIN 1, NONE 2. autMethod holds one of them,
   * and any value other than NONE makes send negotiate STARTTLS before authenticating.
   */
  public int AUTH_LOGIN;
  public int AUTH_PLAIN;
  public int AUTH_NONE;
  public int autMethod;
  /**
   * Stays empty until initFields fills it, and is only used when there is more than one part.
   */
  private String boundary;
  private String mimeVersion;
  /**
   * Capacity 100; recipients counts the filled slots and bounds both the To header and the RCPT
   * loop.
   */
  String[] mailto;
  int recipients;
  int ccs;
  int bccs;
  /**
   * Up to 50 parts. partCounter counts them and decides between the single-part and the multipart
   * layout in mail().
   */
  MailMsgPart[] parts;
  public int partCounter;
  /**
   * Assembled by mail() and read directly by SMTP.send, so it must be built before a session
   * starts.
   */
  String mailContent;
  public boolean debug;

  /**
   * Must run before autMethod is assigned in the constructor, because until then AUTH_NONE still
   * holds the int default 0, which equals AUTH_PLAIN's value.
   */
  private void initDefaults()
  {
    AUTH_LOGIN = 1;
    AUTH_PLAIN = 0;
    AUTH_NONE = 2;
  }

  /**
   * The empty-string defaults matter: initFields and mail() compare msgId, smtpDate, boundary,
   * replyTo and the content types with "" to decide what to generate or write.
   */
  public MailMsg()
  {
    initDefaults();
    from = "";
    nameFrom = "";
    subject = "";
    smtpServer = "";
    cc = new String[100];
    bcc = new String[100];
    timeZoneStr = "";
    replyTo = "";
    msgId = "";
    charSet = "us-ascii";
    ContentType = "";
    ContentSubType = "";
    smtpMyAddress = "127.0.0.1";
    smtpPort = 25;
    smtpDate = "";
    authUser = "";
    authPwd = "";
    autMethod = AUTH_NONE;
    boundary = "";
    mimeVersion = "MIME-Version: 1.0";
    mailto = new String[100];
    recipients = 0;
    ccs = 0;
    bccs = 0;
    parts = new MailMsgPart[50];
    partCounter = 0;
    debug = false;
  }

  /**
   * A static method, not a constructor; its body is empty, so calling it has no effect.
   */
  public static void MailMsg()
  {
  }

  /**
   * Records the latest status in smtpStatus and notifies the listener when one is set.
   */
  private void setStatusText(String pStatus)
  {
    smtpStatus = pStatus;

    if (liste != null)
      liste.progressText(pStatus);
  }

  /**
   * Removing CR and LF keeps a value on one header or command line, so it cannot start a new
   * header or SMTP command.
   */
  private static String headerValue(String pValue)
  {
    if (pValue == null)
      return null;
    return pValue.replace("\r", "").replace("\n", "");
  }

  /**
   * Positions are 1-based: pos 1 returns parts[0], and any pos above partCounter returns null.
   */
  public MailMsgPart getPart(int pos)
  {
    if (pos <= partCounter)
      return parts[(pos - 1)];
    else {
      return null;
    }
  }

  /**
   * Fills msgId, smtpDate and boundary only where the caller left them empty. Any exception in the
   * date work is swallowed, leaving whatever values had been reached.
   */
  private void initFields()
  {
    String lsMiliseconds = "";
    String lTimeZone = "";
    timeZoneStr = "";
    try
    {
      // The generated ID is "RMail" plus the formatted current time, then "@" and smtpMyAddress.
      if (msgId.compareTo("") == 0)
      {
        SimpleDateFormat lMsgDate = new SimpleDateFormat("yy_MM_dd_mm_ss_SSS");
        msgId = ("RMail" + lMsgDate.format(Calendar.getInstance().getTime()) + "@" + smtpMyAddress);
      }

      // lsMiliseconds is captured only in this branch, so when the caller supplies smtpDate, the
      // boundary gets no time suffix.
      if (smtpDate.compareTo("") == 0)
      {
        SimpleDateFormat lMsgTime = new SimpleDateFormat("ss_SSS");
        lsMiliseconds = lMsgTime.format(Calendar.getInstance().getTime());

        // Two spaces are left after the day so the month can be spliced in, giving a pattern like
        // "DD  YY HH:MM ".
        SimpleDateFormat lMsgDate = new SimpleDateFormat("dd  yy HH:mm ");
        smtpDate = lMsgDate.format(Calendar.getInstance().getTime());
        String month = "Jan";
        // Calendar.MONTH is zero-based, so 0 maps to Jan and 11 to Dec; the English names avoid
        // the locale-dependent output of SimpleDateFormat.
        int lMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (lMonth == 0) month = "Jan";
        if (lMonth == 1) month = "Feb";
        if (lMonth == 2) month = "Mar";
        if (lMonth == 3) month = "Apr";
        if (lMonth == 4) month = "May";
        if (lMonth == 5) month = "Jun";
        if (lMonth == 6) month = "Jul";
        if (lMonth == 7) month = "Aug";
        if (lMonth == 8) month = "Sep";
        if (lMonth == 9) month = "Oct";
        if (lMonth == 10) month = "Nov";
        if (lMonth == 11) month = "Dec";
        // Pattern "Z" yields a numeric offset such as "-0500".
        if (timeZoneStr.length() == 0) timeZoneStr = new SimpleDateFormat("Z").format(Calendar.getInstance().getTime());
        if (lTimeZone.compareTo("Pacific Standard Time") == 0) timeZoneStr = "PST";
        // From "DD  YY HH:MM ", substring(0,3) is "DD " and the rest is " YY HH:MM ", so the
        // result is "DD Mon YY HH:MM " followed by the zone offset.
        smtpDate = (smtpDate.substring(0, 3) + month + smtpDate.substring(3, smtpDate.length()));
        smtpDate = (smtpDate + timeZoneStr);
      }
    } catch (Exception ex) {
    }
    if (boundary.compareTo("") == 0)
      boundary = ("--=RMail_" + lsMiliseconds);
  }

  /**
   * Wraps a whole file as a base64 application/octet-stream part named after the file. On any
   * exception it returns false and adds no part.
   */
  public boolean addFile(File pFile)
  {
    MailMsgPart lPart = new MailMsgPart();
    lPart.ContentType = "Application";
    lPart.ContentSubType = "Octet-Stream";
    lPart.Encoding = MimeEncoder.BASE64;
    lPart.FileName = pFile.getName();
    byte[] lData;
    try
    {
      long fiLen = pFile.length();
      // The file length is cast to int, so the whole file is held in memory as one array.
      lData = new byte[(int) fiLen];
      FileInputStream lIn = new FileInputStream(pFile);
      lIn.read(lData);
      lIn.close();
      lPart.setBinaryData(lData);
    } catch (Exception ex) {
      return false;
    }
    addPart(lPart);

    return true;
  }

  /**
   * Parts are kept in insertion order and sent in that order.
   */
  public void addPart(MailMsgPart pPart)
  {
    parts[partCounter] = pPart;
    partCounter += 1;
    // The type turns to Multipart/Mixed only when a second part arrives and the caller has not
    // already set a type or subtype.
    if ((partCounter > 1) && (ContentType.compareTo("") == 0))
      ContentType = "Multipart";
    if ((partCounter > 1) && (ContentSubType.compareTo("") == 0))
      ContentSubType = "Mixed";
  }

  public void addRecipient(String pMailTo)
  {
    mailto[recipients] = pMailTo;
    recipients += 1;
  }

  public void addCC(String pCC)
  {
    cc[ccs] = pCC;
    ccs += 1;
  }

  public void addBCC(String pBCC)
  {
    bcc[bccs] = pBCC;
    bccs += 1;
  }

  /**
   * Builds the headers and body into mailContent, then sends them. Returns 0 after a clean QUIT,
   * -1 on connection or timeout problems, or the unexpected SMTP reply code.
   */
  public int mail()
  {
    char cr = '\r';
    char lf = '\n';

    initFields();
    if (nameFrom.length() > 0)
      mailContent = ("From: \"" + headerValue(nameFrom) + "\" <" + headerValue(from) + ">");
    else {
      mailContent = ("From: " + headerValue(from));
    }
    mailContent = (mailContent + cr + lf);

    mailContent = (mailContent + "To: ");
    // Recipients are folded onto continuation lines: "a@x" and "b@y" give "To: a@x,", CRLF, then
    // five spaces and "b@y".
    for (int j = 0; j < recipients; ++j) {
      if (j > 0) {
        mailContent = (mailContent + "," + cr + lf + "     ");
      }
      mailContent = (mailContent + headerValue(mailto[j]));
    }
    mailContent = (mailContent + cr + lf);

    mailContent = (mailContent + "Subject: " + headerValue(subject));
    mailContent = (mailContent + cr + lf);

    mailContent = (mailContent + "Date: " + headerValue(smtpDate));
    mailContent = (mailContent + cr + lf);

    mailContent = (mailContent + "Message-ID: " + headerValue(msgId));

    // Header lines are joined by writing CRLF before each optional header rather than after it, so
    // no empty line appears before the MIME-Version line.
    if (ccs > 0) {
      mailContent = (mailContent + cr + lf);

      mailContent = (mailContent + "cc: ");
      for (int j = 0; j < ccs; ++j) {
        if (j > 0) {
          mailContent = (mailContent + "," + cr + lf + "     ");
        }
        mailContent = (mailContent + headerValue(cc[j]));
      }
    }

    if (bccs > 0) {
      mailContent = (mailContent + cr + lf);

      // an empty field tells that there are blind copies; their addresses go only in RCPT TO
      mailContent = (mailContent + "bcc: ");
    }
    if (replyTo.compareTo("") != 0) {
      mailContent = (mailContent + cr + lf);

      mailContent = (mailContent + "Reply-To: " + headerValue(replyTo));
    }
    if (otherFields != null) {
      for (int j = 0; j < otherFields.length; ++j) {
        mailContent = (mailContent + cr + lf);

        mailContent = (mailContent + headerValue(otherFields[j]));
      }
    }
    mailContent = (mailContent + cr + lf);

    mailContent = (mailContent + mimeVersion);

    // Only several parts get a top-level Content-Type with the boundary parameter; a single part
    // relies on its own header.
    if (partCounter > 1)
    {
      mailContent = (mailContent + cr + lf);

      mailContent = (mailContent + "Content-Type: " + ContentType + "/" + ContentSubType + ";");

      mailContent = (mailContent + cr + lf);
      mailContent = (mailContent + "     boundary=\"" + boundary + "\"");

      rawHDR = mailContent;

      mailContent = (mailContent + cr + lf);
    }
    // Each part is preceded by "--" plus the boundary when multipart, then its header, an empty
    // line and its data.
    for (int i = 0; i < partCounter; ++i) {
      if (partCounter > 1) {
        mailContent = (mailContent + cr + lf);
        mailContent = (mailContent + "--" + boundary);
      }
      String partHdr = parts[i].getHeader();
      if (partHdr.compareTo("") != 0) {
        mailContent = (mailContent + cr + lf);
        mailContent = (mailContent + partHdr);
      }
      if (partCounter == 1)
        rawHDR = mailContent;
      // Together with the CRLF written before the body, this produces the empty line that
      // separates part headers from part data.
      mailContent = (mailContent + cr + lf);

      String partBody = parts[i].getData();
      mailContent = (mailContent + cr + lf);
      mailContent = (mailContent + partBody);

      mailContent = (mailContent + cr + lf);
    }

    // The closing delimiter is the boundary with "--" on both sides.
    if (partCounter > 1) {
      mailContent = (mailContent + cr + lf);

      mailContent = (mailContent + "--" + boundary + "--");
    }

    rawMsg = mailContent;

    SMTP smtp = new SMTP();

    return smtp.SendMail();
  }

  /**
   * Sends a one-part quoted-printable test message. Being a single part, it gets no multipart
   * header.
   */
  public static void main(String[] args)
  {
    try
    {
      MailMsgPart m1 = new MailMsgPart();
      MailMsg m = new MailMsg();

      m.from = "sender@mail.example";
      m.addRecipient("recipient@mail.example");
      m.subject = "Test";

      m1.setData("This is a test message attaching a file", MimeEncoder.QUOTED);
      m.addPart(m1);

      // The system property correo.servidor overrides the built-in server address.
      m.smtpServer = System.getProperty("correo.servidor", "203.0.113.10");

      m.mail();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads server replies from the socket stream; send replaces its stream with the TLS stream
   * after STARTTLS.
   */
  class SMTPIn
  {
    private InputStream in = null;

    String ReadFromStream()
      throws IOException
    {
      // waits for the first character: a TLS stream shows nothing as available until it is read
      int c = in.read();
      if (c < 0) {
        throw new EOFException("connection closed by the server");
      }
      String s = "" + (char) c;
      // After the first blocking byte, it drains what is already buffered, up to 255 chars per
      // call. Each byte becomes one char.
      while ((in.available() > 0) && (s.length() < 255)) {
        s = s + (char)in.read();
      }

      return s;
    }

    void Close()
      throws IOException
    {
      in.close();
      in = null;
    }

    SMTPIn(Socket pSocket)
      throws IOException
    {
      in = pSocket.getInputStream();
    }
  }

  class SMTPOut
  {
    private OutputStream out = null;

    /**
     * Converts with the platform default charset; empty strings are skipped.
     */
    void WriteToStream(String s)
      throws IOException
    {
      if (s.length() > 0) {
        out.write(s.getBytes());
      }
    }

    void Close()
      throws IOException
    {
      out.close();
      out = null;
    }

    SMTPOut(Socket pSocket)
      throws IOException
    {
      out = pSocket.getOutputStream();
    }
  }

  /**
   * Runs one SMTP session per instance. The constructor sets the command table and reply codes,
   * and SendMail is the entry point.
   */
  public class SMTP
  {
    /**
     * Command texts, looked up by the SMTP_* index fields set in the constructor.
     */
    String[] Commands;
    int SMTP_HELO;
    int SMTP_MAIL_FROM;
    int SMTP_RCPT_TO;
    int SMTP_DATA;
    int SMTP_QUIT;
    int SMTP_NOOP;
    int SMTP_TURN;
    int SMTP_RSET;
    int SMTP_VRFY;
    int SMTP_EXPN;
    int SMTP_SEND_FROM;
    int SMTP_SOML_FROM;
    int SMTP_SAML_FROM;
    int SMTP_CRLF_CRLF;
    int SMTP_CRLF;
    int SMTP_SPC;
    int SMTP_AUTH;
    int SMTP_EHLO;
    int SMTP_ERR_UNREC_COMMAND;
    int SMTP_ERR_PARAM_ERROR;
    int SMTP_ERR_IMPLEMENT_COMMAND;
    int SMTP_ERR_SEQUENCE_COMMAND;
    int SMTP_ERR_PARAM_COMMAND;
    int SMTP_ERR_SYSTEM_REPLY;
    int SMTP_ERR_HELP;
    int SMTP_ERR_READY;
    int SMTP_ERR_CLOSING;
    int SMTP_ERR_UNAVAILABLE;
    int SMTP_ERR_COMPLETED;
    int SMTP_ERR_FORWARD;
    int SMTP_ERR_MAIL_ACTION_NOT_TAKEN;
    int SMTP_ERR_ACTION_NOT_TAKEN;
    int SMTP_ERR_ACTION_ABORTED;
    int SMTP_ERR_USER_NOT_LOCAL;
    int SMTP_ERR_SYSTEM_STORAGE;
    int SMTP_ERR_MAIL_STORAGE;
    int SMTP_ERR_NAME_NOT_ALLOWED;
    int SMTP_ERR_MAIL_START;
    int SMTP_ERR_TRANS_FAILED;
    int SMTP_CHALENGE;
    int SMTP_LOGGED;
    /**
     * Milliseconds. It serves as both the socket read timeout and the limit of the
     * reply-collecting loop.
     */
    int WAIT_TIMEOUT;
    /**
     * Accumulates the current reply; it is reset at the start of each waitForResponse.
     */
    String buffer;

    /**
     * Maps a reply code to standard SMTP wording. Codes without an entry, such as 334, 235 or -1,
     * give an empty string.
     */
    public String getErrorDesc(int pErr)
    {
      if (pErr == this.SMTP_ERR_UNREC_COMMAND)
        return "Syntax error, command unrecognized";
      if (pErr == this.SMTP_ERR_PARAM_ERROR)
        return "Syntax error in parameters or arguments";
      if (pErr == this.SMTP_ERR_IMPLEMENT_COMMAND)
        return "Command not implemented";
      if (pErr == this.SMTP_ERR_SEQUENCE_COMMAND)
        return "Bad sequence of commands";
      if (pErr == this.SMTP_ERR_PARAM_COMMAND)
        return "Command parameter not implemented";
      if (pErr == this.SMTP_ERR_SYSTEM_REPLY)
        return "System status, or system help reply";
      if (pErr == this.SMTP_ERR_HELP)
        return "Help message";
      if (pErr == this.SMTP_ERR_READY)
        return "<domain> Service ready";
      if (pErr == this.SMTP_ERR_CLOSING)
        return "<domain> Service closing transmission channel";
      if (pErr == this.SMTP_ERR_UNAVAILABLE)
        return "<domain> Service not available, closing transmission channel";
      if (pErr == this.SMTP_ERR_COMPLETED)
        return "Requested mail action okay, completed";
      if (pErr == this.SMTP_ERR_FORWARD)
        return "User not local; will forward to <forward-path>";
      if (pErr == this.SMTP_ERR_MAIL_ACTION_NOT_TAKEN)
        return "Requested mail action not taken: mailbox unavailable";
      if (pErr == this.SMTP_ERR_ACTION_NOT_TAKEN)
        return "Requested action not taken: mailbox unavailable";
      if (pErr == this.SMTP_ERR_ACTION_ABORTED)
        return "Requested action aborted: error in processing";
      if (pErr == this.SMTP_ERR_USER_NOT_LOCAL)
        return "User not local; please try <forward-path>";
      if (pErr == this.SMTP_ERR_SYSTEM_STORAGE)
        return "Requested action not taken: insufficient system storage";
      if (pErr == this.SMTP_ERR_MAIL_STORAGE)
        return "Requested mail action aborted: exceeded storage allocation";
      if (pErr == this.SMTP_ERR_NAME_NOT_ALLOWED)
        return "Requested action not taken: mailbox name not allowed";
      if (pErr == this.SMTP_ERR_MAIL_START)
        return "Start mail input; end with <CRLF>.<CRLF>";
      if (pErr == this.SMTP_ERR_TRANS_FAILED) {
        return "Transaction failed";
      }
      return "";
    }

    /**
     * Collects reply text until it ends with a final reply line, then returns the 3-digit code
     * from the start of the buffer. It returns -1 on timeout or when that code is not numeric.
     */
    private int waitForResponse(MailMsg.SMTPIn in)
      throws IOException
    {
      if (MailMsg.this.debug) {
        System.out.println("");
        System.out.print("Response: ");
      }
      long startTimeout = System.currentTimeMillis();
      this.buffer = "";
      do
      {
        // The elapsed time is only checked between reads. A read that blocks past the socket
        // timeout throws instead, and the exception propagates to SendMail.
        if (System.currentTimeMillis() - startTimeout >= this.WAIT_TIMEOUT) {
          MailMsg.this.setStatusText("No response");
          return -1;
        }

        this.buffer += in.ReadFromStream();
        // a reply ends with its last line, "250 ..." rather than "250-..."
      }while (!this.buffer.matches("(?s)(.*\n)?\\d{3}[^-][^\n]*\n"));
      if (MailMsg.this.debug) {
        System.out.println(this.buffer);
      }
      try
      {
        // For a multi-line reply, the first line's code is used.
        int err = Integer.valueOf(this.buffer.substring(0, 3)).intValue();
        MailMsg.this.setStatusText("SRV: " + String.valueOf(err) + " " + getErrorDesc(err));
        return err;
      } catch (NumberFormatException e) {
        MailMsg.this.setStatusText("Unknown response");
      }
      return -1;
    }

    /**
     * Runs the dialogue in fixed order: greeting 220, HELO 250, optional EHLO/STARTTLS/EHLO,
     * optional AUTH, MAIL FROM, RCPT for To, cc and bcc, DATA 354, content, final dot 250, QUIT
     * 221. Each mismatch returns the received code.
     */
    private int send(MailMsg.SMTPIn in, MailMsg.SMTPOut out, Socket sock)
      throws IOException
    {
      char cr = '\r';
      char lf = '\n';

      int result = waitForResponse(in);
      if (result != this.SMTP_ERR_READY) {
        MailMsg.this.setStatusText("Connection failed");
        return result;
      }MailMsg.this.setStatusText("Connected to server");

      MailMsg.this.setStatusText("HELO...");

      // HELO carries smtpMyAddress as the client identity.
      out.WriteToStream(this.Commands[this.SMTP_HELO]);
      out.WriteToStream(this.Commands[this.SMTP_SPC]);
      out.WriteToStream(MailMsg.this.smtpMyAddress);
      out.WriteToStream(this.Commands[this.SMTP_CRLF]);
      if (MailMsg.this.debug) {
        System.out.println("Connecting");
      }
      result = waitForResponse(in);
      if (result != this.SMTP_ERR_COMPLETED) {
        MailMsg.this.setStatusText(getErrorDesc(result));
        return result;
      }MailMsg.this.setStatusText("OK");

      // Any authentication method other than NONE requires the server to accept STARTTLS; a
      // refusal returns the reply code before any credentials are sent.
      if (MailMsg.this.autMethod != MailMsg.this.AUTH_NONE)
      {
        out.WriteToStream("EHLO " + MailMsg.this.smtpMyAddress + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_ERR_COMPLETED) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }
        // the credentials go only through TLS (RFC 3207): a server without STARTTLS gets none
        out.WriteToStream("STARTTLS" + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_ERR_READY) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }
        // Wraps the already connected socket, with autoClose true, so closing the TLS socket also
        // closes the underlying one.
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
            sock, MailMsg.this.smtpServer, MailMsg.this.smtpPort, true);
        SSLParameters tlsParameters = tls.getSSLParameters();
        // The HTTPS identification algorithm makes the handshake check that the certificate
        // matches smtpServer.
        tlsParameters.setEndpointIdentificationAlgorithm("HTTPS");
        tls.setSSLParameters(tlsParameters);
        tls.startHandshake();
        // Swapping the wrapper fields keeps the same SMTPIn and SMTPOut objects in use for the
        // rest of the session.
        in.in = tls.getInputStream();
        out.out = tls.getOutputStream();
        // A new EHLO is sent because the server forgets the pre-TLS session state after the
        // handshake.
        out.WriteToStream("EHLO " + MailMsg.this.smtpMyAddress + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_ERR_COMPLETED) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }
      }

      // AUTH LOGIN expects 334 after the command and after the user name, then 235 after the
      // password.
      if (MailMsg.this.autMethod == MailMsg.this.AUTH_LOGIN)
      {
        out.WriteToStream(this.Commands[this.SMTP_AUTH] + " LOGIN" + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_CHALENGE) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }MailMsg.this.setStatusText("OK");
        // Any CRLF the encoder inserts is removed so each base64 answer goes on a single line.
        out.WriteToStream(MimeEncoder.encodeB64(MailMsg.this.authUser.getBytes()).replace("\r\n", "") + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_CHALENGE) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }
        out.WriteToStream(MimeEncoder.encodeB64(MailMsg.this.authPwd.getBytes()).replace("\r\n", "") + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_LOGGED) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }MailMsg.this.setStatusText("OK");
      }
      if (MailMsg.this.autMethod == MailMsg.this.AUTH_PLAIN)
      {
        out.WriteToStream(this.Commands[this.SMTP_AUTH] + " PLAIN" + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_CHALENGE) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }MailMsg.this.setStatusText("OK");
        // PLAIN sends an empty authorization identity, then the user and the password, each
        // preceded by a NUL byte, base64-encoded as one string.
        String t = "\0" + MailMsg.this.authUser + "\0" + MailMsg.this.authPwd;

        out.WriteToStream(MimeEncoder.encodeB64(t.getBytes()).replace("\r\n", "") + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if (result != this.SMTP_LOGGED) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }MailMsg.this.setStatusText("OK");
      }

      out.WriteToStream(this.Commands[this.SMTP_MAIL_FROM] + "<" + MailMsg.headerValue(MailMsg.this.from) + ">" + this.Commands[this.SMTP_CRLF]);
      if (MailMsg.this.debug) {
        System.out.println("Email from " + MailMsg.this.from);
      }

      result = waitForResponse(in);
      if (result != this.SMTP_ERR_COMPLETED) {
        MailMsg.this.setStatusText(getErrorDesc(result));
        return result;
      }MailMsg.this.setStatusText("OK");
      // Each To address must get 250 or 251; any other code aborts the send.
      for (int h = 0; h < MailMsg.this.recipients; ++h) {
        MailMsg.this.setStatusText("RCPT...");
        if (MailMsg.this.debug) {
          System.out.println("Recipient " + MailMsg.this.mailto[h]);
        }
        out.WriteToStream(this.Commands[this.SMTP_RCPT_TO] + "<" + MailMsg.headerValue(MailMsg.this.mailto[h]) + ">" + this.Commands[this.SMTP_CRLF]);
        result = waitForResponse(in);
        if ((result != this.SMTP_ERR_COMPLETED) && (result != this.SMTP_ERR_FORWARD)) {
          MailMsg.this.setStatusText(getErrorDesc(result));
          return result;
        }MailMsg.this.setStatusText("OK");
      }
      if (MailMsg.this.ccs > 0) {
        for (int h = 0; h < MailMsg.this.ccs; ++h) {
          MailMsg.this.setStatusText("CC...");

          out.WriteToStream(this.Commands[this.SMTP_RCPT_TO] + "<" + MailMsg.headerValue(MailMsg.this.cc[h]) + ">" + this.Commands[this.SMTP_CRLF]);
          result = waitForResponse(in);
          // For cc and bcc, only -1 or 0 ends the session. Any other rejection is reported and
          // then overwritten by "OK", and sending continues.
          if (result == -1) {
            return result;
          }
          if (result == 0) {
            return result;
          }
          if ((result != this.SMTP_ERR_COMPLETED) && (result != this.SMTP_ERR_FORWARD)) {
            MailMsg.this.setStatusText(getErrorDesc(result));
          }
          MailMsg.this.setStatusText("OK");
        }
      }

      if (MailMsg.this.bccs > 0) {
        for (int h = 0; h < MailMsg.this.bccs; ++h) {
          out.WriteToStream(this.Commands[this.SMTP_RCPT_TO] + "<" + MailMsg.headerValue(MailMsg.this.bcc[h]) + ">" + this.Commands[this.SMTP_CRLF]);
          result = waitForResponse(in);
          if (result == -1) {
            return result;
          }
          if (result == 0) {
            return result;
          }
          if ((result != this.SMTP_ERR_COMPLETED) && (result != this.SMTP_ERR_FORWARD)) {
            MailMsg.this.setStatusText(getErrorDesc(result));
          }
          MailMsg.this.setStatusText("OK");
        }
      }

      MailMsg.this.setStatusText("DATA...");
      if (MailMsg.this.debug) {
        System.out.println("Data ");
      }
      // The server must answer 354 before the content is streamed.
      out.WriteToStream(this.Commands[this.SMTP_DATA]);
      out.WriteToStream(this.Commands[this.SMTP_CRLF]);
      result = waitForResponse(in);
      if (result != this.SMTP_ERR_MAIL_START) {
        MailMsg.this.setStatusText(getErrorDesc(result));
        return result;
      }
      MailMsg.this.setStatusText("OK");

      MailMsg.this.setStatusText("DATA...");
      if (MailMsg.this.debug) {
        System.out.println("Mail ");
      }
      String pri = "";
      int p = 0;
      int lfPos = 0;
      int skip = 0;
      int currentp = 0;

      // Sends the content in pieces of at least 800 chars, cut at line breaks
      while (MailMsg.this.mailContent.length() > currentp)
      {
        // p is the next line break: a CRLF, or a bare LF when one comes earlier, and skip is that
        // break's length.
        p = MailMsg.this.mailContent.indexOf("" + cr + lf, currentp);
        lfPos = MailMsg.this.mailContent.indexOf("" + lf, currentp);
        skip = 2;
        if ((lfPos < p) && (p > -1)) {
          p = lfPos;
          skip = 1;
        }
        // With 300-char lines ended by CRLF, p moves through 300, 602 and 904. At 904 the piece
        // reaches 800, so chars 0 to 903 are sent and currentp becomes 906.
        while ((p != -1) && (p - currentp < 800))
        {
          p = MailMsg.this.mailContent.indexOf("" + cr + lf, p + skip);
          lfPos = MailMsg.this.mailContent.indexOf("" + lf, p + skip);
          skip = 2;
          if ((lfPos < p) && (p > -1)) {
            p = lfPos;
            skip = 1;
          }
        }

        // When no break remains, the rest is sent as one piece.
        if (p == -1) {
          pri = MailMsg.this.mailContent.substring(currentp, MailMsg.this.mailContent.length());
          currentp = MailMsg.this.mailContent.length();
        }
        else {
          pri = MailMsg.this.mailContent.substring(currentp, p);
          currentp = p + skip;
        }
        // The CRLF consumed at the cut is written back, so the content reaches the server with
        // each break as CRLF.
        out.WriteToStream(pri);
        out.WriteToStream(this.Commands[this.SMTP_CRLF]);
      }

      // A line holding only a dot ends the DATA section; the server then must reply 250.
      out.WriteToStream("." + this.Commands[this.SMTP_CRLF]);
      if (MailMsg.this.debug) {
        System.out.println("END ");
      }
      result = waitForResponse(in);
      if (result != this.SMTP_ERR_COMPLETED) {
        MailMsg.this.setStatusText(getErrorDesc(result));
        return result;
      }MailMsg.this.setStatusText("OK");

      if (MailMsg.this.debug) {
        System.out.println("QUIT ");
      }
      MailMsg.this.setStatusText("QUIT...");
      // A 221 reply makes send return 0, the only success value.
      out.WriteToStream(this.Commands[this.SMTP_QUIT]);
      out.WriteToStream(this.Commands[this.SMTP_CRLF]);
      result = waitForResponse(in);
      if (result != this.SMTP_ERR_CLOSING) {
        MailMsg.this.setStatusText(getErrorDesc(result));
        return result;
      }MailMsg.this.setStatusText("BYE");
      return 0;
    }

    /**
     * Opens the socket and the stream wrappers and runs send. Any failure before send returns -1.
     * After a failed send it closes just the socket; after success it closes output, input and
     * socket in turn, reporting each error.
     */
    public int SendMail()
    {
      int intPort = MailMsg.this.smtpPort;
      MailMsg.this.setStatusText("Connecting " + MailMsg.this.smtpServer + " at port " + intPort);

      Socket sock = null;
      try {
        sock = new Socket(MailMsg.this.smtpServer, intPort);
        // Blocking reads now throw after WAIT_TIMEOUT ms instead of hanging.
        sock.setSoTimeout(this.WAIT_TIMEOUT);
      } catch (Exception e) {
        MailMsg.this.setStatusText("unable to connect " + e.getMessage());
        return -1;
      }
      SMTPIn fromServer = null;
      try
      {
        fromServer = new SMTPIn(sock);
      } catch (Exception e) {
        MailMsg.this.setStatusText("unable to connect (IS)" + e.getMessage());
        return -1;
      }
      SMTPOut toServer = null;
      try
      {
        toServer = new SMTPOut(sock);
      } catch (Exception e) {
        MailMsg.this.setStatusText("unable to connect (OS)" + e.getMessage());
        return -1;
      }

      MailMsg.this.setStatusText("connected");
      int r = -1;
      try
      {
        // An IOException from the dialogue, including a read timeout, leaves r at -1.
        r = send(fromServer, toServer, sock);
      } catch (IOException e) {
        MailMsg.this.setStatusText("error");
      }
      if (r != 0) {
        try
        {
          // closing the socket closes its streams too
          sock.close();
        } catch (IOException e) {
        }
        return r;
      }
      MailMsg.this.setStatusText("disconnecting ...");
      try
      {
        toServer.Close();
      } catch (Exception e) {
        MailMsg.this.setStatusText("error closing OUTPUT" + e.getMessage());
      }
      try
      {
        fromServer.Close();
      } catch (Exception e) {
        MailMsg.this.setStatusText("error closing INPUT" + e.getMessage());
      }
      try
      {
        sock.close();
        MailMsg.this.setStatusText("OK");
        return 0;
      } catch (Exception e) {
        MailMsg.this.setStatusText("error closing SOCKET" + e.getMessage());
      }
      return -1;
    }

    SMTP()
    {
      // The order of this array must match the index fields below, for example SMTP_CRLF is 14 and
      // selects "\r\n".
      this.Commands = new String[] { "HELO", "MAIL FROM:", "RCPT TO:", "DATA", "QUIT", "NOOP", "TURN", "RSET", "VRFY", "EXPN", "SEND FROM:", "SOML FROM:", "SAML FROM:", "\r\n.\r\n", "\r\n", " ", "AUTH", "EHLO" };

      this.SMTP_HELO = 0;
      this.SMTP_MAIL_FROM = 1;
      this.SMTP_RCPT_TO = 2;
      this.SMTP_DATA = 3;
      this.SMTP_QUIT = 4;
      this.SMTP_NOOP = 5;
      this.SMTP_TURN = 6;
      this.SMTP_RSET = 7;
      this.SMTP_VRFY = 8;
      this.SMTP_EXPN = 9;
      this.SMTP_SEND_FROM = 10;
      this.SMTP_SOML_FROM = 11;
      this.SMTP_SAML_FROM = 12;
      this.SMTP_CRLF_CRLF = 13;
      this.SMTP_CRLF = 14;
      this.SMTP_SPC = 15;
      this.SMTP_AUTH = 16;
      this.SMTP_EHLO = 17;

      this.SMTP_ERR_UNREC_COMMAND = 500;
      this.SMTP_ERR_PARAM_ERROR = 501;
      this.SMTP_ERR_IMPLEMENT_COMMAND = 502;
      this.SMTP_ERR_SEQUENCE_COMMAND = 503;
      this.SMTP_ERR_PARAM_COMMAND = 504;
      this.SMTP_ERR_SYSTEM_REPLY = 211;
      this.SMTP_ERR_HELP = 214;
      this.SMTP_ERR_READY = 220;
      this.SMTP_ERR_CLOSING = 221;
      this.SMTP_ERR_UNAVAILABLE = 421;
      this.SMTP_ERR_COMPLETED = 250;
      this.SMTP_ERR_FORWARD = 251;
      this.SMTP_ERR_MAIL_ACTION_NOT_TAKEN = 450;
      this.SMTP_ERR_ACTION_NOT_TAKEN = 550;
      this.SMTP_ERR_ACTION_ABORTED = 451;
      this.SMTP_ERR_USER_NOT_LOCAL = 551;
      this.SMTP_ERR_SYSTEM_STORAGE = 452;
      this.SMTP_ERR_MAIL_STORAGE = 552;
      this.SMTP_ERR_NAME_NOT_ALLOWED = 553;
      this.SMTP_ERR_MAIL_START = 354;
      this.SMTP_ERR_TRANS_FAILED = 554;

      this.SMTP_CHALENGE = 334;
      this.SMTP_LOGGED = 235;

      // 50000 ms, that is 50 seconds.
      this.WAIT_TIMEOUT = 50000;

      this.buffer = "";
      // Constructing the session already reports a status, so a listener sees "Disconnected"
      // before connecting.
      MailMsg.this.setStatusText("Disconnected");
    }
  }
}
