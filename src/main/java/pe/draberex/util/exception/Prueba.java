/*
 * Runnable demonstration of nested exception wrapping. main calls Metodo1, which throws a
 * PruebaException and wraps it twice, and main prints the outermost through ExceptionUtils.
 * Metodo2 to Metodo4 form a separate chain that wraps a failure to open a FileOutputStream, one
 * layer per method.
 */
package pe.draberex.util.exception;

import java.io.FileOutputStream;

public class Prueba  {
    public Prueba() {
    }
    public void Metodo1() {
        try{
          try{
             throw new PruebaException("error Inicial");
          } catch (Exception ne) {
              // This throw leaves the inner try and is caught by the outer catch, so the chain
              // reaching main is three PruebaExceptions deep.
              throw new PruebaException("Error en Metodo 1 - Metodo 2",ne);
          }
        } catch (Exception e) {
              throw new PruebaException("Error en Metodo 1",e);
        }
        
    }
    
    public void Metodo2() throws PruebaException{
        try{
              this.Metodo3();
        } catch (Exception e) {
              throw new PruebaException("Error en Metodo 2",e);
        }
        
    }

    public void Metodo3() throws PruebaException{
        try{
              this.Metodo4();
        } catch (Exception e) {
              throw new PruebaException("Error en Metodo 3",e);
        }
        
    }


    public void Metodo4() throws PruebaException{
        try{
              new FileOutputStream("c:\\");
        } catch (Exception e) {
              throw new PruebaException("Error en Metodo 4",e);
        }
        
    }
    
    public static void main(String[] args) {

			try {
				Prueba p = new Prueba();
				p.Metodo1();
				
			} catch (Exception e) {
				// getUserMensaje follows internalException to the innermost PruebaException, so
				// the user message printed is "error Inicial".
				System.out.println(ExceptionUtils.getExceptionDetail(e));       
			}		
	}
}
