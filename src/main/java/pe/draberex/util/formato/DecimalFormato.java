/*
 * Formats long and double values with a DecimalFormat pattern whose decimal and grouping
 * separators are fixed to '.' and ',' regardless of the default locale, e.g. 125 with "000000000"
 * gives "000000125" and 1500.0 with "00.00" gives "1500.00"; main prints samples.
 */
package pe.draberex.util.formato;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formatea un decimal pasado un formato
 */
public class DecimalFormato {
  
  private static final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
  
  static{
    dfs.setDecimalSeparator('.');
    dfs.setGroupingSeparator(',');
  }
  
	public static String getDecimal(double valor, String formato){
		DecimalFormat df = new DecimalFormat(formato,dfs);
		return df.format(valor);
	}
	public static String getDecimal(long valor, String formato){
		DecimalFormat df = new DecimalFormat(formato,dfs);
		return df.format(valor);
	}

	public static void main(String[] args){
		System.out.println(getDecimal(Long.parseLong("00000000125"),"000000000"));
		System.out.println(getDecimal(Double.parseDouble("1500"),"00.00"));
		String s = "15.50";
		int x = -1;
		// Right shift keeps the sign bit, so -1 >> 3 stays -1.
		int y = x >> 3;
		System.out.println("y " + y);
		System.out.println(s.substring(0, s.indexOf("."))+s.substring(s.indexOf(".")+1));
		System.out.println(Double.parseDouble("15.00"));
	}
}
