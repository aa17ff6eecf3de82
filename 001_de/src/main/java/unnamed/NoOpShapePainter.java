/*
 * Shape painter whose before and after hooks do nothing; it backs ShapePainter.NO_OP.
 */
package unnamed;

import java.awt.Graphics2D;

final class NoOpShapePainter implements ShapePainter {
  @Override
  public void paintBefore(Graphics2D g2) {}

  @Override
  public void paintAfter(Graphics2D g2) {}
}
