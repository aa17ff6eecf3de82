package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.NamedAction;

import java.awt.event.ActionEvent;

/**
 * Applies the shared show visitor of the controller to its items.
 */
class ShowLayersAction  extends NamedAction {

  final LayerListController panel;

  ShowLayersAction(LayerListController panel, final String title) {
    super(title);
    this.panel = panel;
  }

  public void actionPerformed(final ActionEvent e) {
    panel.applyToItems(LayerListController.SHOW_LAYERS);
  }
}
