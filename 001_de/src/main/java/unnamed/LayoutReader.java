/*
 * Reads a layout object: first its embedded plot settings, then name, tab order, flags, UCS and
 * limit geometry, elevation, ortho type and extents, then a series of handle references. Each
 * reference goes to a resolver object that fills one layout field once its handle is resolved. The
 * order of resolveReference and getPositionAt calls must match the order of handles in the stream,
 * and which handles are present depends on the drawing version.
 */
package unnamed;

import de.torrino.ac.database.Layout;
import de.torrino.ac.database.LayoutFlags;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class LayoutReader extends AbstractEntryCodec<Layout> {
    @Override
    protected Layout create( final DwgFormatReader reader ) {
        return reader.createLayout();
    }

    @Override
    protected void readFields( final DwgFormatReader reader, final Layout layout ) throws IOException {
        // The plot settings come first and are written into the layout's own PlotSettings object.
        PlotSettingsReader.readPlotSettingsData( reader, layout.getPlotSettings(), layout );
        layout.setName( reader.readStringValue() );
        layout.setTabOrder( reader.readShort() );
        layout.setFlags( LayoutFlags.fromBits( reader.readShort() ) );
        layout.setUcsOrigin( reader.readPoint3d() );
        layout.setMinLimits( reader.readRawPoint2d() );
        layout.setMaxLimits( reader.readRawPoint2d() );
        layout.setInsertionBase( reader.readPoint3d() );
        layout.setUcsXAxis( reader.readCoordinate() );
        layout.setUcsYAxis( reader.readCoordinate() );
        layout.setElevation( reader.readDouble() );
        layout.setOrthoType( OrthoType.fromIndex( reader.readShort() ) );
        layout.setMinExtent( reader.readPoint3d() );
        layout.setMaxExtent( reader.readPoint3d() );
        final long handle = layout.getHandle().getValue();
        if ( reader.isR2004OrLater() ) {
            reader.resolveReference( handle, new LayoutViewReader( this, reader, layout ) );
            if ( reader.isR2007OrLater() ) {
                // From R2007 on, one more handle follows the view handle; it is read and dropped
                // so that the handles after it stay aligned.
                reader.getPositionAt( handle );
            }
        }
        reader.resolveReference( handle, new PaperSpaceBlockRefReader( this, reader, layout ) );
        reader.resolveReference( handle, new ViewportRefReader( this, layout, reader ) );
        reader.resolveReference( handle, new UcsRefReader( this, reader, layout ) );
        reader.resolveReference( handle, new UcsBaseRefReader( this, reader, layout ) );

        if ( reader.isR2004OrLater() ) { // skip the counted handles
            // A count of zero or a negative count skips the loop, so no handles are consumed.
            final int viewCount = reader.readSignedInt();
            for ( int i = 0; i < viewCount; i++ ) {
                reader.getPositionAt( handle );
            }
        }
    }

    @Override
    public String getDxfName() {
        return "LAYOUT";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLayout";
    }
}
