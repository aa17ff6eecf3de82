/*
 * Resolves a handle to a LinetypeTableRecord and stores it as the header section's current line
 * type when the lookup succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;

import unnamed.ObjectResolver;

class CurrentLinetypeResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  CurrentLinetypeResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final LinetypeTableRecord ee = ref.getObject(LinetypeTableRecord.class);
        // A null lookup result leaves the current line type unchanged.
        if (ee != null)
        {
            style.setCurrentLineType(ee);
        }
    }
}
