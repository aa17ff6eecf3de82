package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.NamedAction;

import java.awt.event.ActionEvent;

/**
 * Applies the shared hide visitor of the controller to its items.
 */
class HideLayersAction  extends NamedAction {

  final LayerListController panel;

  HideLayersAction(LayerListController panel, final String title) {
    super(title);
    this.panel = panel;
  }

  public void actionPerformed(final ActionEvent e) {
    panel.applyToItems(LayerListController.HIDE_LAYERS);
  }
}
