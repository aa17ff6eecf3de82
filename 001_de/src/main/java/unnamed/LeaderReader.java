package unnamed;

import de.torrino.autocad.Feature;
import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.LeaderPathType;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.io.dwg.DwgReader2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a leader entity. Fields are read strictly in stream order, and version and compact flags
 * decide which optional fields are present.
 */
class LeaderReader extends AbstractObjectCodec<MultiLeader> {
    @Override
    protected MultiLeader createObject( final DwgReader2 reader ) {
        return new MultiLeader( reader.getDocument() );
    }

    @Override
    protected void readObject( final DwgReader2 reader, final ChunkRecord chunk, final MultiLeader leader )
            throws IOException {
        final long handle = leader.getHandle().getValue();
        reader.readBit(); // unknown
        leader.setPathType( LeaderPathType.fromIndex( reader.readBitShort() ) );
        // Read before the points so the optional dogleg vector can be read in its correct place
        // further on.
        final boolean hasHookFeature = reader.getHeader().contains( Feature.HOOK_LINE );
        reader.resolveHandle( handle, new LeaderAnnotationReader( this, leader ) );
        reader.resolveHandle( handle, new DimStyleRefReader( this, leader ) );
        leader.setDoglegEnabled( reader.readBitShort() != 0 );
        // read leader points
        final int leaderCount = reader.readCount();
        // One spare slot is reserved because the deferred applier may insert a dogleg point.
        final List<Point2> leaderPoints = new ArrayList<>( leaderCount + 1 );
        for ( int i = 0; i < leaderCount; i++ ) {
            leaderPoints.add( reader.readPoint3() );
        }
        reader.readPoint3(); // unknown
        leader.setBlockNormal( reader.readVector3() );
        leader.setBlockUp( reader.readVector3() );
        leader.setLandingDirection( reader.readVector3() );
        if ( hasHookFeature ) {
            leader.setDoglegVector( reader.readVector3() );
        }
        // Sizes are stored scaled by the dimension style scale, so they are divided by it before
        // being written to the style; a scale of zero would give infinite or NaN values.
        final DimStyleWriter dimStyle = new DimStyleWriter( leader.getDimStyle(), reader.getDocument(), false );
        final double scale = dimStyle.getScale();
        if ( reader.isAtLeastR2000() ) {
            dimStyle.setTextGap( reader.readDouble() / scale );
        }
        if ( !reader.isCompact() ) {
            leader.setLandingGap( reader.readDouble() );
            leader.setDoglegLength( reader.readDouble() );
        }
        leader.setLandingEnabled( reader.readBit() );
        leader.setArrowheadEnabled( reader.readBit() );
        if ( reader.isAtLeastR2000() ) {
            reader.readBitShort();
            dimStyle.setArrowSize( reader.readDouble() / scale );
            reader.readBit();
            reader.readBit();
            reader.readBitShort();
            reader.readBitShort();
            reader.readBit();
            reader.readBit();
        }
        else {
            reader.readBitShort();
            reader.readBit();
            reader.readBit();
        }
        // The hook line decision runs right away, but the points are applied only later, once
        // deferred handles such as the dimension style have been resolved.
        computeHookLine( leader, leaderPoints );
        reader.addDeferred( new LeaderPointsApplier( this, leader, leaderPoints ) );
    }

    /**
     * Turns the hook line on only for text or tolerance annotations with content and at least two
     * points, and only when the last segment lies at an angle to the leader direction.
     */
    private void computeHookLine( final MultiLeader leader, final List<Point2> leaderPoints ) {
        final LeaderPathType pathType = leader.getPathType();
        if ( pathType == LeaderPathType.WithTextAnnotation || pathType == LeaderPathType.WithToleranceAnnotation ) {
            if ( !leader.isContentEmpty() && leaderPoints.size() > 1 ) {
                final int size = leaderPoints.size();
                // angle between the last segment and the leader direction, enabled between 15 and 165 degrees
                final double angle = Transforms.quaternionBetween( leaderPoints.get( size - 2 ).directionTo( leaderPoints.get( size - 1 ) ),
                                                                   leader.getDirection() ).angle();
                // The limits are 15 and 165 degrees in radians, π/12 and 11π/12. An angle of 90
                // degrees, about 1.5708, enables the hook line; an angle of 0 disables it.
                leader.setHookLineEnabled( angle > 0.2617993877991494 && angle < 2.8797932657906435 );
                return;
            }
        }
        leader.setHookLineEnabled( false );
    }

    @Override
    public String getTypeName() {
        return "LEADER";
    }

    @Override
    public String getClassName() {
        return "AcDbLeader";
    }
}
