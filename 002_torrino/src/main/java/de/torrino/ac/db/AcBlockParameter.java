/*
 * Base for block parameters, adding two flags to the element data of its superclass: whether
 * properties are shown and whether actions are chained. Inside the AcDbBlockParameter section,
 * short groups 280 and 281 set these flags from non-zero values. The writer emits them after the
 * superclass content and the subclass marker. collectProperties reports them under the same group
 * codes.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

/**
 * The class AcBlockParameter is the base class for parameters.
 */
public abstract class AcBlockParameter<T extends AcBlockParameter<T>> extends AcBlockElement<T> {

    /**
     * The name of the supported AutoCAD class
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockParameter";

    /**
     * If true (default), the properties should be shown.
     * <p>
     * Group code 280
     */
    private boolean showingProperties = true;

    /**
     * If true (default false), this parameter chains its actions.
     * <p>
     * Group code 281
     */
    private boolean chainingActions = false;

    protected AcBlockParameter(@NotNull Drawing drawing) {
        super(drawing);
    }

    protected AcBlockParameter(@NotNull AcEvalGraph.Node node, @NotNull String elementName) {
        super(node, elementName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> anOriginal, @NotNull CloneContext aHelper) {
        super.deepCopyFrom(anOriginal, aHelper);

        // The wildcard cast lets every subclass share this copy step for the two flags.
        AcBlockParameter<?> original = (AcBlockParameter<?>) anOriginal;
        showingProperties = original.showingProperties;
        chainingActions = original.chainingActions;
    }

    public boolean isShowingProperties() {
        return showingProperties;
    }

    public void setShowingProperties(boolean showingProperties) {
        this.showingProperties = showingProperties;
    }

    public boolean isChainingActions() {
        return chainingActions;
    }

    public void setChainingActions(boolean chainingActions) {
        this.chainingActions = chainingActions;
    }

    @Override
    public boolean setGroup(short groupCode, short shortValue, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 280:
                    // Any non-zero short counts as true; for example, 2 sets the flag just as 1
                    // does.
                    showingProperties = shortValue != 0;
                    return true;
                case 281:
                    chainingActions = shortValue != 0;
                    return true;
                // Other short codes inside this section end at the final return false without
                // reaching the superclass.
                default:
                    // fall through
            }
        } else {
            // Groups outside this class's section are left to the superclass.
            return super.setGroup(groupCode, shortValue, readState);
        }
        return false;
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // SUPER
        super.writeSubClassContent(dxfWriter);
        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);

        // CONTENT
        dxfWriter.write(280, showingProperties);
        // The flags are written in the same code order the reader accepts them.
        dxfWriter.write(281, chainingActions);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // Each property is reported with the DXF group code it is read from and written to, after
        // the superclass's properties.
        collector.accept(ObjectPropertyInfo.get("infBlockParameter#showingProperties", showingProperties, 280));
        collector.accept(ObjectPropertyInfo.get("infBlockParameter#chainingActions", chainingActions, 281));
    }
}
