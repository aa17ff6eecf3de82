/*
 * Base for wrappers around another Flag. Every Flag method shown forwards to the wrapped instance,
 * so subclasses override only what they change. Listeners added through getChangeSupport attach to
 * the delegate's support object.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeSupport;

/**
 * General base class for delegates.
 */
public abstract class LayerDelegate implements Flag {

  private final Flag delegate;

  protected LayerDelegate(Flag delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getName() {
    return this.delegate.getName();
  }

  @Override
  public String getDescription() {
    return this.delegate.getDescription();
  }

  @Override
  public LayerVisibility getVisibility() {
    return this.delegate.getVisibility();
  }

  @Override
  public LayerVisibility getDefaultVisibility() {
    return this.delegate.getDefaultVisibility();
  }

  @Override
  public void setVisibility(LayerVisibility eState) {
    this.delegate.setVisibility(eState);
  }

  @Override
  public boolean isHidden() {
    return this.delegate.isHidden();
  }

  @Override
  public PropertyChangeSupport getChangeSupport() {
    return this.delegate.getChangeSupport();
  }

  @Override
  public Colour getColor() {
    return this.delegate.getColor();
  }
}
