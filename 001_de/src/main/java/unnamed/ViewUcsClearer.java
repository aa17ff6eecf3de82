/*
 * Callback that, once a handle read for a VIEW record is resolved, stores the UCS it refers to as
 * that view's background reference.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ViewUcsClearer implements ObjectResolver {
    final DwgFormatReader reader;
    final ViewTableRecord view;
    final ViewRecordReader outer;

    ViewUcsClearer(ViewRecordReader outer, DwgFormatReader reader, ViewTableRecord view) {
        this.outer = outer;
        this.reader = reader;
        this.view = view;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        // A null UCS is reported once through the reader under the "UCS" label and leaves the view
        // unchanged.
        if (ucs == null) reader.warnOnce(h, "UCS");
        else view.setBackgroundRef(ucs);
    }
}
