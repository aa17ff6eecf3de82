/*
 * Resolves a handle to a Ucs and stores it as the header section's paper UCS when the lookup
 * succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;

import unnamed.ObjectResolver;

class PaperUcsResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  PaperUcsResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final Ucs pl = ref.getObject(Ucs.class);
        // A null lookup result leaves the paper UCS unchanged.
        if (pl != null)
        {
            style.setPaperUcs(pl);
        }
    }
}
