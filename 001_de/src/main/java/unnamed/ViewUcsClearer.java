package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.io.dwg.DwgReader2;

class ViewUcsClearer implements ObjectResolver {
    final DwgReader2 reader;
    final ViewTableRecord view;
    final ViewTableReader outer;

    ViewUcsClearer(ViewTableReader outer, DwgReader2 reader, ViewTableRecord view) {
        this.outer = outer;
        this.reader = reader;
        this.view = view;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        if (ucs == null) reader.warnOnce(h, "UCS");
        else view.setBackgroundRef(ucs);
    }
}
