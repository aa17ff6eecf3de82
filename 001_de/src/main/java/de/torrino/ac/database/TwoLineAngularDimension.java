/*
 * A two-line angular dimension holding two extension line origins, a dimension line location and a
 * text midpoint, alongside the inherited definition point and elevation. onDouble builds these
 * points one coordinate at a time from their group codes and passes every other code to the
 * superclass. visitTable writes the superclass part, then this class's subclass marker, then the
 * four points as 3D points under codes 13 to 16. The setters and copyFrom take each point through
 * getCopy.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import unnamed.CountingWriter;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Vector3;

public class TwoLineAngularDimension extends Dimension<TwoLineAngularDimension>
{
    /**
     * Each point starts at the origin until it is read or set.
     */
    private Point2 extLine1Origin = Point2.ORIGIN;
    private Point2 extLine2Origin = Point2.ORIGIN;
    private Point2 dimLineLocation = Point2.ORIGIN;
    private ModelEvent textMidpoint = ModelEvent.ORIGIN;

    public TwoLineAngularDimension( Document g )
    {
        super( g );
    }

    @Override
    protected void copyFrom( DbObject<?> e, CopyContext k )
    {
        super.copyFrom( e, k );
        TwoLineAngularDimension other = (TwoLineAngularDimension) e;
        extLine1Origin = other.extLine1Origin.getCopy();
        extLine2Origin = other.extLine2Origin.getCopy();
        dimLineLocation = other.dimLineLocation.getCopy();
        textMidpoint = other.textMidpoint.getCopy();
    }

    @Override
    protected TwoLineAngularDimension newCopy( Document g )
    {
        return new TwoLineAngularDimension( g );
    }

    /* package */ TwoLineAngularDimension( DimensionProto d, ReadContext s )
    {
        // Takes its document from the prototype, which then transfers what was read into this
        // object.
        this( d.getDocument() );
        d.copyTo( this, s );
    }

    public void setExtLine1Origin( Point2 extLine1Origin )
    {
        this.extLine1Origin = extLine1Origin.getCopy();
    }

    public void setExtLine2Origin( Point2 extLine2Origin )
    {
        this.extLine2Origin = extLine2Origin.getCopy();
    }

    public void setDimLineLocation( Point2 dimLineLocation )
    {
        this.dimLineLocation = dimLineLocation.getCopy();
    }

    public void setDefinitionPoint2( Point2 definitionPoint2 )
    {
        // Stored as the inherited definition point; there is no separate field for it.
        setDefinitionPoint( definitionPoint2 );
    }

    public void setTextMidpoint( ModelEvent pointOnCircle )
    {
        textMidpoint = pointOnCircle.getCopy();
    }

    @Override
    public DimensionType getDimensionType()
    {
        return DimensionType.Angular;
    }

    @Override
    public String getClassMarker()
    {
        return "AcDb2LineAngularDimension"; // NON-NLS
    }

    @Override
    public void render( EntityVisitor visitor )
    {
        visitor.visit( this );
    }

    @SuppressWarnings( { "MagicNumber" } )
    @Override
    public boolean onDouble( short _groupCode, double _value, ReadContext s )
    {
        switch (_groupCode)
        {
            case 13:
            case 23:
            case 33:
                // In DXF the X, Y and Z of one point use codes 13, 23 and 33. Each call returns
                // the point with that coordinate updated, and these codes are not passed to the
                // superclass.
                extLine1Origin = Coords.withPoint3DCoordinate( extLine1Origin, _groupCode, _value );
                return true;
            case 14:
            case 24:
            case 34:
                extLine2Origin = Coords.withPoint3DCoordinate( extLine2Origin, _groupCode, _value );
                return true;
            case 15:
            case 25:
            case 35:
                dimLineLocation = Coords.withPoint3DCoordinate( dimLineLocation, _groupCode, _value );
                return true;
            case 16:
            case 26:
                // Only X and Y are read here; when writing, the text midpoint's Z comes from
                // elevation.
                textMidpoint = Coords.withPoint2DCoordinate( textMidpoint, _groupCode, _value );
                return true;
            case 36: // elevation of definitionPoint2 field - this should always equal the normal elevation!
                // Compares against the elevation read so far, so the check only means something if
                // elevation came first. Either way, break hands the value on to super.onDouble.
                if (_value != elevation)
                {
                    Debug.c( "Elevation of angle tip differs from general elevation!" );
                }
                break;
            default:
                break;
        }
        return super.onDouble( _groupCode, _value, s );
    }

    @Override
    public void visitTable( CountingWriter v )
    {
        super.visitTable( v );
        // The marker goes after the superclass output, so the four points follow it.
        writeSubclassMarker( v, getClassMarker() );

        v.writePoint3d( 13, extLine1Origin );
        v.writePoint3d( 14, extLine2Origin );
        v.writePoint3d( 15, dimLineLocation );
        v.writePoint3d( 16, new Point3( textMidpoint, elevation ) );
    }
}
