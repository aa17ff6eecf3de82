/*
 * Holds the per-context data of a multileader annotation: overall scale, text height, arrow size,
 * landing gap, attachment settings, an optional text content, an optional block content, the
 * content plane and a list of leader nodes, each with its own leader lines and breaks. Values
 * arrive in one of two ways. From a DWG bit stream, constructors read every field in one fixed
 * order. From DXF, groups are fed to the setGroup overloads: leader nodes and lines are pushed as
 * active readers between brace marker groups, and content groups are routed through a key kept in
 * the read state's temporary data. The write methods emit the same nested structure back to DXF,
 * and the copying constructors copy values while registering clone listeners that fill
 * handle-based references once the clone context resolves them. Leader lines combine their own
 * override values with the owning multileader's effective values, choosing per property by a flag
 * mask.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcBlockReference;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.FormattedProtoTexts;
import de.torrino.ac.db.MText;
import de.torrino.ac.db.MultiLine;
import de.torrino.ac.db.ProtoText;
import de.torrino.ac.db.ProtoTextProvider;
import de.torrino.ac.db.TextLayouter;
import de.torrino.ac.db.TransformationReadHelper;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the stacked DXF reader for the whole context data block. It ends itself on a 301 "}"
 * group and hands leader blocks to pushed LeaderNode readers, but text and block content are never
 * pushed; they are only routed from these setGroup methods.
 */
public class MultiLeaderAnnotationContextData extends AbstractBasicContextData<MultiLeaderAnnotationContextData> implements StackedDxfIOInterface {
    public static final String AUTOCAD_CLASS_NAME = "AcDbMLeaderObjectContextData";
    public static final String DXF_RECORD_NAME = "ACDB_MLEADEROBJECTCONTEXTDATA_CLASS";
    /**
     * Compared case-insensitively against the trimmed text of a group 302 to open a leader node;
     * also written verbatim through LEADER_DATA_START_GROUP.
     */
    public static final String LEADER_DATA_START_MARKER = "LEADER{";
    /**
     * Compared case-insensitively against the trimmed text of a group 304 inside a leader node to
     * open a leader line.
     */
    public static final String LEADER_LINE_START_MARKER = "LEADER_LINE{";

    /**
     * Key in the DXF read state's temporary data under which the content reader currently
     * receiving groups is stored. Because it lives in the shared read state rather than in a
     * field, it persists between setGroup calls until a 290 or 296 group replaces or removes it,
     * or a double group 110 removes it.
     */
    private static final String KEY_CONTENT = "LACD.content";

    /**
     * Written by LeaderNode.write before and after a node's groups; on reading, group 302 is
     * matched by its marker text and group 303 by a "}" text.
     */
    private static final DxfGroup LEADER_DATA_START_GROUP = new DxfStringGroup((short) 302, LEADER_DATA_START_MARKER);
    private static final DxfGroup LEADER_DATA_END_GROUP = new DxfStringGroup((short) 303, "}");

    /**
     * Framing groups for one leader line: LeaderNode opens a line on group 304, and LeaderLine
     * closes itself on group 305.
     */
    private static final DxfGroup LEADER_LINE_START_GROUP = new DxfStringGroup((short) 304, LEADER_LINE_START_MARKER);
    private static final DxfGroup LEADER_LINE_END_GROUP = new DxfStringGroup((short) 305, "}");

    /**
     * Scale factor from group 40 or the stream; the empty constructor starts it at 1 while the
     * other numbers start at 0.
     */
    private double overallScale;
    /**
     * Set coordinate by coordinate from groups 10, 20 and 30, and written back as a single point
     * under group 10.
     */
    private @NotNull IPoint3D contentBasePoint = IPoint3D.ZERO;
    private double textHeight;
    private double arrowHeadSize;
    private double landingGap;
    private @NotNull AcMLeader.TextAttachmentType leftAttachmentType = AcMLeader.TextAttachmentType.TopOfTopLine;
    private @NotNull AcMLeader.TextAttachmentType rightAttachmentType = AcMLeader.TextAttachmentType.TopOfTopLine;
    private @NotNull AcMLeader.TextAdjustmentType textAdjustmentType = AcMLeader.TextAdjustmentType.Left;
    private @NotNull AcMLeader.ContentAttachmentType contentAttachmentType = AcMLeader.ContentAttachmentType.ContentExtents;
    /**
     * Only one TextContent is held at a time; each later 290 group with a nonzero value replaces
     * it with a fresh instance. Text and block content may both be present, since nothing here
     * makes them exclusive.
     */
    private @Nullable TextContent textContent;
    /**
     * Created empty by a nonzero 296 group; its block record is filled later by a handle resolver.
     */
    private @Nullable BlockContent blockContent;
    /**
     * Plane origin and axes come from the 110, 111 and 112 group families and are written back
     * under those groups after the content.
     */
    private @NotNull IPoint3D planeOrigin = IPoint3D.ZERO;
    private @NotNull IVector3D planeXDirection = IVector3D.X_AXIS;
    private @NotNull IVector3D planeYDirection = IVector3D.Y_AXIS;
    /**
     * Read from short group 297, where any nonzero value means true.
     */
    private boolean planeNormalReversed = false;
    /**
     * Both extra attachments are read and written only for version 2010 and newer; older input
     * keeps these defaults.
     */
    private @NotNull AcMLeader.TextAttachmentType bottomTextAttachment = AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll;
    private @NotNull AcMLeader.TextAttachmentType topTextAttachment = AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll;

    /**
     * Nodes keep the order in which they were read or added, and write emits them in that order;
     * the getter hands out this live list.
     */
    private @NotNull List<LeaderNode> leaders;

    /**
     * Starts an empty context with no content and no leaders, for data built up from DXF groups or
     * by code. Overall scale starts at 1 and every other number at 0.
     */
    public MultiLeaderAnnotationContextData(@NotNull AcHandledObject<?> owner) {
        super(owner);
        this.overallScale = 1;
        this.leaders = new LinkedList<>();
    }

