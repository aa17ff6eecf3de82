/*
 * Holds the state of a polar stretch action in a dynamic block: six parameter node connections,
 * handles of rotated entities and a list of action node ids, plus the inherited stretch points,
 * stretch entity and node associations, angle offset and distance scaling. While reading, entity
 * handles are resolved later through resolvers registered on the read state. The association most
 * recently started by a 332 or 98 group is kept as temporary data, so the 75, 76 and 79 groups
 * that follow attach point indices to it. writeSubClassContent writes every list with its count
 * ahead of it, and deepCopyFrom fills the rotated handles only as clones of the referenced
 * entities are created.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.PrimitiveIterator;

/**
 * Dynamic block AcBlockPolarStretchAction node.<br>
 */
public class AcBlockPolarStretchAction
        extends AcBlockBasicStretchAction<AcBlockPolarStretchAction>
{
    public static final String DXF_RECORD_NAME = "BLOCKPOLARSTRETCHACTION";
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockPolarStretchAction";

    /**
     * Six slots exist from construction; codes 92 to 97 and 301 to 306 both map to indices 0 to 5.
     * For example, 95 and 304 both target slot 3.
     */
    @NotNull
    private final MutableIndexable<ParameterNodeConnection> nodeConnections =
            MutableIndexable.init(6, ParameterNodeConnection::new);
    /**
     * Filled by handle resolvers while reading and by clone listeners while copying, not at the
     * moment those calls are made.
     */
    @NotNull
    private final ArrayList<AcHandle> rotatedEntityHandles = new ArrayList<>();
    /**
     * Reassigned on every add and reset, so any holder of an earlier reference does not see later
     * changes.
     */
    @NotNull
    private ExpandableIntIndexable actionNodes = ExpandableIntIndexable.empty();

    /**
     * Key under which the current stretch association is kept in the read state between groups.
     */
    private static final String KEY_STRETCH_ASSOC = AUTOCAD_CLASS_NAME + ".Assoc";

    public AcBlockPolarStretchAction(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockPolarStretchAction(@NotNull AcEvalGraph.Node evalGraph, @NotNull String auxiliaryKey) {
        super(evalGraph, auxiliaryKey);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source,
                                @NotNull CloneContext cloneContext)
    {
        super.deepCopyFrom(source, cloneContext);
        final AcBlockPolarStretchAction that = (AcBlockPolarStretchAction) source;
        // Each connection is copied through getCopy, so this instance gets its own connection
        // objects.
        this.nodeConnections.setFrom(Types.view(that.nodeConnections, ParameterNodeConnection::getCopy));
        for (AcHandle handle: that.rotatedEntityHandles) {
            // For each source handle a listener is registered; when the clone for that handle is
            // created, the new handle is appended to this object's list.
            cloneContext.addCloneListener(handle, CloneContext.CloneCreation.SharedCreate, (o, n) -> this.rotatedEntityHandles.add(n));
        }
        // Builds a new int list from the source's action nodes.
        this.actionNodes = ExpandableIntIndexable.from(that.actionNodes);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 1001:
                case 100:
                    // handled by super class
                    break;

                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                    // The code is turned into a slot index, e.g. 301 goes to slot 0 and 306 to
                    // slot 5.
                    nodeConnections.get(groupCode - 301).connectionName = value;
                    return true;

                case 331:
                    // The handle is resolved later, and the resolver appends it to the list once
                    // it is known.
                    state.addHandleResolver(AcHandle.parseHandle(value), rotatedEntityHandles::add);
                    return true;
                case 332:
                {
                    // The association is appended and made current before its entity handle is
                    // resolved; the resolver sets the handle afterwards.
                    final StretchEntityAssociation stretchEntityAssociation = new StretchEntityAssociation();
                    this.stretchEntities.add(stretchEntityAssociation);
                    state.addHandleResolver(AcHandle.parseHandle(value), stretchEntityAssociation::setEntityHandle);
                    // Following 75 and 76 groups find this association under the key.
                    state.setTemporaryData(KEY_STRETCH_ASSOC, stretchEntityAssociation);
                    return true;
                }
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 91:
                    // The result of add replaces the field, since add returns the indexable to
                    // keep.
                    actionNodes = actionNodes.add(value);
                    return true;

                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                    // 92 goes to slot 0 and 97 to slot 5, the same slots as names 301 to 306.
                    nodeConnections.get(groupCode - 92).nodeID = value;
                    return true;

                case 98:
                {
                    // The int value becomes the node index that the writer later emits as group
                    // 98; the association is made current for the 79 and 76 groups that follow.
                    final StretchNodeAssociation stretchNodeAssociation = new StretchNodeAssociation(value);
                    this.stretchNodes.add(stretchNodeAssociation);
                    state.setTemporaryData(KEY_STRETCH_ASSOC, stretchNodeAssociation);
                    return true;
                }
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 72:
                    rotatedEntityHandles.clear();
                    // The count is read as unsigned, so a short of -1 reserves room for 65535
                    // entries.
                    rotatedEntityHandles.ensureCapacity(Primitives.unsigned(value));
                    return true;
                case 73:
                    points.clear();
                    points.ensureCapacity(Primitives.unsigned(value));
                    return true;
                case 74:
                    stretchEntities.clear();
                    stretchEntities.ensureCapacity(Primitives.unsigned(value));
                    return true;
                case 75:
                // 75 starts the index list of an entity association and 79 that of a node
                // association; both use the current association stored under the key.
                case 79:
                {
                    final StretchPointAssociation association = state.getTemporaryData(KEY_STRETCH_ASSOC, StretchPointAssociation.class);
                    if (association == null) {
                        // Without a current association the group cannot be placed, so it is
                        // logged and reported as not handled.
                        Debug.error("# Association points out of sync!");
                        return false;
                    } else {
                        association.clearAssociatedPointIndexess();
                        return true;
                    }
                }
                case 76:
                {
                    final StretchPointAssociation association = state.getTemporaryData(KEY_STRETCH_ASSOC, StretchPointAssociation.class);
                    if (association == null) {
                        Debug.error("# Association points out of sync!");
                        return false;
                    } else {
                        // Each 76 appends one index, read as unsigned like the counts.
                        association.addAssociatedPointIndex(Primitives.unsigned(value));
                        return true;
                    }
                }
                case 77:
                    // 77 starts a fresh, empty action node list that 91 groups then fill.
                    actionNodes = ExpandableIntIndexable.empty();
                    return true;
                case 78:
                    stretchNodes.clear();
                    stretchNodes.ensureCapacity(value);
                    return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 140:
                    // The stored value is in radians and is wrapped in an Angle.
                    angleOffset = Angle.radians(value);
                    return true;
                case 141:
                    distanceScaling = value;
                    return true;
                case 1011:
                {
                    // 1011 starts a point with y set to 0; the following 1021 fills in y.
                    points.add(new ImmutablePoint2D(value, 0.0));
                    return true;
                }
                case 1021:
                {
                    final int last = points.size() - 1;
                    // A 1021 with no point before it is logged and reported as not handled.
                    if (last < 0) {
                        Debug.error("Groups out of sync!");
                        return false;
                    }
                    // The point is replaced with a copy that carries the new y, e.g. 1011 = 2.5
                    // then 1021 = 4.0 gives (2.5, 4.0).
                    points.set(last, points.get(last).with(Coordinate.Y, value));
                    return true;
                }
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        super.writeSubClassContent(dxfWriter);
        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);
        // parr counts the slots, so slot 2 writes node id 94 and name 303, the reverse of the read
        // mapping.
        int parr = 0;
        for (ParameterNodeConnection connection: nodeConnections) {
            dxfWriter.writeInt32(92 + parr, connection.getNodeID());
            dxfWriter.write(301 + parr, connection.getConnectionName());
            parr++;
        }

        // The point count comes first as 73, followed by each point under 1011.
        dxfWriter.writeUInt16(73, points.size());
        for (IPoint2D point: points) {
            dxfWriter.write(1011, point);
        }

        dxfWriter.writeUInt16(72, rotatedEntityHandles.size());
        for (AcHandle h: rotatedEntityHandles) {
            dxfWriter.write(331, h);
        }

        dxfWriter.writeUInt16(74, stretchEntities.size());
        for (StretchEntityAssociation sea: stretchEntities) {
            dxfWriter.write(332, sea.getEntityHandle());
            // Each entity handle is followed by its point indices, using 75 and the inherited 76
            // grouper.
            sea.writePointIndices(dxfWriter, 75, INDEX_GROUPER_76);
        }

        dxfWriter.writeUInt16(78, stretchNodes.size());
        for (StretchNodeAssociation sna: stretchNodes) {
            dxfWriter.writeInt32(98, sna.getNodeIndex());
            // Node associations use 79 instead of 75 for their index list.
            sna.writePointIndices(dxfWriter, 79, INDEX_GROUPER_76);
        }

        dxfWriter.writeFloat(141, distanceScaling);
        // The angle is written back in radians, as 140 reads it.
        dxfWriter.writeFloat(140, angleOffset.radians());

        // The count goes out as 77 and each node as 91, which the reader resets and appends in the
        // same way.
        dxfWriter.writeUInt16(77, actionNodes.size());
        final PrimitiveIterator.OfInt it = actionNodes.intIterator();
        while (it.hasNext()) {
            dxfWriter.writeInt32(91, it.nextInt());
        }
    }

    @NotNull
    public MutableIndexable<ParameterNodeConnection> getNodeConnections() {
        // Returns the live six-slot list; changes to it are written out.
        return nodeConnections;
    }

    @NotNull
    public List<AcHandle> getRotatedEntityHandles() {
        // Returns the live list, not a copy.
        return rotatedEntityHandles;
    }

    @NotNull
    public ExpandableIntIndexable getActionNodes() {
        return actionNodes;
    }

    public void setActionNodes(@NotNull ExpandableIntIndexable actionNodes) {
        this.actionNodes = actionNodes;
    }


    // =========================================================================
    // AcEvalNode interface
    //
    // =========================================================================

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // Double dispatch to the visitor's overload for this type.
        visitor.visit(this);
    }

    // =========================================================================
    // AcHandledObject interface
    //
    // =========================================================================

    @Nullable
    @Override
    public AcBlockPolarStretchAction getSameObject(@NotNull Drawing otherDrawing) {
        // Returns null for every drawing.
        return null;
    }
    // =========================================================================
    // AbstractAutocadPersistentObject abstract methods
    //
    // =========================================================================

    @Override
    @NotNull
    protected AcBlockPolarStretchAction create(@NotNull Drawing dwg) {
        // Factory for a fresh instance in the given drawing.
        return new AcBlockPolarStretchAction(dwg);
    }

    /**
     * Returns true for every version.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // All versions
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        // Capability flags, severity and name-leak masks match the polar parameter's answers.
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        // Base references are collected first, then each rotated entity handle is added.
        super.collectReferences(collector);
        collector.addHandles(this.rotatedEntityHandles);
    }
}
