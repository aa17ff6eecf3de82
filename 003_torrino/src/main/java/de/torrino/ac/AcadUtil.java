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
 * Utility class for ACAD drawings.
 */
public class AcadUtil {

	/**
	 * Static methods only; no instances.
	 */
	private AcadUtil() {
	}

	/**
	 * Get the date corresponding to a bit stream containing the date and time.
	 *
	 * @param bitStream the bit stream.
	 * @return the date, or {@code null} for an unknown format.
	 */
	@Nullable
	public static Date toDate(@NotNull final byte[] bitStream) {
		// The array length selects the format: 8 bytes hold whole seconds since the epoch, 16
		// bytes hold separate 16-bit date and time fields.
		switch (bitStream.length) {
			case 8: {
				long sec = 0;

				// Most significant byte first; unsigned() prevents sign extension. E.g. 00 00 00
				// 00 00 00 01 00 is 256 s, i.e. 256000 ms after the epoch.
				for (final byte b : bitStream) {
					sec <<= 8;
					sec += Primitives.unsigned(b);
				}
				final Calendar dateAndTime = new GregorianCalendar();
				dateAndTime.setTimeInMillis(sec * 1000L);
				return dateAndTime.getTime();
			}
			case 16: {
				// Each field is two bytes, low byte first: E3 07 is 0x07E3 = 2019. Bytes 4 and 5
				// (day of week from to16Bytes) are not read.
				final int year = (Primitives.unsigned(bitStream[1]) << 8) + Primitives.unsigned(bitStream[0]);
				final int month = (Primitives.unsigned(bitStream[3]) << 8) + Primitives.unsigned(bitStream[2]);
				final int day = (Primitives.unsigned(bitStream[7]) << 8) + Primitives.unsigned(bitStream[6]);
				final int hour = (Primitives.unsigned(bitStream[9]) << 8) + Primitives.unsigned(bitStream[8]);
				final int minute = (Primitives.unsigned(bitStream[11]) << 8) + Primitives.unsigned(bitStream[10]);
				final int second = (Primitives.unsigned(bitStream[13]) << 8) + Primitives.unsigned(bitStream[12]);
				final int milli = (Primitives.unsigned(bitStream[15]) << 8) + Primitives.unsigned(bitStream[14]);
				final Calendar dateAndTime = new GregorianCalendar();
				dateAndTime.set(Calendar.YEAR, year);
				// Calendar months are 0-based, while the stored month is 1-based.
				dateAndTime.set(Calendar.MONTH, month - 1);
				dateAndTime.set(Calendar.DAY_OF_MONTH, day);
				dateAndTime.set(Calendar.HOUR_OF_DAY, hour);
				dateAndTime.set(Calendar.MINUTE, minute);
				dateAndTime.set(Calendar.SECOND, second);
				dateAndTime.set(Calendar.MILLISECOND, milli);
				return dateAndTime.getTime();
			}
			default: {
				// An unsupported length is logged and gives null rather than an exception.
				Debug.error("Unknown date format with %0 bytes!", bitStream.length);
				return null;
			}
		}
	}

	/**
	 * Store a value as 2 bytes in little endian order.
	 */
	private static void set2Bytes(@NotNull final byte[] bytes, final int index, final int value) {
		// Only the low 16 bits of value are kept, low byte first: 2019 gives E3 07.
		bytes[index] = (byte) (value & 0xFF);
		bytes[index + 1] = (byte) ((value >>> 8) & 0xFF);
	}

	/**
	 * Convert a date to 16 bytes.
	 *
	 * @param date the date to convert.
	 * @return the date in a 16 bytes format.
	 */
	public static byte[] to16Bytes(@NotNull final Date date) {
		final byte[] dateAndTime = new byte[16];
		final Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		set2Bytes(dateAndTime, 0, calendar.get(Calendar.YEAR));
		set2Bytes(dateAndTime, 2, calendar.get(Calendar.MONTH) + 1);
		// Written only to fill the slot; toDate derives the date without it.
		set2Bytes(dateAndTime, 4, calendar.get(Calendar.DAY_OF_WEEK));
		set2Bytes(dateAndTime, 6, calendar.get(Calendar.DAY_OF_MONTH));
		set2Bytes(dateAndTime, 8, calendar.get(Calendar.HOUR_OF_DAY));
		set2Bytes(dateAndTime, 10, calendar.get(Calendar.MINUTE));
		set2Bytes(dateAndTime, 12, calendar.get(Calendar.SECOND));
		set2Bytes(dateAndTime, 14, calendar.get(Calendar.MILLISECOND));
		return dateAndTime;
	}

	/**
	 * Convert a date to 8 bytes.
	 *
	 * @param date the date to convert.
	 * @return the date in a 8 bytes format.
	 */
	public static byte[] to8Bytes(@NotNull final Date date) {
		final byte[] dateAndTime = new byte[8];
		final Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Milliseconds are dropped, so to8Bytes followed by toDate loses sub-second precision.
		long seconds = calendar.getTimeInMillis() / 1000L;
		// Most significant byte goes last in the loop but first in the array, matching the 8-byte
		// case of toDate.
		for (int i = 7; i >= 0; i--) {
			dateAndTime[i] = (byte) (seconds & 0xFFL);
			seconds = seconds >>> 8;
		}
		return dateAndTime;
	}

