/*
 * Wraps block reference annotation scale data as a drawing object with its own DXF record and
 * class names. Both constructors give the superclass an AnnotationScaleContextData that holds a
 * BlockReferenceContextData. The public one builds empty data for reading, while the
 * package-private one fills it from a given reference and scale. create returns the empty,
 * drawing-only form.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.BlockReferenceContextData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Annotation scale context data of a block reference.
 */
public class AcBlockReferenceContextData
    extends AcAnnotationScaleContextData<AcBlockReferenceContextData, BlockReferenceContextData> {
  public static final String DXF_RECORD_NAME = "ACDB_BLKREFOBJECTCONTEXTDATA_CLASS";
  public static final String AUTOCAD_CLASS_NAME = "AcDbBlkRefObjectContextData";

  public AcBlockReferenceContextData(@NotNull Drawing drawing) {
    super(drawing, new AnnotationScaleContextData<>(drawing, new BlockReferenceContextData()));
  }

  /**
   * Package-private, so only code in this package can build context data straight from a reference
   * and a scale.
   */
  AcBlockReferenceContextData(@NotNull AcBlockReference<?> blockReference, @NotNull AcScale scale) {
    super(blockReference.getDrawing(),
          new AnnotationScaleContextData<>(scale, new BlockReferenceContextData(blockReference)));
  }

  @Override
  protected @NotNull AcBlockReferenceContextData create(@NotNull Drawing drawing) {
    return new AcBlockReferenceContextData(drawing);
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public @NotNull String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  public @Nullable
  String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
