/*
 * Converts between Date values and Julian day numbers by counting days from EPOCH, which is built
 * in the default time zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JulianDate
{
	//---------------------------------------------------------------
	// Member variables
	//---------------------------------------------------------------

	/**
	 * The reference date January 01, 1993, which is counted as Julian day 2448989.
	 */
	private static final Date EPOCH = new GregorianCalendar( 1993, 0, 1 ).getTime();

	private static final long EPOCH_MILLIS = EPOCH.getTime();


	//---------------------------------------------------------------
	// Implementation
	//---------------------------------------------------------------

	public static Date fromJulianDay( final int day, final int sec )
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime( EPOCH );
		// Offsets from the day number of the epoch; e.g. day 2448990 with sec 0 gives one calendar
		// day after EPOCH.
		calendar.add( Calendar.DAY_OF_YEAR, day - 2448989 );
		calendar.add( Calendar.MILLISECOND, sec );
		return calendar.getTime();
	}

	public static double toJulianDay( final Date date )
	{
		// Returns a fractional day count using 86400000 ms per day, so twelve hours after EPOCH
		// gives 2448989.5.
		return 2448989.0 + ( date.getTime() - EPOCH_MILLIS ) / 86400000.0;
	}

	public static double currentJulianDay()
	{
		return toJulianDay( new Date() );
	}
}
