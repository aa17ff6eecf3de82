package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlResource implements ResourceLocation {
  private final URL url;
  /**
   * Cached only for length queries; openStream always opens a fresh connection.
   */
  private URLConnection connection;

  public UrlResource(URL url) {
    this.url = url;
  }

  protected URLConnection getConnection(boolean forceNew) throws IOException {
    if (forceNew || connection == null) {
      connection = url.openConnection();
    }
    return connection;
  }

  @Override
  public InputStream openStream() throws IOException {
    return getConnection(true).getInputStream();
  }

  @Override
  public long getLength() {
    try {
      // Gives -1 when the length is unknown, larger than Integer.MAX_VALUE, or the connection
      // cannot be opened.
      return getConnection(false).getContentLength();
    } catch (IOException e) {
      return -1;
    }
  }

  @Override
  public String getName() {
    return url.toExternalForm();
  }

  @Override
  public String getAlias() {
    return url.toExternalForm();
  }

  @Override
  public String getDisplayName() {
    final String path = url.getPath();
    // The last path segment; empty when the path ends with '/'.
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public boolean exists() {
    return false;
  }

  @Override
  public Scope getScope() {
    return UriResourceOpener.isLocalPath(url.toString()) ? Scope.Local : Scope.Remote;
  }

  @Override
  public ResourceLocation resolve(ResourcePath childId) {
    // The child is resolved next to this resource: the base is the URL without its last segment.
    // For a relative child, "." is skipped, ".." drops the last segment and stops once no '/' is
    // left, and any other segment is appended after '/'.
    final String base = url.toExternalForm().substring(0, url.toExternalForm().lastIndexOf('/'));
    if (!childId.isAbsolute()) {
      String localUrl = base;
      segmentLoop:
      for (String segment : childId.getSegments()) {
        switch (segment) {
          case ".": break;
          case "..": {
            int ds = localUrl.lastIndexOf('/');
            if (ds < 0) break segmentLoop; // we cannot go higher than the right side of the host
            localUrl = localUrl.substring(0, ds);
            break;
          }
          default: localUrl += '/' + segment; break;
        }
      }
      ResourceLocation se = resolveUrl(localUrl);
      // When the built location does not resolve, the child name is appended directly instead.
      if (se != null) return se;
    }

    // Try the simple way
    return resolveUrl(base + '/' + childId.getName());
  }

  private ResourceLocation resolveUrl(String uriString) {
    try {
      URL subUrl = new URL(uriString);
      ResourceLocation r = new UrlResource(subUrl);
      // A location counts as resolvable only when its content length is known, which opens a
      // connection.
      if (r.getLength() == -1) r = null;
      return r;
    } catch (MalformedURLException ex) {
      Debug.b(ex);
      return null;
    }
  }
}
