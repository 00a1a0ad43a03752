/*
 * Loads a .properties file from the classpath, from a directory, or from the java.home folder, and
 * keeps one loaded instance per file name in a static cache. The getInstancia overloads therefore
 * read each file once, and later calls return the stored instance. The private constructor
 * resolves the path, opens the stream and loads it.
 */
package pe.draberex.util.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * permite leer archivos de propiedades ya sea desde el sistem
 * el el jar o fuera del jar
 */
public class Propiedades {
  public final static int DENTRO_DE_JAR = 0;
  public final static int FUERA_DE_JAR = 1;
  public final static int SISTEMA = 2;
  
  /**
   * Keyed only by file name: a later call with the same name but another ubicacion or tipo gets
   * the first cached instance.
   */
  private static Hashtable cache = new Hashtable();
  
  private Properties prop;
  
  private Propiedades(String ubicacion, String archivo, int tipo){
    InputStream is = null;
    try{
      String properties = obtenerUbicacion(ubicacion,archivo,tipo);
      is = obtenerStream(properties,tipo);
      if (is==null) {
        System.err.println("No se encontro el archivo " + properties);
        // Thrown inside the try, so the catch below wraps it in a second RuntimeException; load
        // and path failures surface the same way.
        throw new RuntimeException("No se encontro el archivo " + properties);
      }
      prop = new Properties();
      prop.load(is);
    } catch (Exception e){
      throw new RuntimeException(e);
    } finally {
      // Close errors are swallowed so they cannot replace an exception already propagating.
      try {if (is !=null) is.close();}catch(Exception e){}
    }
  }
  
  public static Propiedades getInstancia(String archivo){
	  Propiedades p = (Propiedades) Propiedades.cache.get(archivo);
	  if (p == null){
		  // One-argument form reads archivo.properties directly from the java.home directory.
		  p = new Propiedades("",archivo, SISTEMA);
		  Propiedades.cache.put(archivo,p);
	  }
	  return p;
  }

  public static Propiedades getInstancia(String ubicacion,String archivo){
	  Propiedades p = (Propiedades) Propiedades.cache.get(archivo);
	  if (p == null){
		  p = new Propiedades(ubicacion,archivo, FUERA_DE_JAR);
		  Propiedades.cache.put(archivo,p);
	  }
	  return p;
  }
  
  public static Propiedades getInstancia(String archivo, int tipo){
	  Propiedades p = (Propiedades) Propiedades.cache.get(archivo);
	  if (p == null){
		  p = new Propiedades("",archivo,tipo);
		  Propiedades.cache.put(archivo,p);
	  }
	  return p;
  }
  
  public static Propiedades getInstancia(String ubicacion, String archivo, int tipo){
    Propiedades p = (Propiedades) Propiedades.cache.get(archivo);
    if (p == null){
      p = new Propiedades(ubicacion,archivo,tipo);
      Propiedades.cache.put(archivo,p);
    }
    return p;
  }
  
  public String getPropiedad(String propiedad){
    if (prop == null)  return null;
    return prop.getProperty(propiedad);
  }
  
  private String obtenerUbicacion(String ubicacion, String archivo, int tipo){
    if ("".equals(ubicacion)){
      switch (tipo){
        // The leading slash makes Class.getResourceAsStream search from the classpath root rather
        // than this class's package.
        case DENTRO_DE_JAR : return "/"+archivo+".properties";  
        case FUERA_DE_JAR : return archivo+".properties";
        case SISTEMA : return (String)System.getProperties().get("java.home") + System.getProperties().get("file.separator") +archivo+".properties";
      }
    }else{
      // With a location, SISTEMA has no case and falls through to null, as does any unknown tipo;
      // the stream step then fails and the constructor throws.
      switch (tipo){
        case DENTRO_DE_JAR : return ubicacion+"/"+archivo+".properties";  
        case FUERA_DE_JAR : return ubicacion+System.getProperties().get("file.separator")+archivo+".properties";
      }
    }
    return null;
  }
  
  private InputStream obtenerStream(String properties, int tipo) throws Exception{
    switch (tipo){
      case DENTRO_DE_JAR: return getClass().getResourceAsStream(properties);        
      case FUERA_DE_JAR: return new FileInputStream(new File(properties));
      case SISTEMA: return new FileInputStream(new File(properties));
      default: return null;
    }
  }
}