    /**
     * Reads the DWG form in stream order. Leader count and leaders come first, then scale, base
     * point, the three sizes and the four attachment shorts. Next come the optional text and block
     * content, each behind a presence bit, then the plane, and for 2010 and newer the top and
     * bottom text attachments. Each read consumes bits from the shared stream, so swapping two
     * reads would shift every value after them.
     */
    public MultiLeaderAnnotationContextData(@NotNull AcHandledObject<?> owner, @NotNull BitStreamReader in) throws IOException {
        super(owner);
        // A count of 0 leaves the list empty; a negative count also skips the loop because the
        // condition fails at once.
        final int n = in.readBitLong();
        this.leaders = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            this.leaders.add(new LeaderNode(in));
        }
        this.overallScale = in.readBitDouble();
        this.contentBasePoint = in.readBitPoint3D();
        this.textHeight = in.readBitDouble();
        this.arrowHeadSize = in.readBitDouble();
        this.landingGap = in.readBitDouble();
        // Each enum is decoded with the field's current default as fallback, so an unknown code
        // leaves the default in place.
        this.leftAttachmentType = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), this.leftAttachmentType);
        this.rightAttachmentType = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), this.rightAttachmentType);
        this.textAdjustmentType = AcMLeader.TextAdjustmentType.fromInternal(in.readBitShort(), this.textAdjustmentType);
        this.contentAttachmentType = AcMLeader.ContentAttachmentType.fromInternal(in.readBitShort(), this.contentAttachmentType);
        // Presence bit: when false, the content stays null and none of its fields are read.
        if (in.readBool()) {
            this.textContent = new TextContent(in);
        }
        if (in.readBool()) {
            this.blockContent = new BlockContent(in);
        }
        this.planeOrigin = in.readBitPoint3D();
        this.planeXDirection = in.readBitVector3D();
        this.planeYDirection = in.readBitVector3D();
        this.planeNormalReversed = in.readBool();
        // Streams older than 2010 carry no top and bottom attachment, so the field defaults
        // remain. The stream reads top before bottom, while the DXF write emits bottom under 272
        // before top under 273.
        if (in.isR2010AndNewer()) {
            this.topTextAttachment = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), this.topTextAttachment);
            this.bottomTextAttachment = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), this.bottomTextAttachment);
        }
    }

    /**
     * Deep copy for a new owner. Points and vectors are copied, and enums and numbers assigned.
     * Contents and leaders are rebuilt through their own copying constructors, so their handle
     * references are remapped through the clone context.
     */
    public MultiLeaderAnnotationContextData(@NotNull AcHandledObject<?> owner, @NotNull MultiLeaderAnnotationContextData original, @NotNull CloneContext cloneContext) {
        super(owner);
        this.overallScale = original.overallScale;
        this.contentBasePoint = original.contentBasePoint.getCopy();
        this.textHeight = original.textHeight;
        this.arrowHeadSize = original.arrowHeadSize;
        this.landingGap = original.landingGap;
        this.leftAttachmentType = original.leftAttachmentType;
        this.rightAttachmentType = original.rightAttachmentType;
        this.textAdjustmentType = original.textAdjustmentType;
        this.contentAttachmentType = original.contentAttachmentType;
        // TextContent is an inner class, so creating it here binds it to the new object; its
        // drawing, code page and nominal height then come from the new owner.
        this.textContent = original.textContent != null ? new TextContent(original.textContent, cloneContext) : null;
        this.blockContent = original.blockContent != null ? new BlockContent(original.blockContent, cloneContext) : null;
        this.planeOrigin = original.planeOrigin.getCopy();
        this.planeXDirection = original.planeXDirection.getCopy();
        this.planeYDirection = original.planeYDirection.getCopy();
        this.planeNormalReversed = original.planeNormalReversed;
        this.bottomTextAttachment = original.bottomTextAttachment;
        this.topTextAttachment = original.topTextAttachment;
        // Each node is rebuilt with the same clone context, so the override references of its
        // lines are remapped too.
        this.leaders = Types.clone(original.leaders, node -> new LeaderNode(node, cloneContext));
    }

    /**
     * Nothing is needed when a child finishes, since nodes are already added to the leader list at
     * the moment they are pushed.
     */
    @Override
    public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface child) {
        // do nothing
    }

    /**
     * While a content reader is registered, every double group goes to it except group 110. Group
     * 110 removes the routing and then, having no return, falls through to the switch and is
     * stored as the first plane origin coordinate. This matches write, which emits the plane
     * origin right after the content groups; for example, block content groups followed by a 110
     * end the block routing, and that same 110 value lands in planeOrigin.
     */
    @Override
    public boolean setGroup(short groupNumber, double value, @NotNull DxfReadState state) {
        final DxfReadInterface content = getCurrentContent(state);
        if (content != null) {
            if (groupNumber == 110) {
                // Special handling: this group signals that we are leaving a content handling
                setCurrentContent(state, null);
            } else {
                // The content's own result is returned, so a group unknown to the content is
                // reported as unhandled and never reaches the switch below.
                return content.setGroup(groupNumber, value, state);
            }
        }
        switch (groupNumber) {
            case 10:
            case 20:
            case 30: {
                // CoordHelper picks the coordinate to replace from the group number and returns
                // the updated point, which is assigned back.
                this.contentBasePoint = CoordHelper.set(this.contentBasePoint, groupNumber, value);
                return true;
            }
            case 40: {
                this.overallScale = value;
                return true;
            }
            case 41: {
                this.textHeight = value;
                return true;
            }
            // Reached both directly and after a 110 group has ended content routing above.
            case 110:
            case 120:
            case 130: {
                this.planeOrigin = CoordHelper.set(this.planeOrigin, groupNumber, value);
                return true;
            }
            case 111:
            case 121:
            case 131: {
                this.planeXDirection = CoordHelper.set(this.planeXDirection, groupNumber, value);
                return true;
            }
            case 112:
            case 122:
            case 132: {
                this.planeYDirection = CoordHelper.set(this.planeYDirection, groupNumber, value);
                return true;
            }
            case 140: {
                this.arrowHeadSize = value;
                return true;
            }
            case 145: {
                this.landingGap = value;
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Null removes the entry, which ends routing; any other value becomes the target of the
     * following content groups.
     */
    private static void setCurrentContent(@NotNull DxfReadState state, @Nullable DxfReadInterface content) {
        if (content == null) {
            state.removeTemporaryData(KEY_CONTENT);
        } else {
            state.setTemporaryData(KEY_CONTENT, content);
        }
    }

    /**
     * Returns whatever is stored under the key; only setCurrentContent stores there, and only
     * content readers, so the cast holds.
     */
    private static DxfReadInterface getCurrentContent(@NotNull DxfReadState state) {
        return (DxfReadInterface) state.getTemporaryData(KEY_CONTENT);
    }

    /**
     * Groups 290 and 296 are tested before any routing, so they are never passed to a content
     * reader; they start or end content instead. A nonzero value creates a fresh content and
     * routes to it, and zero ends routing. In the written order, text groups follow 290 = 1, and
     * then 296 = 0 clears the text routing, so the following plane groups reach this object.
     */
    @Override
    public boolean setGroup(short groupNumber, short value, @NotNull DxfReadState state) {
        switch (groupNumber) {
            case 290: {
                if (value != 0) {
                    this.textContent = new TextContent();
                    setCurrentContent(state, this.textContent);
                } else {
                    setCurrentContent(state, null);
                }
                return true;
            }
            case 296: {
                if (value != 0) {
                    // The cast selects the constructor taking an AcBlockRecord, since a bare null
                    // would also match the BitStreamReader constructor. The block record itself
                    // arrives later through group 341.
                    this.blockContent = new BlockContent((AcBlockRecord) null);
                    setCurrentContent(state, this.blockContent);
                } else {
                    setCurrentContent(state, null);
                }
                return true;
            }
            default: {
                // All other short groups go to the current content first; this object sees them
                // only when no content is active.
                final DxfReadInterface content = getCurrentContent(state);
                if (content != null) {
                    return content.setGroup(groupNumber, value, state);
                }
                switch (groupNumber) {
                    case 174: {
                        // Unknown codes fall back to the same default the field starts with.
                        this.leftAttachmentType = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.TopOfTopLine);
                        return true;
                    }
                    case 175: {
                        this.rightAttachmentType = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.TopOfTopLine);
                        return true;
                    }
                    case 176: {
                        this.textAdjustmentType = AcMLeader.TextAdjustmentType.fromInternal(value, AcMLeader.TextAdjustmentType.Left);
                        return true;
                    }
                    case 177: {
                        this.contentAttachmentType = AcMLeader.ContentAttachmentType.fromInternal(value, AcMLeader.ContentAttachmentType.ContentExtents);
                        return true;
                    }
                    // Both extra attachments fall back to CenterOfTextUnderlineAll for unknown
                    // codes.
                    case 272: {
                        this.bottomTextAttachment = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll);
                        return true;
                    }
                    case 273: {
                        this.topTextAttachment = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll);
                        return true;
                    }
                    case 297: {
                        this.planeNormalReversed = value != 0;
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Text groups either end the context block or start leader nodes. A 301 group with "}" pops
     * this reader. A 302 group with the leader start text creates a node, appends it before its
     * groups arrive and pushes it, so the following groups go to it until its own 303 "}" pops it.
     * Any other text for these groups, or any other group number, is reported as unhandled.
     */
    @Override
    public boolean setGroup(short groupNumber, @NotNull String text, @NotNull DxfReadState state) {
        final DxfReadInterface content = getCurrentContent(state);
        if (content != null) {
            return content.setGroup(groupNumber, text, state);
        }
        switch (groupNumber) {
            case 301: {
                // The text is trimmed, so a "}" with surrounding blanks still closes the block.
                if ("}".equals(text.trim())) {
                    StackedIOHelper.popActiveReader(state);
                    return true;
                }
                return false;
            }
            case 302: {
                if (LEADER_DATA_START_MARKER.equalsIgnoreCase(text.trim())) {
                    final LeaderNode node = new LeaderNode();
                    this.leaders.add(node);
                    StackedIOHelper.pushActiveReader(state, node);
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Int, long and binary groups matter only to the content here; with no active content they are
     * unhandled.
     */
    @Override
    public boolean setGroup(short groupNumber, int value, @NotNull DxfReadState state) {
        final DxfReadInterface content = getCurrentContent(state);
        if (content != null) {
            return content.setGroup(groupNumber, value, state);
        }
        return false;
    }

    @Override
    public boolean setGroup(short groupNumber, long value, @NotNull DxfReadState state) {
        final DxfReadInterface content = getCurrentContent(state);
        if (content != null) {
            return content.setGroup(groupNumber, value, state);
        }
        return false;
    }

    @Override
    public boolean setGroup(short groupNumber, @NotNull byte[] data, @NotNull DxfReadState state) {
        final DxfReadInterface content = getCurrentContent(state);
        if (content != null) {
            return content.setGroup(groupNumber, data, state);
        }
        return false;
    }

    /**
     * Returns true whatever was read, even with no leaders and no content.
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // We accept no state as invalid
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        /* nothing to do */
    }

    /**
     * Writes the DXF groups in an order the readers here accept. First come scale and sizes and
     * the four attachment shorts, then each content behind its 290 or 296 flag, then the plane.
     * The leader nodes follow, each framed by 302 and 303, and for 2010 and newer the two extra
     * attachment shorts. The 296 flag comes after the text content, which also ends text routing
     * when the data is read back.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writer.writeFloat(40, this.overallScale);
        writer.write(10, this.contentBasePoint);
        writer.writeFloat(41, this.textHeight);
        writer.writeFloat(140, this.arrowHeadSize);
        writer.writeFloat(145, this.landingGap);
        // Enum codes are written as ordinals.
        writer.writeInt16(174, this.leftAttachmentType.ordinal());
        writer.writeInt16(175, this.rightAttachmentType.ordinal());
        writer.writeInt16(176, this.textAdjustmentType.ordinal());
        writer.writeInt16(177, this.contentAttachmentType.ordinal());
        if (this.textContent != null) {
            writer.write(290, true);
            this.textContent.write(writer);
        } else {
            writer.write(290, false);
        }
        // A false flag is still written when the content is absent, so reading it back clears any
        // routing to the text content.
        if (this.blockContent != null) {
            writer.write(296, true);
            this.blockContent.write(writer);
        } else {
            writer.write(296, false);
        }
        writer.write(110, this.planeOrigin);
        writer.write(111, this.planeXDirection);
        writer.write(112, this.planeYDirection);
        writer.write(297, this.planeNormalReversed);
        for (LeaderNode node : this.leaders) {
            node.write(writer);
        }
        // The version is taken from the writer, so the same object writes different group sets for
        // different target versions.
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            writer.writeInt16(272, this.bottomTextAttachment.ordinal());
            writer.writeInt16(273, this.topTextAttachment.ordinal());
        }
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Delegates to the copying constructor, which registers clone listeners on the context;
     * references are remapped only once the context fires them.
     */
    @NotNull
    @Override
    public MultiLeaderAnnotationContextData getDeepClone(@NotNull AcHandledObject<?> newOwner, @NotNull CloneContext cloneContext) {
        return new MultiLeaderAnnotationContextData(newOwner, this, cloneContext);
    }

    /**
     * Double dispatch, so the visitor's overload for this type is chosen.
     */
    @Override
    public void accept(@NotNull ContextDataVisitor visitor) {
        visitor.visit(this);
    }

    public double getOverallScale() {
        return this.overallScale;
    }

    public void setOverallScale(double overallScale) {
        this.overallScale = overallScale;
    }

    public @NotNull IPoint3D getContentBasePoint() {
        return this.contentBasePoint;
    }

    public void setContentBasePoint(@NotNull IPoint3D contentBasePoint) {
        this.contentBasePoint = contentBasePoint;
    }

    public double getTextHeight() {
        return this.textHeight;
    }

    public void setTextHeight(double textHeight) {
        this.textHeight = textHeight;
    }

    public double getArrowHeadSize() {
        return this.arrowHeadSize;
    }

    public void setArrowHeadSize(double arrowHeadSize) {
        this.arrowHeadSize = arrowHeadSize;
    }

    public double getLandingGap() {
        return this.landingGap;
    }

    public void setLandingGap(double landingGap) {
        this.landingGap = landingGap;
    }

    public @NotNull AcMLeader.TextAttachmentType getLeftAttachmentType() {
        return this.leftAttachmentType;
    }

    public void setLeftAttachmentType(@NotNull AcMLeader.TextAttachmentType leftAttachmentType) {
        this.leftAttachmentType = leftAttachmentType;
    }

    public @NotNull AcMLeader.TextAttachmentType getRightAttachmentType() {
        return this.rightAttachmentType;
    }

    public void setRightAttachmentType(@NotNull AcMLeader.TextAttachmentType rightAttachmentType) {
        this.rightAttachmentType = rightAttachmentType;
    }

    public @NotNull AcMLeader.TextAdjustmentType getTextAdjustmentType() {
        return this.textAdjustmentType;
    }

    public void setTextAdjustmentType(@NotNull AcMLeader.TextAdjustmentType textAdjustmentType) {
        this.textAdjustmentType = textAdjustmentType;
    }

    public @NotNull AcMLeader.ContentAttachmentType getContentAttachmentType() {
        return this.contentAttachmentType;
    }

    public void setContentAttachmentType(@NotNull AcMLeader.ContentAttachmentType contentAttachmentType) {
        this.contentAttachmentType = contentAttachmentType;
    }

    public @Nullable TextContent getTextContent() {
        return this.textContent;
    }

    public void setTextContent(@Nullable TextContent textContent) {
        this.textContent = textContent;
    }

    public @Nullable BlockContent getBlockContent() {
        return this.blockContent;
    }

    public void setBlockContent(@Nullable BlockContent blockContent) {
        this.blockContent = blockContent;
    }

    public @NotNull IPoint3D getPlaneOrigin() {
        return this.planeOrigin;
    }

    public void setPlaneOrigin(@NotNull IPoint3D planeOrigin) {
        this.planeOrigin = planeOrigin;
    }

    public @NotNull IVector3D getPlaneXDirection() {
        return this.planeXDirection;
    }

    public void setPlaneXDirection(@NotNull IVector3D planeXDirection) {
        this.planeXDirection = planeXDirection;
    }

    public @NotNull IVector3D getPlaneYDirection() {
        return this.planeYDirection;
    }

    public void setPlaneYDirection(@NotNull IVector3D planeYDirection) {
        this.planeYDirection = planeYDirection;
    }

    public boolean isPlaneNormalReversed() {
        return this.planeNormalReversed;
    }

    public void setPlaneNormalReversed(boolean planeNormalReversed) {
        this.planeNormalReversed = planeNormalReversed;
    }

    public @NotNull AcMLeader.TextAttachmentType getBottomTextAttachment() {
        return this.bottomTextAttachment;
    }

    public void setBottomTextAttachment(@NotNull AcMLeader.TextAttachmentType bottomTextAttachment) {
        this.bottomTextAttachment = bottomTextAttachment;
    }

    public @NotNull AcMLeader.TextAttachmentType getTopTextAttachment() {
        return this.topTextAttachment;
    }

    public void setTopTextAttachment(@NotNull AcMLeader.TextAttachmentType topTextAttachment) {
        this.topTextAttachment = topTextAttachment;
    }

    /**
     * Live list: adding or removing nodes changes what write emits.
     */
    public @NotNull List<LeaderNode> getLeaders() {
        return this.leaders;
    }

    /**
     * Returns null when there is no text content. Otherwise it lays out the text content with its
     * simplified text, giving the same result that TextContent.getProtoTexts builds.
     */
    public @Nullable FormattedProtoTexts getTextContentProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
        if (this.textContent == null) {
            return null;
        }
        return new FormattedProtoTexts(this.textContent, this.textContent.getSimplifiedText(), fontLoadListener);
    }

    /**
     * Common view of text and block content: both are read and written through DXF, and both
     * report the normal of their plane.
     */
    public interface Content extends DxfIOInterface {
        @NotNull IVector3D getNormal();
    }

    /**
     * One set of break gaps with an index. In DXF it is started by a group 90 inside a leader line
     * and filled by the 11 and 12 groups that follow.
     */
    public static class BreakData {
        /**
         * Null maps to null, so lists containing null entries can be cloned.
         */
        public static final Function1<BreakData, BreakData> CLONER = original -> original == null ? null : new BreakData(original);

        private int index;
        private final @NotNull List<Break> breaks;

        /**
         * Starts with no breaks; the DXF reader appends them one by one.
         */
        BreakData(int index) {
            this.index = index;
            this.breaks = new LinkedList<>();
        }

        /**
         * Copies the breaks as well, so edits on the copy do not reach the original's list.
         */
        BreakData(@NotNull BreakData original) {
            this.index = original.index;
            this.breaks = Types.clone(original.breaks, Break.CLONER);
        }

        /**
         * DWG order is index, then break count, then that many start and end point pairs.
         */
        BreakData(@NotNull BitStreamReader in) throws IOException {
            this.index = in.readBitLong();
            final int n = in.readBitLong();
            this.breaks = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                this.breaks.add(new Break(in));
            }
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * Live list, shared with the reader that fills it.
         */
        public List<Break> getBreaks() {
            return this.breaks;
        }
    }

    /**
     * A gap from a start point to an end point. Neither field is final, because the DXF readers in
     * this class replace them coordinate by coordinate.
     */
    public static class Break {
        public static final Function1<Break, Break> CLONER = original -> original == null ? null : new Break(original);

        private @NotNull IPoint3D start;
        private @NotNull IPoint3D end;

        /**
         * Both points start at zero and are overwritten as coordinate groups arrive.
         */
        Break() {
            this.start = IPoint3D.ZERO;
            this.end = IPoint3D.ZERO;
        }

        /**
         * Stores copies, so later changes to the arguments do not reach the break.
         */
        public Break(@NotNull IPoint3D start, @NotNull IPoint3D end) {
            this.start = start.getCopy();
            this.end = end.getCopy();
        }

        public Break(@NotNull Break original) {
            this.start = original.start.getCopy();
            this.end = original.end.getCopy();
        }

        Break(@NotNull BitStreamReader in) throws IOException {
            this.start = in.readBitPoint3D();
            this.end = in.readBitPoint3D();
        }

        public @NotNull IPoint3D getStart() {
            return this.start;
        }

        public @NotNull IPoint3D getEnd() {
            return this.end;
        }
    }

    /**
     * One leader branch with its dog leg, breaks and leader lines. From DXF, the enclosing reader
     * creates it on a 302 "LEADER{" group. It receives groups until a 303 "}" group pops it, and
     * it pushes a LeaderLine for each 304 "LEADER_LINE{" group.
     */
    public static class LeaderNode implements StackedDxfIOInterface {
        private boolean lastLeaderLinePointSet;
        private boolean dogLegVectorSet;
        private @NotNull IPoint3D lastLeaderLinePoint = IPoint3D.ZERO;
        private @NotNull IVector3D dogLegVector = IVector3D.ZERO;
        private @NotNull List<Break> breaks;
        private int leaderBranchIndex;
        private double dogLegLength;
        private @NotNull List<LeaderLine> lines;
        /**
         * Horizontal is used for new nodes, for streams older than 2010 and for unknown codes.
         */
        private @NotNull AcMLeader.AttachmentDirection attachmentDirection;

        public LeaderNode() {
            this.breaks = new LinkedList<>();
            this.lines = new LinkedList<>();
            this.attachmentDirection = AcMLeader.AttachmentDirection.Horizontal;
        }

        /**
         * DWG order: the two flags, last line point, dog leg vector, break count and breaks,
         * branch index, dog leg length, line count and lines, and for 2010 and newer the
         * attachment direction.
         */
        public LeaderNode(@NotNull BitStreamReader in) throws IOException {
            this.lastLeaderLinePointSet = in.readBool();
            this.dogLegVectorSet = in.readBool();
            this.lastLeaderLinePoint = in.readBitPoint3D();
            this.dogLegVector = in.readBitVector3D();
            final int n = in.readBitLong();
            this.breaks = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                this.breaks.add(new Break(in));
            }
            this.leaderBranchIndex = in.readBitLong();
            this.dogLegLength = in.readBitDouble();
            final int n2 = in.readBitLong();
            this.lines = new ArrayList<>();
            for (int i = 0; i < n2; i++) {
                this.lines.add(new LeaderLine(in));
            }

            if (in.isR2010AndNewer()) {
                this.attachmentDirection = AcMLeader.AttachmentDirection.fromInternal(in.readBitShort(), AcMLeader.AttachmentDirection.Horizontal);
            } else {
                this.attachmentDirection = AcMLeader.AttachmentDirection.Horizontal;
            }
        }

        /**
         * Breaks are copied, and lines are rebuilt with the clone context so their overrides get
         * remapped references; null lines stay null.
         */
        public LeaderNode(@NotNull LeaderNode original, @NotNull CloneContext cloneContext) {
            this.lastLeaderLinePointSet = original.lastLeaderLinePointSet;
            this.dogLegVectorSet = original.dogLegVectorSet;
            this.lastLeaderLinePoint = original.lastLeaderLinePoint.getCopy();
            this.dogLegVector = original.dogLegVector.getCopy();
            this.leaderBranchIndex = original.leaderBranchIndex;
            this.dogLegLength = original.dogLegLength;
            this.breaks = Types.clone(original.breaks, Break.CLONER);
            this.lines = Types.clone(original.lines, line -> line != null ? new LeaderLine(line, cloneContext) : null);
            this.attachmentDirection = original.attachmentDirection;
        }

        @Override
        public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface child) {
            // do nothing
        }

        /**
         * Groups 10/20/30 set the last leader line point and 11/21/31 the dog leg vector. Each
         * group 12 appends a new break and falls through, so it is also applied as that break's
         * first start coordinate. Even codes 12, 22 and 32 set the start of the newest break, and
         * odd codes 13, 23 and 33 its end; for example 12, 22, 32, 13, 23, 33 fill one break
         * completely. A 13, 22, 23, 32 or 33 before any 12 finds an empty list, and get(-1) throws
         * IndexOutOfBoundsException.
         */
        @Override
        public boolean setGroup(short groupNumber, double value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 10:
                case 20:
                case 30: {
                    this.lastLeaderLinePoint = CoordHelper.set(this.lastLeaderLinePoint, groupNumber, value);
                    return true;
                }
                case 11:
                case 21:
                case 31: {
                    this.dogLegVector = CoordHelper.set(this.dogLegVector, groupNumber, value);
                    return true;
                }
                case 12: {
                    this.breaks.add(new Break());
                }
                // fall through!
                case 13:
                case 22:
                case 23:
                case 32:
                case 33: {
                    // Always the newest break, so groups after a second 12 never reach the first
                    // break.
                    final Break b = this.breaks.get(this.breaks.size() - 1);
                    if (groupNumber % 2 == 0) {
                        b.start = CoordHelper.set(b.start, groupNumber, value);
                    } else {
                        b.end = CoordHelper.set(b.end, groupNumber, value);
                    }
                    return true;
                }
                case 40: {
                    this.dogLegLength = value;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        /**
         * Group 271 sets the attachment direction, and 290 and 291 set the two flags, where any
         * nonzero short counts as true.
         */
        @Override
        public boolean setGroup(short groupNumber, short value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 271: {
                    this.attachmentDirection = AcMLeader.AttachmentDirection.fromInternal(value, AcMLeader.AttachmentDirection.Horizontal);
                    return true;
                }
                case 290: {
                    this.lastLeaderLinePointSet = value != 0;
                    return true;
                }
                case 291: {
                    this.dogLegVectorSet = value != 0;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, int value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 90: {
                    this.leaderBranchIndex = value;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, long value, @NotNull DxfReadState state) {
            return false;
        }

        /**
         * A 303 "}" ends the node by popping it. A 304 group with the line start text appends a
         * new LeaderLine and pushes it, so the following groups fill that line. Any other text is
         * unhandled.
         */
        @Override
        public boolean setGroup(short groupNumber, @NotNull String text, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 303: {
                    if ("}".equals(text.trim())) {
                        StackedIOHelper.popActiveReader(state);
                        return true;
                    }
                    return false;
                }
                // LeaderLine.GROUP_LINE_START is 304, the same number that LEADER_LINE_START_GROUP
                // writes.
                case LeaderLine.GROUP_LINE_START: {
                    if (LEADER_LINE_START_MARKER.equalsIgnoreCase(text.trim())) {
                        final LeaderLine line = new LeaderLine();
                        this.lines.add(line);
                        StackedIOHelper.pushActiveReader(state, line);
                        return true;
                    }
                    return false;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            // should not be accepted as a state
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            /* nothing to do */
        }

        /**
         * Framed by 302 "LEADER{" and 303 "}". Breaks are written as 12 start and 13 end points in
         * pairs, matching the reader's even and odd split. The attachment direction appears only
         * for 2010 and newer.
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.write(LEADER_DATA_START_GROUP);

            writer.write(290, this.lastLeaderLinePointSet);
            writer.write(291, this.dogLegVectorSet);
            writer.write(10, this.lastLeaderLinePoint);
            writer.write(11, this.dogLegVector);
            for (Break b : this.breaks) {
                writer.write(12, b.start);
                writer.write(13, b.end);
            }
            writer.writeInt32(90, this.leaderBranchIndex);
            writer.writeFloat(40, this.dogLegLength);
            for (LeaderLine line : this.lines) {
                line.write(writer);
            }
            if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                writer.writeInt16(271, this.attachmentDirection.ordinal());
            }

            writer.write(LEADER_DATA_END_GROUP);
        }

        /**
         * The list getters hand out live lists.
         */
        public @NotNull List<Break> getBreaks() {
            return this.breaks;
        }

        public @NotNull List<LeaderLine> getLines() {
            return this.lines;
        }

        public boolean isLastLeaderLinePointSet() {
            return this.lastLeaderLinePointSet;
        }

        public void setLastLeaderLinePointSet(boolean lastLeaderLinePointSet) {
            this.lastLeaderLinePointSet = lastLeaderLinePointSet;
        }

        public boolean isDogLegVectorSet() {
            return this.dogLegVectorSet;
        }

        public void setDogLegVectorSet(boolean dogLegVectorSet) {
            this.dogLegVectorSet = dogLegVectorSet;
        }

        public @NotNull IPoint3D getLastLeaderLinePoint() {
            return this.lastLeaderLinePoint;
        }

        public void setLastLeaderLinePoint(@NotNull IPoint3D lastLeaderLinePoint) {
            this.lastLeaderLinePoint = lastLeaderLinePoint;
        }

        public @NotNull IVector3D getDogLegVector() {
            return this.dogLegVector;
        }

        public void setDogLegVector(@NotNull IVector3D dogLegVector) {
            this.dogLegVector = dogLegVector;
        }

        public int getLeaderBranchIndex() {
            return this.leaderBranchIndex;
        }

        public void setLeaderBranchIndex(int leaderBranchIndex) {
            this.leaderBranchIndex = leaderBranchIndex;
        }

        public double getDogLegLength() {
            return this.dogLegLength;
        }

        public void setDogLegLength(double dogLegLength) {
            this.dogLegLength = dogLegLength;
        }

        public @NotNull AcMLeader.AttachmentDirection getAttachmentDirection() {
            return this.attachmentDirection;
        }

        public void setAttachmentDirection(@NotNull AcMLeader.AttachmentDirection attachmentDirection) {
            this.attachmentDirection = attachmentDirection;
        }
    }

    /**
     * One polyline of a leader branch: vertices, optional break data, an index and optional
     * per-line overrides of the multileader's line style. The getters that take the AcMLeader use
     * an override value only when its flag is set, and otherwise return the multileader's
     * effective value.
     */
    public static class LeaderLine implements StackedDxfIOInterface {
        /**
         * Group 304 opens a line inside a LeaderNode; group 305 with "}" closes it.
         */
        private static final short GROUP_LINE_START = 304;
        private static final short GROUP_LINE_END = 305;

        private @NotNull List<IPoint3D> vertices;
        /**
         * Null for lines made by the default constructor until the first 90 group, and for copies
         * of such lines. The DWG constructor always sets a list, possibly empty.
         */
        private List<BreakData> breakPoints;
        private int index;
        /**
         * Null until requireOverride creates it, a DXF override group arrives, or a 2010-and-newer
         * stream supplies it.
         */
        private OverrideData overrideData;

        public LeaderLine() {
            this.vertices = new LinkedList<>();
        }

        /**
         * Vertices are copied, break data is deep-copied when present, and override data is
         * rebuilt so its line type and arrow block follow the clone context.
         */
        LeaderLine(@NotNull LeaderLine original, @NotNull CloneContext cloneContext) {
            this.vertices = Types.copy(original.vertices);
            if (original.breakPoints != null) {
                this.breakPoints = Types.clone(original.breakPoints, BreakData.CLONER);
            }
            this.index = original.index;
            if (original.overrideData != null) {
                this.overrideData = new OverrideData(original.overrideData, cloneContext);
            }
        }

        /**
         * DWG order: vertex count and vertices, break data count and entries, index, and for 2010
         * and newer the override data. Older streams leave the overrides null.
         */
        public LeaderLine(@NotNull BitStreamReader in) throws IOException {
            final int n = in.readBitLong();
            this.vertices = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                this.vertices.add(in.readBitPoint3D());
            }
            final int nb = in.readBitLong();
            this.breakPoints = new ArrayList<>();
            for (int i = 0; i < nb; i++) {
                this.breakPoints.add(new BreakData(in));
            }
            this.index = in.readBitLong();
            if (in.isR2010AndNewer()) {
                this.overrideData = new OverrideData(in);
            }
        }

        /**
         * Uses the override only when override data exists and its Type flag is set. A leader type
         * stored without the flag is ignored, and the multileader's effective type is returned.
         */
        public @NotNull AcMLeader.LeaderType getLeaderType(@NotNull AcMLeader mLeader) {
            return this.overrideData != null && this.overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.Type) ?
                    this.overrideData.leaderType : mLeader.getEffectiveLeaderType();
        }

        /**
         * Creates override data if needed, stores the type and sets its flag, so the getter
         * returns this type from then on.
         */
        public void setLeaderType(@NotNull AcMLeader.LeaderType type) {
            requireOverride().overrideLeaderType(type);
        }

        public @NotNull AcColor getColor(@NotNull AcMLeader mLeader) {
            return this.overrideData != null && this.overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.Color) ?
                    this.overrideData.color : mLeader.getEffectiveLeaderColor();
        }

        public void setColor(@NotNull AcColor color) {
            requireOverride().overrideColor(color);
        }

        /**
         * With the LineType flag set but no line type stored, this falls back to the drawing's
         * default line type, not the multileader's effective one. Without the flag, the
         * multileader's value is returned.
         */
        public AcLineType getLineType(@NotNull AcMLeader mLeader) {
            return this.overrideData != null && this.overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.LineType) ?
                    (this.overrideData.lineType == null ? mLeader.getDrawing().getDefaultLineType() : this.overrideData.lineType) :
                    mLeader.getEffectiveLeaderLineType();
        }

        public void setLineType(@NotNull AcLineType type) {
            requireOverride().overrideLineType(type);
        }

        /**
         * Same flag rule as the other getters, here using the LineWeight flag.
         */
        public short getLineWeight(@NotNull AcMLeader mLeader) {
            return this.overrideData != null && this.overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.LineWeight) ?
                    this.overrideData.lineWeight : mLeader.getEffectiveLeaderLineWeight();
        }

        public void setLineWeight(short lineWeight) {
            requireOverride().overrideLineWeight(lineWeight);
        }

        public double getArrowHeadSize(@NotNull AcMLeader mLeader) {
            return this.overrideData != null && this.overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadSize) ?
                    this.overrideData.arrowHeadSize : mLeader.getEffectiveLeaderArrowHeadSize();
        }

        public void setArrowHeadSize(double arrowHeadSize) {
            requireOverride().overrideArrowHeadSize(arrowHeadSize);
        }

        /**
         * With the ArrowHeadBlock flag set, the stored handle is returned even when it is null.
         */
        public @Nullable AcHandle getArrowHeadBlockHandle(@NotNull AcMLeader mLeader) {
            return this.overrideData != null && this.overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadBlock) ?
                    this.overrideData.arrowBlockHandle : mLeader.getEffectiveLeaderArrowHeadBlockHandle();
        }

        public void setArrowHeadBlockHandle(@Nullable AcHandle handle) {
            requireOverride().overrideArrowHeadBlockHandle(handle);
        }

        /**
         * Turns the effective handle into a block through AcBlock.asBlock.
         */
        public @Nullable AcBlock getArrowHeadBlock(@NotNull AcMLeader mLeader) {
            return AcBlock.asBlock(getArrowHeadBlockHandle(mLeader));
        }

        public @Nullable OverrideData getOverrideData() {
            return this.overrideData;
        }

        /**
         * Creates override data lazily with no flags set, so creating it alone changes no getter
         * result.
         */
        public @NotNull OverrideData requireOverride() {
            if (this.overrideData == null) {
                this.overrideData = new OverrideData();
            }
            return this.overrideData;
        }

        @Override
        public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface child) {
            // do nothing
        }

        /**
         * Group 10 opens a vertex, and 20 and 30 complete the newest vertex by replacing it
         * through CoordHelper. Groups 11, 21, 31 and 12, 22, 32 fill breaks of the newest break
         * data, which only a preceding 90 group creates. Each 11 appends a new break; codes ending
         * in 1 set its start and codes ending in 2 its end. For example, 90 = 0 followed by 11,
         * 21, 31, 12, 22, 32 yields one break data with index 0 holding one complete break. A
         * break group before any 90, or a 20 or 30 before any 10, throws AcInternalException. A
         * 21, 31, 12, 22 or 32 before the first 11 of a break data makes get(-1) throw
         * IndexOutOfBoundsException.
         */
        @Override
        public boolean setGroup(short groupNumber, double value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 10: {
                    // each x coordinate starts a new vertex
                    this.vertices.add(new ImmutablePoint3D(value, 0, 0));
                    return true;
                }
                case 11:
                case 12:
                case 21:
                case 22:
                case 31:
                case 32: {
                    // breakPoints stays null until a 90 group arrives, so this test covers that
                    // case too.
                    final int i = breakPoints != null ? this.breakPoints.size() : 0;
                    if (i == 0) {
                        throw new AcInternalException("Bad order of groups!");
                    }
                    final BreakData breakData = this.breakPoints.get(i - 1);
                    if (groupNumber == 11) {
                        // new break start/end pair
                        breakData.breaks.add(new Break());
                    }
                    final Break b = breakData.breaks.get(breakData.breaks.size() - 1);
                    if (groupNumber % 10 == 1) {
                        b.start = CoordHelper.set(b.start, groupNumber, value);
                    } else {
                        b.end = CoordHelper.set(b.end, groupNumber, value);
                    }
                    return true;
                }
                case 20:
                case 30: {
                    final int i = this.vertices.size();
                    if (i == 0) {
                        throw new AcInternalException("Bad order of groups!");
                    }
                    // The point is rebuilt rather than changed in place, since vertices start as
                    // ImmutablePoint3D.
                    this.vertices.set(i - 1, CoordHelper.set(this.vertices.get(i - 1), groupNumber, value));
                    return true;
                }
                // Storing the size does not set the ArrowHeadSize flag; the flags come with group
                // 93, which write emits after the values.
                case 40: {
                    requireOverride().arrowHeadSize = value;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, short value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                // Values are stored without setting flags; the later 93 group decides which of
                // them count.
                case 170: {
                    requireOverride().leaderType =
                            AcMLeader.LeaderType.fromInternal(value, AcMLeader.LeaderType.Straight);
                    return true;
                }
                // Stored as given, without a range check.
                case 171: {
                    requireOverride().lineWeight = value;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        /**
         * Group 90 starts new break data that holds the group value as its index. 91 sets the line
         * index, and 92 decodes the color with ByLayer as fallback. 93 replaces the whole flag
         * mask, so any flags set before it are discarded.
         */
        @Override
        public boolean setGroup(short groupNumber, int value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 90: {
                    // new break points
                    if (this.breakPoints == null) {
                        this.breakPoints = new LinkedList<>();
                    }
                    this.breakPoints.add(new BreakData(value));
                    return true;
                }
                case 91: {
                    this.index = value;
                    return true;
                }
                case 92: {
                    requireOverride().color = AcColor.fromShortcut(value, AcColor.BYLAYER_COLOR);
                    return true;
                }
                case 93: {
                    requireOverride().overrideFlags = LeaderLineOverrideFlags.fromInternal(value);
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, long value, @NotNull DxfReadState state) {
            return false;
        }

        /**
         * A 305 group returns true even when its text is not "}", but pops only on "}". Group 340
         * resolves the line type at once through the read state, and if the state returns no
         * handle the line type is left unset. Group 341 registers a resolver instead, so the arrow
         * block may be defined later in the file.
         */
        @Override
        public boolean setGroup(short groupNumber, @NotNull String text, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case GROUP_LINE_END: {
                    if ("}".equals(text.trim())) {
                        StackedIOHelper.popActiveReader(state);
                    }
                    return true;
                }
                case 340: {
                    final AcHandle handle = state.getHandle(AcHandle.parseHandle(text));
                    if (handle != null) {
                        requireOverride().lineType = handle.getObjectAs(AcLineType.class);
                    }
                    return true;
                }
                case 341: {
                    // The resolver calls requireOverride when it runs, so override data exists
                    // even if no other override group came first.
                    state.addHandleResolver(AcHandle.parseHandle(text), h -> requireOverride().arrowBlockHandle = h);
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            // should not be accepted as a state
            return false;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            /* nothing to do */
        }

        /**
         * Framed by 304 "LEADER_LINE{" and 305 "}". Vertices are written as 10 points, each break
         * data as a 90 index followed by 11 start and 12 end pairs, then the 91 index. For 2010
         * and newer, override values are written only for flags that are set, followed by the 93
         * mask.
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.write(LEADER_LINE_START_GROUP);

            for (IPoint3D v : this.vertices) {
                writer.write(10, v);
            }
            if (this.breakPoints != null) {
                for (BreakData data : this.breakPoints) {
                    writer.writeInt32(90, data.index);
                    for (Break b : data.breaks) {
                        writer.write(11, b.start);
                        writer.write(12, b.end);
                    }
                }
            }
            writer.writeInt32(91, this.index);
            if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                // requireOverride creates empty override data on a line that had none, so writing
                // can add an object to the line. Its mask is empty, so no groups are written and
                // getter results stay the same.
                final OverrideData data = requireOverride();
                // With an empty mask nothing is written, not even group 93.
                if (!data.overrideFlags.isEmpty()) {
                    if (data.overrideFlags.isSet(LeaderLineOverrideFlags.Type)) {
                        writer.writeInt16(170, data.leaderType.ordinal());
                    }
                    if (data.overrideFlags.isSet(LeaderLineOverrideFlags.Color)) {
                        writer.writeInt32(92, data.color.getShortcut());
                    }
                    if (data.overrideFlags.isSet(LeaderLineOverrideFlags.LineType)) {
                        writer.writeHandle(340, data.lineType);
                    }
                    if (data.overrideFlags.isSet(LeaderLineOverrideFlags.LineWeight)) {
                        writer.writeInt16(171, data.lineWeight);
                    }
                    if (data.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadSize)) {
                        writer.writeFloat(40, data.arrowHeadSize);
                    }
                    if (data.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadBlock)) {
                        writer.write(341, data.arrowBlockHandle);
                    }
                    // The mask follows the values, so a reader like this class stores the values
                    // first and then the flags that make them count.
                    writer.write(93, data.overrideFlags);
                }
            }

            writer.write(LEADER_LINE_END_GROUP);
        }

        /**
         * Live list, also filled in place by the DXF reader.
         */
        public @NotNull List<IPoint3D> getVertices() {
            return this.vertices;
        }

        /**
         * May be null; see the field.
         */
        public List<BreakData> getBreakPoints() {
            return this.breakPoints;
        }

        public int getIndex() {
            return this.index;
        }
        
        // Convenience

        public int getVertexCount() {
            // Counts the vertices in the live list.
            return this.vertices.size();
        }

        public boolean hasVertices() {
            return !this.vertices.isEmpty();
        }

        /**
         * Per-line override values plus the flag mask that decides which of them apply. The plain
         * setters change only a value; the override methods also set its flag, which the
         * LeaderLine getters require.
         */
        public class OverrideData {
            private @NotNull AcMLeader.LeaderType leaderType;
            private @NotNull AcColor color;
            /**
             * Null until set or resolved. A null value with its flag set makes
             * LeaderLine.getLineType fall back to the drawing default.
             */
            private AcLineType lineType;
            private short lineWeight;
            private double arrowHeadSize;
            private @Nullable AcHandle arrowBlockHandle;
            /**
             * Starts as NONE. The mask methods return a mask, which is assigned back through
             * setOverrideFlags.
             */
            private @NotNull EnumBitMask<LeaderLineOverrideFlags> overrideFlags;

            /**
             * Defaults with no flags set: Straight type, ByLayer color, zero weight and size, and
             * no line type or arrow block.
             */
            public OverrideData() {
                this.leaderType = AcMLeader.LeaderType.Straight;
                this.color = AcColor.BYLAYER_COLOR;
                this.overrideFlags = LeaderLineOverrideFlags.NONE;
            }

            /**
             * Line type and arrow block stay null here and are set by clone listeners once the
             * clone context creates or shares the referenced objects. The other values and the
             * flag mask are taken over directly.
             */
            public OverrideData(@NotNull OverrideData original, @NotNull CloneContext cloneContext) {
                this.leaderType = original.leaderType;
                this.color = original.color;
                if (original.lineType != null) {
                    cloneContext.addCloneListener(original.lineType.getHandle(), CloneContext.CloneCreation.SharedCreate,
                            (oldHandle, newHandle) -> this.lineType = newHandle.getObjectAs(AcLineType.class));
                }
                this.lineWeight = original.lineWeight;
                this.arrowHeadSize = original.arrowHeadSize;
                if (original.arrowBlockHandle != null) {
                    cloneContext.addCloneListener(original.arrowBlockHandle, CloneContext.CloneCreation.SharedCreate,
                            (oldHandle, newHandle) -> this.arrowBlockHandle = newHandle);
                }
                this.overrideFlags = original.overrideFlags;
            }

            /**
             * DWG order: type, color, line type handle, weight, arrow size, arrow block handle,
             * flags. Both handles are resolved later through resolvers, so those fields stay null
             * until then.
             */
            OverrideData(@NotNull BitStreamReader in) throws IOException {
                this.leaderType = AcMLeader.LeaderType.fromInternal(in.readBitShort(), AcMLeader.LeaderType.Straight);
                this.color = in.readCmColor();
                in.readHandleAndAddResolver(handle -> this.lineType = handle.getObjectAs(AcLineType.class));
                // The bit-long value is narrowed to short by the cast, keeping only its low 16
                // bits.
                this.lineWeight = (short) in.readBitLong();
                this.arrowHeadSize = in.readBitDouble();
                in.readHandleAndAddResolver(handle -> this.arrowBlockHandle = handle);
                this.overrideFlags = LeaderLineOverrideFlags.fromInternal(in.readBitLong());
            }

            public @NotNull AcMLeader.LeaderType getLeaderType() {
                return this.leaderType;
            }

            public void setLeaderType(@NotNull AcMLeader.LeaderType leaderType) {
                this.leaderType = leaderType;
            }

            /**
             * Sets the value and its flag together; calling the plain setter alone would leave the
             * LeaderLine getters ignoring the value.
             */
            public void overrideLeaderType(@NotNull AcMLeader.LeaderType type) {
                setLeaderType(type);
                setOverrideFlag(LeaderLineOverrideFlags.Type);
            }

            public @NotNull AcColor getColor() {
                return this.color;
            }

            public void setColor(@NotNull AcColor color) {
                this.color = color;
            }

            public void overrideColor(@NotNull AcColor color) {
                setColor(color);
                setOverrideFlag(LeaderLineOverrideFlags.Color);
            }

            public AcLineType getLineType() {
                return this.lineType;
            }

            public void setLineType(@NotNull AcLineType lineType) {
                this.lineType = lineType;
            }

            public void overrideLineType(@NotNull AcLineType type) {
                setLineType(type);
                setOverrideFlag(LeaderLineOverrideFlags.LineType);
            }

            public short getLineWeight() {
                return this.lineWeight;
            }

            public void setLineWeight(short lineWeight) {
                this.lineWeight = lineWeight;
            }

            public void overrideLineWeight(short lineWeight) {
                setLineWeight(lineWeight);
                setOverrideFlag(LeaderLineOverrideFlags.LineWeight);
            }

            public double getArrowHeadSize() {
                return this.arrowHeadSize;
            }

            public void setArrowHeadSize(double arrowHeadSize) {
                this.arrowHeadSize = arrowHeadSize;
            }

            public void overrideArrowHeadSize(double arrowHeadSize) {
                setArrowHeadSize(arrowHeadSize);
                setOverrideFlag(LeaderLineOverrideFlags.ArrowHeadSize);
            }

            public @Nullable AcHandle getArrowHeadBlockHandle() {
                return this.arrowBlockHandle;
            }

            public void setArrowHeadBlockHandle(@Nullable AcHandle arrowBlockHandle) {
                this.arrowBlockHandle = arrowBlockHandle;
            }

            public void overrideArrowHeadBlockHandle(@Nullable AcHandle handle) {
                setArrowHeadBlockHandle(handle);
                setOverrideFlag(LeaderLineOverrideFlags.ArrowHeadBlock);
            }

            public @NotNull EnumBitMask<LeaderLineOverrideFlags> getOverrideFlags() {
                return this.overrideFlags;
            }

            public void setOverrideFlags(@NotNull EnumBitMask<LeaderLineOverrideFlags> overrideFlags) {
                this.overrideFlags = overrideFlags;
            }

            /**
             * Sets one flag and keeps the others.
             */
            public void setOverrideFlag(@NotNull LeaderLineOverrideFlags flags) {
                setOverrideFlags(getOverrideFlags().set(flags));
            }

            /**
             * Clears one flag so the getters fall back to the multileader's value again; the
             * stored value itself stays.
             */
            public void clearOverrideFlag(@NotNull LeaderLineOverrideFlags flags) {
                setOverrideFlags(getOverrideFlags().clear(flags));
            }
        }
    }

    /**
     * A block reference used as leader content: block record, normal, location, scale, rotation,
     * color and an explicit 4x4 transformation. The constants name its DXF groups; the
     * transformation arrives as a run of group 47 values.
     */
    public static class BlockContent implements Content {
        private static final short GROUP_BLOCK_RECORD_ID = 341;
        private static final short GROUP_NORMAL_X = 14;
        private static final short GROUP_NORMAL_Y = 24;
        private static final short GROUP_NORMAL_Z = 34;
        private static final short GROUP_INSERTION_X = 15;
        private static final short GROUP_INSERTION_Y = 25;
        private static final short GROUP_INSERTION_Z = 35;
        private static final short GROUP_SCALE_X = 16;
        private static final short GROUP_SCALE_Y = 26;
        private static final short GROUP_SCALE_Z = 36;
        private static final short GROUP_ROTATION = 46;
        private static final short GROUP_BLOCK_COLOR = 93;
        private static final short GROUP_TRANSFORMATION_ITEM = 47;


        /**
         * Null until the handle resolver fills it, or when no block record was given.
         */
        private AcBlockRecord blockRecord;
        private @NotNull IVector3D normal;
        private @NotNull IPoint3D location;
        private @NotNull IVector3D scaling;
        private @NotNull Angle rotation;
        private @NotNull AcColor blockColor;
        /**
         * Not kept in step with the other placement fields; updateExplicitTransformation
         * recomputes it on request.
         */
        private @NotNull Transformation3D explicitTransformation;

        /**
         * Defaults: Z-axis normal, origin location, default scale, zero rotation, ByBlock color
         * and identity transformation.
         */
        BlockContent(@Nullable AcBlockRecord blockRecord) {
            this.blockRecord = blockRecord;
            this.normal = IVector3D.Z_AXIS;
            this.location = IPoint3D.ZERO;
            this.scaling = IVector3D.DEFAULT_SCALE;
            this.rotation = Angle.ZERO_DEGREES;
            this.blockColor = AcColor.BYBLOCK_COLOR;
            this.explicitTransformation = Transformation3D.IDENTITY;
        }

        /**
         * The block record is set by a clone listener once the clone context resolves it. The
         * other values are taken over by reference; only the transformation is copied.
         */
        BlockContent(@NotNull BlockContent original, @NotNull CloneContext cloneContext) {
            if (original.blockRecord != null) {
                cloneContext.addCloneListener(
                        original.blockRecord.getHandle(), CloneContext.CloneCreation.SharedCreate,
                        (orig, clone) -> this.blockRecord = clone.getObjectAs(AcBlockRecord.class));
            }
            this.normal = original.normal;
            this.location = original.location;
            this.scaling = original.scaling;
            this.rotation = original.rotation;
            this.blockColor = original.blockColor;
            this.explicitTransformation = original.explicitTransformation.getCopy();
        }

        /**
         * DWG order: block record handle, normal, location, scale, rotation in radians, color,
         * then sixteen doubles for the matrix. Java evaluates arguments left to right, so the
         * matrix receives the doubles in stream order.
         */
        public BlockContent(@NotNull BitStreamReader in) throws IOException {
            in.readHandleAndAddResolver(
                    handle -> this.blockRecord = handle.getObjectAs(AcBlockRecord.class));
            this.normal = in.readBitVector3D();
            this.location = in.readBitPoint3D();
            this.scaling = in.readBitVector3D();
            this.rotation = Angle.radians(in.readBitDouble());
            this.blockColor = in.readCmColor();
            this.explicitTransformation = new Matrix4X4(
                    in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble(),
                    in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble(),
                    in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble(),
                    in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble());
        }

        /**
         * Groups 14/24/34, 15/25/35 and 16/26/36 set normal, location and scale, and 46 sets the
         * rotation in radians. The first 47 group swaps the transformation for a
         * TransformationReadHelper. Each 47 value is then added to it, and the helper's result is
         * returned as this method's result.
         */
        @Override
        public boolean setGroup(short groupNumber, double value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case GROUP_NORMAL_X:
                case GROUP_NORMAL_Y:
                case GROUP_NORMAL_Z: {
                    this.normal = CoordHelper.set(this.normal, groupNumber, value);
                    return true;
                }
                case GROUP_INSERTION_X:
                case GROUP_INSERTION_Y:
                case GROUP_INSERTION_Z: {
                    this.location = CoordHelper.set(this.location, groupNumber, value);
                    return true;
                }
                case GROUP_SCALE_X:
                case GROUP_SCALE_Y:
                case GROUP_SCALE_Z: {
                    this.scaling = CoordHelper.set(this.scaling, groupNumber, value);
                    return true;
                }
                case GROUP_ROTATION: {
                    this.rotation = Angle.radians(value);
                    return true;
                }
                case GROUP_TRANSFORMATION_ITEM: {
                    // Only the first 47 group replaces the transformation; later ones add to the
                    // same helper.
                    if (!(this.explicitTransformation instanceof TransformationReadHelper)) {
                        this.explicitTransformation = new TransformationReadHelper();
                    }
                    return ((TransformationReadHelper) this.explicitTransformation).addValue(value);
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, short value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupNumber, int value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case GROUP_BLOCK_COLOR: {
                    // An unknown color code keeps the current color.
                    this.blockColor = AcColor.fromShortcut(value, this.blockColor);
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, long value, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(short groupNumber, @NotNull String text, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case GROUP_BLOCK_RECORD_ID: {
                    // Deferred, so the block record may be defined later in the file.
                    state.addHandleResolver(AcHandle.parseHandle(text),
                            handle -> this.blockRecord = handle.getObjectAs(AcBlockRecord.class));
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        /**
         * If 47 groups were read but the helper is not valid, this logs an error, resets the
         * transformation to identity and returns false. Without any 47 group, the current
         * transformation stays and the result is true.
         */
        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            final boolean result;
            if (this.explicitTransformation instanceof TransformationReadHelper) {
                if (((TransformationReadHelper) this.explicitTransformation).isValid() ) {
                    result = true;
                } else {
                    Debug.error("Not enough group codes with number %0", (int) GROUP_TRANSFORMATION_ITEM);
                    this.explicitTransformation = Transformation3D.IDENTITY;
                    result = false;
                }
            } else {
                result = true;
            }
            return result;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            /* nothing to do */
        }

        /**
         * Writes handle, normal, location, scale, rotation in radians and color, then one 47 group
         * per transformation component. Reading that back collects the components in a
         * TransformationReadHelper.
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.writeHandle(GROUP_BLOCK_RECORD_ID, this.blockRecord);
            writer.write(GROUP_NORMAL_X, this.normal);
            writer.write(GROUP_INSERTION_X, this.location);
            writer.write(GROUP_SCALE_X, this.scaling);
            writer.writeFloat(GROUP_ROTATION, this.rotation.radians());
            writer.writeInt32(GROUP_BLOCK_COLOR, this.blockColor.getShortcut());
            final double[] items = this.explicitTransformation.getComponents();
            for (double item : items) {
                writer.writeFloat(GROUP_TRANSFORMATION_ITEM, item);
            }
        }

        /**
         * Null until resolved, or when the content was created empty from DXF.
         */
        public AcBlockRecord getBlockRecord() {
            return this.blockRecord;
        }

        public void setBlockRecord(@NotNull AcBlockRecord blockRecord) {
            this.blockRecord = blockRecord;
        }

        @Override
        public @NotNull IVector3D getNormal() {
            return this.normal;
        }

        /**
         * The normal, location and scale setters store copies, so later changes to the argument do
         * not reach this content.
         */
        public void setNormal(@NotNull IVector3D vector) {
            this.normal = vector.getCopy();
        }

        public @NotNull IPoint3D getLocation() {
            return this.location;
        }

        public void setLocation(@NotNull IPoint3D point) {
            this.location = point.getCopy();
        }

        public @NotNull IVector3D getScaling() {
            return this.scaling;
        }

        public void setScaling(@NotNull IVector3D vector) {
            this.scaling = vector.getCopy();
        }

        public @NotNull Angle getRotation() {
            return this.rotation;
        }

        public void setRotation(@NotNull Angle rotation) {
            this.rotation = rotation;
        }

        public @NotNull AcColor getBlockColor() {
            return this.blockColor;
        }

        public void setBlockColor(@NotNull AcColor blockColor) {
            this.blockColor = blockColor;
        }

        public @NotNull Transformation3D getExplicitTransformation() {
            return this.explicitTransformation;
        }

        public void setExplicitTransformation(@NotNull Transformation3D explicitTransformation) {
            this.explicitTransformation = explicitTransformation;
        }

        /**
         * The placement setters do not update the explicit transformation. Call this after
         * changing them to rebuild it from scale, rotation, normal and location.
         */
        public void updateExplicitTransformation() {
            setExplicitTransformation(getBlockInsertionTransformation());
        }

        public @NotNull Transformation3D getBlockInsertionTransformation() {
            return AcBlockReference.getBlockInsertionTransformation(
                    this.scaling.getX(), this.scaling.getY(), this.scaling.getZ(),
                    this.rotation, this.normal, this.location);
        }
    }

    /**
     * Text content of the leader, exposed as MText and ProtoTextProvider so the text layouter can
     * lay it out. As an inner class it takes its drawing, code page and nominal height from the
     * enclosing context data and its owner. The constants name its coordinate groups; all other
     * groups use literal numbers in setGroup and write.
     */
    public class TextContent implements Content, MText, ProtoTextProvider {
        private static final short GROUP_NORMAL_X = 11;
        private static final short GROUP_NORMAL_Y = 21;
        private static final short GROUP_NORMAL_Z = 31;
        private static final short GROUP_INSERTION_X = 12;
        private static final short GROUP_INSERTION_Y = 22;
        private static final short GROUP_INSERTION_Z = 32;
        private static final short GROUP_DIRECTION_X = 13;
        private static final short GROUP_DIRECTION_Y = 23;
        private static final short GROUP_DIRECTION_Z = 33;

        /**
         * Raw text with formatting codes, from group 304; getSimplifiedText derives the plain
         * form.
         */
        private @NotNull String textLabel;
        private @NotNull IVector3D normal;
        private @NotNull AcTextStyle textStyle;
        private @NotNull IPoint3D location;
        private @NotNull IVector3D direction;
        private @NotNull Angle rotation;
        private double boundaryWidth;
        private double boundaryHeight;
        private double lineSpacingFactor;
        private @NotNull MultiLine.LineSpacing lineSpacing;
        private @NotNull AcColor textColor;
        private @NotNull AcMLeader.TextJustification justification;
        private @NotNull AcMText.FlowDirection flowDirection;
        private @NotNull AcColor backgroundFillColor;
        private double backgroundScaleFactor;
        private int backgroundTransparency;
        private boolean backgroundFill;
        private boolean backgroundMaskFill;
        private short columnType;
        private boolean automaticTextHeight;
        private double textColumnWidth;
        private double textColumnGutterWidth;
        private boolean columnFlowReversed;
        /**
         * Created here because the DWG constructor appends to it without creating it.
         */
        private List<Double> textColumnHeights = new LinkedList<>();
        private boolean wordBreak;

        /**
         * Needs the owner to be attached to a drawing, which supplies the default text style; a
         * later group 340 replaces that style.
         */
        TextContent() {
            this.textLabel = "";
            this.normal = IVector3D.Z_AXIS;
            this.textStyle = MultiLeaderAnnotationContextData.this.getOwner().getDrawing().getDefaultTextStyle();
            this.location = IPoint3D.ZERO;
            this.direction = IVector3D.X_AXIS;
            this.rotation = Angle.ZERO_DEGREES;
            this.boundaryWidth = 0;
            this.boundaryHeight = 0;
            this.lineSpacingFactor = 1;
            this.lineSpacing = MultiLine.LineSpacing.AtLeast;
            this.textColor = AcColor.BYBLOCK_COLOR;
            this.justification = AcMLeader.TextJustification.Center;
            this.flowDirection = AcMText.FlowDirection.ByStyle;
            this.backgroundFillColor = AcColor.BYBLOCK_COLOR;
            this.backgroundScaleFactor = 1;
            this.backgroundTransparency = 16777216;
            this.backgroundFill = false;
            this.backgroundMaskFill = false;
            this.columnType = 0;
            this.automaticTextHeight = false;
            this.textColumnWidth = 0;
            this.textColumnGutterWidth = 0;
            this.columnFlowReversed = false;
            this.wordBreak = false;
        }

        /**
         * The text style starts as the target drawing's default. The clone listener replaces it
         * when the cloned object is a text style; otherwise it logs an error and the default
         * stays. Other values are taken over by reference, and the column heights are copied into
         * a new list.
         */
        TextContent(@NotNull TextContent original, @NotNull CloneContext cloneContext) {
            this.textLabel = original.textLabel;
            this.normal = original.normal;
            this.textStyle = cloneContext.getTargetDrawing().getDefaultTextStyle();
            cloneContext.addCloneListener(
                    original.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate,
                    (orig, clone) -> {
                        final AcTextStyle textStyle = clone.getObjectAs(AcTextStyle.class);
                        if (textStyle != null) {
                            this.textStyle = textStyle;
                        } else {
                            Debug.error("Not a STYLE: %0", clone.getObject());
                        }
                    });
            this.location = original.location;
            this.direction = original.direction;
            this.rotation = original.rotation;
            this.boundaryWidth = original.boundaryWidth;
            this.boundaryHeight = original.boundaryHeight;
            this.lineSpacingFactor = original.lineSpacingFactor;
            this.lineSpacing = original.lineSpacing;
            this.textColor = original.textColor;
            this.justification = original.justification;
            this.flowDirection = original.flowDirection;
            this.backgroundFillColor = original.backgroundFillColor;
            this.backgroundScaleFactor = original.backgroundScaleFactor;
            this.backgroundTransparency = original.backgroundTransparency;
            this.backgroundFill = original.backgroundFill;
            this.backgroundMaskFill = original.backgroundMaskFill;
            this.columnType = original.columnType;
            this.automaticTextHeight = original.automaticTextHeight;
            this.textColumnWidth = original.textColumnWidth;
            this.textColumnGutterWidth = original.textColumnGutterWidth;
            this.columnFlowReversed = original.columnFlowReversed;
            this.textColumnHeights = new ArrayList<>(original.textColumnHeights);
            this.wordBreak = original.wordBreak;
        }

        /**
         * DWG order follows the field order, with the style handle right after the normal. The
         * style starts as the drawing default and is replaced only if the resolved handle is a
         * text style. Unknown codes fall back to AtLeast, Center and LeftToRight.
         */
        public TextContent(@NotNull BitStreamReader in) throws IOException {
            this.textLabel = in.readVariableText();
            this.normal = in.readBitVector3D();
            this.textStyle = MultiLeaderAnnotationContextData.this.getOwner().getDrawing().getDefaultTextStyle();
            in.readHandleAndAddResolver(
                    handle -> {
                        final AcTextStyle handledTextStyle = handle.getObjectAs(AcTextStyle.class);
                        if (handledTextStyle != null) {
                            this.textStyle = handledTextStyle;
                        }
                    });
            this.location = in.readBitPoint3D();
            this.direction = in.readBitVector3D();
            this.rotation = Angle.radians(in.readBitDouble());
            this.boundaryWidth = in.readBitDouble();
            this.boundaryHeight = in.readBitDouble();
            this.lineSpacingFactor = in.readBitDouble();
            this.lineSpacing = MultiLine.LineSpacing.fromInternal(in.readBitShort(), MultiLine.LineSpacing.AtLeast);
            this.textColor = in.readCmColor();
            this.justification = AcMLeader.TextJustification.fromInternal(in.readBitShort(), AcMLeader.TextJustification.Center);
            this.flowDirection = AcMText.FlowDirection.fromInternal(in.readBitShort(), AcMText.FlowDirection.LeftToRight);
            this.backgroundFillColor = in.readCmColor();
            this.backgroundScaleFactor = in.readBitDouble();
            this.backgroundTransparency = in.readBitLong();
            this.backgroundFill = in.readBool();
            this.backgroundMaskFill = in.readBool();
            this.columnType = in.readBitShort();
            this.automaticTextHeight = in.readBool();
            this.textColumnWidth = in.readBitDouble();
            this.textColumnGutterWidth = in.readBitDouble();
            this.columnFlowReversed = in.readBool();
            // A count followed by that many heights, appended to the list created at declaration.
            final int n = in.readBitLong();
            for (int i = 0; i < n; i++) {
                this.textColumnHeights.add(in.readBitDouble());
            }
            this.wordBreak = in.readBool();
        }

        /**
         * Groups 11/21/31, 12/22/32 and 13/23/33 set normal, location and direction. 42 sets the
         * rotation in radians, 43 to 45 the boundary and spacing factor, and 141 to 143 the
         * background scale and column widths.
         */
        @Override
        public boolean setGroup(short groupNumber, double value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case GROUP_NORMAL_X:
                case GROUP_NORMAL_Y:
                case GROUP_NORMAL_Z: {
                    this.normal = CoordHelper.set(this.normal, groupNumber, value);
                    return true;
                }
                case GROUP_INSERTION_X:
                case GROUP_INSERTION_Y:
                case GROUP_INSERTION_Z: {
                    this.location = CoordHelper.set(this.location, groupNumber, value);
                    return true;
                }
                case GROUP_DIRECTION_X:
                case GROUP_DIRECTION_Y:
                case GROUP_DIRECTION_Z: {
                    this.direction = CoordHelper.set(this.direction, groupNumber, value);
                    return true;
                }
                case 42: {
                    this.rotation = Angle.radians(value);
                    return true;
                }
                case 43: {
                    this.boundaryWidth = value;
                    return true;
                }
                case 44: {
                    this.boundaryHeight = value;
                    return true;
                }
                case 45: {
                    this.lineSpacingFactor = value;
                    return true;
                }
                case 141: {
                    this.backgroundScaleFactor = value;
                    return true;
                }
                case 142: {
                    this.textColumnWidth = value;
                    return true;
                }
                case 143: {
                    this.textColumnGutterWidth = value;
                    return true;
                }
                // Appends, so each 144 group adds one column height in file order; repeated values
                // are kept.
                case 144: {
                    this.textColumnHeights.add(value);
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        /**
         * Enum codes fall back to the current value when unknown. 291 to 295 are flags where any
         * nonzero short means true.
         */
        @Override
        public boolean setGroup(short groupNumber, short value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 170: {
                    this.lineSpacing = MultiLine.LineSpacing.fromInternal(value, this.lineSpacing);
                    return true;
                }
                case 171: {
                    this.justification = AcMLeader.TextJustification.fromInternal(value, this.justification);
                    return true;
                }
                case 172: {
                    this.flowDirection = AcMText.FlowDirection.fromInternal(value, this.flowDirection);
                    return true;
                }
                case 173: {
                    this.columnType = value;
                    return true;
                }
                case 291: {
                    this.backgroundFill = value != 0;
                    return true;
                }
                case 292: {
                    this.backgroundMaskFill = value != 0;
                    return true;
                }
                case 293: {
                    this.automaticTextHeight = value != 0;
                    return true;
                }
                case 294: {
                    this.columnFlowReversed = value != 0;
                    return true;
                }
                case 295: {
                    this.wordBreak = value != 0;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        /**
         * Colors fall back to their current value for unknown codes; 92 stores the transparency as
         * given.
         */
        @Override
        public boolean setGroup(short groupNumber, int value, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 90: {
                    this.textColor = AcColor.fromShortcut(value, this.textColor);
                    return true;
                }
                case 91: {
                    this.backgroundFillColor = AcColor.fromShortcut(value, this.backgroundFillColor);
                    return true;
                }
                case 92: {
                    this.backgroundTransparency = value;
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, long value, @NotNull DxfReadState state) {
            return false;
        }

        /**
         * 304 sets the text exactly as given, without trimming. 340 registers a deferred style
         * lookup that logs an error and keeps the current style if the handle is not a text style.
         */
        @Override
        public boolean setGroup(short groupNumber, @NotNull String text, @NotNull DxfReadState state) {
            switch (groupNumber) {
                case 304: {
                    this.textLabel = text;
                    return true;
                }
                case 340: {
                    state.addHandleResolver(AcHandle.parseHandle(text), handle -> {
                        final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
                        if (textStyle != null) {
                            this.textStyle = textStyle;
                        } else {
                            Debug.error("Not a STYLE: %0", handle.getObject());
                        }
                    });
                    return true;
                }
                default: {
                    return false;
                }
            }
        }

        @Override
        public boolean setGroup(short groupNumber, @NotNull byte[] data, @NotNull DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull DxfReadState state) {
            return true;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator) {
            /* nothing to do */
        }

        /**
         * Writes every field in a fixed order; the enclosing write emits the 290 flag before it
         * and the 296 flag after it. Each column height becomes its own 144 group, which the
         * reader appends back in the same order.
         */
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.write(304, this.textLabel);
            writer.write(GROUP_NORMAL_X, this.normal);
            writer.writeHandle(340, this.textStyle);
            writer.write(GROUP_INSERTION_X, this.location);
            writer.write(GROUP_DIRECTION_X, this.direction);
            writer.writeFloat(42, this.rotation.radians());
            writer.writeFloat(43, this.boundaryWidth);
            writer.writeFloat(44, this.boundaryHeight);
            writer.writeFloat(45, this.lineSpacingFactor);
            // These enums are written by internal value, unlike the ordinals written by the
            // enclosing object.
            writer.writeInt16(170, this.lineSpacing.getInternalValue());
            writer.writeInt32(90, this.textColor.getShortcut());
            writer.writeInt16(171, this.justification.getInternalValue());
            writer.writeInt16(172, this.flowDirection.getInternalValue());
            writer.writeInt32(91, this.backgroundFillColor.getShortcut());
            writer.writeFloat(141, this.backgroundScaleFactor);
            writer.writeInt32(92, this.backgroundTransparency);
            writer.write(291, this.backgroundFill);
            writer.write(292, this.backgroundMaskFill);
            writer.writeInt16(173, this.columnType);
            writer.write(293, this.automaticTextHeight);
            writer.writeFloat(142, this.textColumnWidth);
            writer.writeFloat(143, this.textColumnGutterWidth);
            writer.write(294, this.columnFlowReversed);
            for (Double height : this.textColumnHeights) {
                writer.writeFloat(144, height);
            }
            writer.write(295, this.wordBreak);
        }

        public @NotNull String getTextLabel() {
            return this.textLabel;
        }

        public void setTextLabel(@NotNull String textLabel) {
            this.textLabel = textLabel;
        }

        @Override
        public @NotNull IVector3D getNormal() {
            return this.normal;
        }

        public void setNormal(@NotNull IVector3D normal) {
            this.normal = normal;
        }

        public @NotNull AcTextStyle getTextStyle() {
            return this.textStyle;
        }

        public void setTextStyle(@NotNull AcTextStyle textStyle) {
            this.textStyle = textStyle;
        }

        public @NotNull IPoint3D getLocation() {
            return this.location;
        }

        public void setLocation(@NotNull IPoint3D location) {
            this.location = location;
        }

        public @NotNull IVector3D getDirection() {
            return this.direction;
        }

        public void setDirection(@NotNull IVector3D direction) {
            this.direction = direction;
        }

        public @NotNull Angle getRotation() {
            return this.rotation;
        }

        public void setRotation(@NotNull Angle rotation) {
            this.rotation = rotation;
        }

        public double getBoundaryWidth() {
            return this.boundaryWidth;
        }

        public void setBoundaryWidth(double boundaryWidth) {
            this.boundaryWidth = boundaryWidth;
        }

        public double getBoundaryHeight() {
            return this.boundaryHeight;
        }

        public void setBoundaryHeight(double boundaryHeight) {
            this.boundaryHeight = boundaryHeight;
        }

        @Override
        public double getLineSpacingFactor() {
            return this.lineSpacingFactor;
        }

        public void setLineSpacingFactor(double lineSpacingFactor) {
            this.lineSpacingFactor = lineSpacingFactor;
        }

        @Override
        public @NotNull MultiLine.LineSpacing getLineSpacing() {
            return this.lineSpacing;
        }

        public void setLineSpacing(@NotNull MultiLine.LineSpacing lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public @NotNull AcColor getTextColor() {
            return this.textColor;
        }

        public void setTextColor(@NotNull AcColor textColor) {
            this.textColor = textColor;
        }

        public @NotNull AcMLeader.TextJustification getJustification() {
            return this.justification;
        }

        public void setJustification(@NotNull AcMLeader.TextJustification justification) {
            this.justification = justification;
        }

        @Override
        public @NotNull AcMText.FlowDirection getFlowDirection() {
            return this.flowDirection;
        }

        public void setFlowDirection(@NotNull AcMText.FlowDirection flowDirection) {
            this.flowDirection = flowDirection;
        }

        public @NotNull AcColor getBackgroundFillColor() {
            return this.backgroundFillColor;
        }

        public void setBackgroundFillColor(@NotNull AcColor backgroundFillColor) {
            this.backgroundFillColor = backgroundFillColor;
        }

        public double getBackgroundScaleFactor() {
            return this.backgroundScaleFactor;
        }

        public void setBackgroundScaleFactor(double backgroundScaleFactor) {
            this.backgroundScaleFactor = backgroundScaleFactor;
        }

        public int getBackgroundTransparency() {
            return this.backgroundTransparency;
        }

        public void setBackgroundTransparency(int backgroundTransparency) {
            this.backgroundTransparency = backgroundTransparency;
        }

        public boolean isBackgroundFill() {
            return this.backgroundFill;
        }

        public void setBackgroundFill(boolean backgroundFill) {
            this.backgroundFill = backgroundFill;
        }

        public boolean isBackgroundMaskFill() {
            return this.backgroundMaskFill;
        }

        public void setBackgroundMaskFill(boolean backgroundMaskFill) {
            this.backgroundMaskFill = backgroundMaskFill;
        }

        public short getColumnType() {
            return this.columnType;
        }

        public void setColumnType(short columnType) {
            this.columnType = columnType;
        }

        public boolean isAutomaticTextHeight() {
            return this.automaticTextHeight;
        }

        public void setAutomaticTextHeight(boolean automaticTextHeight) {
            this.automaticTextHeight = automaticTextHeight;
        }

        public double getTextColumnWidth() {
            return this.textColumnWidth;
        }

        public void setTextColumnWidth(double textColumnWidth) {
            this.textColumnWidth = textColumnWidth;
        }

        public double getTextColumnGutterWidth() {
            return this.textColumnGutterWidth;
        }

        public void setTextColumnGutterWidth(double textColumnGutterWidth) {
            this.textColumnGutterWidth = textColumnGutterWidth;
        }

        public boolean isColumnFlowReversed() {
            return this.columnFlowReversed;
        }

        public void setColumnFlowReversed(boolean columnFlowReversed) {
            this.columnFlowReversed = columnFlowReversed;
        }

        public List<Double> getTextColumnHeights() {
            return this.textColumnHeights;
        }

        public boolean isWordBreak() {
            return this.wordBreak;
        }

        public void setWordBreak(boolean wordBreak) {
            this.wordBreak = wordBreak;
        }

        /**
         * The MText adapters that follow map the boundary to the reference rectangle, location to
         * insertion point, justification to attachment, text color to draw color and direction to
         * X axis.
         */
        @Override
        public double getReferenceRectangleWidth() {
            return this.boundaryWidth;
        }

        @Override
        public double getReferenceRectangleHeight() {
            return this.boundaryHeight;
        }

        @Override
        public @NotNull IPoint3D getInsertionPoint() {
            return getLocation();
        }

        @Override
        public @NotNull AcMText.Attachment getAttachmentPosition() {
            return this.justification.getAttachment();
        }

        @Override
        public @NotNull AcColor getDrawColor() {
            return this.textColor;
        }

        @Override
        public @NotNull String getExtendedText() {
            // Returns the raw label with formatting codes; getSimplifiedText gives the plain form.
            return this.textLabel;
        }

        @Override
        public @NotNull IVector3D getXAxisDirection() {
            return getDirection();
        }

        /**
         * Same angle as getRotation, under a second name.
         */
        public @NotNull Angle getRotationAngle() {
            return getRotation();
        }

        @Override
        public @Nullable MTextContextData.ColumnInfo getColumnInfo() {
            // Without columns this reports null, so callers treat the text as a single column.
            final AcMText.ColumnType type = AcMText.ColumnType.fromInternal(this.columnType, AcMText.ColumnType.NoColumns);
            if (type == AcMText.ColumnType.NoColumns) {
                return null;
            }
            // The count comes from the number of stored heights; for example, three 144 groups
            // give a count of 3 and a heights array of three values in read order.
            final MTextContextData.ColumnInfo info = new MTextContextData.ColumnInfo(type);
            info.setAutoHeight(this.automaticTextHeight);
            info.setColumnWidth(this.textColumnWidth);
            info.setGutterWidth(this.textColumnGutterWidth);
            info.setFlowReversed(this.columnFlowReversed);
            info.setCount(this.textColumnHeights.size());
            info.setHeights(this.textColumnHeights.stream().mapToDouble(Double::doubleValue).toArray());
            return info;
        }

        @Override
        public @NotNull FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
            // Lays out this content with its simplified text.
            return new FormattedProtoTexts(this, getSimplifiedText(), fontLoadListener);
        }

        @Override
        public @NotNull String getSimplifiedText() {
            // Uses the owner drawing's code page to turn the formatted label into plain text.
            return TextLayouter.getSimplifiedTextFromMText(MultiLeaderAnnotationContextData.this.getOwner().getDrawing().getCodePage(), this.textLabel);
        }

        @Override
        public @NotNull String getBasicText() {
            return this.textLabel;
        }

        @Override
        public @NotNull AcTextStyle getBasicStyle() {
            return this.textStyle;
        }

        @Override
        public @NotNull Drawing getDrawing() {
            return MultiLeaderAnnotationContextData.this.getOwner().getDrawing();
        }

        @Override
        public double getNominalHeight() {
            // The height is shared through the enclosing context data's group 41, not stored per
            // content.
            return MultiLeaderAnnotationContextData.this.getTextHeight();
        }

        @Override
        public @Nullable ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener fontLoadListener) {
            // Delegates chunking to TextLayouter, passing this object as the MText source.
            return TextLayouter.getProtoTextChunks(this, fontLoadListener);
        }

        @Override
        public @NotNull Transformation3D getInsertionTransformation(@NotNull ProtoText[] texts) {
            // Ignores the given texts and builds the transformation from location, direction and
            // normal only, so the rotation field plays no part here.
            return AcMText.getInsertionTransformation(getLocation(), getXAxisDirection(), getNormal());
        }

        @Override
        public @Nullable Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] texts) {
            // Reports no background regions, whatever the background fields hold.
            return null;
        }
    }

    /**
     * Override flags of a leader line, each wrapping the bit flag for its bit number 0 to 5. A
     * mask value of 5 has bits 0 and 2 set, so Type and LineType count as overridden.
     */
    public enum LeaderLineOverrideFlags implements BitFlag {
        Type(0),
        Color(1),
        LineType(2),
        LineWeight(3),
        ArrowHeadSize(4),
        ArrowHeadBlock(5);

        /**
         * Empty 32-bit mask typed for these flags; new override data starts with it.
         */
        public static final @NotNull EnumBitMask<LeaderLineOverrideFlags> NONE = EnumBitMask.NONE32.cast(LeaderLineOverrideFlags.class);

        private final @NotNull BitFlag flag;

        LeaderLineOverrideFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        /**
         * Each mask operation delegates to the wrapped bit flag.
         */
        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return this.flag.isSetIn(mask);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask mask) {
            return this.flag.setIn(mask);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask mask) {
            return this.flag.clearIn(mask);
        }

        /**
         * Builds a typed 32-bit mask from the raw value of group 93 or the DWG stream.
         */
        public static @NotNull EnumBitMask<LeaderLineOverrideFlags> fromInternal(int value) {
            return EnumBitMask.get32(value, LeaderLineOverrideFlags.class);
        }
    }
}
