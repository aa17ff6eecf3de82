/*
 * Writes one bug report twice, through a StreamReportWriter and through a ReportWriter on a
 * StringReportTarget, and reads each result back with BugReport.readFromXml. write emits the
 * element tree and check asserts what comes back. The values tested include quotes, ampersands,
 * angle brackets, newlines and edge spaces, along with the error message, its cause's type and raw
 * bytes.
 */
package unnamed;

import de.torrino.ac.db.FileFormat;
import de.torrino.support.bugreport.BugReport;
import de.torrino.support.bugreport.ThrowableInfo;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A report written as the viewer writes it reads back with the library's {@link BugReport}.
 */
class ReportWriterTest {
  private static final byte[] DATA = { 1, 2, 3, -1, 0 };

  private static void write(ReportWriter writer) {
    // Each element name is followed by alternating attribute names and values, and those values
    // may be numbers or enum constants as well as strings.
    writer.startElement("bugreport", "version", 0, "fileformat", FileFormat.Dxf, "fileversion", "v \"1\" & <2>");
    writer.startElement("env", "version", "17");
    writer.emptyElement("os", "name", "os", "arch", "a", "version", "1");
    writer.emptyElement("vm", "name", "vm", "info", "i", "version", "2");
    writer.emptyElement("rt", "name", "rt", "version", "3");
    writer.endElement();
    writer.startElement("extra", "tag", "t");
    // check compares this text exactly, so its spaces, newline and markup characters must come
    // back unchanged.
    writer.writeValue(" a < b\n& c ");
    writer.endElement();
    new ThrowableInfo(new IllegalStateException("x <y>", new RuntimeException())).writeTo(writer, 0);
    writer.startElement("data", "size", DATA.length);
    writer.writeBytes(DATA);
    // Neither data nor bugreport is closed with endElement, so endDocument has to finish the open
    // elements for the XML to read back.
    writer.endDocument();
  }

  private static void check(byte[] xml) throws Exception {
    final BugReport report = BugReport.readFromXml(new ByteArrayInputStream(xml));
    assertEquals(FileFormat.Dxf, report.getFileFormat());
    assertEquals("v \"1\" & <2>", report.getFileVersion());
    assertEquals(" a < b\n& c ", report.getObjectExtra().get("t"));
    assertEquals("x <y>", report.getError().getMessage());
    assertEquals("java.lang.RuntimeException", report.getError().getCauseInfo().getType());
    assertArrayEquals(DATA, report.getData());
  }

  @Test
  void streamAndIndentedTextReadBack() throws Exception {
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // Closing the writer before toByteArray makes sure all output has reached the byte stream.
    try (StreamReportWriter writer = new StreamReportWriter(bos)) {
      write(writer);
    }
    check(bos.toByteArray());

    final StringReportTarget target = new StringReportTarget();
    write(new ReportWriter(target, 3));
    // The string target's text is encoded as UTF-8 before going to the same check.
    check(target.contents().getBytes(StandardCharsets.UTF_8));
  }
}
