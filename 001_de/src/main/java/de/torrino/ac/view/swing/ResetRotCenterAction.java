/*
 * Popup-menu action that moves the rotation tool's center back to the middle of the tool's stored
 * view size and repaints, so later drags rotate around the view center again.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

class ResetRotCenterAction extends de.torrino.gimmicks.swing.I18nAction
    {
    final RotateAnyStateTool tool;


    ResetRotCenterAction(final RotateAnyStateTool tool, final String prefix)
        {
        super(prefix);
        this.tool = tool;
        }


    @Override
    public void actionPerformed(final ActionEvent e)
        {
        // Uses the tool's stored viewSize, which updateViewSize refreshes on press, on hover and
        // on each overlay paint.
        tool.rotCenter.set(0.5 * tool.viewSize.width, 0.5 * tool.viewSize.height);
        tool.item.refresh(false);
        }


    @Override
    protected Object clone() throws CloneNotSupportedException
        {
        return super.clone();
        }

    }
