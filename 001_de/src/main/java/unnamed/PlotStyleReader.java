/*
 * Resolver for a layer record's plot style handle; it accepts any EntityBase object as the plot
 * style.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.EntityBase;
import de.torrino.ac.io.dwg.DwgFormatReader;

class PlotStyleReader implements ObjectResolver {
    final DwgFormatReader         reader;
    final LayerRecord       table;
    final LayerReader owner;

    PlotStyleReader( final LayerReader owner, final DwgFormatReader reader, final LayerRecord table ) {
        super();
        this.owner = owner;
        this.reader = reader;
        this.table = table;
    }

    @Override
    public void resolve( final Handle handle ) {
        final EntityBase<?> plotStyle = handle.getObject( EntityBase.class );
        // A handle that yields no EntityBase is reported through warnOnce as PLOTSTYLE, and the
        // layer's plot style is left as it was.
        if ( plotStyle == null ) {
            this.reader.warnOnce( handle, "PLOTSTYLE" );
            return;
        }
        this.table.setPlotStyle( plotStyle );
    }
}
