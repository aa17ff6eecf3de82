package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * An interface for creating properties.
 */
public interface PropertyProvider extends BaseProvider {

  /**
   * Each factory method builds its object for the given document and name.
   */
  DbObject<?> createHandle(Document document, String name);

  PropertySlot<?> createSlot(Document document, String name);

  PropertyValue createValue(Document document, String name);
}
