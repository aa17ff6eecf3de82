package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;

/**
 * Angular dimension defined by three points: the vertex of the angle (group 15) and a point on
 * each of its legs (groups 13 and 14); the dimension arc goes through the definition point.
 */
public class AngularThreePointDimension extends Dimension<AngularThreePointDimension>
{
    /**
     * All three points start at the origin. onDouble replaces one coordinate at a time, so a point
     * missing from the file stays at the origin.
     */
    private Point2 extLine1Point = Point2.ORIGIN;
    private Point2 extLine2Point = Point2.ORIGIN;
    private Point2 vertex = Point2.ORIGIN;

    public AngularThreePointDimension( Document g )
    {
        super( g );
    }

    /* package */ AngularThreePointDimension( DimensionProto d, ReadContext s )
    {
        this( d.getDocument() );
        // The prototype holds the groups read before the dimension type was known; copyTo passes
        // them on to this instance.
        d.copyTo( this, s );
    }

    @Override
    protected void copyFrom( DbObject e, CopyContext k )
    {
        super.copyFrom( e, k );
        AngularThreePointDimension other = (AngularThreePointDimension) e;
        // The points are immutable, so they are shared.
        extLine1Point = other.extLine1Point;
        extLine2Point = other.extLine2Point;
        vertex = other.vertex;
    }

    @Override
    protected AngularThreePointDimension newCopy( Document g )
    {
        return new AngularThreePointDimension( g );
    }

    /** The point on the first leg, group 13. */
    public void setPoint2( Point2 point )
    {
        extLine1Point = new Point3( point );
    }

    /** The point on the second leg, group 14. */
    public void setPoint3( Point2 point )
    {
        extLine2Point = new Point3( point );
    }

    /** The vertex of the angle, group 15. */
    public void setPoint4( Point2 point )
    {
        vertex = new Point3( point );
    }

    @Override
    public DimensionType getDimensionType()
    {
        return DimensionType.Angular3Point;
    }

    @Override
    public String getClassMarker()
    {
        return "AcDb3PointAngularDimension"; // NON-NLS
    }

    @Override
    public void render( EntityVisitor visitor )
    {
        visitor.visit( this );
    }

    @Override
    public boolean onDouble( short groupCode, double value, ReadContext s )
    {
        switch (groupCode)
        {
            case 13:
            case 23:
            case 33:
                // Groups 13, 23 and 33 are the X, Y and Z of the same point; the returned point
                // replaces the field.
                extLine1Point = Coords.withPoint3DCoordinate( extLine1Point, groupCode, value );
                return true;
            case 14:
            case 24:
            case 34:
                extLine2Point = Coords.withPoint3DCoordinate( extLine2Point, groupCode, value );
                return true;
            case 15:
            case 25:
            case 35:
                vertex = Coords.withPoint3DCoordinate( vertex, groupCode, value );
                return true;
            default:
                // Every other code, including the common dimension points, is handled by
                // Dimension.
                return super.onDouble( groupCode, value, s );
        }
    }

    @Override
    public void visitTable( CountingWriter v )
    {
        super.visitTable( v );
        // The subclass marker must come after the common dimension data and before groups 13 to
        // 15.
        writeSubclassMarker( v, getClassMarker() );
        v.writePoint3d( 13, extLine1Point );
        v.writePoint3d( 14, extLine2Point );
        v.writePoint3d( 15, vertex );
    }
}
