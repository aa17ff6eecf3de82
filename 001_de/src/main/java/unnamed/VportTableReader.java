/*
 * Plugs the VPORT table into the shared symbol-table reading: createTable returns the document's
 * existing viewport table rather than building one, and records are read under the name "TABLE
 * VPORT".
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.ViewportTableRecord;

/**
 * Class providing access to the VPORT table
 *
 */
class VportTableReader extends AbstractSymbolTableReader<ViewportTableRecord, SymbolTable<ViewportTableRecord>> {

    @Override
    protected SymbolTable<ViewportTableRecord> createTable(Document doc) {
        return doc.getTables().getVportTable();
    }

    @Override
    public String getDxfName() {
        return "TABLE VPORT";
    }
}
