package de.torrino.ac;

import de.torrino.ac.db.AcConverter;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

/**
 * A class providing some helpful methods.
 */
@SuppressWarnings("WeakerAccess,unused")
public class AcadUtil
{

  /**
   * Holds only static helpers and is never instantiated.
   */
  private AcadUtil()
  {
  }

  /**
   * Read the DWG data and transform them into a date instance.
   *
   * @param data the data
   * @return the date or null
   */
  @Nullable
  public static Date toDate(@NotNull final byte[] data)
  {
    // Only 8- and 16-byte forms are understood. Any other length is logged and gives null.
    switch (data.length)
    {
      case 8:
      {
        // Read as one big-endian unsigned count of seconds, then scaled to milliseconds. For
        // example, bytes ending in 01 00 with leading zeros give 256 s.
        long i = 0;
        for (final byte b : data)
          i = (i << 8) + Primitives.unsigned(b);
        final Calendar dateTime = new GregorianCalendar();

        dateTime.setTimeInMillis(i * 1000);
        return dateTime.getTime();
      }

      // Seven little-endian 16-bit fields. Bytes 4 and 5 are skipped on reading. to16Bytes writes
      // the day of week there.
      case 16:
      {
        final int year = (Primitives.unsigned(data[1]) << 8) + Primitives.unsigned(data[0]);
        final int month = (Primitives.unsigned(data[3]) << 8) + Primitives.unsigned(data[2]);
        final int day = (Primitives.unsigned(data[7]) << 8) + Primitives.unsigned(data[6]);
        final int hour = (Primitives.unsigned(data[9]) << 8) + Primitives.unsigned(data[8]);
        final int min = (Primitives.unsigned(data[11]) << 8) + Primitives.unsigned(data[10]);
        final int sec = (Primitives.unsigned(data[13]) << 8) + Primitives.unsigned(data[12]);
        final int msec = (Primitives.unsigned(data[15]) << 8) + Primitives.unsigned(data[14]);
        final Calendar dateTime = new GregorianCalendar();

        dateTime.set(Calendar.YEAR, year);
        // Calendar months are 0-based, while the stored month is 1-based.
        dateTime.set(Calendar.MONTH, month - 1);
        dateTime.set(Calendar.DATE, day);
        dateTime.set(Calendar.HOUR_OF_DAY, hour);
        dateTime.set(Calendar.MINUTE, min);
        dateTime.set(Calendar.SECOND, sec);
        dateTime.set(Calendar.MILLISECOND, msec);
        return dateTime.getTime();
      }
    }
    Debug.error("Unknown date format with %0 bytes!", data.length);
    return null;
  }

  /**
   * Writes little-endian, low byte first. For example, 2024 = 0x07E8 is written as E8 07. Bits
   * above 16 are dropped.
   */
  private static void set2Bytes(@NotNull final byte[] data, final int offset, int value)
  {
    data[offset] = (byte) (value & 0xFF);
    data[offset + 1] = (byte) ((value >>> 8) & 0xFF);
  }

  public static byte[] to16Bytes(@NotNull final Date date)
  {
    final byte[] data = new byte[16];
    final Calendar dateTime = new GregorianCalendar();

    dateTime.setTime(date);
    set2Bytes(data, 0, dateTime.get(Calendar.YEAR));
    // Stored 1-based, mirroring the "- 1" applied in toDate.
    set2Bytes(data, 2, dateTime.get(Calendar.MONTH) + 1);
    set2Bytes(data, 4, dateTime.get(Calendar.DAY_OF_WEEK));
    set2Bytes(data, 6, dateTime.get(Calendar.DATE));
    set2Bytes(data, 8, dateTime.get(Calendar.HOUR_OF_DAY));
    set2Bytes(data, 10, dateTime.get(Calendar.MINUTE));
    set2Bytes(data, 12, dateTime.get(Calendar.SECOND));
    set2Bytes(data, 14, dateTime.get(Calendar.MILLISECOND));
    return data;
  }

  public static byte[] to8Bytes(@NotNull final Date date)
  {
    final byte[] data = new byte[8];
    final Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    long cnt = calendar.getTimeInMillis() / 1000;
    // Filled from the last byte backwards, so the result is big-endian, like the 8-byte branch of
    // toDate.
    for (int i = 7; i >= 0; i--) {
      data[i] = (byte) (cnt & 0xff);
      cnt >>>= 8;
    }
    return data;
  }

  public static @NotNull Drawing loadCycle(final @NotNull AcDrawingLoader loader,
                                           final @NotNull String pathToDrawing,
                                           @NotNull final AcSettings settings,
                                           final @Nullable AcReporter reporter,
                                           @Nullable final ReadErrorHandler readErrorHandler,
                                           @Nullable Drawing drawing)
          throws Exception
  {
    // Defers the path-based load into the shared loadCycle, so it gets the same xref resolution,
    // timing and error reporting.
    return loadCycle(loader
            , () -> loader.load(pathToDrawing, settings, reporter, readErrorHandler, drawing)
            , reporter, readErrorHandler);
  }

