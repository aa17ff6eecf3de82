/*
 * Action that, when triggered, runs a DefaultStateHandler over the controller's selected layer
 * items, setting each item's flag back to its default visibility.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

import unnamed.ElementConsumer;

class DefaultStateAction extends I18nAction {
  private final ElementConsumer<LayerItem> handler;
  final LayerListController panel;

  DefaultStateAction(final LayerListController panel, final String restore) {
    super(restore);
    handler = new DefaultStateHandler(this);
    this.panel = panel;
  }

  public void actionPerformed(final ActionEvent e) {
    panel.forEachSelected(handler);
  }

}
