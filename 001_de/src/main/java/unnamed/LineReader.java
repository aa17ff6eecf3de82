/*
 * Reads a LINE entity's start and end points, thickness and upward direction. R13/R14 files store
 * two plain 3D points. Later versions store a z-is-zero flag, then each end coordinate as a
 * default-double based on the matching start coordinate, and they omit z when the flag is set.
 */
package unnamed;

import de.torrino.ac.database.Line;
import de.torrino.ac.io.dwg.DwgFormatReader;

class LineReader extends AbstractObjectCodec<Line> {
    @Override
    protected Line create( final DwgFormatReader reader ) {
        return new Line( reader.getDocument() );
    }

    @Override
    protected void readFields( final DwgFormatReader reader, final ChunkRecord chunk, final Line line ) {
        if ( reader.isR13OrR14() ) {
            line.setStartPoint( reader.readPoint3d() );
            line.setEndPoint( reader.readPoint3d() );
        }
        else {
            final boolean zIsZero = reader.readBit();
            final double sx = reader.readRawDouble();
            // The end coordinate is read with the start coordinate as its default, so each end
            // value depends on the start value read just before it.
            final double ex = reader.readDefaultDouble( sx );
            final double sy = reader.readRawDouble();
            final double ey = reader.readDefaultDouble( sy );
            final double sz;
            final double ez;
            if ( zIsZero ) {
                // When the flag is set, no z values are in the stream and both points lie at z =
                // 0.
                sz = ez = 0;
            }
            else {
                sz = reader.readRawDouble();
                ez = reader.readDefaultDouble( sz );
            }
            line.setStartPoint( sx, sy, sz );
            line.setEndPoint( ex, ey, ez );
        }
        line.setThickness( reader.readSpecialDouble() );
        line.setUpwardDir( reader.readCoordinateAlt() );
    }

    @Override
    public String getDxfName() {
        return "LINE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLine";
    }
}
