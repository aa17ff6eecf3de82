package de.torrino.ac.database;

import java.util.List;

import unnamed.Point2;
import unnamed.Vec3;

/**
 * Read-only view of the attributes of an entity.
 */
public interface EntityAttributes {

  boolean isEmpty();

  List<Point2> getItems();

  Vec3 getLayerInfo();

  Block getStyle();

  double getWeight();

  boolean isHidden();

  boolean isLocked();

  boolean isPlottable();
}
