/*
 * Declares one visit overload per dynamic-block evaluation type (grips, parameters, actions, the
 * properties table and representation data), so an implementation can handle each type in its own
 * method.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Visitor interface for {@link AcEvalExpr}.
 *
 */
public interface AcEvalExprVisitor {
  /**
   * Java picks an overload by the argument's declared type at compile time, so passing a reference
   * typed only as a general expression does not reach these type-specific methods.
   */
  void visit(@NotNull AcBlockAlignmentGrip t);
  void visit(@NotNull AcBlockAlignmentParameter t);
  void visit(@NotNull AcBlockArrayAction t);
  void visit(@NotNull AcBlockBasepointParameter t);
  void visit(@NotNull AcBlockFlipAction t);
  void visit(@NotNull AcBlockFlipGrip t);
  void visit(@NotNull AcBlockFlipParameter t);
  void visit(@NotNull AcBlockGripExpr t);
  void visit(@NotNull AcBlockHorizontalConstraintParameter t);
  void visit(@NotNull AcBlockLinearGrip t);
  void visit(@NotNull AcBlockLinearParameter t);
  void visit(@NotNull AcBlockLookupAction t);
  void visit(@NotNull AcBlockLookupGrip t);
  void visit(@NotNull AcBlockLookupParameter t);
  void visit(@NotNull AcBlockMoveAction t);
  void visit(@NotNull AcBlockPointParameter t);
  void visit(@NotNull AcBlockPolarGrip t);
  void visit(@NotNull AcBlockPolarParameter t);
  void visit(@NotNull AcBlockPolarStretchAction t);
  void visit(@NotNull AcBlockPropertiesTable t);
  void visit(@NotNull AcBlockPropertiesTableGrip t);
  void visit(@NotNull AcBlockRadialConstraintParameter t);
  void visit(@NotNull AcBlockRepresentationData t);
  void visit(@NotNull AcBlockScaleAction t);
  void visit(@NotNull AcBlockStretchAction t);
  void visit(@NotNull AcBlockRotateAction t);
  void visit(@NotNull AcBlockRotationGrip t);
  void visit(@NotNull AcBlockRotationParameter t);
  void visit(@NotNull AcBlockUserParameter t);
  void visit(@NotNull AcBlockVisibilityGrip t);
  void visit(@NotNull AcBlockVisibilityParameter t);
  void visit(@NotNull AcBlockVerticalConstraintParameter t);
  /**
   * None of these methods has a default body, so adding a type here forces every implementing
   * class to add a matching method.
   */
  void visit(@NotNull AcBlockXYGrip t);
}
