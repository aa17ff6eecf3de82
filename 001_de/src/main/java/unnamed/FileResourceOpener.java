package unnamed;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileResourceOpener implements ResourceFactory {
  @Override
  public ResourceLocation open(final String path, MatchMode matching, Scope scope) throws IOException {
    // Only local scopes are served here; others are rejected with an IOException.
    if (!scope.isLocal()) throw new IOException(String.format("Unsupported realm %s for file opener!", scope));

    final File f = new File(path);
    ResourceLocation z = findFile(f, matching);
    if (z == null) throw new FileNotFoundException(path);
    return z;
  }

  /**
   * Looks up the given file. If it does not exist and case insensitive matching is requested,
   * searches its parent folder for a file whose name differs only in case.
   *
   * @param f the file to search
   * @param matchMode the match mode
   * @return the {@link ResourceLocation} or null
   */
  protected static ResourceLocation findFile(File f, MatchMode matchMode) {
    try {
      // Simple case - the name matches
      if (f.exists() && f.isFile()) {
        // The flag records whether case-insensitive matching was requested.
        return new FileResource(f, matchMode == MatchMode.NameCaseInsensitive);
      }

      // Otherwise, we may still have to handle case sensitivity
      if (Settings.isCaseSensitive() || matchMode != MatchMode.NameCaseInsensitive) return null; // searching is turned off

      // First, handle case insensitivity
      File parent = f.getParentFile();
      // Lowered once here; the filter lowers each candidate name to compare.
      final String searched = f.getName().toLowerCase();

      if (parent == null || !parent.exists() || !parent.isDirectory()) return null; // not found

      File[] fl = parent.listFiles(new CaseInsensitiveNameFilter(searched));
      assert (fl != null);
      // listFiles gives no defined order, so when several names differ only in case, which one is
      // picked is not defined.
      if (fl.length <= 0) return null; // not found
      return new FileResource(fl[0], true);
    } catch (SecurityException ex) {
      Debug.c(ex);
      return null;
    }
  }


  @Override
  public ResourceLocation open(String folder, String subPath, MatchMode matching, Scope scope) throws IOException {
    final File f = new File(folder);
    // An existing folder is joined with the platform separator; otherwise '/' is used after
    // dropping one trailing slash.
    if (f.exists() && f.isDirectory()) {
      return open(folder + File.separatorChar + subPath, matching, scope);
    }
    if (folder.endsWith("/")) {
      folder = folder.substring(0, folder.length() - 1);
    }
    return open(folder + '/' + subPath, matching, scope);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }
}
