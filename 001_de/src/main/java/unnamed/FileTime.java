/*
 * Holds a Windows FILETIME tick count, read from a ByteBuffer as two 32-bit halves with the low
 * word first, and converts it to a UTC-based Date or to seconds.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Windows FILETIME: count of 100-nanosecond intervals since January 1, 1601.
 */
public class FileTime {
  private static final Date epoch = utcEpoch();

  private static Date utcEpoch() {
    GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    // clear resets every time field to zero, so the epoch is exactly midnight UTC on the first
    // day.
    c.clear();
    c.set(1601, 0, 1);
    return c.getTime();
  }
  private final long ticks;

  public FileTime(ByteBuffer b) {
    // getInt is signed, so adding 2^32 to a negative half restores its unsigned value, e.g. -1
    // becomes 4294967295, before the halves are joined.
    long lo = b.getInt();
    if (lo < 0) {
      lo += (1L << 32);
    }
    long hi = b.getInt();
    if (hi < 0) {
      hi += (1L << 32);
    }
    this.ticks = (hi << 32) | lo;
  }

  private FileTime(long ticks) {
    this.ticks = ticks;
  }

  public Date toDate() {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.setTime(epoch);
    // Ticks are 100 ns, so dividing by 10000 gives milliseconds. Whole days and the rest of the
    // day are added separately because Calendar.add takes an int, and milliseconds since 1601
    // exceed the int range.
    long msAfterEpoch = ticks / 10000;
    int daysAfterEpoch = (int)(msAfterEpoch / (1000 * 60 * 60 * 24));
    c.add(Calendar.DAY_OF_YEAR, daysAfterEpoch);
    int msOfDayAfterEpoch = (int)(msAfterEpoch % (1000 * 60 * 60 * 24));
    c.add(Calendar.MILLISECOND, msOfDayAfterEpoch);
    return c.getTime();
  }

  public static final FileTime ZERO = new FileTime(0L);

  public double toSeconds() {
    return ((double)ticks / 1e7);
  }

  @Override
  public String toString() {
    return String.format("%s (%s s)", toDate(), toSeconds());
  }
}
