/*
 * Chooses which header entry to use for a drawing version and font flag.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

interface EntrySelector {
  NamedEntry select(DrawingVersion version, boolean bigFont);
}
