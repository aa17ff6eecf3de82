/*
 * Pairs a display label with a page format; toString returns only the label, so any text shown for
 * the object is the label while the format travels with it.
 */
package de.torrino.ac.swing.dialogs;

import unnamed.PageSpec;

class PaperChoice
{
    final PageSpec paperFormat;
    final String label;

    public PaperChoice(String label, PageSpec paperFormat)
    {
        this.label = label;
        this.paperFormat = paperFormat;
    }

    public String toString()
    {
        return label;
    }
}
