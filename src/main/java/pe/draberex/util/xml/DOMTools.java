package pe.draberex.util.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses text into W3C DOM documents with the same parser set-up as XMLWriter.
 */
public class DOMTools {

    /**
     * Text that is not XML ends in a RuntimeException holding the parser's error.
     */
    public static Document getDocument(String xml) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactoryImpl.newInstance();
            // External entities and DTDs are not fetched, so parsing opens no files or network
            // connections of its own.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            // A character stream is parsed, so the encoding named in the XML declaration is not
            // used to decode.
            return dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
