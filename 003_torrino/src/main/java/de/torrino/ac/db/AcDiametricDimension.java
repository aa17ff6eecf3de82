package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.DiametricDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;

/**
 * Diametric dimension ("DIMENSION" object).
 */
public class AcDiametricDimension extends AcBasicDiametricDimension<AcDiametricDimension> {

  /**
   * Name of the AcDb Class associated with the Diametric Dimension.
   */
  static public final String AUTOCAD_CLASS = "AcDbDiametricDimension";

  public AcDiametricDimension(@NotNull Drawing drawing) {
    super(drawing);
  }

  /**
   * Constructor used when reading: it builds the dimension from data that was already parsed.
   */
  public AcDiametricDimension(@NotNull ProtoDimension protoDimension, @NotNull DxfReadState readState) throws AcException {
    super(protoDimension, readState);
  }

  /**
   * Creates an empty object for sub classes to copy values into.
   *
   * @return A newly created object.
   */
  @Override
  @NotNull
  protected AcDiametricDimension create(@NotNull Drawing drawing) {
    return new AcDiametricDimension(drawing);
  }

  /**
   * @return This object's dimension type. Never {@code null}.
   * @see AcDimension.Type
   */
  @NotNull
  @Override
  public AcDimension.Type getDimensionType() {
    // Fixed as diameter for every instance of this class.
    return AcDimension.Type.Diameter;
  }

  @NotNull
  @Override
  public String getDimensionSubClassName() {
    return AUTOCAD_CLASS;
  }

  /**
   * Calls {@link AcEntityVisitor#visit(AcDiametricDimension)}.
   *
   * @param visitor The visitor. May not be {@code null}.
   */
  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public Dict<AcScale, DiametricDimensionContextData> getAnnotationScaleOverrides() {
    // Gives a live view from each annotation scale to its entity-level context data, taken
    // from the attached context-data objects.
    return getAnnotationScales(AcDiametricDimensionContextData.class)
        .valueView(v -> v.contextData.getEntityData());
  }

}
