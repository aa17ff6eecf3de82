/*
 * Holds the scale, origin, text sizing, attachment modes, optional text or block content, UCS
 * frame and leader roots of one annotation context, filled from a binary object stream, from
 * DXF-style group codes, or as a deep copy of another block. While group codes are read, a content
 * handler stored in the ReadContext receives most values once group 290 or 296 opens text or block
 * content, and group 110 closes it again. A LEADER{ string adds a LeaderRoot and pushes it on the
 * reader stack, and visitTable writes the state back out as group codes.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.ContentExtentMode;
import de.torrino.ac.database.Coords;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.HorizontalAlignment;
import de.torrino.ac.database.TextRun;
import de.torrino.ac.database.UnderlinePosition;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.io.dwg.ObjectDataReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Annotation context block holding leaders and their content. */
public class MLeaderContextData extends ContextBlock<MLeaderContextData> implements NestedReader {
    /**
     * Group-code markers for the start and end of a leader (302/303) and of a leader line
     * (304/305); each closing marker is a lone brace.
     */
    static final GroupValue leaderStart = new StringGroupValue((short)  302, "LEADER{");
    static final GroupValue leaderEnd = new StringGroupValue((short) 303, "}");
    static final GroupValue leaderLineStart = new StringGroupValue((short) 304, "LEADER_LINE{");
    static final GroupValue leaderLineEnd = new StringGroupValue((short) 305, "}");
    /**
     * Scale starts at 1, so content read from group codes without group 40 keeps a neutral scale.
     */
    private double scale = 1;
    private Point2 origin = Point2.ORIGIN;
    private double scaleY;
    private double textSize;
    private double landingGap;
    private UnderlinePosition leftAttachment = UnderlinePosition.TopOfTopLine;
    private UnderlinePosition rightAttachment = UnderlinePosition.TopOfTopLine;
    private HorizontalAlignment textAlignment = HorizontalAlignment.Left;
    private ContentExtentMode extentsType = ContentExtentMode.ContentExtents;
    /**
     * Text and block content are each optional and independent of each other; null means absent,
     * which visitTable writes as a false 290 or 296 flag.
     */
    private TextElement textContent;
    private TableObjectData blockContent;
    private Point2 ucsOrigin = Point2.ORIGIN;
    private Vec3 ucsXAxis = Vec3.UNIT_X;
    private Vec3 ucsYAxis = Vec3.UNIT_Y;
    private boolean textFrame = false;
    private UnderlinePosition bottomAttachment = UnderlinePosition.CenterOfTextUnderlineAll;
    private UnderlinePosition topAttachment = UnderlinePosition.CenterOfTextUnderlineAll;
    /**
     * getLeaders returns this list itself, so callers that add or remove leaders change this block
     * directly.
     */
    private List<LeaderRoot> leaders = new LinkedList<>();

    /** Create an empty constants block. */
    public MLeaderContextData(final DbObject<?> owner) {
        super(owner);
    }

    /**
     * Create a deep copy of a constants block for another owner: the leaders and the contents are
     * copied, the objects they refer to are mapped through the copy context.
     */
    public MLeaderContextData(final DbObject<?> owner, final MLeaderContextData source, final CopyContext context) {
        // Enums and axis vectors are shared with the source, points go through getCopy, and
        // contents and leaders are rebuilt with the copy context.
        super(owner);
        this.scale = source.scale;
        this.origin = source.origin.getCopy();
        this.scaleY = source.scaleY;
        this.textSize = source.textSize;
        this.landingGap = source.landingGap;
        this.leftAttachment = source.leftAttachment;
        this.rightAttachment = source.rightAttachment;
        this.textAlignment = source.textAlignment;
        this.extentsType = source.extentsType;
        // The new TextElement is parented to this block, not to the source; a null source content
        // stays null.
        this.textContent = source.textContent != null ? new TextElement(this, source.textContent, context) : null;
        this.blockContent = source.blockContent != null ? new TableObjectData(source.blockContent, context) : null;
        this.ucsOrigin = source.ucsOrigin.getCopy();
        this.ucsXAxis = source.ucsXAxis;
        this.ucsYAxis = source.ucsYAxis;
        this.textFrame = source.textFrame;
        this.bottomAttachment = source.bottomAttachment;
        this.topAttachment = source.topAttachment;
        this.leaders = new LinkedList<>();
        for (LeaderRoot leader : source.leaders) {
            this.leaders.add(new LeaderRoot(leader, context));
        }
    }

