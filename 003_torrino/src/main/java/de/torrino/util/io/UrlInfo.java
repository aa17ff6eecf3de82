/*
 * Wraps a URL as a location. Opening it records the content length the connection reports, ids and
 * names are taken from the URL text and path, and find resolves relative file paths by probing
 * candidate URLs. The length stays -1 until openLocation has run and is replaced on each open, so
 * the result of getStreamLength depends on that order.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Collections;

/**
 * A {@link LocationInfo} backed with a URL.
 */
public class UrlInfo implements LocationInfo {
  @NotNull
  private final URL url;
  private long streamLength = -1;

  /**
   * @param url the URL of the location
   */
  public UrlInfo(@NotNull URL url) {
    this.url = url;
  }

  @NotNull
  @Override
  public InputStream openLocation() throws IOException {
    final URLConnection connection = this.url.openConnection();
    final InputStream stream = connection.getInputStream();
    // The connection reports -1 when the length is unknown, which keeps the unknown marker.
    this.streamLength = connection.getContentLengthLong();
    return stream;
  }

  /**
   * @return the length reported when the location was opened, otherwise <code>-1</code>
   */
  @Override
  public long getStreamLength() {
    return this.streamLength;
  }

  @NotNull
  @Override
  public String getLocationId() {
    return this.url.toExternalForm();
  }

  @NotNull
  @Override
  public String getLocationUrl() {
    return this.url.toExternalForm();
  }

  /**
   * For a URL the environment is the URL of its directory.
   */
  @NotNull
  @Override
  public Collection<String> getLocationEnv() {
    final String id = getLocationId();
    // The result keeps everything through the last slash, e.g. .../dir/a.sat gives .../dir/; an id
    // without a slash gives an empty string.
    return Collections.singletonList(id.substring(0, id.lastIndexOf('/') + 1));
  }

  @NotNull
  @Override
  public String getLocationName() {
    final String path = this.url.getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public boolean isCaseInsensitive() {
    return false;
  }

  @NotNull
  @Override
  public LocationOpener.Realm getRealm() {
    return "file".equals(this.url.getProtocol()) ? LocationOpener.Realm.Local : LocationOpener.Realm.Remote;
  }

  /**
   * Tries the path relative to this URL, then the base name next to it.
   */
  @Nullable
  @Override
  public LocationInfo find(@NotNull FilePath relative) {
    // A path with a drive gets no first candidate. Otherwise its items are joined with slashes,
    // with a leading slash if the path is absolute so that it resolves from the URL root. The base
    // name alone is tried second.
    final String[] candidates = {
        relative.getDrive() == null ? (relative.isAbsolute() ? "/" : "") + String.join("/", relative.getPathItems()) : null,
        relative.getBaseName()
    };
    for (String candidate : candidates) {
      if (candidate == null) {
        continue;
      }
      try {
        final UrlInfo info = new UrlInfo(new URL(this.url, candidate));
        // Opening and closing the stream checks that the candidate exists; any failure moves on to
        // the next candidate.
        info.openLocation().close();
        return info;
      } catch (MalformedURLException ex) {
        Debug.warn(ex);
      } catch (IOException ex) {
        Debug.trace(ex);
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return getLocationId();
  }
}
