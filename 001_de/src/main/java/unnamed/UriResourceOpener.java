package unnamed;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class UriResourceOpener extends FileResourceOpener {
  /**
   * Prefix checks are case sensitive, so e.g. "HTTP:" or "file:" paths count as local.
   */
  private static final String[] PROTOCOL_PREFIXES = {"http:", "https:", "ftp:", "zip:", "jar:"};

  @Override
  public ResourceLocation open(String uri, MatchMode matching, Scope scope) throws FileNotFoundException {
    ResourceLocation result = null;

    if (scope.isLocal()) {
      if (isLocalPath(uri)) {
        // A local miss falls through to URI handling rather than failing at once.
        result = findFile(new File(uri), matching);
      }
    }

    if (result == null) {
      if (!hasScheme(uri)) throw new FileNotFoundException(uri);
      // Every backslash and every "zip:" occurrence is replaced, not only the leading one.
      uri = uri.replace('\\', '/').replace("zip:", "jar:"); // for convenience, allow windows-style file URLs and allow the use of zip: urls
      URI u;
      try {
        u = new URI(uri);
      } catch (URISyntaxException ex) {
        Debug.c(ex);
        throw new FileNotFoundException(uri);
      }
      try {
        result = new UrlResource(u.toURL());
      } catch (MalformedURLException | IllegalArgumentException | NullPointerException ex) {
        Debug.c(ex); // e.g. protocol not found etc
        throw new FileNotFoundException(uri);
      }
    }

    return result;
  }

  @Override
  public ResourceLocation open(String folder, String subPath, MatchMode matching, Scope scope) throws FileNotFoundException {
    // if the folder exists, fallback to the file name based implementation.
    // Where will we find a file start with "https:" if not in a virtual file system?
    if (scope.isLocal()) {
      if (isLocalPath(folder)) {
        try {
          return super.open(folder, subPath, matching, scope);
        } catch (Throwable ex) {
          Debug.c(ex);
        }
      }
    }

    if (!folder.endsWith("/")) folder = folder + "/";
    return open(folder + subPath, matching, scope);
  }

  public static boolean isLocalPath(String uri) {
    for (String p : PROTOCOL_PREFIXES) {
      if (uri.startsWith(p)) {
        return false;
      }
    }
    return true;
  }

  private static boolean hasScheme(String uri) {
    final int i = uri.indexOf(':');
    // A drive path like "C:\x" has its colon at index 1, so it is not taken as a scheme.
    return i > 1; // at least two characters must precede the colon
  }

  @Override
  public boolean isAvailable() {
    return false;
  }
}
