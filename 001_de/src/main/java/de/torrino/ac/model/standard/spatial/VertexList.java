package de.torrino.ac.model.standard.spatial;

import unnamed.Point2;

/**
 * A node consisting of a list of vertices.
 */
public interface VertexList extends Node {

  /**
   * @return true iff the vertex list contains the specified coordinate.
   */
  public boolean containsCoords(double x, double y, double z);

  /**
   * @return true iff the vertex list contains the specified point.
   */
  public boolean contains(Point2 pt);

  /**
   * Resets the vertex list.
   */
  public void reset();

  /**
   * Index-based access to a vertex, next to the coordinate-based membership tests above.
   */
  public Point2 getPoint(int i);

}
