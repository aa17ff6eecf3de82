package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.Viewport2;

/**
 * Class providing access to the VPORT table
 *
 */
class VportTableAccessor extends AbstractSymbolTableReader<Viewport2, SymbolTable<Viewport2>> {

    @Override
    protected SymbolTable<Viewport2> createTable(Document doc) {
        return doc.getTables().getVportTable();
    }

    @Override
    public String getDxfName() {
        return "TABLE VPORT";
    }
}
