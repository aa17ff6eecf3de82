/*
 * Symbol table reader for block table records. Its createTable does not build a new table. It
 * returns the document's existing block record table.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.SymbolTable;

class BlockRecordTableCodec
    extends AbstractSymbolTableReader<BlockTableRecord, SymbolTable<BlockTableRecord>> {

    @Override
    public String getDxfName() {
        return "TABLE BLOCK_RECORD";
    }

    @Override
    protected SymbolTable<BlockTableRecord> createTable(Document document) {
        return document.getTables().getBlockRecordTable();
    }
}
