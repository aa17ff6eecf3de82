package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * DS simple property
 */
public class SimpleProperty implements DxfWriteInterface {
  // ****************************************************************************
  // fields
  // ****************************************************************************

  /**
   * The name of the property
   */
  @NotNull
  private final String name;

  /**
   * The property value
   */
  @NotNull
  private final DsValue<?> value;

  // ****************************************************************************
  // constructor
  // ****************************************************************************

  /**
   * Creates a new instance of a property with given name and value
   *
   * @param name  the name
   * @param value the value
   */
  public SimpleProperty(@NotNull String name, @NotNull DsValue<?> value) {
    // Both fields are final, so a property keeps its name and value for its lifetime.
    this.name = name;
    this.value = value;
  }

  // ****************************************************************************
  // accessors
  // ****************************************************************************

  /**
   * Returns the name of the property.
   *
   * @return the name
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the value of the property.
   *
   * @return the value
   */
  @NotNull
  public DsValue<?> getValue() {
    return value;
  }

  // ****************************************************************************
  // implementation of DxfWriteInterface
  // ****************************************************************************

  /**
   * Prepares the property to get written.
   *
   * @param preparator the preparator
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator preparator) {
    // Preparation is passed on to the value, because only the value can hold handles.
    value.prepareWrite(preparator);
  }

  /**
   * Writes the simple property.
   *
   * @param writer the destination
   * @throws AcException if anything goes wrong
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The name goes first under group 2, followed by whatever groups the value writes for itself.
    writer.write(2, name);
    value.write(writer);
  }

  // ****************************************************************************
  // Object overrides
  // ****************************************************************************

  /**
   * Clones the property using the default object clone.
   *
   * @return the clone
   * @throws CloneNotSupportedException as this class is not {@link Cloneable}
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    // The class does not implement Cloneable, so Object.clone always throws
    // CloneNotSupportedException here.
    return super.clone();
  }
}
