/*
 * Models a vertex of a 3D polyline, created with the Polyline3D vertex type flag. Its spline
 * control and fit flags are what the Polyline3d filters test when choosing which vertices to draw,
 * fit or approximate.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.EnumFlags;
import unnamed.Point2;

/**
 * A vertex of a polyline.
 */
public class Vertex3d extends VertexElement<Vertex3d> implements Linear
{
    /**
     * One flag set is shared by all instances and handed to the base constructor.
     */
    private static final EnumFlags<VertexType> entityTypes = EnumFlags.ofElements(VertexType.Polyline3D);

    /**
     * The constructor.
     *
     * @param document the underlying document
     */
    Vertex3d(Document document)
    {
        super(document, entityTypes);
    }

    Vertex3d(Document document, Point2 location)
    {
        super(document, location, entityTypes);
    }

    @Override
    protected Vertex3d newCopy(Document document)
    {
        return new Vertex3d(document);
    }

    public boolean isSplineControl()
    {
        return vertexType.contains(VertexType.SplineControl);
    }

    public boolean isSplineFit()
    {
        return vertexType.contains(VertexType.SplineFit);
    }

    @Override
    public String getVertexSubclassMarker()
    {
        return "AcDb3dPolylineVertex";
    }

    @Override
    public void render(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public double getBulge()
    {
        // As a Linear it always reports zero bulge and zero widths, so path building treats every
        // segment between 3D vertices as straight and without width.
        return 0;
    }

    @Override
    public double getStartWidth()
    {
        return 0;
    }

    @Override
    public double getEndWidth()
    {
        return 0;
    }

    @Override
    public EnumFlags<VertexType> getTypeSet()
    {
        return VertexType.POLYLINE3D_FLAGS;
    }
}
