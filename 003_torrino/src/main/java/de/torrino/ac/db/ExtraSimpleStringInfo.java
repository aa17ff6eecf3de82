/*
 * Wraps a tag, an i18n key and a data string as extra information for a read error, and shows the
 * string in a Swing box. getData and getDataAsString both return the same string.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A container for some extra information, mostly just a string.
 */
public class ExtraSimpleStringInfo implements ReadErrorHandler.ExtraInfo
{
    protected static final String SUFFIX_DESC = ".description";

    @NotNull
    private final String tag;
    @NotNull
    private final String i18nTag;
    @NotNull
    private final String data;

    public ExtraSimpleStringInfo(@NotNull String tag, @NotNull String i18nTag, @NotNull String data)
    {
        this.tag = tag;
        this.i18nTag = i18nTag;
        this.data = data;
    }

    @Override
    @NotNull
    public String getTag()
    {
        return tag;
    }

    @Override
    @NotNull
    public String getLocalizedDescription()
    {
        // The key is resolved through I18n on every call, so the current locale applies.
        return I18n.getString(i18nTag);
    }

    @Override
    @NotNull
    public Object getData()
    {
        return data;
    }

    @Override
    @NotNull
    public String getDataAsString()
    {
        return data;
    }


    @Override
    @NotNull
    public JComponent createDataDisplay()
    {
        // The vertical glue after the label takes up the spare height, keeping the label at the
        // top.
        Box box = Box.createVerticalBox();
        box.add(new JLabel(data));
        box.add(Box.createVerticalGlue());
        return box;
    }

}
