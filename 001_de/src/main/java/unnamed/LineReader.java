package unnamed;

import de.torrino.ac.database.XLine;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Decodes a line; newer streams store full points, while older ones store each end coordinate
 * defaulted to its start coordinate.
 */
class LineReader extends AbstractObjectCodec<XLine> {
    @Override
    protected XLine createObject( final DwgReader2 reader ) {
        return new XLine( reader.getDocument() );
    }

    @Override
    protected void readObject( final DwgReader2 reader, final ChunkRecord chunk, final XLine line ) {
        if ( reader.isAtLeastR2000() ) {
            line.setStartPoint( reader.readPoint3() );
            line.setEndPoint( reader.readPoint3() );
        }
        else {
            // When the flag is set, no z values are stored and both ends get z equal to 0.
            final boolean zIsZero = reader.readBit();
            final double sx = reader.readRawDouble();
            final double ex = reader.readDefaulted( sx );
            final double sy = reader.readRawDouble();
            final double ey = reader.readDefaulted( sy );
            final double sz;
            final double ez;
            if ( zIsZero ) {
                sz = ez = 0;
            }
            else {
                sz = reader.readRawDouble();
                ez = reader.readDefaulted( sz );
            }
            line.setStartPoint( sx, sy, sz );
            line.setEndPoint( ex, ey, ez );
        }
        line.setFlagBits( reader.readRawInt() );
        line.setExtrusion( reader.readExtrusion() );
    }

    @Override
    public String getTypeName() {
        return "LINE";
    }

    @Override
    public String getClassName() {
        return "AcDbLine";
    }
}
