/*
 * Orders BlobPage objects by ascending pageIndex; the raw compare casts both arguments to
 * BlobPage.
 */
package unnamed;

import java.util.Comparator;

final class PageOrderComparator implements Comparator {
  public int compareByIndex(BlobPage o1, BlobPage o2){
    return Integer.compare(o1.pageIndex, o2.pageIndex);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByIndex((BlobPage) o1, (BlobPage) o2);
  }
}
