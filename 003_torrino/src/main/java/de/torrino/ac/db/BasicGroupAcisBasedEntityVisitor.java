/*
 * Gives empty visit bodies for a long list of entity types from GroupAcisBasedEntityVisitor, so a
 * subclass can ignore all of them and write only the remaining methods. No overload is given here
 * for Ac3dSolid, AcBody, AcRegion or any of the surface types. Because the class is abstract, any
 * of these that the interface declares stays abstract, and a concrete subclass must implement it.
 * Every method shown ignores its argument and keeps no state.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Empty implementation of {@link GroupAcisBasedEntityVisitor}
 * for all entities which are not ACIS based.
 *
 */
public abstract class BasicGroupAcisBasedEntityVisitor implements GroupAcisBasedEntityVisitor {
	public void visit(@NotNull Ac2LineAngularDimension entity) {
	}

	public void visit(@NotNull Ac3dFace entity) {
	}

	public void visit(@NotNull Ac3PointAngularDimension entity) {
	}

	public void visit(@NotNull AcAlignedDimension entity) {
	}

	public void visit(@NotNull AcArc entity) {
	}

	public void visit(@NotNull AcAttributeDefinition entity) {
	}

	public void visit(@NotNull AcAttribute entity) {
	}

	public void visit(@NotNull AcTable entity) {
	}

	public void visit(@NotNull AcIdBlockReference entity) {
	}

	public void visit(@NotNull AcBlock entity) {
	}

	public void visit(@NotNull AcCircle entity) {
	}

	public void visit(@NotNull AcDiametricDimension entity) {
	}

	public void visit(@NotNull AcEllipse entity) {
	}

	public void visit(@NotNull AcEndBlock entity) {
	}

	public void visit(@NotNull AcHatch entity) {
	}

	public void visit(@NotNull AcHelix entity) {
	}

	public void visit(@NotNull AcImage entity) {
	}

	public void visit(@NotNull AcInsert entity) {
	}

	public void visit(@NotNull AcLeader entity) {
	}

	public void visit(@NotNull AcLine entity) {
	}

	public void visit(@NotNull AcLwPolyline entity) {
	}

	public void visit(@NotNull AcMesh entity) {
	}

	public void visit(@NotNull AcMLeader entity) {
	}

	public void visit(@NotNull AcLinearDimension entity) {
	}

	public void visit(@NotNull AcMLine entity) {
	}

	public void visit(@NotNull AcMText entity) {
	}

	public void visit(@NotNull AcOleFrame entity) {
	}

	public void visit(@NotNull AcOle2Frame entity) {
	}

	public void visit(@NotNull AcOrdinateDimension entity) {
	}

	public void visit(@NotNull AcPoint entity) {
	}

	public void visit(@NotNull AcPolyFaceMesh entity) {
	}

	public void visit(@NotNull AcPolyFaceMesh.Face entity) {
	}

	public void visit(@NotNull AcPolyFaceMesh.Vertex entity) {
	}

	public void visit(@NotNull AcPolyline2D entity) {
	}

	public void visit(@NotNull AcPolyline2D.Vertex entity) {
	}

	public void visit(@NotNull AcPolyline3D entity) {
	}

	public void visit(@NotNull AcPolyline3D.Vertex entity) {
	}

	public void visit(@NotNull AcPolyMesh entity) {
	}

	public void visit(@NotNull AcPolyMesh.Vertex entity) {
	}

	public void visit(@NotNull AcProxyEntity entity) {
	}

	public void visit(@NotNull AcRadialDimension entity) {
	}

	public void visit(@NotNull AcRay entity) {
	}

	public void visit(@NotNull AcSeqEnd entity) {
	}

	public void visit(@NotNull AcShape entity) {
	}

	/**
	 * AcSolid gets an empty body here, while the Ac3dSolid overload is left to subclasses.
	 */
	public void visit(@NotNull AcSolid entity) {
	}

	public void visit(@NotNull AcSpline entity) {
	}

	public void visit(@NotNull AcText entity) {
	}

	public void visit(@NotNull AcTolerance entity) {
	}

	public void visit(@NotNull AcTrace entity) {
	}

	public void visit(@NotNull AcViewport entity) {
	}

	public void visit(@NotNull AcWipeout entity) {
	}

	public void visit(@NotNull AcXLine entity) {
	}

	/**
	 * AcUnknownEntity calls are also dropped silently unless a subclass overrides this method.
	 */
	public void visit(@NotNull AcUnknownEntity entity) {
	}
}
