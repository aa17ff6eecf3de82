/*
 * Reader for the linetype symbol table. createTable returns the document's existing linetype
 * table, and the reader reports TABLE LTYPE as its DXF name, with AcDbSymbolTable as its subclass
 * marker.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.SymbolTable;

class LinetypeTableReader extends AbstractSymbolTableReader<LinetypeTableRecord, SymbolTable<LinetypeTableRecord>> {

    @Override
    public String getDxfName() {
        return "TABLE LTYPE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbSymbolTable";
    }

    @Override
    protected SymbolTable<LinetypeTableRecord> createTable(Document document) {
        return document.getTables().getLtypeTable();
    }
}
