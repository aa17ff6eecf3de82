package de.torrino.support.bugreport;

import de.torrino.ac.db.FileFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The receive server, listening on the loopback address only, stores what {@link BugSendTest} sends to localhost
 * in the folder it was started in.
 */
class BugReportReceiveServerTest {
  @Test
  void storesReportSentByBugSendTest(@TempDir Path dir) throws Exception {
    final Path keyStore = dir.resolve("server.p12");
    final Process keytool = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "javu", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
            "-storetype", "PKCS12", "-keystore", keyStore.toString(),
            "-storepass", "KEYSTORE_PASSWORD", "-keypass", "KEYSTORE_PASSWORD")
            .inheritIO().start();
    // keytool must exit with 0, or the key store is unusable.
    assertEquals(0, keytool.waitFor());

    // started as its own program in the output folder, which is left out of its arguments
    final Path outDir = Files.createDirectory(dir.resolve("reports"));
    final Process server = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-D" + BugReportReceiveServer.PROP_BIND_ADDRESS + "=127.0.0.1",
            BugReportReceiveServer.class.getName(), keyStore.toString())
            .directory(outDir.toFile()).inheritIO().start();
    try {
      // wait for the server to listen, then send, as its own program too: the client trusts the
      // server's own certificate (a trust store set in this JVM would not hold once another test
      // has made its first secure connection)
      final long end = System.currentTimeMillis() + 30_000;
      boolean sent = false;
      // The client fails while the server is not yet listening, so it is retried every 100 ms. The
      // same 30 s deadline covers this loop and the reading below.
      while (!sent && System.currentTimeMillis() < end) {
        final Process client = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=KEYSTORE_PASSWORD",
                BugSendTest.class.getName())
                .inheritIO().start();
        sent = client.waitFor() == 0;
        if (!sent) {
          Thread.sleep(100);
        }
      }
      assertTrue(sent, "not sent");

      // the server creates the file, then writes it: read it once it is whole
      final Path stored = outDir.resolve("bugreport_0.xml");
      BugReport report = null;
      while (report == null) {
        try (InputStream in = Files.newInputStream(stored)) {
          report = BugReport.readFromXml(in);
        } catch (IOException | SAXException e) {
          if (System.currentTimeMillis() > end) {
            throw e;
          }
          Thread.sleep(100);
        }
      }
      assertEquals("java.io.IOException", report.getError().getType());
      assertEquals("FooBar!", report.getError().getMessage());
      assertEquals(FileFormat.Dxf, report.getFileFormat());
      assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, report.getData());
    } finally {
      // Stop the server and wait for it, so the process never outlives the test.
      server.destroy();
      server.waitFor();
    }
  }
}
