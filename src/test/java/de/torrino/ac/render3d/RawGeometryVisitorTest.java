package de.torrino.ac.render3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

class RawGeometryVisitorTest {

  @Test
  void mainPrintsTheGeometryOfADrawing(@TempDir Path dir) throws Exception {
    final Path dwg = dir.resolve("testDWG2000.dwg");
    try (InputStream in = RawGeometryVisitorTest.class.getResourceAsStream("/test-documents/testDWG2000.dwg")) {
      Files.copy(in, dwg);
    }
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    final PrintStream saved = System.out;
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      RawGeometryVisitor.main(new String[] { dwg.toString() });
    } finally {
      System.setOut(saved);
    }
    final String out = buffer.toString("UTF-8");
    final Matcher m = Pattern.compile("Line Segments:\\s+(\\d+)").matcher(out);
    assertTrue(m.find(), out);
    assertTrue(Integer.parseInt(m.group(1)) > 0, out);
  }
}
