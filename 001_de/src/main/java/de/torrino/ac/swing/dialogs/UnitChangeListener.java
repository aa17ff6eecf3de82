/*
 * Listens to print settings and, when the length unit changes, switches all six size and margin
 * fields of the page-setup panel to the new unit; every other property is ignored. The new unit is
 * taken from the event, and setLengthUnit rejects null before firing, so it is never null.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.util.measure.LengthUnit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class UnitChangeListener implements PropertyChangeListener
{
    final PageSetupPanel panel;

    UnitChangeListener(PageSetupPanel panel)
    {
        this.panel = panel;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals(PrintSettings.PROP_LENGTH_UNIT))
        {
            LengthUnit unit = (LengthUnit) evt.getNewValue();
            panel.widthField.setUnit(unit);
            panel.heightField.setUnit(unit);
            panel.leftMarginField.setUnit(unit);
            panel.rightMarginField.setUnit(unit);
            panel.topMarginField.setUnit(unit);
            panel.bottomMarginField.setUnit(unit);
        }
    }
}
