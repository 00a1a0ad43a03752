/*
 * Builds a TransactionFactory from properties: a JDBC factory backed by a DBCP data source made
 * from the same properties through BaseDAO.createDataSource.
 */
package pe.draberex.util.dao.factory;

import java.util.Properties;

import javax.sql.DataSource;

import pe.draberex.util.dao.BaseDAO;

public class TransactionFactoryAbstractFactory {
    public static final String JDBC = "jdbc";
    public static final String IMPLEMENTATION_TYPE_PROPERTY_KEY =  "implementation";
    public TransactionFactoryAbstractFactory(){
    }
    public TransactionFactory createFactory(Properties factoryProperties){
        TransactionFactory factory = null;
        // Calling equalsIgnoreCase on the constant tolerates a missing key; any value other than
        // "jdbc", ignoring case, returns null.
        if (JDBC.equalsIgnoreCase(factoryProperties.getProperty(IMPLEMENTATION_TYPE_PROPERTY_KEY))) {
            factory = createJDBCFactory(factoryProperties);
        }
        return factory;
    }
    public JDBCTransactionFactoryImpl createJDBCFactory(Properties properties){
        DataSource dataSource = null;
        JDBCTransactionFactoryImpl factory = null;
        dataSource = BaseDAO.createDataSource(properties);
        factory = new JDBCTransactionFactoryImpl ();
        factory.setDataSource(dataSource);
        return factory;
    }

}
