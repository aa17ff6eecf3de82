/*
 * Base for drawing-view tools that are also toolbar actions. The constructor registers the tool as
 * a listener on its view. Undo and redo availability notifications are accepted and ignored. Each
 * tool contributes exactly one toolbar component, either appended to the toolbar or inserted at a
 * given index.
 */
package de.torrino.ac.view.swing;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import unnamed.DrawingView;
import unnamed.HistoryListener;

public abstract class AbstractSwingTool extends ToolBarAction implements de.torrino.gimmicks.swing.ToolBarComponentProvider, HistoryListener
    {

    public AbstractSwingTool(final DrawingView window, final long arg, final String actionBase)
        {
        super(window, arg, actionBase);
        window.addListener(this);
        }


    @Override
    public void undoAvailabilityChanged(final boolean available)
        {
        }


    @Override
    public void redoAvailabilityChanged(final boolean available)
        {
        }


    @Override
    protected Object clone() throws CloneNotSupportedException
        {
        return super.clone();
        }


    @Override
    public JComponent[] createToolBarComponents(final JToolBar toolBar)
        {
        // JToolBar.add(Action) returns the button Swing creates for this action, and that button
        // is the single component returned.
        return new JComponent[] { toolBar.add(this) };
        }


    @Override
    public JComponent[] createToolBarComponents(final JToolBar toolBar, final int index)
        {
        return new JComponent[] { insertButton(toolBar, this, index) };
        }

    }
