/*
 * Holds SimpleDateFormat pattern constants and two static helpers, one turning a Date into text
 * and one parsing text back into a Date. Each helper builds a new SimpleDateFormat per call, so no
 * formatter instance is shared between callers. main prints the Spanish month names and parts of
 * the current date.
 */
package pe.draberex.util.formato;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Permite obtener por separado la fecha,mes,año.
 */
public class FechaFormato {
	
public static final String DD = "dd";
public static final String MM = "MM";
public static final String YYYY = "yyyy";
public static final String HH = "HH";
/**
 * Lowercase mm means minutes in SimpleDateFormat, while MM means month.
 */
public static final String MI = "mm";
public static final String SS = "ss";
/**
 * Composes to dd/MM/yyyy; the unseparated constants below join the same way, e.g. YYYYMMDDHHMISS
 * is yyyyMMddHHmmss.
 */
public static final String DD_MM_YYYY =DD+"/"+MM+"/"+YYYY;
public static final String DDMMYYYY = DD+MM+YYYY;
public static final String YYYYMMDD = YYYY+MM+DD;
public static final String HH_MI_SS = HH+":"+MI+":"+SS;
public static final String HHMISS = HH+MI+SS;
public static final String DDMMYYYYHHMISS = DDMMYYYY+HHMISS;
public static final String YYYYMMDDHHMISS = YYYYMMDD+HHMISS;

	/**
	 * obtienes unicamente el dia, el mes, año de un dte.
	 * 
	 * como validacion para saber que  es fecha se puede comparar con
	 * 		new SimpleDataFormat("MMM").format(new Date()).toUpperCase();
	 * 
	 * @param dt
	 * @param tipoFecha
	 */
	public static String getFechaFormateada(Date dt,String tipoFecha){
		// A null date gives null, not an exception.
		if ( dt == null ) return null;
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat(tipoFecha);
		return dateFormat.format(dt);
	}
	
	public static Date getDateUtil(String fecha, String formato) throws Exception {
    if (fecha == null) {
      return null;
    }
    
    SimpleDateFormat dateFormat = new SimpleDateFormat(formato);
    // Strict parsing: a month 13 or a day 32 throws ParseException instead of rolling into the
    // next month or year.
    dateFormat.setLenient(false); 
    return dateFormat.parse(fecha);
  }
	
	public static void main(String[] args) {
	  String sq = "invalid";
	  DateFormatSymbols dfs = 
	      new DateFormatSymbols(new Locale("es","ES"));
	    String[] months = dfs.getMonths();
	    // Stops at index 11 because getMonths returns a thirteenth, empty entry.
	    for (int iMonth = 0; iMonth <= 11; iMonth++)
	    {
	      System.out.println( months[iMonth].toUpperCase());
	    }
	    
	    Date date = new Date();
		System.out.println(getFechaFormateada(date, DD));
		System.out.println(getFechaFormateada(date, MM));
		System.out.println(getFechaFormateada(date, YYYY));
		
		try {
		  // Removing every digit run leaves an empty string here, so nothing is printed.
		  if ("1234567890".replaceAll("\\d+", "").length() > 0) {
		    System.out.println("bad!");
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}

}