    /** Create and read a constants block. */
    public MLeaderContextData(final DbObject<?> owner, ObjectDataReader reader) throws IOException {
        // Values are read in the fixed stream order: leaders, scales and sizes, four attachment
        // codes, optional contents, UCS frame, frame flag and, for newer streams, two more
        // attachments; moving any read misaligns all later ones.
        super(owner);

        // A count of zero or below leaves the list empty because the loop body never runs.
        final int leaderCount = reader.readBitLong();
        this.leaders = new ArrayList<>();
        for (int i = 0; i < leaderCount; i++) {
            this.leaders.add(new LeaderRoot(reader));
        }

        this.scale = reader.readBitDouble();
        this.origin = reader.readPoint3D();

        this.scaleY = reader.readBitDouble();
        this.textSize = reader.readBitDouble();
        this.landingGap = reader.readBitDouble();

        // Each fromCode falls back to the field's current value, which at this point is still its
        // initializer, e.g. TopOfTopLine for the left and right attachments.
        this.leftAttachment = UnderlinePosition.fromCode(reader.readBitShort(), this.leftAttachment);
        this.rightAttachment = UnderlinePosition.fromCode(reader.readBitShort(), this.rightAttachment);
        this.textAlignment = HorizontalAlignment.fromCode(reader.readBitShort(), this.textAlignment);
        this.extentsType = ContentExtentMode.fromCode(reader.readBitShort(), this.extentsType);

        // A set bit announces embedded text content; block content below works the same way, so
        // both, one or neither may follow.
        if (reader.readBit()) {
            this.textContent = new TextElement(this, reader);
        }

        if (reader.readBit()) {
            this.blockContent = new TableObjectData(reader);
        }

        this.ucsOrigin = reader.readPoint3D();
        this.ucsXAxis = reader.readVector3D();
        this.ucsYAxis = reader.readVector3D();

        this.textFrame = reader.readBit();

        // Streams before R2010 carry no top or bottom attachment, so both keep
        // CenterOfTextUnderlineAll.
        if (reader.isR2010OrLater()) {
            this.topAttachment = UnderlinePosition.fromCode(reader.readBitShort(), this.topAttachment);
            this.bottomAttachment = UnderlinePosition.fromCode(reader.readBitShort(), this.bottomAttachment);
        }
    }

    @Override
    public void onChildPopped(ReadContext ctx, NestedReader child) {
    }

    @Override
    public boolean onDouble(final short code, final double value, ReadContext ctx) {
        // While content is active it receives every double except group 110, which ends the
        // content: the handler is removed and 110 falls through to update the UCS origin.
        GroupHandler content = getContent(ctx);
        if (content != null) {
            if (code != 110) {
                return (content.onDouble(code, value, ctx));
            }

            setContent(ctx, null);
        }

        switch (code) {
        case 10:
        case 20:
        case 30:
            // Codes 10, 20 and 30 each update one coordinate of the origin through Coords, so one
            // point arrives as up to three separate calls.
            origin = Coords.withPoint3DCoordinate(origin, code, value);
            return true;

        case 40:
            scale = value;
            return true;

        case 41:
            scaleY = value;
            return true;

        case 110:
        case 120:
        case 130:
            ucsOrigin = Coords.withPoint3DCoordinate(ucsOrigin, code, value);
            return true;

        case 111:
        case 121:
        case 131:
            ucsXAxis = Coords.withVector3DCoordinate(ucsXAxis, code, value);
            return true;

        case 112:
        case 122:
        case 132:
            ucsYAxis = Coords.withVector3DCoordinate(ucsYAxis, code, value);
            return true;

        case 140:
            textSize = value;
            return true;

        case 145:
            landingGap = value;
            return true;

        default:
            return false;
        }
    }

    /**
     * The active content handler lives in the ReadContext under one fixed key rather than in a
     * field, so it is shared by every handler reading through that context; null removes the
     * entry.
     */
    private static void setContent(ReadContext ctx, final GroupHandler content) {
        if (content == null) {
            ctx.removeAttribute("LACD.content");
        } else {
            ctx.putAttribute("LACD.content", content);
        }
    }

    private static GroupHandler getContent(ReadContext ctx) {
        return (GroupHandler) ctx.getAttribute("LACD.content");
    }

    @Override
    public boolean onShort(final short code, final short value, ReadContext ctx) {
        // Groups 290 and 296 are checked before any active content sees the value, so they always
        // switch content: 290 with a nonzero value creates a TextElement and routes later values
        // to it, while 290 with 0 only stops routing and keeps any earlier textContent.
        switch (code) {
        case 290:
            if (value != 0) {
                textContent = new TextElement(this);
                setContent(ctx, textContent);
            } else {
                setContent(ctx, null);
            }

            return true;

        case 296:
            if (value != 0) {
                // Block content started from group codes has no block table record.
                blockContent = new TableObjectData((de.torrino.ac.database.BlockTableRecord) null);
                setContent(ctx, blockContent);
            } else {
                setContent(ctx, null);
            }

            return true;

        default: {
            // All other shorts go to the active content first; the attachment, alignment, extents
            // and frame codes below apply only when none is active.
            final GroupHandler content = getContent(ctx);
            if (content != null) {
                return (content.onShort(code, value, ctx));
            }

            switch (code) {
            case 174:
                // Unknown codes fall back to the same defaults the field initializers use.
                leftAttachment = UnderlinePosition.fromCode(value, UnderlinePosition.TopOfTopLine);
                return true;

            case 175:
                rightAttachment = UnderlinePosition.fromCode(value, UnderlinePosition.TopOfTopLine);
                return true;

            case 176:
                textAlignment = HorizontalAlignment.fromCode(value, HorizontalAlignment.Left);
                return true;

            case 177:
                extentsType = ContentExtentMode.fromCode(value, ContentExtentMode.ContentExtents);
                return true;

            case 272:
                bottomAttachment = UnderlinePosition.fromCode(value, UnderlinePosition.CenterOfTextUnderlineAll);
                return true;

            case 273:
                topAttachment = UnderlinePosition.fromCode(value, UnderlinePosition.CenterOfTextUnderlineAll);
                return true;

            case 297:
                textFrame = value != 0;
                return true;

            default:
                return false;
            }
        }
        }
    }

