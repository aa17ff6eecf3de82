/*
 * Writes XML with SimpleXmlWriter into an OutputStreamStringCollector, parses it with the JDK DOM
 * parser and reads it back with XmlTool. It covers escaping, null and boolean attributes, nested
 * and empty elements, and tiny doubles. It also covers structural errors on the writing and the
 * reading side, and how the collector keeps a write failure instead of throwing it.
 */
package de.torrino.io.xml;

import de.torrino.io.OutputStreamStringCollector;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SimpleXmlWriterTest {
  /**
   * Uses the JDK's default DOM builder, so the written bytes must be well-formed XML on their own.
   */
  private static Element parse(byte[] xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml)).getDocumentElement();
  }

  @Test
  void readsBackWhatWasWritten() throws Exception {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the writer at the end of the try block makes sure all output is in the byte array
    // before it is parsed.
    try (SimpleXmlWriter writer = new SimpleXmlWriter(new OutputStreamStringCollector(bytes), 2)) {
      // Attributes come as alternating names and values: name holds <, &, quotes and a newline
      // that must read back unchanged, and flag is null and reads back as the null tri-state.
      writer.begin("curve", "version", 2, "name", "a<b & \"c\"\n", "flag", null, "closed", true);
      // -3.5e-300 checks that doubles are written with enough digits to read back the exact same
      // value.
      writer.element("p", "x", 0.1, "y", -3.5e-300);
      writer.element("p", "x", 1.0, "y", 2.0);
      // Text with leading and trailing spaces, a newline and markup characters must come back
      // verbatim when read without trimming.
      writer.begin("text").text(" x < y\n  & z ").end();
      // end can take the tag name, which is checked against the open element.
      writer.begin("empty").end("empty");
      writer.end("curve");
    }
    final Element root = parse(bytes.toByteArray());
    // checkTagAndVersion returns the version found, here the 2 written above.
    assertEquals(2, XmlTool.checkTagAndVersion(root, "curve", 2));
    assertEquals("a<b & \"c\"\n", XmlTool.getValue(root, "name"));
    assertNull(XmlTool.getTriStateValue(root, "flag"));
    assertTrue(XmlTool.getBooleanValue(root, "closed"));
    assertEquals(2, XmlTool.getChildren(root, "p", 2).size());
    assertEquals(-3.5e-300, XmlTool.getDoubleValue(XmlTool.getChildren(root, "p").first(), "y"));
    assertEquals(" x < y\n  & z ", XmlTool.getContent(XmlTool.getSingleChild(root, "text"), false));
    assertNotNull(XmlTool.getOptionalSingleChild(root, "empty"));
    assertNull(XmlTool.getOptionalSingleChild(root, "missing"));
  }

  @Test
  void rejectsWrongStructure() throws Exception {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (SimpleXmlWriter writer = new SimpleXmlWriter(new OutputStreamStringCollector(bytes), 2)) {
      // Version 3 lies above the 2 the reader checks for below, and the two p children make a
      // single-child lookup fail.
      writer.begin("outer", "version", 3).element("p").element("p");
      // Ending with a name that is not the open element's throws; closing the writer afterwards
      // must still yield a document that parses.
      assertThrows(IllegalStateException.class, () -> writer.end("inner"));
    }
    final Element root = parse(bytes.toByteArray());
    assertThrows(SAXException.class, () -> XmlTool.checkTagAndVersion(root, "outer", 2));
    assertThrows(SAXException.class, () -> XmlTool.checkTagAndVersion(root, "other", 3));
    assertThrows(SAXException.class, () -> XmlTool.getSingleChild(root, "p"));
    // A missing attribute asked for as an int throws instead of returning a default.
    assertThrows(SAXException.class, () -> XmlTool.getIntValue(root, "size"));
  }

  @Test
  void collectorKeepsWriteError() {
    // The stream fails on every byte with this one instance, so the kept error can be checked by
    // identity.
    final IOException failure = new IOException("disk full");
    final OutputStreamStringCollector collector = new OutputStreamStringCollector(new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        throw failure;
      }
    });
    // The writer does not throw here; the collector keeps the IOException for getError and throws
    // it again from rethrow.
    new SimpleXmlWriter(collector, 2).element("x").close();
    assertEquals(failure, collector.getError());
    assertEquals(failure, assertThrows(IOException.class, collector::rethrow));
  }
}
