/*
 * Raw Comparator ordering strings with String.compareToIgnoreCase; a non-String argument fails the
 * cast with ClassCastException.
 */
package unnamed;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {
  public int compareIgnoreCase(String o1, String o2) {
    return o1.compareToIgnoreCase(o2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareIgnoreCase((String) o1, (String) o2);
  }
}
