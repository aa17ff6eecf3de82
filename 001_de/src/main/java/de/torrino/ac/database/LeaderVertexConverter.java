/*
 * Converts each 2D point to a Vector3 through its Point2 constructor.
 */
package de.torrino.ac.database;

import unnamed.Converter;
import unnamed.Point2;
import unnamed.Vector3;

class LeaderVertexConverter implements Converter<Vector3, Point2> {
  final VertexSetTask task;

  LeaderVertexConverter(VertexSetTask task) {
    this.task = task;
  }

  @Override
  public Vector3 apply(Point2 point2) {
    return new Vector3(point2);
  }
}
