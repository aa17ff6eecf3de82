/*
 * Orders table directory records by ascending file offset, so readTables can visit tables while
 * only moving forward.
 */
package de.torrino.ac.fonts;

import java.util.Comparator;

final class TableRecordComparator implements Comparator<TableRecord> {
  @Override
  public int compare(TableRecord t, TableRecord t1) {
    final int i_languageId = t.offset;
    final int j_languageId = t1.offset;
    return i_languageId < j_languageId ? -1 : (i_languageId == j_languageId ? 0 : 1);

  }
}
