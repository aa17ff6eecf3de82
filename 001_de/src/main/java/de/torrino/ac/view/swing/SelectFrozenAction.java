package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

/**
 * Selects all frozen layers in the layer list, and only those.
 */
class SelectFrozenAction extends I18nAction {
  SelectFrozenAction(LayerListController p, String i18n) {
    super(i18n);
    owner = p;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.selectNodes(LayerListController.FROZEN_NODES);
  }

  final LayerListController owner;
}
