/*
 * Holds the data of a block move action in an evaluation graph and maps it to and from DXF group
 * codes. The setGroup overloads claim codes only while the read state is inside the
 * AcDbBlockMoveAction section. There, 92/93 and 301/302 fill the node ID and connection name of
 * the two node connections, 140 sets the scale, 141 the angle offset in radians and 280 the XY
 * direction. Codes outside that section go to the superclass. writeSubClassContent emits the same
 * codes after the superclass content and subclass marker, so a written record reads back into the
 * same fields, and deepCopyFrom carries them over when cloning.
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
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

/**
 * The class AcBlockMoveAction represents a move action.
 */
public class AcBlockMoveAction extends AcBlockAction<AcBlockMoveAction> {
    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "BLOCKMOVEACTION";

    /**
     * The name of the supported AutoCAD class
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockMoveAction";

    /**
     * The list starts with two entries built by ParameterNodeConnection::new, so indexes 0 and 1
     * exist before any reading. The setGroup methods rely on this when they index with groupCode -
     * 301 or groupCode - 92.
     */
    @NotNull
    private final MutableIndexable<AcEvalExpr.ParameterNodeConnection> nodeConnections =
            MutableIndexable.init(2, AcEvalExpr.ParameterNodeConnection::new);
    /**
     * Stays 1 unless group code 140 is read; it is written back under the same code as a float.
     */
    private double scale = 1d;
    /**
     * Group code 141 carries this value in radians, and the writer emits angleOffset.radians(), so
     * the unit matches both ways.
     */
    @NotNull
    private Angle angleOffset = Angle.ZERO_RADIANS;
    /**
     * Stays Both unless group code 280 is read; the writer emits the enum ordinal under that code.
     */
    @NotNull
    private XYDirection xyDirection = XYDirection.Both;

    /**
     * Creates an empty AcBlockMoveAction inside the given {@link Drawing drawing} with it's
     * {@link #getNode() node}.
     *
     * @param drawing a drawing
     */
    public AcBlockMoveAction(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockMoveAction(@NotNull AcEvalGraph.Node node, @NotNull String elementName) {
        super(node, elementName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> anOriginal, @NotNull CloneContext aHelper) {
        super.deepCopyFrom(anOriginal, aHelper);

        AcBlockMoveAction original = (AcBlockMoveAction) anOriginal;
        // Each connection is copied through getCopy, so the clone gets its own connection objects.
        // Without this, clone and original would share connections whose nodeID and connectionName
        // fields are set directly during reading.
        nodeConnections.setFrom(Types.view(original.nodeConnections, AcEvalExpr.ParameterNodeConnection::getCopy));
        scale = original.scale;
        angleOffset = original.angleOffset;
        xyDirection = original.xyDirection;
    }

    /**
     * Sets the node connection at a given index (0 or 1)
     *
     * @param index          an index (0 or 1)
     * @param nodeConnection a node connection
     */
    public void setNodeConnection(int index, @NotNull AcEvalExpr.ParameterNodeConnection nodeConnection) {
        // Replaces one entry of the two-element list, so the index has to address an existing
        // entry.
        nodeConnections.set(index, nodeConnection);
    }

    /**
     * Returns the (mutable, unmodifiable) list of node connections
     *
     * @return The (mutable, unmodifiable) list of node connections
     */
    @NotNull
    public MutableIndexable<AcEvalExpr.ParameterNodeConnection> getNodeConnections() {
        // The live list is returned, so changes made through it are what writeSubClassContent
        // later emits.
        return nodeConnections;
    }

    /**
     * Returns the scale factor
     *
     * @return The scale factor
     */
    public double getScale() {
        return scale;
    }

    /**
     * Sets the scale factor.
     *
     * @param scale the scale factor
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Returns the angle offset
     *
     * @return The angle offset
     */
    @NotNull
    public Angle getAngleOffset() {
        return angleOffset;
    }

    /**
     * Sets the angle offset.
     *
     * @param angleOffset the angle offset
     */
    public void setAngleOffset(@NotNull Angle angleOffset) {
        this.angleOffset = angleOffset;
    }

    /**
     * Returns the X Y Direction
     *
     * @return The X Y Direction
     */
    @NotNull
    public XYDirection getXYDirection() {
        return xyDirection;
    }

    /**
     * Sets the XYDirection
     *
     * @param xyDirection the XYDirection
     */
    public void setXYDirection(@NotNull XYDirection xyDirection) {
        this.xyDirection = xyDirection;
    }


    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        // Only groups inside this class's own subclass section are handled here; every other group
        // is passed to the superclass below.
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // The subclass marker (100) and 1001 groups leave the switch and reach the
                // superclass call instead of being claimed here.
                case 100:
                case 1001:
                    break;
                case 301:
                case 302:
                    // 301 maps to index 0 and 302 to index 1; for example, 302 - 301 = 1 sets the
                    // second connection's name.
                    nodeConnections.get(groupCode - 301).connectionName = value;
                    return true;
                // Any other string code inside this section is reported as not handled, without
                // asking the superclass.
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, int anInt, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 92:
                case 93:
                    // 92 maps to index 0 and 93 to index 1, mirroring the 301/302 names so each
                    // pair describes one connection.
                    nodeConnections.get(groupCode - 92).nodeID = anInt;
                    return true;
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, anInt, readState);
    }


    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 140:
                    scale = value;
                    return true;
                case 141:
                    angleOffset = Angle.radians(value);
                    return true;
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, short shortValue, @NotNull DxfReadState readState) {
        // Unlike the string overload, an unknown short code inside this section falls to the final
        // return false rather than reaching the superclass.
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 280:
                    xyDirection = XYDirection.<XYDirection>fromInternal(shortValue, xyDirection);
                    return true;
                default:
                    // fall through
            }
        } else {
            return super.setGroup(groupCode, shortValue, readState);
        }
        return false;
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // SUPER
        super.writeSubClassContent(dxfWriter);
        // The marker follows the superclass content, so the groups below land in this class's own
        // section, which is what isInAutocadClass tests when reading.
        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);

        // CONTENT

        int count = 0;
        // count offsets both codes per entry; with two entries this writes 92/301, then 93/302,
        // exactly the codes the readers accept.
        for (final AcEvalExpr.ParameterNodeConnection nodeConnection : nodeConnections) {
            dxfWriter.writeInt32(92 + count, nodeConnection.getNodeID());
            dxfWriter.write(301 + count, nodeConnection.getConnectionName());
            ++count;
        }
        dxfWriter.writeFloat(140, scale);
        dxfWriter.writeFloat(141, angleOffset.radians());
        dxfWriter.writeInt16(280, xyDirection.ordinal());
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    @Override
    public AcBlockMoveAction getSameObject(@NotNull Drawing drawing) {
        // No equivalent object is looked up in the other drawing; null is always returned.
        return null;
    }

    @NotNull
    @Override
    protected AcBlockMoveAction create(@NotNull Drawing drawing) {
        // Gives a blank instance of this exact type in the given drawing.
        return new AcBlockMoveAction(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is requested for every file version.
        return true;
    }

    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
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

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