    @Override
    public boolean onString(final short code, final String value, ReadContext ctx) {
        // Strings also go to active content first, so a LEADER{ arriving inside text or block
        // content is not treated as a new leader here.
        final GroupHandler content = getContent(ctx);
        if (content != null) {
            return (content.onString(code, value, ctx));
        }

        switch (code) {
            case 302:
                // Matching ignores case and surrounding spaces; the new leader is appended and
                // pushed through ReaderStacks, and a later group 301 holding a lone brace pops the
                // stack again.
                if ("LEADER{".equalsIgnoreCase(value.trim())) {
                    final LeaderRoot leader = new LeaderRoot();
                    leaders.add(leader);
                    ReaderStacks.pushStack(ctx, leader);
                    return true;
                }
                break;

            case 301:
                if ("}".equals(value.trim())) {
                    ReaderStacks.popStack(ctx);
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Ints here, and longs and bytes below, have no fields of their own in this block; they are
     * handled only while content is active and otherwise reported unhandled.
     */
    @Override
    public boolean onInt(final short code, final int value, ReadContext ctx) {
        GroupHandler content = getContent(ctx);
        if (content != null) {
            return (content.onInt(code, value, ctx));
        }

        return false;
    }

    @Override
    public boolean onLong(final short code, final long value, ReadContext ctx) {
        GroupHandler content = getContent(ctx);
        if (content != null) {
            return (content.onLong(code, value, ctx));
        }

        return false;
    }

    @Override
    public boolean onBytes(final short code, final byte[] value, ReadContext ctx) {
        GroupHandler content = getContent(ctx);
        if (content != null) {
            return (content.onBytes(code, value, ctx));
        }

        return false;
    }

    @Override
    public boolean onEnd(ReadContext ctx) {
        return true;
    }

    @Override
    public void visitEntity(ChangeListener changeListener) {
    }

    /**
     * Writes group codes in a fixed order: scales and sizes, attachment enums, each content flag
     * directly followed by that content's own groups, UCS frame, frame flag, every leader, and
     * last the top and bottom attachments.
     */
    @Override
    public void visitTable(CountingWriter writer) {
        writer.addDouble(40, scale);
        writer.writePoint3d(10, origin);
        writer.addDouble(41, scaleY);
        writer.addDouble(140, textSize);
        writer.addDouble(145, landingGap);

        // Enums are written as their ordinal, so reordering enum constants changes the written
        // numbers.
        writer.addShort(174, leftAttachment.ordinal());
        writer.addShort(175, rightAttachment.ordinal());
        writer.addShort(176, textAlignment.ordinal());
        writer.addShort(177, extentsType.ordinal());

        if (textContent != null) {
            writer.addBoolean(290, true);
            textContent.visitTable(writer);
        } else {
            writer.addBoolean(290, false);
        }

        if (blockContent != null) {
            writer.addBoolean(296, true);
            blockContent.visitTable(writer);
        } else {
            writer.addBoolean(296, false);
        }

        writer.writePoint3d(110, ucsOrigin);
        writer.writePoint3d(111, ucsXAxis);
        writer.writePoint3d(112, ucsYAxis);
        writer.addBoolean(297, textFrame);

        for (LeaderRoot leader : leaders) {
            leader.visitTable(writer);
        }

        // the attachment codes are only written for targets supporting them
        if (writer.getTarget().isAtLeast(DrawingVersion.VERTICAL_ATTACHMENT)) {
            // Bottom goes under 272 and top under 273, the same codes onShort reads them from.
            writer.addShort(272, bottomAttachment.ordinal());
            writer.addShort(273, topAttachment.ordinal());
        }
    }

    public double getScale() {
        return scale;
    }

    public double getScaleY() {
        return scaleY;
    }

    /**
     * DXF 140: the text height of the content.
     */
    public double getHeight() {
        return textSize;
    }

    public TextElement getTextContent() {
        return textContent;
    }

    public TableObjectData getBlockContent() {
        return blockContent;
    }

    public List<LeaderRoot> getLeaders() {
        return leaders;
    }

    /**
     * Returns null when there is no text content; otherwise the run is built from the content, its
     * resolved text and the given font source.
     */
    public TextRun toTextRun(final FontSource fontSource) {
        if (textContent == null) {
            return null;
        }
        return new TextRun(textContent, textContent.getResolvedText(), fontSource);
    }
}
