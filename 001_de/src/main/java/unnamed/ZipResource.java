/*
 * Represents one entry inside a ZIP archive that is itself reached through a parent
 * ResourceLocation. To open the entry, it reopens the parent stream and scans the archive in
 * sequence until an entry name matches, optionally ignoring case. The found entry and its stream
 * are cached for the length and existence checks. resolve finds a sibling or relative entry
 * through a name index of the whole archive, built on first use, and falls back to the parent's
 * resolve when nothing matches.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipResource implements ResourceLocation {
  private static final String separatorRegex = Pattern.quote("/");

  private final ResourceLocation parent;
  private final String entryPath;
  private final boolean ignoreCase;

  /**
   * openEntry sets currentEntry and currentStream together; resolve clears both before it builds
   * the index.
   */
  private ZipEntry currentEntry;
  private ZipInputStream currentStream;
  private Map<String, String> entryNames;

  public ZipResource(ResourceLocation parent, String entryPath, boolean ignoreCase) {
    this.parent = parent;
    this.entryPath = entryPath;
    this.ignoreCase = ignoreCase;
  }

  /**
   * With forceOpen false, a cached entry is reused and its stream returned as it is; otherwise the
   * archive is scanned again from the start. The returned stream is positioned at the entry's
   * data, and a missing entry throws FileNotFoundException carrying the zip: name.
   */
  private InputStream openEntry(boolean forceOpen) throws IOException {
    if (!forceOpen) {
      if (currentEntry != null) {
        return currentStream;
      }
    }

    InputStream in = parent.openStream();
    ZipInputStream zipStream = new ZipInputStream(in);
    ZipEntry entry;
    while ((entry = zipStream.getNextEntry()) != null) {
      if (ignoreCase ? entry.getName().equalsIgnoreCase(entryPath)
                     : entry.getName().equals(entryPath))
      {
        currentEntry = entry;
        currentStream = zipStream;
        return zipStream;
      }
    }

    throw new FileNotFoundException(getName());
  }

  @Override
  public InputStream openStream() throws IOException {
    // Rescans every time, so each caller gets a stream at the start of the entry's data.
    return openEntry(true);
  }

  @Override
  public long getLength() {
    try {
      openEntry(false);
    } catch (IOException ignored) {  // NOSONAR
    }

    // getSize is -1 when the local header does not record the size, as with streamed entries; a
    // missing entry also gives -1.
    return currentEntry != null ? currentEntry.getSize() : -1;
  }

  @Override
  public String getName() {
    // Example: parent alias /data/a.zip and entry dir/b.txt give zip:/data/a.zip!/dir/b.txt, the
    // form ZipResourceFactory splits again at the last !/.
    String parentName = parent.getAlias();
    if (parentName == null) {
      parentName = parent.getName();
    }
    return "zip:" + parentName + "!/" + entryPath;
  }

  @Override
  public String getAlias() {
    return getName();
  }

  @Override
  public String getDisplayName() {
    // Takes the part after the last / or \, so dir/b.txt and dir\b.txt both give b.txt. A name
    // without a separator is kept whole, because -1 + 1 is 0.
    int ofs = Math.max(entryPath.lastIndexOf('\\'), entryPath.lastIndexOf('/'));
    return entryPath.substring(ofs + 1);
  }

  @Override
  public boolean exists() {
    try {
      openEntry(false);
      return true;
    } catch (IOException ignored) {  // NOSONAR
      return false;
    }
  }

  @Override
  public Scope getScope() {
    return parent.getScope();
  }

  @Override
  public ResourceLocation resolve(ResourcePath other) {
    // This entry's own path split into segments: the last is its file name, the others its
    // directory.
    String[] pathSegments = entryPath.split(separatorRegex);

    // The name index is built once per instance. With ignoreCase the keys are lower-cased and map
    // to the real names. An IOException during the scan is only logged and leaves whatever was
    // indexed so far.
    if (entryNames == null) {
      currentEntry = null;
      currentStream = null;
      entryNames = new HashMap<>();
      try {
        InputStream in = parent.openStream();
        ZipInputStream inStream = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = inStream.getNextEntry()) != null) {
          String entryName = entry.getName();
          if (ignoreCase) {
            entryNames.put(entryName.toLowerCase(), entryName);
          } else {
            entryNames.put(entryName, entryName);
          }
        }
      } catch (IOException ex) {
        Debug.error(ex);
      }
    }

    // Relative resolution walks other's segments from this entry's directory. A . is skipped, and
    // a .. drops a segment or, when none is left, stops the walk. Any other segment is appended,
    // and the joined path must be in the index, or the walk is abandoned. Example: from a/b/c.txt,
    // ../d/e.txt looks up a/d and then a/d/e.txt.
    if (!other.isAbsolute() && pathSegments.length > 1) {
      LinkedList<String> ownPathSegements = new LinkedList<>(CollectionUtil.asList(pathSegments, 0, pathSegments.length - 1));

      outer:
      for (String otherSegment : other.getSegments()) {
        switch (otherSegment) {
          case ".":
            continue;
          case "..":
            if (ownPathSegements.isEmpty()) {
              break outer;
            } else {
              ownPathSegements.removeLast();
              break;
            }
          default:
            ownPathSegements.add(otherSegment);
            String key = CollectionUtil.join("/", ownPathSegements);
            if (ignoreCase) {
              key = key.toLowerCase();
            }
            if (!entryNames.containsKey(key)) {
              ownPathSegements.clear();
              break outer;
            }
        }
      }

      // A list that is not empty means the walk was not abandoned; the remaining path is looked up
      // again to get the archive's real spelling.
      if (!ownPathSegements.isEmpty()) {
        String key = CollectionUtil.join("/", ownPathSegements);
        if (ignoreCase) {
          key = key.toLowerCase();
        }

        String newPath = entryNames.get(key);
        if (newPath != null) {
          return new ZipResource(parent, newPath, ignoreCase);
        }
      }
    }

    // Replace the last segment of the own path by the other's name
    if (pathSegments.length > 1) {
      // Example: own path a/b/c.txt and other name d.txt look up a/b/d.txt.
      pathSegments[pathSegments.length - 1] = other.getName();
      String key = CollectionUtil.join("/", pathSegments);
      if (ignoreCase) {
        key = key.toLowerCase();
      }
      String newFile = entryNames.get(key);
      if (newFile != null) {
        return new ZipResource(parent, newFile, ignoreCase);
      }
    }

    // The last try inside the archive treats other's name as a top-level entry.
    String key = other.getName();
    if (ignoreCase) {
      key = key.toLowerCase();
    }
    String newFile = entryNames.get(key);
    if (newFile != null) {
      return new ZipResource(parent, newFile, ignoreCase);
    }

    // Nothing in the archive matched, so the parent resolves the path in its own terms.
    return parent.resolve(other);
  }
}
