/*
 * Resolves a handle to a LayerRecord and stores it as the header section's current layer once the
 * referenced object can be looked up.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;

import unnamed.ObjectResolver;

class CurrentLayerResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  CurrentLayerResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final LayerRecord pl = ref.getObject(LayerRecord.class);
        // A null lookup result leaves the current layer as it was.
        if (pl != null)
        {
            style.setCurrentLayer(pl);
        }
    }
}
