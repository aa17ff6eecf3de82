/*
 * Default factory that always returns a float group with code 50 and value 45.0, whatever code is
 * passed.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.FloatElement;
import unnamed.GroupValue;

final class JogAngleFactory implements GroupFactory {
  @Override
  public GroupValue create(final short code, final Document drawing) {
    return new FloatElement((short)50, 45.0);
  }
}
