/*
 * Default factory returning a new string group with the given code and an empty value.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.GroupValue;
import unnamed.StringGroupValue;

final class EmptyStringFactory implements GroupFactory {
  @Override
  public GroupValue create(final short code, final Document drawing) {
    return new StringGroupValue(code, "");
  }
}
