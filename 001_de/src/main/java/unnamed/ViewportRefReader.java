/*
 * Resolver for a layout's viewport handle. It accepts either a Viewport entity or a
 * ViewportTableRecord and stores whichever one matches through setViewport.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportTableRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ViewportRefReader implements ObjectResolver {
    final Layout          layout;
    final DwgFormatReader       reader;
    final LayoutReader    owner;

    /**
     * Unlike the other layout resolvers, this constructor takes the layout before the reader, so
     * callers must pass the arguments in that order.
     */
    ViewportRefReader( final LayoutReader owner, final Layout layout, final DwgFormatReader reader ) {
        super();
        this.owner = owner;
        this.layout = layout;
        this.reader = reader;
    }

    @Override
    public void resolve( final Handle handle ) {
        // Viewport is tried before ViewportTableRecord, so a handle matching both is stored as a Viewport;
        // only when neither matches is it reported.
        final Viewport viewport = handle.getObject( Viewport.class );
        if ( viewport != null ) {
            this.layout.setViewport( viewport );
            return;
        }
        final ViewportTableRecord viewport2 = handle.getObject( ViewportTableRecord.class );
        if ( viewport2 != null ) {
            this.layout.setViewport( viewport2 );
            return;
        }
        // The combined label VIEWPORT/VPORT covers both accepted types in one warning, and the
        // layout's viewport is left unchanged.
        this.reader.warnOnce( handle, "VIEWPORT/VPORT" );
    }
}
