/*
 * Resolves a handle to a Material and passes it to the sink's setMaterial. If the handle holds
 * another kind of object, it passes the handle and the expected type name to the reader's warnOnce
 * and leaves the sink alone.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class MaterialHandler implements ObjectResolver
{
    final DwgFormatReader reader;
    final EntitySink delegate;

    MaterialHandler(DwgFormatReader reader, EntitySink delegate)
    {
        this.reader = reader;
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle h)
    {
        final Material material = h.getObject(Material.class);
        if (material == null)
        {
            reader.warnOnce(h, "MATERIAL");
            return;
        }
        delegate.setMaterial(material);
    }
}
