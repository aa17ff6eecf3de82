package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

import unnamed.ElementConsumer;

/**
 * ApplyFlagAction
 * <br> Action to set the visible flag of the selected items.
 */
 class ApplyFlagAction extends I18nAction
  {
	  ApplyFlagAction(final LayerListController p, String st) {
          super(st);
          owner = p;
      }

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
    private final ElementConsumer<LayerItem> listener = new ApplyFlagListener(this);
    final LayerListController owner;
}
