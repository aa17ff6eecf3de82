/*
 * Copies the state of the panel's rotate checkbox into the settings on every item event;
 * setRotation fires only on a real change, so repeated events with the same state produce nothing.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RotationCheckListener implements ItemListener
{
    final PrintSettings settings;
    final PageSetupPanel panel;

    RotationCheckListener(PageSetupPanel panel, PrintSettings settings)
    {
        this.panel = panel;
        this.settings = settings;
    }

    public void itemStateChanged(ItemEvent itemEvent)
    {
        settings.setRotation(panel.rotateCheck.isSelected());
    }
}
