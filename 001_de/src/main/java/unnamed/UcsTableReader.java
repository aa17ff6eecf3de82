package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.Ucs;

/**
 * Class providing methods to read AutoCAD DWG UCS tables
 *
 */
class UcsTableReader extends AbstractSymbolTableReader<Ucs, SymbolTable<Ucs>> {

    @Override
    public String getDxfName() {
        return "TABLE UCS";
    }

    /**
     * Gets the symbol table from the specified document.
     *
     * @param doc the parent document
     * @return a symbol table
     */
    @Override
    protected SymbolTable<Ucs> createTable(Document doc) {
        // No new table is made; the document's own UCS table is returned, so records are read into
        // it.
        return doc.getTables().getUcsTable();
    }
}
