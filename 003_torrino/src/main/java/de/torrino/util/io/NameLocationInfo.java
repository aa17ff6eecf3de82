package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * A {@link LocationInfo} which only has a name, e.g. for streams given directly.
 * It can neither be opened nor be used to find other locations.
 */
public class NameLocationInfo implements LocationInfo {
  @NotNull
  private final String name;

  /**
   * @param name the name of the location
   */
  public NameLocationInfo(@NotNull String name) {
    // NOWHERE uses the empty name.
    this.name = name;
  }

  @NotNull
  @Override
  public InputStream openLocation() throws IOException {
    // There is nothing behind a bare name, so opening always fails, with the name as the message.
    throw new FileNotFoundException(this.name);
  }

  @Override
  public long getStreamLength() {
    // -1 means the length is unknown.
    return -1;
  }

  @NotNull
  @Override
  public String getLocationId() {
    return this.name;
  }

  @Nullable
  @Override
  public String getLocationUrl() {
    return null;
  }

  @NotNull
  @Override
  public Collection<String> getLocationEnv() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public String getLocationName() {
    return this.name;
  }

  @Override
  public boolean isCaseInsensitive() {
    return false;
  }

  @NotNull
  @Override
  public LocationOpener.Realm getRealm() {
    // Nowhere, so no search may start from this location; find accordingly always returns null.
    return LocationOpener.Realm.Nowhere;
  }

  @Nullable
  @Override
  public LocationInfo find(@NotNull FilePath relative) {
    return null;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
