/*
 * Resolver that sets a layout's base UCS from a handle that points to a Ucs object. A different
 * target is reported through warnOnce as UCS and the base UCS is not changed. LayoutReader
 * registers it right after the named UCS resolver, matching the order of those handles.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Ucs;
import de.torrino.ac.io.dwg.DwgFormatReader;

class UcsBaseRefReader implements ObjectResolver {
    final DwgFormatReader       reader;
    final Layout          layout;
    final LayoutReader    owner;

    UcsBaseRefReader( final LayoutReader owner, final DwgFormatReader reader, final Layout layout ) {
        super();
        this.owner = owner;
        this.reader = reader;
        this.layout = layout;
    }

    @Override
    public void resolve( final Handle handle ) {
        final Ucs ucs = handle.getObject( Ucs.class );
        if ( ucs == null ) {
            this.reader.warnOnce( handle, "UCS" );
            return;
        }
        this.layout.setBaseUcs( ucs );
    }
}
