package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

import unnamed.ElementConsumer;

/**
 * ClearFlagAction
 * <br> Action to clear the visible flag of the selected items.
 */
 class ClearFlagAction extends I18nAction
  {
	  ClearFlagAction(final LayerListController p, String st) {
          super(st);
          owner = p;}
    /**
     * Called to process this action
     *
     * @param ae The according Action event
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Runs the shared listener once for each currently selected item of the owner.
        owner.forEachSelected(listener);
    }

    /**
     * This is built before owner is assigned; the listener only keeps a reference to this action.
     */
    private final ElementConsumer<LayerItem> listener = new ClearFlagListener(this);
  final    LayerListController owner;
}
