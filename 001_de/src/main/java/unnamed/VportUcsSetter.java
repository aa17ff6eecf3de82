package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.Viewport2;
import de.torrino.ac.io.dwg.DwgBitReader;

class VportUcsSetter implements ObjectResolver {
    final DwgBitReader reader;
    final Viewport2 viewport;
    final VportTableReader outer;

    VportUcsSetter(VportTableReader outer, DwgBitReader reader, Viewport2 vport) {
        this.outer = outer;
        this.reader = reader;
        this.viewport = vport;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        if (ucs == null) reader.reportWrongType(h, "UCS");
        else viewport.setNamedUcs(ucs);
    }
}
