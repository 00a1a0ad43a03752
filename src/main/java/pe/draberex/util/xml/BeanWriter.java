/*
 * Fills JavaBeans from either a JDBC result set or the parameters of a servlet request, and copies
 * properties between beans. Each constructor that takes a source does all the work at once. Rows
 * or parameters become a name-to-value map, and setDTOFromXML matches its keys to bean property
 * names ignoring case, converts the value to the property type, calls the setter and adds the bean
 * to myDTOs. Each result-set row gets a fresh instance of the given class, while the request path
 * either creates one instance or fills the bean passed in.
 */
package pe.draberex.util.xml;

import java.awt.Color;
import java.awt.Font;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;

import pe.draberex.util.general.StringUtil;

public class BeanWriter {
    /**
     * Holds one bean per result-set row, or at most one bean for a request.
     */
    private List myDTOs;
    private ResultSet rs;
    /**
     * The bean being filled; after a result-set run it points at the bean for the last row.
     */
    private Object objetoBean;
    private Class _className;
    private HttpServletRequest _request;

    public BeanWriter() {
        myDTOs = new ArrayList();
    }

    public BeanWriter(ResultSet rs, String className) {
        this.rs = rs;
        try {
            // A failure to load the class is rethrown unchecked before the result set is read.
            _className = Class.forName(className);
        } catch (Exception ce) {
            throw new RuntimeException(ce);
        }

        myDTOs = new ArrayList();
        startOperation();
    }

    public BeanWriter(ResultSet rs, Class className) {
        this.rs = rs;
        this._className = className;
        myDTOs = new ArrayList();

        startOperation();
    }

    public BeanWriter(ResultSet rs, Class className, List listName) {
        this.rs = rs;
        this._className = className;
        // Rows are appended to the caller's own list, so any beans already in it stay ahead of the
        // new ones.
        myDTOs = listName;

        startOperation();
    }

    public BeanWriter(HttpServletRequest request, Class className) {
        this._request = request;
        this._className = className;
        myDTOs = new ArrayList();
        inciaOperation();
    }
    
    public BeanWriter(HttpServletRequest request, Object beanName) {
        this._request = request;
        this.objetoBean = beanName;
        myDTOs = new ArrayList();
        inciaOperation();
    }

    private void inciaOperation() {
        try {
            if (_request != null) {
                Enumeration paramNames = _request.getParameterNames();
                HashMap hashMap = new HashMap();
                boolean isEmpty = true;
                while (paramNames.hasMoreElements()) {
                    String paramName = (String) paramNames.nextElement();
                    String[] paramValues =
                        _request.getParameterValues(paramName);
                    // A parameter sent once is stored as a string; one sent several times, e.g.
                    // ?id=1&id=2, is stored as the String[] {"1","2"}.
                    if (paramValues.length == 1) {
                        String paramValue = paramValues[0];
                        hashMap.put(paramName,
                                    StringUtil.blankNull(paramValue));
                    } else
                        hashMap.put(paramName, paramValues);

                    isEmpty = false;
                }

                // With no parameters nothing is added, so getObjetoBean returns null even when a
                // bean was passed in.
                if (!isEmpty) {
                    // True only for the Class constructor; the Object constructor fills the
                    // caller's bean in place.
                    Object e = setDTOFromXML(hashMap, objetoBean == null);
                    myDTOs.add(e);
                }
            }
        } catch (Exception sqle) {
            // Errors on the request path are printed and swallowed, while the result-set path
            // below rethrows them.
            sqle.printStackTrace();
        }
    }

    private void startOperation() {
        try {
            if (rs != null) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int colCount = rsmd.getColumnCount();
                while (rs.next()) {
                    HashMap hashMap = new HashMap();
                    for (int ii = 1; ii <= colCount; ii++) {
                        String columnName = rsmd.getColumnName(ii);
                        Object value = rs.getObject(ii);
                        // Values are stored as text and SQL nulls as "", so an int property fed a
                        // null column fails to convert and keeps its default.
                        hashMap.put(columnName, value != null ?
                                    String.valueOf(value) : "");
                    }
                    Object e = setDTOFromXML(hashMap, true);
                    myDTOs.add(e);
                }
            }
        } catch (Exception sqle) {
            sqle.printStackTrace();
            throw new RuntimeException(sqle);
        }
    }

    private Object setDTOFromXML(HashMap hashMap, boolean crearBean) {
        PropertyDescriptor[] properties = null;
        Object[] methodArgs = new Object[1];
        Class classOfBean = null;
        Object value = "";
        String vPropname = null;

        try {

            if (crearBean)
                objetoBean = _className.newInstance();
            classOfBean = objetoBean.getClass();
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

            // Keys match ignoring case, so column NURECIBO fills property nuRecibo; a property
            // with no matching key is skipped.
            value = getTextValue(hashMap, vPropname);
            /** Ignore null values!*/
            if (value == null)
                continue;

            methodArgs[0] = null;
            try {
                // Only String, int, boolean, Color, Font and String[] are converted; any other
                // type, or a value that fails to convert, leaves the property as it is.
                // Of several values of one parameter a String property takes the first.
                if (type == String.class)
                    methodArgs[0] = value instanceof String[] ? ((String[]) value)[0] : String.valueOf(value);
                else if (type == int.class)
                    methodArgs[0] = Integer.valueOf(String.valueOf(value));
                else if (type == boolean.class)
                    methodArgs[0] = Boolean.valueOf(String.valueOf(value));
                else {
                    if (type == Color.class)
                        methodArgs[0] = Color.decode(String.valueOf(value));
                    else {
                        if (type == Font.class)
                            methodArgs[0] = Font.decode(String.valueOf(value));
                        else {
                            // The value passes through unchanged, so a String[] property is set
                            // only from a parameter with several values; a single value, held as a
                            // String, makes the invoke below fail and is skipped.
                            if (type == String[].class)
                                methodArgs[0] = value;
                        }
                    }
                }
            } catch (Exception sqle) {
                System.err.println("Can't convert  '" + value + "' to type " +
                                   type.getName() + " for property " +
                                   vPropname);
            }

            try {
                // A null setter is silently ignored here, and the bean is still returned.
                if (methodArgs[0] != null)
                    setter.invoke(objetoBean, methodArgs);
            } catch (Exception sqle) {
            }
        }



        return objetoBean;
    }


    /**
     * Walks every entry and returns the value of the first key equal to tagName ignoring case, or
     * null when none matches; if keys differ only in case, HashMap iteration order decides which
     * one wins.
     */
    private Object getTextValue(HashMap hashMap, String tagName) {
        Object textVal = null;

        for (Iterator it = hashMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey().toString().equalsIgnoreCase(tagName)) {
                textVal = e.getValue();
                break;
            }
        }
        return textVal;
    }

    public List getMyDTOs() {
        return myDTOs;
    }

    public Object getObjetoBean() {
        // Returns the bean only when exactly one was produced; for zero beans or two or more rows
        // it returns null.
        if (myDTOs == null || myDTOs.size() == 0 || myDTOs.size() > 1)
            return null;

        return objetoBean;
    }


    /**
     * Creates the destination through its no-argument constructor and copies same-named properties
     * from beanOrigen through Commons BeanUtils; every failure is printed and rethrown unchecked.
     */
    public static final Object copyBeanProperties(Object beanOrigen,
                                                  Class beanDestino)  {
        Object _beanDestino = null;
        try {
            _beanDestino = beanDestino.newInstance();
            BeanUtils.copyProperties(_beanDestino, beanOrigen);

        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
            throw new RuntimeException(ite);
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
            throw new RuntimeException(iae);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return _beanDestino;
    }

}
