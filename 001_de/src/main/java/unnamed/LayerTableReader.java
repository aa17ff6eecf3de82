/*
 * Reader for the layer symbol table; createTable returns the document's existing layer table
 * rather than constructing a new one.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.SymbolTable;

class LayerTableReader extends AbstractSymbolTableReader<LayerRecord, SymbolTable<LayerRecord>> {

    @Override
    public String getDxfName() {
        return "TABLE LAYER";
    }

    @Override
    protected SymbolTable<LayerRecord> createTable( final Document document ) {
        return document.getTables().getLayerTable();
    }
}
