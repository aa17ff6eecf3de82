/*
 * Extends the file opener with a URL fallback. Names without a listed protocol prefix are first
 * tried as local files. A name that is not found, or that has a protocol prefix, is turned into a
 * URI, with backslashes made into slashes and zip: into jar:, and wrapped as UrlInfo.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * {@link LocationOpener} implementation for <b>file</b> or <b>url</b> locations.
 *
 */
public class FileOrUrlOpener extends FileOpener {

  public FileOrUrlOpener(){
  }

  @NotNull
  @Override
  public LocationInfo open(@NotNull String name, @NotNull CaseSettings cs, @NotNull Realm realm) throws IOException {
    LocationInfo result = null;
    // A non-local realm skips the file lookup and goes straight to the URL path.
    if (realm.isLocal() && mayBeFile(name)) {
      result = openFile(new File(name), cs);
    }
    if (result == null) {
      if (!mayBeUrl(name)) {
        throw new FileNotFoundException(name);
      }
      name = name.replace('\\', '/');
      // Replaces every occurrence of "zip:", not only the prefix.
      name = name.replace("zip:", "jar:"); // treat zip like jar
      URI uri;
      try {
        uri = new URI(name);
      } catch (URISyntaxException ex) {
        Debug.warn(ex);
        throw new FileNotFoundException(name);
      }
      try {
        result = new UrlInfo(uri.toURL());
      } catch (MalformedURLException | IllegalArgumentException | NullPointerException ex) {
        Debug.warn(ex);
        throw new FileNotFoundException(name);
      }
    }
    return result;
  }

  @NotNull
  @Override
  public LocationInfo open(
      @NotNull String location,
      @NotNull String relative,
      @NotNull CaseSettings cs,
      @NotNull Realm realm) throws IOException {
    if (realm.isLocal() && mayBeFile(location)) {
      try {
        // Any failure here, not-found included, is logged and the URL join below is used instead.
        return super.open(location, relative, cs, realm);
      } catch (Throwable t) {
        Debug.warn(t);
      }
    }
    if (!location.endsWith("/")) {
      location = location + '/';
    }
    return open(location + relative, cs, realm);
  }

  private static final String[] NON_FILE_PROTOCOLS = new String[] {
      "http:", "https:", "ftp:", "zip:", "jar:"
  };
  public static boolean mayBeFile(@NotNull String filename) {
    for (String protocol : NON_FILE_PROTOCOLS) {
      // The check is case sensitive, so "HTTP:x" still counts as a possible file.
      if (filename.startsWith(protocol)) {
        return false;
      }
    }
    return true;
  }

  private static boolean mayBeUrl(@NotNull String filename) {
    return filename.indexOf(':') > 1;
  }

  @Override
  public boolean canHandleCaseInsensitivity() {
    // Unlike FileOpener, this class reports that it cannot handle case insensitivity.
    return false;
  }

}
