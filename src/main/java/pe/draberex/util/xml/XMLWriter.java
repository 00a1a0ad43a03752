/*
 * Works with W3C DOM documents through Xerces and JAXP. One method serializes a DOM to indented
 * text, one runs an XSL file over a DOM and returns the output as a string, and one adds a table
 * of key/value strings to the first param_out element of a document as sorted child elements. The
 * methods share no state and can be called in any order.
 */
package pe.draberex.util.xml;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLWriter {
    /**
     * Constante OUT
     */
    private static final String OUT = "out";

    /**
     * Constante PARAM_OUT
     */
    private static final String PARAM_OUT = "param_out";

    /**
     * Constante PARAM_LIST
     */
    private static final String PARAM_LIST = "param_list";

    /**
     * Constante RESULTADO
     */
    private static final String RESULTADO = "resultado";

    /**
     * Constante ROW
     */
    private static final String ROW = "row";

    /**
     * Serializes through the Xerces XMLSerializer with four-space indentation into a StringWriter;
     * on an IOException the error is printed and whatever was written so far is returned.
     */
    public static String generaTextoXML(Document xmlDoc) {
        StringWriter strWriter = null;
        XMLSerializer xmlSerializer = null;
        OutputFormat outFormat = null;
        try {
            xmlSerializer = new XMLSerializer();
            strWriter = new StringWriter();
            outFormat = new OutputFormat();
            outFormat.setIndenting(true);
            outFormat.setIndent(4);
            xmlSerializer.setOutputCharStream(strWriter);
            xmlSerializer.setOutputFormat(outFormat);
            xmlSerializer.serialize(xmlDoc);
            strWriter.close();
        } catch (IOException ioEx) {
            System.out.println("Error : " + ioEx);
        }
        return strWriter.toString();
    }

    /**
     * Returns the text output of the stylesheet file archivo applied to doc; any failure is
     * printed, and whatever text was written before it, often none, is returned instead of an
     * exception.
     */
    public static String htmlTransformNode(String archivo, Document doc) {
        StringWriter cadenaSalida = new StringWriter();

        try {
            DocumentBuilderFactory dbFactory =
                DocumentBuilderFactoryImpl.newInstance();
            // Entity expansion and the loading of external entities and DTDs are turned off on the
            // builder that parses the stylesheet file.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            // this is the input xsl file to transform the Document
            Document xslDoc = docBuilder.parse(new File(archivo));

            javax.xml.transform.Source xslSource =
                new javax.xml.transform.stream.StreamSource(new File(archivo));
            javax.xml.transform.Source xmlSource =
                new javax.xml.transform.dom.DOMSource(doc);

            javax.xml.transform.TransformerFactory tFactory =
                TransformerFactory.newInstance();
            // The default TransformerFactory compiles the stylesheet from the file again on every
            // call.
            javax.xml.transform.Transformer transformer =
                tFactory.newTransformer(xslSource);

            javax.xml.transform.Result bufferResultado =
                new javax.xml.transform.stream.StreamResult(cadenaSalida);


            transformer.transform(xmlSource, bufferResultado);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }

        return cadenaSalida.toString();

    }

    /**
     * Obtiene xml con el arreglo de salida.
     */
    public static Document appStringOutToXml(Document document,
                                             Hashtable hastParamOut) throws IntrospectionException,
                                                                            InstantiationException,
                                                                            IllegalAccessException {
        Document xmlDoc = null;
        try {
            DocumentBuilderFactory dbFactory =
                DocumentBuilderFactoryImpl.newInstance();
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            xmlDoc = docBuilder.newDocument();
            // A null table returns the input unchanged; otherwise the entries are added to the
            // input document itself, which is also returned, so callers see the change through
            // their own reference.
            if (hastParamOut != null) {
                // Only the first "param_out" element is used; if none exists, appendChild throws
                // and the exception is rethrown below.
                Element paramOut =
                    (Element)document.getElementsByTagName("param_out").item(0);
                // Keys are copied and sorted so the children appear in natural key order instead
                // of Hashtable order; for example, keys "b" and "a" give <a> then <b>. Keys must
                // be mutually comparable, and keys and values must be Strings, or the resulting
                // ClassCastException is wrapped below.
                Set sKeys = hastParamOut.keySet();
                Vector keys = new Vector(sKeys);
                Collections.sort(keys);
                for (Iterator i = keys.iterator(); i.hasNext(); ) {
                    Object key = i.next();
                    // Each key becomes an element name, so a key that is not a valid XML name
                    // makes createElement throw, which the caller gets.
                    Element nodeElement = document.createElement((String)key);
                    // The element and the text node are created by the target document itself,
                    // because appendChild requires nodes that belong to the same document.
                    Text textValue = document.createTextNode((String)hastParamOut.get(key));
                    nodeElement.appendChild(textValue);
                    paramOut.appendChild(nodeElement);
                }
                return document;
            }
        } catch (Exception ex) {
            // Every failure in the block leaves the method as a RuntimeException that wraps the
            // cause.
            throw new RuntimeException(ex);
        }
        return document;
    }
}
