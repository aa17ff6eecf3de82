/*
 * Implements every visit method of the object visitor with an empty body. A concrete visitor
 * therefore overrides only the object kinds it handles, and all others pass without effect. The
 * methods share no state, so calls may come in any order.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Being abstract, it is used only through subclasses, and it adds no fields of its own.
 */
public abstract class AbstractBasicObjectVisitor implements AcObjectVisitor {

  /**
   * The block grip, parameter and action overloads that follow are separate methods with no shared
   * fallback. Overriding one leaves calls for the others empty.
   */
  @Override
  public void visit(@NotNull final AcBlockAlignmentGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockAlignmentParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockArrayAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockBasepointParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockFlipAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockFlipGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockFlipParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockGripExpr grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockHorizontalConstraintParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockLinearGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockLinearParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockLookupAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockLookupGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockLookupParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockMoveAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockPointParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockPolarGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockPolarParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockPolarStretchAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockPropertiesTable table) {
  }

  @Override
  public void visit(@NotNull final AcBlockPropertiesTableGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockRadialConstraintParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockRepresentationData data) {
  }

  @Override
  public void visit(@NotNull final AcBlockScaleAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockStretchAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockRotateAction action) {
  }

  @Override
  public void visit(@NotNull final AcBlockRotationGrip grip) {
  }

  @Override
  public void visit(@NotNull final AcBlockRotationParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockUserParameter parameter) {
  }

  @Override
  public void visit(@NotNull final AcBlockVisibilityGrip grip) {

  }

  @Override
  public void visit(@NotNull final AcBlockVisibilityParameter parameter) {

  }

  @Override
  public void visit(@NotNull final AcBlockVerticalConstraintParameter parameter) {

  }

  @Override
  public void visit(@NotNull final AcBlockXYGrip grip) {
  }

  /**
   * AcDictionaryWithDefault has its own overload beside the AcDictionary one, and Java chooses
   * between them by the static type at the call site. A subclass that handles dictionaries of both
   * kinds has to override both methods.
   */
  @Override
  public void visit(@NotNull final AcDictionaryWithDefault dictionary) {
  }

  @Override
  public void visit(@NotNull final AcDictionary dictionary) {
  }

  @Override
  public void visit(@NotNull final AcPlaceHolder placeHolder) {
  }

  /**
   * This wildcard overload sits beside the overloads further down for individual context-data
   * kinds. Overloads are chosen at compile time, so overriding only this one does not catch calls
   * made to those other methods.
   */
  @Override
  public void visit(@NotNull final AcContextDataObject<?> object) {
  }

  @Override
  public void visit(@NotNull final AcCellStyleMap cellStyleMap) {
  }

  @Override
  public void visit(@NotNull final AcDataTable dataTable) {
  }

  @Override
  public void visit(@NotNull final AcDbColor dbColor) {
  }

  @Override
  public void visit(@NotNull final AcDetailViewStyle detailViewStyle) {
  }

  @Override
  public void visit(@NotNull final AcDictionaryVariable dictionaryVariable) {
  }

  @Override
  public void visit(@NotNull final AcDimAssoc dimAssoc) {
  }

  @Override
  public void visit(@NotNull final AcDynamicBlockPurgePreventer purgePreventer) {
  }

  @Override
  public void visit(@NotNull final AcEvalGraph evalGraph) {
  }

  @Override
  public void visit(@NotNull final AcField field) {
  }

  @Override
  public void visit(@NotNull final AcFieldList fieldList) {
  }

  @Override
  public void visit(@NotNull final AcGroup group) {
  }

  @Override
  public void visit(@NotNull final AcIdBuffer idBuffer) {
  }

  @Override
  public void visit(@NotNull final AcImageDef imageDef) {
  }

  @Override
  public void visit(@NotNull final AcImageDefReactor imageDefReactor) {
  }

  @Override
  public void visit(@NotNull final AcLayerIndex layerIndex) {
  }

  @Override
  public void visit(@NotNull final AcLayout layout) {
  }

  @Override
  public void visit(@NotNull final AcMaterial material) {
  }

  @Override
  public void visit(@NotNull final AcMLeaderStyle mLeaderStyle) {
  }

  @Override
  public void visit(@NotNull final AcMLineStyle mLineStyle) {
  }

  @Override
  public void visit(@NotNull final AcPlotSettings plotSettings) {
  }

  /**
   * Proxy objects get no special treatment; like every other kind here they are ignored unless a
   * subclass overrides this method.
   */
  @Override
  public void visit(@NotNull final AcProxyObject proxyObject) {
  }

  @Override
  public void visit(@NotNull final AcRasterVariables rasterVariables) {
  }

  @Override
  public void visit(@NotNull final AcScale scale) {
  }

  @Override
  public void visit(@NotNull final AcSectionManager sectionManager) {
  }

  @Override
  public void visit(@NotNull final AcSectionSettings sectionSettings) {
  }

  @Override
  public void visit(@NotNull final AcSectionViewStyle sectionViewStyle) {
  }

  @Override
  public void visit(@NotNull final AcSortentsTable sortentsTable) {
  }

  @Override
  public void visit(@NotNull final AcSpatialFilter spatialFilter) {
  }

  @Override
  public void visit(@NotNull final AcSun sun) {
  }

  @Override
  public void visit(@NotNull final AcTableContent tableContent) {
  }

  @Override
  public void visit(@NotNull final AcTableGeometry tableGeometry) {
  }

  @Override
  public void visit(@NotNull final AcTableStyle tableStyle) {
  }

  @Override
  public void visit(@NotNull final AcXRecord xRecord) {
  }

  @Override
  public void visit(@NotNull final AcVisualStyle visualStyle) {
  }

  @Override
  public void visit(@NotNull final AcWipeoutVariables wipeoutVariables) {
  }

  /**
   * Each context-data kind from here to the skipped-object overload has its own empty method, so a
   * visitor interested in one kind overrides just that method.
   */
  @Override
  public void visit(@NotNull final AcBlockReferenceContextData data) {
  }

  @Override
  public void visit(@NotNull final AcFcfContextData data) {
  }

  @Override
  public void visit(@NotNull final AcHatchScaleContextData data) {
  }

  @Override
  public void visit(@NotNull final AcHatchViewContextData data) {
  }

  @Override
  public void visit(@NotNull final AcLeaderContextData data) {
  }

  @Override
  public void visit(@NotNull final AcMLeaderContextData data) {
  }

  @Override
  public void visit(@NotNull final AcMTextAttributeContextData data) {
  }

  @Override
  public void visit(@NotNull final AcMTextContextData data) {
  }

  @Override
  public void visit(@NotNull final AcTextContextData data) {
  }

  /**
   * The dimension context-data overloads are distinct methods as well; overriding one does not
   * cover the others.
   */
  @Override
  public void visit(@NotNull final AcAlignedDimensionContextData data) {
  }

  @Override
  public void visit(@NotNull final AcAngularDimensionContextData data) {
  }

  @Override
  public void visit(@NotNull final AcDiametricDimensionContextData data) {
  }

  @Override
  public void visit(@NotNull final AcOrdinateDimensionContextData data) {
  }

  @Override
  public void visit(@NotNull final AcRadialDimensionContextData data) {
  }

  /**
   * Skipped objects are visited like any other kind and by default have no effect; a subclass can
   * override this to report or count them.
   */
  @Override
  public void visit(@NotNull final AcSkippedObject<?> skippedObject) {
  }

}
