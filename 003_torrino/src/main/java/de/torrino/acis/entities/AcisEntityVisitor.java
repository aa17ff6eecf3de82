package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;

/**
 * A visitor for (sub-)entities of an ACIS file.
 */
public interface AcisEntityVisitor extends AcisAttributeVisitor
{
  /**
   * Visits the ACIS header.
   *
   * @param e the header
   */
  void visit(@NotNull AcisAsmheader e);

  /**
   * Visits the ACIS body.
   *
   * @param e the body
   */
  void visit(@NotNull AcisBody e);

  /**
   * Visits the ACIS coedge.
   *
   * @param e the coedge
   */
  void visit(@NotNull AcisCoedge e);


  /**
   * Visits the ACIS cone.
   *
   * @param e the cone
   */
  void visit(@NotNull AcisCone e);

  /**
   * Visits the ACIS edge.
   *
   * @param e the edge
   */
  void visit(@NotNull AcisEdge e);

  /**
   * Visits the ACIS ellipse (curve).
   *
   * @param e the ellipse
   */
  void visit(@NotNull AcisEllipse e);

  /**
   * Visits the ACIS face.
   *
   * @param e the face
   */
  void visit(@NotNull AcisFace e);

  /**
   * Visits the ACIS interpolated curve.
   *
   * @param e the interpolated curve
   */
  void visit(@NotNull AcisInterpolatedCurve e);

  /**
   * Visits the ACIS loop.
   *
   * @param e the loop
   */
  void visit(@NotNull AcisLoop e);

  /**
   * Visits the ACIS lump.
   *
   * @param e the lump
   */
  void visit(@NotNull AcisLump e);

  /**
   * Visits the ACIS parameterspace curve.
   *
   * @param e the curve
   */
  void visit(@NotNull AcisParameterSpaceCurve e);

  /**
   * Visits the ACIS plane.
   *
   * @param e the plane
   */
  void visit(@NotNull AcisPlane e);

  /**
   * Visits the ACIS point.
   *
   * @param e the point
   */
  void visit(@NotNull AcisPoint e);

  /**
   * Visits the ACIS refinement.
   *
   * @param e the refinement
   */
  void visit(@NotNull AcisRefinement e);

  /**
   * Visits the ACIS rendering handler.
   *
   * @param e the rendering handler
   */
  void visit(@NotNull AcisRenderingHandler e);

  /**
   * Visits the ACIS shell.
   *
   * @param e the shell
   */
  void visit(@NotNull AcisShell e);

  /**
   * Visits the ACIS sphere.
   *
   * @param e the sphere
   */
  void visit(@NotNull AcisSphere e);

  /**
   * Visits the ACIS spline surface.
   *
   * @param e the spline surface
   */
  void visit(@NotNull AcisSplineSurface e);

  /**
   * Visits the ACIS straight curve.
   *
   * @param e the curve
   */
  void visit(@NotNull AcisStraight e);

  /**
   * Visits the ACIS subshell.
   *
   * @param e the subshell
   */
  void visit(@NotNull AcisSubshell e);

  /**
   * Visits the ACIS tolerant coedge.
   *
   * @param e the tolerant coedge
   */
  void visit(@NotNull AcisTolerantCoedge e);

  /**
   * Visits the ACIS tolerant edge.
   *
   * @param e the tolerant edge
   */
  void visit(@NotNull AcisTolerantEdge e);

  /**
   * Visits the ACIS tolerant vertex.
   *
   * @param e the tolerant vertex
   */
  void visit(@NotNull AcisTolerantVertex e);

  /**
   * Visits the ACIS torus.
   *
   * @param e the torus
   */
  void visit(@NotNull AcisTorus e);

  /**
   * Visits the ACIS transform.
   *
   * @param e the transform
   */
  void visit(@NotNull AcisTransform e);

  /**
   * Visits the ACIS vertex.
   *
   * @param e the vertex
   */
  void visit(@NotNull AcisVertex e);

  /**
   * Visits the ACIS vertex template.
   *
   * @param e the vertex template
   */
  void visit(@NotNull AcisVertexTemplate e);

  /**
   * Visits the ACIS wire.
   *
   * @param e the wire
   */
  void visit(@NotNull AcisWire e);
}
