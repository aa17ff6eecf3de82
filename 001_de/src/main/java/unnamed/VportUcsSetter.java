/*
 * Callback that, once a handle read for a VPORT record is resolved, passes the UCS it refers to
 * into that record's setVisualStyleRefA.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.ViewportTableRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

class VportUcsSetter implements ObjectResolver {
    final DwgFormatReader reader;
    final ViewportTableRecord viewport;
    final VportRecordReader outer;

    VportUcsSetter(VportRecordReader outer, DwgFormatReader reader, ViewportTableRecord vport) {
        this.outer = outer;
        this.reader = reader;
        this.viewport = vport;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        // A null UCS is reported once through the reader under the "UCS" label and leaves the
        // record unchanged.
        if (ucs == null) reader.warnOnce(h, "UCS");
        else viewport.setVisualStyleRefA(ucs);
    }
}
