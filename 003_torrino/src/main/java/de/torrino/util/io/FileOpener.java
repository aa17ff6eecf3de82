/*
 * Opens local file locations as FileLocationInfo. The exact path is tried first. On non-DOS
 * systems with the NameCaseInsensitive setting, the parent directory is then scanned for a name
 * that matches ignoring case. The two-argument open joins location and relative and calls the
 * one-argument open.
 */
package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link LocationOpener} implementation for file locations.
 *
 */
public class FileOpener implements LocationOpener {

  public FileOpener() {
  }

  @NotNull
  @Override
  public LocationInfo open(@NotNull String name, @NotNull CaseSettings cs, @NotNull Realm realm) throws IOException {
    // Rejects a non-local realm before touching the file system.
    if (!realm.isLocal()) {
      throw new IOException(
          String.format(
              "Unsupported realm %s for file opener!",
              realm
          )
      );
    }
    LocationInfo result = openFile(new File(name), cs);
    if (result == null) {
      // open never returns null; a location that is not found becomes FileNotFoundException.
      throw new FileNotFoundException(name);
    }
    return result;
  }

  @Nullable
  protected static LocationInfo openFile(@NotNull File file, @NotNull CaseSettings cs) {
    try {
      if (file.exists() && file.isFile()) {
        Debug.message("Opening location for %0 with %1 ...", file, cs);
        // The case flag comes from the platform here, not from cs.
        return new FileLocationInfo(file, Utility.areWeOnDOS());
      }
      // check only if we have to tolerate case insenshitive filenames
      if (Utility.areWeOnDOS() || cs != CaseSettings.NameCaseInsensitive) {
        return null;
      }
      // Search by name
      File parent = file.getParentFile();
      // Only the file name is compared in lower case, so the parent path must exist exactly as
      // written.
      final String fileName = file.getName().toLowerCase();
      if (parent != null && parent.exists() && parent.isDirectory()) {
        // look in directory for filenames matching when lowercased
        File[] fl = parent.listFiles((dir, name) -> name.toLowerCase().equals(fileName));
        // listFiles() can return null on an I/O error. This is treated as no match.
        if (fl != null && fl.length > 0) {
          // With several matches, such as "A.dxf" and "a.DXF", the first one listed is used; its
          // order depends on the file system.
          return new FileLocationInfo(fl[0], true);
        }
      }
      return null;
    } catch (SecurityException ex) {
      // A denied file access yields null, which open turns into FileNotFoundException.
      Debug.warn(ex);
      return null;
    }
  }

  @NotNull
  @Override
  public LocationInfo open(
      @NotNull String location,
      @NotNull String relative,
      @NotNull CaseSettings cs,
      @NotNull Realm realm)
      throws IOException {
    File locFile = new File(location);
    // An existing directory is joined with the platform separator; otherwise '/' is used, so
    // "dir/" plus "x.dxf" gives "dir/x.dxf".
    if (locFile.exists() && locFile.isDirectory()) {
      return open(location + File.separatorChar + relative, cs, realm);
    }
    // strip ending slash
    if (location.endsWith("/")) {
      location = location.substring(0, location.length() - 1);
    }
    return open(location + '/' + relative, cs, realm);
  }

  @Override
  public boolean canHandleCaseInsensitivity() {
    return true;
  }
}
