package de.torrino.util.io;

import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * A {@link LocationOpener} which also opens entries of ZIP archives, named like the ids of
 * {@link ZipLocationInfoWrapper} (archive name, <code>!/</code>, entry name).
 * Other names are handed to the wrapped opener, which also opens the archives.
 */
public class ZipLocationOpenerWrapper implements LocationOpener {
  @NotNull
  private final LocationOpener wrapped;

  /**
   * @param wrapped the opener for everything outside of archives
   */
  public ZipLocationOpenerWrapper(@NotNull LocationOpener wrapped) {
    this.wrapped = wrapped;
  }

  @NotNull
  @Override
  public LocationInfo open(@NotNull String name, @NotNull CaseSettings cs, @NotNull Realm realm) throws IOException {
    // Splits at the first separator only, so x.zip!/y.zip!/z opens entry y.zip!/z of x.zip.
    final int sep = name.indexOf(ZipLocationInfoWrapper.ENTRY_SEPARATOR);
    if (sep < 0) {
      return this.wrapped.open(name, cs, realm);
    }
    // The archive is opened with strict case. cs only affects the entry names inside it.
    final LocationInfo archive = this.wrapped.open(name.substring(0, sep), CaseSettings.Strict, realm);
    final String entryName = name.substring(sep + ZipLocationInfoWrapper.ENTRY_SEPARATOR.length());
    // Only NameCaseInsensitive makes entry names match case insensitive.
    final LocationInfo entry = new ZipLocationInfoWrapper(archive, entryName, cs == CaseSettings.NameCaseInsensitive);
    // make sure the entry exists
    entry.openLocation().close();
    return entry;
  }

  @NotNull
  @Override
  public LocationInfo open(@NotNull String location, @NotNull String relative, @NotNull CaseSettings cs, @NotNull Realm realm)
      throws IOException {
    if (!location.contains(ZipLocationInfoWrapper.ENTRY_SEPARATOR)) {
      return this.wrapped.open(location, relative, cs, realm);
    }
    // Appends to the whole location, so a.zip!/d/ with x gives a.zip!/d/x, and a.zip!/d/e.sat
    // gives a.zip!/d/e.sat/x.
    return open(location.endsWith("/") ? location + relative : location + '/' + relative, cs, realm);
  }

  @Override
  public boolean canHandleCaseInsensitivity() {
    return this.wrapped.canHandleCaseInsensitivity();
  }
}
