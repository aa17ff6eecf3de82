/*
 * Represents a stretch action of a dynamic block. It extends the basic stretch action with two
 * parameter-node connections and a scaling direction, and it reads and writes the inherited
 * points, entity and node associations, distance scaling and angle offset. Groups are claimed only
 * inside the AcDbBlockStretchAction subclass. A 331 handle starts a new entity association and a
 * 95 value starts a node association, and each is stored as the current association so the 74, 76
 * and 94 groups that follow attach to it. Each point arrives as a 1011 X, and the 1021 Y that
 * follows completes it.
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
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * <p>Class {@code AcBlockStretchAction}.</p>
 */
public class AcBlockStretchAction extends AcBlockBasicStretchAction<AcBlockStretchAction> {
    /**
     * Key under which the association now receiving index groups is kept in the read state.
     */
    private static final String KEY_STRETCH_ASSOC = "AcDbBlockStretchAction.Assoc";

    public AcBlockStretchAction(@NotNull Drawing db) {
        super(db);
    }

    /**
     * Creates a stretch action attached to the given evaluation graph node.
     *
     * @param parent the parent node
     * @param objType the object type
     */
    public AcBlockStretchAction(@NotNull AcEvalGraph.Node parent, @NotNull String objType) {
        super(parent, objType);
    }

    /**
     * Two fixed slots: slot i takes node ID group 92+i and name group 301+i.
     */
    private final @NotNull MutableIndexable<AcEvalExpr.ParameterNodeConnection> nodeConnections =
            MutableIndexable.init(2, AcEvalExpr.ParameterNodeConnection::new);

