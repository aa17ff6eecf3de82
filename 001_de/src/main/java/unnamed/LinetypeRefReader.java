package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Resolves a layer record's linetype handle to a LinetypeTableRecord; a handle pointing elsewhere is
 * reported as an unresolved LTYPE and the layer's linetype stays unchanged.
 */
class LinetypeRefReader implements ObjectResolver {
    final DwgFormatReader         reader;
    final LayerRecord       table;
    final LayerReader owner;

    LinetypeRefReader( final LayerReader owner, final DwgFormatReader reader, final LayerRecord table ) {
        super();
        this.owner = owner;
        this.reader = reader;
        this.table = table;
    }

    @Override
    public void resolve( final Handle handle ) {
        final LinetypeTableRecord linetype = handle.getObject( LinetypeTableRecord.class );
        if ( linetype == null ) {
            this.reader.warnOnce( handle, "LTYPE" );
            return;
        }
        this.table.setLineType( linetype );
    }
}
