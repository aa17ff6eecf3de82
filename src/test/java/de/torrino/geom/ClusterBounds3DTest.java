/*
 * Runs ClusterBounds3D's main in a separate JVM, launched with the current JVM's java binary and
 * class path. One run gets a DWG file copied from test resources to a temporary directory, and the
 * other gets no argument. Each run's exit code and printed text are checked, with a timeout on
 * each wait.
 */
package de.torrino.geom;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClusterBounds3DTest {

  @Test
  void mainPrintsTheClustersOfADrawing(@TempDir Path dir) throws Exception {
    final Path dwg = dir.resolve("testDWG2004.dwg");
    // main takes a file path, so the resource is copied to a real file first.
    try (InputStream in = ClusterBounds3DTest.class.getResourceAsStream("/test-documents/testDWG2004.dwg")) {
      Files.copy(in, dwg);
    }
    // main ends with System.exit, so it runs in its own JVM
    final Process process = new ProcessBuilder(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"),
        ClusterBounds3D.class.getName(), dwg.toString())
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start();
    // Standard output is read to its end before waitFor, so a full pipe cannot block the child;
    // error output is discarded.
    final String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(process.waitFor(2, TimeUnit.MINUTES));
    // The captured output serves as the failure message, so a failing run shows what main printed.
    assertEquals(0, process.exitValue(), text);
    // These are the global bounds printed for this test drawing.
    assertTrue(text.contains("Global Bounds: {BoundingBox3D: min=[10.679632,8.689308,0.000000] max=[18.288963,14.542646,0.000000]}"), text);
    assertTrue(text.contains("Cluster: "), text);
    assertTrue(text.contains("Achieved: 1.0"), text);
  }

  @Test
  void mainWithoutArgumentFails() throws IOException, InterruptedException {
    final Process process = new ProcessBuilder(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), ClusterBounds3D.class.getName())
        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
        .start();
    // Error output is read fully before waiting, and standard output is discarded.
    final String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(process.waitFor(1, TimeUnit.MINUTES));
    // Without an argument, main exits with status 1 and writes its message to standard error.
    assertEquals(1, process.exitValue());
    assertTrue(err.contains("Need one DWG or DXF file argument!"), err);
  }
}
