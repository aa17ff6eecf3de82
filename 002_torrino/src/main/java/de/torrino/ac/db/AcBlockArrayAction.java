/*
 * Stores the data of a block array action: four parameter node connections, each an ID with a
 * connection name, plus a row distance and a column distance. During DXF reading, and only while
 * the read state is inside this subclass, integer groups 92 to 95 and string groups 301 to 304
 * fill the ID and name of connections 0 to 3. Doubles 140 and 141 set the two distances. Writing
 * reverses this after the parent's content and the subclass marker: all IDs, then all names, then
 * the distances. Deep copies give each connection its own copy.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

/**
 * AutoCAD block array action
 * <p>DXF record name: "BLOCKARRAYACTION"</p>
 * <p>Subclass marker: "AcDbBlockArrayAction"</p>
 */
public class AcBlockArrayAction extends AcBlockAction<AcBlockArrayAction> {

    /**
     * The DXF record name of this entity
     */
    public static final String DXF_RECORD_NAME = "BLOCKARRAYACTION";

    /**
     * The corresponding AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockArrayAction";

    /**
     * Four slots are made at construction, each filled by the ParameterNodeConnection constructor.
     * The reader indexes them 0 to 3 by group code, so they must exist before any group 92 to 95
     * or 301 to 304 arrives.
     */
    @NotNull
    private final MutableIndexable<AcEvalExpr.ParameterNodeConnection> nodeConnections = MutableIndexable.init(4, AcEvalExpr.ParameterNodeConnection::new);

    /**
     * Read from group 140 and written back under 140; the column distance does the same with 141.
     */
    private double rowDistance;
    private double columnDistance;

    /**
     * Creates an empty action in the drawing; both distances start at zero.
     */
    public AcBlockArrayAction(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates an action on an evaluation graph node under a base name, both passed on to the
     * parent.
     */
    public AcBlockArrayAction(@NotNull AcEvalGraph.Node node, @NotNull String baseName) {
        super(node, baseName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        // Parent first. Each source connection is then copied through getCopy via a view, so the
        // two actions do not share connection objects. The distances are plain values.
        super.deepCopyFrom(source, context);
        AcBlockArrayAction src = (AcBlockArrayAction) source;
        nodeConnections.setFrom(Types.view(src.nodeConnections, AcEvalExpr.ParameterNodeConnection::getCopy));
        rowDistance = src.rowDistance;
        columnDistance = src.columnDistance;
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 301:
                case 302:
                case 303:
                case 304: {
                    // String groups map to slots by offset: 301 fills slot 0 and 304 fills slot 3.
                    // Only the name of the existing connection object changes.
                    nodeConnections.get(groupCode - 301).connectionName = value;
                    return true;
                }
                // Inside the subclass, 100 and 1001 are still handed to the parent; in DXF these
                // codes carry subclass markers and extended-data application names.
                case 100:
                case 1001: {
                    // left to the super class
                    return super.setGroup(groupCode, value, state);
                }
                default: {
                    // Any other string group inside the subclass is refused without reaching the
                    // parent.
                    return false;
                }
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public boolean setGroup(final short groupCode, final int nodeID, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 92:
                case 93:
                case 94:
                case 95: {
                    // Integer groups set node IDs the same way, for example 93 minus 92 gives slot
                    // 1. Other codes inside the subclass return false.
                    nodeConnections.get(groupCode - 92).nodeID = nodeID;
                    return true;
                }
                default: {
                    return false;
                }
            }
        } else {
            return super.setGroup(groupCode, nodeID, state);
        }
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 140: {
                    rowDistance = value;
                    return true;
                }
                case 141: {
                    columnDistance = value;
                    return true;
                }
                default: {
                    return false;
                }
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull final ExtendedDxfWriter dxf) throws AcException {
        super.writeSubClassContent(dxf);
        writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);

        // IDs are written first, one code per slot starting at 92, so the four slots give codes 92
        // to 95. The counter then restarts at 301 for the names, mirroring what setGroup reads.
        int code = 92;
        for (AcEvalExpr.ParameterNodeConnection pnc : nodeConnections) {
            dxf.writeInt32(code++, pnc.getNodeID());
        }
        code = 301;
        for (AcEvalExpr.ParameterNodeConnection pnc : nodeConnections) {
            dxf.write(code++, pnc.getConnectionName());
        }
        // The distances come last, under the codes the double overload of setGroup reads.
        dxf.writeFloat(140, rowDistance);
        dxf.writeFloat(141, columnDistance);
    }

    /**
     * Replaces the connection in slot i; the reader and writer use slots 0 to 3.
     */
    public void setNodeConnection(final int i, @NotNull AcEvalExpr.ParameterNodeConnection nodeConnection) {
        nodeConnections.set(i, nodeConnection);
    }

    @NotNull
    public MutableIndexable<AcEvalExpr.ParameterNodeConnection> getNodeConnections() {
        // Returns the field itself, not a copy, so changes made through it show up when the action
        // is written.
        return nodeConnections;
    }

    public double getRowDistance() {
        return rowDistance;
    }

    public void setRowDistance(double rowDistance) {
        this.rowDistance = rowDistance;
    }

    public double getColumnDistance() {
        return columnDistance;
    }

    public void setColumnDistance(double columnDistance) {
        this.columnDistance = columnDistance;
    }

    // ---------------------------------------------------------------------------------------------
    // AcEvalExpr
    // ---------------------------------------------------------------------------------------------

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // Dispatches to the visitor overload for this type.
        visitor.visit(this);
    }

    // ---------------------------------------------------------------------------------------------
    // AcObject helper methods
    // ---------------------------------------------------------------------------------------------

    @Override
    @Nullable
    public AcBlockArrayAction getSameObject(@NotNull Drawing drawing) {
        // Returns null for this type.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockArrayAction create(@NotNull Drawing drawing) {
        // Gives a new empty instance of this type for the given drawing.
        return new AcBlockArrayAction(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Registration is requested in every version.
        return true;
    }

    // =============================================================================================
    // Start of "generated" code
    // =============================================================================================

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link AcEvalGraph#CAPABILITY_FLAGS de.torrino.ac.db.AcEvalGraph.CAPABILITY_FLAGS}</code>.
     */
    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link MissingSeverity#Venial de.torrino.ac.db.AcModelObject.MissingSeverity.Venial}</code>.
     */
    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link PrivacyLeakFlags#NAMES de.torrino.ac.db.AcObject.PrivacyLeakFlags.NAMES}</code>.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link PrivacyLeakFlags#NAMES de.torrino.ac.db.AcObject.PrivacyLeakFlags.NAMES}</code>.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    /**
     * Returns the DXF record name of this entity: <code>{@value DXF_RECORD_NAME}</code>.
     */
    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@value AUTOCAD_CLASS_NAME}</code>.
     */
    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // =============================================================================================
    // End of "generated" code
    // =============================================================================================
}
