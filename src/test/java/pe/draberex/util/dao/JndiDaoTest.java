/*
 * Binds a DataSource and DAO class names into the in-memory JNDI context once for the class. It
 * then checks that ConexionDao and DAOConeccion hand out connections from that DataSource, and
 * that DAOFactory builds objects from class names it looks up, wrapping lookup and construction
 * failures in DAOSystemException with distinct messages.
 */
package pe.draberex.util.dao;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.draberex.util.dao.db.DAOConeccion;
import pe.draberex.util.dao.exception.DAOSystemException;
import pe.draberex.util.dao.factory.DAOFactory;

/**
 * The DataSource and the DAO class names live in the in-memory JNDI of jndi.properties.
 */
class JndiDaoTest {

    @BeforeAll
    static void bind() throws Exception {
        // Only url and driver are given, and BaseDAO.createDataSource builds a DataSource from
        // them.
        Properties props = new Properties();
        props.setProperty("url", "jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1");
        props.setProperty("driver", "org.h2.Driver");
        InitialContext ic = new InitialContext();
        ic.bind("jdbc/recibos", BaseDAO.createDataSource(props));
        // The bound value is a class name string, which DAOFactory instantiates.
        ic.bind("dao/recibo", "java.util.ArrayList");
        // A class name that cannot be loaded, for the failure case.
        ic.bind("dao/roto", "pe.draberex.util.NoExiste");
    }

    @Test
    void connectionsFromTheJndiDataSource() throws Exception {
        Connection conn = ConexionDao.obtenerConexion("jdbc/recibos");
        // ConexionDao hands out connections with auto-commit off.
        assertFalse(conn.getAutoCommit());
        conn.close();

        Connection other = DAOConeccion.getDBConnection("jdbc/recibos");
        assertTrue(other.isValid(1));
        DAOConeccion.rollbackConnection(other);
        DAOConeccion.closeConnection(other);
        // A second close of the same connection does not throw.
        DAOConeccion.closeConnection(other);
        assertTrue(other.isClosed());
    }

    @Test
    void unknownDataSourceIsARuntimeException() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> DAOConeccion.getDBConnection("jdbc/ninguna"));
        // An unbound DataSource name comes back as a RuntimeException whose message starts with
        // this fixed text.
        assertTrue(e.getMessage().startsWith("SQL Exception while getting DB connection"));
    }

    @Test
    void daoFromAClassNameInJndi() {
        assertInstanceOf(java.util.ArrayList.class, DAOFactory.getDAO("dao/recibo"));
        // An unbound name is reported with NamingException in the message.
        assertTrue(assertThrows(DAOSystemException.class, () -> DAOFactory.getDAO("dao/nada"))
                .getMessage().startsWith("DAOFactory.getDAO(dao/nada):  NamingException"));
        // A class that cannot be loaded is reported with Exception in the message.
        assertTrue(assertThrows(DAOSystemException.class, () -> DAOFactory.getDAO("dao/roto"))
                .getMessage().startsWith("DAOFactory.getDAO(dao/roto):  Exception"));
    }
}
