/*
 * Action that passes each layer item under the current tree selection to a FreezeHandler built
 * with this action. The tree expands any selected group into its leaf layers before the handler
 * sees them.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import unnamed.ElementConsumer;

class AllFrozenAction extends de.torrino.gimmicks.swing.I18nAction
    {
    private final ElementConsumer<LayerItem> handler = new FreezeHandler(this);
    final LayerListController tree;

    AllFrozenAction(final LayerListController tree, final String actionBase)
        {
        super(actionBase);
        this.tree = tree;
        }


    @Override
    public void actionPerformed(final ActionEvent e)
        {
        tree.forEachSelected(handler);
        }

    }
