/*
 * Models the MULTILEADER entity. Each leader property is resolved against the MLeaderStyle, and
 * the override flags choose whether the entity's own value or the style's is used. Loading takes
 * DXF group codes, one at a time, through the on* methods. While a reader stack has an open nested
 * reader (the context data or its leaders), every group goes to that reader first. Handles are
 * resolved later through setter callbacks. visitTable writes the groups back in a fixed order that
 * keeps each paired group next to its partner. The drawing methods build leader paths, arrow
 * placements and bounds from the context data.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import de.torrino.ac.fonts.FontSource;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.Angle;
import unnamed.BoundingBox;
import unnamed.MLeaderContextData;
import unnamed.CountingWriter;
import unnamed.LeaderLine;
import unnamed.EnumFlags;
import unnamed.LeaderRoot;
import unnamed.NestedReader;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.ReaderStacks;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;

/**
 * {@code MULTILEADER} entity: leaders pointing at a content, an MTEXT or a block.
 *
 * <p>The leaders and the placement of the content are kept in the context data
 * ({@link MLeaderContextData}); the entity holds the properties, which override those of its
 * {@link MLeaderStyle} where the override flags say so.</p>
 */
public class MultiLeader extends AcadEntity<MultiLeader> {

    /** The class version, 2 in all known files. */
    private short version = 2;
    /** The context data with the leaders and the content placement. */
    private MLeaderContextData contextData;
    /** The multileader style (group 340). */
    MLeaderStyle styleObject;
    /** Which properties override those of the style (group 90). */
    private EnumFlags<LeaderVariable> overrideFlags = LeaderVariable.flagsOf(0);
    /**
     * Group 170. When read, an unknown code becomes Straight.
     */
    private LeaderLineStyle leaderLineStyle = LeaderLineStyle.Straight;
    /**
     * Group 91, written as the colour's encoded value.
     */
    private Colour leaderLineColor = Colour.byBlock;
    /** The line type of the leader lines (group 341). */
    LinetypeTableRecord leaderLineType;
    /**
     * Group 171. getDefaultLineWeight returns it only when the LeaderLineWeight flag is set or
     * there is no style.
     */
    private short lineWeight = -2;
    /**
     * Groups 290 and 291 set this field and the next one. Any nonzero value read counts as true.
     */
    private boolean landingEnabled = true;
    private boolean doglegEnabled = true;
    /**
     * Group 41.
     */
    private double landingDistance;
    /** The arrow head block record (group 342), null for the default arrow head. */
    Handle arrowHead;
    /**
     * Group 42. getDefaultArrowSize returns this field without checking the style.
     */
    private double arrowSize = 4.0;
    /**
     * Group 172. It chooses what drawWithMode adds to the bounds: the block, the text run (for
     * MText and Tolerance), or nothing.
     */
    private LeaderContentType contentType = LeaderContentType.MText;
    /** The text style of MTEXT content (group 343). */
    TextStyle textStyle;
    /**
     * Group 173 sets this field and group 95 sets the next one. Group 95 is read and written as an
     * int, while 173 is a short.
     */
    private UnderlinePosition textLeftAttachment = UnderlinePosition.TopOfTopLine;
    private UnderlinePosition textRightAttachment = UnderlinePosition.TopOfTopLine;
    /**
     * Group 174. When read, an unknown code becomes LikeLeader, not this Horizontal default.
     */
    private LeaderTextDirection textDirection = LeaderTextDirection.Horizontal;
    /**
     * Group 175. When read, an unknown code keeps the current value.
     */
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.Left;
    /**
     * Group 92.
     */
    private Colour textColor = Colour.byBlock;
    /**
     * Group 292.
     */
    private boolean textFrameEnabled;
    /** The block record of block content (group 344). */
    Handle blockContent;
    /**
     * Group 93.
     */
    private Colour blockColor = Colour.byBlock;
    /**
     * Groups 10, 20 and 30 set the x, y and z of this vector in place. setBlockScale and copyFrom
     * each store a new Vector3 built from the given one.
     */
    private Vector3 blockScale = new Vector3(1.0, 1.0, 1.0);
    /**
     * Group 43, in radians.
     */
    private Angle blockRotation = Angle.ZERO_RADIANS;
    /**
     * Group 176.
     */
    private ContentExtentMode contentExtentMode = ContentExtentMode.ContentExtents;
    /**
     * Group 293.
     */
    private boolean annotative;
    /** Arrow heads of single leader lines (groups 94, 345). */
    private final List<FlaggedReference> flaggedReferences = new ArrayList<>();
    /** Attribute values of block content (groups 330, 177, 44, 302). */
    private final List<DelegatingEntity> delegatingEntities = new ArrayList<>();
    /**
     * Group 294.
     */
    private boolean textDirectionNegative;
    /**
     * Group 178.
     */
    private short textAlignmentIndex;
    /**
     * Group 179. When read, an unknown code keeps the current value.
     */
    private TextAlignment textAlignment = TextAlignment.Left;
    /**
     * Group 45.
     */
    private double scaleFactor = 1.0;
    /**
     * Group 271. When read, an unknown index keeps the current value.
     */
    private Orientation orientation = Orientation.Horizontal;
    /**
     * Groups 272 and 273 set this field and the next one. When read, an unknown code keeps the
     * current value.
     */
    private UnderlinePosition textBottomAttachment = UnderlinePosition.CenterOfTextUnderlineAll;
    private UnderlinePosition textTopAttachment = UnderlinePosition.CenterOfTextUnderlineAll;
    /**
     * Group 295.
     */
    private boolean textExtended;

