/*
 * Defines the radius variant of BasicDiametricDimension, reporting DimensionType.Radius and the
 * AcDbRadialDimension class marker and passing itself to visitors.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.ReadContext;

/**
 * Dimension of type radial.
 */
public class RadialDimension extends BasicDiametricDimension<RadialDimension>
{
    /**
     * The constructor.
     *
     * @param document the underlying document
     */
    public RadialDimension(final Document document)
    {
        super(document);
    }

    public RadialDimension(DimensionProto proto, ReadContext context)
    {
        // Builds the dimension from a prototype read earlier, handing both prototype and read
        // context to the base constructor.
        super(proto, context);
    }

    @Override
    protected RadialDimension newCopy(Document document)
    {
        return new RadialDimension(document);
    }

    @Override
    public DimensionType getDimensionType()
    {
        return DimensionType.Radius;
    }

    @Override
    public String getClassMarker()
    {
        return "AcDbRadialDimension";
    }

    @Override
    public void render(EntityVisitor visitor)
    {
        visitor.visit(this);
    }
}
