/*
 * Plugs the VIEW table into the shared symbol-table reading: createTable returns the document's
 * existing view table rather than building one, and records are read under the name "TABLE VIEW".
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.ViewTableRecord;

/**
 * Class providing access to the VIEW table
 *
 */
class ViewTableReader extends AbstractSymbolTableReader<ViewTableRecord, SymbolTable<ViewTableRecord>> {

    @Override
    protected SymbolTable<ViewTableRecord> createTable(Document doc) {
        return doc.getTables().getViewTable();
    }

    @Override
    public String getDxfName() {
        return "TABLE VIEW";
    }
}
