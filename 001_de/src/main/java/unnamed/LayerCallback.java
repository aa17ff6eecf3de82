/*
 * Resolves a handle to a layer record and hands it to the property sink. When the handle's object
 * is not a LayerRecord, warnOnce is called with the LAYER tag and the sink is left unchanged.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class LayerCallback implements ObjectResolver
{
    final DwgFormatReader reader;
    final PropertySink layerSink;

    LayerCallback(final DwgFormatReader reader, final PropertySink layerSink)
    {
        this.reader = reader;
        this.layerSink = layerSink;
    }

    @Override
    public void resolve(final Handle handle)
    {
        final LayerRecord layer = handle.getObject(LayerRecord.class);
        if (layer == null) {
            reader.warnOnce(handle, "LAYER");
            return;
        }
        layerSink.setLayer(layer);
    }
}
