package de.torrino.ac.database;

import java.beans.PropertyChangeSupport;

/**
 * General base class for delegates.
 */
public abstract class LayerDelegate implements Flag {

  /**
   * The constructor does not check it for null, so a null delegate fails only on the first call.
   */
  private final Flag delegate;

  protected LayerDelegate(Flag delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getName() {
    return this.delegate.getName();
  }

  @Override
  public String getDescriptionText() {
    return this.delegate.getDescriptionText();
  }

  @Override
  public LayerVisibility getState() {
    return this.delegate.getState();
  }

  @Override
  public LayerVisibility getDefaultState() {
    return this.delegate.getDefaultState();
  }

  /**
   * State changes go to the wrapped flag, so anything listening on its change support is notified.
   */
  @Override
  public void setState(LayerVisibility eState) {
    this.delegate.setState(eState);
  }

  @Override
  public boolean isLocked() {
    return this.delegate.isLocked();
  }

  @Override
  public PropertyChangeSupport getChangeSupport() {
    return this.delegate.getChangeSupport();
  }

  @Override
  public Colour getAttributes() {
    return this.delegate.getAttributes();
  }
}
