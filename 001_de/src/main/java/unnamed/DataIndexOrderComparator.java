/*
 * Orders DataIndex entries by ascending localOffset; the raw compare casts both arguments to
 * DataIndex.
 */
package unnamed;

import java.util.Comparator;

final class DataIndexOrderComparator implements Comparator {
  public int compareByLocalOffset(DataIndex o1, DataIndex o2){
    return Integer.compare(o1.localOffset, o2.localOffset);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByLocalOffset((DataIndex) o1, (DataIndex) o2);
  }
}
