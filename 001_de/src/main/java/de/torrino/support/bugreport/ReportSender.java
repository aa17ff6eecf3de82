/*
 * Sends an ErrorSnapshot to a report server over TLS. The default SSLSocketFactory opens the
 * socket, and writeContents streams the report through a StreamReportWriter. A
 * DeflaterOutputStream compresses everything on the way out.
 */
package de.torrino.support.bugreport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import unnamed.Settings;
import unnamed.StreamReportWriter;

public class ReportSender
{
   private final String host;
   private final int port;

   public ReportSender()
   {
      // This is the default target used by SendListener; the system property bugreport.server.host
      // names another report server, e.g. localhost.
      this(Settings.getStringProperty("bugreport.server.host", "reports.example"), 56495);
   }

   public ReportSender(String host, int port)
   {
      this.host = host;
      this.port = port;
   }

   public void send(ErrorSnapshot bugReport) throws IOException
   {
      SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      final SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
      final SSLParameters params = socket.getSSLParameters();
      // Turns on hostname checking, so the handshake fails unless the server certificate matches
      // host.
      params.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(params);
      // Resources close innermost first: the writer, then the deflater, which writes its remaining
      // compressed data, then the socket stream, whose closing also closes the socket.
      try (final OutputStream out = socket.getOutputStream()) {
         try (final DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            try (final StreamReportWriter writer = new StreamReportWriter(deflater)) {
               bugReport.writeContents(writer);
            }
         }
      }
   }
}
