/*
 * Enumerates the four combinations of layer on/off and frozen/thawed, with a derived active state
 * and a localized display name.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

/**
 * The visibility state of a layer.
 *
 * @see Flag
 */
public enum LayerVisibility {
  OnThawed(true, false),
  OffThawed(false, false),
  OnFrozen(true, true),
  OffFrozen(false, true);

  private final boolean visible;
  private final boolean frozen;

  /**
   * Computed once in the constructor, so only OnThawed is active.
   */
  private final boolean active; // visible && !frozen

  private LayerVisibility(boolean visible, boolean frozen) {
    this.visible = visible;
    this.frozen = frozen;
    this.active = visible && !frozen;
  }

  public boolean isVisible() {
    return this.visible;
  }

  public boolean isFrozen() {
    return this.frozen;
  }

  public boolean isActive() {
    return this.active;
  }

  /**
   * @return <code>Layer.eVisibility#XXX</code>
   */
  public String getVisibilityKey() {
    // Uses the constant's name; for example, OffFrozen gives the key Layer.eVisibility#OffFrozen.
    return "Layer.eVisibility#" + this;
  }

  public String getDisplayName() {
    return I18n.getString(getVisibilityKey());
  }

  public static LayerVisibility fromFlags(boolean visible, boolean frozen) {
    // Inverse of the constructor arguments; for example, fromFlags(true, true) returns OnFrozen.
    return visible
     ? frozen ? OnFrozen : OnThawed
     : frozen ? OffFrozen : OffThawed;
  }
}
