/*
 * Declares one visit overload per kind of non-entity drawing object, so one visitor implementation
 * receives each object typed as its own class and handles every kind in one place.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

public interface AcObjectVisitor {

    /**
     * Java picks the overload from the argument's static type at compile time, so a reference
     * typed as a more general class reaches that class's overload, not a subtype's.
     */
    void visit(@NotNull AcDictionaryWithDefault object);

    void visit(@NotNull AcDictionary object);

    /**
     * The wildcard lets one method take context data of any type parameter; the skipped-object
     * overload works the same way.
     */
    void visit(@NotNull AcContextDataObject<?> object);

    void visit(@NotNull AcPlaceHolder object);

    void visit(@NotNull AcCellStyleMap object);

    void visit(@NotNull AcDbColor object);

    void visit(@NotNull AcDictionaryVariable object);

    void visit(@NotNull AcDimAssoc object);

    void visit(@NotNull AcField object);

    void visit(@NotNull AcFieldList object);

    void visit(@NotNull AcGroup object);

    void visit(@NotNull AcIdBuffer object);

    void visit(@NotNull AcImageDef object);

    void visit(@NotNull AcImageDefReactor object);

    void visit(@NotNull AcLayerIndex object);

    void visit(@NotNull AcLayout object);

    void visit(@NotNull AcMaterial object);

    void visit(@NotNull AcMLeaderStyle object);

    void visit(@NotNull AcMLineStyle object);

    void visit(@NotNull AcPlotSettings object);

    void visit(@NotNull AcRasterVariables object);

    void visit(@NotNull AcScale object);

    void visit(@NotNull AcSortentsTable object);

    void visit(@NotNull AcSpatialFilter object);

    void visit(@NotNull AcTableContent object);

    void visit(@NotNull AcTableStyle object);

    void visit(@NotNull AcXRecord object);

    void visit(@NotNull AcVisualStyle object);

    void visit(@NotNull AcWipeoutVariables object);

    void visit(@NotNull AcSkippedObject<?> object);
}
