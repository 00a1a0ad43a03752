/*
 * Static helpers that get connections from DataSources found through ServiceLocator and that close
 * or roll back JDBC objects. Failures while getting a connection or closing an object are rethrown
 * as unchecked RuntimeException, with the SQL error text in the message. Every close and rollback
 * helper ignores a null argument.
 */
package pe.draberex.util.dao.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import pe.draberex.util.dao.serviceLocator.ServiceLocator;

public abstract class DAOConeccion
{
   /**
    * Devuelve un datsource para el ambiente
    */

  private static DataSource getDataSource(String dsName) {

    try{
        DataSource dataSource =   ServiceLocator.getInstance().getDataSource(dsName);
        return dataSource;
    }catch(Exception ex){
        throw  new RuntimeException(ex);
    }
  }

   /**
    * Devuelve una conexion a la base de datos del ambiente.
    */
  public static Connection getDBConnection(String source) {
    try{
      // Any failure, including a lookup failure already wrapped by getDataSource, ends up as a
      // RuntimeException whose message holds the original text; the original is not attached as
      // the cause.
      return getDataSource(source).getConnection();
    }catch (Exception se){
      throw new RuntimeException(
                "SQL Exception while getting DB connection : \n" + se);
    }
  }

   /**
    * Cierra una conexion.
    */
  public static void closeConnection(Connection dbConnection) {
    try{
        // Checking isClosed first makes a second call on the same connection do nothing instead of
        // failing.
        if (dbConnection != null && !dbConnection.isClosed())
        {
          dbConnection.close();

        }
    }catch (SQLException se){
      throw new RuntimeException(
                "SQL Exception while closing DB connection : \n" + se);
    }
  }

   /**
    * Deshace los cambios pendientes de una conexion.
    */
  public static void rollbackConnection(Connection dbConnection) {
    try{
        if (dbConnection != null && !dbConnection.isClosed())
        {
          // Rollback failures are only printed, so calling this inside a catch block does not
          // replace the exception already being handled.
          dbConnection.rollback();
        }
    }catch (Exception e){
          e.printStackTrace();
    }
  }

   /**
    * Cierra un ResultSet.
    */
  public static void closeResultSet(ResultSet result) {
    try{
      if(result != null) {  result.close(); result = null; }
    }catch (SQLException se){
      throw new RuntimeException(
                "SQL Exception while closing Result Set : \n" + se);
    }
  }

  /**
   * Cierra un PreparedStatement.
   */
  public static void closePreparedStatement(PreparedStatement stmt){
    try{
      if(stmt != null) {  stmt.close();   }
    }catch (SQLException se){
      throw new RuntimeException(
                "SQL Exception while closing PreparedStatement : \n" + se);
    }
  }

  /**
   * Cierra un Statement.
   */
  public static void closeStatement(Statement stmt){
    try{
      if(stmt != null) {  stmt.close();   }
    }catch (SQLException se){
      throw new RuntimeException(
                "SQL Exception while closing Statement : \n" + se);
    }
  }

  /**
   * Cierra un CallableStatement.
   */
  public static void closeCallableStatement(CallableStatement cstmt){
    try{
      if(cstmt != null) {  cstmt.close();   }
    }catch (SQLException se){
      throw new RuntimeException(
                "SQL Exception while closing CallableStatement : \n" + se);
    }
  }

}
