/*
 * Holds a 64-bit count of 100-nanosecond ticks and converts it to a Date counted from the fixed
 * start date built by startDate(), or to seconds as a double.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Representation of a file time -- a 64 bit value that represents the number
 * of 100-nanosecond intervals that have elapsed since the January 1, 1601, Coordinated Universal Time (UTC).
 */
public class FileTime
{
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final Date FILETIME_START_DATE = startDate();

	public static final long HUNDRED_NANOSECOND_INTERVALS_PER_SECOND = 10000000L;
	public static final long HUNDRED_NANOSECOND_INTERVALS_PER_DAY = HUNDRED_NANOSECOND_INTERVALS_PER_SECOND * 86400L;

	public static final FileTime NULL = new FileTime(0L);

	private final long hundredNanoSeconds;

	public FileTime(@NotNull final ByteBuffer buffer)
	{
		// Both halves are read low half first; adding 2^32 to a negative int gives its unsigned
		// value, e.g. -1 becomes 4294967295, so the OR below cannot smear sign bits into the high
		// half.
		long l1 = buffer.getInt();
		if (l1 < 0)
		{
			l1 += (1L << 32);
		}
		long l2 = buffer.getInt();
		if (l2 < 0)
		{
			l2 += (1L << 32);
		}
		this.hundredNanoSeconds = (l2 << 32) | l1;
	}
	private FileTime(final long hundredNanoSeconds)
	{
		this.hundredNanoSeconds = hundredNanoSeconds;
	}

	@NotNull
	private static Date startDate()
	{
		final GregorianCalendar calendar = new GregorianCalendar(UTC);
		// clear() drops the current time of day so the start lands exactly at midnight UTC.
		calendar.clear();
		calendar.set(1601, 0, 1);
		return calendar.getTime();
	}

	@NotNull
	public Date asDate()
	{
		final Calendar calendar = Calendar.getInstance(UTC);
		calendar.setTime(FILETIME_START_DATE);
		// Days and the remainder are added separately because Calendar.add takes an int; e.g.
		// 864000000001 ticks give 1 day plus 1 tick.
		final int days = (int)(this.hundredNanoSeconds / HUNDRED_NANOSECOND_INTERVALS_PER_DAY);
		calendar.add(Calendar.DAY_OF_YEAR, days);
		final long partialDay = this.hundredNanoSeconds % HUNDRED_NANOSECOND_INTERVALS_PER_DAY;

		// Dividing by 10000 turns ticks into milliseconds and drops the sub-millisecond rest, so
		// the 1 leftover tick adds 0 ms.
		final int milliseconds = (int)(partialDay / 1000L / 10L);
		calendar.add(Calendar.MILLISECOND, milliseconds);

		return calendar.getTime();
	}

	public long getDurationHundredNanoSeconds()
	{
		return this.hundredNanoSeconds;
	}

	public double getDurationSeconds()
	{
		return this.hundredNanoSeconds / (double)HUNDRED_NANOSECOND_INTERVALS_PER_SECOND;
	}

	@Override
	public String toString()
	{
		return String.format("%s (%s s)", asDate(), getDurationSeconds());
	}
}
