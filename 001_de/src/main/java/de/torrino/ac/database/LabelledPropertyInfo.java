/*
 * A ReportAction that shows fixed text. The label is the name, and the description is localized
 * from its key on each call. The tooltip and the component both show the same text.
 */
package de.torrino.ac.database;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import de.torrino.i18n.I18n;

/**
 * LabelledPropertyInfo class - implements a ReportAction that just shows a JLabel when queried for a component
 */
public class LabelledPropertyInfo implements ReportAction
{
    private final String name;
    private final String descriptionKey;
    private final String text;

    public LabelledPropertyInfo(String name, String descriptionKey, String text)
    {
        this.name = name;
        this.descriptionKey = descriptionKey;
        this.text = text;
    }

    @Override
    public String getLabel()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        // Looked up again on each call, so a language change shows up without rebuilding.
        return I18n.getString(descriptionKey);
    }

    @Override
    public String getTooltip()
    {
        return text;
    }

    @Override
    public JComponent getComponent()
    {
        final Box result = Box.createVerticalBox();
        result.add(new JLabel(text));
        // The glue takes the extra height, keeping the label at the top when the box is taller
        // than it.
        result.add(Box.createVerticalGlue());
        return result;
    }
}
