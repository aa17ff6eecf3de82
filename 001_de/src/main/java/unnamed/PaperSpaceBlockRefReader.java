package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Resolves a layout's paper space block handle; if the target is not a BlockTableRecord it is
 * reported and the layout's block stays unset.
 */
class PaperSpaceBlockRefReader implements ObjectResolver {
    final DwgFormatReader       reader;
    final Layout          layout;
    final LayoutReader    owner;

    PaperSpaceBlockRefReader( final LayoutReader owner, final DwgFormatReader reader, final Layout layout ) {
        super();
        this.owner = owner;
        this.reader = reader;
        this.layout = layout;
    }

    @Override
    public void resolve( final Handle handle ) {
        // A null result is reported once for this handle. The layout's paper space block is then
        // left as it was.
        final BlockTableRecord block = handle.getObject( BlockTableRecord.class );
        if ( block == null ) {
            this.reader.warnOnce( handle, "BLOCK_RECORD" );
            return;
        }
        // This is only reached with a non-null block, so a resolved layout never gets a null block
        // here.
        this.layout.setPaperSpaceBlock( block );
    }
}
