/*
 * Sends bean and list data to a servlet response as XML passed through htmlTransformNode, and
 * builds small dom4j envelopes for status replies. The write and get methods turn their argument
 * into a list, let XMLBeanWriter.getXmlOutList build the tree, optionally merge a Hashtable
 * through appStringOutToXml, and then either print the transformed text to the response writer or
 * return it. The three status builders each produce the doc/in/out/res skeleton with res set to
 * ERROR, LOGOUT or MENSAJE. The param_out helpers add one named text element under
 * doc/out/param_out of an existing document.
 */
package pe.draberex.util.xml;

import java.beans.IntrospectionException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XMLOut {

  /**
   * Envelope names, matching those in XMLBeanWriter and XMLResultSetWriter.
   */
  private static final String DOC = "doc";
  private static final String IN = "in";
  private static final String OUT = "out";
  private static final String RES = "res";

  private static final String PARAM_OUT = "param_out";
  private static final String PARAM_IN = "param_in";
  private static final String PARAM_LIST = "param_list";

  private static final String RESULTADO = "resultado";
  private static final String ROW = "row";
  private static final String MENSAJE = "mensaje";


  public XMLOut() {
  }

  /**
   * A single non-List object is wrapped in a one-element list, so it is rendered as a single row.
   * Errors are rethrown unchecked, so the container reports them rather than an empty response.
   */
  public static void writeOutXML( HttpServletResponse response, Object obj, String rutaArchivo ){
    try {
      // A null obj is not a List, so it is added as the single entry; getXmlOutList skips null
      // entries, which gives resultado orows="1" with no row.
      List list = new ArrayList();
      PrintWriter out = response.getWriter();
      if( obj instanceof List)
        list = (List)obj;
      else
        list.add(obj);
      XMLBeanWriter writerRef = new XMLBeanWriter();
      // writerRef serves only as a handle for calling the inherited transform; getXmlOutList
      // itself is static.
      String outTransfor = writerRef.htmlTransformNode( rutaArchivo , writerRef.getXmlOutList(list) );
      out.println( outTransfor );
      // Closing the writer ends the response body, so this must be the last write to this
      // response.
      out.close();
    } catch ( Exception e ) {
      e.fillInStackTrace();
      throw new RuntimeException(e);
    }//fin try-catch
  }//fin writeOutXML



  /**
   * Same flow as the three-argument overload, except that appStringOutToXml merges the Hashtable
   * into the list document before the transform.
   */
  public static void writeOutXML( HttpServletResponse response, Object obj, String rutaArchivo, Hashtable hastparamOut ){
    try {
      List list = new ArrayList();
      PrintWriter out = response.getWriter();

      if( obj instanceof List )
        list = (List)obj;
      else
        list.add(obj);

      XMLBeanWriter writerRef = new XMLBeanWriter();
      String outTransfor = writerRef.htmlTransformNode( rutaArchivo , writerRef.appStringOutToXml(writerRef.getXmlOutList(list),hastparamOut) );
      out.println( outTransfor );
      out.close();

    } catch ( Exception e ) {
      e.fillInStackTrace();
      throw new RuntimeException(e);
    }//fin try-catch
  }//fin writeOutXML


  /**@todo No supporta el caso de resultset */
  public static String getOutXML( HttpServletResponse response, Object obj, String rutaArchivo ){
    // Returns the transformed text instead of writing it, so the caller decides where to send it;
    // failures come back as a RuntimeException wrapping the cause.
    String outTransfor = null;
    try {
      List list = new ArrayList();
      if( obj instanceof List)
        list = (List)obj;
      else
        list.add(obj);

      XMLBeanWriter writerRef = new XMLBeanWriter();
      outTransfor = writerRef.htmlTransformNode( rutaArchivo , writerRef.getXmlOutList(list) );
    } catch ( Exception e ) {
      e.fillInStackTrace();
      throw new RuntimeException(e);
    }//fin try-catch
    return outTransfor;
  }//fin getOutXML


  /**@todo No supporta el caso de resultset */
  public static String getOutXML( HttpServletResponse response, Object obj, String rutaArchivo, Hashtable hastParamOut ){
    String outTransfor = null;
    try {
      List list = new ArrayList();
      if( obj instanceof List )
        list = (List)obj;
      else
        list.add(obj);
      XMLBeanWriter writerRef = new XMLBeanWriter();
      outTransfor = writerRef.htmlTransformNode( rutaArchivo , writerRef.appStringOutToXml(writerRef.getXmlOutList(list),hastParamOut) );
    } catch ( Exception e ) {
      e.fillInStackTrace();
      throw new RuntimeException(e);
    }//fin try-catch
    return outTransfor;
  }//fin getOutXML


  /**
   * Uses print, not println, so the XML goes out exactly as given, with no trailing line break.
   */
  public static void writeOutXML( HttpServletResponse response, String xml ){
    try {
      PrintWriter out = response.getWriter();
      out.print( xml );
      out.close();
    } catch ( Exception e ) {
      e.fillInStackTrace();
      throw new RuntimeException(e);
    }//fin try-catch
  }//fin writeOutXML


  /**
   * XMLTools.getTransformerXmlString transforms the XML before it is written; any failure,
   * including the RuntimeException from writeOutXML, is wrapped in a checked Exception.
   */
  public static void writeXmlXslToXML( HttpServletResponse response, String rutaArchivo, String xml ) throws Exception {
    try {
      writeOutXML( response, XMLTools.getTransformerXmlString(rutaArchivo, xml) );
    } catch ( Exception e ) {
      e.fillInStackTrace();
      throw new Exception(e);
    }
  }


  /**
   * Parses the string, adds nameTag holding valueTag under doc/out/param_out, and serializes
   * again; with main's arguments the result contains
   * <param_out><reverso>reversssss</reverso></param_out>. If that path is absent, selectSingleNode
   * gives null, addElement throws NullPointerException, and it is rethrown wrapped.
   */
  public static String getXmlAddParamOutString( String xmlDocString, String nameTag, String valueTag ) throws Exception {
    Document xmlDoc = null;
    Element paramList = null;
    Element tagOut = null;

    try {
      xmlDoc = XMLTools.getDocument( xmlDocString );

      paramList = ( Element )xmlDoc.selectSingleNode( "//doc/out/param_out" );
      tagOut = paramList.addElement( nameTag );
      tagOut.addText( valueTag );
    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
      throw new Exception(ex);
    }
    return xmlDoc.asXML();
  }


  /**
   * Edits the given document in place and returns the same reference; on any failure, such as a
   * missing param_out, the stack trace is printed and the document is returned unchanged.
   */
  public static Document getXmlAddParamOut(Document xmlDoc, String nameTag, String valueTag) throws IntrospectionException, InstantiationException, IllegalAccessException {
    Element paramList = null;
    Element tagOut = null;

    try {
      paramList = ( Element )xmlDoc.selectSingleNode( "//doc/out/param_out" );
      tagOut = paramList.addElement( nameTag );
      tagOut.addText( valueTag );
    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
    }
    return xmlDoc;
  }


  /**
   * The resultado element here is empty and has no orows attribute.
   */
  public static String getXmlErrorString() {
    Document xmlDoc = null;
    Element doc = null;
    Element in = null;
    Element res = null;

    Element paramIn = null;
    Element out = null;
    Element paramOut = null;
    Element paramList = null;
    Element resultado = null;

    try {

      xmlDoc = DocumentHelper.createDocument();

      doc = xmlDoc.addElement( DOC );
      in = doc.addElement( IN );
      paramIn = in.addElement( PARAM_IN );
      out = doc.addElement( OUT );
      paramOut = out.addElement( PARAM_OUT );
      paramList = out.addElement( PARAM_LIST );
      resultado = paramList.addElement( RESULTADO );
      res = doc.addElement( RES );
      res.addText( "ERROR" );


    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
    }
    return xmlDoc.asXML();
  }


  public static String getXmlLogoutString() {
    Document xmlDoc = null;
    Element doc = null;
    Element in = null;
    Element res = null;

    Element paramIn = null;
    Element out = null;
    Element paramOut = null;
    Element paramList = null;
    Element resultado = null;

    try {

      xmlDoc = DocumentHelper.createDocument();

      doc = xmlDoc.addElement( DOC );
      in = doc.addElement( IN );
      paramIn = in.addElement( PARAM_IN );
      out = doc.addElement( OUT );
      paramOut = out.addElement( PARAM_OUT );
      paramList = out.addElement( PARAM_LIST );
      resultado = paramList.addElement( RESULTADO );
      res = doc.addElement( RES );
      res.addText( "LOGOUT" );


    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
    }
    return xmlDoc.asXML();
  }


  /**
   * Like the builders above, with res MENSAJE, plus a mensaje element in param_out holding the
   * caller's text, which asXML escapes on output.
   */
  public static String getXmlMensajeString( String mensajeUsuario ) {
    Document xmlDoc = null;
    Element doc = null;
    Element in = null;
    Element res = null;

    Element paramIn = null;
    Element out = null;
    Element paramOut = null;
    Element paramList = null;
    Element resultado = null;
    Element mensaje = null;

    try {

      xmlDoc = DocumentHelper.createDocument();

      doc = xmlDoc.addElement( DOC );
      in = doc.addElement( IN );
      paramIn = in.addElement( PARAM_IN );
      out = doc.addElement( OUT );
      paramOut = out.addElement( PARAM_OUT );
      mensaje = paramOut.addElement( MENSAJE );
      paramList = out.addElement( PARAM_LIST );
      resultado = paramList.addElement( RESULTADO );
      res = doc.addElement( RES );
      res.addText( "MENSAJE" );
      mensaje.addText( mensajeUsuario );


    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
    }
    return xmlDoc.asXML();
  }


  /**
   * A null result set gives the bare envelope from XMLResultSetWriter, and one param_out entry is
   * added to it before printing.
   */
  public static final void main( String[] args ) {
    try {
      String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc><in><param_in/></in><out><param_out/><param_list><resultado/></param_list></out><res/></doc>";

      String r = XMLResultSetWriter.getXmlOutResultsetString(null);
      r = XMLOut.getXmlAddParamOutString(r, "reverso", "reversssss");

      System.out.println(r);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
