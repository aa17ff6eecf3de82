/*
 * Action whose trigger hands the static FREEZE_LAYERS consumer to the controller's
 * forEachSelected, so it is applied to the selected layer items.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class LockLayersAction extends I18nAction {

  final LayerListController panel;
  LockLayersAction(LayerListController panel, final String title) {
    super(title);
    this.panel = panel;
  }

  public void actionPerformed(final ActionEvent e) {
    panel.forEachSelected(LayerListController.FREEZE_LAYERS);
  }
}