    public MultiLeader(Document document) {
        super(document);
        // The context data gets this entity at once, so a new entity always starts with context
        // data to read into and to write.
        contextData = new MLeaderContextData(this);
    }

    /**
     * Copies every field of another MultiLeader into this one. References to other objects are
     * copied through the CopyContext in SharedCreate mode: the style, leader line type, text
     * style, arrow head and block content. Each is handed to its own setter callback. The two
     * lists are rebuilt entry by entry, each entry copied with the context.
     */
    @Override
    protected void copyFrom(DbObject from, CopyContext context) {
        super.copyFrom(from, context);
        // Any DbObject that is not a MultiLeader throws ClassCastException here.
        final MultiLeader other = (MultiLeader) from;
        version = other.version;
        // A new context data object built for this entity, rather than the other's instance.
        contextData = new MLeaderContextData(this, other.contextData, context);
        styleObject = resolveCopyOf(other.styleObject, context, CreateMode.SharedCreate, new StyleSetter(this));
        overrideFlags = other.overrideFlags;
        leaderLineStyle = other.leaderLineStyle;
        leaderLineColor = other.leaderLineColor;
        leaderLineType = resolveCopyOf(other.leaderLineType, context, CreateMode.SharedCreate, new LeaderLineTypeReceiver(this));
        lineWeight = other.lineWeight;
        landingEnabled = other.landingEnabled;
        doglegEnabled = other.doglegEnabled;
        landingDistance = other.landingDistance;
        // A null arrow head or block content is not passed to the context. The field then keeps
        // its current value.
        if (other.arrowHead != null) {
            context.copyObject(other.arrowHead, CreateMode.SharedCreate, new PairSetter(this));
        }
        arrowSize = other.arrowSize;
        contentType = other.contentType;
        textStyle = resolveCopyOf(other.textStyle, context, CreateMode.SharedCreate, new TableTextStyleSetter(this));
        textLeftAttachment = other.textLeftAttachment;
        textRightAttachment = other.textRightAttachment;
        textDirection = other.textDirection;
        horizontalAlignment = other.horizontalAlignment;
        textColor = other.textColor;
        textFrameEnabled = other.textFrameEnabled;
        if (other.blockContent != null) {
            context.copyObject(other.blockContent, CreateMode.SharedCreate, new LeaderBlockContentCopier(this));
        }
        blockColor = other.blockColor;
        // A new vector, so onDouble on one entity cannot change the other's block scale.
        blockScale = new Vector3(other.blockScale);
        blockRotation = other.blockRotation;
        contentExtentMode = other.contentExtentMode;
        annotative = other.annotative;
        // Cleared first, so copying into an entity that already has entries does not append to
        // them.
        flaggedReferences.clear();
        for (FlaggedReference reference : other.flaggedReferences) {
            flaggedReferences.add(new FlaggedReference(reference, context));
        }
        delegatingEntities.clear();
        for (DelegatingEntity entity : other.delegatingEntities) {
            delegatingEntities.add(new DelegatingEntity(entity, context));
        }
        textDirectionNegative = other.textDirectionNegative;
        textAlignmentIndex = other.textAlignmentIndex;
        textAlignment = other.textAlignment;
        scaleFactor = other.scaleFactor;
        orientation = other.orientation;
        textBottomAttachment = other.textBottomAttachment;
        textTopAttachment = other.textTopAttachment;
        textExtended = other.textExtended;
    }

