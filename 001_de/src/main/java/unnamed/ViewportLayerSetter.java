/*
 * Callback that ViewportReader registers once per frozen-layer handle, adding each resolved layer
 * record to the viewport's frozen layers.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ViewportLayerSetter implements ObjectResolver {
    final DwgFormatReader reader;
    final Viewport viewport;
    final ViewportReader outer;

    ViewportLayerSetter(ViewportReader outer, DwgFormatReader reader, Viewport viewport) {
        this.outer = outer;
        this.reader = reader;
        this.viewport = viewport;
    }

    @Override
    public void resolve(Handle h) {
        LayerRecord lr = h.getObject(LayerRecord.class);
        // A handle that yields no LayerRecord is warned about once under the "LAYER" label and
        // adds nothing.
        if (lr == null) reader.warnOnce(h, "LAYER");
        else viewport.addFrozenLayer(lr);
    }
}
