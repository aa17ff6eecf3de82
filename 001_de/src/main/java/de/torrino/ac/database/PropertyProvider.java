/*
 * Extends ObjectLookup with three factory methods, each building an object from a document and a
 * name.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * An interface for creating properties.
 */
public interface PropertyProvider extends ObjectLookup {

  EntityBase<?> createHandle(Document document, String name);

  SymbolTableRecord<?> createSlot(Document document, String name);

  NamedEntity createValue(Document document, String name);
}
