/*
 * Orders DWG object readers by comparing their Priority values with compareTo. Readers with equal
 * priority compare as zero.
 */
package unnamed;

import java.util.Comparator;

final class PriorityComparator implements Comparator<DwgObjectReader> {
  public int comparePriority(DwgObjectReader first, DwgObjectReader second) {
    return first.getPriority().compareTo(second.getPriority());
  }

  @Override
  public int compare(DwgObjectReader first, DwgObjectReader second) {
    return comparePriority(first, second);
  }
}
