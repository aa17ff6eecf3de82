/*
 * Holds a property ID as a name string and, when the base class asks for the ID, writes it as a
 * text group under code 1.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * String property with name
 */
public class NameIdProperty
    extends AbstractBasicIdProperty<String>
{
  /**
   * The constructor is package-private, so instances are created only from within this package.
   */
  NameIdProperty(@NotNull String name) {
    super(name);
  }

  // ****************************************************************************
  // AbstractIdProperty implementation
  // ****************************************************************************

  @Override
  protected void writeId(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Unlike IntIdProperty, the ID is written as text, so no numeric conversion takes place.
    writer.write(ID_GROUP, id);
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code for the name.
   */
  public static final short ID_GROUP = 1;
}
