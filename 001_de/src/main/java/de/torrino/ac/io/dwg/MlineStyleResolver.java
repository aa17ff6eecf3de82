/*
 * Resolves a handle to an MlineStyle and stores it as the header section's multiline style when
 * the lookup succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MlineStyle;

import unnamed.ObjectResolver;

class MlineStyleResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  MlineStyleResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final MlineStyle ml = ref.getObject(MlineStyle.class);
        // A null lookup result leaves the multiline style unchanged.
        if (ml != null)
        {
            style.setMultilineStyle(ml);
        }
    }
}
