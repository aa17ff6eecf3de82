package de.torrino.ac.database;

import de.torrino.autocad.AcadVersion;

/**
 * Chooses the entry to use for a given version and bigFont setting.
 */
interface EntrySelector {
  NamedEntry select(AcadVersion version, boolean bigFont);
}
