/*
 * Curve entity whose type name is built from two words and whose delegate is a new
 * StraightSubcurve.
 */
package unnamed;

/**
 * Implementation of the straight_curve data type.
 *
 */
public class StraightCurve extends DelegatingCurve {
  public static final String NAME = AcisFormat.join("straight", "curve");

  @Override
  protected Subcurve createDelegate() {
    return new StraightSubcurve();
  }

  @Override
  public String getTypeName(int version) {
    return NAME;
  }

}
