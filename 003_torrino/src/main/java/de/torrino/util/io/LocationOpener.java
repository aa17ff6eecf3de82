package de.torrino.util.io;

import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Opens locations given by name, e.g. files or URLs.
 */
public interface LocationOpener {

  /**
   * How names are matched.
   */
  enum CaseSettings {
    /** The name has to match exactly. */
    Strict,
    /** The name proper may differ in case. */
    NameCaseInsensitive
  }

  /**
   * Where locations may be searched.
   */
  enum Realm {
    /**
     * Each realm is a pair of flags, local then remote. Everywhere allows both, Local and Remote
     * allow one each, and Nowhere allows no search at all. Nowhere is the realm every
     * NameLocationInfo reports.
     */
    Nowhere(false, false),
    Local(true, false),
    Remote(false, true),
    Everywhere(true, true);

    private final boolean local;
    private final boolean remote;

    Realm(boolean local, boolean remote) {
      this.local = local;
      this.remote = remote;
    }

    /**
     * @return <code>true</code> if local files may be searched
     */
    public boolean isLocal() {
      return this.local;
    }

    /**
     * @return <code>true</code> if remote locations (URLs) may be searched
     */
    public boolean isRemote() {
      return this.remote;
    }
  }

  /**
   * Open a location.
   *
   * @param name  name of the location
   * @param cs    case settings
   * @param realm realm to search in
   * @return the info of the opened location
   * @throws IOException if the location can not be opened
   */
  @NotNull
  LocationInfo open(@NotNull String name, @NotNull CaseSettings cs, @NotNull Realm realm) throws IOException;

  /**
   * Open a location relative to another location.
   *
   * @param location the base location, e.g. a directory
   * @param relative the name relative to the base location
   * @param cs       case settings
   * @param realm    realm to search in
   * @return the info of the opened location
   * @throws IOException if the location can not be opened
   */
  @NotNull
  LocationInfo open(@NotNull String location, @NotNull String relative, @NotNull CaseSettings cs, @NotNull Realm realm)
      throws IOException;

  /**
   * @return <code>true</code> if this opener itself finds names with another case
   * ({@link CaseSettings#NameCaseInsensitive}), so callers need not try case variants
   */
  boolean canHandleCaseInsensitivity();
}
