/*
 * Sends a bug report to a server over TLS. `send` opens a socket with host-name checking, wraps
 * its output in a deflate stream and a string collector, and writes the report's XML through them,
 * which the receiving server inflates.
 */
package de.torrino.support.bugreport;

import de.torrino.annotation.NotNull;
import de.torrino.io.OutputStreamStringCollector;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Class to send a bug report to a "listening" bug server.
 *
 */
public class BugReporter
{
	public static final String BUG_SERVER = "bugserver.example";

	@NotNull
	private final String server;
	private final int port;

	public BugReporter() {
		// Defaults to the bug server host and the same port the receiving server listens on.
		this(BUG_SERVER, BugReportReceiveServer.BUG_PORT);
	}

	public BugReporter(final @NotNull String server, final int port) {
		this.server = server;
		this.port = port;
	}

	public void send(final @NotNull BugReport report) throws IOException {
		final SSLSocket socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(server, port);
		final SSLParameters params = socket.getSSLParameters();
		// Setting the HTTPS identification algorithm makes the handshake check that the server
		// certificate matches the host name, which a plain SSLSocket does not do by default.
		params.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(params);
		// Try-with-resources closes these in reverse order: collector, then deflater (which
		// finishes the compressed data on close), then the socket stream, whose close also closes
		// the socket.
		try (final OutputStream os = socket.getOutputStream();
			 final DeflaterOutputStream dos = new DeflaterOutputStream(os);
			 final OutputStreamStringCollector out = new OutputStreamStringCollector(dos)) {
			report.writeXml(out);
		}
	}
}
