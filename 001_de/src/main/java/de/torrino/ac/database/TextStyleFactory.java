/*
 * Default factory for DIMTXSTY that returns an object group referring to the drawing's standard
 * style under the given code.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.GroupValue;
import unnamed.ObjectValue;

final class TextStyleFactory implements GroupFactory {
  @Override
  public GroupValue create(final short code, final Document drawing) {
    return new ObjectValue(code, drawing.getStandardStyle());
  }
}