	/**
	 * Load a "cycle" from filename, including resolving external references. The resolving will <em>not</em> be done in background,
	 * so this call may block for some time.
	 *
	 * @param loader          the drawing loader.
	 * @param source          the file to load the drawing from.
	 * @param settings        some parameters to fine tune the load.
	 * @param reporter        (optional) reporter informed about errors.
	 * @param errorHandler    (optional) an error handler for errors occurring during the load of the drawing.
	 * @param externalWatcher (optional) drawing handed over to the loader.
	 * @return the drawing.
	 * @throws Exception if something went wrong during the read operation.
	 */
	@NotNull
	public static Drawing loadCycle(
			@NotNull final AcDrawingLoader loader,
			@NotNull final String source,
			@NotNull final AcSettings settings,
			@Nullable final AcReporter reporter,
			@Nullable final ReadErrorHandler errorHandler,
			@Nullable final Drawing externalWatcher) throws Exception {
		// The lambda defers the actual load into the common loadCycle, so load failures are also
		// timed and reported there.
		return loadCycle(
				loader,
				() -> loader.load(source, settings, reporter, errorHandler, externalWatcher),
				reporter,
				errorHandler);
	}

	/**
	 * Load a "cycle" from a stream, including resolving external references. The resolving will <em>not</em> be done in background,
	 * so this call may block for some time.
	 *
	 * @param loader          the drawing loader.
	 * @param stream          the stream to load the drawing from.
	 * @param settings        some parameters to fine tune the load.
	 * @param reporter        (optional) reporter informed about errors.
	 * @param errorHandler    (optional) an error handler for errors occurring during the load of the drawing.
	 * @param externalWatcher (optional) drawing handed over to the loader.
	 * @return the drawing.
	 * @throws Exception if something went wrong during the read operation.
	 */
	@NotNull
	public static Drawing loadCycle(
			@NotNull final AcDrawingLoader loader,
			@NotNull final InputStream stream,
			@NotNull final AcSettings settings,
			@Nullable final AcReporter reporter,
			@Nullable final ReadErrorHandler errorHandler,
			@Nullable final Drawing externalWatcher) throws Exception {
		// Same as the variant with location, but with no location information.
		return loadCycle(
				loader,
				stream,
				null,
				settings,
				reporter,
				errorHandler,
				externalWatcher);
	}

	/**
	 * Load a "cycle" from a stream, including resolving external references. The resolving will <em>not</em> be done in background,
	 * so this call may block for some time.
	 *
	 * @param loader          the drawing loader.
	 * @param stream          the stream to load the drawing from.
	 * @param location        (optional) the location of the stream's source.
	 * @param settings        some parameters to fine tune the load.
	 * @param reporter        (optional) reporter informed about errors.
	 * @param errorHandler    (optional) an error handler for errors occurring during the load of the drawing.
	 * @param externalWatcher (optional) drawing handed over to the loader.
	 * @return the drawing.
	 * @throws Exception if something went wrong during the read operation.
	 */
	@NotNull
	public static Drawing loadCycle(
			@NotNull final AcDrawingLoader loader,
			@NotNull final InputStream stream,
			@Nullable final LocationInfo location,
			@NotNull final AcSettings settings,
			@Nullable final AcReporter reporter,
			@Nullable final ReadErrorHandler errorHandler,
			@Nullable final Drawing externalWatcher) throws Exception {
		return loadCycle(
				loader,
				() -> loader.load(stream, location, settings, reporter, errorHandler, externalWatcher),
				reporter,
				errorHandler);
	}

	/**
	 * Load a "cycle" from some source (with errorHandling), including resolving external references. The resolving will <em>not</em> be done in background,
	 * so this call may block for some time.
	 *
	 * @param loader      the drawing loader.
	 * @param source      a callable supplying the drawing to load.
	 * @param reporter    an AcReporter implementation (optional).
	 * @param errorHandler    (optional) an error handler for errors occurring during the load of the drawing.
	 * @return the drawing.
	 * @throws Exception 						if something went wrong during the read operation.
	 */
	@NotNull
	public static Drawing loadCycle(
			@NotNull final AcDrawingLoader loader,
			@NotNull final Callable<Drawing> source,
			@Nullable final AcReporter reporter,
			@Nullable final ReadErrorHandler errorHandler) throws Exception {
		final long t0 = System.currentTimeMillis();
		// The measured duration covers loading, reference resolution and finishedReading, all on
		// the calling thread.
		try {
			final Drawing drawing = source.call();

			// References are resolved before finishedReading, so the drawing is complete when it
			// reports that reading is finished.
			drawing.resolveExternalReferences(loader, errorHandler);
			drawing.finishedReading();

			final long readDuration = System.currentTimeMillis() - t0;
			drawing.showStatusRes("msgReadDuration", readDuration, readDuration / 1000.0);
			return drawing;
		} catch (Throwable t) {
			if (reporter != null) {
				reporter.errorOccurred(t);
			}
			throw t;
		}
	}

	/**
	 * Run the conversion process on a drawing. This is a shortcut to run the necessary commands in the correct order.
	 *
	 * @param converter the converter object.
	 * @param drawing   the drawing to convert.
	 */
	public static void convertCycle(@NotNull final AcConverter<?> converter, @NotNull final Drawing drawing) {
		// we write something to drawing to show that the conversion starts
		drawing.showStatusRes("msgStartingConv");
		// now let the work begin...
		final long t0 = System.currentTimeMillis();
		// Conversion runs in the calling thread, so the measured time is the full conversion.
		converter.convert(drawing);

		// tell everybody how long it took us to do our stuff
		final long convertDuration = System.currentTimeMillis() - t0;
		drawing.showStatusRes("msgConvDuration", convertDuration, convertDuration / 1000.0);

		// Called only after the duration has been reported, and before the final status message.
		drawing.finished();

		// tell everybody that we've finished
		drawing.showStatusRes("msgFinishedConv");
	}
}
