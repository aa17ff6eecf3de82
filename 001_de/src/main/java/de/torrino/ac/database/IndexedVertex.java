/*
 * Wraps a mesh position together with the face reference that pointed to it, and delegates every
 * point operation to the wrapped vertex.
 */
package de.torrino.ac.database;

import unnamed.Coord;
import unnamed.Point2;
import unnamed.Vec3;

/**
 * Wrapper vertex with index.
 */
public class IndexedVertex implements Point2
{
  /** The wrapped vertex */
  private final Point2 vertex;
  /** The index */
  private final int index;
  /** Flag for positive/negative */
  private final boolean positive;

  /**
   * Creates a new {@link IndexedVertex}.
   * @param vertex the vertex
   * @param index the index
   */
  public IndexedVertex(Point2 vertex, int index)
  {
    this.vertex = vertex;
    // The signed one-based reference is split into a sign and a zero-based index. Reference -3
    // gives positive false and index 2, and reference 4 gives true and 3.
    this.positive = index > 0;
    this.index = Math.abs(index) - 1;
  }

  public Point2 getVertex()
  {
    return vertex;
  }

  public boolean isPositive()
  {
    return positive;
  }

  @Override
  public Point2 plus(Vec3 vector)
  {
    return vertex.plus(vector);
  }

  @Override
  public Point2 minus(Vec3 vector)
  {
    return vertex.minus(vector);
  }

  @Override
  public Vec3 vectorTo(Point2 other)
  {
    return vertex.vectorTo(other);
  }

  public Point2 getIdentityVertex()
  {
    return vertex.getCopy();
  }

  @Override
  public double getZ()
  {
    return vertex.getZ();
  }

  @Override
  public double getX()
  {
    return vertex.getX();
  }

  @Override
  public double getY()
  {
    return vertex.getY();
  }

  @Override
  public boolean isFinite()
  {
    return vertex.isFinite();
  }

  @Override
  public double getCoordinate(Coord index)
  {
    return vertex.getCoordinate(index);
  }

  @Override
  public Point2 getCopy()
  {
    // Returns a copy of the wrapped vertex, not an IndexedVertex, so the copy carries neither the
    // index nor the sign.
    return getIdentityVertex();
  }
}