    /**
     * An entity has no counterpart in another document.
     */
    @Override
    public MultiLeader newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected MultiLeader newCopy(Document destinationDb) {
        return new MultiLeader(destinationDb);
    }

    /**
     * Only the mapping context is passed on; destinationDb is not used here.
     */
    @Override
    protected MultiLeader newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    // Properties

    public void setVersion(short version) {
        this.version = version;
    }

    /**
     * Replaces the context data. A null value makes getTextRun return null and both leader list
     * methods return empty lists.
     */
    public void setContextData(MLeaderContextData constants) {
        this.contextData = constants;
    }

    public MLeaderStyle getStyle() {
        return styleObject;
    }

    public void setStyle(MLeaderStyle style) {
        this.styleObject = style;
    }

    public void setLeaderVariable(EnumFlags<LeaderVariable> overrideFlags) {
        this.overrideFlags = overrideFlags;
    }

    public void setLeaderLineStyle(LeaderLineStyle leaderLineStyle) {
        this.leaderLineStyle = leaderLineStyle;
    }

    public void setLeaderLineColor(Colour leaderLineColor) {
        this.leaderLineColor = leaderLineColor;
    }

    /** Sets the line type of the leader lines (not the one of the entity). */
    public void setLeaderLineType(LinetypeTableRecord lineType) {
        this.leaderLineType = lineType;
    }

    /** Sets the line weight of the leader lines (not the one of the entity). */
    public void setLeaderLineWeight(short lineWeight) {
        this.lineWeight = lineWeight;
    }

    public void setLandingEnabled(boolean landingEnabled) {
        this.landingEnabled = landingEnabled;
    }

    public void setDoglegEnabled(boolean doglegEnabled) {
        this.doglegEnabled = doglegEnabled;
    }

    public void setLandingDistance(double landingDistance) {
        this.landingDistance = landingDistance;
    }

    public void setArrowHead(Handle arrowHead) {
        this.arrowHead = arrowHead;
    }

    public void setArrowSize(double arrowSize) {
        this.arrowSize = arrowSize;
    }

    public LeaderContentType getContentType() {
        return contentType;
    }

