/*
 * Edits a colour setting through a button whose icon is a swatch of the pending colour. The color
 * field holds the user's uncommitted choice and is shared with ColorPickAction. commit copies it
 * into the setting, and propertyChange follows changes made elsewhere.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import unnamed.LocalizedButton;

public class ColorSettingEditor extends SettingItem implements PropertyChangeListener
{

final AbstractColorSetting setting;
final JButton colorButton;

/**
 * Pending colour shown on the button; it may differ from the setting until commit.
 */
Color color;

    public ColorSettingEditor(AbstractColorSetting setting, Locale locale, boolean commitOnPick)
    {
        super(setting, locale);
        this.setting = setting;

        colorButton = new LocalizedButton("btChangeColor");
        colorButton.setLocale(locale);
        colorButton.addActionListener(new ColorPickAction(this, locale, commitOnPick));

        setting.addPropertyChangeListener(this);
        // Called after the button exists, because setColor() sets the button's icon. The initial
        // colour may be null, since propertyChange() compares null-safely.
        setColor(setting.getValue());
    }

void setColor(Color newColor)
{
    color = newColor;
    colorButton.setIcon(createSwatch(newColor));
}

static Icon createSwatch(final Color c)
{
    // The swatch is a fixed 48 by 16 pixel image filled entirely with the colour.
    final Image img = new BufferedImage(48, 16, BufferedImage.TYPE_INT_RGB);
    final Graphics g = img.getGraphics();
    g.setColor(c);
    g.fillRect(0, 0, 48, 16);
    g.dispose();
    return new ImageIcon(img);
}

public JComponent getComponent()
{
    return colorButton;
}

public void commit()
{
    setting.setValue(color);
}

public void release()
{
    setting.removePropertyChangeListener(this);
}

public void propertyChange(PropertyChangeEvent evt)
{
    // Follows the setting only if the editor still shows the old value, so an uncommitted pick
    // survives. If blue is shown and the setting goes from blue to green, the button turns green;
    // if red was picked, the same event leaves red.
    if(Objects.equals(color, evt.getOldValue()))
    {
        setColor((Color) evt.getNewValue());
    }
}
}
