package de.torrino.util.startup;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Support for starting the program again in a new Java VM.
 */
public final class Restarter {

    /** System property set in the restarted VM, so it does not restart again. */
    private static final String RESTARTED_PROPERTY = "de.torrino.restarted";

    private Restarter() {
    }

    /**
     * @return path of the java executable running this VM, or {@code null} if it is not found
     */
    @Nullable
    public static String getJavaCommand() {
        final String javaHome = System.getProperty("java.home");
        if (javaHome == null) {
            return null;
        }
        final File bin = new File(javaHome, "bin");
        // The first file that exists wins: "java" on Unix-like systems, "java.exe" on Windows.
        for (String name : new String[] { "java", "java.exe" }) {
            final File java = new File(bin, name);
            if (java.isFile()) {
                return java.getPath();
            }
        }
        return null;
    }

    /**
     * Add the system property options ({@code -Dname=value}) this VM was started with.
     * @param cmd command line to extend
     */
    public static void addSystemProperties(@NotNull List<String> cmd) {
        // Only -D options are copied; other VM options such as the heap size are left out.
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-D")) {
                cmd.add(arg);
            }
        }
    }

    /**
     * Run the program in a new VM with the same class path and options but a maximum heap of half
     * the physical memory, and exit when it has ended. Does nothing in a VM which was already restarted; returns if the restart fails.
     * @param mainClass class with the main method
     * @param args      program arguments
     */
    public static void restart(@NotNull Class<?> mainClass, @NotNull String[] args) {
        // The restarted VM gets this property from the command built below, so it runs the program
        // itself instead of restarting again and again.
        if (System.getProperty(RESTARTED_PROPERTY) != null) {
            return;
        }
        final String javaCmd = getJavaCommand();
        if (javaCmd == null) {
            Debug.error("Cannot restart: java command not found!");
            return;
        }
        final List<String> cmd = new ArrayList<>();
        cmd.add(javaCmd);
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // the maximum heap is replaced below
            if (!arg.startsWith("-Xmx") && !arg.startsWith("-mx")) {
                cmd.add(arg);
            }
        }
        // The improved memory setting: half the machine's physical memory as maximum heap, twice
        // a VM's default share of a quarter.
        final long physicalMemory = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        // The heap size is given in MiB, e.g. 16 GiB of physical memory gives 17179869184 / 2 /
        // 1048576 = "-Xmx8192m". Any -Xmx or -mx option from the old VM was dropped above, so this
        // one is the only heap limit.
        cmd.add("-Xmx" + physicalMemory / 2 / (1024 * 1024) + "m");
        // The marker is checked at the top of restart, so the new VM does not restart a second
        // time.
        cmd.add("-D" + RESTARTED_PROPERTY + "=true");
        cmd.add("-classpath");
        // the class path that loaded the program: under a launcher with a class loader of its own
        // (e.g. Maven's exec:java) java.class.path holds only the launcher
        cmd.add(mainClass.getClassLoader() instanceof URLClassLoader loader
                ? Arrays.stream(loader.getURLs()).map(url -> new File(URI.create(url.toString())).getPath()).collect(Collectors.joining(File.pathSeparator))
                : System.getProperty("java.class.path"));
        // The main class and program arguments come after all VM options, because the java
        // launcher passes everything after the class name to the program.
        cmd.add(mainClass.getName());
        cmd.addAll(Arrays.asList(args));
        try {
            // The child shares this VM's console. This VM waits for the child and exits with the
            // child's exit code.
            final Process process = new ProcessBuilder(cmd).inheritIO().start();
            System.exit(process.waitFor());
        } catch (IOException e) {
            // If the process cannot be started, the method returns and the program goes on in the
            // current VM.
            Debug.error(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns, so the current VM goes on.
            Thread.currentThread().interrupt();
        }
    }
}
