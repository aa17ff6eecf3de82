/*
 * Locates one string inside a name table's string storage.
 */
package de.torrino.ac.fonts;

interface NameEntry {

  int getOffset();

  int getLength();
}
