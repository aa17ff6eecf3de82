package de.torrino.acis.entities;

import de.torrino.acis.entities.primitives.curves.AcisEllipsePrimitive;
import de.torrino.annotation.NotNull;

/**
 * The ACIS ellipse (curve) entity.
 */
public class AcisEllipse extends AcisCurve<AcisEllipsePrimitive>
{
  /**
   * Keyword of this entity.
   */
  public static final String TAG_NAME = combineClass("ellipse", "curve");

  /**
   * Creates a new (empty) {@code AcisEllipse}.
   */
  public AcisEllipse()
  {
    // The primitive holds the ellipse geometry; this entity adds tag and visitor dispatch.
    super(new AcisEllipsePrimitive());
  }

  /**
   * {@inheritDoc}.
   *
   * @return ellipse tag
   */
  @Override
  @NotNull
  public String getTag(int version)
  {
    // Combined tag, e.g. "ellipse-curve".
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull AcisEntityVisitor visitor)
  {
    visitor.visit(this);
  }
}
