/*
 * Holds a property ID as an Integer and, when the base class asks for the ID, writes it as a
 * 32-bit int under group 95.
 */
package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * ID property with 32-bit int ID.
 */
public class IntIdProperty
    extends AbstractBasicIdProperty<Integer>
{
  /**
   * The constructor is package-private, so instances are created only from within this package.
   */
  IntIdProperty(@NotNull Integer id) {
    super(id);
  }

  // ****************************************************************************
  // AbstractIdProperty implementation
  // ****************************************************************************

  @Override
  protected void writeId(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The ID goes out as a numeric group here, whereas NameIdProperty writes its ID as text under
    // code 1.
    writer.writeInt32(ID_GROUP, id);
  }

  // ****************************************************************************
  // constants
  // ****************************************************************************

  /**
   * The group code for the ID.
   */
  public static final short ID_GROUP = 95;
}
