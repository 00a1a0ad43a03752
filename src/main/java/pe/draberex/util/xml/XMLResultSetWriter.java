/*
 * Converts JDBC result sets into the dom4j doc/in/out/res envelope, with one resultado element of
 * row children per result set. Each row gets an id from rs.getRow() and one child per column,
 * named by getColumToTag and holding the column value as text. getXmlOutResultset builds a new
 * envelope, while getXmlAddResultsetString and getXmlAddResultset append a further resultado under
 * doc/out/param_list of an existing document. Each row writer advances the cursor to its end, so a
 * result set can be written only once.
 */
package pe.draberex.util.xml;

import java.beans.IntrospectionException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import pe.draberex.util.general.StringUtil;

public class XMLResultSetWriter extends XMLWriter {

  private static final String DOC        = "doc";
  private static final String IN         = "in";
  private static final String OUT        = "out";
  private static final String RES        = "res";

  private static final String PARAM_OUT  = "param_out";
  private static final String PARAM_IN   = "param_in";
  private static final String PARAM_LIST = "param_list";

  private static final String RESULTADO  = "resultado";
  private static final String ROW        = "row";



  public XMLResultSetWriter() {
  }


  /**@todo No soporta resultsetlist*/
  public static Document getXmlOutResultset( ResultSet rs ) throws IntrospectionException, InstantiationException,
                                                                   IllegalAccessException, Exception {

    // A null rs yields the envelope with an empty resultado that has no orows attribute. Any
    // failure is printed and rethrown wrapped in a new Exception, so the cause is reachable
    // through getCause.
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

      doc       = xmlDoc.addElement( DOC );
      in        = doc.addElement( IN );
      paramIn   = in.addElement( PARAM_IN );

      out       = doc.addElement( OUT );
      paramOut  = out.addElement( PARAM_OUT );
      paramList = out.addElement( PARAM_LIST );
      resultado = paramList.addElement( RESULTADO );

      res       = doc.addElement( RES );

      if ( rs != null ) {
        ResultSetMetaData rsmd = rs.getMetaData();
        int colCount = rsmd.getColumnCount();
        // orows starts at 0 so that an empty result set still reports a count; each row then
        // overwrites it through addAttribute with the same name. With three rows it goes 0, 1, 2,
        // 3 and ends at 3.
        resultado.addAttribute( "orows", "0" );
        while ( rs.next() ) {
          resultado.addAttribute( "orows", String.valueOf( rs.getRow() ) );
          Element row = resultado.addElement( ROW );
          row.addAttribute( "id", String.valueOf( rs.getRow() ) );
          // JDBC column indexes are 1-based, so ii runs from 1 to colCount inclusive.
          for ( int ii = 1; ii <= colCount; ii++ ) {
            String columnName = rsmd.getColumnName( ii );
            Object value = rs.getObject( ii );
            Element element = row.addElement( getColumToTag( columnName ) );
            // The null test keeps SQL NULL from becoming the text "null", which String.valueOf
            // gives for a null Object; blankNull receives null instead.
            element.addText( StringUtil.blankNull( value == null ? null : String.valueOf( value ) ) );
          }
        }
        return xmlDoc;
      } else {
        return xmlDoc;
      }

    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
      throw new Exception(ex);
    }
  }


  /**
   * Serializes the document from getXmlOutResultset; main in XMLOut relies on a null rs giving the
   * bare envelope.
   */
  public static String getXmlOutResultsetString( ResultSet rs ) throws IntrospectionException, InstantiationException,
                                                                      IllegalAccessException, Exception {

    String res = "";

    try {
      res = getXmlOutResultset( rs ).asXML();
      return res;
    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
      throw new Exception(ex);
    }
  }


  /**
   * Adds a new resultado beside any already in param_list, so one document can carry several
   * result sets. A missing param_list or a null rs leads to a NullPointerException, rethrown
   * wrapped.
   */
  public static String getXmlAddResultsetString( String xmlDocString, ResultSet rs ) throws IntrospectionException, InstantiationException,
                                                                                           IllegalAccessException, Exception {
    Document xmlDoc = null;
    Element paramList = null;
    Element resultado = null;

    try {
      xmlDoc = XMLTools.getDocument(xmlDocString);

      paramList = (Element)xmlDoc.selectSingleNode(  "//doc/out/param_list" );
      resultado = paramList.addElement( RESULTADO );

      resultado.addAttribute( "orows", "0" );

      ResultSetMetaData rsmd = rs.getMetaData();
      int colCount = rsmd.getColumnCount();
      while ( rs.next() ) {
        resultado.addAttribute( "orows", String.valueOf( rs.getRow() ) );
        Element row = resultado.addElement( ROW );
        row.addAttribute( "id", String.valueOf( rs.getRow() ) );
        for ( int ii = 1; ii <= colCount; ii++ ) {
          String columnName = rsmd.getColumnName( ii );
          Object value      = rs.getObject(ii);
          Element node      = row.addElement(getColumToTag(columnName));
          node.addText( StringUtil.blankNull( value == null ? null : String.valueOf(value) )  );
        }
      }

    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
      throw new Exception(ex);
    }
    return xmlDoc.asXML();
  }

  /**
   * In-place variant that returns the same document. Unlike the other row writers it sets no
   * initial orows, so an empty result set leaves resultado without that attribute.
   */
  public static Document getXmlAddResultset( Document xmlDoc, ResultSet rs ) throws IntrospectionException, InstantiationException,
                                                                                    IllegalAccessException, Exception {
    Element paramList = null;
    Element resultado = null;

    try {
      paramList = (Element)xmlDoc.selectSingleNode(  "//doc/out/param_list" );
      resultado = paramList.addElement( RESULTADO );

      ResultSetMetaData rsmd = rs.getMetaData();
      int colCount = rsmd.getColumnCount();
      while ( rs.next() ) {
        resultado.addAttribute( "orows", String.valueOf( rs.getRow() ) );
        Element row = resultado.addElement( ROW );
        row.addAttribute( "id", String.valueOf( rs.getRow() ) );
        for ( int ii = 1; ii <= colCount; ii++ ) {
          String columnName = rsmd.getColumnName( ii );
          Object value      = rs.getObject(ii);
          Element node      = row.addElement(getColumToTag(columnName));
          node.addText( StringUtil.blankNull( value == null ? null : String.valueOf(value) )  );
        }
      }
    } catch ( Exception ex ) {
      ex.printStackTrace();
      ex.fillInStackTrace();
      throw new Exception(ex);
    }
    return xmlDoc;
  }


  // Converts a column name such as FOO_BAR into a tag name such as fooBar
  public static String getColumToTag( String columnName ) {
    String res = "";
    // Lower-casing first means only the first letter of each later token ends up upper case:
    // CUSTOMER_ID_NUM gives customerIdNum, and a name with no underscore, such as NOMBRE, becomes
    // nombre.
    String column = columnName.toLowerCase();
    String[] tokens = StringUtil.getTokens( column, "_" );
    res = tokens[0];
    for (int i = 1; i < tokens.length; i++) {
      res = new StringBuffer().append(res).append(tokens[i].substring(0, 1).toUpperCase()).append(tokens[i].substring(1, tokens[i].length())).toString();
    }
    return res;
  }



}
