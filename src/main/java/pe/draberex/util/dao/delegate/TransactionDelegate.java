package pe.draberex.util.dao.delegate;

/**
* Este es el delegado transaccional generico para todas
* las implementaciones de delegados
*/ 
 public interface TransactionDelegate
 {
    void start();
 
    void commit();
 
    void rollback();
 
   void end();
 }
