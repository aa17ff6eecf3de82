package de.torrino.autocad;

import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.database.EntityTypes;

import java.io.InputStream;
import java.util.concurrent.Callable;

import unnamed.ResourceLocation;

/**
 * The steps around reading and converting a drawing: a read also loads the drawings it
 * references and reports how long it took; a conversion runs a converter over the whole drawing.
 * Both run in the calling thread.
 */
public final class DrawingReader {
	/**
	 * Only static helpers, so there are no instances.
	 */
	private DrawingReader() {
	}

	/**
	 * Reads a drawing from a path with the given loader, including its references.
	 *
	 * @param loader the loader that reads the file
	 * @param path the path of the file
	 * @param context the load settings
	 * @param messages receives messages and progress, may be {@code null}
	 * @param source handles errors while reading
	 * @param host the drawing that refers to this one, or {@code null}
	 * @return the drawing read
	 * @throws Exception if reading fails
	 */
	public static Document read(final DocumentLoader loader, final String path, final LoadContext context,
	                            final Messages messages, final DocumentSource source, final Document host) throws Exception {
		// The load is wrapped in a Callable so both overloads share the timing, reference dispatch
		// and error reporting below.
		return read(() -> loader.load(path, context, messages, source, host), loader, source, messages);
	}

	/**
	 * Reads a drawing from a stream with the given loader, including its references.
	 *
	 * @param loader the loader that reads the stream
	 * @param stream the stream to read
	 * @param location where the stream comes from
	 * @param context the load settings
	 * @param messages receives messages and progress, may be {@code null}
	 * @param source handles errors while reading
	 * @param host the drawing that refers to this one, or {@code null}
	 * @return the drawing read
	 * @throws Exception if reading fails
	 */
	public static Document read(final DocumentLoader loader, final InputStream stream, final ResourceLocation location,
	                            final LoadContext context, final Messages messages, final DocumentSource source,
	                            final Document host) throws Exception {
		return read(() -> loader.load(stream, location, context, messages, source, host), loader, source, messages);
	}

	private static Document read(final Callable<Document> reading, final DocumentLoader loader,
	                             final DocumentSource source, final Messages messages) throws Exception {
		// The clock starts before the load, so the reported time covers reading, dispatching
		// references and done().
		final long t0 = System.currentTimeMillis();
		try {
			final Document document = reading.call();
			// References are started before the drawing reports the end of reading.
			document.dispatch(loader, source);
			document.done();
			final long duration = System.currentTimeMillis() - t0;
			// The time is printed in milliseconds and in seconds, e.g. 2345 ms gives 2345 and
			// 2.345.
			document.print("msgReadDuration", duration, duration / 1000.0);
			return document;
		} catch (Throwable t) {
			// Every failure, errors included, is printed when messages is non-null and then
			// rethrown unchanged. Without messages it only propagates.
			if (messages != null)
				messages.printException(t);
			throw t;
		}
	}

	/**
	 * Runs a converter over a drawing and reports how long it took.
	 *
	 * @param converter the converter
	 * @param document the drawing to convert
	 */
	public static void read(final EntityTypes<?> converter, final Document document) {
		document.translate("msgStartingConv");
		final long t0 = System.currentTimeMillis();
		// Only the visit is timed. If it throws, done() and the finish message are skipped.
		converter.visit(document);
		final long duration = System.currentTimeMillis() - t0;
		document.print("msgConvDuration", duration, duration / 1000.0);
		document.done();
		document.translate("msgFinishedConv");
	}
}
