/*
 * Looks up DataSources by JNDI name and returns connections from them with auto-commit switched
 * off, so each caller must commit or roll back and close the connection itself. Each DataSource
 * found is kept in a static Hashtable keyed by name, so later requests for the same name skip the
 * naming lookup.
 */
package pe.draberex.util.dao;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class ConexionDao{
    
    private static InitialContext  initialContext;
    private static Hashtable cache = new Hashtable();

    static
    {
        try{
            // If this fails, initialContext stays null and lookup tries again, so the real cause
            // reaches the caller.
            initialContext = new InitialContext();
        } catch(Exception exc){
            exc.printStackTrace();
        }
    }

    public ConexionDao()
    {
    }
        
    public static Connection obtenerConexion(String jndi) throws Exception{
        Connection conn = lookup(jndi).getConnection();
        conn.setAutoCommit(false);
        return conn;
    }
    
    private static DataSource lookup(String key) throws Exception{
        DataSource ds = null;
        try{
            ds = (DataSource)cache.get(key);
            if(ds == null){
                if(initialContext == null)
                    initialContext = new InitialContext();
                ds = (DataSource)initialContext.lookup(key);
                // Only a successful lookup is cached; a failed one throws before this point, so
                // the next call retries it.
                cache.put(key, ds);
            }
        }catch(Exception e){
            throw e;
        }
		return ds;
    }

}
