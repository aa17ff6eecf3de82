package de.torrino.ac.db.eed;

/**
 * Helper class for extended entity data.
 */
public class ExtendedDataHelper {
  /**
   * Private so the class cannot be instantiated; it declares no other members.
   */
  private ExtendedDataHelper() {
    // empty.
  }
}
