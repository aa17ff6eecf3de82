package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.Viewport2;
import de.torrino.ac.io.dwg.DwgReader2;

class VportUcsClearer implements ObjectResolver {
    final DwgReader2 reader;
    final Viewport2 viewport;
    final VportTableReader outer;

    VportUcsClearer(VportTableReader outer, DwgReader2 reader, Viewport2 vport) {
        this.outer = outer;
        this.reader = reader;
        this.viewport = vport;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        if (ucs == null) reader.warnOnce(h, "UCS");
        else viewport.setVisualStyleRefB(ucs);
    }
}
