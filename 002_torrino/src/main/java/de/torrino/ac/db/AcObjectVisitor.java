package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Interface for a visitor of {@link AcObject}s.
 *
 * @see AcObject#accept(AcObjectVisitor)
 */
public interface AcObjectVisitor extends AcEvalExprVisitor {

    /**
     * Called when a dictionary is to be visited.
     *
     * @param dictionary the dictionary
     */
    void visit(@NotNull AcDictionaryWithDefault dictionary);

    /**
     * Called when a dictionary is to be visited.
     *
     * @param dictionary the dictionary
     */
    void visit(@NotNull AcDictionary dictionary);

    /**
     * Called when a place holder is to be visited.
     *
     * @param placeHolder the place holder
     */
    void visit(@NotNull AcPlaceHolder placeHolder);

    /**
     * Called when a context data object is to be visited.
     *
     * @param object the context data object
     */
    void visit(@NotNull AcContextDataObject<?> object);

    /**
     * Called when a cell style map is to be visited.
     *
     * @param cellStyleMap the cell style map
     */
    void visit(@NotNull AcCellStyleMap cellStyleMap);

    /**
     * Called when a data table is to be visited.
     *
     * @param dataTable the data table
     */
    void visit(@NotNull AcDataTable dataTable);

    /**
     * Called when a color is to be visited.
     *
     * @param color the color
     */
    void visit(@NotNull AcDbColor color);

    /**
     * Called when a detail view style is to be visited.
     *
     * @param style the detail view style
     */
    void visit(@NotNull AcDetailViewStyle style);

    /**
     * Called when a dictionary variable is to be visited.
     *
     * @param dictionaryVariable the dictionary variable
     */
    void visit(@NotNull AcDictionaryVariable dictionaryVariable);

    /**
     * Called when a dimension association is to be visited.
     *
     * @param dimAssoc the dimension association
     */
    void visit(@NotNull AcDimAssoc dimAssoc);

    /**
     * Called when a dynamic block purge preventer is to be visited.
     *
     * @param preventer the dynamic block purge preventer
     */
    void visit(@NotNull AcDynamicBlockPurgePreventer preventer);

    /**
     * Called when an evaluation graph is to be visited.
     *
     * @param evalGraph the evaluation graph
     */
    void visit(@NotNull AcEvalGraph evalGraph);

    /**
     * Called when a field is to be visited.
     *
     * @param field the field
     */
    void visit(@NotNull AcField field);

    /**
     * Called when a field list is to be visited.
     *
     * @param fieldList the field list
     */
    void visit(@NotNull AcFieldList fieldList);

    /**
     * Called when a group is to be visited.
     *
     * @param group the group
     */
    void visit(@NotNull AcGroup group);

    /**
     * Called when an ID buffer is to be visited.
     *
     * @param idBuffer the ID buffer
     */
    void visit(@NotNull AcIdBuffer idBuffer);

    /**
     * Called when an image definition is to be visited.
     *
     * @param imageDef the image definition
     */
    void visit(@NotNull AcImageDef imageDef);

    /**
     * Called when an image definition reactor is to be visited.
     *
     * @param imageDefReactor the image definition reactor
     */
    void visit(@NotNull AcImageDefReactor imageDefReactor);

    /**
     * Called when a layer index is to be visited.
     *
     * @param layerIndex the layer index
     */
    void visit(@NotNull AcLayerIndex layerIndex);

    /**
     * Called when a layout is to be visited.
     *
     * @param layout the layout
     */
    void visit(@NotNull AcLayout layout);

    /**
     * Called when a material is to be visited.
     *
     * @param material the material
     */
    void visit(@NotNull AcMaterial material);

    /**
     * Called when a multileader style is to be visited.
     *
     * @param style the multileader style
     */
    void visit(@NotNull AcMLeaderStyle style);

    /**
     * Called when an mline style is to be visited.
     *
     * @param mLineStyle the mline style
     */
    void visit(@NotNull AcMLineStyle mLineStyle);

    /**
     * Called when a plot setting is to be visited.
     *
     * @param plotSettings plot settings
     */
    void visit(@NotNull AcPlotSettings plotSettings);

    /**
     * Called when a proxy object is to be visited.
     *
     * @param proxyObject proxy object
     */
    void visit(@NotNull AcProxyObject proxyObject);

    /**
     * Called when raster variables are to be visited.
     *
     * @param rasterVariables raster variables
     */
    void visit(@NotNull AcRasterVariables rasterVariables);

    /**
     * Called when a scale is to be visited.
     *
     * @param scale scale
     */
    void visit(@NotNull AcScale scale);

    /**
     * Called when a section manager is to be visited.
     *
     * @param sectionManager the section manager
     */
    void visit(@NotNull AcSectionManager sectionManager);

