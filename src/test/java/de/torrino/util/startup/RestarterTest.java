package de.torrino.util.startup;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestarterTest {

  /** A program that restarts itself and then tells its maximum heap. */
  public static final class Restarted {
    public static void main(String[] args) {
      Restarter.restart(Restarted.class, args);
      System.out.println(Runtime.getRuntime().maxMemory());
    }
  }

  @Test
  void theRestartedProgramRunsWithTheLargerHeap() throws Exception {
    final Process process = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx32m",
            "-cp", System.getProperty("java.class.path"), Restarted.class.getName())
            .redirectErrorStream(true).start();
    final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    assertEquals(0, process.waitFor(), out);
    // only the restarted VM gets to print, with half the physical memory instead of 32 MB
    final String[] lines = out.split("\\R");
    final long physical = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
    final long max = Long.parseLong(lines[lines.length - 1].trim());
    assertTrue(max > physical / 4 && max <= physical / 2, out);
  }
}
