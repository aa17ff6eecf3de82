package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

/**
 * Adds a {@link #getKey() long value key} to the functionality of
 * {@link de.torrino.gimmicks.swing.I18nAction}.
 *
 */
public abstract class ActionBase extends I18nAction {
  /**
   * Creates a new action with the specified name.
   */
  public ActionBase(final long key, final String name) {
    super(name);
    // Fixed at construction. Clones carry the same key.
    this.key = key;
  }

  public long getKey() {
    return key;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  private final long key;
}
