/*
 * Turns JavaBeans into XML trees by reflection, reading each property through a public no-argument
 * get method and writing its value as element text. getXmlOutList builds a W3C DOM whose out root
 * holds param_out and a param_list that receives one resultado of row elements, one per list
 * entry. getXmlInBean and getBeanToXmlDoc build a doc root with in, out and res branches and put
 * one bean's properties under param_in, the first as W3C DOM and the second as dom4j. The two
 * String methods serialize those trees, and the three builders return the bare skeleton when given
 * null.
 */
package pe.draberex.util.xml;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.dom4j.DocumentHelper;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Extends XMLWriter, whose generaTextoXML is used by getBeanToXmlString; the conversion methods
 * are static and keep no instance state.
 */
public class XMLBeanWriter extends XMLWriter {

  /**
   * Envelope element names; XMLOut and XMLResultSetWriter declare the same names, so a change here
   * must be mirrored there for the trees to keep one shape.
   */
  private static final String DOC        = "doc";
  private static final String IN         = "in";
  private static final String OUT        = "out";
  private static final String RES        = "res";

  private static final String PARAM_OUT  = "param_out";
  private static final String PARAM_IN   = "param_in";
  private static final String PARAM_LIST = "param_list";

  private static final String RESULTADO  = "resultado";
  private static final String ROW        = "row";


  public XMLBeanWriter() {
  }


