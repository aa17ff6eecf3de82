package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collection;

/**
 * A {@link LocationInfo} class implementation backed with a file.
 *
 */
public class FileLocationInfo implements LocationInfo {
  @NotNull
  private final File file;
  /**
   * Only reported and handed on to infos created by find(). find() decides its own lookup rules
   * through Utility.areWeOnDOS().
   */
  private final boolean caseInsensitive;

  /**
   * Create an info object for a file.
   *
   * @param file the file object
   * @param caseInsensitive <code>true</code> when filename matching is case insensitive, otherwise <code>false</code>
   */
  public FileLocationInfo(@NotNull File file, boolean caseInsensitive) {
    this.file = file;
    this.caseInsensitive = caseInsensitive;
  }

  /**
   * Create an info object for a file.
   * Case insensitive is set according to {@link Utility#areWeOnDOS()}.
   *
   * @param file the file object
   */
  public FileLocationInfo(@NotNull File file) {
    this(file, Utility.areWeOnDOS());
  }

  /**
   * Create an info object for a file.
   *
   * @param name filepath as string
   * @param caseInsensitive <code>true</code> when filename matching is case insensitive, otherwise <code>false</code>
   */
  public FileLocationInfo(@NotNull String name, boolean caseInsensitive) {
    this(new File(name), caseInsensitive);
  }

  /**
   * Create an info object for a file.
   * Case insensitive is set according to {@link Utility#areWeOnDOS()}.
   *
   * @param name filepath as string
   */
  public FileLocationInfo(@NotNull String name) {
    this(new File(name));
  }

  /**
   * Create a stream to read from the represented location.
   *
   * @return the created stream
   * @throws IOException if opening the location fails
   */
  @NotNull
  @Override
  public InputStream openLocation() throws IOException {
    return new FileInputStream(this.file);
  }

  /**
   * Get the length of the stream if available.
   *
   * @return the number of bytes which can be read from the stream or <code>-1</code> when the length could not be detected
   */
  @Override
  public long getStreamLength() {
    // File.length() gives 0, not -1, for a missing or unreadable file.
    return this.file.length();
  }

  /**
   * Get the ID of the represented location. This could be a normalized filename
   * or a normalized URL.
   *
   * @return the location id as string
   */
  @NotNull
  @Override
  public String getLocationId() {
    // Absolute path, so two infos for the same relative name still get distinct ids when resolved
    // from different working directories.
    return this.file.getAbsolutePath();
  }

  /**
   * Get the URL of the location.
   *
   * @return the normalized URL or <code>null</code> when the URL could not be determined
   */
  @Nullable
  @Override
  public String getLocationUrl() {
    try {
      // A file path normally converts without error, so a null result should be rare.
      return this.file.toURI().toURL().toExternalForm();
    } catch (MalformedURLException ex) {
      Debug.error(ex);
      return null;
    }
  }

  /**
   * Get the list of (parent) environments.
   * For a file the environment is the path of its parent directory.
   *
   * @return the currently available candidate environments
   */
  @NotNull
  @Override
  public Collection<String> getLocationEnv() {
    return Types.asList(this.file.getParent() + File.separator);
  }

  /**
   * Get the location name which was the base for opening the stream.
   *
   * @return the location name
   */
  @NotNull
  @Override
  public String getLocationName() {
    return this.file.getName();
  }

  @Override
  public boolean isCaseInsensitive() {
    return this.caseInsensitive;
  }

  @NotNull
  @Override
  public LocationOpener.Realm getRealm() {
    return LocationOpener.Realm.Local;
  }

  @Override
  @Nullable
  public LocationInfo find(@NotNull FilePath relative) {
    // Lookup order: the absolute path itself, then the path relative to this file's directory,
    // then only the base name in that directory.
    File f = null;
    if (relative.isAbsolute()) {
      // With a drive, or on DOS, the absolute path is taken literally and must exist.
      if (Utility.areWeOnDOS() || relative.getDrive() != null) {
        f = new File(relative.getPath());
        if (!f.exists()) {
          f = null;
        }
      } else {
        try {
          // Without a drive on other systems, the path is walked case-insensitively from the first
          // file system root.
          f = toFileIgnoreCase(File.listRoots()[0], relative);
        } catch (ArrayIndexOutOfBoundsException ex) {
          Debug.warn(ex);
        }
      }
    }
    if (f == null) {
      File parent = this.file.getParentFile();
      if (parent != null) {
        // Absolute paths skip the relative walk and go straight to the base name fallback.
        if (!relative.isAbsolute()) {
          if (Utility.areWeOnDOS()) {
            f = toFile(parent, relative);
          } else {
            f = toFileIgnoreCase(parent, relative);
          }
        }
        if (f == null) {
          // seek file only by name
          if (Utility.areWeOnDOS()) {
            // This file may not exist. The check before returning catches that.
            f = new File(parent, relative.getBaseName());
          } else {
            f = findFileIgnoreCase(parent, relative.getBaseName());
          }
        }
      }
    }
    // The found info inherits this info's case flag, not one derived from how it was found.
    return (f == null || !f.exists()) ? null : new FileLocationInfo(f, this.caseInsensitive);
  }

  @Nullable
  private static File toFile(@NotNull File parent, @NotNull FilePath relativePath) {
    File f = parent;
    for (String part : relativePath.getPathItems()) {
      f = new File(f, part);
      if (!f.exists()) {
        Debug.warn("Not existing: %0", f);
        return null;
      }
    }
    return f;
  }

  @Nullable
  private static File toFileIgnoreCase(@NotNull File parent, @NotNull FilePath relativePath) {
    // A drive cannot be matched by walking directory listings.
    assert relativePath.getDrive() == null;
    File f = parent;
    for (String part : relativePath.getPathItems()) {
      f = findFileIgnoreCase(f, part);
      if (f == null) {
        return null;
      }
    }
    return f;
  }

  @Nullable
  private static File findFileIgnoreCase(@NotNull File folder, @NotNull String name) {
    // null when folder is not a directory or cannot be listed.
    File[] fl = folder.listFiles();
    if (fl == null) {
      return null;
    }
    // When several names differ only in case, the first in listing order wins, and that order is
    // not defined.
    for (File f2 : fl) {
      if (name.equalsIgnoreCase(f2.getName())) {
        return f2;
      }
    }
    return null;
  }

}