    /**
     * Called when section settings are to be visited.
     *
     * @param sectionSettings section settings
     */
    void visit(@NotNull AcSectionSettings sectionSettings);

    /**
     * Called when a section view style is to be visited.
     *
     * @param sectionViewStyle section view style
     */
    void visit(@NotNull AcSectionViewStyle sectionViewStyle);

    /**
     * Called when a sortents table is to be visited.
     *
     * @param sortentsTable sortents table
     */
    void visit(@NotNull AcSortentsTable sortentsTable);

    /**
     * Called when a sun object is to be visited.
     *
     * @param sun sun object
     */
    void visit(@NotNull AcSun sun);

    /**
     * Called when a spatial filter is to be visited.
     *
     * @param spatialFilter spatial filter
     */
    void visit(@NotNull AcSpatialFilter spatialFilter);

    /**
     * Called when a table content is to be visited.
     *
     * @param tableContent table content
     */
    void visit(@NotNull AcTableContent tableContent);

    /**
     * Called when table geometry are to be visited.
     *
     * @param tableGeometry table geometry
     */
    void visit(@NotNull AcTableGeometry tableGeometry);

    /**
     * Called when a table style is to be visited.
     *
     * @param tableStyle table style
     */
    void visit(@NotNull AcTableStyle tableStyle);

    /**
     * Called when an <code>XRECORD</code> is to be visited.
     *
     * @param xRecord the xrecord
     */
    void visit(@NotNull AcXRecord xRecord);

    /**
     * Called when a visual style is to be visited.
     *
     * @param visualStyle visual style
     */
    void visit(@NotNull AcVisualStyle visualStyle);

    /**
     * Called when wipeout variables are to be visited.
     *
     * @param wipeoutVariables wipeout variables
     */
    void visit(@NotNull AcWipeoutVariables wipeoutVariables);

    /**
     * Called when a block reference context data is to be visited.
     *
     * @param blockReferenceContextData block reference context data
     */
    void visit(@NotNull AcBlockReferenceContextData blockReferenceContextData);

    /**
     * Called when an FCF context data is to be visited.
     *
     * @param fcfContextData FCF context data
     */
    void visit(@NotNull AcFcfContextData fcfContextData);

    /**
     * Called when a hatch scale context data is to be visited.
     *
     * @param hatchScaleContextData hatch scale context data
     */
    void visit(@NotNull AcHatchScaleContextData hatchScaleContextData);

    /**
     * Called when a hatch view context data is to be visited.
     *
     * @param hatchViewContextData hatch view context data
     */
    void visit(@NotNull AcHatchViewContextData hatchViewContextData);

    /**
     * Called when a leader context data is to be visited.
     *
     * @param leaderContextData leader context data
     */
    void visit(@NotNull AcLeaderContextData leaderContextData);

    /**
     * Called when an MLeader context data is to be visited.
     *
     * @param mLeaderContextData MLeader context data
     */
    void visit(@NotNull AcMLeaderContextData mLeaderContextData);

    /**
     * Called when an MText attribute context data is to be visited.
     *
     * @param mTextAttributeContextData MText attribute context data
     */
    void visit(@NotNull AcMTextAttributeContextData mTextAttributeContextData);

    /**
     * Called when an MText context data is to be visited.
     *
     * @param mTextContextData MText context data
     */
    void visit(@NotNull AcMTextContextData mTextContextData);

    /**
     * Called when a Text context data is to be visited.
     *
     * @param textContextData Text context data
     */
    void visit(@NotNull AcTextContextData textContextData);

    /**
     * Called when aligned dimension context data are to be visited.
     *
     * @param alignedDimensionContextData aligned dimension context data
     */
    void visit(@NotNull AcAlignedDimensionContextData alignedDimensionContextData);

    /**
     * Called when angular dimension context data are to be visited.
     *
     * @param angularDimensionContextData angular dimension context data
     */
    void visit(@NotNull AcAngularDimensionContextData angularDimensionContextData);

    /**
     * Called when diametric dimension context data are to be visited.
     *
     * @param diametricDimensionContextData diametric dimension context data
     */
    void visit(@NotNull AcDiametricDimensionContextData diametricDimensionContextData);

    /**
     * Called when ordinate dimension context data are to be visited.
     *
     * @param ordinateDimensionContextData ordinate dimension context data
     */
    void visit(@NotNull AcOrdinateDimensionContextData ordinateDimensionContextData);

    /**
     * Called when radial dimension context data are to be visited.
     *
     * @param radialDimensionContextData radial dimension context data
     */
    void visit(@NotNull AcRadialDimensionContextData radialDimensionContextData);

    /**
     * Called when a skipped object is to be visited.
     *
     * @param skippedObject skipped object
     */
    void visit(@NotNull AcSkippedObject<?> skippedObject);
}
