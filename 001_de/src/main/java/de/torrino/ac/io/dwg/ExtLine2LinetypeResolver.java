/*
 * Resolves a handle to a LinetypeTableRecord and passes it to the dimension style writer's
 * setLineTypeExt2 when the lookup succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;

import unnamed.ObjectResolver;

class ExtLine2LinetypeResolver implements ObjectResolver
{
  final DwgFormatReader   reader;
  final DimStyleWriter writer;

  ExtLine2LinetypeResolver(final DwgFormatReader reader, final DimStyleWriter writer)
  {
    this.reader = reader;
    this.writer = writer;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final LinetypeTableRecord ee = ref.getObject(LinetypeTableRecord.class);
        // A null lookup result leaves the writer untouched.
        if (ee != null)
        {
            writer.setLineTypeExt2(ee);
        }
    }
}
