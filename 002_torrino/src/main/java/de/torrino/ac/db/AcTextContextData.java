/*
 * Holds one annotation scale's text context data. Each constructor wraps a TextContextData in an
 * AnnotationScaleContextData and passes it to the superclass together with the drawing. Visitors
 * are dispatched to this type, and the DXF record name and AutoCAD class name come from the
 * constants.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.TextContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * AutoCAD class for text context data (type {@code ACDB_TEXTOBJECTCONTEXTDATA_CLASS} / {@code AcDbTextObjectContextData})
 */
public class AcTextContextData extends AcAnnotationScaleContextData<AcTextContextData, TextContextData> {
  /**
   * The dxf record name for this class
   */
  public static final String DXF_RECORD_NAME = "ACDB_TEXTOBJECTCONTEXTDATA_CLASS";
  /**
   * The AutoCAD/ObjectARX class name for this class
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbTextObjectContextData";

  /**
   * Constructor
   */
  public AcTextContextData(@NotNull final Drawing dwg) {
    // Builds data tied only to the drawing, with no owning text and no scale given.
    super(dwg, new AnnotationScaleContextData<>(dwg, new TextContextData()));
  }

  /**
   * Takes the drawing from the owning text, so the owner and the data always share a drawing.
   */
  AcTextContextData(@NotNull final AcSimpleTextBase<?> owner, @NotNull final AcScale scale) {
    super(owner.getDrawing(), new AnnotationScaleContextData<>(scale, new TextContextData(owner)));
  }

  @Override
  @NotNull
  protected AcTextContextData create(@NotNull final Drawing dwg) {
    // Returns a new empty instance in the given drawing, built by the public constructor.
    return new AcTextContextData(dwg);
  }

  @Override
  public void accept(@NotNull final AcObjectVisitor visitor) {
    // The static type of this picks the visitor overload for this class.
    visitor.visit(this);
  }

  @Override
  @NotNull
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  @Nullable
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
