/*
 * Orders name entries by ascending storage offset. Equal offsets compare as 0.
 */
package de.torrino.ac.fonts;

import java.util.Comparator;

final class NameEntryComparator implements Comparator<NameEntry> {
  @Override
  public int compare(NameEntry t, NameEntry t1) {
    final int i_offset = t.getOffset();
    final int j_offset = t1.getOffset();
    return i_offset < j_offset ? -1 : (i_offset == j_offset ? 0 : 1);
  }
}
