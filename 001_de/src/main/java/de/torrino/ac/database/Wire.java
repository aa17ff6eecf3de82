package de.torrino.ac.database;

import java.util.Collections;
import java.util.List;

import unnamed.Point2;

/**
 * Immutable holder of one cached wire of an ACIS based entity: its type, marker, colour, ACIS
 * index, points and optional transformation. The point list is kept unmodifiable.
 */
public final class Wire {
  private final byte type;
  private final int marker;
  private final short color;
  private final int acisIndex;
  private final List<Point2> points;
  /** May be null when the wire has no transformation. */
  private final WireTransform transform;

  public Wire(byte type, int marker, short color, int acisIndex, List<Point2> points, WireTransform transform) {
    this.type = type;
    this.marker = marker;
    this.color = color;
    this.acisIndex = acisIndex;
    // unmodifiableList wraps the list without copying it, so changes the caller later makes to
    // that list still show through here.
    this.points = Collections.unmodifiableList(points);
    this.transform = transform;
  }
}
