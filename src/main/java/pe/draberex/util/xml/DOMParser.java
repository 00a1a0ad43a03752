/*
 * Builds JavaBeans from an XML string: each element with the given tag name below the root becomes
 * one bean, whose properties come from the text of child elements with the same names. The
 * constructors parse at once. parseDocument walks the matches in document order, and setDTOFromXML
 * converts each text value to the property type before calling the setter. With a Class a new bean
 * is made for each match. With an Object the same bean is filled each time, so every list entry is
 * that one bean, holding the last match's values. If nothing matches, an exception aborts the
 * build.
 */
package pe.draberex.util.xml;

import java.awt.Color;
import java.awt.Font;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pe.draberex.util.exception.ExceptionUtils;

public class DOMParser {

    private List myDTOs;
    Document dom;
    private String path;
    private String xml;
    private Object obj;
    private Class _className;


    public DOMParser() {
        myDTOs = new ArrayList();
    }

    public DOMParser(String xml, String path, Object obj) {
        this.path = path;
        this.xml = xml;
        this.obj = obj;

        myDTOs = new ArrayList();
        startOperation();
    }

    public DOMParser(String xml, String path, Class className) {
        this.path = path;
        this.xml = xml;
        this._className = className;

        myDTOs = new ArrayList();
        startOperation();
    }

    private void startOperation() {
        dom = DOMTools.getDocument(xml);
        parseDocument();
    }

    private void parseDocument() {
        //get the root elememt
        Element docEle = dom.getDocumentElement();

        //get a nodelist of the elements named by path
        NodeList nl = docEle.getElementsByTagName(path);
        // getElementsByTagName searches descendants of the root at any depth but never the root
        // itself, so a path naming the root element finds nothing and throws.
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {

                //get the matching element
                Element el = (Element) nl.item(i);

                //get the bean object
                Object e = setDTOFromXML(el);

                //add it to list
                myDTOs.add(e);
            }
        } else {
            throw new RuntimeException("Se esperaba un elemento '" + path +
                                       "'");
        }

    }


    private Object setDTOFromXML(Element empEl) {
        PropertyDescriptor[] properties = null;
        Object[] methodArgs = new Object[1];
        Class classOfBean = null;
        String value = "";
        String vPropname = null;

        try {

            if (_className != null)
                obj = _className.newInstance();

            classOfBean = obj.getClass();
            BeanInfo componentBeanInfo =
                Introspector.getBeanInfo(classOfBean);
            properties = componentBeanInfo.getPropertyDescriptors();
        } catch (Exception sqle) {
            throw new RuntimeException("Can't introspect the bean", sqle);
        }

        for (int p = 0; p < properties.length; p++) {
            Class type = properties[p].getPropertyType();
            Method setter = properties[p].getWriteMethod();

            vPropname = properties[p].getName();
            /** no need for class property! */
            if (vPropname.equals("class"))
                continue;
            // Only reported here; if a value is converted below, invoking the null setter fails
            // and is logged again as "Can't set property".
            if (setter == null) {
                System.err.println("Property " + vPropname + " is read-only");
            }
            /** Get the value of the property from the XML. */
            value = getTextValue(empEl, vPropname);
            // a value that fails to convert, or a type not handled, leaves the property as it is
            methodArgs[0] = null;
            // An int property whose text is empty or not an integer, e.g. "15.00", throws here and
            // keeps its current value.
            try {
                if (type == String.class)
                    methodArgs[0] = value;
                else if (type == int.class)
                    methodArgs[0] = Integer.valueOf(value);
                else if (type == boolean.class)
                    methodArgs[0] = Boolean.valueOf(value);
                else {
                    if (type == Color.class)
                        methodArgs[0] = Color.decode(value);
                    else {
                        if (type == Font.class)
                            methodArgs[0] = Font.decode(value);
                        // Add support for more Java types as desired.
                        else
                            System.err.println("Property " + vPropname +
                                               " is of unsupported type " +
                                               type.getName());
                    }
                }
            } catch (Exception sqle) {
                System.err.println("Can't convert  '" + value + "' to type " +
                                   type.getName() + " for property " +
                                   vPropname);
            }

            try {
                if (methodArgs[0] != null)
                    setter.invoke(obj, methodArgs);
            } catch (Exception sqle) {
                System.err.println("Can't set property: " + vPropname);
            }
        }



        // With the Object constructor this is the same bean on every call.
        return obj;
    }


    //I take a xml element and the tag name, look for the tag and get
    //the text content
    //i.e for <employee><name>John</name></employee> xml snippet if
    //the Element points to employee node and tagName is name I will return John
    private String getTextValue(Element ele, String tagName) {
        String textVal = "";
        // Searches all descendants, not only direct children, and takes the first match in
        // document order, so a deeper element with the same name can supply the value.
        NodeList nl = ele.getElementsByTagName(tagName);
        if (nl != null && nl.getLength() > 0) {
            Element el = (Element) nl.item(0);
            if (el.getFirstChild() != null) {
                // Only the first child node is read: for <a>x<b/>y</a> the result is "x", and if
                // the first child is an element its node value is null.
                textVal = el.getFirstChild().getNodeValue();
            }
        }

        return textVal;
    }


    //Calls getTextValue and returns a int value
    private int getIntValue(Element ele, String tagName) {
        return Integer.parseInt(getTextValue(ele, tagName));
    }

    public List getMyDTOs() {
        return myDTOs;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getXml() {
        return xml;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    /**
     * Fills the given ReciboDTO in place from the single param_in element, so it prints a count of
     * 1 and then 000002560.
     */
    public static void main(String[] args) {
        try {
            String xml =
                "<doc><in><param_in><feRecibo>2</feRecibo><nuRecibo>000002560</nuRecibo><coAgencia>VISA1</coAgencia><coCajero>9998</coCajero><coTributo>06637</coTributo><tiDocumento>01</tiDocumento><nuDocumento>12345678</nuDocumento><moRecibo>15.00</moRecibo><hoRecibo>175219</hoRecibo><coDigitoChequeo>4</coDigitoChequeo><coUsuario>KIOSKO</coUsuario><coBanco>03</coBanco><coTipoLocal>07</coTipoLocal><coTipoPapel>07</coTipoPapel><coTipoActa>01</coTipoActa><nuActa>87654321</nuActa><preNom>JUAN</preNom><priApe>PEREZ</priApe><segApe>GOMEZ</segApe><esPago>null</esPago><dniRegistrador></dniRegistrador></param_in></in></doc>";
            ReciboDTO obj = new ReciboDTO();
            DOMParser dpe = new DOMParser(xml, "param_in", obj);
            List myDTOs = dpe.getMyDTOs();
            System.out.println("No of param_in '" + myDTOs.size() + "'.");
            System.out.println(obj.getNuRecibo());
        } catch (Exception e) {
            System.out.println(ExceptionUtils.getExceptionDetail(e));
        }
    }

}
