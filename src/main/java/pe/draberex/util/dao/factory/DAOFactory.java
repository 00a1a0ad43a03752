/*
 * Creates a DAO by reading a class name from JNDI under the given entry and instantiating that
 * class through its no-argument constructor; each call returns a new instance. A naming failure
 * and any other failure are both reported as DAOSystemException carrying only the original
 * message. Other failures include an unknown class, a class without such a constructor, or an
 * entry that is not a String.
 */
package pe.draberex.util.dao.factory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import pe.draberex.util.dao.exception.DAOSystemException;

public class DAOFactory
{
    public DAOFactory()
    {
    }

    public static Object getDAO(String daoEnvEntry) throws DAOSystemException {
        Object daoObject = null;
        try {
            InitialContext ic =  new InitialContext();
            String className = (String)ic.lookup(daoEnvEntry);
            daoObject = Class.forName(className).newInstance();
        } catch (NamingException ne){
            throw new DAOSystemException("DAOFactory.getDAO("+ daoEnvEntry +
                    "):  NamingException while getting DAO type : \n" +
                    ne.getMessage());
        } catch(Exception se){
            throw new DAOSystemException("DAOFactory.getDAO("+ daoEnvEntry +
                    "):  Exception while getting DAO type : \n" +
                    se.getMessage());
        }
        return daoObject;
    }

}
