/*
 * Declares one visit overload for each entity type, nested types such as AcPolyFaceMesh.Face and
 * AcPolyline2D.Vertex included, so a visitor can handle each kind of entity in its own method. An
 * entity's accept method calls visitor.visit(this), as AcExtrudedSurface.accept does. The
 * compile-time type of this picks the overload, so each entity class reaches the overload for its
 * own type without instanceof checks.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * None of these methods has a default body, so adding an overload forces every implementing
 * visitor to add it as well.
 */
public interface AcEntityVisitor {
    void visit(@NotNull Ac2LineAngularDimension dim);

    void visit(@NotNull Ac3dFace face);

    void visit(@NotNull Ac3PointAngularDimension dim);

    void visit(@NotNull Ac3dSolid solid);

    void visit(@NotNull AcAlignedDimension alignedDimension);

    void visit(@NotNull AcArc arc);

    void visit(@NotNull AcAttributeDefinition attributeDefinition);

    void visit(@NotNull AcAttribute attribute);

    void visit(@NotNull AcTable table);

    void visit(@NotNull AcIdBlockReference idBlockReference);

    void visit(@NotNull AcBlock block);

    void visit(@NotNull AcBody body);

    void visit(@NotNull AcCircle circle);

    void visit(@NotNull AcDiametricDimension diametricDimension);

    void visit(@NotNull AcEllipse ellipse);

    void visit(@NotNull AcEndBlock end);

    /**
     * AcExtrudedSurface.accept reaches this overload rather than a more general surface overload,
     * because it passes this with its own class as the static type.
     */
    void visit(@NotNull AcExtrudedSurface surface);

    void visit(@NotNull AcHatch hatch);

    void visit(@NotNull AcHelix helix);

    void visit(@NotNull AcImage image);

    void visit(@NotNull AcInsert insert);

    void visit(@NotNull AcLeader leader);

    void visit(@NotNull AcLine line);

    void visit(@NotNull AcLoftedSurface surface);

    void visit(@NotNull AcLwPolyline p);

    void visit(@NotNull AcMesh mesh);

    void visit(@NotNull AcMLeader mLeader);

    void visit(@NotNull AcLinearDimension linearDimension);

    void visit(@NotNull AcMLine mLine);

    void visit(@NotNull AcMText mText);

    void visit(@NotNull AcOleFrame frame);

    void visit(@NotNull AcOle2Frame frame);

    void visit(@NotNull AcOrdinateDimension dim);

    void visit(@NotNull AcPlaneSurface surface);

    void visit(@NotNull AcPoint point);

    void visit(@NotNull AcPolyFaceMesh mesh);

    /**
     * Faces and vertices nested in AcPolyFaceMesh have overloads separate from
     * visit(AcPolyFaceMesh), so a visitor can tell a mesh apart from its sub-objects.
     */
    void visit(@NotNull AcPolyFaceMesh.Face polyFaceMeshFace);

    void visit(@NotNull AcPolyFaceMesh.Vertex polyFaceMeshVertex);

    void visit(@NotNull AcPolyline2D p);

    void visit(@NotNull AcPolyline2D.Vertex vertex);

    void visit(@NotNull AcPolyline3D p);

    void visit(@NotNull AcPolyline3D.Vertex vertex);

    void visit(@NotNull AcPolyMesh mesh);

    void visit(@NotNull AcPolyMesh.Vertex polyMeshVertex);

    void visit(@NotNull AcProxyEntity acProxyEntity);

    void visit(@NotNull AcRadialDimension radialDimension);

    void visit(@NotNull AcRay ray);

    void visit(@NotNull AcRegion region);

    void visit(@NotNull AcRevolvedSurface surface);

    void visit(@NotNull AcSeqEnd seqEnd);

    void visit(@NotNull AcShape shape);

    void visit(@NotNull AcSolid solid);

    void visit(@NotNull AcSpline spline);

    void visit(@NotNull AcSurface surface);

    void visit(@NotNull AcSweptSurface surface);

    void visit(@NotNull AcText text);

    void visit(@NotNull AcTolerance tolerance);

    void visit(@NotNull AcTrace trace);

    void visit(@NotNull AcViewport viewport);

    void visit(@NotNull AcWipeout wipeout);

    void visit(@NotNull AcXLine xLine);

    void visit(@NotNull AcUnknownEntity entity);
}
