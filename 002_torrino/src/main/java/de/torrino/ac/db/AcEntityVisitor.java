package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Visitor for {@link AcEntity} types.
 *
 */
public interface AcEntityVisitor {
  /**
   * Visits a {@link Ac2LineAngularDimension}.
   *
   * @param ent the Ac2LineAngularDimension entity
   */
  void visit(@NotNull Ac2LineAngularDimension ent);

  /**
   * Visits a {@link Ac3dFace}.
   *
   * @param ent the Ac3dFace entity
   */
  void visit(@NotNull Ac3dFace ent);

  /**
   * Visits a {@link Ac3PointAngularDimension}.
   *
   * @param ent the Ac3PointAngularDimension entity
   */
  void visit(@NotNull Ac3PointAngularDimension ent);

  /**
   * Visits a {@link Ac3dSolid}.
   *
   * @param ent the Ac3dSolid entity
   */
  void visit(@NotNull Ac3dSolid ent);

  /**
   * Visits a {@link AcAlignedDimension}.
   *
   * @param ent the AcAlignedDimension entity
   */
  void visit(@NotNull AcAlignedDimension ent);

  /**
   * Visits a {@link AcArc}.
   *
   * @param ent the AcArc entity
   */
  void visit(@NotNull AcArc ent);

  /**
   * Visits a {@link AcAttributeDefinition}.
   *
   * @param ent the AcAttributeDefinition entity
   */
  void visit(@NotNull AcAttributeDefinition ent);

  /**
   * Visits a {@link AcAttribute}.
   *
   * @param ent the AcAttribute entity
   */
  void visit(@NotNull AcAttribute ent);

  /**
   * Visits a {@link AcTable}.
   *
   * @param ent the AcTable entity
   */
  void visit(@NotNull AcTable ent);

  /**
   * Visits a {@link AcIdBlockReference}.
   *
   * @param ent the AcIdBlockReference entity
   */
  void visit(@NotNull AcIdBlockReference ent);

  /**
   * Visits a {@link AcBlock}.
   *
   * @param ent the AcBlock entity
   */
  void visit(@NotNull AcBlock ent);

  /**
   * Visits a {@link AcBody}.
   *
   * @param ent the AcBody entity
   */
  void visit(@NotNull AcBody ent);

  /**
   * Visits a {@link AcCircle}.
   *
   * @param ent the AcCircle entity
   */
  void visit(@NotNull AcCircle ent);

  /**
   * Visits a {@link AcDiametricDimension}.
   *
   * @param ent the AcDiametricDimension entity
   */
  void visit(@NotNull AcDiametricDimension ent);

  /**
   * Visits a {@link AcEllipse}.
   *
   * @param ent the AcEllipse entity
   */
  void visit(@NotNull AcEllipse ent);

  /**
   * Visits a {@link AcEndBlock}.
   *
   * @param ent the AcEndBlock entity
   */
  void visit(@NotNull AcEndBlock ent);

  /**
   * Visits a {@link AcExtrudedSurface}.
   *
   * @param ent the AcExtrudedSurface entity
   */
  void visit(@NotNull AcExtrudedSurface ent);

  /**
   * Visits a {@link AcHatch}.
   *
   * @param ent the AcHatch entity
   */
  void visit(@NotNull AcHatch ent);

  /**
   * Visits a {@link AcHelix}.
   *
   * @param ent the AcHelix entity
   */
  void visit(@NotNull AcHelix ent);

  /**
   * Visits a {@link AcImage}.
   *
   * @param ent the AcImage entity
   */
  void visit(@NotNull AcImage ent);

  /**
   * Visits a {@link AcInsert}.
   *
   * @param ent the AcInsert entity
   */
  void visit(@NotNull AcInsert ent);

  /**
   * Visits a {@link AcLeader}.
   *
   * @param ent the AcLeader entity
   */
  void visit(@NotNull AcLeader ent);

  /**
   * Visits a {@link AcLight}.
   *
   * @param ent the AcLight entity
   */
  void visit(@NotNull AcLight ent);

  /**
   * Visits a {@link AcLine}.
   *
   * @param ent the AcLine entity
   */
  void visit(@NotNull AcLine ent);

  /**
   * Visits a {@link AcLoftedSurface}.
   *
   * @param ent the AcLoftedSurface entity
   */
  void visit(@NotNull AcLoftedSurface ent);

  /**
   * Visits a {@link AcLwPolyline}.
   *
   * @param ent the AcLwPolyline entity
   */
  void visit(@NotNull AcLwPolyline ent);

  /**
   * Visits a {@link AcMesh}.
   *
   * @param ent the AcMesh entity
   */
  void visit(@NotNull AcMesh ent);

  /**
   * Visits a {@link AcMLeader}.
   *
   * @param ent the AcMLeader entity
   */
  void visit(@NotNull AcMLeader ent);

  /**
   * Visits a {@link AcLinearDimension}.
   *
   * @param ent the AcLinearDimension entity
   */
  void visit(@NotNull AcLinearDimension ent);

  /**
   * Visits a {@link AcMLine}.
   *
   * @param ent the AcMLine entity
   */
  void visit(@NotNull AcMLine ent);

  /**
   * Visits a {@link AcMText}.
   *
   * @param ent the AcMText entity
   */
  void visit(@NotNull AcMText ent);

  /**
   * Visits a {@link AcOleFrame}.
   *
   * @param ent the AcOleFrame entity
   */
  void visit(@NotNull AcOleFrame ent);

