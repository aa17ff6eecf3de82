/*
 * Reads a LEADER entity: the creation type, the annotation and dimension style handles, the spline
 * flag, the vertex list, direction vectors and offsets, then size values and flags that depend on
 * the version. The vertices are collected in a local list. computeHookLine decides from them
 * whether the leader gets a hook line, and a deferred LeaderPointsApplier later adds the dogleg
 * point and sets the vertices on the leader. In R13/R14 files, the text gap and arrow size are
 * stored in the leader's dimension parameters after being divided by the style's scale.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.LeaderCreationType;
import de.torrino.ac.database.Leader;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LeaderReader extends AbstractObjectCodec<Leader> {
    @Override
    protected Leader create( final DwgFormatReader reader ) {
        return new Leader( reader.getDocument() );
    }

    @Override
    protected void readFields( final DwgFormatReader reader, final ChunkRecord chunk, final Leader leader )
            throws IOException {
        final long handle = leader.getHandle().getValue();
        reader.readBit(); // unknown
        leader.setCreationType( LeaderCreationType.fromCode( reader.readShort() ) );
        // The annotation offset exists only once the drawing version reaches HOOK_LINE, so this
        // flag decides whether that coordinate is read further down.
        final boolean hasHookFeature = reader.getVersion().isAtLeast( DrawingVersion.HOOK_LINE );
        reader.resolveReference( handle, new LeaderAnnotationReader( this, leader ) );
        reader.resolveReference( handle, new DimStyleRefReader( this, leader ) );
        leader.setSplinePath( reader.readShort() != 0 );
        // read leader points
        final int leaderCount = reader.readSignedInt();
        // The extra capacity leaves room for the one dogleg point that LeaderPointsApplier may
        // insert.
        final List<Point2> leaderPoints = new ArrayList<>( leaderCount + 1 );
        for ( int i = 0; i < leaderCount; i++ ) {
            leaderPoints.add( reader.readPoint3d() );
        }
        reader.readPoint3d(); // unknown
        leader.setUpwardDir( reader.readCoordinate() );
        leader.setHorizontalDir( reader.readCoordinate() );
        leader.setBlockRefOffset( reader.readCoordinate() );
        if ( hasHookFeature ) {
            leader.setAnnotationOffset( reader.readCoordinate() );
        }
        final DimStyleWriter dimStyle = leader.getDimParams();
        // The scale is taken from the leader's current dimension parameters; for example, a stored
        // gap of 1.8 with scale 2 becomes 0.9.
        final double scale = dimStyle.getScale();
        if ( reader.isR13OrR14() ) {
            dimStyle.setTextGap( reader.readDouble() / scale );
        }
        // Annotation height and width are present in the stream only before R2010.
        if ( !reader.isR2010OrLater() ) {
            leader.setAnnotationHeight( reader.readDouble() );
            leader.setAnnotationWidth( reader.readDouble() );
        }
        leader.setHooklineHorizontal( reader.readBit() );
        leader.setArrowHead( reader.readBit() );
        if ( reader.isR13OrR14() ) {
            // The remaining R13/R14 values are read only to move the stream forward; only the
            // arrow size is kept.
            reader.readShort();
            dimStyle.setArrowSize( reader.readDouble() / scale );
            reader.readBit();
            reader.readBit();
            reader.readShort();
            reader.readShort();
            reader.readBit();
            reader.readBit();
        }
        else {
            // Later versions carry a shorter group of values, which is read and discarded to keep
            // the stream aligned.
            reader.readShort();
            reader.readBit();
            reader.readBit();
        }
        // computeHookLine must run before the task below is queued, since the applier inserts the
        // dogleg only when isHookline is true.
        computeHookLine( leader, leaderPoints );
        reader.deferTask( new LeaderPointsApplier( this, leader, leaderPoints ) );
    }

    /**
     * Turns the hook line on only for text or tolerance annotations without spline path and at least two
     * points, and only when the last segment lies at an angle to the leader direction.
     */
    private void computeHookLine( final Leader leader, final List<Point2> leaderPoints ) {
        final LeaderCreationType pathType = leader.getCreationType();
        if ( pathType == LeaderCreationType.WithTextAnnotation || pathType == LeaderCreationType.WithToleranceAnnotation ) {
            if ( !leader.isSplinePath() && leaderPoints.size() > 1 ) {
                final int size = leaderPoints.size();
                // angle between the last segment and the leader direction, enabled between 15 and 165 degrees
                final double angle = Transforms.quaternionBetween( leaderPoints.get( size - 2 ).vectorTo( leaderPoints.get( size - 1 ) ),
                                                                   leader.getHorizontalDirection() ).getRadians();
                // The bounds are exclusive and in radians, pi/12 and 11pi/12. A last segment at 90
                // degrees to the horizontal direction, about 1.571, turns the hook line on, while
                // a collinear segment at 0 leaves it off.
                leader.setHookline( angle > 0.2617993877991494 && angle < 2.8797932657906435 );
                return;
            }
        }
        leader.setHookline( false );
    }

    @Override
    public String getDxfName() {
        return "LEADER";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLeader";
    }
}
