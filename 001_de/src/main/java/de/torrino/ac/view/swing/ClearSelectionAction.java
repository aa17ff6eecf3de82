/*
 * Toolbar action that empties the pick results panel: setResults(null) installs the placeholder
 * tree, clears the preview and disables this action.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

/**
 * Clears the current selection/result
 */
class ClearSelectionAction extends I18nAction {
  final PickResultsPanel owner;

  ClearSelectionAction(PickResultsPanel owner, String key) {
    super(key);
    this.owner = owner;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    owner.setResults(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public I18nAction clone() throws CloneNotSupportedException {
    return (I18nAction) super.clone();
  }
}
