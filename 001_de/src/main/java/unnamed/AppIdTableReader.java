/*
 * Reads the application-id symbol table; it does not build a new table but returns the one the
 * document already holds.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.RegAppRecord;
import de.torrino.ac.database.SymbolTable;

class AppIdTableReader extends AbstractSymbolTableReader<RegAppRecord, SymbolTable<RegAppRecord>> {

    @Override
    protected SymbolTable<RegAppRecord> createTable(Document doc) {
        return doc.getTables().getAppIdTable();
    }

    @Override
    public String getDxfName() {
        return "TABLE APPID";
    }

}
