/*
 * Immutable holder of an index, a 2D anchor, start and end vectors, a wrapped flag and a list of
 * Wire items. The list is stored as passed in, not copied, so whoever holds it can still change
 * it.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.Point2;
import unnamed.Vec3;

public final class Silhouette {
  private final int index;
  private final Point2 anchor;
  private final Vec3 start;
  private final Vec3 end;
  private final boolean wrapped;
  private final List<Wire> items;

  public Silhouette(int index, Point2 anchor, Vec3 start, Vec3 end, boolean wrapped, List<Wire> items) {
    this.index = index;
    this.anchor = anchor;
    this.start = start;
    this.end = end;
    this.wrapped = wrapped;
    this.items = items;
  }
}
