package unnamed;

import de.torrino.ac.database.Layout;
import de.torrino.ac.database.LayoutFlags;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.io.dwg.DwgReader2;
import java.io.IOException;

/**
 * Decodes a layout object. The order of reads and handle resolutions follows the stream layout, so
 * no step may be moved, dropped or reordered.
 */
class LayoutReader extends AbstractEntryCodec<Layout> {
    @Override
    protected Layout createObject( final DwgReader2 reader ) {
        return reader.createLayout();
    }

    @Override
    protected void readObject( final DwgReader2 reader, final Layout layout ) throws IOException {
        // Common fields go to the plot settings first, because a layout carries its plot settings
        // ahead of its own fields.
        ObjectReaders.readCommon( reader, layout.getPlotSettings(), layout );
        layout.setPlotFlags( reader.readRawShort() );
        layout.setTabOrder( reader.readBitShort() );
        layout.setFlags( LayoutFlags.fromBits( reader.readBitShort() ) );
        layout.setUcsOrigin( reader.readPoint3() );
        layout.setMinLimits( reader.readPoint2() );
        layout.setMaxLimits( reader.readPoint2() );
        layout.setInsertionBase( reader.readPoint3() );
        layout.setUcsXAxis( reader.readVector3() );
        layout.setUcsYAxis( reader.readVector3() );
        layout.setElevation( reader.readDouble() );
        layout.setOrthoType( OrthoType.fromIndex( reader.readBitShort() ) );
        layout.setMinExtent( reader.readPoint3() );
        layout.setMaxExtent( reader.readPoint3() );
        final long handle = layout.getHandle().getValue();
        // The view handle exists only in extended streams; with extra fields a further handle
        // follows that is read and discarded to stay aligned.
        if ( reader.hasExtension() ) {
            reader.resolveHandle( handle, new LayoutViewReader( this, reader, layout ) );
            if ( reader.hasExtraFields() ) {
                reader.skipHandle( handle );
            }
        }
        // These four handles are always present and must be consumed in this order: paper space
        // block, viewport, named UCS, base UCS.
        reader.resolveHandle( handle, new BlockRecordReader2( this, reader, layout ) );
        reader.resolveHandle( handle, new ViewportRefReader( this, layout, reader ) );
        reader.resolveHandle( handle, new UcsRefReader( this, reader, layout ) );
        reader.resolveHandle( handle, new UcsBaseRefReader( this, reader, layout ) );

        if ( reader.hasExtension() ) { // skip the counted handles
            // The count comes from the stream; each counted handle is read and discarded so later
            // data stays aligned, and a count of zero skips nothing.
            final int viewCount = reader.readCount();
            for ( int i = 0; i < viewCount; i++ ) {
                reader.skipHandle( handle );
            }
        }
    }

    @Override
    public String getTypeName() {
        return "LAYOUT";
    }

    @Override
    public String getClassName() {
        return "AcDbLayout";
    }
}
