/*
 * Checks the number and date formatting helpers. Decimal patterns are tested with grouping and
 * zero padding. Dates are converted to text and back, null passes through in both directions, and
 * day or month values out of range are rejected.
 */
package pe.draberex.util.formato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class FormatoTest {

    @Test
    void decimalsWithGroupingAndPadding() {
        assertEquals("1,234.50", DecimalFormato.getDecimal(1234.5, "#,##0.00"));
        // The nine zero digits in the pattern pad 125 to nine places.
        assertEquals("000000125", DecimalFormato.getDecimal(125L, "000000000"));
    }

    @Test
    void datesFormattedAndParsedStrictly() throws Exception {
        // GregorianCalendar months are zero-based, so MARCH prints as 03. The seconds are set so
        // that the parse below can be compared as an exact Date.
        Date date = new GregorianCalendar(2020, Calendar.MARCH, 7, 9, 5, 3).getTime();
        assertEquals("07/03/2020", FechaFormato.getFechaFormateada(date, FechaFormato.DD_MM_YYYY));
        assertEquals("07032020090503", FechaFormato.getFechaFormateada(date, FechaFormato.DDMMYYYYHHMISS));
        assertNull(FechaFormato.getFechaFormateada(null, FechaFormato.DD));

        // Parsing the 14-digit text gives back the same instant, because the calendar built above
        // has zero milliseconds.
        assertEquals(date, FechaFormato.getDateUtil("07032020090503", FechaFormato.DDMMYYYYHHMISS));
        assertNull(FechaFormato.getDateUtil(null, FechaFormato.DD_MM_YYYY));
        // Day 32 and month 13 throw instead of rolling over into the next month or year, so
        // parsing is strict.
        assertThrows(ParseException.class, () -> FechaFormato.getDateUtil("32/01/2020", FechaFormato.DD_MM_YYYY));
        assertThrows(ParseException.class, () -> FechaFormato.getDateUtil("01/13/2020", FechaFormato.DD_MM_YYYY));
    }
}
