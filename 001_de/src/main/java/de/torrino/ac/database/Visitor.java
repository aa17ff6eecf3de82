/*
 * Declares one visit overload per object type, so an implementation handles each type in its own
 * method. EntityBase declares accept(Visitor), through which entities reach their matching
 * overload.
 */
package de.torrino.ac.database;

/**
 * A visitor interface.
 */
public interface Visitor {

    /**
     * Overloads are chosen by the argument's compile-time type, so an accept method must pass
     * itself with its own static type to reach its overload.
     */
    void visit(DictionaryWithDefault dictionaryWithDefault);

    void visit(Dictionary dictionary);

    void visit(PlaceHolder placeHolder);

    void visit(CellStyleMap cellStyleMap);

    void visit(DbColor color);

    void visit(DictionaryVar dictionaryVar);

    void visit(DimAssoc dimAssoc);

    void visit(FieldEntity fieldEntity);

    void visit(FieldList fieldList);

    void visit(DbGroup group);

    void visit(IdBuffer idBuffer);

    void visit(RasterImageDef rasterImageDef);

    void visit(ImageDefReactor imageDefReactor);

    void visit(LayerIndex layerIndex);

    void visit(Layout layout);

    void visit(Material material);

    void visit(MLeaderStyle mLeaderStyle);

    void visit(MlineStyle mlineStyle);

    void visit(PlotSettings plotSettings);

    void visit(RasterVariables layerColor);

    void visit(ScaleObject scaleObject);

    void visit(SortEntsTable sortEntsTable);

    void visit(SpatialFilter spatialFilter);

    void visit(TableContent tableContent);

    void visit(TableStyle tableStyle);

    void visit(XRecord xRecord);

    void visit(VisualStyle visualStyle);

    void visit(WipeoutVariables imageSettings);

    /**
     * Takes any ReadForWriteEntity, whatever its type argument.
     */
    void visit(ReadForWriteEntity<?> readForWriteEntity);

}
