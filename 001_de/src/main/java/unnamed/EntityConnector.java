package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgStream;

interface EntityConnector {
    /**
     * Links an entity read from the stream to its owner.
     */
    void connectEntity(DwgStream stream, AcadEntity<?> entity);

    Handle resolveValue(Document doc);
}
