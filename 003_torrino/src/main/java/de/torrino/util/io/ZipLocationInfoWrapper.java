package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A {@link LocationInfo} for an entry of a ZIP archive, the archive being another location.
 * Its id is the id of the archive, followed by <code>!/</code> and the entry name.
 */
public class ZipLocationInfoWrapper implements LocationInfo {
  /**
   * Separates archive and entry name in ids.
   */
  static final String ENTRY_SEPARATOR = "!/";

  @NotNull
  private final LocationInfo archive;
  @NotNull
  private final String entryName;
  private final boolean caseInsensitive;
  /**
   * Stays -1 until the entry is opened under this wrapper's own name.
   */
  private long streamLength = -1;

  /**
   * @param archive         location of the ZIP archive
   * @param entryName       name of the entry in the archive
   * @param caseInsensitive <code>true</code> when entry names are matched case insensitive
   */
  public ZipLocationInfoWrapper(@NotNull LocationInfo archive, @NotNull String entryName, boolean caseInsensitive) {
    this.archive = archive;
    this.entryName = entryName;
    this.caseInsensitive = caseInsensitive;
  }

  /**
   * Open the archive and move to the entry with the given name.
   *
   * @return the archive stream positioned at the entry, or <code>null</code> (archive closed) if there is no such entry
   */
  @Nullable
  private ZipInputStream openEntry(@NotNull String name) throws IOException {
    // The archive is read from its start on every call, and entries are scanned in order.
    final ZipInputStream zis = new ZipInputStream(this.archive.openLocation());
    try {
      for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
        if (!entry.isDirectory() &&
            (this.caseInsensitive ? name.equalsIgnoreCase(entry.getName()) : name.equals(entry.getName()))) {
          // Lookups from find use other names and must not record their size here.
          if (name.equals(this.entryName)) {
            this.streamLength = entry.getSize();
          }
          // Returned open and positioned at the entry. The caller owns the stream and must close
          // it.
          return zis;
        }
      }
    } catch (IOException | RuntimeException ex) {
      // Closes the archive on any failure before rethrowing, so no stream is left open.
      zis.close();
      throw ex;
    }
    zis.close();
    return null;
  }

  @NotNull
  @Override
  public InputStream openLocation() throws IOException {
    final ZipInputStream zis = openEntry(this.entryName);
    if (zis == null) {
      // A missing entry is reported with the full id, archive and entry name.
      throw new FileNotFoundException(getLocationId());
    }
    return zis;
  }

  /**
   * @return the entry size once the location was opened, otherwise <code>-1</code>
   */
  @Override
  public long getStreamLength() {
    return this.streamLength;
  }

  @NotNull
  @Override
  public String getLocationId() {
    return this.archive.getLocationId() + ENTRY_SEPARATOR + this.entryName;
  }

  @Nullable
  @Override
  public String getLocationUrl() {
    final String url = this.archive.getLocationUrl();
    // Gives the jar form archive URL, !/, entry name. It is null when the archive has no URL.
    return url != null ? "jar:" + url + ENTRY_SEPARATOR + this.entryName : null;
  }

  @NotNull
  @Override
  public Collection<String> getLocationEnv() {
    // The environment is the entry's directory inside the archive, e.g. id!/parts/ for entry
    // parts/a.sat.
    return Collections.singletonList(this.archive.getLocationId() + ENTRY_SEPARATOR + getEntryDirectory());
  }

  @NotNull
  @Override
  public String getLocationName() {
    return this.entryName.substring(this.entryName.lastIndexOf('/') + 1);
  }

  @Override
  public boolean isCaseInsensitive() {
    return this.caseInsensitive;
  }

  @NotNull
  @Override
  public LocationOpener.Realm getRealm() {
    return this.archive.getRealm();
  }

  /**
   * Looks in the archive: first for the path relative to the directory of this entry, then for the
   * base name in that directory. If the archive holds neither, the path is searched relative to the
   * archive itself.
   */
  @Nullable
  @Override
  public LocationInfo find(@NotNull FilePath relative) {
    final String directory = getEntryDirectory();
    final Deque<String> items = new ArrayDeque<>();
    // An absolute path skips the relative candidate and is tried only by base name, then next to
    // the archive.
    if (!relative.isAbsolute()) {
      // Skips the empty item that the split of an empty directory gives.
      for (String item : directory.split("/")) {
        if (!item.isEmpty()) {
          items.addLast(item);
        }
      }
      for (String item : relative.getPathItems()) {
        if ("..".equals(item)) {
          // Dot-dot removes the last item. At the archive root it does nothing, e.g. directory a/
          // with ../b/c.sat gives b/c.sat.
          items.pollLast();
        } else {
          items.addLast(item);
        }
      }
    }
    final String[] candidates = {
        relative.isAbsolute() ? null : String.join("/", items),
        directory + relative.getBaseName()
    };
    try {
      for (String candidate : candidates) {
        final ZipInputStream zis = candidate != null ? openEntry(candidate) : null;
        if (zis != null) {
          // This only checks existence. The new wrapper opens the archive again when it is used.
          zis.close();
          return new ZipLocationInfoWrapper(this.archive, candidate, this.caseInsensitive);
        }
      }
    } catch (IOException ex) {
      // An unreadable archive falls back to the search next to it.
      Debug.warn(ex);
    }
    // Resolved relative to the archive's location, not inside the archive.
    return this.archive.find(relative);
  }

  /**
   * @return directory of the entry in the archive, ending with a slash, or an empty string
   */
  @NotNull
  private String getEntryDirectory() {
    // For example, parts/a.sat gives parts/ and a.sat gives an empty string.
    return this.entryName.substring(0, this.entryName.lastIndexOf('/') + 1);
  }

  @Override
  public String toString() {
    return getLocationId();
  }
}
