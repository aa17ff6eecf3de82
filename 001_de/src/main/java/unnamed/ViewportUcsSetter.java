package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.io.dwg.DwgReader2;

class ViewportUcsSetter implements ObjectResolver {
    final DwgReader2 reader;
    final Viewport viewport;
    final ViewportReader outer;

    ViewportUcsSetter(ViewportReader outer, DwgReader2 reader, Viewport viewport) {
        this.outer = outer;
        this.reader = reader;
        this.viewport = viewport;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        if (ucs == null) reader.warnOnce(h, "UCS");
        else viewport.setNamedUcsHandle(ucs);
    }
}