    public void setContentType(LeaderContentType contentType) {
        this.contentType = contentType;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public UnderlinePosition getTextLeftAttachment() {
        return textLeftAttachment;
    }

    public void setTextLeftAttachment(UnderlinePosition textLeftAttachment) {
        this.textLeftAttachment = textLeftAttachment;
    }

    public UnderlinePosition getTextRightAttachment() {
        return textRightAttachment;
    }

    public void setTextRightAttachment(UnderlinePosition textRightAttachment) {
        this.textRightAttachment = textRightAttachment;
    }

    public LeaderTextDirection getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(LeaderTextDirection textDirection) {
        this.textDirection = textDirection;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setTextColor(Colour textColor) {
        this.textColor = textColor;
    }

    public void setTextFrameEnabled(boolean textFrameEnabled) {
        this.textFrameEnabled = textFrameEnabled;
    }

    public void setBlockContent(Handle blockContent) {
        this.blockContent = blockContent;
    }

    public void setBlockColor(Colour blockColor) {
        this.blockColor = blockColor;
    }

    public void setBlockScale(Vector3 blockScale) {
        this.blockScale = new Vector3(blockScale);
    }

    public void setBlockRotation(Angle blockRotation) {
        this.blockRotation = blockRotation;
    }

    public ContentExtentMode getContentExtentMode() {
        return contentExtentMode;
    }

    public void setContentExtentMode(ContentExtentMode contentExtentMode) {
        this.contentExtentMode = contentExtentMode;
    }

    public void setAnnotative(boolean annotative) {
        this.annotative = annotative;
    }

    /**
     * Returns the arrow heads of single leader lines; the live list.
     */
    public List<FlaggedReference> getFlaggedReferences() {
        return flaggedReferences;
    }

    /**
     * Returns the attribute values of block content; the live list.
     */
    public List<DelegatingEntity> getDelegatingEntities() {
        return delegatingEntities;
    }

    public void setTextDirectionNegative(boolean textDirectionNegative) {
        this.textDirectionNegative = textDirectionNegative;
    }

    public void setTextAlignmentIndex(short textAlignmentIndex) {
        this.textAlignmentIndex = textAlignmentIndex;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public UnderlinePosition getTextBottomAttachment() {
        return textBottomAttachment;
    }

    public void setTextBottomAttachment(UnderlinePosition textBottomAttachment) {
        this.textBottomAttachment = textBottomAttachment;
    }

    public UnderlinePosition getTextTopAttachment() {
        return textTopAttachment;
    }

    public void setTextTopAttachment(UnderlinePosition textTopAttachment) {
        this.textTopAttachment = textTopAttachment;
    }

    public void setTextExtended(boolean textExtended) {
        this.textExtended = textExtended;
    }

    // Values of the entity where its override flag is set, else those of the style.

    private boolean usesOwn(LeaderVariable variable) {
        // With no style, every value is the entity's own. For example, flags holding only
        // LeaderColor make getDefaultColor return leaderLineColor, while getDefaultLineWeight asks
        // the style.
        return styleObject == null || overrideFlags.contains(variable);
    }

    /** Returns the type of the leader lines. */
    public LeaderLineStyle getDefaultLeaderType() {
        return usesOwn(LeaderVariable.LeaderType) ? leaderLineStyle : styleObject.getLeaderType();
    }

    /** Returns the colour of the leader lines. */
    public Colour getDefaultColor() {
        return usesOwn(LeaderVariable.LeaderColor) ? leaderLineColor : styleObject.getLeaderLineColor();
    }

    /** Returns the line type of the leader lines; the continuous one if none is set. */
    public LinetypeTableRecord getDefaultLineType() {
        final LinetypeTableRecord lineType = usesOwn(LeaderVariable.LeaderLineType) ? leaderLineType : styleObject.getLeaderLineType();
        // Falls back to the document's continuous line type when either source gives null.
        return lineType != null ? lineType : getDocument().getContinuousLinetype();
    }

    /** Returns the line weight of the leader lines. */
    public short getDefaultLineWeight() {
        return usesOwn(LeaderVariable.LeaderLineWeight) ? lineWeight : styleObject.getLeaderLineWeight();
    }

    /** Returns the size of the arrow heads. */
    public double getDefaultArrowSize() {
        return arrowSize;
    }

    /** Returns the block record of the arrow heads, null for the default arrow head. */
    public Handle getDefaultArrowBlock() {
        return arrowHead;
    }

    // Content

    /**
     * Returns the context data, which holds the placement of the content.
     */
    public MLeaderContextData getContextData() {
        return contextData;
    }

    /**
     * Returns the attribute values of block content.
     */
    public List<DelegatingEntity> getEntries() {
        return delegatingEntities;
    }

    /**
     * Returns the block content, or null if the content is no block or the block is missing.
     */
    public BlockContent getBlockContent() {
        // BlockContent.create works out the result from this entity's fields.
        return BlockContent.create(this);
    }

    /**
     * Returns the text of MTEXT content, or null if there is none.
     *
     * @param fontSource the fonts, may be null
     */
    public TextRun getTextRun(FontSource fontSource) {
        return contextData != null ? contextData.toTextRun(fontSource) : null;
    }

    /**
     * Returns the drawable leader lines: one geometry per visible leader line of every leader.
     */
    public List<LeaderGeometry> getLeaderGeometries() {
        // Entries follow the leaders in order, then the lines within each leader. A null context
        // data gives an empty list.
        final List<LeaderGeometry> result = new ArrayList<>();
        if (contextData == null) {
            return result;
        }
        for (LeaderRoot leader : contextData.getLeaders()) {
            for (LeaderLine line : leader.getLeaderLines()) {
                // getType is given this entity, and only lines whose type is not Invisible are
                // kept.
                if (line.getType(this) != LeaderLineStyle.Invisible) {
                    result.add(new LeaderGeometry(this, leader, line));
                }
            }
        }
        return result;
    }

    /**
     * Returns the leader lines to draw: per visible leader line its path, its arrow head (the
     * block, null for the default arrow, placed at the first vertex and pointing there, scaled to
     * the arrow size) and its effective line type, colour and weight.
     */
    public List<LeaderData> getLeaderData() {
        final List<LeaderData> result = new ArrayList<>();
        if (contextData == null) {
            return result;
        }
        for (LeaderRoot leader : contextData.getLeaders()) {
            for (LeaderLine line : leader.getLeaderLines()) {
                if (line.getType(this) == LeaderLineStyle.Invisible) {
                    continue;
                }
                final LeaderGeometry geometry = new LeaderGeometry(this, leader, line);
                final List<Point2> vertices = geometry.getVertices();
                // The path is sized to the vertex count and holds the geometry's vertices in
                // order.
                final PathCommand path = new PathCommand(vertices.size());
                for (Point2 vertex : vertices) {
                    path.addPoint(vertex);
                }
                ResultPair arrow = null;
                final double size = geometry.getEffectiveArrowSize();
                // A zero size, or fewer than two vertices, leaves arrow null, because the
                // direction needs a second point.
                if (size != 0 && vertices.size() > 1) {
                    final Point2 tip = vertices.get(0);
                    final Point2 next = vertices.get(1);
                    // The angle points from the second vertex to the tip. For example, tip (0,0)
                    // and next (10,0) give atan2(0, -10) = π, so the arrow faces the negative x
                    // direction.
                    final Angle direction = Angle.fromRadians(Math.atan2(tip.getY() - next.getY(), tip.getX() - next.getX()));
                    // Composes translation to the tip, rotation by the direction and uniform
                    // scaling by size, in that product order.
                    final Transform3D placement = Transforms.translation3D(tip.getX(), tip.getY(), tip.getZ())
                            .multiply(Transforms.fromQuaternion(direction))
                            .multiply(Transforms.scale3D(size, size, size));
                    arrow = new ResultPair(placement, geometry.getArrowHeadBlock());
                }
                // The second argument is always a new empty list.
                result.add(new LeaderData(path, new ArrayList<PathCommand>(), arrow, this, line));
            }
        }
        return result;
    }

    // Load

    /** The nested reader of the context data or its leaders, if one is open. */
    private static NestedReader activeReader(ReadContext context) {
        // Returns the top of the reader stack, or null when the context has no stack.
        return ReaderStacks.hasStack(context) ? ReaderStacks.peekStack(context) : null;
    }

    private DelegatingEntity lastAttribute() {
        // Null when no group 330 has started an attribute yet. Groups 44, 177 and 302 then fall
        // through to super.
        return delegatingEntities.isEmpty() ? null : delegatingEntities.get(delegatingEntities.size() - 1);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        // Each on* method first forwards to the open nested reader. Context data groups reuse
        // codes such as 10 and 41, so this stops them from overwriting the entity's fields.
        final NestedReader reader = activeReader(context);
        if (reader != null) {
            return reader.onDouble(code, value, context);
        }
        switch (code) {
            case 10:
                // Changes the existing vector in place, one component per group.
                blockScale.x = value;
                return true;
            case 20:
                blockScale.y = value;
                return true;
            case 30:
                blockScale.z = value;
                return true;
            case 41:
                landingDistance = value;
                return true;
            case 42:
                arrowSize = value;
                return true;
            case 43:
                blockRotation = Angle.fromRadians(value);
                return true;
            // With no attribute started, this breaks out to super.onDouble.
            case 44: {
                // Groups 44, 177 and 302 belong to the attribute last started by group 330.
                final DelegatingEntity attribute = lastAttribute();
                if (attribute != null) {
                    attribute.doubleValue = value;
                    return true;
                }
                break;
            }
            case 45:
                scaleFactor = value;
                return true;
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        final NestedReader reader = activeReader(context);
        if (reader != null) {
            return reader.onShort(code, value, context);
        }
        switch (code) {
            case 170:
                leaderLineStyle = LeaderLineStyle.fromCode(value, LeaderLineStyle.Straight);
                return true;
            case 171:
                lineWeight = value;
                return true;
            case 172:
                contentType = LeaderContentType.fromCode(value, LeaderContentType.MText);
                return true;
            case 173:
                textLeftAttachment = UnderlinePosition.fromCode(value, UnderlinePosition.TopOfTopLine);
                return true;
            case 174:
                textDirection = LeaderTextDirection.fromCode(value, LeaderTextDirection.LikeLeader);
                return true;
            case 175:
                // Passing the current value as the fallback keeps the previous alignment when a
                // code is unknown.
                horizontalAlignment = HorizontalAlignment.fromCode(value, horizontalAlignment);
                return true;
            case 176:
                contentExtentMode = ContentExtentMode.fromCode(value, ContentExtentMode.ContentExtents);
                return true;
            case 177: {
                // Sets shortValue on the newest attribute, or falls to super when there is none.
                final DelegatingEntity attribute = lastAttribute();
                if (attribute != null) {
                    attribute.shortValue = value;
                    return true;
                }
                break;
            }
            case 178:
                textAlignmentIndex = value;
                return true;
            case 179:
                // Keeps the current alignment when the code is not recognised.
                textAlignment = TextAlignment.fromCodeOrDefault(value, textAlignment);
                return true;
            case 270:
                // Overwrites the version of 2 set at construction.
                version = value;
                return true;
            case 271:
                orientation = Orientation.fromIndex(value, orientation);
                return true;
            case 272:
                textBottomAttachment = UnderlinePosition.fromCode(value, textBottomAttachment);
                return true;
            case 273:
                textTopAttachment = UnderlinePosition.fromCode(value, textTopAttachment);
                return true;
            case 290:
                // These flags are stored as shorts, and any nonzero value is true.
                landingEnabled = value != 0;
                return true;
            case 291:
                doglegEnabled = value != 0;
                return true;
            case 292:
                textFrameEnabled = value != 0;
                return true;
            case 293:
                annotative = value != 0;
                return true;
            case 294:
                textDirectionNegative = value != 0;
                return true;
            case 295:
                textExtended = value != 0;
                return true;
        }
        return super.onShort(code, value, context);
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        final NestedReader reader = activeReader(context);
        if (reader != null) {
            return reader.onInt(code, value, context);
        }
        switch (code) {
            case 90:
                // Replaces the whole flag set rather than adding to it.
                overrideFlags = LeaderVariable.flagsOf(value);
                return true;
            case 91:
                // The current colour is passed as the fallback for the read value.
                leaderLineColor = Colour.fromOrDefault(value, leaderLineColor);
                return true;
            case 92:
                textColor = Colour.fromOrDefault(value, textColor);
                return true;
            case 93:
                blockColor = Colour.fromOrDefault(value, blockColor);
                return true;
            case 94:
                // Group 94 starts an arrow head whose handle follows in group 345.
                flaggedReferences.add(new FlaggedReference(value != 0, null));
                return true;
            case 95:
                textRightAttachment = UnderlinePosition.fromCode(value, UnderlinePosition.TopOfTopLine);
                return true;
        }
        return super.onInt(code, value, context);
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        // The entity has no long groups of its own, so only a nested reader or super can take
        // them.
        final NestedReader reader = activeReader(context);
        if (reader != null) {
            return reader.onLong(code, value, context);
        }
        return super.onLong(code, value, context);
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        // The same applies to byte groups: a nested reader or super.
        final NestedReader reader = activeReader(context);
        if (reader != null) {
            return reader.onBytes(code, value, context);
        }
        return super.onBytes(code, value, context);
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        final NestedReader reader = activeReader(context);
        if (reader != null) {
            return reader.onString(code, value, context);
        }
        switch (code) {
            case 100:
                // Break rather than return, so the base class still handles the marker after the
                // stack is created.
                if ("AcDbMLeader".equals(value)) {
                    // The subclass marker opens the reader stack; the marker still goes to super.
                    ReaderStacks.createStack(context);
                }
                break;
            case 300:
                // Opens the context data; its groups go there until its end marker.
                if ("CONTEXT_DATA{".equalsIgnoreCase(value.trim())) {
                    ReaderStacks.pushStack(context, contextData);
                    return true;
                }
                break;
            case 302: {
                // Sets the text of the newest attribute, or falls to super when there is none.
                final DelegatingEntity attribute = lastAttribute();
                if (attribute != null) {
                    attribute.text = value;
                    return true;
                }
                break;
            }
            case 330:
                // This code runs only when activeReader gave null. The hasStack test means a 330
                // before the AcDbMLeader marker falls through to super.
                if (ReaderStacks.hasStack(context)) {
                    // Each 330 group inside the subclass starts an attribute value.
                    final DelegatingEntity attribute = new DelegatingEntity();
                    // The attribute is added before its handle resolves, so the 177, 44 and 302
                    // groups that follow attach to it at once.
                    delegatingEntities.add(attribute);
                    await(value, context, new ProxySetter(this, attribute));
                    return true;
                }
                break;
            case 340:
                // Groups 340 to 344 resolve through setter callbacks once the object is read. A
                // zero handle leaves the field unchanged.
                await(value, context, new ObjectSetter(this));
                return true;
            case 341:
                await(value, context, new OptionalHandleSetter(this));
                return true;
            case 342:
                await(value, context, new ReferenceSetter(this));
                return true;
            case 343:
                await(value, context, new OptionalTextStyleSetter(this));
                return true;
            case 344:
                await(value, context, new LeaderBlockContentSetter(this));
                return true;
            case 345:
                // The handle of the arrow head started by the preceding group 94.
                if (!flaggedReferences.isEmpty()) {
                    // Fills the reference of the newest group 94 entry. With no such entry, the
                    // group goes to super.
                    await(value, context, new ValueSetter(this, flaggedReferences.get(flaggedReferences.size() - 1)));
                    return true;
                }
                break;
        }
        return super.onString(code, value, context);
    }

    /**
     * Hands the object of a handle to the resolver once it is read; a zero handle is ignored.
     */
    private static void await(String value, ReadContext context, unnamed.ObjectResolver resolver) {
        // Only a nonzero handle is handed to the context.
        final long handle = Handle.parse(value);
        if (handle != 0L) {
            context.awaitObject(handle, resolver);
        }
    }

    // Save

    @Override
    public void visitTable(CountingWriter writer) {
        // Writes the groups in the order shown. Each 94 is written with its 345, and each 330 with
        // its 177, 44 and 302, because reading attaches those groups to the entry last started.
        writeEntityAs(writer, "AcDbMLeader");
        writer.addShort(270, version);
        // The context data is written between the version and the style reference.
        contextData.writeWithMarkers(writer, false);
        writer.writeEntityRef(340, styleObject);
        writer.writeEnumBitmask(90, overrideFlags);
        // Enum fields are written as their ordinals.
        writer.addShort(170, leaderLineStyle.ordinal());
        writer.addInt(91, leaderLineColor.getEncodedValue());
        writer.writeEntityRef(341, leaderLineType);
        writer.addShort(171, lineWeight);
        writer.addBoolean(290, landingEnabled);
        writer.addBoolean(291, doglegEnabled);
        writer.addDouble(41, landingDistance);
        writer.writeReference(342, arrowHead);
        writer.addDouble(42, arrowSize);
        writer.addShort(172, contentType.ordinal());
        writer.writeEntityRef(343, textStyle);
        writer.addShort(173, textLeftAttachment.ordinal());
        // Written as an int to match onInt case 95.
        writer.addInt(95, textRightAttachment.ordinal());
        writer.addShort(174, textDirection.ordinal());
        writer.addShort(175, horizontalAlignment.ordinal());
        writer.addInt(92, textColor.getEncodedValue());
        writer.addBoolean(292, textFrameEnabled);
        writer.writeReference(344, blockContent);
        writer.addInt(93, blockColor.getEncodedValue());
        // One point write gives groups 10, 20 and 30, which onDouble reads back as the block
        // scale.
        writer.writePoint3d(10, blockScale);
        writer.addDouble(43, blockRotation.getRadians());
        writer.addShort(176, contentExtentMode.ordinal());
        writer.addBoolean(293, annotative);
        for (FlaggedReference reference : flaggedReferences) {
            writer.addInt(94, reference.flag ? 1 : 0);
            writer.writeReference(345, reference.reference);
        }
        for (DelegatingEntity attribute : delegatingEntities) {
            // An attribute whose source is null writes a null reference.
            writer.writeReference(330, attribute.source != null ? attribute.source.getHandle() : null);
            writer.addShort(177, attribute.shortValue);
            writer.addDouble(44, attribute.doubleValue);
            writer.addString(302, attribute.text);
        }
        writer.addBoolean(294, textDirectionNegative);
        writer.addShort(178, textAlignmentIndex);
        writer.addShort(179, textAlignment.ordinal());
        writer.addDouble(45, scaleFactor);
        writer.addShort(271, orientation.ordinal());
        writer.addShort(272, textBottomAttachment.ordinal());
        writer.addShort(273, textTopAttachment.ordinal());
        writer.addBoolean(295, textExtended);
    }

    // Drawing

    /**
     * Adds the points of the leader lines and the content to the bounds.
     */
    @Override
    public void drawWithMode(BoundingBox zoomTracker, Transform3D transform, ReferenceLoadMode xrefMode) {
        // Adds every vertex of every visible leader line, transformed, then the content chosen by
        // contentType.
        for (LeaderGeometry geometry : getLeaderGeometries()) {
            for (Point2 point : geometry.getVertices()) {
                zoomTracker.addVertex(transform.transform(point));
            }
        }
        switch (contentType) {
            case Block: {
                final BlockContent block = getBlockContent();
                if (block != null) {
                    block.draw(zoomTracker, transform);
                }
                break;
            }
            case MText:
            case Tolerance: {
                // No font source is given, so the text run is measured without one.
                final TextRun run = getTextRun(null);
                if (run != null) {
                    run.draw(zoomTracker, transform);
                }
                break;
            }
            case None:
                break;
        }
    }

    @Override
    public String getTypeName() {
        return "MULTILEADER";
    }

    @Override
    public EntityType getEntityType() {
        return EntityTypes.MULTILEADER;
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S data) {
        visitor.visit(this, data);
    }
}
