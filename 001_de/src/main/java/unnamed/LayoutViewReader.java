/*
 * Resolver for a layout's view handle: when the handle points to a ViewTableRecord, that view's
 * entry name becomes the plot view name in the layout's plot settings.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

class LayoutViewReader implements ObjectResolver {
    final DwgFormatReader       reader;
    final Layout          layout;
    final LayoutReader    owner;

    LayoutViewReader( final LayoutReader owner, final DwgFormatReader reader, final Layout layout ) {
        super();
        this.owner = owner;
        this.reader = reader;
        this.layout = layout;
    }

    @Override
    public void resolve( final Handle handle ) {
        final ViewTableRecord view = handle.getObject( ViewTableRecord.class );
        // Any other target is reported through warnOnce with the label VIEW, and the plot view
        // name keeps its current value.
        if ( view == null ) {
            this.reader.warnOnce( handle, "VIEW" );
            return;
        }
        this.layout.getPlotSettings().setPlotViewName( view.getEntryName() );
    }
}
