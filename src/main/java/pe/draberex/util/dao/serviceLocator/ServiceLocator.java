/*
 * Keeps one shared locator holding a JNDI InitialContext and a cache from name to DataSource.
 * getInstance must be called first. getDataSource then returns the cached entry, or looks the name
 * up and stores the result, so later calls for that name skip JNDI.
 */
package pe.draberex.util.dao.serviceLocator;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Looks up DataSources in JNDI and caches them by name, so each name is resolved only once.
 */
public class ServiceLocator {
    private static ServiceLocator instance;

    private InitialContext initialContext;
    private Hashtable cache = new Hashtable();

    private ServiceLocator() throws NamingException {
        initialContext = new InitialContext();
    }

    /**
     * Synchronized so that first calls racing on several threads build only one instance. If the
     * InitialContext constructor throws, instance stays null and the next call tries again.
     */
    public static synchronized ServiceLocator getInstance() throws NamingException {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /**
     * The name must not be null, because Hashtable.get throws NullPointerException on a null key.
     * A failed lookup throws NamingException and caches nothing.
     */
    public DataSource getDataSource(String name) throws NamingException {
        DataSource ds = (DataSource) cache.get(name);
        if (ds == null) {
            ds = (DataSource) initialContext.lookup(name);
            cache.put(name, ds);
        }
        return ds;
    }
}
