package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.NamedAction;

import java.awt.event.ActionEvent;

/**
 * Applies the shared unlock visitor of the controller to its items.
 */
class UnlockLayersAction extends NamedAction {

  final LayerListController panel;

  UnlockLayersAction(LayerListController panel, final String title) {
    super(title);
    this.panel = panel;
  }

  public void actionPerformed(final ActionEvent e) {
    panel.applyToItems(LayerListController.UNLOCK_LAYERS);
  }

}
