package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.FcfContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * AcFcfContextData is the context data for tolerances (feature control frames).
 *
 */
@SuppressWarnings("unused")
public class AcFcfContextData extends AcAnnotationScaleContextData<AcFcfContextData, FcfContextData> {

  /** The DXF record name. */
  public static final String DXF_RECORD_NAME = "ACDB_FCFOBJECTCONTEXTDATA_CLASS";

  /** The autocad class name. */
  public static final String AUTOCAD_CLASS_NAME = "AcDbFcfObjectContextData";

  /**
   * Create the object.
   * @param drawing the drawing this entity belongs to
   */
  public AcFcfContextData(@NotNull Drawing drawing) {
    // Uses an empty FcfContextData together with the drawing's scale context.
    super(drawing, new AnnotationScaleContextData<>(drawing, new FcfContextData()));
  }

  /**
   * Creates a new FCF context data for the given tolerance and scale.
   *
   * @param tolerance The tolerance.
   * @param scale the scale
   */
  AcFcfContextData(@NotNull AcTolerance tolerance,
                   @NotNull AcScale scale) {
    // Builds the context data from an existing tolerance. The drawing is taken from that
    // tolerance.
    super(tolerance.getDrawing(), new AnnotationScaleContextData<>(scale, new FcfContextData(tolerance)));
  }

  @NotNull
  @Override
  protected AcFcfContextData create(@NotNull Drawing drawing) {
    // Creates an empty instance of this type in the given drawing.
    return new AcFcfContextData(drawing);
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
