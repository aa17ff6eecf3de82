/*
 * Reads the text style symbol table by returning the document's existing style table instead of
 * building a new one.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.TextStyle;

class TextStyleTableReader extends AbstractSymbolTableReader<TextStyle, SymbolTable<TextStyle>>
{
    @Override
    public String getDxfName()
    {
        return "TABLE STYLE";
    }

    @Override
    protected SymbolTable<TextStyle> createTable(final Document doc)
    {
        return doc.getTables().getStyleTable();
    }
}
