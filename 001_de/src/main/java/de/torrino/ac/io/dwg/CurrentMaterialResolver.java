/*
 * Resolves a handle to a Material and stores it as the header section's current material when the
 * lookup succeeds.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;

import unnamed.ObjectResolver;

class CurrentMaterialResolver implements ObjectResolver
{
  final DwgFormatReader    reader;
  final HeaderSection style;

  CurrentMaterialResolver(final DwgFormatReader reader, final HeaderSection style)
  {
    this.reader = reader;
    this.style = style;
  }

    @Override
    public void resolve(final Handle ref)
    {
        final Material mt = ref.getObject(Material.class);
        // A null lookup result leaves the current material unchanged.
        if (mt != null)
        {
            style.setCurrentMaterial(mt);
        }
    }
}
