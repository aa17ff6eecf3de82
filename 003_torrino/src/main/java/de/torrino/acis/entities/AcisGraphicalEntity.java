package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.annotation.NotNull;

/**
 * Entities that contribute wireframes or render data; color parameters flow from parent to child
 * entities.
 */
public interface AcisGraphicalEntity
{
  /**
   * Collects wireframe data of this entity.
   *
   * @param wc IndexedWireframeCollection to add wireframes to
   * @param color color for item if not overwritten
   * @param defaultColor default (body) color for item if not overwritten
   */
  void collectWireframes(@NotNull IndexedWireframeCollection wc, @NotNull AcColor color, @NotNull AcColor defaultColor);

  /**
   * Collects triangulated mesh and other data for rendering.
   *
   * @param collector collector for rendering data
   * @param color color for item if not overwritten
   * @param defaultColor default (body) color for item if not overwritten
   */
  void collectGraphicalItems(@NotNull GraphicalItemCollector collector,
                             @NotNull AcColor color, @NotNull AcColor defaultColor);

  /**
   * Collects graphical items using the default color.
   *
   * @param collector collector for rendering data
   */
  default void collectGraphicalItems(@NotNull GraphicalItemCollector collector)
  {
    // The default color serves both as item color and as body default.
    collectGraphicalItems(collector, AcColor.DEFAULT_COLOR, AcColor.DEFAULT_COLOR);
  }
}
