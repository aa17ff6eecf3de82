package de.torrino.ac.database;

import de.torrino.autocad.EntityType;

/**
 * Chooses the entry to use for a given version and bigFont setting.
 */
interface EntrySelector {
  NamedEntry select(EntityType version, boolean bigFont);
}
