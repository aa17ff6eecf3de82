/*
 * Supplies a do-nothing body for every visit overload of AcEntityVisitor, so a concrete visitor
 * can extend it and override only the entity types it cares about. Each method ignores its
 * argument and returns at once, no state is kept, and the methods may be called in any order. The
 * class is abstract yet declares no abstract method, so its only use is as a superclass.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Empty implementation of {@link AcEntityVisitor}
 * as a base for easier creation of other {@code AcEntityVisitor}s.
 *
 */
@SuppressWarnings("unused")
public abstract class BasicAcEntityVisitor implements AcEntityVisitor {
	/**
	 * Java picks the overload from the argument's static type at compile time. A subclass that
	 * overrides one of these methods must match its parameter type exactly, or its new code is
	 * never reached.
	 */
	@Override
	public void visit(@NotNull Ac2LineAngularDimension entity) {
	}

	@Override
	public void visit(@NotNull Ac3dFace entity) {
	}

	@Override
	public void visit(@NotNull Ac3PointAngularDimension entity) {
	}

	@Override
	public void visit(@NotNull Ac3dSolid entity) {
	}

	@Override
	public void visit(@NotNull AcAlignedDimension entity) {
	}

	@Override
	public void visit(@NotNull AcArc entity) {
	}

	@Override
	public void visit(@NotNull AcAttributeDefinition entity) {
	}

	@Override
	public void visit(@NotNull AcAttribute entity) {
	}

	@Override
	public void visit(@NotNull AcTable entity) {
	}

	@Override
	public void visit(@NotNull AcIdBlockReference entity) {
	}

	@Override
	public void visit(@NotNull AcBlock entity) {
	}

	@Override
	public void visit(@NotNull AcBody entity) {
	}

	@Override
	public void visit(@NotNull AcCircle entity) {
	}

	@Override
	public void visit(@NotNull AcDiametricDimension entity) {
	}

	@Override
	public void visit(@NotNull AcEllipse entity) {
	}

	@Override
	public void visit(@NotNull AcEndBlock entity) {
	}

	@Override
	public void visit(@NotNull AcExtrudedSurface entity) {
	}

	@Override
	public void visit(@NotNull AcHatch entity) {
	}

	@Override
	public void visit(@NotNull AcHelix entity) {
	}

	@Override
	public void visit(@NotNull AcImage entity) {
	}

	@Override
	public void visit(@NotNull AcInsert entity) {
	}

	@Override
	public void visit(@NotNull AcLeader entity) {
	}

	@Override
	public void visit(@NotNull AcLine entity) {
	}

	@Override
	public void visit(@NotNull AcLoftedSurface entity) {
	}

	@Override
	public void visit(@NotNull AcLwPolyline entity) {
	}

	@Override
	public void visit(@NotNull AcMesh entity) {
	}

	@Override
	public void visit(@NotNull AcMLeader entity) {
	}

	@Override
	public void visit(@NotNull AcLinearDimension entity) {
	}

	@Override
	public void visit(@NotNull AcMLine entity) {
	}

	@Override
	public void visit(@NotNull AcMText entity) {
	}

	@Override
	public void visit(@NotNull AcOleFrame entity) {
	}

	@Override
	public void visit(@NotNull AcOle2Frame entity) {
	}

	@Override
	public void visit(@NotNull AcOrdinateDimension entity) {
	}

	@Override
	public void visit(@NotNull AcPlaneSurface entity) {
	}

	@Override
	public void visit(@NotNull AcPoint entity) {
	}

	@Override
	public void visit(@NotNull AcPolyFaceMesh entity) {
	}

	/**
	 * Faces and vertices of a polyface mesh have overloads of their own. Overriding the visit for
	 * AcPolyFaceMesh does not make the Face or Vertex calls do anything; each needs its own
	 * override.
	 */
	@Override
	public void visit(@NotNull AcPolyFaceMesh.Face entity) {
	}

	@Override
	public void visit(@NotNull AcPolyFaceMesh.Vertex entity) {
	}

	@Override
	public void visit(@NotNull AcPolyline2D entity) {
	}

	/**
	 * A call whose argument is typed as AcPolyline2D.Vertex resolves to this overload, not to the
	 * one for AcPolyline2D. Handling vertices therefore means overriding this method as well.
	 */
	@Override
	public void visit(@NotNull AcPolyline2D.Vertex entity) {
	}

	@Override
	public void visit(@NotNull AcPolyline3D entity) {
	}

	@Override
	public void visit(@NotNull AcPolyline3D.Vertex entity) {
	}

	@Override
	public void visit(@NotNull AcPolyMesh entity) {
	}

	@Override
	public void visit(@NotNull AcPolyMesh.Vertex entity) {
	}

	@Override
	public void visit(@NotNull AcProxyEntity entity) {
	}

	@Override
	public void visit(@NotNull AcRadialDimension entity) {
	}

	@Override
	public void visit(@NotNull AcRay entity) {
	}

	@Override
	public void visit(@NotNull AcRegion entity) {
	}

	@Override
	public void visit(@NotNull AcRevolvedSurface entity) {
	}

	@Override
	public void visit(@NotNull AcSeqEnd entity) {
	}

	@Override
	public void visit(@NotNull AcShape entity) {
	}

	@Override
	public void visit(@NotNull AcSolid entity) {
	}

	@Override
	public void visit(@NotNull AcSpline entity) {
	}

	/**
	 * AcSurface has its own empty body alongside the specific surface types. Because calls are
	 * routed by static type, overriding only this method does not catch a call typed as, for
	 * example, AcSweptSurface or AcPlaneSurface.
	 */
	@Override
	public void visit(@NotNull AcSurface entity) {
	}

	@Override
	public void visit(@NotNull AcSweptSurface entity) {
	}

	@Override
	public void visit(@NotNull AcText entity) {
	}

	@Override
	public void visit(@NotNull AcTolerance entity) {
	}

	@Override
	public void visit(@NotNull AcTrace entity) {
	}

	@Override
	public void visit(@NotNull AcViewport entity) {
	}

	@Override
	public void visit(@NotNull AcWipeout entity) {
	}

	@Override
	public void visit(@NotNull AcXLine entity) {
	}

	/**
	 * Left empty like the rest, so an AcUnknownEntity passes through a subclass silently unless
	 * that subclass overrides this method.
	 */
	@Override
	public void visit(@NotNull AcUnknownEntity entity) {
	}
}
