/*
 * Walks the object graph of a drawing by following handle references. Every visit overload first
 * calls visitObjectOnce, which asks checkVisit from SingularObjectVisitor whether the object
 * should be processed and, if so, passes it to the subclass hook visitObject. Dictionaries, data
 * tables, field lists, proxy objects, xrecords, eval graphs and skipped objects then resolve the
 * handles they hold and call accept(this) on each target. That call dispatches back into the
 * matching overload, so the walk is recursive and depth-first. Whether it ends on cyclic
 * references depends on checkVisit refusing objects already seen.
 */
package de.torrino.ac.db;

import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Iterator;

/**
 * An object tree visitor makes sure that the object tree is visited.
 * I.e. all objects that are referenced by handle are visited.
 */
@SuppressWarnings("ConstantConditions")
public abstract class ObjectTreeVisitor extends SingularObjectVisitor {

    /**
     * Subclass hook that does the actual work for one object. It runs before any object referenced
     * by that object is visited, so implementations see a referring object before the objects it
     * points to (pre-order).
     */
    protected abstract void visitObject(@NotNull AcObject<?> obj);

    /**
     * Returns true only when checkVisit accepted the object and visitObject has run. Callers
     * descend into the object's references only on true, so a rejected object's references are not
     * followed through it.
     */
    private boolean visitObjectOnce(@NotNull AcObject<?> obj) {
        if (!checkVisit(obj)) {
            return false;
        }
        visitObject(obj);
        return true;
    }

    //------------------------------------------------------------
    // METHODS

    @Override
    public void visit(@NotNull AcCellStyleMap obj) {
        // Processes the object alone. This overload and the others that only call visitObjectOnce
        // follow no references, so objects reachable only from these types are not reached through
        // them.
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcDictionaryWithDefault obj) {
        // The default object is visited before the regular entries. It is visited here only when
        // it is not also one of the entries, because visitDictEntries will reach it in that case
        // anyway.
        if (visitObjectOnce(obj)) {
            AcHandle defHandle = obj.getDefaultHandle();
            if (defHandle != null) {
                // getEntryOf yields null when the default object is not listed among the
                // dictionary's entries, which is the case handled here.
                if (obj.getEntryOf(defHandle.getObject()) == null) {
                    // Unlike the entry lookups, this lookup passes no ALLOW_FAILURE flag. A null
                    // result is still skipped.
                    AcObject<?> defObj = defHandle.getObjectAs(AcObject.class);
                    if (defObj != null) {
                        defObj.accept(this);
                    }
                }
            }
            visitDictEntries(obj);
        }
    }

    @Override
    public void visit(@NotNull AcDictionary obj) {
        if (visitObjectOnce(obj)) {
            visitDictEntries(obj);
        }
    }

    /**
     * Visits every value of the entry map in the map's iteration order. The lookups use
     * ALLOW_FAILURE, and any entry whose lookup yields null is skipped, so one bad entry does not
     * stop the remaining entries from being visited.
     */
    private void visitDictEntries(@NotNull AcDictionary dict) {
        for (AcDictionary.Entry e: dict.getEntryMap().values()) {
            AcObject<?> obj = e.getObjectAs(AcObject.class, LookupFlags.ALLOW_FAILURE);
            if (obj != null) {
                obj.accept(this);
            }
        }
    }

