/*
 * Implements every visitor callback shown here as a no-op, so a subclass overrides only the entity
 * types it handles and the rest pass without effect. Overloads are chosen by parameter type, so
 * nested types such as polyline and mesh vertices and polyface faces have callbacks separate from
 * their containers. Being abstract, it cannot be instantiated, only subclassed.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Basic entity visitor with empty implementations for all entity types.
 */
public abstract class BasicAcEntityVisitor implements AcEntityVisitor {
    /**
     * Each dimension kind has its own overload, so a subclass that handles every dimension must
     * override this one as well as the aligned, linear, radial, diametric, ordinate and
     * three-point angular callbacks.
     */
    @Override
    public void visit(@NotNull final Ac2LineAngularDimension dim) {
    }

    @Override
    public void visit(@NotNull final Ac3dFace face) {
    }

    @Override
    public void visit(@NotNull final Ac3PointAngularDimension dim) {
    }

    @Override
    public void visit(@NotNull final Ac3dSolid solid) {
    }

    @Override
    public void visit(@NotNull final AcAlignedDimension dim) {
    }

    @Override
    public void visit(@NotNull final AcArc arc) {
    }

    @Override
    public void visit(@NotNull final AcAttributeDefinition def) {
    }

    @Override
    public void visit(@NotNull final AcAttribute attr) {
    }

    @Override
    public void visit(@NotNull final AcTable table) {
    }

    @Override
    public void visit(@NotNull final AcIdBlockReference bref) {
    }

    /**
     * Block begin and end arrive as separate callbacks, so code that tracks block nesting has to
     * override both this one and the AcEndBlock overload.
     */
    @Override
    public void visit(@NotNull final AcBlock block) {
    }

    @Override
    public void visit(@NotNull final AcBody body) {
    }

    @Override
    public void visit(@NotNull final AcCircle circle) {
    }

    @Override
    public void visit(@NotNull final AcDiametricDimension dim) {
    }

    @Override
    public void visit(@NotNull final AcEllipse ellipse) {
    }

    @Override
    public void visit(@NotNull final AcEndBlock endBlock) {
    }

    @Override
    public void visit(@NotNull final AcExtrudedSurface surface) {
    }

    @Override
    public void visit(@NotNull final AcHatch hatch) {
    }

    @Override
    public void visit(@NotNull final AcHelix helix) {
    }

    @Override
    public void visit(@NotNull final AcImage image) {
    }

    @Override
    public void visit(@NotNull final AcInsert insert) {
    }

    @Override
    public void visit(@NotNull final AcLeader leader) {
    }

    @Override
    public void visit(@NotNull final AcLight light) {
    }

    @Override
    public void visit(@NotNull final AcLine line) {
    }

    @Override
    public void visit(@NotNull final AcLoftedSurface surface) {
    }

    @Override
    public void visit(@NotNull final AcLwPolyline polyline) {
    }

    @Override
    public void visit(@NotNull final AcMesh mesh) {
    }

    @Override
    public void visit(final @NotNull AcMLeader leader) {
    }

    @Override
    public void visit(@NotNull final AcLinearDimension dim) {
    }

    @Override
    public void visit(@NotNull final AcMLine mline) {
    }

    @Override
    public void visit(@NotNull final AcMText mtext) {
    }

    @Override
    public void visit(@NotNull final AcOleFrame oleFrame) {
    }

    @Override
    public void visit(@NotNull final AcOle2Frame ole2Frame) {
    }

    @Override
    public void visit(@NotNull final AcOrdinateDimension dim) {
    }

    @Override
    public void visit(@NotNull final AcPlaneSurface surface) {
    }

    @Override
    public void visit(@NotNull final AcPoint point) {
    }

    @Override
    public void visit(@NotNull final AcPolyFaceMesh mesh) {
    }

    /**
     * Faces and vertices of a polyface mesh have their own overloads; overriding only the mesh
     * callback leaves these as no-ops.
     */
    @Override
    public void visit(@NotNull final AcPolyFaceMesh.Face face) {
    }

    @Override
    public void visit(@NotNull final AcPolyFaceMesh.Vertex vertex) {
    }

    /**
     * The vertex overloads of the 2D and 3D polylines and of the polygon mesh are likewise
     * separate from their container callbacks.
     */
    @Override
    public void visit(@NotNull final AcPolyline2D polyline) {
    }

    @Override
    public void visit(@NotNull final AcPolyline2D.Vertex vertex) {
    }

    @Override
    public void visit(@NotNull final AcPolyline3D polyline) {
    }

    @Override
    public void visit(@NotNull final AcPolyline3D.Vertex vertex) {
    }

    @Override
    public void visit(@NotNull final AcPolyMesh polyMesh) {
    }

    @Override
    public void visit(@NotNull final AcPolyMesh.Vertex vertex) {
    }

    /**
     * Proxy entities get a callback of their own, distinct from the AcUnknownEntity one; both do
     * nothing unless overridden.
     */
    @Override
    public void visit(@NotNull final AcProxyEntity proxy) {
    }

    @Override
    public void visit(@NotNull final AcRadialDimension dim) {
    }

    @Override
    public void visit(@NotNull final AcRay ray) {
    }

    @Override
    public void visit(@NotNull final AcRegion region) {
    }

    @Override
    public void visit(@NotNull final AcRevolvedSurface surface) {
    }

    @Override
    public void visit(@NotNull final AcSectionObject section) {
    }

    /**
     * Sequence end markers also have a separate callback, which does nothing by default.
     */
    @Override
    public void visit(@NotNull final AcSeqEnd seqEnd) {
    }

    @Override
    public void visit(@NotNull final AcShape shape) {
    }

    @Override
    public void visit(@NotNull final AcSolid solid) {
    }

    @Override
    public void visit(@NotNull final AcSpline spline) {
    }

    /**
     * AcSurface has an overload apart from the extruded, lofted, plane, revolved and swept surface
     * ones; overriding it does not cover those.
     */
    @Override
    public void visit(@NotNull final AcSurface surface) {
    }

    @Override
    public void visit(@NotNull final AcSweptSurface swept) {
    }

    @Override
    public void visit(@NotNull final AcText text) {
    }

    @Override
    public void visit(@NotNull final AcTolerance tolerance) {
    }

    @Override
    public void visit(@NotNull final AcTrace trace) {
    }

    @Override
    public void visit(@NotNull final AcViewport viewport) {
    }

    @Override
    public void visit(@NotNull final AcWipeout wipeout) {
    }

    @Override
    public void visit(@NotNull final AcXLine line) {
    }

    /**
     * Left empty, an AcUnknownEntity passed here is ignored without error.
     */
    @Override
    public void visit(@NotNull final AcUnknownEntity unknown) {
    }
}
