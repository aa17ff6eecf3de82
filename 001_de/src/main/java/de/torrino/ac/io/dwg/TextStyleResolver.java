/*
 * Resolves a handle to a TextStyle and stores it as the header section's text style when the
 * lookup succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;

import unnamed.ObjectResolver;

class TextStyleResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  TextStyleResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final TextStyle ts = ref.getObject(TextStyle.class);
        // A null lookup result leaves the text style unchanged.
        if (ts != null)
        {
            style.setTextStyle(ts);
        }
    }
}
