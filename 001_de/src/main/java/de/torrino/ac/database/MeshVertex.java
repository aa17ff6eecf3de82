package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.EnumFlags;

/**
 * A polygon mesh vertex.
 */
public class MeshVertex extends VertexElement<MeshVertex> {

    /**
     * Every mesh vertex is created with this shared flag set, which holds just the PolyMesh type.
     */
    private static final EnumFlags<VertexType> vertexTypes = EnumFlags.ofElements(VertexType.PolyMesh);

    public MeshVertex(Document context) {
        super(context, vertexTypes);
    }

    @Override
    protected MeshVertex newCopy(Document context) {
        // Only a fresh vertex bound to the given document is created here; no field values are
        // taken over in this method.
        return new MeshVertex(context);
    }

    /**
     * Tests for a spline control vertex.
     *
     * @return {@code true} if this is a control vertex, {@code false} else
     */
    public boolean isSplineControl() {
        return vertexType.contains(VertexType.SplineControl);
    }

    /**
     * Tests for a spline fit vertex.
     *
     * @return {@code true} if this is a spline fit vertex, {@code false} else
     */
    public boolean isSplineFit() {
        return vertexType.containsAny(VertexType.SplineFit);
    }

    @Override
    public String getVertexSubclassMarker() {
        // Subclass name written for polygon mesh vertices.
        return "AcDbPolygonMeshVertex";
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public EnumFlags<VertexType> getTypeSet() {
        return VertexType.MESH_FLAGS;
    }
}
