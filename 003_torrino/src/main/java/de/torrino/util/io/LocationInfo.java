package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Information about a location (file, URL, archive entry) from which data is read.
 */
public interface LocationInfo {
  /**
   * A location which is nowhere, used when a stream comes without location.
   */
  LocationInfo NOWHERE = new NameLocationInfo("");

  /**
   * Create a stream to read from the represented location.
   *
   * @return the created stream
   * @throws IOException if opening the location fails
   */
  @NotNull
  InputStream openLocation() throws IOException;

  /**
   * Get the length of the stream if available.
   *
   * @return the number of bytes which can be read from the stream or <code>-1</code> when the length could not be detected
   */
  long getStreamLength();

  /**
   * Get the ID of the represented location. This could be a normalized filename
   * or a normalized URL.
   *
   * @return the location id as string
   */
  @NotNull
  String getLocationId();

  /**
   * Get the URL of the location.
   *
   * @return the normalized URL or <code>null</code> when the URL could not be determined
   */
  @Nullable
  String getLocationUrl();

  /**
   * Get the list of (parent) environments.
   *
   * @return the currently available candidate environments
   */
  @NotNull
  Collection<String> getLocationEnv();

  /**
   * Get the location name which was the base for opening the stream.
   *
   * @return the location name
   */
  @NotNull
  String getLocationName();

  /**
   * @return <code>true</code> when name matching is case insensitive for this location
   */
  boolean isCaseInsensitive();

  /**
   * @return the realm of this location
   */
  @NotNull
  LocationOpener.Realm getRealm();

  /**
   * Find another location relative to this one.
   *
   * @param relative the path of the other location
   * @return the found location or <code>null</code> if there is none
   */
  @Nullable
  LocationInfo find(@NotNull FilePath relative);
}
