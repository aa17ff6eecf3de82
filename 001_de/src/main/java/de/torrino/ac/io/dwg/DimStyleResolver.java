/*
 * Resolves a handle to a DimStyle and stores it as the header section's dimension style when the
 * lookup succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;

import unnamed.ObjectResolver;

class DimStyleResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  DimStyleResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final DimStyle ar = ref.getObject(DimStyle.class);
        // A null lookup result leaves the dimension style unchanged.
        if (ar != null)
        {
            style.setDimensionStyle(ar);
        }
    }
}
