/*
 * Sends one bug report to the bug report server over TLS and deflates the report's XML on the way,
 * so that BugReportReceiveServer can inflate and parse it.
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
 * Class for sending the bug report to the bug report server
 *
 */
public class BugReporter {
    public static final String BUG_SERVER = "bugs.example";
    @NotNull
    private final String server;
    private final int port;

    public BugReporter() {
        // By default it targets BUG_SERVER on the receiving server's BUG_PORT.
        this(BUG_SERVER, BugReportReceiveServer.BUG_PORT);
    }

    public BugReporter(@NotNull String server, int port) {
        this.server = server;
        this.port = port;
    }

    /**
     * Sends the given bug report
     * @param bugReport the report.
     */
    public void send(@NotNull BugReport bugReport) throws IOException {
        SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket socket = (SSLSocket) sf.createSocket(server, port);
        SSLParameters params = socket.getSSLParameters();
        // With the HTTPS identification algorithm, the handshake checks the server certificate
        // against the host name as well as against the trust store.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(params);
        // Resources close in reverse order: first the collector, then the deflater, which writes
        // the end of the compressed data, then the socket stream. Without that end the server
        // cannot finish reading.
        try (OutputStream outputStream = socket.getOutputStream();
             DeflaterOutputStream dos = new DeflaterOutputStream(outputStream);
             OutputStreamStringCollector stringCollector = new OutputStreamStringCollector(dos)
        ) {
            bugReport.writeXml(stringCollector);

        }
    }

}