  /**
   * Visits a {@link AcOle2Frame}.
   *
   * @param ent the AcOle2Frame entity
   */
  void visit(@NotNull AcOle2Frame ent);

  /**
   * Visits a {@link AcOrdinateDimension}.
   *
   * @param ent the AcOrdinateDimension entity
   */
  void visit(@NotNull AcOrdinateDimension ent);

  /**
   * Visits a {@link AcPlaneSurface}.
   *
   * @param ent the AcPlaneSurface entity
   */
  void visit(@NotNull AcPlaneSurface ent);

  /**
   * Visits a {@link AcPoint}.
   *
   * @param ent the AcPoint entity
   */
  void visit(@NotNull AcPoint ent);

  /**
   * Visits a {@link AcPolyFaceMesh}.
   *
   * @param ent the AcPolyFaceMesh entity
   */
  void visit(@NotNull AcPolyFaceMesh ent);

  /**
   * Visits a {@link AcPolyFaceMesh.Face}.
   *
   * @param ent the AcPolyFaceMesh.Face entity
   */
  void visit(@NotNull AcPolyFaceMesh.Face ent);

  /**
   * Visits a {@link AcPolyFaceMesh.Vertex}.
   *
   * @param ent the AcPolyFaceMesh.Vertex entity
   */
  void visit(@NotNull AcPolyFaceMesh.Vertex ent);

  /**
   * Visits a {@link AcPolyline2D}.
   *
   * @param ent the AcPolyline2D entity
   */
  void visit(@NotNull AcPolyline2D ent);

  /**
   * Visits a {@link AcPolyline2D.Vertex}.
   *
   * @param ent the AcPolyline2D.Vertex entity
   */
  void visit(@NotNull AcPolyline2D.Vertex ent);

  /**
   * Visits a {@link AcPolyline3D}.
   *
   * @param ent the AcPolyline3D entity
   */
  void visit(@NotNull AcPolyline3D ent);

  /**
   * Visits a {@link AcPolyline3D.Vertex}.
   *
   * @param ent the AcPolyline3D.Vertex entity
   */
  void visit(@NotNull AcPolyline3D.Vertex ent);

  /**
   * Visits a {@link AcPolyMesh}.
   *
   * @param ent the AcPolyMesh entity
   */
  void visit(@NotNull AcPolyMesh ent);

  /**
   * Visits a {@link AcPolyMesh.Vertex}.
   *
   * @param ent the AcPolyMesh.Vertex entity
   */
  void visit(@NotNull AcPolyMesh.Vertex ent);

  /**
   * Visits a {@link AcProxyEntity}.
   *
   * @param ent the AcProxyEntity entity
   */
  void visit(@NotNull AcProxyEntity ent);

  /**
   * Visits a {@link AcRadialDimension}.
   *
   * @param ent the AcRadialDimension entity
   */
  void visit(@NotNull AcRadialDimension ent);

  /**
   * Visits a {@link AcRay}.
   *
   * @param ent the AcRay entity
   */
  void visit(@NotNull AcRay ent);

  /**
   * Visits a {@link AcRegion}.
   *
   * @param ent the AcRegion entity
   */
  void visit(@NotNull AcRegion ent);

  /**
   * Visits a {@link AcRevolvedSurface}.
   *
   * @param ent the AcRevolvedSurface entity
   */
  void visit(@NotNull AcRevolvedSurface ent);

  /**
   * Visits a {@link AcSectionObject}.
   *
   * @param ent the AcSectionObject entity
   */
  void visit(@NotNull AcSectionObject ent);

  /**
   * visits an {@link AcSeqEnd} entity
   *
   * @param ent the SEQEND entity
   */
  void visit(@NotNull AcSeqEnd ent);

  /**
   * visits an {@link AcShape} entity
   *
   * @param ent the SHAPE entity
   */
  void visit(@NotNull AcShape ent);

  /**
   * Visits a {@link AcSolid}.
   *
   * @param ent the AcSolid entity
   */
  void visit(@NotNull AcSolid ent);

  /**
   * Visits a {@link AcSpline}.
   *
   * @param ent the AcSpline entity
   */
  void visit(@NotNull AcSpline ent);

  /**
   * Visits a {@link AcSurface}.
   *
   * @param ent the AcSurface entity
   */
  void visit(@NotNull AcSurface ent);

  /**
   * Visits a {@link AcSweptSurface}.
   *
   * @param ent the AcSweptSurface entity
   */
  void visit(@NotNull AcSweptSurface ent);

  /**
   * Visits a {@link AcText}.
   *
   * @param ent the AcText entity
   */
  void visit(@NotNull AcText ent);

  /**
   * Visits a {@link AcTolerance}.
   *
   * @param ent the AcTolerance entity
   */
  void visit(@NotNull AcTolerance ent);

  /**
   * Visits a {@link AcTrace}.
   *
   * @param ent the AcTrace entity
   */
  void visit(@NotNull AcTrace ent);

  /**
   * Visits a {@link AcViewport}.
   *
   * @param ent the AcViewport entity
   */
  void visit(@NotNull AcViewport ent);

  /**
   * Visits a {@link AcWipeout}.
   *
   * @param ent the AcWipeout entity
   */
  void visit(@NotNull AcWipeout ent);

  /**
   * Visits a {@link AcXLine}.
   *
   * @param ent the AcXLine entity
   */
  void visit(@NotNull AcXLine ent);

  /**
   * Visits a {@link AcUnknownEntity}.
   *
   * @param ent the AcUnknownEntity entity
   */
  void visit(@NotNull AcUnknownEntity ent);
}