    @Override
    public void visit(@NotNull AcDataTable obj) {
        if (visitObjectOnce(obj)) {
            for (AcDataTable.Column col: obj.getColumns()) {
                // Only columns whose cell type has forHandle set are scanned. Cells of other
                // columns hold values that are not handles and are never resolved.
                if (col.getCellType().forHandle) {
                    for (AcDataTable.Cell cell: col) {
                        // Each cell's handle value is resolved through AcHandle.getReferenceAs.
                        // Cells that resolve to null, for example an empty reference, are skipped.
                        AcObject<?> val = AcHandle.getReferenceAs(cell.handleValue(), AcObject.class);
                        if (val != null) {
                            val.accept(this);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void visit(@NotNull AcDbColor obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcDetailViewStyle obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcPlaceHolder obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcContextDataObject<?> obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcDictionaryVariable obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcDimAssoc obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcDynamicBlockPurgePreventer obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcField obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcFieldList obj) {
        if (visitObjectOnce(obj)) {
            // Each field returned by getReferences is dispatched directly through accept, with no
            // null check. Each AcField then goes through its own overload and the checkVisit gate.
            for (AcField field: obj.getReferences()) {
                field.accept(this);
            }
        }
    }

    @Override
    public void visit(@NotNull AcGroup obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcIdBuffer obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcImageDef obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcImageDefReactor obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcLayerIndex obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcLayout obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcMaterial obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcMLeaderStyle obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcMLineStyle obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcPlotSettings obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcProxyObject obj) {
        if (visitObjectOnce(obj)) {
            // Walks the object id list of the proxy's DWG data with a raw Iterator. Each element
            // is cast to HandleRef, so a list holding any other type would fail here with a
            // ClassCastException.
            for (Iterator it = obj.getDwgData().getObjectIds().iterator(); it.hasNext(); ) {
                AcHandledObject.HandleRef hr = (AcHandledObject.HandleRef) it.next();
                // Resolution uses ALLOW_FAILURE. References that resolve to null are skipped, and
                // the loop goes on with the next id.
                AcObject<?> ao = AcHandle.getReferenceAs(hr.getHandle(), AcObject.class, LookupFlags.ALLOW_FAILURE);
                if (ao != null) {
                    ao.accept(this);
                }
            }
        }
    }

    @Override
    public void visit(@NotNull AcRasterVariables obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcScale obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSectionManager obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSectionSettings obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSectionViewStyle obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSortentsTable obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSun obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSpatialFilter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcTableContent obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcTableGeometry obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcTableStyle obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcXRecord obj) {
        // Xrecords carry raw DXF group data, so visitGroups scans those groups for handle-typed
        // values and follows them.
        if (visitObjectOnce(obj)) {
            visitGroups(obj.getGroups());
        }
    }

    @Override
    public void visit(@NotNull AcVisualStyle obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcWipeoutVariables obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockReferenceContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcFcfContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcHatchScaleContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcHatchViewContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcLeaderContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcMLeaderContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcMTextAttributeContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcMTextContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcTextContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcAlignedDimensionContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcAngularDimensionContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcDiametricDimensionContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcOrdinateDimensionContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcRadialDimensionContextData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcEvalGraph obj) {
        if (visitObjectOnce(obj)) {
            // Each node of the evaluation graph may reference an expression object through a
            // handle. Nodes whose expression resolves to null are skipped.
            for (AcEvalGraph.Node node: obj.getNodes()) {
                AcObject<?> expr = AcHandle.getReferenceAs(node.getExpression(), AcObject.class);
                if (expr != null) {
                    expr.accept(this);
                }
            }
        }
    }

    @Override
    public void visit(@NotNull AcBlockAlignmentGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockAlignmentParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockArrayAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockBasepointParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockFlipAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockFlipGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockFlipParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockGripExpr obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockHorizontalConstraintParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockLinearGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockLinearParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockLookupAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockLookupGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockLookupParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockMoveAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockPointParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockPolarGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockPolarParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockPolarStretchAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockPropertiesTable obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockPropertiesTableGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockRadialConstraintParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockRepresentationData obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockScaleAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockStretchAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockRotateAction obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockRotationGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockRotationParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockUserParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockVisibilityGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockVisibilityParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockVerticalConstraintParameter obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcBlockXYGrip obj) {
        visitObjectOnce(obj);
    }

    @Override
    public void visit(@NotNull AcSkippedObject<?> obj) {
        // Skipped objects expose their raw groups in the same way as xrecords, so handle groups
        // inside them are followed by the same rule.
        if (visitObjectOnce(obj)) {
            visitGroups(obj.getGroups());
        }
    }

    /**
     * A null group list is treated like an empty one and ends the call without visiting anything.
     */
    private void visitGroups(@Nullable Iterable<DxfGroup> groups) {
        if (groups == null) {
            return;
        }
        for (DxfGroup e: groups) {
            // A group is followed only when both tests pass: its type equals DxfGroup.HANDLE and
            // its content really is an AcHandle. A group of handle type whose content is some
            // other object, such as a string, is ignored.
            if (e.getType() == DxfGroup.HANDLE && e.getContent() instanceof AcHandle) {
                AcHandle h = (AcHandle) e.getContent();
                if (h != null) {
                    // Resolution uses ALLOW_FAILURE, and unresolved handles give null and are
                    // skipped. So a reference in the group data that points to nothing does not
                    // stop the scan of the remaining groups.
                    AcObject<?> ao = h.getObjectAs(AcObject.class, LookupFlags.ALLOW_FAILURE);
                    if (ao != null) {
                        ao.accept(this);
                    }
                }
            }
        }
    }
}
