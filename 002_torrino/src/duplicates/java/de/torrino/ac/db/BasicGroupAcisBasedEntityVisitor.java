/*
 * Supplies an empty visit body for each entity type listed here, covering plain entities,
 * dimensions, meshes and polylines together with their nested face and vertex types. The class is
 * abstract, so it is used only through a subclass. A subclass overrides just the overloads for the
 * entity types it has to handle, and any other type passed to one of these overloads is accepted
 * and ignored. No state is kept, so an instance carries nothing from one visit to the next unless
 * a subclass adds fields.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Basic {@link GroupAcisBasedEntityVisitor} implementation with empty "visit" methods.
 */
public abstract class BasicGroupAcisBasedEntityVisitor implements GroupAcisBasedEntityVisitor {

    /**
     * A call for a type that the subclass does not override does nothing, throws nothing and
     * returns normally.
     */
    public void visit(@NotNull Ac2LineAngularDimension aObject) {}

    public void visit(@NotNull Ac3dFace aObject) {}

    public void visit(@NotNull Ac3PointAngularDimension aObject) {}

    public void visit(@NotNull AcAlignedDimension aObject) {}

    public void visit(@NotNull AcArc aObject) {}

    public void visit(@NotNull AcAttributeDefinition aObject) {}

    public void visit(@NotNull AcAttribute aObject) {}

    public void visit(@NotNull AcTable aObject) {}

    public void visit(@NotNull AcIdBlockReference aObject) {}

    public void visit(@NotNull AcBlock aObject) {}

    public void visit(@NotNull AcCircle aObject) {}

    public void visit(@NotNull AcDiametricDimension aObject) {}

    public void visit(@NotNull AcEllipse aObject) {}

    public void visit(@NotNull AcEndBlock aObject) {}

    public void visit(@NotNull AcHatch aObject) {}

    public void visit(@NotNull AcHelix aObject) {}

    public void visit(@NotNull AcImage aObject) {}

    public void visit(@NotNull AcInsert aObject) {}

    public void visit(@NotNull AcLeader aObject) {}

    public void visit(@NotNull AcLight aObject) {}

    public void visit(@NotNull AcLine aObject) {}

    public void visit(@NotNull AcLwPolyline aObject) {}

    public void visit(@NotNull AcMesh aObject) {}

    public void visit(@NotNull AcMLeader aObject) {}

    public void visit(@NotNull AcLinearDimension aObject) {}

    public void visit(@NotNull AcMLine aObject) {}

    public void visit(@NotNull AcMText aObject) {}

    public void visit(@NotNull AcOleFrame aObject) {}

    public void visit(@NotNull AcOle2Frame aObject) {}

    public void visit(@NotNull AcOrdinateDimension aObject) {}

    public void visit(@NotNull AcPoint aObject) {}

    public void visit(@NotNull AcPolyFaceMesh aObject) {}

    /**
     * The nested Face and Vertex types are separate parameter types with their own overloads, so
     * overriding the overload for the containing mesh or polyline does not override these.
     */
    public void visit(@NotNull AcPolyFaceMesh.Face aObject) {}

    public void visit(@NotNull AcPolyFaceMesh.Vertex aObject) {}

    public void visit(@NotNull AcPolyline2D aObject) {}

    public void visit(@NotNull AcPolyline2D.Vertex aObject) {}

    public void visit(@NotNull AcPolyline3D aObject) {}

    public void visit(@NotNull AcPolyline3D.Vertex aObject) {}

    public void visit(@NotNull AcPolyMesh aObject) {}

    public void visit(@NotNull AcPolyMesh.Vertex aObject) {}

    public void visit(@NotNull AcProxyEntity aObject) {}

    public void visit(@NotNull AcRadialDimension aObject) {}

    public void visit(@NotNull AcRay aObject) {}

    public void visit(@NotNull AcSeqEnd aObject) {}

    public void visit(@NotNull AcSectionObject aObject) {}

    public void visit(@NotNull AcShape aObject) {}

    public void visit(@NotNull AcSolid aObject) {}

    public void visit(@NotNull AcSpline aObject) {}

    public void visit(@NotNull AcText aObject) {}

    public void visit(@NotNull AcTolerance aObject) {}

    public void visit(@NotNull AcTrace aObject) {}

    public void visit(@NotNull AcViewport aObject) {}

    public void visit(@NotNull AcWipeout aObject) {}

    public void visit(@NotNull AcXLine aObject) {}

    /**
     * AcUnknownEntity has its own overload as well, so a subclass that must not skip it silently
     * has to override this one.
     */
    public void visit(@NotNull AcUnknownEntity aObject) {}
}
