package unnamed;

import java.util.Comparator;

final class PriorityComparator implements Comparator<ObjectReader3> {
  /**
   * Uses the natural order of Priority; ties return zero, and the DXF name and marker play no
   * part.
   */
  public int comparePriority(ObjectReader3 first, ObjectReader3 second) {
    return first.getPriority().compareTo(second.getPriority());
  }

  @Override
  public int compare(ObjectReader3 first, ObjectReader3 second) {
    return comparePriority(first, second);
  }
}
