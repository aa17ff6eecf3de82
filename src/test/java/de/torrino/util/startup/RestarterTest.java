package de.torrino.util.startup;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestarterTest {

  /**
   * A program that restarts itself and then tells its maximum heap; given a class path, it is
   * loaded from it by a class loader of its own first, as Maven's exec:java does.
   */
  public static final class Restarted {
    public static void main(String[] args) throws Exception {
      if (args.length > 0) {
        final List<URL> urls = new ArrayList<>();
        for (String item : args[0].split(File.pathSeparator)) {
          urls.add(new File(item).toURI().toURL());
        }
        new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()).loadClass(Restarted.class.getName())
            .getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        return;
      }
      Restarter.restart(Restarted.class, args);
      System.out.println(Runtime.getRuntime().maxMemory());
    }
  }

  @Test
  void theRestartedProgramRunsWithTheLargerHeap() throws Exception {
    final String cp = System.getProperty("java.class.path");
    final String testClasses = new File(Restarted.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // on the class path, and loaded by a launcher's class loader with only the launcher on the class path
    for (String[] launch : new String[][] { { cp }, { testClasses, cp } }) {
      final List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx32m",
              "-cp", launch[0], Restarted.class.getName()));
      cmd.addAll(List.of(launch).subList(1, launch.length));
      final Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      assertEquals(0, process.waitFor(), out);
      // only the restarted VM gets to print, with half the physical memory instead of 32 MB;
      // the VM rounds its heap up to its alignment, at most a 32 MB heap region
      final String[] lines = out.split("\\R");
      final long physical = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
      final long max = Long.parseLong(lines[lines.length - 1].trim());
      assertTrue(max > physical / 4 && max <= physical / 2 + 32L * 1024 * 1024, out);
    }
  }
}
