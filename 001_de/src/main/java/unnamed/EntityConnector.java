package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader2;

interface EntityConnector {
    /**
     * Links an entity read from the stream to its owner.
     */
    void connectEntity(DwgReader2 stream, AcadEntity<?> entity);

    Handle resolveValue(Document doc);
}
