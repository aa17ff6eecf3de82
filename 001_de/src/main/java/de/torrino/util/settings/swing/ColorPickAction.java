/*
 * Opens a colour chooser titled with the setting's localized title and preselected with the
 * editor's pending colour. A picked colour updates the editor and, when commitOnPick is set, is
 * written to the setting at once; cancelling returns null and changes nothing.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JColorChooser;

class ColorPickAction implements ActionListener
{
final Locale locale;
final boolean commitOnPick;

final ColorSettingEditor colorSetting;

    ColorPickAction(ColorSettingEditor colorSetting, Locale locale, boolean commitOnPick)
    {
        this.colorSetting = colorSetting;
        this.locale = locale;
        this.commitOnPick = commitOnPick;
    }

public void actionPerformed(ActionEvent e)
{
    Color newColor = JColorChooser.showDialog(colorSetting.colorButton, colorSetting.setting.getTitle(locale), colorSetting.color);
    if(newColor != null)
    {
        colorSetting.setColor(newColor);
        if(commitOnPick)
        {
            colorSetting.commit();
        }
    }
}
}
