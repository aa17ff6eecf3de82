/*
 * Supplies leader path geometry: vertices, hook direction, spline mode, and the arrowhead block
 * and size.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.Point2;
import unnamed.Vec3;

public interface LeaderPathSource {

  boolean hasVertices();

  List<Point2> getVertices();

  Vec3 getHorizontalDirection();

  Block getArrowHeadBlock();

  double getEffectiveArrowSize();

  boolean hasArrowHead();

  boolean isSplinePath();

  boolean isHooklineHorizontal();
}
