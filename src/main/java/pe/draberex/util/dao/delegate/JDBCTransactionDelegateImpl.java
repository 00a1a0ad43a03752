/*
 * Wraps one JDBC connection in a transaction whose isolation level is set at construction,
 * READ_COMMITTED unless another is given. The order the code expects is start, then commit or
 * rollback, then end. start switches auto-commit off and records whether it had been on; end
 * restores both the auto-commit and the earlier isolation, then closes the connection. Every
 * SQLException is rethrown wrapped in RuntimeException.
 */
package pe.draberex.util.dao.delegate;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCTransactionDelegateImpl implements TransactionDelegate
{
    private Connection connection;
    
    /**
     * Stays false unless start actually turned auto-commit off, so a connection that arrived with
     * auto-commit already off gets false back in end and is left as found.
     */
    private boolean oldStateOfAutoCommit;
 
    private int oldStateOfTransactionIsolation;
 
    private void initFields() {
        connection = null;
        oldStateOfAutoCommit = false;
        oldStateOfTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
    }
 
    public JDBCTransactionDelegateImpl(Connection connection) {
        this(connection, Connection.TRANSACTION_READ_COMMITTED);
    }
 
    public JDBCTransactionDelegateImpl(Connection connection, int isolation) {
        initFields();
        try {
            this.connection = connection;
            // The current level is read before the new one is applied. For example, a connection
            // at REPEATABLE_READ built with the one-argument constructor runs at READ_COMMITTED,
            // and end restores REPEATABLE_READ.
            oldStateOfTransactionIsolation =
                this.connection.getTransactionIsolation();
            this.connection.setTransactionIsolation(isolation);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the connection, even when restoring its settings fails, so the delegate cannot be
     * reused after this call.
     */
    public void end() {
        try {
            try {
                connection.setAutoCommit(oldStateOfAutoCommit);
                connection.setTransactionIsolation(oldStateOfTransactionIsolation);
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void start() {
        try {
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
                oldStateOfAutoCommit = true;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
 
    public Connection getConnection() {
        return connection;
    }

 }
