/*
 * Checks for an update of the running jar and applies it. start3 runs a VersionFetcher on a new
 * thread with an UpdateChecker as its listener. When the fetch ends, onResult compares the
 * published version with the host's current one. It then either redirects to a no-update URL, or
 * checks the JVM version, finds the jar on the class path, downloads a new jar directly or by
 * unpacking a full package, overwrites the current jar and restarts the JVM. When the immediate
 * overwrite or restart cannot go ahead, a JarReplacer shutdown hook copies the new jar over the
 * old one at exit. Every decision and report goes through the UpdateHost.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateChecker implements LoadListener {
  private final UpdateHost host;

  private UpdateChecker(UpdateHost host) {
    this.host = host;
  }

  @Override
  public void onResult(BackgroundTask result) {
    try {
      result.throwIfFailed();
      String newVersion = ((VersionFetcher)result).getVersion();
      String minJvm = ((VersionFetcher)result).getMinJvmVersion();
      String currentVersion = host.getCurrentVersion();

      // Here versions are only compared as strings for inequality; whether a different version is
      // worth installing is decided by host.isUpdateApplicable.
      if (newVersion != null && !currentVersion.equals(newVersion)) {
        if (host.isUpdateApplicable(newVersion)) {
          Debug.message("New version %0 available (current: %1)", newVersion, currentVersion);

          // A matching NOUPDATE rule means the update is not installed; instead the host is sent
          // to the rule's URL.
          URL newUrl = ((VersionFetcher)result).getNoUpdateUrl();
          if (newUrl != null) {
            Debug.message("Have no-update URL: " + newUrl);
            host.redirectToUrl(newUrl, currentVersion, newVersion);
          } else {

            // Example: minJvm 11 against java.version 1.8.0_292 gives parts [11] and [1,8,0,292];
            // 11 - 1 > 0, so the update stops. A version containing other characters makes Version
            // throw NumberFormatException, which the outer catch logs.
            if (minJvm != null) {
              Version minJvmVersion = new Version(minJvm);
              Version currentJvmVersion = new Version(System.getProperty("java.version"));
              if (minJvmVersion.compareVersion(currentJvmVersion) > 0) {
                Debug.error("Update not possible: JVM is too old :%0 (needed: %1)!",
                    System.getProperty("java.version"), minJvm);
                return;
              } else {
                Debug.message("Current JVM %0 is good enough (min: %1)",
                    System.getProperty("java.version"), minJvm);
              }
            }

            // The jar must be found and writable, because the update overwrites it in place.
            File currentJar = findCurrentJar();
            if (currentJar == null || !currentJar.canWrite()) {
              Debug.warn("No jar file access, cannot update!");
              return;
            }

            if (host.isUpdatable(currentVersion, newVersion)) {
              File newJar = downloadUpdate(currentVersion, newVersion, currentJar);
              if (newJar == null) {
                return;
              }

              // the restart needs StreamDrainer after the running jar is overwritten: load it before
              StreamDrainer.class.getName();
              // A null command means no restart can be built. The host is told, and the new jar is
              // only copied over the current one when the JVM shuts down.
              List<String> cmdBuilder = buildJavaCommand(currentJar);
              if (cmdBuilder == null) {
                host.reportLaunchFailure(currentVersion, newVersion);
                Runtime.getRuntime().addShutdownHook(new Thread(new JarReplacer(this, newJar, currentJar)));
              } else if (!host.confirmUpdate(currentVersion, newVersion) ||
                  !writeStream(new FileInputStream(newJar), currentJar))
              {
                // confirmUpdate is asked first, and writeStream overwrites the current jar only
                // after a yes. When the user declines, or the copy fails or writes nothing, the
                // copy is deferred to a shutdown hook.
                Runtime.getRuntime().addShutdownHook(new Thread(new JarReplacer(this, newJar, currentJar)));
              } else {
                // The current jar now holds the new version, so the temporary copy is only removed
                // at exit.
                newJar.deleteOnExit();
                // With null JVM arguments nothing more happens: there is no restart, and the
                // program keeps running after its jar was overwritten.
                String[] args = host.getJvmArgs();
                if (args != null) {
                  cmdBuilder.addAll(CollectionUtil.asList(args));
                  String[] cmd = cmdBuilder.toArray(new String[cmdBuilder.size()]);
                  // The new JVM runs java -mx<max> -jar <jar> followed by the host's arguments.
                  // Threads that drain its two output streams are started, and then this JVM exits
                  // with status 0 at once.
                  Process suicide = new ProcessBuilder(cmd).start();
                  StreamDrainer.drain(suicide.getInputStream());
                  StreamDrainer.drain(suicide.getErrorStream());
                  System.exit(0);
                }
              }
            }
          }
        } else {
          Debug.message("No newer version available (current: %0)", currentVersion);
        }
      }
    } catch (Throwable t) {
      Debug.warn(t);
    }
  }

  /**
   * Splits ZIP entry names into path segments; entry names in a ZIP use / on every platform.
   */
  private static final Pattern slashPattern = Pattern.compile("/");

  /**
   * Builds a command that restarts the current jar with the running JVM's java binary and the same
   * maximum heap in bytes, e.g. <java.home>/bin/java -mx2147483648 -jar <jar>. Returns null when
   * java.home is unset or anything throws.
   */
  private static List<String> buildJavaCommand(File currentJar) {
    try {
      List<String> builder = new LinkedList<>();
      String javaHome = System.getProperty("java.home");
      if (javaHome == null) {
        return null;
      }
      builder.add(javaHome + File.separator + "bin" + File.separator + "java");
      builder.add("-mx" + Runtime.getRuntime().maxMemory());
      builder.add("-jar");
      builder.add(currentJar.toString());
      return builder;
    } catch (Throwable t) {
      Debug.error(t);
      return null;
    }
  }

  /**
   * Copies src to dst after making sure dst's parent directory exists, and closes src after
   * copying, also on error. Returns false when the parent cannot be created or zero bytes were
   * copied, so an empty download counts as a failure.
   */
  static boolean writeStream(InputStream src, File dst) throws IOException {
    Debug.trace("writeStreamToFile(???, " + dst + ")");
    if (!dst.getParentFile().isDirectory() && !dst.getParentFile().mkdirs()) {
      return false;
    }

    int size = 0;

    try {
      try (OutputStream dstStream = new FileOutputStream(dst)) {
        byte[] buffer = new byte[4096];
        int n;
        // A read returning 0 also ends the loop, as does -1 at end of stream.
        while ((n = src.read(buffer)) > 0) {
          dstStream.write(buffer, 0, n);
          size += n;
        }
      }
    } finally {
      src.close();
    }

    return size > 0;
  }

  /**
   * Extracts every entry under targetDir, rebuilding each path from its /-separated name. An entry
   * whose canonical path lies outside targetDir aborts the extraction with an IOException; entries
   * already written stay on disk.
   */
  private static void unzipArchive(File zip, File targetDir) throws IOException {
    ZipFile zf = new ZipFile(zip, ZipFile.OPEN_READ);
    @SuppressWarnings("unchecked")
    Enumeration<ZipEntry> e1 = (Enumeration<ZipEntry>)(Enumeration<?>)zf.entries();
    File baseDir = targetDir.getCanonicalFile();
    while (e1.hasMoreElements()) {
      ZipEntry ze = e1.nextElement();
      File dst = targetDir;
      for (String item : slashPattern.split(ze.getName())) {
        dst = new File(dst, item);
      }
      // Example: an entry named ../../x resolves above baseDir, fails startsWith and is rejected.
      if (!dst.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
        throw new IOException("ZIP entry outside of target directory: " + ze.getName());
      }

      // File.mkdirs also returns false when the directory already exists, so that case is logged
      // as an error too.
      if (ze.isDirectory()) {
        if (!dst.mkdirs()) {
          Debug.error("Failed to create dir: %0", dst);
        }
      } else {
        writeStream(zf.getInputStream(ze), dst);
      }
    }
  }

  /**
   * Treats a file as a jar when JarFile can open it; a file that is not an archive makes the
   * constructor throw, which gives false.
   */
  private static boolean isJarFile(File file) {
    try {
      JarFile jar = new JarFile(file);
      return true;
    } catch (IOException ignore) {  // NOSONAR
      Debug.warn("Not a jar: " + file);
      return false;
    }
  }

  /**
   * Downloads the update and returns a File with the new version.
   * @param currentVersion The current version.
   * @param newVersion The new version to download.
   * @param currentJar The File containing the current version.
   * @return A File with the new version or {@code null} on error.
   */
  private File downloadUpdate(String currentVersion, String newVersion, File currentJar) {
    // Tries two strategies in order. First comes the single jar from the update URL. If there is
    // no such URL, or the jar is empty or not a jar, the full package ZIP is downloaded and
    // unpacked.
    String updateUrl = host.getUpdateUrl(newVersion, currentVersion);
    Debug.message("updateUrl=" + updateUrl);

    String packageUrl = null;

    try {
      if (updateUrl != null) {
        URL url = new URL(updateUrl);
        Debug.message("Trying update of jar file " + currentJar + "...");
        InputStream updateStream = url.openStream();
        // The suffix has no dot, so the temporary name is the jar name, a random number and then
        // jar.
        File tmp = File.createTempFile(currentJar.getName(), "jar");
        Debug.message("tmp=" + tmp);
        if (writeStream(updateStream, tmp) && isJarFile(tmp)) {
          return tmp;
        }
      }

      Debug.message("Trying complete download...");
      packageUrl = host.getPackageUrl(newVersion, host.getCurrentVersion());
      Debug.message("packageUrl=" + packageUrl);
      if (packageUrl == null) {
        return null;
      }

      InputStream packageStream = new URL(packageUrl).openStream();
      File zipFile = File.createTempFile("kroak", "zip");
      if (!writeStream(packageStream, zipFile)) {
        return null;
      }
      Debug.message("Download complete, unpacking ZIP...");
      // The package is unpacked into the directory above the one holding the jar: for a jar in
      // app/lib, it goes into app, so the package's layout must start one level above the jar's
      // directory.
      unzipArchive(zipFile, currentJar.getParentFile().getParentFile());
      Debug.message("Ready.");
      // After unpacking, the file at currentJar's path is copied to a temporary file and returned,
      // so the caller handles both strategies the same way.
      File jarCopy = File.createTempFile(currentJar.getName(), "jar");
      if (!writeStream(new FileInputStream(currentJar), jarCopy)) {
        return null;
      }
      return jarCopy;
    } catch (MalformedURLException | FileNotFoundException ex) {
      // The URL reported is the package URL once that stage is reached, otherwise the update URL.
      host.reportError(host.getCurrentVersion(), newVersion, packageUrl != null ? packageUrl : updateUrl, (Exception)ex);
    } catch (IOException e) {
      host.reportError(host.getCurrentVersion(), newVersion, packageUrl != null ? packageUrl : updateUrl, e);
    }
    return null;
  }

  /**
   * Returns the canonical file of the first class-path entry that ends with the host's jar name
   * and exists. Returns null when no entry matches or anything throws.
   */
  private File findCurrentJar() {
    try {
      String classPath = System.getProperty("java.class.path");
      if (classPath != null) {
        for (String item : classPath.split(Pattern.quote(File.pathSeparator))) {
          if (item.endsWith(host.getJarName())) {
            File file = new File(item);
            if (file.exists()) {
              return file.getCanonicalFile();
            }
          }
        }
      }
    } catch (Throwable t) {
      Debug.error(t);
    }
    return null;
  }

  /**
   * The fetch runs on a plain new thread; its result arrives in onResult on the event dispatch
   * thread.
   */
  public static void start3(UpdateHost host) {
    VersionFetcher vf = new VersionFetcher(host);
    vf.addListener(new UpdateChecker(host));
    Thread vft = new Thread(vf);
    vft.start();
  }
}
