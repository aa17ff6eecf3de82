/*
 * Links an entity read from a DWG stream, and resolves a handle against a document.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

interface EntityConnector {
    void connectEntity(DwgFormatReader stream, AcadEntity<?> entity);

    Handle resolveValue(Document doc);
}
