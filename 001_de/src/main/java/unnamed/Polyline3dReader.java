/*
 * Reads a 3D polyline header. Two flag chars set the spline kind and the closed state, then the
 * owned handles follow. Reading ends by registering a Polyline3dSeqendListener so that a resolved
 * SEQEND is added to the polyline.
 */
package unnamed;

import de.torrino.ac.database.Polyline3d;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class Polyline3dReader extends AbstractObjectCodec<Polyline3d> {
    @Override
    protected Polyline3d create(DwgFormatReader reader) {
        return new Polyline3d(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, Polyline3d polyline3d) throws IOException {
        // Both flag chars are read before either is examined, because they sit next to each other
        // in the stream.
        final char splineFlags = reader.readChar();
        final char closedFlags = reader.readChar();
        // Only the low two bits select the spline kind: 1 gives BSpline2, 2 gives BSpline3 and 3
        // gives Bezier. For example, a splineFlags value of 6 has low bits 2 and gives BSpline3.
        // With 0, neither setSpline nor setSplineType is called.
        if ((splineFlags & 3) != 0) {
            polyline3d.setSpline(true);
            switch (splineFlags & 3) {
                case 1:
                    polyline3d.setSplineType(SplineType.BSpline2);
                    break;
                case 2:
                    polyline3d.setSplineType(SplineType.BSpline3);
                    break;
                case 3:
                    polyline3d.setSplineType(SplineType.Bezier);
                    break;
            }
        }
        // Only bit 0 of the second char marks the polyline as closed. Otherwise setClosed is not
        // called, and the polyline keeps its existing value.
        if ((closedFlags & 1) != 0) {
            polyline3d.setClosed(true);
        }
        final long curHandle = polyline3d.getHandle().getValue();
        // With isR2004OrLater a count and that many handles follow; otherwise a fixed pair of handles is
        // read.
        if (reader.isR2004OrLater()) {
            // This signed count decides how many handles readHandleList consumes from the stream.
            final int count = reader.readSignedInt();
            DwgObjectDispatcher.readHandleList(curHandle, reader, count);
        } else {
            DwgObjectDispatcher.readHandlePair(curHandle, reader);
        }
        // The listener is registered under the polyline's handle value, and adding the SEQEND
        // happens only when resolve is called.
        reader.resolveReference(curHandle, new Polyline3dSeqendListener(this, polyline3d));
    }

    @Override
    public String getDxfName() {
        return "POLYLINE(3D)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDb3dPolyline";
    }
}