  /**
   * Each list entry becomes a row whose id is its 1-based list position and whose children are
   * named after the entry's bean properties. Failures while building are swallowed, so the caller
   * may get a partly filled document, or null if the parser itself cannot be created.
   */
  public static Document getXmlOutList(List listResult) throws IntrospectionException,
                                                               InstantiationException,
                                                               IllegalAccessException {
    Document xmlDoc = null;
    Element out = null;
    Element paramOut = null;
    Element paramList = null;

    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactoryImpl.newInstance();
      DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
      xmlDoc = docBuilder.newDocument();

      out = xmlDoc.createElement(OUT);

      paramOut = xmlDoc.createElement(PARAM_OUT);
      paramList = xmlDoc.createElement(PARAM_LIST);

      out.appendChild(paramOut);
      out.appendChild(paramList);

      xmlDoc.appendChild(out);


      Element resultado = null;
      DocumentFragment dfResult = null;
      // Empty argument and parameter arrays, reused for every getter lookup and call because the
      // getters take no arguments.
      Class argumentos[] = new Class[] { };
      Class classOfBean = null;
      Object parametros[] = new Object[] { };

      String textValor = "";
      // A null list yields only out with empty param_out and param_list, and no resultado element.
      if (listResult == null) {
        return xmlDoc;

      } else {
        // resultado is gathered in a fragment that is attached to param_list only after all rows
        // are built.
        dfResult = xmlDoc.createDocumentFragment();

        resultado = xmlDoc.createElement(RESULTADO);
        resultado.setAttribute("orows", String.valueOf(listResult.size()));

        Element eRowBean = null;
        Object bean;
        for (int i = 0; i < listResult.size(); i++) {
          // instanceof is false only for null, so null entries add no row but still use up an id:
          // for entries [a, null, b], orows is 3 and the rows carry ids 1 and 3.
          if (listResult.get(i) instanceof Object) {
            bean = listResult.get(i);
            classOfBean = bean.getClass();
            // Introspector also reports the class property inherited from Object, which the check
            // below drops.
            BeanInfo bi = Introspector.getBeanInfo(classOfBean);
            PropertyDescriptor pds[] = bi.getPropertyDescriptors();
            eRowBean = xmlDoc.createElement(ROW);

            resultado.appendChild(eRowBean);
            eRowBean.setAttribute("id", String.valueOf(i + 1));
            for (int j = 0; j < pds.length; j++) {
              PropertyDescriptor pd = pds[j];
              Element eProperty = xmlDoc.createElement(pd.getName());
              StringBuffer sPropname = new StringBuffer(pd.getName());

              // The text is compared, so the "class" property is left out here.
              if (!sPropname.toString().equals("class")) {
                // The getter name is get plus the property name with its first letter upper-cased,
                // so nombre gives getNombre. A property read only through an is getter is not
                // found and ends up with empty text.
                String sXMLGetterName = new StringBuffer().append("get")
                                                          .append(sPropname.substring(0, 1).toUpperCase())
                                                          .append(sPropname.substring(1))
                                                          .toString();
                String valorCampo = "";
                try {
                  // A missing getter, a getter that throws, or a non-String result (the cast
                  // throws ClassCastException) all land in the empty catch, leaving valorCampo as
                  // an empty string.
                  Method mgetAsDOM = classOfBean.getMethod(sXMLGetterName, argumentos);
                  valorCampo = (String)mgetAsDOM.invoke(bean, parametros);
                } catch (Exception ee) { }

                // A getter returning null also gives an empty text node, so every kept property
                // yields an element.
                if (valorCampo != null)
                  textValor = valorCampo.toString();
                else
                  textValor = "";
                Text textValue = xmlDoc.createTextNode(textValor);

                eProperty.appendChild(textValue);
                eRowBean.appendChild(eProperty);
              }
            }
          }
        }
        // Appending a fragment moves its children into the target, so resultado becomes the direct
        // child of param_list.
        dfResult.appendChild(resultado);
        paramList.appendChild(dfResult);
        return xmlDoc;
      }
    } catch (Exception ex) {
    }
    return xmlDoc;
  }


  /**
   * Builds doc with in/param_in, out/param_out, out/param_list and res, then writes one element
   * per bean property into param_in, using the same getter and empty-text rules as getXmlOutList;
   * errors are swallowed and the partly built document is returned.
   */
  public static Document getXmlInBean(Object bean) throws IntrospectionException,
                                                           InstantiationException,
                                                           IllegalAccessException {
    Document xmlDoc = null;
    Element doc = null;
    Element in = null;
    Element out = null;
    Element res = null;

    Element paramOut = null;
    Element paramIn = null;
    Element paramList = null;

    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactoryImpl.newInstance();
      DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
      xmlDoc = docBuilder.newDocument();

      doc = xmlDoc.createElement(DOC);
      in = xmlDoc.createElement(IN);
      out = xmlDoc.createElement(OUT);
      res = xmlDoc.createElement(RES);

      paramOut = xmlDoc.createElement(PARAM_OUT);
      paramIn = xmlDoc.createElement(PARAM_IN);
      paramList = xmlDoc.createElement(PARAM_LIST);

      out.appendChild(paramOut);
      out.appendChild(paramList);
      in.appendChild(paramIn);

      doc.appendChild(in);
      doc.appendChild(out);
      doc.appendChild(res);

      xmlDoc.appendChild(doc);


      Class argumentos[] = new Class[] { };
      Class classOfBean = null;
      Object parametros[] = new Object[] { };

      String textValor = "";
      if (bean == null) {
        return xmlDoc;

      } else {
        classOfBean = bean.getClass();
        BeanInfo bi = Introspector.getBeanInfo(classOfBean);
        PropertyDescriptor pds[] = bi.getPropertyDescriptors();
        for (int j = 0; j < pds.length; j++) {
          PropertyDescriptor pd = pds[j];
          Element eProperty = xmlDoc.createElement(pd.getName());
          StringBuffer sPropname = new StringBuffer(pd.getName());

          if (!sPropname.toString().equals("class")) {
            String sXMLGetterName = new StringBuffer().append("get")
                                                      .append(sPropname.substring(0, 1).toUpperCase())
                                                      .append(sPropname.substring(1))
                                                      .toString();
            String valorCampo = "";
            try {
              Method mgetAsDOM = classOfBean.getMethod(sXMLGetterName, argumentos);
              valorCampo = (String)mgetAsDOM.invoke(bean, parametros);
            } catch (Exception ee) { }

            if (valorCampo != null)
              textValor = valorCampo.toString();
            else
              textValor = "";
            Text textValue = xmlDoc.createTextNode(textValor);

            eProperty.appendChild(textValue);
            paramIn.appendChild(eProperty);
          }
        }
        return xmlDoc;
      }
    } catch (Exception ex) {
    }
    return xmlDoc;
  }


  /**
   * dom4j form of getXmlInBean that also accepts String array values. Failures outside the
   * per-property block are rethrown as a new Exception carrying only the original message, so the
   * original type and stack trace are lost.
   */
  public static org.dom4j.Document getBeanToXmlDoc(Object bean) throws Exception {
    org.dom4j.Document xmlDoc = null;
    org.dom4j.Element doc = null;
    org.dom4j.Element in = null;
    org.dom4j.Element out = null;
    org.dom4j.Element res = null;

    org.dom4j.Element paramOut = null;
    org.dom4j.Element paramIn = null;
    org.dom4j.Element paramList = null;

    try {

      xmlDoc = DocumentHelper.createDocument();
      doc = xmlDoc.addElement(DOC);
      in = doc.addElement(IN);
      out = doc.addElement(OUT);
      res = doc.addElement(RES);

      paramIn = in.addElement(PARAM_IN);
      paramOut = out.addElement(PARAM_OUT);
      paramList = out.addElement(PARAM_LIST);


      Class argumentos[] = new Class[] { };
      Class classOfBean = null;
      Object parametros[] = new Object[] { };

      String textValor = "";
      if (bean == null) {
        return xmlDoc;

      } else {
        classOfBean = bean.getClass();
        BeanInfo bi = Introspector.getBeanInfo(classOfBean);
        PropertyDescriptor pds[] = bi.getPropertyDescriptors();
        for (int j = 0; j < pds.length; j++) {
          PropertyDescriptor pd = pds[j];
          // Here the element is attached to param_in when it is created, before the class test
          // runs.
          org.dom4j.Element eProperty = paramIn.addElement(pd.getName());
          StringBuffer sPropname = new StringBuffer(pd.getName());

          if (!sPropname.equals("class")) {
            String sXMLGetterName = new StringBuffer().append("get")
                                                      .append(sPropname.substring(0, 1).toUpperCase())
                                                      .append(sPropname.substring(1))
                                                      .toString();
            String valorCampo = "";
            try {
              Method mgetAsDOM = classOfBean.getMethod(sXMLGetterName, argumentos);
              Object valorObject = mgetAsDOM.invoke(bean, parametros);

              if (!(valorObject instanceof java.lang.String)) {
                // The exception is raised inside the per-property try, so the catch just below
                // absorbs it and the property keeps empty text instead of the whole call failing.
                if (!(valorObject instanceof java.lang.String[]))
                  throw new Exception("El bean no esta dentro de los tipo de valores permitidos.");

                // String arrays are joined with "|"
                String[] valorCampoArray = (String[])valorObject;
                for (int i = 0; i < valorCampoArray.length; i++) {
                  valorCampo = new StringBuffer().append(valorCampo)
                                                 .append(valorCampoArray[i])
                                                 .append("|")
                                                 .toString();
                }
                // Drops the trailing separator: {"a","b"} builds "a|b|" and ends as "a|b". For an
                // empty array the string is still empty, substring(0, -1) throws, and the catch
                // leaves the text empty.
                valorCampo = valorCampo.substring(0, valorCampo.length() - 1);

              } else {
                valorCampo = (String)valorObject;
              }

            } catch (Exception ee) { }

            if (valorCampo != null)
              textValor = valorCampo.toString();
            else
              textValor = "";
            eProperty.addText(textValor);
          }
        }
        return xmlDoc;
      }
    } catch (Exception ex) {
      throw new Exception(ex.getMessage());
    }
  }

  /**
   * Serializes the dom4j tree from getBeanToXmlDoc with asXML; errors are rethrown as a plain
   * Exception with only the message.
   */
  public static String getBeanToXmlDocString(Object bean) throws Exception {
    try {
      String s = getBeanToXmlDoc(bean).asXML();
      return s;
    } catch (Exception ex) {
      throw new Exception(ex.getMessage());
    }
  }

  /**
   * Serializes the W3C tree from getXmlInBean through the inherited generaTextoXML; any exception
   * leaves the result as an empty string.
   */
  public static String getBeanToXmlString(Object bean) throws IntrospectionException, InstantiationException, IllegalAccessException {
    String valor = "";
    try {
      valor = generaTextoXML(getXmlInBean(bean));
    } catch (Exception ex) { }
    return valor;
  }


  /**
   * Runs the conversion on a null bean, so only the skeleton path is exercised and its serialized
   * form is printed.
   */
  public static final void main( String[] args ) {
    try {
      String s = getBeanToXmlString(null);
      System.out.println(s);

    } catch (Exception e) {
    }
  }
}
