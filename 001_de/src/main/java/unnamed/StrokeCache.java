package unnamed;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

/**
 * Class managing a cache of strokes.
 */
public class StrokeCache {

  /** Default stroke. Same as new BasicStroke(0); */
  private final static Stroke DEFAULT_STROKE = new BasicStroke(0);

  /** Collection of already created strokes (keyed via the line width). */
  private final Map<Double, Stroke> strokeCache = new HashMap<Double, Stroke>();

  /** Cap style of created strokes. */
  private final int cap;

  /** Join style of created strokes. */
  private final int join;

  /** Miter limit of created strokes. */
  private final float miterLimit;

  /**
   * Constructor of this class.
   *
   * @param cap        Cap style of created strokes.
   * @param join       Join style of created strokes.
   * @param miterLimit Miter limit of created strokes.
   */
  public StrokeCache(final int cap, final int join, final float miterLimit) {
    this.cap = cap;
    this.join = join;
    this.miterLimit = miterLimit;
  }

  /**
   * Constructor using 4 as default miter limit.
   *
   * @param cap  Cap style of created strokes.
   * @param join Join style of created strokes.
   * @see #StrokeCache(int, int, float)
   */
  public StrokeCache(final int cap, final int join) {
    this(cap, join, 4f);
  }

  /**
   * Constructor using <code>CAP_BUTT</code> and <code>JOIN_ROUND</code> as default styles.
   *
   * @see #StrokeCache(int, int, float)
   */
  public StrokeCache() {
    this(BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
  }

  /**
   * Retrieve a stroke of a given width from the cache. Creates a new one if not available.
   *
   * @param lineWidth the line width of the desired stroke
   * @return the stroke to use
   */
  public Stroke strokeFor(double lineWidth) {
    if (lineWidth <= 0f) {
      // Zero and negative widths all share one 0-width stroke and are never cached.
      return DEFAULT_STROKE;
    }
    // Keyed by the double, so widths that differ only beyond float precision get separate entries.
    // For example, 1.0 and 1.0000000001 both become 1.0f.
    Double l = Double.valueOf(lineWidth);
    Stroke result = strokeCache.get(l);
    if (result == null) {
      result = new BasicStroke((float) lineWidth, cap, join, miterLimit);
      // The HashMap is unsynchronized, so concurrent callers need outside locking. Entries are
      // never removed.
      strokeCache.put(l, result);
    }
    return result;
  }

}
