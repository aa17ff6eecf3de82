package unnamed;

import java.awt.Graphics2D;

/**
 * Hooks called around painting a shape onto a 2D graphics.
 */
public interface ShapePainter {
  /**
   * A shared instance for callers that need no painting hooks.
   */
  public static final ShapePainter NO_OP = new NoOpShapePainter();

  /**
   * Called before the shape is painted.
   *
   * @param g2  the graphics
   */
  void paintBefore(Graphics2D g2);

  /**
   * Called after the shape is painted.
   *
   * @param g2  the graphics
   */
  void paintAfter(Graphics2D g2);
}
