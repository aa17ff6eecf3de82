/*
 * A diameter dimension entity. It reports the Diameter type, makes fresh DiameterDimension
 * instances for copies and hands rendering to the visitor's overload for this class. Reading,
 * writing, elevation and extrusion are passed straight to BasicDiametricDimension.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.CountingWriter;
import unnamed.ReadContext;
import unnamed.Point2;

public class DiameterDimension extends BasicDiametricDimension<DiameterDimension>
{
    public DiameterDimension( Document g )
    {
        super( g );
    }

    public DiameterDimension( DimensionProto d, ReadContext s )
    {
        // Builds the entity from a dimension prototype gathered while reading.
        super( d, s );
    }

    @Override
    protected DiameterDimension newCopy( Document g )
    {
        return new DiameterDimension( g );
    }

    @Override
    public DimensionType getDimensionType()
    {
        return DimensionType.Diameter;
    }

    @Override
    public String getClassMarker()
    {
        return "AcDbDimension"; // NON-NLS
    }

    @Override
    public void render( EntityVisitor visitor )
    {
        // The call binds to the EntityVisitor overload for DiameterDimension, or to the closest
        // supertype overload if there is none.
        visitor.visit( this );
    }

    @Override
    public void visitTable( CountingWriter v )
    {
        // This override and those below add no behaviour of their own.
        super.visitTable( v );
    }

    @Override
    public boolean onDouble( short _groupCode, double _value, ReadContext s )
    {
        return super.onDouble( _groupCode, _value, s );
    }

    @Override
    public void setElevation( double elevation )
    {
        super.setElevation( elevation );
    }

    @Override
    public void setExtrusion( Point2 _extrusion )
    {
        super.setExtrusion( _extrusion );
    }
}
