package de.torrino.util.io;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A file path split into its parts, accepting DOS (<code>\</code>) and Unix (<code>/</code>) separators,
 * e.g. as stored in drawings.
 */
public class FilePath {
  private static final Pattern SEPARATORS = Pattern.compile("[\\\\/]+");

  /**
   * Drive like <code>C:</code>, or <code>null</code>.
   */
  @Nullable
  private final String drive;
  private final boolean absolute;
  @NotNull
  private final List<String> pathItems = new ArrayList<>();

  /**
   * @param path the path, e.g. <code>C:\dir\file.shx</code> or <code>../dir/file.shx</code>
   */
  public FilePath(@NotNull String path) {
    // A drive is a letter followed by a colon. It is cut off before the rest is parsed, so
    // "C:dir\f.shx" has drive "C:" but is relative.
    if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
      this.drive = path.substring(0, 2);
      path = path.substring(2);
    } else {
      this.drive = null;
    }
    this.absolute = path.startsWith("\\") || path.startsWith("/");
    // Runs of separators count as one and "." items are dropped, while ".." is kept as an item. A
    // leading separator yields an empty first item, which is skipped. For example, "C:\a//./b\"
    // gives drive C:, absolute, with items a and b.
    for (String item : SEPARATORS.split(path)) {
      if (!item.isEmpty() && !".".equals(item)) {
        this.pathItems.add(item);
      }
    }
  }

  /**
   * @return <code>true</code> if the path starts at a root
   */
  public boolean isAbsolute() {
    return this.absolute;
  }

  /**
   * @return the drive (e.g. <code>C:</code>) or <code>null</code> if the path has none
   */
  @Nullable
  public String getDrive() {
    return this.drive;
  }

  /**
   * @return the path with the separators of this platform
   */
  @NotNull
  public String getPath() {
    return (this.drive != null ? this.drive : "") +
           (this.absolute ? File.separator : "") +
           String.join(File.separator, this.pathItems);
  }

  /**
   * @return the directory and file names of the path, in order
   */
  @NotNull
  public List<String> getPathItems() {
    return Collections.unmodifiableList(this.pathItems);
  }

  /**
   * @return the file name (last item), or an empty string for a path without items
   */
  @NotNull
  public String getBaseName() {
    return this.pathItems.isEmpty() ? "" : this.pathItems.get(this.pathItems.size() - 1);
  }

  @Override
  public String toString() {
    return getPath();
  }
}
