/*
 * Holds final references to the source entity, its resolved colour and whether the item is Normal
 * or Virtual. The constructor is protected, so only subclasses such as GraphicalPoint and
 * GraphicalCurve create items.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;

/**
 * <p>Base class of graphical items associated with an ACIS entity.</p>
 */
public class GraphicalItem<T extends AcisGraphicalEntity> {

  @NotNull
  private final T associatedAcisEntity;
  @NotNull
  private final AcColor color;
  @NotNull
  private final Type type;

  protected GraphicalItem(@NotNull T associatedAcisEntity, @NotNull AcColor color, @NotNull Type type) {
    this.associatedAcisEntity = associatedAcisEntity;
    this.color = color;
    this.type = type;
  }

  @NotNull
  public T getAssociatedAcisEntity() {
    return associatedAcisEntity;
  }

  @NotNull
  public AcColor getColor() {
    return color;
  }

  @NotNull
  public Type getType() {
    return type;
  }

  public enum Type {
    Normal,
    Virtual
  }
}
