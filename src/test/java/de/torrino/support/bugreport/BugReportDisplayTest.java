/*
 * Builds a bug report around an IOException with a nested cause, writes it to XML and reads it
 * back, checking which fields survive the round trip. It also checks that reading refuses a bare
 * root, an unknown file format and broken encoded data.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.MissingSeverity;
import de.torrino.ac.db.PrivacyLeakFlags;
import de.torrino.ac.db.ReadErrorHandler;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The bug report the display shows, as its main builds it, and its XML form.
 */
class BugReportDisplayTest {
  private static BugReport mainReport() {
    // The cause message contains <, > and &, so escaping of nested throwables is exercised.
    final Exception error = new IOException("FooBar!", new IllegalStateException("inner <cause> & more"));
    return new BugReport(new ReadErrorHandler.ErrorInfo(error, FileFormat.Dxf,
            AcVersion.VERSION_ACAD_2000.toString(), MissingSeverity.Unknown, PrivacyLeakFlags.ALL,
            null, new byte[] { 1, 2, 3, 4, 5, 6, 7 }));
  }

  private static InputStream stream(String xml) {
    return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void reportReadsBackFromItsXml() throws Exception {
    final BugReport written = mainReport();
    // Reading from the XML form written with 3 here; the form written with 0 is used below.
    final BugReport read = BugReport.readFromXml(stream(written.toXml(3)));

    // The error info object itself is not restored from XML, only the details copied into the
    // report.
    assertNull(read.getErrorInfo());
    assertEquals(written.getFileVersion(), read.getFileVersion());
    assertEquals(written.getOsArchitecture(), read.getOsArchitecture());
    assertEquals(written.getJavaVmInfo(), read.getJavaVmInfo());
    assertArrayEquals(written.getData(), read.getData());
    assertEquals(written.getError().getStackTrace(), read.getError().getStackTrace());
    // Only one cause level was written, so the cause read back has no further cause.
    final ThrowableInfo cause = read.getError().getCauseInfo();
    assertEquals("java.lang.IllegalStateException", cause.getType());
    assertEquals("inner <cause> & more", cause.getMessage());
    assertNull(cause.getCauseInfo());
  }

  @Test
  void rejectsOtherDocuments() {
    // The replacements below rely on this text holding the file format attribute and the encoded
    // data exactly as searched for.
    final String valid = mainReport().toXml(0);
    // A bare report element with version 0 is rejected.
    assertThrows(SAXException.class, () -> BugReport.readFromXml(stream("<report version=\"0\"/>")));
    // An unknown file format name is rejected rather than ignored.
    assertThrows(SAXException.class, () -> BugReport.readFromXml(stream(valid.replace("fileformat=\"Dxf\"", "fileformat=\"Pdf\""))));
    // A character outside the Base64 alphabet in the data makes reading fail.
    assertThrows(SAXException.class, () -> BugReport.readFromXml(stream(valid.replace("AQIDBAUGBw==", "AQID*AUGBw=="))));
  }
}
