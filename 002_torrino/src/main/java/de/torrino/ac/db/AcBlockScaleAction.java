/*
 * Represents a scale action of a dynamic block, adding three parameter-node connections to its
 * base-point action state; each connection is a node ID plus a connection name. While the DXF
 * reader is inside the AcDbBlockScaleAction subclass, integer groups 94–96 and string groups
 * 303–305 fill the connections by slot, and other groups go to the base class.
 * writeSubClassContent writes them back in the same slot order after the base content. A deep copy
 * gets fresh connection objects.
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
 * <p>Class {@code AcBlockScaleAction}.</p>
 */
public class AcBlockScaleAction extends AcBlockActionWithBasePt<AcBlockScaleAction> {
    /**
     * Creates a new block scale action.
     *
     * @param db the parent drawing
     */
    public AcBlockScaleAction(@NotNull Drawing db) {
        super(db);
    }

    /**
     * Creates a scale action attached to the given evaluation graph node.
     *
     * @param parent the parent node
     * @param objType the object type
     */
    public AcBlockScaleAction(@NotNull AcEvalGraph.Node parent, @NotNull String objType) {
        super(parent, objType);
    }

    /**
     * Three slots are created up front so the reader can assign by index without adding; slot i
     * matches groups 94+i and 303+i.
     */
    private final @NotNull MutableIndexable<AcEvalExpr.ParameterNodeConnection> nodeConnections =
            MutableIndexable.init(3, AcEvalExpr.ParameterNodeConnection::new);

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> from, @NotNull CloneContext ctx) {
        super.deepCopyFrom(from, ctx);
        AcBlockScaleAction src = (AcBlockScaleAction)from;
        // Each source connection goes through getCopy inside a view, so the clone holds its own
        // connection objects rather than the source's.
        nodeConnections.setFrom(Types.view(src.nodeConnections, AcEvalExpr.ParameterNodeConnection::getCopy));
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String dxfString, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockScaleAction")) {
            switch (groupCode) {
                case 100:
                case 1001:
                    // Marker and extended-data name groups break out and are handed to the base
                    // class below.
                    break;
                case 303:
                case 304:
                case 305:
                    // Code minus 303 picks the slot (303→0, 304→1, 305→2), and the connection is
                    // edited in place.
                    nodeConnections.get(groupCode - 303).connectionName = dxfString;
                    return true;
                default:
                    // Other string groups inside this subclass are reported as unhandled and not
                    // passed on.
                    return false;
            }
        }
        return super.setGroup(groupCode, dxfString, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockScaleAction")) {
            switch (groupCode) {
                case 94:
                case 95:
                case 96:
                    // The same mapping applies to IDs (94→0, 96→2); a slot's name and ID may
                    // arrive in either order because each updates only its own field.
                    nodeConnections.get(groupCode - 94).nodeID = value;
                    return true;
                default:
                    return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.writeSubClassContent(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        // All IDs are written first (94, 95, 96), then all names (303, 304, 305); the codes
        // advance by one per slot, so with three slots they stay in those ranges.
        int code = 94;
        for (AcEvalExpr.ParameterNodeConnection nc: nodeConnections) {
            writer.writeInt32(code++, nc.getNodeID());
        }
        code = 303;
        for (AcEvalExpr.ParameterNodeConnection nc: nodeConnections) {
            writer.write(code++, nc.getConnectionName());
        }

    }

    /*=======================================================================================*
     * Simple Getters and Setters...                                                         *
     *=======================================================================================*/
    public void setNodeConnection(int idx, @NotNull AcEvalExpr.ParameterNodeConnection nc) {
        // Replaces the connection object in slot idx; that slot is written with groups 94+idx and
        // 303+idx.
        nodeConnections.set(idx, nc);
    }

    public @NotNull MutableIndexable<AcEvalExpr.ParameterNodeConnection> getNodeConnections() {
        // Returns the live list, so edits made through it change this action.
        return nodeConnections;
    }

    /*=======================================================================================*
     * This class                                                                            *
     *=======================================================================================*/

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockScaleAction getSameObject(@NotNull Drawing oth) {
        return null;
    }

    @Override
    protected @NotNull AcBlockScaleAction create(@NotNull Drawing drawing) {
        return new AcBlockScaleAction(drawing);
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    public static final String DXF_RECORD_NAME = "BLOCKSCALEACTION";
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockScaleAction";

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
