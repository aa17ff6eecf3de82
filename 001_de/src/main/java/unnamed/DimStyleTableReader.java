/*
 * Reads the dimension style table through the shared symbol table reading, then, for R2000+, a
 * count of extra handle references that are gathered into a list and appended to the table by a
 * deferred task.
 */
package unnamed;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.SymbolTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DimStyleTableReader extends AbstractSymbolTableReader<de.torrino.ac.database.DimStyle, de.torrino.ac.database.SymbolTable<de.torrino.ac.database.DimStyle>>
{
    @Override
    protected SymbolTable<de.torrino.ac.database.DimStyle> createTable( de.torrino.autocad.Document document )
    {
        return document.getTables().getDimStyleTable();
    }

	@Override
    protected void readEntries(de.torrino.ac.io.dwg.DwgFormatReader reader,
                               SymbolTable<DimStyle> table) throws IOException
    {
        super.readEntries( reader, table );

	    if (reader.isR2000OrLater())
	    {
		    char numberOfDefaultCells = reader.readChar();
		    if ( numberOfDefaultCells > 0)
		    {
                // additional entries, added to the table when reading is finished
                final long handleHolder = table.getHandle().getValue();
                // The list is pre-filled with null so each IndexedEntrySetter can set its own
                // slot; a count of 3 gives three slots, and any slot never filled is skipped by
                // the finisher.
                final List list = new ArrayList( numberOfDefaultCells );

                for (int i=0; i<numberOfDefaultCells; i++)
			    {
                    final int index = i;
                    list.add( null );
                    reader.resolveReference( handleHolder, new IndexedEntrySetter( this, list, index ));
    		    }
                reader.deferTask( new DimStyleTableFinisher(this, table, list) );
		    }
	    }
    }

	@Override
	public String getDxfName()
    {
        return "TABLE DIMSTYLE";
    }
}