    /**
     * Stays Both unless a 280 group is read.
     */
    private @NotNull AcBlockAction.XYDirection scalingDirection = AcBlockAction.XYDirection.Both;

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> from, @NotNull CloneContext ctx) {
        super.deepCopyFrom(from, ctx);
        AcBlockStretchAction src = (AcBlockStretchAction)from;
        // Connections are copied one by one through getCopy, while the direction enum is assigned
        // directly.
        nodeConnections.setFrom(Types.view(src.nodeConnections, AcEvalExpr.ParameterNodeConnection::getCopy));
        scalingDirection = src.scalingDirection;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String dxfString, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockStretchAction")) {
            StretchEntityAssociation sea;
            switch (groupCode) {
                case 100:
                case 1001:
                    break;
                case 301:
                case 302:
                    // Code minus 301 picks the slot: 301→0 and 302→1.
                    nodeConnections.get(groupCode - 301).connectionName = dxfString;
                    return true;
                case 331:
                    // Assoc. entity pointer
                    sea = new StretchEntityAssociation();
                    stretchEntities.add(sea);
                    long handle = AcHandle.parseHandle(dxfString);
                    state.addHandleResolver(handle, sea::setEntityHandle);
                    // Marks this association as current so the 74 and 94 groups that follow apply
                    // to it.
                    state.setTemporaryData(KEY_STRETCH_ASSOC, sea);
                    return true;
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, dxfString, state);
    }

    @Override
    public boolean setGroup(short groupCode, int nodeID, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockStretchAction")) {
            switch (groupCode) {
                case 92:
                case 93:
                    // Code minus 92 picks the slot: 92→0 and 93→1.
                    nodeConnections.get(groupCode - 92).nodeID = nodeID;
                    return true;
                case 94:
                    // Assoc. point index
                    StretchPointAssociation spa = state.getTemporaryData(KEY_STRETCH_ASSOC, StretchPointAssociation.class);
                    if (spa == null) {
                        Debug.error("# Association points out of sync!");
                        return false;
                    } else {
                        spa.addAssociatedPointIndex(nodeID);
                    }
                    // break reaches the shared return true below the switch.
                    break;
                case 95:
                    // The value is the node index, and the new node association becomes current so
                    // its point-index groups attach to it.
                    StretchNodeAssociation sna = new StretchNodeAssociation(nodeID);
                    stretchNodes.add(sna);
                    state.setTemporaryData(KEY_STRETCH_ASSOC, sna);
                    break;
                default:
                    return false;
            }
            return true;
        } else {
            return super.setGroup(groupCode, nodeID, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockStretchAction")) {
            StretchPointAssociation spa;
            switch (groupCode) {
                case 72: // Number of points
                    // The count only resets the list and reserves room; the points themselves are
                    // added by the 1011 and 1021 groups.
                    points.clear();
                    points.ensureCapacity(Primitives.unsigned(value));
                    return true;
                case 73: // Number of entities count
                    // when this is 0, there is no 331 entry!
                    stretchEntities.clear();
                    stretchEntities.ensureCapacity(Primitives.unsigned(value));
                    return true;
                case 74: // Point association count
                case 76: // Node association count
                    // Both counts reset the point indices of the current association, and the
                    // indices then arrive as 94 groups.
                    spa = state.getTemporaryData(KEY_STRETCH_ASSOC, StretchPointAssociation.class);
                    if (spa == null) {
                        Debug.error("# Association points out of sync!");
                        return false;
                    } else {
                        spa.clearAssociatedPointIndexess();
                    }
                    break;
                case 75:
                    stretchNodes.clear();
                    stretchNodes.ensureCapacity(value);
                    break;
                case 280:
                    scalingDirection = AcBlockAction.XYDirection.fromInternal(value, scalingDirection);
                    break;
                default:
                    // Unknown short groups inside this subclass still go to the base class,
                    // whereas the other overloads return false for them.
                    return super.setGroup(groupCode, value, state);
            }
            return true;
        } else {
            return super.setGroup(groupCode, value, state);
        }

    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockStretchAction")) {
            switch (groupCode) {
                case 140:
                    distanceScaling = value;
                    break;
                case 141:
                    angleOffset = Angle.radians(value);
                    break;
                case 1011:
                    // Starts a point with X and a Y of 0, which the next 1021 group replaces.
                    points.add(new ImmutablePoint2D(value, 0));
                    return true;
                case 1021: {
                    // Y always goes to the last added point; if no point exists yet, the index is
                    // -1 and the group is rejected.
                    int index = points.size() - 1;
                    if (index < 0) {
                        Debug.error("Groups out of sync!");
                        return false;
                    }
                    IPoint2D tmp = points.get(index);
                    // with returns a point whose Y is replaced, and it is stored back in the same
                    // slot.
                    points.set(index, tmp.with(Coordinate.Y, value));
                    return true;
                }
                default:
                    return false;
            }
            return true;
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.writeSubClassContent(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        // Each connection is written as its ID then its name: slot 0 as 92/301 and slot 1 as
        // 93/302.
        int code = 0;
        for (AcEvalExpr.ParameterNodeConnection nc: nodeConnections) {
            writer.writeInt32(92 + code, nc.getNodeID());
            writer.write(301 + code, nc.getConnectionName());
            code++;
        }
        // Each list is preceded by its count (72, 73, 75), matching the groups the reader uses to
        // clear and size the lists.
        writer.writeUInt16(72, points.size());
        for (IPoint2D pt: points) {
            writer.write(1011, pt);
        }
        writer.writeUInt16(73, stretchEntities.size());
        for (StretchEntityAssociation sea: stretchEntities) {
            writer.write(331, sea.getEntityHandle());

            // After its handle, each entity association writes its point indices with count code
            // 74, and the reader takes each index from a 94 group.
            sea.writePointIndices(writer, 74, INDEX_GROUPER_94);
        }
        writer.writeUInt16(75, stretchNodes.size());
        for (StretchNodeAssociation sna: stretchNodes) {
            writer.writeInt32(95, sna.getNodeIndex());
            // A node association writes its index as 95, then its point indices with count code
            // 76, mirroring the reader.
            sna.writePointIndices(writer, 76, INDEX_GROUPER_94);
        }
        writer.writeFloat(140, distanceScaling);

        writer.writeFloat(141, angleOffset.radians());
        // The direction is written as its ordinal, so the order in which the enum's constants are
        // declared decides the stored value.
        writer.writeInt16(280, scalingDirection.ordinal());
    }

    /*=======================================================================================*
     * Simple Getters and Setters...                                                         *
     *=======================================================================================*/

    public @NotNull MutableIndexable<AcEvalExpr.ParameterNodeConnection> getNodeConnections() {
        return nodeConnections;
    }

    public @NotNull AcBlockAction.XYDirection getScalingDirection() {
        return scalingDirection;
    }

    public void setScalingDirection(@NotNull AcBlockAction.XYDirection scalingDirection) {
        this.scalingDirection = scalingDirection;
    }

    /*=======================================================================================*
     * This class                                                                            *
     *=======================================================================================*/

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockStretchAction getSameObject(@NotNull Drawing oth) {
        return null;
    }

    @Override
    protected @NotNull AcBlockStretchAction create(@NotNull Drawing drawing) {
        return new AcBlockStretchAction(drawing);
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


    public static final String DXF_RECORD_NAME = "BLOCKSTRETCHACTION";
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockStretchAction";

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
