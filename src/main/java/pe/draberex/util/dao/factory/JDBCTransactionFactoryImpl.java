package pe.draberex.util.dao.factory;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import pe.draberex.util.dao.delegate.JDBCTransactionDelegateImpl;
import pe.draberex.util.dao.delegate.TransactionDelegate;

/**
 * Hands out connections of one DataSource, alone or wrapped in a transaction delegate.
 */
public class JDBCTransactionFactoryImpl implements TransactionFactory {
    /**
     * Must be set before the first connection is asked for; until then getConnection throws
     * NullPointerException.
     */
    private DataSource dataSource;

    public JDBCTransactionFactoryImpl() {
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            // SQLException is checked, so it is wrapped, keeping the cause, to fit the
            // TransactionFactory methods.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each delegate holds its own fresh connection.
     */
    public TransactionDelegate createNewTransaction() {
        return new JDBCTransactionDelegateImpl(getConnection());
    }
}
