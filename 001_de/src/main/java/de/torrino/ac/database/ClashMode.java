package de.torrino.ac.database;

/**
 * Does this clashable allow clashes in a collection with others?
 */

public enum ClashMode {

  /** This kind of objects cannot clash in a collection. */
  NoClash,
  /** This kind of objects may clash in a collection. */
  AllowedClash,
  /** This kind of objects must not clash in a collection. */
  ForbiddenClash
}
