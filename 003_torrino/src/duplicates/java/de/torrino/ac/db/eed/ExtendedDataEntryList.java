package de.torrino.ac.db.eed;

import de.torrino.annotation.NotNull;

/**
 * An EED list node.
 */
public interface ExtendedDataEntryList extends ExtendedDataEntry, Iterable<ExtendedDataEntry> {
  /**
   * Gets the sub-entries of this list.
   *
   * @return the sub entries.
   */
  @Override
  @NotNull
  ExtendedDataEntry[] getSubEntries();

  /**
   * Add this sub-entry to the end of this list.
   *
   * @param subentry the sub-entry to add.
   */
  void addSubEntry(@NotNull ExtendedDataEntry subentry);

  /**
   * Clears the list of sub-entries.
   * Any later references to those entries
   * are not valid any more.
   */
  void clear();
}
