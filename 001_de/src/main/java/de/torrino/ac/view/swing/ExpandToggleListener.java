/*
 * Mouse listener on the arrow label of a collapsible loader panel. A primary-button click flips
 * the panel between its compact progress bar and its full view of title, bar and log.
 */
package de.torrino.ac.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener for the arrow, toggling the state of the panel.
 */
class ExpandToggleListener extends MouseAdapter
    {
    final FileLoaderListPanel owner;
    final FileLoaderPanel panel;


    ExpandToggleListener(final FileLoaderPanel panel, final FileLoaderListPanel owner)
        {
        this.panel = panel;
        this.owner = owner;
        }


    @Override
    public void mouseClicked(final MouseEvent e)
        {
        // Button number 1 is MouseEvent.BUTTON1, the primary button; clicks with other buttons are
        // ignored.
        if (e.getButton() == 1)
            {
            panel.setExpanded(!panel.expanded);
            }
        }

    }
