package de.torrino.util.ac;

import de.torrino.annotation.NotNull;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.JulianFields;
import java.util.Date;

/**
 * Conversion between dates and the Julian dates stored in drawings.
 * <p>
 * A Julian date is a day number plus the fraction of the day. As in drawings, days start at local
 * midnight, so January 1, 1993, 0:00 is Julian date 2448989.0 and 12:00 of that day 2448989.5.
 */
public final class JulianDate {
  /**
   * 86,400,000 ms. Kept as long so the products below don't overflow int.
   */
  private static final long MILLISECONDS_PER_DAY = 24L * 60 * 60 * 1000;

  /**
   * The date of Julian day 0, given for missing dates.
   */
  public static final Date JULIAN_NULL = toGregorianDate(0, 0);

  private JulianDate() {
  }

  /**
   * Get the date for a Julian day and the milliseconds since its start.
   * @param julianDay    Julian day number
   * @param milliseconds milliseconds since the start of the day
   * @return date
   */
  @NotNull
  public static Date toGregorianDate(int julianDay, int milliseconds) {
    return toGregorianDate(julianDay, (long) milliseconds);
  }

  /**
   * Get the date for a Julian date.
   * @param julianDate Julian date, day number plus fraction of the day
   * @return date
   */
  @NotNull
  public static Date toGregorianDate(double julianDate) {
    // floor, not truncation, keeps the fraction in 0..1 for negative dates: -0.25 gives day -1 at
    // 18:00. 2448989.5 gives day 2448989 plus 43,200,000 ms, i.e. 12:00.
    final double day = Math.floor(julianDate);
    return toGregorianDate((long) day, Math.round((julianDate - day) * MILLISECONDS_PER_DAY));
  }

  @NotNull
  private static Date toGregorianDate(long julianDay, long milliseconds) {
    // with replaces the whole date, so LocalDate.MIN only serves as a starting value. Milliseconds
    // beyond one day roll into following days. Local wall time is mapped through the system zone.
    final LocalDateTime dateTime = LocalDate.MIN.with(JulianFields.JULIAN_DAY, julianDay)
            .atStartOfDay().plus(milliseconds, ChronoUnit.MILLIS);
    return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
  }

  /**
   * Get the Julian date of a date.
   * @param date date
   * @return Julian date, day number plus fraction of the day
   */
  public static double toJulianDate(@NotNull Date date) {
    final LocalDateTime dateTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    // Nanoseconds of the local day divided by 8.64e13 give the fraction. 12:00 gives 0.5. A round
    // trip keeps only millisecond precision.
    return dateTime.toLocalDate().getLong(JulianFields.JULIAN_DAY)
           + dateTime.toLocalTime().toNanoOfDay() / (MILLISECONDS_PER_DAY * 1e6);
  }

  /**
   * Get the Julian date of now.
   * @return Julian date
   */
  public static double getCurrentJulianDate() {
    return toJulianDate(new Date());
  }
}
