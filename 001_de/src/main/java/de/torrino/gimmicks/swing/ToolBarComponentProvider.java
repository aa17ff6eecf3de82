package de.torrino.gimmicks.swing;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Provides components for a toolbar.
 */
public interface ToolBarComponentProvider
{

    /**
     * Creates the components for a toolbar and adds them to the toolbar.
     *
     * @param toolBar a toolbar.
     */
    JComponent[] createToolBarComponents(JToolBar toolBar);

    /**
     * Creates the components for a toolbar and adds them to the toolbar at a certain index..
     *
     * @param toolBar  a toolbar.
     * @param position position to add the components..
     */
    JComponent[] createToolBarComponents(JToolBar toolBar, int position);

}
