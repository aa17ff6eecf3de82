/*
 * Converts Julian day numbers with a time of day into local Gregorian dates and back, checking the
 * whole-day form, the milliseconds-of-day form and a fractional day.
 */
package de.torrino.util.ac;

import org.junit.jupiter.api.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JulianDateTest {
  /**
   * Builds the date in the JVM's default time zone; month is 0-based as in Calendar.
   */
  private static Date local(int year, int month, int day, int hour) {
    return new GregorianCalendar(year, month, day, hour, 0).getTime();
  }

  @Test
  void convertsDayNumberAndTimeOfDay() {
    // Days start at local midnight: January 1, 1993 is day 2448989.
    assertEquals(local(1993, Calendar.JANUARY, 1, 0), JulianDate.toGregorianDate(2448989, 0));
    assertEquals(local(1993, Calendar.JANUARY, 1, 12), JulianDate.toGregorianDate(2448989, 12 * 3600 * 1000));
    // 2451546 lies 2557 days after day 2448989, seven years with one leap year plus one day, so it
    // is January 2, 2000, and .75 of a day adds 18 hours.
    assertEquals(local(2000, Calendar.JANUARY, 2, 18), JulianDate.toGregorianDate(2451546.75));
    // 12:00 is half a day past the start of day 2448989, hence .5.
    assertEquals(2448989.5, JulianDate.toJulianDate(local(1993, Calendar.JANUARY, 1, 12)), 1e-9);
  }
}
