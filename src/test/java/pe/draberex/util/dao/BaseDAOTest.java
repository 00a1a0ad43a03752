/*
 * Exercises BaseDAO with a sample DAO on H2 in-memory databases, using pools built by
 * TransactionFactoryAbstractFactory from Properties. A DAO built without a delegate takes pooled
 * connections from the static factory, and closing them gives them back. A DAO built with a
 * started delegate uses the delegate's one connection, which stays open until end(). The tests
 * also cover commit, rollback, the settings of pooled connections, and the factory's handling of
 * other implementations and bad pool sizes.
 */
package pe.draberex.util.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import pe.draberex.util.dao.delegate.JDBCTransactionDelegateImpl;
import pe.draberex.util.dao.delegate.TransactionDelegate;
import pe.draberex.util.dao.factory.JDBCTransactionFactoryImpl;
import pe.draberex.util.dao.factory.TransactionFactoryAbstractFactory;

class BaseDAOTest {

    /** A DAO as a user of the library writes one. */
    static class ReciboDAO extends BaseDAO {
        /**
         * The connection of the last insert, so tests can check whether closeQuiet really closed
         * it.
         */
        Connection last;

        /**
         * With no delegate, connections come from the factory set with
         * BaseDAO.setTransactionFactory.
         */
        ReciboDAO() {
        }

        ReciboDAO(TransactionDelegate delegate) {
            super(delegate);
        }

        void crearTabla() throws SQLException {
            Connection conn = getConnection();
            PreparedStatement ps = conn.prepareStatement(
                    "CREATE TABLE IF NOT EXISTS recibo (nu VARCHAR(10))");
            ps.execute();
            closeQuiet(ps);
            closeQuiet(conn);
        }

        void insertar(String nu) throws SQLException {
            last = getConnection();
            PreparedStatement ps = last.prepareStatement("INSERT INTO recibo (nu) VALUES (?)");
            ps.setString(1, nu);
            ps.executeUpdate();
            closeQuiet(ps);
            closeQuiet(last);
        }

        int contar() throws SQLException {
            Connection conn = getConnection();
            PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM recibo");
            ResultSet rs = ps.executeQuery();
            rs.next();
            int n = rs.getInt(1);
            // The three-argument closeQuiet releases the connection, statement and result set
            // together.
            closeQuiet(conn, ps, rs);
            return n;
        }
    }

    private static Properties props(String db) {
        Properties props = new Properties();
        props.setProperty("implementation", "JDBC");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open. A
        // different name per test keeps tables apart.
        props.setProperty("url", "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
        props.setProperty("driver", "org.h2.Driver");
        // Pool limits: up to 4 open, 2 idle, and a wait of at most 1000 ms for a free connection.
        props.setProperty("maxActive", "4");
        props.setProperty("maxIdle", "2");
        props.setProperty("minIdle", "0");
        props.setProperty("maxWait", "1000");
        return props;
    }

    @Test
    void pooledConnectionsAndTransactions() throws Exception {
        JDBCTransactionFactoryImpl factory = (JDBCTransactionFactoryImpl)
                new TransactionFactoryAbstractFactory().createFactory(props("dao"));
        // Static, so every DAO made without a delegate afterwards shares this factory.
        BaseDAO.setTransactionFactory(factory);
        ReciboDAO dao = new ReciboDAO();
        dao.crearTabla();
        dao.insertar("1");
        // Outside a transaction, closeQuiet really closes the connection.
        assertTrue(dao.last.isClosed());
        assertEquals(1, dao.contar());

        TransactionDelegate tx = factory.createNewTransaction();
        tx.start();
        ReciboDAO inTx = new ReciboDAO(tx);
        inTx.insertar("2");
        inTx.insertar("3");
        // Inside a transaction, closeQuiet leaves the shared connection open for the next
        // statement.
        assertTrue(!inTx.last.isClosed());
        tx.commit();
        tx.end();
        // The committed rows 2 and 3 join row 1, giving 3.
        assertEquals(3, dao.contar());

        tx = factory.createNewTransaction();
        tx.start();
        inTx = new ReciboDAO(tx);
        inTx.insertar("4");
        tx.rollback();
        Connection conn = inTx.last;
        tx.end();
        // end() closes the connection even after a rollback.
        assertTrue(conn.isClosed());
        // Row 4 was rolled back, so the count stays 3.
        assertEquals(3, dao.contar());

        Connection again = factory.getConnection();
        // After the transactions, a pooled connection still has auto-commit on and read-committed
        // isolation.
        assertTrue(again.getAutoCommit());
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, again.getTransactionIsolation());
        again.close();
    }

    @Test
    void endGivesTheConnectionBackEvenWhenItsSettingsCannotBeRestored() throws Exception {
        Properties props = props("caida");
        // With a pool of one, a connection kept by end() would block the last getConnection.
        props.setProperty("maxActive", "1");
        JDBCTransactionFactoryImpl factory = (JDBCTransactionFactoryImpl)
                new TransactionFactoryAbstractFactory().createFactory(props);
        TransactionDelegate tx = factory.createNewTransaction();
        tx.start();
        ((JDBCTransactionDelegateImpl) tx).getConnection().createStatement().execute("SHUTDOWN");
        assertThrows(RuntimeException.class, tx::end);
        // the pool holds one connection: this waits in vain if end() kept it
        factory.getConnection().close();
    }

    @Test
    void otherImplementationGivesNullAndBadPoolSizeThrows() {
        Properties props = props("otra");
        props.setProperty("implementation", "jta");
        // Any implementation other than JDBC gives no factory.
        assertNull(new TransactionFactoryAbstractFactory().createFactory(props));
        // The implementation name matches regardless of letter case.
        props.setProperty("implementation", "jdbc");
        // Pool sizes are parsed as integers, so a word fails with NumberFormatException.
        props.setProperty("maxActive", "muchas");
        assertThrows(NumberFormatException.class,
                () -> new TransactionFactoryAbstractFactory().createFactory(props));
    }
}
