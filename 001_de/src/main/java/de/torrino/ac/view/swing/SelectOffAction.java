package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

/**
 * Selects all layers that are turned off in the layer list, and only those.
 */
class SelectOffAction extends I18nAction {
  SelectOffAction(LayerListController p, String i18n) {
    super(i18n);
    // All matching happens in the controller; this action only names the hidden set.
    owner = p;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.selectNodes(LayerListController.HIDDEN_NODES);
  }

  final LayerListController owner;
}
