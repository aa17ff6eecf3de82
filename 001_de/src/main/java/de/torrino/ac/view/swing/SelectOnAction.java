package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

/**
 * Selects all layers that are turned on in the layer list, and only those.
 */
class SelectOnAction extends I18nAction {
  SelectOnAction(LayerListController p, String i18n) {
    super(i18n);
    // All matching happens in the controller; this action only names the visible set.
    owner = p;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.selectNodes(LayerListController.VISIBLE_NODES);
  }

  final LayerListController owner;
}
