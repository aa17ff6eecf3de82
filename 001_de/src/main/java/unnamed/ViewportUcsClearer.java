/*
 * Callback that ViewportReader registers last among its references. It stores the resolved UCS as
 * the viewport's orthographic UCS handle.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ViewportUcsClearer implements ObjectResolver {
    final DwgFormatReader reader;
    final Viewport viewport;
    final ViewportReader outer;

    ViewportUcsClearer(ViewportReader outer, DwgFormatReader reader, Viewport viewport) {
        this.outer = outer;
        this.reader = reader;
        this.viewport = viewport;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        // A null UCS is reported once under the "UCS" label and leaves the viewport unchanged.
        if (ucs == null) reader.warnOnce(h, "UCS");
        else viewport.setOrthographicUcsHandle(ucs);
    }
}
