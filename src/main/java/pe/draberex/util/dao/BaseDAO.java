/*
 * Gives DAO subclasses a JDBC connection and quiet close helpers. A DAO built with a
 * TransactionDelegate takes its connection from that delegate and is marked transactional, so
 * closeQuiet(Connection) leaves that connection open for the delegate to end. A DAO built without
 * a delegate draws its connection from the static factory, which setTransactionFactory must
 * install before any such call. createDataSource builds a DBCP pool from properties to back that
 * factory. Close failures are printed and swallowed, never rethrown.
 */
package pe.draberex.util.dao;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

import pe.draberex.util.dao.delegate.JDBCTransactionDelegateImpl;
import pe.draberex.util.dao.delegate.TransactionDelegate;
import pe.draberex.util.dao.factory.JDBCTransactionFactoryImpl;

public abstract class BaseDAO {

    /**
     * Shared by every DAO instance and subclass; it stays null until setTransactionFactory is
     * called, and getConnection on a DAO without a delegate reads it.
     */
    private static JDBCTransactionFactoryImpl transactionFactory = null;
    private JDBCTransactionDelegateImpl delegate;
    private boolean isTransactional;
    
    private void initFields() {
        delegate = null;
        isTransactional = false;
    }
    
    public BaseDAO() {
        initFields();
    }
    
    /**
     * Only a JDBCTransactionDelegateImpl is accepted here; any other TransactionDelegate fails the
     * cast with ClassCastException.
     */
    public BaseDAO(TransactionDelegate delegate){
        initFields();
        this.delegate = (JDBCTransactionDelegateImpl)delegate;
        isTransactional = true;
    }
    
    /**
     * The url and driver are set even when missing, while the other keys are applied only when
     * present. The four pool limits are parsed as numbers, so maxWait=5000 becomes
     * setMaxWait(5000L), and a non-numeric value throws NumberFormatException.
     */
    public static DataSource createDataSource(final Properties properties) {
        BasicDataSource dataSource = new BasicDataSource();
        
        dataSource.setUrl(properties.getProperty("url")); 
        dataSource.setDriverClassName(properties.getProperty("driver"));
        
        if (properties.getProperty("user") != null) {
            dataSource.setUsername(properties.getProperty("user"));
        }
        
        if (properties.getProperty("pass") != null){
            dataSource.setPassword(properties.getProperty("pass"));
        }
        
        // Número máximo de conexiones activas
        if (properties.getProperty("maxActive") != null) {
            dataSource.setMaxActive(Integer.parseInt(
                                    properties.getProperty("maxActive")));
        }
        
        // Número máximo de conexiones idle (ociosas)
        if (properties.getProperty("maxIdle") != null) {
            dataSource.setMaxIdle(Integer.parseInt(
                                  properties.getProperty("maxIdle")));
        }
        
        // Tiempo máximo que el pool esperará una conexión
        // antes de arrojar una excepción (-1 infinito)
        if (properties.getProperty("maxWait") != null) {
            dataSource.setMaxWait(Long.parseLong(
                                  properties.getProperty("maxWait")));
        }
        
        // Número mínimo de conexiones idle en el pool
        if (properties.getProperty("minIdle") != null) {
            dataSource.setMinIdle(Integer.parseInt(
                                  properties.getProperty("minIdle")));
        }
        
        return dataSource; 
    }
    
    protected Connection  getConnection () {
        return (delegate != null
                ? delegate.getConnection()
                : transactionFactory.getConnection());
    }
    
    protected void closeQuiet (Connection conn) {
        try {
            // A transactional DAO never closes its connection here, because the delegate owns it
            // and closes it in end.
            if (conn != null && !isTransactional) {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    } 
        
    public static void setTransactionFactory(
            JDBCTransactionFactoryImpl transactionFactory) {
        BaseDAO.transactionFactory = transactionFactory;
    } 

    protected void closeQuiet (Statement stm) {
        if(stm != null) {
            try {
                stm.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void closeQuiet (PreparedStatement pstmt) {
        if(pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }        
        }
    }
    
    protected void closeQuiet (CallableStatement cstmt) {
        if(cstmt != null) {
            try {
                cstmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }     
        }
    } 
        
    protected void closeQuiet (ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }     
        }
    }
    
    /**
     * Closes in reverse order of creation: result set, then statement, then connection. Each step
     * swallows its own failure, so the later steps still run.
     */
    protected void closeQuiet (Connection conn, Statement stm, ResultSet rs) {
        closeQuiet(rs);
        closeQuiet(stm);
        closeQuiet(conn);    
    }
    
}
