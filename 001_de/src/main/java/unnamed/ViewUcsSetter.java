package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.io.dwg.DwgBitReader;

class ViewUcsSetter implements ObjectResolver {
    final DwgBitReader reader;
    final ViewTableRecord view;
    final ViewTableReader outer;

    ViewUcsSetter(ViewTableReader outer, DwgBitReader reader, ViewTableRecord view) {
        this.outer = outer;
        this.reader = reader;
        this.view = view;
    }

    @Override
    public void resolve(Handle h) {
        Ucs ucs = h.getObject(Ucs.class);
        if (ucs == null) reader.reportWrongType(h, "UCS");
        else view.setNamedUcs(ucs);
    }
}
