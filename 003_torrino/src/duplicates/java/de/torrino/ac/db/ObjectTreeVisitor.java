package de.torrino.ac.db;

import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * This abstract class visits objects and the objects they refer to, each only once.
 */
public abstract class ObjectTreeVisitor extends SingularObjectVisitor {

    /**
     * Called whenever the visitor visits an object for the very first time.
     *
     * @param obj The object to process.
     */
    protected abstract void visitObject(@NotNull AcObject<?> obj);

    /**
     * Visits an object. If the object was not visited before, it is passed
     * to the visitObject method.
     *
     * @param obj The object to process.
     * @return <code>true</code> if the object was processed.
     */
    private boolean visitObjectOnce(@NotNull AcObject<?> obj) {
        // The check returns true only the first time a given object is seen, and this keeps cyclic
        // references from recursing forever.
        if (checkVisit(obj)) {
            visitObject(obj);
            return true;
        } else {
            return false;
        }
    }

    /**
     * If <code>cellStyleMap</code> was not visited before, <code>visitObject</code> is
     * called with <code>cellStyleMap</code>.
     *
     * @param cellStyleMap The object to process.
     */
    @Override
    public void visit(@NotNull AcCellStyleMap cellStyleMap) {
        visitObjectOnce(cellStyleMap);
    }

    /**
     * If <code>dictionary</code> was not visited before, <code>visitObject</code> is
     * called with <code>dictionary</code>. The visiting then proceeds recursively
     * to all objects referred to by <code>dictionary</code>.
     *
     * @param dictionary The object to process.
     */
    @Override
    public void visit(@NotNull AcDictionaryWithDefault dictionary) {
        // Referenced objects are only followed after the first visit, so a dictionary reached
        // again does not have its entries walked twice.
        if (visitObjectOnce(dictionary)) {
            AcHandle defaultHandle = dictionary.getDefaultHandle();
            // The default object is visited on its own only when it is not also an entry. If it is
            // an entry, visitDictEntries reaches it anyway.
            if (defaultHandle != null && dictionary.getEntryOf(defaultHandle.getObject()) == null) {
                // Default object is not a dictionary entry.
                AcObject<?> defaultObject = defaultHandle.getObjectAs(AcObject.class);
                if (defaultObject != null) {
                    // Nested objects are visited through accept, so each one goes through its own
                    // type-specific visit and the shared visited check.
                    defaultObject.accept(this);
                }
            }
            // Entries are walked after the default object, so visitObject sees the default object
            // first.
            visitDictEntries(dictionary);
        }
    }

    /**
     * If <code>dictionary</code> was not visited before, <code>visitObject</code> is
     * called with <code>dictionary</code>. The visiting then proceeds recursively
     * to all objects referred to by <code>dictionary</code>.
     *
     * @param dictionary The object to process.
     */
    @Override
    public void visit(@NotNull AcDictionary dictionary) {
        if (visitObjectOnce(dictionary)) {
            visitDictEntries(dictionary);
        }
    }

    /**
     * Entries that do not resolve to an AcObject are skipped.
     */
    private void visitDictEntries(@NotNull AcDictionary dictionary) {
        for (AcDictionary.Entry dictEntry : dictionary.getEntryMap().values()) {
            AcObject<?> obj = dictEntry.getObjectAs(AcObject.class);
            if (obj != null) {
                obj.accept(this);
            }
        }
    }

    /**
     * If <code>dcObj</code> was not visited before, <code>visitObject</code> is
     * called with <code>dcObj</code>.
     *
     * @param dcObj The object to process.
     */
    @Override
    public void visit(@NotNull AcContextDataObject<?> dcObj) {
        visitObjectOnce(dcObj);
    }

    /**
     * If <code>dbColor</code> was not visited before, <code>visitObject</code> is
     * called with <code>dbColor</code>.
     *
     * @param dbColor The object to process.
     */
    @Override
    public void visit(@NotNull AcDbColor dbColor) {
        visitObjectOnce(dbColor);
    }

    /**
     * If <code>placeHolder</code> was not visited before, <code>visitObject</code> is
     * called with <code>placeHolder</code>.
     *
     * @param placeHolder The object to process.
     */
    @Override
    public void visit(@NotNull AcPlaceHolder placeHolder) {
        visitObjectOnce(placeHolder);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcDictionaryVariable obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcDimAssoc obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcField obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>fieldList</code> was not visited before, <code>visitObject</code> is
     * called with <code>fieldList</code>. The visiting then proceeds recursively
     * to all fields referred to by <code>fieldList</code>.
     *
     * @param fieldList The object to process.
     */
    @Override
    public void visit(@NotNull AcFieldList fieldList) {
        if (visitObjectOnce(fieldList)) {
            // Fields are visited through accept, so a field already seen elsewhere is not
            // processed again.
            for (AcField field : fieldList.getReferences()) {
                field.accept(this);
            }
        }
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcGroup obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcIdBuffer obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcImageDef obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcImageDefReactor obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>layerIndex</code> was not visited before, <code>visitObject</code> is
     * called with <code>layerIndex</code>.
     *
     * @param layerIndex The object to process.
     */
    @Override
    public void visit(@NotNull AcLayerIndex layerIndex) {
        visitObjectOnce(layerIndex);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcLayout obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcMaterial obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcMLeaderStyle obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcMLineStyle obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcPlotSettings obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcRasterVariables obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcScale obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcSortentsTable obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcSpatialFilter obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcTableContent obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcTableStyle obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>. The visiting then proceeds recursively
     * to all objects referred to by handle groups of <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcXRecord obj) {
        if (visitObjectOnce(obj)) {
            visitGroups(obj.getGroups());
        }
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcVisualStyle obj) {
        visitObjectOnce(obj);
    }

    /**
     * If <code>obj</code> was not visited before, <code>visitObject</code> is
     * called with <code>obj</code>.
     *
     * @param obj The object to process.
     */
    @Override
    public void visit(@NotNull AcWipeoutVariables obj) {
        visitObjectOnce(obj);
    }

    /**
     * A skipped object keeps its raw groups, so its handle references can still be followed in the
     * same way as for an XRecord.
     */
    @Override
    public void visit(@NotNull AcSkippedObject<?> skipped) {
        if (visitObjectOnce(skipped)) {
            visitGroups(skipped.getGroups());
        }
    }

    /**
     * Only HANDLE groups are followed. A null group list or a null handle is skipped.
     */
    private void visitGroups(@Nullable Iterable<DxfGroup> groups) {
        if (groups != null) {
            for (DxfGroup group : groups) {
                if (group.getType() == DxfGroup.HANDLE) {
                    try {
                        // Content that is not an AcHandle despite the HANDLE type throws
                        // ClassCastException, which is caught so the walk goes on with the next
                        // group.
                        AcHandle handle = (AcHandle) group.getContent();
                        if (handle != null) {
                            AcObject<?> obj = handle.getObjectAs(AcObject.class);
                            if (obj != null) {
                                obj.accept(this);
                            }
                        }
                    } catch (ClassCastException ignored) {
                    }
                }
            }
        }
    }
}
