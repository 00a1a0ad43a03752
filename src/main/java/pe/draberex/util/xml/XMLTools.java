/*
 * Parses XML text into dom4j documents, reads text or attributes at XPath locations, appends text
 * under //doc/res or new elements under //doc/in/param_in, runs XSL stylesheet files over
 * documents, and writes output to a servlet response through ServletFacade. Every parse goes
 * through parseXml, either directly or through getDocument, so all input shares the same reader
 * settings. The read and edit helpers that take a Document print errors and return an empty
 * string, while most helpers that take a String wrap errors in a checked exception.
 */
package pe.draberex.util.xml;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import pe.draberex.util.dao.exception.DAOException;
import pe.draberex.util.dao.exception.DAOSystemException;
import pe.draberex.util.web.ServletFacade;

public class XMLTools {
    /**
     * A new SAXReader is made on each call, and external entities and external DTD loading are
     * turned off before reading, so references in the text are not fetched from elsewhere;
     * setFeature throws SAXException if the parser does not support a feature.
     */
    private static Document parseXml(String text) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    /**
     * Returns null instead of throwing when parsing fails, because the error is only printed;
     * callers that use the result directly then fail with a NullPointerException on it.
     */
    public static Document getDocument(String doc) {

        Document document = null;
        try {
            document = parseXml(doc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return document;
    }

    /**
     * A path that matches nothing makes selectSingleNode return null and getText throw; that
     * exception is caught, so the result stays "". For example, "<a><b>7</b></a>" with "/a/b"
     * gives "7".
     */
    public static String getSingleNodeValue(Document docXml, String path) {
        String valor = "";
        try {
            Node node = docXml.selectSingleNode(path);

            valor = node.getText();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return valor;
    }
    
    /**
     * Unlike getSingleNodeValue, a parse error or a path with no match is printed and then
     * rethrown wrapped in a checked Exception.
     */
    public static String getSingleNodeValueString(String doc,String path) throws Exception{
        String valor = "";
        try {
            Document docXml = parseXml(doc);
            Node node = docXml.selectSingleNode(path);
            valor = node.getText();

            return valor;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }

    /**
     * The default JAXP TransformerFactory compiles the stylesheet file on every call;
     * DocumentSource and DocumentResult connect dom4j to the transformer, and the output comes
     * back as a new dom4j Document.
     */
    public static Document getTransformerXml(String rutaArchivoXSL,
                                             Document document) throws Exception {

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer =
            factory.newTransformer(new StreamSource(new File(rutaArchivoXSL)));
        DocumentSource source =new DocumentSource(document);
        DocumentResult result =new DocumentResult();
        transformer.transform(source,result);

        Document transformedDoc = result.getDocument();
        return transformedDoc;
    }

    /**
     * Performs the same transform as getTransformerXml, but starts from text and returns asXML.
     * Parsing goes through getDocument, so unparseable text reaches the transformer as a null
     * document instead of failing here.
     */
    public static String getTransformerXmlString(String rutaArchivoXSL,
                                                 String docXmlString) throws Exception {
        Document document = getDocument(docXmlString);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer =
            factory.newTransformer(new StreamSource(new File(rutaArchivoXSL)));

        DocumentSource source =new DocumentSource(document);
        DocumentResult result =new DocumentResult();
        transformer.transform(source,result);

        Document transformedDoc = result.getDocument();
        return transformedDoc.asXML();
    }
    
    /**
     * Any failure, including a transform error, is rethrown unchecked.
     */
    public static void writeXMLToString(ServletFacade servletFacade, String rutaArchivoXSL, String docXmlString){
        try{
            // The response writer is fetched before the transform, and the argument to println is
            // evaluated before anything is printed, so a transform error leaves the response
            // empty; the writer is closed after the single line.
            PrintWriter out = servletFacade.getResponseWriter();
            out.println(getTransformerXmlString(rutaArchivoXSL, docXmlString));
            out.close();
        }
        catch(Exception e){
            e.fillInStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static void writeXMLString(ServletFacade servletFacade, String docXmlString){
        try{
            // Writes the text as given plus a line separator and then closes the writer, so
            // nothing more can be written through it.
            PrintWriter out = servletFacade.getResponseWriter();
            out.println(docXmlString);
            out.close();
        }
        catch(Exception e){
            e.fillInStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Appends valor after any text already in the first //doc/res element and returns the whole
     * document serialized; for example, res text "a" plus "b" becomes "ab". A missing element or a
     * failed parse comes back as a wrapped checked Exception.
     */
    public static String setResXmlString(String xmlDocString,String valor) throws Exception{
        Document xmlDoc = null;
        Element paramList = null;
        String res= "";
        try{
            xmlDoc = getDocument(xmlDocString);
            paramList = (Element)xmlDoc.selectSingleNode("//doc/res");
            paramList.addText(valor);
            res= xmlDoc.asXML();
            
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }
    
    
    /**
     * Does the same append as setResXmlString, but on the given document, which is changed in
     * place; on failure the error is printed and "" is returned.
     */
    public static String setResXml(Document xmlDoc, String valor) throws IntrospectionException,
                                            InstantiationException, IllegalAccessException {
        Element paramList = null;
        String res= "";
        try{
            paramList = (Element)xmlDoc.selectSingleNode("//doc/res");
            paramList.addText(valor);
            res= xmlDoc.asXML();
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.fillInStackTrace();
        }
        
        return res;
    }
    
    /**
     * Returns "" when the document is null or has no //doc/res element, because the resulting
     * exception is only printed.
     */
    public static String getResXml(Document xmlDoc) throws IntrospectionException,
                                            InstantiationException, IllegalAccessException {
         String res = "";
         try{
             res = xmlDoc.selectSingleNode("//doc/res").getText();
         } catch (Exception ex) {
             ex.printStackTrace();
             ex.fillInStackTrace();
         }

         return res;
     } 
    
    /**
     * Reads the value the same way as getResXml, but a failed parse or a missing element is
     * rethrown wrapped in a checked Exception.
     */
    public static String getResXmlString(String xmlDocString) throws Exception
     {
         String res = "";
         try{
             Document xmlDoc = getDocument(xmlDocString);
             res = xmlDoc.selectSingleNode("//doc/res").getText();
            return res;
         } catch (Exception ex) {
             ex.printStackTrace();
             throw new Exception(ex);
         }

     } 
    
    /**
     * Appends a child named name with text value after the existing children of the first
     * //doc/in/param_in, changing docXml in place; for example, "id" and "5" add <id>5</id>.
     * Returns "" if that element is missing.
     */
    public static String addNodeInValue(Document docXml, String name,
                                        String value) {
        String valor = "";
        try {
            Element param_in =
                (Element)docXml.selectSingleNode("//doc/in/param_in");
            param_in.addElement(name).addText(value);
            valor = docXml.asXML();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return valor;
    }
    
    /**
     * Uses the same default parent path as addNodeInValue.
     */
    public static String addNodeInValueString(String docString,String name,
                                        String value) throws Exception{
    
        return addNodeInValueString("//doc/in/param_in",docString, name, value);
    }
    
    /**
     * param is an XPath that must select an element; otherwise the cast or addElement fails, and
     * that error is rethrown wrapped, just as parse errors are.
     */
    public static String addNodeInValueString(String param, String docString,String name,
                                        String value) throws Exception{
        
        String valor = "";
        try{
            Document docXml = parseXml(docString);
            Element param_in = (Element)docXml.selectSingleNode(param);
            param_in.addElement(name).addText(value);
            valor = docXml.asXML();
            
            return valor;
        }catch(Exception ex){
            ex.fillInStackTrace();
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }

    /**
     * Returns "" when path matches nothing or selects a node that is not an element, because the
     * cast or the call throws and is caught; a found element without the attribute gives the null
     * returned by attributeValue.
     */
    public static String getAttribute(Document docXml, String path,
                                      String attributeName) {
        String valor = "";
        try {
            Element element = (Element)docXml.selectSingleNode(path);
            valor = element.attributeValue(attributeName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return valor;
    }
    
    /**
     * Does the same lookup as getAttribute on parsed text, but any failure, including a parse
     * error or a missing element, is rethrown as a DAOException.
     */
    public static String getAttributeString(String doc, String path, String attributeName) throws DAOException, DAOSystemException {
            String valor = "";
            try {
                Document docXml = parseXml(doc);
                Element element = (Element)docXml.selectSingleNode(path);
                valor = element.attributeValue(attributeName);
            } catch (Exception ex) {
                ex.fillInStackTrace();
                ex.printStackTrace();
                throw new DAOException(ex);
            }

            return valor;
        }
}
