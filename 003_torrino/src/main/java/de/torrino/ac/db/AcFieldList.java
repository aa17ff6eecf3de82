package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * This persistent object lists the fields in a drawing.
 */
public class AcFieldList extends AcIdSet<AcFieldList, AcField> {

  /**
   * The name of the DXF record which defines this type of object.
   */
  public static final String DXF_RECORD_NAME = "FIELDLIST";

  /**
   * The official name of the AutoCAD class this object is based on.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbFieldList";

  /**
   * Create a new object instance. This constructor should only be used by the
   * drawing instance to create an instance for e.g. reading the drawing file.
   */
  public AcFieldList(@NotNull final Drawing drawing) {
    // The set is typed to hold only AcField entries.
    super(drawing, AcField.class);
  }

  @Nullable
  @Override
  public AcFieldList getSameObject(@NotNull Drawing drawing) {
    return null;
  }

  @Override
  @NotNull
  protected AcFieldList create(@NotNull final Drawing drawing) {
    return new AcFieldList(drawing);
  }

  /**
   * The class is registered for every version, unlike AcField, which needs it only from R13 on.
   */
  @Override
  protected boolean needsClassRegister(@NotNull final AcVersion version) {
    return true;
  }

  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    // The base set is written first, then the AcDbFieldList subclass marker follows it.
    super.write(writer);
    writer.write(100, AUTOCAD_CLASS_NAME);
  }

  @Override
  public void accept(@NotNull final AcObjectVisitor visitor) {
    visitor.visit(this);
  }

}
