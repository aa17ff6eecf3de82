/*
 * Downloads and parses the host's version description as a BackgroundTask. doWork reads it line by
 * line, skips blank lines and logs # comments, and accepts only TAG: value lines. VERSION and
 * MINJVM set fields, NOUPDATE[entry] adds a rule, and any other tag fails the task. After the run,
 * UpdateChecker reads the results through the getters and getNoUpdateUrl.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

class VersionFetcher extends BackgroundTask {
  private static final Pattern colonPattern = Pattern.compile(":");
  private String version;
  private String minJvmVersion;

  private final UpdateHost source;
  /**
   * Each rule pairs a version entry with a URL relative to the version URL; rules keep file order,
   * and the first one that matches wins.
   */
  private final List<Transform<String>> noUpdateRules = new LinkedList<>();

  VersionFetcher(UpdateHost source) {
    this.source = source;
  }

  @Override
  protected void doWork() throws IOException {
    URL url = new URL(source.getVersionUrl());
    try (InputStream in = url.openStream()) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty()) {
          continue;
        }
        if (line.startsWith("#")) {
          Debug.message("Comment: " + line.substring(1));
          continue;
        }

        // A limit of 2 splits only at the first colon, so values such as URLs keep their own
        // colons.
        String[] parts = colonPattern.split(line, 2);
        // The tag is upper-cased here, and that includes any NOUPDATE bracket content.
        String tag = parts[0].trim().toUpperCase();
        if (parts.length != 2) {
          throw new IOException("Format error in version description in " + url + ":\n" + line);
        }

        if ("VERSION".equalsIgnoreCase(tag)) {
          version = parts[1].trim();
        } else if ("MINJVM".equalsIgnoreCase(tag)) {
          minJvmVersion = parts[1].trim();
        } else if (tag.startsWith("NOUPDATE") && tag.charAt("NOUPDATE".length()) == '[' && tag.endsWith("]")) {
          String entry = tag.substring("NOUPDATE".length() + 1, tag.length() - 1);
          noUpdateRules.add(Transform.pairOf(entry, parts[1].trim()));
        } else {
          throw new IOException("Unknown tag in version description in " + url + ":\n" + line);
        }
      }
      reader.close();

      // A description without a VERSION line fails the task, which UpdateChecker sees through
      // throwIfFailed.
      if (version != null) {
        Debug.message("Current version:   " + source.getCurrentVersion() + "\nPublished version: " + version);
      } else {
        throw new IOException("No version number found in " + url);
      }
    }
  }

  public String getVersion() {
    return version;
  }

  public String getMinJvmVersion() {
    return minJvmVersion;
  }

  /**
   * An entry starting with < matches when the host finds the rest applicable as an update, e.g.
   * <2.0 matches if isUpdateApplicable("2.0") is true. Any other entry must equal the current
   * version exactly. Returns null when no rule matches.
   */
  public URL getNoUpdateUrl() {
    for (Transform<String> noUpdateRule : noUpdateRules) {
      String entry = noUpdateRule.first;
      boolean matching;
      if (entry.startsWith("<")) {
        matching = source.isUpdateApplicable(entry.substring(1));
      } else {
        matching = entry.equals(source.getCurrentVersion());
      }

      if (matching) {
        return resolveUrl(noUpdateRule.second);
      }
    }
    return null;
  }

  /**
   * A relative path is resolved against the version URL, so it ends up beside the version
   * description. A malformed result is logged and gives null.
   */
  private URL resolveUrl(String relative) {
    try {
      URL base = new URL(source.getVersionUrl());
      return new URL(base, relative);
    } catch (MalformedURLException e) {
      Debug.error(e);
      return null;
    }
  }
}
