/*
 * Swing action that jumps from a picked drawing entity to its entry in the DXF tree. It reads the
 * entity remembered on the shared panel, switches the tab pane to the tree tab and asks the tree
 * panel to select that entity.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

/**
 * An {@link de.torrino.gimmicks.swing.I18nAction} for updating the tree.
 */
class ApplySelectionAction extends I18nAction
{
    ApplySelectionAction(final DrawingDisplayPanel panel, final String resourceKey)
    {
        super(resourceKey);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent ev)
    {
        // drawingHolder stays null until a pick supplies an entity, so until then the action does
        // nothing.
        if (panel.drawingHolder != null)
        {
            panel.drawingTabs.setSelectedIndex(panel.dxfTreeTabIndex);
            panel.dxfTreePanel.select(panel.drawingHolder);
        }

    }

    /* (non-Javadoc)
     * @see de.torrino.gimmicks.swing.I18nAction#cloneAction()
     */
    @Override
    public I18nAction cloneAction() throws CloneNotSupportedException
    {
        return (I18nAction)super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return cloneAction();
    }

    final DrawingDisplayPanel panel;
}
