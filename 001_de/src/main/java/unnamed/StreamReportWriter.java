package unnamed;

import de.torrino.io.OutputStreamStringCollector;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a report as UTF-8 encoded XML to a stream, without line breaks.
 * <p>
 * A write error is kept and thrown by {@link #close()}. The stream is flushed at the end of the
 * document and on closing, but it is never closed by this writer.
 */
public class StreamReportWriter
		extends ReportWriter
		implements AutoCloseable
{
	private final OutputStreamStringCollector collector;


	public StreamReportWriter( final OutputStream out )
	{
		this( new OutputStreamStringCollector( out ) );
	}


	private StreamReportWriter( final OutputStreamStringCollector collector )
	{
		// Every piece of report text goes straight to the collector, which writes it to the
		// stream.
		super( collector::add, -1 );
		this.collector = collector;
	}


	@Override
	public void endDocument()
	{
		super.endDocument();
		// The stream is flushed at the end of the document, but a kept write error only surfaces
		// in close().
		collector.close();
	}


	/**
	 * Flushes the stream and throws the first write error, if there was one.
	 */
	@Override
	public void close()
			throws IOException
	{
		// Closing comes first, so the stream is flushed even when the kept error is thrown next.
		collector.close();
		collector.rethrow();
	}
}
