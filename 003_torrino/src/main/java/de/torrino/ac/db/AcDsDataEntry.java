package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Base class for the entries in the {@link AcDsData ACDSDATA} sections.
 */

public abstract class AcDsDataEntry extends AcFileObject {
  /**
   * Creates a new entry for the given drawing.
   *
   * @param drawing the drawing
   */
  public AcDsDataEntry(@NotNull Drawing drawing) {
    // Entries of this section are not DXF class objects, so no class registration is needed and no
    // AutoCAD class name applies.
    super(drawing);
  }

  /**
   * Clones an existing {@link AcDsDataEntry} into the drawing context
   * of another {@link Drawing}.
   *
   * @param clone the object to clone
   * @param targetDrawing the target drawing
   */
  public AcDsDataEntry(@NotNull AcDsDataEntry clone, @NotNull Drawing targetDrawing) {
    super(clone, targetDrawing);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return false;
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return null;
  }

  /**
   * Adds this object to the drawing.
   */
  public abstract void addToDrawing();

  /**
   * This method returns the object type of the object.
   * <p>
   * For these entries the object type is the DXF record name.
   *
   * @return the object type
   */
  @Override
  @NotNull
  public String getObjectType() {
    return getDxfRecordName();
  }
}
