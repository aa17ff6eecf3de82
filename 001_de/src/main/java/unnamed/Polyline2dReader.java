/*
 * Reads a 2D polyline header. It holds the type flags, the spline type, widths, thickness,
 * elevation and upward direction, and then the owned handles. Reading ends by registering a
 * Polyline2dSeqendListener so that a resolved SEQEND is added to the polyline.
 */
package unnamed;

import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.PolylineTypeFlags;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class Polyline2dReader extends AbstractObjectCodec<Polyline2d> {
    @Override
    protected Polyline2d create(DwgFormatReader reader) {
        return new Polyline2d(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, Polyline2d polyline2d) throws IOException {
        // The flag short is decoded by PolylineTypeFlags.fromFlags and applied through the format
        // reader instead of being stored raw.
        reader.applyPolylineFlags(polyline2d, PolylineTypeFlags.fromFlags(reader.readShort()));
        polyline2d.setSplineType(SplineType.fromCode(reader.readShort()));
        // One start width and one end width are read and applied through the ...All setters, not
        // per vertex.
        polyline2d.setStartWidthAll(reader.readDouble());
        polyline2d.setEndWidthAll(reader.readDouble());
        // Thickness uses readSpecialDouble while elevation uses plain readDouble; each call must
        // match that value's encoding, or later reads shift.
        polyline2d.setThickness(reader.readSpecialDouble());
        polyline2d.setElevation(reader.readDouble());
        polyline2d.setUpwardDir(reader.readCoordinateAlt());
        final long curHandle = polyline2d.getHandle().getValue();
        // With isR2004OrLater a count and that many handles follow; otherwise a fixed pair of handles is
        // read.
        if (reader.isR2004OrLater()) {
            // This signed count decides how many handles readHandleList consumes before the
            // listener is registered.
            final int count = reader.readSignedInt();
            DwgObjectDispatcher.readHandleList(curHandle, reader, count);
        } else {
            DwgObjectDispatcher.readHandlePair(curHandle, reader);
        }
        // This reads the handle value again through getHandle() rather than reusing curHandle; it
        // is the same key the handle helpers received.
        reader.resolveReference(polyline2d.getHandle().getValue(), new Polyline2dSeqendListener(this, polyline2d));
    }

    @Override
    public String getDxfName() {
        return "POLYLINE(2D)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDb2dPolyline";
    }
}
