package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

import unnamed.ElementConsumer;

/**
 * Action applying a {@link ClearFrozenListener} to the selected items
 */
class ClearFrozenAction extends I18nAction {

  ClearFrozenAction(final LayerListController p, String st) {
  super(st);
 // owner is assigned only after the field initializer has run, so ClearFrozenListener receives
 // this while owner is still null. Its constructor must not read owner.
 owner = p;}

  /**
  * Called to process this action
  */
  @Override
  public void actionPerformed(ActionEvent ae) {
  // Applies the ClearFrozenListener to every currently selected item of the owner.
  owner.forEachSelected(listener);
}

  /**
   * The listener is created once per action and reused on each call.
   */
  private final ElementConsumer<LayerItem> listener = new ClearFrozenListener(this);
 final LayerListController owner;

}
