package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

import unnamed.ElementConsumer;

/**
 * Inverts the frozen state of every layer selected in the controller's list.
 */
class InvertFrozenAction extends I18nAction {
    final LayerListController owner;

    /**
     * The handler only keeps this action, so it may be built before owner is set.
     */
    InvertFrozenAction(LayerListController controller, String key) {
        super(key);
        this.listener = new ToggleFrozenHandler(this);
        this.owner = controller;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The one ToggleFrozenHandler built in the constructor is reused for every selected entry of
        // the controller.
        this.owner.forEachSelected(this.listener);
    }

    private final ElementConsumer<LayerItem> listener;
}
