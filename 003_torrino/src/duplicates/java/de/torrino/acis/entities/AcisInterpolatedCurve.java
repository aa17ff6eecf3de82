package de.torrino.acis.entities;

import de.torrino.acis.entities.primitives.curves.AcisInterpolatedCurvePrimitive;
import de.torrino.annotation.NotNull;

/**
 * The ACIS interpolated curve entity.
 */
public class AcisInterpolatedCurve extends AcisCurve<AcisInterpolatedCurvePrimitive>
{
  /**
   * Keyword of this entity.
   */
  public static final String TAG_NAME = combineClass("intcurve", "curve");

  /**
   * Creates a new (empty) interpolated curve entity.
   */
  public AcisInterpolatedCurve()
  {
    // The primitive holds the curve data; this entity adds tag and visitor dispatch.
    super(new AcisInterpolatedCurvePrimitive());
  }

  /**
   * {@inheritDoc}.
   *
   * @return interpolated curve tag
   */
  @Override
  @NotNull
  public String getTag(int version)
  {
    // Combined tag, e.g. "intcurve-curve".
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull AcisEntityVisitor visitor)
  {
    visitor.visit(this);
  }
}