  /**
   * Load the next DWG data from an input stream.
   *
   * @param loader The loader to use
   * @param is            the input stream (of the DWG data)
   * @param settings      settings
   * @param errorReporter Reporter for text messages
   * @param readErrorHandler Handler for reading errors
   * @param doc           Drawing document (or null)
   * @return the drawing
   * @throws Exception on error
   * @see #loadCycle(AcDrawingLoader, InputStream, LocationInfo, AcSettings, AcReporter, ReadErrorHandler, Drawing)
   */
  @NotNull
  public static Drawing loadCycle(final @NotNull AcDrawingLoader loader,
                                  final @NotNull InputStream is,
                                  @NotNull final AcSettings settings,
                                  final @Nullable AcReporter errorReporter,
                                  @Nullable final ReadErrorHandler readErrorHandler,
                                  @Nullable final Drawing doc)
          throws Exception
  {
    // Delegates with no location information.
    return loadCycle(loader, is, null, settings, errorReporter, readErrorHandler, doc);
  }

  /**
   * Load the next DWG data from an input stream, with optional
   * location information.
   *
   * @param loader The loader to use
   * @param is            the input stream (of the DWG data)
   * @param info          location information
   * @param settings      settings
   * @param errorReporter Reporter for text messages
   * @param readErrorHandler Handler for reading errors
   * @param doc           Drawing document (or null)
   * @return the drawing
   * @throws Exception on error
   * @see #loadCycle(AcDrawingLoader, InputStream, AcSettings, AcReporter, ReadErrorHandler, Drawing)
   */
  @NotNull
  public static Drawing loadCycle(final @NotNull AcDrawingLoader loader,
                                  final @NotNull InputStream is,
                                  @Nullable final LocationInfo info,
                                  @NotNull final AcSettings settings,
                                  final @Nullable AcReporter errorReporter,
                                  @Nullable final ReadErrorHandler readErrorHandler,
                                  @Nullable final Drawing doc)
          throws Exception
  {
    return loadCycle(loader
            , () -> loader.load(is, info, settings, errorReporter, readErrorHandler, doc)
            , errorReporter, readErrorHandler);
  }

  /**
   * Load a drawing using the given callable, then resolve its external
   * references and finish reading.
   *
   * @param loader        The loader to use
   * @param loaderCall    A callable creating a new drawing
   * @param errorReporter Reporter for errors
   * @param readErrorHandler Handler for reading errors
   * @return the drawing
   * @throws Exception on error
   * @see #loadCycle(AcDrawingLoader, InputStream, LocationInfo, AcSettings, AcReporter, ReadErrorHandler, Drawing)
   * @see #loadCycle(AcDrawingLoader, InputStream, AcSettings, AcReporter, ReadErrorHandler, Drawing)
   */
  @NotNull
  public static Drawing loadCycle(final @NotNull AcDrawingLoader loader,
                                  final @NotNull Callable<Drawing> loaderCall,
                                  final @Nullable AcReporter errorReporter,
                                  @Nullable final ReadErrorHandler readErrorHandler)
          throws Exception
  {
    // The measured time covers loading, external-reference resolution and finishing, not just the
    // raw load.
    final long t0 = System.currentTimeMillis();
    try {
      final Drawing doc = loaderCall.call();

      // Must run after the drawing exists and before finishedReading, so the finished drawing
      // includes its references.
      doc.resolveExternalReferences(loader, readErrorHandler);
      doc.finishedReading();

      final long millis = System.currentTimeMillis() - t0;
      // Passes the duration both in milliseconds and in seconds. For example, 1500 ms is also
      // shown as 1.5.
      doc.showStatusRes("msgReadDuration", millis, millis / 1000.0);
      return doc;
    } catch (Throwable x) {
      if (errorReporter != null) {
        errorReporter.errorOccurred(x);
      }
      throw x;
    }
  }

  /**
   * Performs a full single-shot conversion, using a given converter.
   *
   * @param converter the converter to use for conversion
   * @param doc       the drawing to convert
   */
  public static void convertCycle(@NotNull final AcConverter<?> converter, @NotNull final Drawing doc)
  {
    // The status messages bracket the conversion. doc.finished() runs only after convert returns
    // normally.
    doc.showStatusRes("msgStartingConv");

    final long t0 = System.currentTimeMillis();
    converter.convert(doc);
    // Times only the conversion itself, not the status messages.
    final long millis = System.currentTimeMillis() - t0;
    doc.showStatusRes("msgConvDuration", millis, millis / 1000.0);
    doc.finished();
    doc.showStatusRes("msgFinishedConv");
  }
}
