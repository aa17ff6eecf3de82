/*
 * When triggered, runs a ThawHandler over the controller's selected layer items, setting each
 * item's flag to OnThawed. The constructor's string serves only as the I18nAction title.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

import unnamed.ElementConsumer;

/**
 * Thaw the layers
 */
class ThawAction extends I18nAction {
  private final ElementConsumer<LayerItem> handler;
  final LayerListController panel;

  ThawAction(final LayerListController panel, final String thawInScreenOnly) {
    super(thawInScreenOnly);
    handler = new ThawHandler(this);
    this.panel = panel;
  }

  public void actionPerformed(final ActionEvent e) {
    panel.forEachSelected(handler);
  }

}
