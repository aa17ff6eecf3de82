/*
 * Splits a path string into its non-empty segments and records whether it starts at a root and,
 * when the case-sensitivity setting is on, a leading drive letter. Splitting tries the platform
 * separator first, then backslash, then slash, keeping the first split that gives more than one
 * piece.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class ResourcePath {
  private final String path;
  private final LinkedList<String> segments;
  private final Character driveLetter;
  private final boolean absolute;

  private static final Predicate<String> NON_EMPTY = new NonEmptyPredicate();

  public ResourcePath(String path) {
    this.path = path;
    String[] segs;
    final String sep = File.separator;
    segs = path.split(Pattern.quote(sep));
    if (segs.length > 1) {
      if (Settings.isCaseSensitive()) {
        // A drive is recognised only when the first segment has a colon at index 1, as in "C:";
        // those two characters are removed, so "C:\x" leaves an empty first segment and counts as
        // absolute.
        if (segs[0].indexOf(':') == 1) {
          driveLetter = segs[0].charAt(0);
          segs[0] = segs[0].substring(2);
        } else {
          driveLetter = null;
        }
      } else {
        driveLetter = null;
      }
    } else {
      segs = path.split(Pattern.quote("\\"));
      if (segs.length == 1) {
        driveLetter = null;
        segs = path.split(Pattern.quote("/"));
      } else {
        if (Settings.isCaseSensitive()) {
          if (segs[0].indexOf(':') == 1) {
            driveLetter = segs[0].charAt(0);
            segs[0] = segs[0].substring(2);
          } else {
            driveLetter = null;
          }
        } else {
          driveLetter = null;
        }
      }
    }
    // Taken before empty segments are filtered out, because a leading separator shows up only as
    // an empty first piece.
    absolute = segs[0].isEmpty();
    segments = Collections2.filter(segs, NON_EMPTY);
    // Example: "" leaves no non-empty segment and is rejected here, so getName can always take the
    // last segment.
    if (segments.isEmpty()) throw new IllegalArgumentException("Not a valid path: " + path);
  }

  public String getPath() {
    return path;
  }

  public String getName() {
    // Last non-empty segment, for example "c" for "a/b/c/".
    return segments.getLast();
  }

  public List<String> getSegments() {
    // Read-only view over the internal list.
    return Collections.unmodifiableList(segments);
  }

  public Character getDriveLetter() {
    return driveLetter;
  }

  public boolean isAbsolute() {
    return absolute;
  }

  @Override
  public String toString() {
    return path;
  }
}
