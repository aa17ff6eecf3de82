/*
 * Parses a version string of integers separated by dots or underscores and orders versions field
 * by field.
 */
package unnamed;

import java.util.regex.Pattern;

public class Version implements Comparable {
  private static final Pattern separatorPattern = Pattern.compile("\\.|_");
  private final int[] parts;

  public Version(String version) {
    String[] fields = separatorPattern.split(version);
    parts = new int[fields.length];
    for (int i = 0; i < fields.length; i++) {
      parts[i] = Integer.parseInt(fields[i]);
    }
  }

  /**
   * Returns the first nonzero field difference, else the difference in length. For 1.8 against
   * 1.8.0 the result is -1, so a longer version with the same prefix counts as newer; 1.10 against
   * 1.9 gives 1.
   */
  public int compareVersion(Version other) {
    int minLen = Math.min(parts.length, other.parts.length);
    for (int i = 0; i < minLen; i++) {
      int diff = parts[i] - other.parts[i];
      if (diff != 0) {
        return diff;
      }
    }
    return parts.length - other.parts.length;
  }

  @Override
  public int compareTo(Object other) {
    return compareVersion((Version)other);
  }
}
