package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

/**
 * Selects all layers in the layer list, and only those.
 */
class SelectAllAction extends I18nAction {
  SelectAllAction(LayerListController p, String i18n) {
    super(i18n);
    // All matching happens in the controller; this action only names the set of nodes.
    owner = p;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.selectNodes(LayerListController.ALL_NODES);
  }

  final LayerListController owner;
}
