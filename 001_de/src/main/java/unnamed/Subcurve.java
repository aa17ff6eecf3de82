package unnamed;

/**
 * The base interface for a curve description in an ACIS file.
 *
 */
public interface Subcurve extends NamedTags {

  /**
   * Implementations draw this curve for the given loop, coedge and wire into polyline, applying
   * transformation2.
   */
  public abstract void draw(Loop loop, DelegatingCurve coedge, Coedge wire, PointSequence polyline, NumericTolerance transformation2);

}
