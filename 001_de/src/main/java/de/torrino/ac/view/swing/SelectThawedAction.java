package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

/**
* Action selecting the nodes matched by {@link LayerListController#THAWED_NODES}.
*/
class SelectThawedAction extends I18nAction {

  /**
   * p is the controller whose FROZEN_NODES selection runs when this action fires.
   */
  SelectThawedAction(LayerListController p, String i18n) {
  super(i18n);
  owner = p;
}

  /**
  * Called to select the matching nodes
  */
  @Override
  public void actionPerformed(ActionEvent ae) {
  // Selects the THAWED_NODES set, the counterpart of the frozen selection, on the controller given
  // at construction.
  owner.selectNodes(LayerListController.THAWED_NODES);
}

  final LayerListController owner;

}
