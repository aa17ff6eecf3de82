package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MLeaderContextData;
import de.torrino.ac.db.context.ObjectContextData;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * Multi Leader / MLeader
 */
public class AcMLeader extends AcEntity<AcMLeader> {
    public static final String ENTITY_TYPE = "MULTILEADER";
    public static final AcVersion SINCE = AcVersion.VERSION_ACAD_2007;
    public static final String AUTOCAD_CLASS_NAME = "AcDbMLeader";

    static final String I18N_PREFIX = "MLeader:";

    static final String I18N_TAG_FORMAT_VERSION = I18N_PREFIX + "formatVersion";
    static final String I18N_TAG_MULTI_LEADER_STYLE = I18N_PREFIX + "multiLeaderStyle";
    static final String I18N_TAG_OVERRIDE_FLAGS = I18N_PREFIX + "overrideFlags";
    static final String I18N_TAG_LEADER_TYPE = I18N_PREFIX + "leaderType";
    static final String I18N_TAG_LEADER_COLOR = I18N_PREFIX + "leaderColor";
    static final String I18N_TAG_LEADER_LINE_TYPE = I18N_PREFIX + "leaderLineType";
    static final String I18N_TAG_LEADER_LINE_WEIGHT = I18N_PREFIX + "leaderLineWeight";
    static final String I18N_TAG_WITH_LANDING = I18N_PREFIX + "withLanding";
    static final String I18N_TAG_WITH_DOG_LEG = I18N_PREFIX + "withDogLeg";
    static final String I18N_TAG_DOG_LEG_LENGTH = I18N_PREFIX + "dogLegLength";
    static final String I18N_TAG_ARROW_BLOCK = I18N_PREFIX + "arrowBlock";
    static final String I18N_TAG_ARROW_HEAD_SIZE = I18N_PREFIX + "arrowHeadSize";
    static final String I18N_TAG_CONTENT_TYPE = I18N_PREFIX + "contentType";
    static final String I18N_TAG_TEXT_STYLE = I18N_PREFIX + "textStyle";
    static final String I18N_TAG_LEFT_ATTACHMENT = I18N_PREFIX + "leftAttachment";
    static final String I18N_TAG_RIGHT_ATTACHMENT = I18N_PREFIX + "rightAttachment";
    static final String I18N_TAG_TEXT_ANGLE_TYPE = I18N_PREFIX + "textAngleType";
    static final String I18N_TAG_TEXT_ADJUSTMENT_TYPE = I18N_PREFIX + "textAdjustmentType";
    static final String I18N_TAG_TEXT_COLOR = I18N_PREFIX + "textColor";
    static final String I18N_TAG_WITH_TEXT_FRAME = I18N_PREFIX + "withTextFrame";
    static final String I18N_TAG_BLOCK = I18N_PREFIX + "block";
    static final String I18N_TAG_BLOCK_COLOR = I18N_PREFIX + "blockColor";
    static final String I18N_TAG_BLOCK_SCALE = I18N_PREFIX + "blockScale";
    static final String I18N_TAG_BLOCK_ROTATION = I18N_PREFIX + "blockRotation";
    static final String I18N_TAG_BLOCK_ATTACHMENT_TYPE = I18N_PREFIX + "blockAttachmentType";
    static final String I18N_TAG_ANNOTATIVE = I18N_PREFIX + "annotative";
    static final String I18N_TAG_TEXT_DIRECTION_INVERSE = I18N_PREFIX + "textDirectionIncerse";
    static final String I18N_TAG_IPE_ALIGN = I18N_PREFIX + "ipeAlign";
    static final String I18N_TAG_TEXT_JUSTIFICATION = I18N_PREFIX + "textJustification";
    static final String I18N_TAG_SCALE_FACTOR = I18N_PREFIX + "scaleFactor";
    static final String I18N_TAG_ATTACHMENT_DIRECTION = I18N_PREFIX + "attachmentDirection";
    static final String I18N_TAG_BOTTOM_ATTACHMENT = I18N_PREFIX + "bottomAttachment";
    static final String I18N_TAG_TOP_ATTACHMENT = I18N_PREFIX + "topAttachment";
    static final String I18N_TAG_LEADER_EXTENDED_TO_TEXT = I18N_PREFIX + "leaderExtendedToText";

    static final String I18N_TAG_ARROW_HEAD_1 = I18N_PREFIX + "arrowHead";

    static final String I18N_TAG_VALUE_ARROW_HEAD_DEFAULT = I18N_PREFIX + "valArrowHeadDefault";

    static final String I18N_TAG_ATTRIBUTE_NAME_1 = I18N_PREFIX + "attributeName";
    static final String I18N_TAG_ATTDEF_1 = I18N_PREFIX + "attributeDefinition";
    static final String I18N_TAG_ATTRIBUTE_WIDTH_1 = I18N_PREFIX + "attributeWidth";
    static final String I18N_TAG_ATTRIBUTE_TEXT_1 = I18N_PREFIX + "attributeText";



    /**
     * Leader Type of properties of this class
     */
    public enum LeaderType {
        /**
         * No leader line is generated
         */
        Invisible,
        /**
         * Leader lines are generated as straight lines
         */
        Straight,
        /**
         * Leader lines are generated as splines
         */
        Spline;

        private static final LeaderType[] VALUES = values();

        /**
         * Gets the LeaderType belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the LeaderType denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static LeaderType fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Gets the LeaderType belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the LeaderType denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static LeaderType fromInternal(int i, @NotNull LeaderType defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Override flags of this entity
     */
    public enum PropertyOverrideFlags implements BitFlag {
        LeaderType,
        LeaderColor,
        LeaderLineType,
        LeaderLineWeight,
        Landing,
        LandingGap,
        DogLeg,
        DogLegLength,
        ArrowHeadSymbol,
        ArrowHeadSize,
        ContentType,
        TextStyle,
        TextLeftAttachment,
        TextAngleType,
        TextAdjustment,
        TextColor,
        TextHeight,
        TextFrame,
        DefaultText,
        ContentBlock,
        ContentBlockColor,
        ContentBlockScale,
        ContentBlockRotation,
        ContentBlockAttachment,
        Scale,
        TextRightAttachment,
        TextJustification,
        TextAttachmentDirection,
        TextTopAttachment,
        TextBottomAttachment,
        ExtendLeaderToText,
        ;

        @NotNull
        private final BitFlag flag;

        PropertyOverrideFlags() {
            // Each flag's bit position is its ordinal, so the constant order must match the stored
            // bit layout.
            flag = SimpleBitFlag.get(ordinal());
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @NotNull
        @Override
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @NotNull
        @Override
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * An empty flag set
         */
        public static final EnumBitMask<PropertyOverrideFlags> NONE = EnumBitMask.NONE32.cast(PropertyOverrideFlags.class);

        /**
         * Gets a flag set represented by the argument
         *
         * @param i int value containing the bits
         *
         * @return the flag set represented by <code>i</code>
         */
        @NotNull
        public static EnumBitMask<PropertyOverrideFlags> fromInternal(int i) {
            return EnumBitMask.get32(i, PropertyOverrideFlags.class);
        }
    }

    /**
     * Content type of this entity
     */
    public enum ContentType {
        /**
         * None
         */
        None(false, false),
        /**
         * Block reference
         */
        Block(false, true),
        /**
         * Multiline text
         */
        MText(true, false),
        /**
         * Tolerance
         */
        Tolerance(true, false);

        private final boolean textual;
        private final boolean block;
        private static final ContentType[] VALUES = values();

        ContentType(boolean textual, boolean block) {
            this.textual = textual;
            this.block = block;
        }

        /**
         * Determines if this type is of "textual kind"
         *
         * @return <code>true</code> if it is textual
         */
        public boolean isTextual() {
            return textual;
        }

        /**
         * Determines if this type is of "block kind"
         *
         * @return <code>true</code> if it is block
         */
        public boolean isBlock() {
            return block;
        }

        /**
         * Gets the ContentType belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the ContentType denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static ContentType fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Gets the ContentType belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the ContentType denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static ContentType fromInternal(int i, @NotNull ContentType defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Underlining of the text above or below the illustrated attachment point
     *
     * @see TextAttachmentType
     */
    public enum TextUnderlining {
        /**
         * Does not create a line.
         */
        None,
        /**
         * Creates a line at the bottom of the bottom text line
         */
        BottomLine,
        /**
         * Creates a line at the top of the top text line
         */
        TopLine,
        /**
         * Creates a line at the bottom of the bottom text line and a line at the top of the top text line.
         */
        AllLines
    }

    /**
     * Type of Text Attachment
     * <p>
     * Some types also define an underlining of the text.
     *
     * @see #underlining
     */
    public enum TextAttachmentType {
        /**
         * Attachment on the top of the top line of text.
         */
        TopOfTopLine(TextUnderlining.None),
        /**
         * Attachment on top of middle of top text line.
         */
        MiddleOfTopLine(TextUnderlining.None),
        /**
         * Attachment on the middle of the text.
         */
        MiddleOfText(TextUnderlining.None),
        /**
         * Attachment on middle of bottom text line.
         */
        MiddleOfBottomLine(TextUnderlining.None),
        /**
         * Attachment on the bottom of the bottom line of text.
         */
        BottomOfBottomLine(TextUnderlining.None),
        /**
         * Attachment on the bottom of the top text line and underlines
         * the bottom text line
         */
        BottomOfTopTextLineUnderlineBottom(TextUnderlining.BottomLine),
        /**
         * Attachment on the bottom of the bottom text line and underlines
         * the top text line
         */
        BottomOfBottomTextLineUnderlineTop(TextUnderlining.TopLine),
        /**
         * Attachment on the bottom of the bottom text line and
         * underlines the top and bottom of the text_
         */
        BottomOfBottomTextLineUnderlineAll(TextUnderlining.AllLines),
        /**
         * Attachment on the center of the text
         */
        CenterOfText(TextUnderlining.None),
        /**
         * Attachment on the center of the text and
         * underlines the text.
         */
        CenterOfTextUnderlineAll(TextUnderlining.AllLines);

        @NotNull
        private final TextUnderlining underlining;

        TextAttachmentType(@NotNull TextUnderlining underlining) {
            this.underlining = underlining;
        }

        /**
         * Gets the line under the text attachment side of this component
         *
         * @return line under the text
         */
        @NotNull
        public TextUnderlining getUnderlining() {
            return underlining;
        }

        private static final TextAttachmentType[] VALUES = values();

        /**
         * Gets the TextAttachmentType belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the TextAttachmentType denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static TextAttachmentType fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Gets the TextAttachmentType belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the TextAttachmentType denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static TextAttachmentType fromInternal(int i, @NotNull TextAttachmentType defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Angle type of text contents
     */
    public enum TextAngleType {
        /**
         * Text is parallel to last leader line segment.
         */
        LikeLeader,
        /**
         * Text is horizontal.
         */
        Horizontal,
        /**
         * Text is kept upright regardless of last leader line segment direction.
         */
        LikeLeaderUpright;
        private static final TextAngleType[] VALUES = values();

        /**
         * Gets the TextAngleType belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the TextAngleType denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static TextAngleType fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Gets the TextAngleType belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the TextAngleType denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static TextAngleType fromInternal(int i, @NotNull TextAngleType defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Defines whether the content of a multileader is
     * attached at its extents or at its insertion point.
     */
    public enum ContentAttachmentType {
        /**
         * Content is attached at its extents
         */
        ContentExtents,
        /**
         * Content is attached at its insertion point
         */
        InsertionPoint,
        ;

        private static final ContentAttachmentType[] VALUES = values();

        /**
         * Determines the value defined by a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return value defined by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static ContentAttachmentType fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Determines the value defined by a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue an alternative value if <code>i</code> is invalid
         *
         * @return value defined by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static ContentAttachmentType fromInternal(int i, @NotNull ContentAttachmentType defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Adjustment type of the text
     */
    public enum TextAdjustmentType {
        Left,
        Center,
        Right;

        private static final TextAdjustmentType[] VALUES = values();

        /**
         * Gets the TextAdjustmentType belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the TextAdjustmentType denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static TextAdjustmentType fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Gets the TextAdjustmentType belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the TextAdjustmentType denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static TextAdjustmentType fromInternal(int i, @NotNull TextAdjustmentType defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Direction in which leaders are attached to the text
     */
    public enum AttachmentDirection {
        Horizontal,
        Vertical;

        private static final AttachmentDirection[] VALUES = values();

        /**
         * Gets the AttachmentDirection belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the AttachmentDirection denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static AttachmentDirection fromInternal(int i) {
            return Enums.getEnumFromOrdinal(VALUES, i);
        }

        /**
         * Gets the AttachmentDirection belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the AttachmentDirection denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static AttachmentDirection fromInternal(int i, @NotNull AttachmentDirection defValue) {
            return Enums.getEnumFromOrdinal(VALUES, i, defValue);
        }
    }

    /**
     * Justification of the text
     */
    public enum TextJustification {
        /**
         * The internal values start at 1, so they do not match the ordinals.
         */
        Left(1, AcMText.HorizontalAttachment.Left, AcMText.Attachment.TopLeft),
        Center(2, AcMText.HorizontalAttachment.Center, AcMText.Attachment.TopCenter),
        Right(3, AcMText.HorizontalAttachment.Right, AcMText.Attachment.TopRight);

        private final int internalValue;
        @NotNull
        private final AcMText.HorizontalAttachment horizontalAttachment;
        @NotNull
        private final AcMText.Attachment attachment;

        TextJustification(int internalValue, @NotNull AcMText.HorizontalAttachment horizontalAttachment,
                          @NotNull AcMText.Attachment attachment) {
            this.internalValue = internalValue;
            this.horizontalAttachment = horizontalAttachment;
            this.attachment = attachment;
        }

        /**
         * Gets the DXF / DWG int value of this justification
         *
         * @return internal value
         */
        public int getInternalValue() {
            return internalValue;
        }

        /**
         * Gets the matching horizontal MTEXT attachment
         *
         * @return horizontal attachment
         */
        @NotNull
        public AcMText.HorizontalAttachment getHorizontalAttachment() {
            return horizontalAttachment;
        }

        /**
         * Gets the matching MTEXT attachment
         *
         * @return attachment
         */
        @NotNull
        public AcMText.Attachment getAttachment() {
            return attachment;
        }

        /**
         * Gets the TextJustification belonging to a DXF / DWG int value
         *
         * @param i a DXF / DWG int value
         *
         * @return the TextJustification denoted by <code>i</code> or <code>null</code> if <code>i</code> is invalid
         */
        @Nullable
        public static TextJustification fromInternal(int i) {
            switch (i) {
                case 1:
                    return Left;
                case 2:
                    return Center;
                case 3:
                    return Right;
                default:
                    return null;
            }
        }

        /**
         * Gets the TextJustification belonging to a DXF / DWG int value
         *
         * @param i        a DXF / DWG int value
         * @param defValue a default value
         *
         * @return the TextJustification denoted by <code>i</code> or <code>defValue</code> if <code>i</code> is invalid
         */
        @NotNull
        public static TextJustification fromInternal(int i, @NotNull TextJustification defValue) {
            TextJustification justification = fromInternal(i);
            return justification != null ? justification : defValue;
        }
    }

    // Definition Data:
    private short version; // version number - 2
    @NotNull
    private MLeaderContextData contextData;
    private AcMLeaderStyle multiLeaderStyle;
    @NotNull
    private EnumBitMask<PropertyOverrideFlags> propertyOverrideFlags;
    @NotNull
    private LeaderType leaderType;
    @NotNull
    private AcColor leaderColor;
    @NotNull
    private AcLineType leaderLineType;
    private short leaderLineWeight;
    private boolean withLanding;
    private boolean withDogLeg;
    private double dogLegLength;
    @Nullable
    private AcHandle leaderArrowHeadBlockHandle;
    private double leaderArrowHeadSize;
    @NotNull
    private ContentType contentType;
    @NotNull
    private AcTextStyle textStyle;
    @NotNull
    private TextAttachmentType leftAttachment;
    @NotNull
    private TextAttachmentType rightAttachment;
    @NotNull
    private TextAngleType textAngleType;
    @NotNull
    private TextAdjustmentType textAdjustmentType;
    @NotNull
    private AcColor textColor;
    private boolean withTextFrame;
    @Nullable
    private AcHandle blockHandle;
    @NotNull
    private AcColor blockColor;
    @NotNull
    private IVector3D blockScale;
    @NotNull
    private Angle blockRotation;
    @NotNull
    private ContentAttachmentType blockAttachmentType;
    private boolean annotative;

    @NotNull
    private final List<ArrowHead> arrowHeads = new LinkedList<>();

    @NotNull
    private final List<AttributeInfo> attributeInfos = new LinkedList<>();

    private boolean textDirectionInversed;
    private short ipeAlign;
    @NotNull
    private TextJustification textJustification;
    private double scaleFactor;
    @NotNull
    private AttachmentDirection attachmentDirection;
    @NotNull
    private TextAttachmentType bottomAttachment;
    @NotNull
    private TextAttachmentType topAttachment;
    private boolean leaderExtendedToText;

    AcMLeader(@NotNull Drawing drawing) {
        super(drawing);
        version = 2;
        contextData = new MLeaderContextData(drawing);
        propertyOverrideFlags = PropertyOverrideFlags.NONE;
        leaderType = LeaderType.Straight;
        leaderColor = AcColor.BYBLOCK_COLOR;
        leaderLineType = drawing.getByBlockLineType();
        // -2 is the initial line weight value.
        leaderLineWeight = -2;
        withLanding = true;
        withDogLeg = false;
        contentType = ContentType.None;
        textStyle = drawing.getDefaultTextStyle();
        leftAttachment = TextAttachmentType.TopOfTopLine;
        rightAttachment = TextAttachmentType.TopOfTopLine;
        textAngleType = TextAngleType.LikeLeader;
        blockAttachmentType = ContentAttachmentType.ContentExtents;
        textColor = AcColor.BYBLOCK_COLOR;
        withTextFrame = false;
        blockColor = AcColor.BYBLOCK_COLOR;
        blockScale = IVector3D.DEFAULT_SCALE;
        blockRotation = Angle.ZERO_RADIANS;
        textAdjustmentType = TextAdjustmentType.Left;
        attachmentDirection = AttachmentDirection.Horizontal;
        bottomAttachment = TextAttachmentType.CenterOfTextUnderlineAll;
        topAttachment = TextAttachmentType.CenterOfTextUnderlineAll;
        textJustification = TextJustification.Center;
        scaleFactor = 1.;
    }

    /**
     * Creates a new LEADER object from a <code>MLEADERSTYLE</code> object.
     *
     * @param multiLeaderStyle the <code>MLEADERSTYLE</code> entity to base the new <code>LEADER</code> on
     */
    public AcMLeader(@NotNull AcMLeaderStyle multiLeaderStyle) {
        this(multiLeaderStyle.getDrawing());
        // Replaces the context data made by the delegated constructor with a fresh instance.
        this.contextData = new MLeaderContextData(multiLeaderStyle.getDrawing());
        this.multiLeaderStyle = multiLeaderStyle;
        this.leaderType = multiLeaderStyle.getLeaderType();
        this.leaderColor = multiLeaderStyle.getLeaderColor();
        this.leaderLineType = multiLeaderStyle.getLeaderLineType();
        this.leaderLineWeight = multiLeaderStyle.getLeaderLineWeight();
        this.withLanding = multiLeaderStyle.isWithLanding();
        this.withDogLeg = multiLeaderStyle.isWithDogLeg();
        this.dogLegLength = multiLeaderStyle.getDogLegLength();
        this.leaderArrowHeadBlockHandle = multiLeaderStyle.getLeaderArrowHeadBlockHandle();
        this.leaderArrowHeadSize = multiLeaderStyle.getLeaderArrowHeadSize();
        this.contentType = multiLeaderStyle.getContentType();
        this.textStyle = multiLeaderStyle.getTextStyle();
        this.leftAttachment = multiLeaderStyle.getLeftAttachment();
        this.rightAttachment = multiLeaderStyle.getRightAttachment();
        this.textAngleType = multiLeaderStyle.getTextAngleType();
        this.textAdjustmentType = multiLeaderStyle.getTextAdjustmentType();
        this.textColor = multiLeaderStyle.getTextColor();
        this.withTextFrame = multiLeaderStyle.isWithTextFrame();
        this.blockHandle = multiLeaderStyle.getBlockHandle();
        this.blockColor = multiLeaderStyle.getBlockColor();
        this.blockScale = multiLeaderStyle.getBlockScale();
        this.blockRotation = multiLeaderStyle.getBlockRotation();
        this.blockAttachmentType = multiLeaderStyle.getBlockAttachmentType();
        this.attachmentDirection = multiLeaderStyle.getAttachmentDirection();
        this.bottomAttachment = multiLeaderStyle.getBottomAttachment();
        this.topAttachment = multiLeaderStyle.getTopAttachment();
        this.scaleFactor = multiLeaderStyle.getScaleFactor();
        this.textJustification = multiLeaderStyle.getTextJustification();
        this.leaderExtendedToText = multiLeaderStyle.isExtendingLeaderToText();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull CloneContext context) {
        super.deepCopyFrom(object, context);
        AcMLeader source = (AcMLeader) object;
        this.version = source.version;
        this.contextData = source.contextData.getDeepCopy(context);
        this.multiLeaderStyle = getDeepCloneOf(source.multiLeaderStyle, context, CloneContext.CloneCreation.SharedCreate, x -> this.multiLeaderStyle = x);
        this.propertyOverrideFlags = source.propertyOverrideFlags;
        this.leaderType = source.leaderType;
        this.leaderColor = source.leaderColor;
        // A placeholder so the field is never null before the clone listener fires.
        this.leaderLineType = context.getTargetDrawing().getByBlockLineType();
        this.leaderLineType = source.leaderLineType.getDeepClone(
                context.getTargetDrawing().getByBlockLineType(),
                context, CloneContext.CloneCreation.SharedCreate, x -> this.leaderLineType = x);
        this.leaderLineWeight = source.leaderLineWeight;
        this.withLanding = source.withLanding;
        this.withDogLeg = source.withDogLeg;
        this.dogLegLength = source.dogLegLength;
        // Handles are filled in by listeners once the target objects are cloned.
        if (source.leaderArrowHeadBlockHandle != null) {
            context.addCloneListener(source.leaderArrowHeadBlockHandle, CloneContext.CloneCreation.SharedCreate,
                    (h, x) -> this.leaderArrowHeadBlockHandle = x);
        }
        this.leaderArrowHeadSize = source.leaderArrowHeadSize;
        this.contentType = source.contentType;
        this.textStyle = source.getTextStyle().getDeepClone(
                context.getTargetDrawing().getDefaultTextStyle(),
                context, CloneContext.CloneCreation.SharedCreate, x -> this.textStyle = x);
        this.leftAttachment = source.leftAttachment;
        this.rightAttachment = source.rightAttachment;
        this.textAngleType = source.textAngleType;
        this.blockAttachmentType = source.blockAttachmentType;
        this.textColor = source.textColor;
        this.withTextFrame = source.withTextFrame;
        if (source.blockHandle != null) {
            context.addCloneListener(source.blockHandle, CloneContext.CloneCreation.SharedCreate,
                    (h, x) -> this.blockHandle = x);
        }
        this.blockColor = source.blockColor;
        this.blockScale = source.blockScale;
        this.blockRotation = source.blockRotation;
        this.textAdjustmentType = source.textAdjustmentType;
        this.attachmentDirection = source.attachmentDirection;
        this.bottomAttachment = source.bottomAttachment;
        this.topAttachment = source.topAttachment;
        this.annotative = source.annotative;
        for (ArrowHead a : source.arrowHeads) {
            this.arrowHeads.add(new ArrowHead(a, context));
        }
        for (AttributeInfo a : source.attributeInfos) {
            this.attributeInfos.add(new AttributeInfo(a, context));
        }
        this.textDirectionInversed = source.textDirectionInversed;
        this.ipeAlign = source.ipeAlign;
        this.textJustification = source.textJustification;
        this.scaleFactor = source.scaleFactor;
        this.leaderExtendedToText = source.leaderExtendedToText;
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        contextData.collectReferences(collector);
        collector.add(textStyle);
        collector.add(multiLeaderStyle);
        collector.add(blockHandle);
        collector.add(leaderArrowHeadBlockHandle);
        collector.add(leaderLineType);
        arrowHeads.forEach(h -> collector.add(h.arrowHeadHandle));
        attributeInfos.forEach(a -> collector.add(a.attribute));
    }

    @Override
    @NotNull
    protected AcMLeader create(@NotNull Drawing drawing) {
        return new AcMLeader(drawing);
    }

    /**
     * Gets the effective leader arrow head block
     *
     * @return leader arrow head block or <code>null</code> if none is set
     */
    @Nullable
    public AcBlock getEffectiveLeaderArrowHeadBlock() {
        return AcBlock.asBlock(getEffectiveLeaderArrowHeadBlockHandle());
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // Falls back to the standard style when no style handle was read or given.
        if (multiLeaderStyle == null) {
            multiLeaderStyle = getDrawing().requireObjects().requireStandardMultiLeaderStyle();
        }
    }

    @Override
    void finishProxyRecreation(@NotNull AcProxyEntity proxy) {
        super.finishProxyRecreation(proxy);
        if (this.multiLeaderStyle == null) {
            this.multiLeaderStyle = getDrawing().requireObjects().requireStandardMultiLeaderStyle();
        }
    }

    /**
     * Gets the data version used in this entity
     *
     * @return data version (usually 2)
     */
    public short getDataVersion() {
        return version;
    }

    // contextData

    /**
     * Gets the context data of this object
     *
     * @return context data
     */
    @NotNull
    public MLeaderContextData getContextData() {
        return contextData;
    }

    /**
     * Sets the context data of this object
     *
     * @param contextData context data
     */
    public void setContextData(@NotNull MLeaderContextData contextData) {
        // Text content must come from this drawing.
        MLeaderContextData.TextContent tc = contextData.getTextContent();
        if (tc != null) checkBelongsTo(tc.getDrawing());
        this.contextData = contextData;
    }

    // multiLeaderStyle (SUBENT)

    /**
     * Gets multi leader style
     */
    public AcMLeaderStyle getMultiLeaderStyle() {
        return multiLeaderStyle;
    }

    /**
     * Sets multi leader style
     */
    public void setMultiLeaderStyle(@NotNull AcMLeaderStyle multiLeaderStyle) {
        this.multiLeaderStyle = multiLeaderStyle;
    }

    // property overwrite flags

    /**
     * Sets a property override flag
     *
     * @param flag flag
     */
    public void setPropertyOverrideFlag(@NotNull PropertyOverrideFlags flag) {
        setPropertyOverrideFlags(getPropertyOverrideFlags().set(flag));
    }

    /**
     * Clears a property override flag
     *
     * @param flag flag
     */
    public void clearPropertyOverrideFlag(@NotNull PropertyOverrideFlags flag) {
        setPropertyOverrideFlags(getPropertyOverrideFlags().clear(flag));
    }

    /**
     * Gets current property override flags
     *
     * @return set flags
     */
    @NotNull
    public EnumBitMask<PropertyOverrideFlags> getPropertyOverrideFlags() {
        return propertyOverrideFlags;
    }

    /**
     * Sets current property override flags
     *
     * @param flags set flags
     */
    public void setPropertyOverrideFlags(@NotNull EnumBitMask<PropertyOverrideFlags> flags) {
        this.propertyOverrideFlags = flags;
    }

    // leaderType

    /**
     * Gets the leader type to be used. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective leader type
     */
    @NotNull
    public LeaderType getEffectiveLeaderType() {
        // The effective getters below expect multiLeaderStyle to be set, which onActivation
        // ensures.
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderType)
                ? leaderType
                : multiLeaderStyle.getLeaderType();
    }

    /**
     * Gets the leader type defined in this object.
     *
     * @return leader type defined in this object
     */
    @NotNull
    public LeaderType getLeaderType() {
        return leaderType;
    }

    /**
     * Sets the leader type defined in this object.
     *
     * @param leaderType the new leader type
     */
    public void setLeaderType(@NotNull LeaderType leaderType) {
        this.leaderType = leaderType;
    }

    // leaderColor

    /**
     * Gets the leader color to be used. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective leader color
     */
    @NotNull
    public AcColor getEffectiveLeaderColor() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderColor)
                ? leaderColor
                : multiLeaderStyle.getLeaderColor();
    }

    /**
     * Gets the leader color defined in this object.
     *
     * @return leader color defined in this object
     */
    @NotNull
    public AcColor getLeaderColor() {
        return leaderColor;
    }

    /**
     * Sets the leader color defined in this object.
     *
     * @param leaderColor the new leader color
     */
    public void setLeaderColor(@NotNull AcColor leaderColor) {
        this.leaderColor = leaderColor;
    }

    // leaderLineType

    /**
     * Gets the leader line type to be used. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective leader line type
     */
    @NotNull
    public AcLineType getEffectiveLeaderLineType() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderLineType)
                ? leaderLineType
                : multiLeaderStyle.getLeaderLineType();
    }

    /**
     * Gets the leader line type defined in this object.
     *
     * @return leader line type defined in this object
     */
    @NotNull
    public AcLineType getLeaderLineType() {
        return leaderLineType;
    }

    /**
     * Sets the leader line type defined in this object.
     *
     * @param leaderLineType the new leader line type
     */
    public void setLeaderLineType(@NotNull AcLineType leaderLineType) {
        this.leaderLineType = leaderLineType;
    }

    // leaderLineWeight

    /**
     * Gets the leader line weight to be used. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective leader line weight
     */
    public short getEffectiveLeaderLineWeight() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderLineWeight)
                ? leaderLineWeight
                : multiLeaderStyle.getLeaderLineWeight();
    }

    /**
     * Gets the leader line weight defined in this object.
     *
     * @return leader line weight defined in this object
     */
    public short getLeaderLineWeight() {
        return leaderLineWeight;
    }

    /**
     * Sets the leader line weight defined in this object.
     *
     * @param leaderLineWeight the new leader line weight
     */
    public void setLeaderLineWeight(short leaderLineWeight) {
        this.leaderLineWeight = leaderLineWeight;
    }

    // isWithLanding

    /**
     * Determines whether leaders are to have a landing. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return whether leaders are to have a horizontal line after the last leader line segment pointing to the text or block
     */
    public boolean isEffectivelyWithLanding() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.Landing)
                ? withLanding
                : multiLeaderStyle.isWithLanding();
    }

    /**
     * Determines whether leaders are to have a landing defined in this object.
     *
     * @return leaders are to have a horizontal line after the last leader line segment pointing to the text or block
     */
    public boolean isWithLanding() {
        return withLanding;
    }

    /**
     * Sets whether leaders are to have a landing defined in this object.
     *
     * @param withLanding the new value
     */
    public void setWithLanding(boolean withLanding) {
        this.withLanding = withLanding;
    }

    // landingGap - by multiLeaderStyle only

    /**
     * Gets the gap between last leader point and the content
     *
     * @return gap
     */
    public double getEffectiveLandingGap() {
        // Has no override flag of its own; always read from the style.
        return multiLeaderStyle.getLandingGap();
    }

    // isWithDogLeg

    /**
     * Determines whether leaders are to have a dogleg. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return whether leaders are to have a dogleg
     */
    public boolean isEffectivelyWithDogLeg() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.DogLeg)
                ? withDogLeg
                : multiLeaderStyle.isWithDogLeg();
    }

    /**
     * Determines whether leaders are to have a dogleg defined in this object.
     *
     * @return leaders are to have a dogleg
     */
    public boolean isWithDogLeg() {
        return withDogLeg;
    }

    /**
     * Sets whether leaders are to have a dogleg defined in this object.
     *
     * @param withDogLeg the new value
     */
    public void setWithDogLeg(boolean withDogLeg) {
        this.withDogLeg = withDogLeg;
    }

    // dogLegLength

    /**
     * Gets the length of the doglegs. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective length of the doglegs
     */
    public double getEffectiveDogLegLength() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.DogLegLength)
                ? dogLegLength
                : multiLeaderStyle.getDogLegLength();
    }

    /**
     * Gets the length of the doglegs defined in this object.
     *
     * @return the length of the doglegs defined in this object
     */
    public double getDogLegLength() {
        return dogLegLength;
    }

    /**
     * Sets the length of the doglegs defined in this object.
     *
     * @param dogLegLength the new length of the doglegs
     */
    public void setDogLegLength(double dogLegLength) {
        this.dogLegLength = dogLegLength;
    }

    // leaderArrowHeadBlockHandle

    /**
     * Gets the handle of the block representing the arrow head. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return handle of block representing the arrow head
     */
    @Nullable
    public AcHandle getEffectiveLeaderArrowHeadBlockHandle() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ArrowHeadSymbol)
                ? leaderArrowHeadBlockHandle
                : multiLeaderStyle.getLeaderArrowHeadBlockHandle();
    }

    /**
     * Gets the handle of the block representing the arrow head defined in this object.
     *
     * @return handle of block representing the arrow head defined in this object
     */
    @Nullable
    public AcHandle getLeaderArrowHeadBlockHandle() {
        return leaderArrowHeadBlockHandle;
    }

    /**
     * Sets the handle of the block representing the arrow head defined in this object.
     *
     * @param blockHandle the handle of the block representing the arrow head
     */
    public void setLeaderArrowHeadBlockHandle(@Nullable AcHandle blockHandle) {
        this.leaderArrowHeadBlockHandle = blockHandle;
    }

    /**
     * Sets the block representing the arrow head defined in this object.
     *
     * @param block the block representing the arrow head
     */
    public void setLeaderArrowHeadBlock(@Nullable AcBlock block) {
        if (block == null) {
            setLeaderArrowHeadBlockHandle(null);
        } else {
            AcBlockRecord br = block.getAssociatedBlockRecord();
            if (br == null) throw new InternalError("Block w/o BlockRecord!");
            setLeaderArrowHeadBlockHandle(br.getHandle());
        }
    }


    // leaderArrowHeadSize

    /**
     * Gets the size of the leader arrow head. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective size of the leader arrow head
     */
    public double getEffectiveLeaderArrowHeadSize() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ArrowHeadSize)
                ? leaderArrowHeadSize
                : multiLeaderStyle.getLeaderArrowHeadSize();
    }

    /**
     * Gets the size of the leader head defined in this object.
     *
     * @return the size of the leader head defined in this object
     */
    public double getLeaderArrowHeadSize() {
        return leaderArrowHeadSize;
    }

    /**
     * Sets the size of the leader head defined in this object.
     *
     * @param size the new size of the leader head
     */
    public void setLeaderArrowHeadSize(double size) {
        this.leaderArrowHeadSize = size;
    }

    // contentType


    /**
     * Gets the current content type
     *
     * @return current content type
     */
    @NotNull
    public ContentType getEffectiveContentType() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentType)
                ? contentType
                : multiLeaderStyle.getContentType();
    }

    /**
     * Gets the current content type defined in this object
     *
     * @return current content type defined in this object
     */
    @NotNull
    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Sets the current content type defined in this object
     *
     * @param contentType the new type
     */
    public void setContentType(@NotNull ContentType contentType) {
        this.contentType = contentType;
    }

    // textStyleHandle

    /**
     * Gets the effective text style, if the content type is text.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return the effective text style
     */
    @NotNull
    public AcTextStyle getEffectiveTextStyle() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextStyle)
                ? textStyle
                : multiLeaderStyle.getTextStyle();
    }

    /**
     * Gets the text style defined in this object.
     *
     * @return text style defined in this object
     */
    @NotNull
    public AcTextStyle getTextStyle() {
        return textStyle;
    }

    /**
     * Sets the text style defined in this object.
     *
     * @param style the textstyle
     */
    public void setTextStyle(@NotNull AcTextStyle style) {
        this.textStyle = style;
    }

    // leftAttachment

    /**
     * Gets the attachment type of leaders pointing to text on the left side.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return attachment type of leaders pointing to text on the left side
     */
    @NotNull
    public TextAttachmentType getEffectiveLeftAttachment() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextLeftAttachment)
                ? leftAttachment
                : multiLeaderStyle.getLeftAttachment();
    }

    /**
     * Gets the attachment type of leaders pointing to text on the left side defined in this object.
     *
     * @return attachment type of leaders pointing to text on the left side defined in this object
     */
    @NotNull
    public TextAttachmentType getLeftAttachment() {
        return leftAttachment;
    }

    /**
     * Sets the attachment type of leaders pointing to text on the left side defined in this object.
     *
     * @param attachment the attachment type of leaders pointing to text
     */
    public void setLeftAttachment(@NotNull TextAttachmentType attachment) {
        this.leftAttachment = attachment;
    }

    // rightAttachment

    /**
     * Gets the attachment type of leaders pointing to text on the right side.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return attachment type of leaders pointing to text on the right side
     */
    @NotNull
    public TextAttachmentType getEffectiveRightAttachment() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextRightAttachment)
                ? rightAttachment
                : multiLeaderStyle.getRightAttachment();
    }

    /**
     * Gets the attachment type of leaders pointing to text on the right side defined in this object.
     *
     * @return attachment type of leaders pointing to text on the right side defined in this object
     */
    @NotNull
    public TextAttachmentType getRightAttachment() {
        return rightAttachment;
    }

    /**
     * Sets the attachment type of leaders pointing to text on the right side defined in this object.
     *
     * @param attachment the attachment type of leaders pointing to text
     */
    public void setRightAttachment(@NotNull TextAttachmentType attachment) {
        this.rightAttachment = attachment;
    }

    // textAngleType

    /**
     * Gets the angle type of leader texts.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return angle type of leader texts
     */
    @NotNull
    public TextAngleType getEffectiveTextAngleType() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextAngleType)
                ? textAngleType
                : multiLeaderStyle.getTextAngleType();
    }

    /**
     * Gets the angle type of leader texts defined in this object.
     *
     * @return angle type of leader texts defined in this object
     */
    @NotNull
    public TextAngleType getTextAngleType() {
        return textAngleType;
    }

    /**
     * Sets the angle type of leader texts defined in this object.
     *
     * @param angleType the angle type of leader texts
     */
    public void setTextAngleType(@NotNull TextAngleType angleType) {
        this.textAngleType = angleType;
    }

    // textAdjustmentType

    /**
     * Gets the adjustment type of leader texts.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return adjustment type of leader texts
     */
    @NotNull
    public TextAdjustmentType getEffectiveTextAdjustmentType() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextAdjustment)
                ? textAdjustmentType
                : multiLeaderStyle.getTextAdjustmentType();
    }

    /**
     * Gets the adjustment type of leader texts defined in this object.
     *
     * @return adjustment type of leader texts defined in this object
     */
    @NotNull
    public TextAdjustmentType getTextAdjustmentType() {
        return textAdjustmentType;
    }

    /**
     * Sets the adjustment type of leader texts defined in this object.
     *
     * @param adjustmentType the adjustment type of leader texts
     */
    public void setTextAdjustmentType(@NotNull TextAdjustmentType adjustmentType) {
        this.textAdjustmentType = adjustmentType;
    }

    // textColor

    /**
     * Gets the color of leader texts.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return color of leader texts
     */
    @NotNull
    public AcColor getEffectiveTextColor() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextColor)
                ? textColor
                : multiLeaderStyle.getTextColor();
    }

    /**
     * Gets the color of leader texts defined in this object.
     *
     * @return color of leader texts defined in this object
     */
    @NotNull
    public AcColor getTextColor() {
        return textColor;
    }

    /**
     * Sets the color of leader texts defined in this object.
     *
     * @param textColor the the color of leader texts
     */
    public void setTextColor(@NotNull AcColor textColor) {
        this.textColor = textColor;
    }

    // textHeight - by multiLeaderStyle only

    /**
     * Gets height of the text.
     *
     * @return height of the text
     */
    public double getEffectiveTextHeight() {
        // Has no override flag of its own; always read from the style.
        return multiLeaderStyle.getTextHeight();
    }

    // isWithTextFrame

    /**
     * Determines whether leaders contain a text frame. If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return whether leaders contain a text frame
     */
    public boolean isEffectivelyWithTextFrame() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextFrame)
                ? withTextFrame
                : multiLeaderStyle.isWithTextFrame();
    }

    /**
     * Determines whether leaders contain a text frame defined in this object.
     *
     * @return leaders are to contain a text frame
     */
    public boolean isWithTextFrame() {
        return withTextFrame;
    }

    /**
     * Sets whether leaders contain a text frame defined in this object.
     *
     * @param withTextFrame the new value
     */
    public void setWithTextFrame(boolean withTextFrame) {
        this.withTextFrame = withTextFrame;
    }

    // defaultText - by multiLeaderStyle only

    /**
     * Gets the default text taken from the underlying multiLeaderStyle record.
     *
     * @return the effective default text
     */
    @NotNull
    public String getEffectiveDefaultText() {
        // Has no override flag of its own; always read from the style.
        return multiLeaderStyle.getDefaultText();
    }

    // blockHandle

    /**
     * Gets the handle of the block used by the BLOCK content
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return handle of block used by the BLOCK content
     */
    @Nullable
    public AcHandle getEffectiveBlockHandle() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlock)
                ? blockHandle
                : multiLeaderStyle.getBlockHandle();
    }

    /**
     * Gets the handle of the block used by the BLOCK content defined in this object.
     *
     * @return handle of block used by the BLOCK content defined in this object
     */
    @Nullable
    public AcHandle getBlockHandle() {
        return blockHandle;
    }

    /**
     * Sets the handle of the block used by the BLOCK content defined in this object.
     *
     * @param handle handle of block used by the BLOCK content defined in this object
     */
    public void setBlockHandle(@Nullable AcHandle handle) {
        this.blockHandle = handle;
    }

    // blockColor

    /**
     * Gets the color of the block referenced by the BLOCK content
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return color of the block referenced by the BLOCK content
     */
    @NotNull
    public AcColor getEffectiveBlockColor() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockColor)
                ? blockColor
                : multiLeaderStyle.getBlockColor();
    }

    /**
     * Gets the color of the block referenced by the BLOCK content defined in this object.
     *
     * @return color of the block referenced by the BLOCK content defined in this object
     */
    @NotNull
    public AcColor getBlockColor() {
        return blockColor;
    }

    /**
     * Sets the color of the block referenced by the BLOCK content defined in this object.
     *
     * @param color color of the block referenced by the BLOCK content defined in this object
     */
    public void setBlockColor(@NotNull AcColor color) {
        this.blockColor = color;
    }

    // blockScale

    /**
     * Gets the scale of the block referenced by the BLOCK content
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return scale of the block referenced by the BLOCK content
     */
    @NotNull
    public IVector3D getEffectiveBlockScale() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockScale)
                ? blockScale
                : multiLeaderStyle.getBlockScale();
    }

    /**
     * Gets the scale of the block referenced by the BLOCK content defined in this object.
     *
     * @return scale of the block referenced by the BLOCK content defined in this object
     */
    @NotNull
    public IVector3D getBlockScale() {
        return blockScale;
    }

    /**
     * Sets the scale of the block referenced by the BLOCK content defined in this object.
     *
     * @param scale scale of the block referenced by the BLOCK content defined in this object
     */
    public void setBlockScale(@NotNull IVector3D scale) {
        this.blockScale = scale;
    }

    // blockRotation

    /**
     * Gets the rotation of the block referenced by the BLOCK content
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return rotation of the block referenced by the BLOCK content
     */
    @NotNull
    public Angle getEffectiveBlockRotation() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockRotation)
                ? blockRotation
                : multiLeaderStyle.getBlockRotation();
    }

    /**
     * Gets the rotation of the block referenced by the BLOCK content defined in this object.
     *
     * @return rotation of the block referenced by the BLOCK content defined in this object
     */
    @NotNull
    public Angle getBlockRotation() {
        return blockRotation;
    }

    /**
     * Sets the rotation of the block referenced by the BLOCK content defined in this object.
     *
     * @param blockRotation rotation of the block referenced by the BLOCK content defined in this object
     */
    public void setBlockRotation(@NotNull Angle blockRotation) {
        this.blockRotation = blockRotation;
    }

    // blockAttachmentType

    /**
     * Gets the attachment type of the block referenced by the BLOCK content
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return attachment type of the block referenced by the BLOCK content
     */
    @NotNull
    public ContentAttachmentType getEffectiveBlockAttachmentType() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockAttachment)
                ? blockAttachmentType
                : multiLeaderStyle.getBlockAttachmentType();
    }

    /**
     * Gets the attachment type of the block referenced by the BLOCK content
     * defined in this object.
     *
     * @return attachment type of the block referenced by the BLOCK content
     * defined in this object.
     */
    @NotNull
    public ContentAttachmentType getBlockAttachmentType() {
        return blockAttachmentType;
    }

    /**
     * Sets the attachment type of the block referenced by the BLOCK content
     * defined in this object.
     *
     * @param type attachment type of the block referenced by the BLOCK content
     */
    public void setBlockAttachmentType(@NotNull ContentAttachmentType type) {
        this.blockAttachmentType = type;
    }

    // attachmentDirection

    /**
     * Gets the direction of the text when multiple leaders are
     * attached to the entire MLeader object.
     * <pre>
     * <ul>
     * <li>If the attachment type is horizontal, the leader lines point left and right from the left and right sides of the text frame respectively.</li>
     * <li>If the attachment type is vertical, the leader lines point up and down from the top and bottom of the text frame respectively.</li>
     * </ul>
     * </pre>
     *
     * @return direction of the text
     */
    @NotNull
    public AttachmentDirection getEffectiveAttachmentDirection() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextAttachmentDirection)
                ? attachmentDirection
                : multiLeaderStyle.getAttachmentDirection();
    }

    /**
     * Gets the direction of the text when multiple leaders are
     * attached to the entire MLeader object.
     * <pre>
     * <ul>
     * <li>If the attachment type is horizontal, the leader lines point left and right from the left and right sides of the text frame respectively.</li>
     * <li>If the attachment type is vertical, the leader lines point up and down from the top and bottom of the text frame respectively.</li>
     * </ul>
     * </pre>
     * defined in this object;
     *
     * @return direction of the text defined in this object
     */
    @NotNull
    public AttachmentDirection getAttachmentDirection() {
        return attachmentDirection;
    }

    /**
     * Sets the direction of the text when multiple leaders are
     * attached to the entire MLeader object.
     *
     * @param direction attachment direction of the text
     */
    public void setAttachmentDirection(@NotNull AttachmentDirection direction) {
        this.attachmentDirection = direction;
    }

    // bottomAttachment

    /**
     * Gets the attachment type of the mleader content
     * relative to the mleader landing
     * gap that will display underneath text.
     * <p>
     * This value must be set prior to creating a mleader that has a block_content_type.
     *
     * @return attachment type of the mleader content (under text)
     *
     */
    @NotNull
    public TextAttachmentType getEffectiveBottomAttachment() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextBottomAttachment)
                ? bottomAttachment
                : multiLeaderStyle.getBottomAttachment();
    }

    /**
     * Gets the attachment type of the mleader content
     * relative to the mleader landing
     * gap that will display underneath text.
     * <p>
     * This value must be set prior to creating a mleader that has a block_content_type.
     * defined in this object.
     *
     * @return attachment type of the mleader content (under text) defined in this object
     *
     */
    @NotNull
    public TextAttachmentType getBottomAttachment() {
        return bottomAttachment;
    }

    /**
     * Sets the attachment type of the mleader content
     * relative to the mleader landing
     * gap that will display underneath text.
     * <p>
     * This value must be set prior to creating a mleader that has a block_content_type.
     * defined in this object.
     *
     * @param type attachment type of the mleader content (under text) defined in this object
     */
    public void setBottomAttachment(@NotNull TextAttachmentType type) {
        this.bottomAttachment = type;
    }

    // topAttachment

    /**
     * Gets the attachment type of the mleader content
     * relative to the mleader landing
     * gap that will display above text.
     * <p>
     * This value must be set prior to creating a mleader that has a block_content_type.
     *
     * @return attachment type of the mleader content (above text)
     *
     */
    @NotNull
    public TextAttachmentType getEffectiveTopAttachment() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextTopAttachment)
                ? topAttachment
                : multiLeaderStyle.getTopAttachment();
    }

    /**
     * Gets the attachment type of the mleader content
     * relative to the mleader landing
     * gap that will display above text.
     * <p>
     * This value must be set prior to creating a mleader that has a block_content_type.
     * defined in this object.
     *
     * @return attachment type of the mleader content (above text) defined in this object
     *
     */
    @NotNull
    public TextAttachmentType getTopAttachment() {
        return topAttachment;
    }

    /**
     * Sets the attachment type of the mleader content
     * relative to the mleader landing
     * gap that will display above text.
     * <p>
     * This value must be set prior to creating a mleader that has a block_content_type.
     * defined in this object.
     *
     * @param type attachment type of the mleader content (above text) defined in this object
     */
    public void setTopAttachment(@NotNull TextAttachmentType type) {
        this.topAttachment = type;
    }

    // isAnnotative

    /**
     * Determines whether the MLeader Object is annotative
     *
     * @return whether the current style is annotative
     */
    @Override
    public boolean isAnnotative() {
        return annotative;
    }

    /**
     * Sets the annotative flag
     *
     * @param annotative whether the current style is annotative
     */
    public void setAnnotative(boolean annotative) {
        this.annotative = annotative;
    }

    // arrowHeads

    /**
     * Gets the current arrow heads
     *
     * @return arrow heads
     */
    @NotNull
    public List<ArrowHead> getArrowHeads() {
        // The live list is returned, so callers can edit it directly.
        return arrowHeads;
    }

    // attributes

    /**
     * Gets the current list of attributes.
     *
     * @return attributes list of current attribute infos
     */
    @NotNull
    public List<AttributeInfo> getAttributeInfos() {
        // The live list is returned, so callers can edit it directly.
        return attributeInfos;
    }

    // textDirectionInversed

    /**
     * Determines whether the text is embedded inversely e.g. print backwards
     *
     * @return whether the text is embedded inversely
     */
    public boolean isTextDirectionInversed() {
        return textDirectionInversed;
    }

    /**
     * Sets whether the text is embedded inversely e.g. print backwards
     *
     * @param inversed whether the text is embedded inversely
     */
    public void setTextDirectionInversed(boolean inversed) {
        this.textDirectionInversed = inversed;
    }

    // ipeAlign (internal use only)

    /**
     * Gets the internal value - used for internal AutoCAD purposes only
     * <p>
     * For internal AutoCAD use only.
     *
     * @return internal AutoCAD value
     */
    public short getIpeAlign() {
        return ipeAlign;
    }

    /**
     * Sets the internal value - used for internal AutoCAD purposes only
     * <p>
     * For internal AutoCAD use only.
     *
     * @param ipeAlign internal AutoCAD value
     */
    public void setIpeAlign(short ipeAlign) {
        this.ipeAlign = ipeAlign;
    }

    // textJustification

    /**
     * Gets the text justification to be used.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     * <p>
     * When multileaders are created with a left or right alignment, the
     * text location changes such that attachment always appears on the
     * left or right, regardless of the location of the leader.
     *
     * @return justification
     */
    @NotNull
    public TextJustification getEffectiveTextJustification() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.TextJustification)
                ? textJustification
                : multiLeaderStyle.getTextJustification();
    }

    /**
     * Gets the text justification to be used.
     * <p>
     * When multileaders are created with a left or right alignment, the
     * text location changes such that attachment always appears on the
     * left or right, regardless of the location of the leader.
     *
     * @return justification
     */
    @NotNull
    public TextJustification getTextJustification() {
        return textJustification;
    }

    /**
     * Sets the text justification to be used.
     * <p>
     * When multileaders are created with a left or right alignment, the
     * text location changes such that attachment always appears on the
     * left or right, regardless of the location of the leader.
     *
     * @param justification text justification
     */
    public void setTextJustification(@NotNull TextJustification justification) {
        this.textJustification = justification;
    }

    // scaleFactor

    /**
     * Gets the scale to be used.
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return scale
     */
    public double getEffectiveScaleFactor() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.Scale)
                ? scaleFactor
                : multiLeaderStyle.getScaleFactor();
    }

    /**
     * Gets the scale defined in this object.
     *
     * @return scale defined in this object.
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the scale defined in this object.
     *
     * @param scaleFactor the new scale
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    // leaderExtendedToText

    /**
     * Determines whether to extend the leaderline if the MTEXT location is farther
     * to the left and the leaderline ends on the right, or extends the leaderline if
     * the MTEXT location is farther to the right and the leaderline ends on the left.
     * <p>
     * This property is version-specific and only applies to AutoCAD-2013 and newer drawings.
     * <p>
     * If the property override flag is not
     * set, the value taken from the underlying multiLeaderStyle record.
     *
     * @return whether to extend the leaderline if necessary
     */
    public boolean isEffectivelyLeaderExtendedToText() {
        return propertyOverrideFlags.isSet(PropertyOverrideFlags.ExtendLeaderToText)
                ? leaderExtendedToText
                : multiLeaderStyle.isExtendingLeaderToText();
    }

    /**
     * Determines whether to extend the leaderline if the MTEXT location is farther
     * to the left and the leaderline ends on the right, or extends the leaderline if
     * the MTEXT location is farther to the right and the leaderline ends on the left.
     * <p>
     * Ths property is version-specific and only applies to AutoCAD-2013 and newer drawings.
     *
     * @return whether to extend the leaderline if necessary
     */
    public boolean isLeaderExtendedToText() {
        return leaderExtendedToText;
    }

    /**
     * Sets whether to extend the leaderline if the MTEXT location is farther
     * to the left and the leaderline ends on the right, or extends the leaderline if
     * the MTEXT location is farther to the right and the leaderline ends on the left.
     * <p>
     * Ths property is version-specific and only applies to AutoCAD-2013 and newer drawings.
     *
     * @param leaderExtendedToText whether to extend the leaderline if necessary
     */
    public void setLeaderExtendedToText(boolean leaderExtendedToText) {
        this.leaderExtendedToText = leaderExtendedToText;
    }

    //
    // Other methods
    //

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        // Only groups inside the AcDbMLeader subclass section are handled here; everything else
        // goes to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            StackedDxfIOInterface stackedIO = StackedIOHelper.getActiveReader(state);
            // While a stacked reader such as the context data block is active, every group is
            // delegated to it until that reader pops itself.
            if (stackedIO != null) return stackedIO.setGroup(code, value, state);

            switch (code) {
                case 10:
                case 20:
                case 30:
                    blockScale = CoordHelper.set(blockScale, code, value);
                    return true;
                case 41:
                    dogLegLength = value;
                    return true;
                case 42:
                    leaderArrowHeadSize = value;
                    return true;
                case 43:
                    blockRotation = Angle.radians(value);
                    return true;
                case 44:
                    // Groups 44, 177 and 302 fill the attribute info most recently started by a
                    // 330 group; when none exists, they fall through to the superclass.
                    if (!attributeInfos.isEmpty()) {
                        attributeInfos.get(attributeInfos.size() - 1).attributeWidth = value;
                        return true;
                    }
                    break;
                case 45:
                    scaleFactor = value;
                    return true;
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            StackedDxfIOInterface stackedIO = StackedIOHelper.getActiveReader(state);
            if (stackedIO != null) return stackedIO.setGroup(code, value, state);
            switch (code) {
                case 170:
                    leaderType = LeaderType.fromInternal(value, LeaderType.Straight);
                    return true;
                case 171:
                    leaderLineWeight = value;
                    return true;
                case 172:
                    // An unknown content type falls back to MText, unlike the constructor default
                    // of None.
                    contentType = ContentType.fromInternal(value, ContentType.MText);
                    return true;
                case 173:
                    leftAttachment = TextAttachmentType.fromInternal(value, TextAttachmentType.TopOfTopLine);
                    return true;
                case 174:
                    textAngleType = TextAngleType.fromInternal(value, TextAngleType.LikeLeader);
                    return true;
                case 175:
                    // Unknown values keep the current setting rather than a fixed default.
                    textAdjustmentType = TextAdjustmentType.fromInternal(value, textAdjustmentType);
                    return true;
                case 176:
                    blockAttachmentType = ContentAttachmentType.fromInternal(value, ContentAttachmentType.ContentExtents);
                    return true;
                case 177:
                    if (!attributeInfos.isEmpty()) {
                        attributeInfos.get(attributeInfos.size() - 1).index = value;
                        return true;
                    }
                    break;
                case 178:
                    ipeAlign = value;
                    return true;
                case 179:
                    textJustification = TextJustification.fromInternal(value, textJustification);
                    return true;
                case 270:
                    version = value;
                    return true;
                case 271:
                    attachmentDirection = AttachmentDirection.fromInternal(value, attachmentDirection);
                    return true;
                case 272:
                    bottomAttachment = TextAttachmentType.fromInternal(value, bottomAttachment);
                    return true;
                case 273:
                    topAttachment = TextAttachmentType.fromInternal(value, topAttachment);
                    return true;
                case 290:
                    withLanding = value != 0;
                    return true;
                case 291:
                    withDogLeg = value != 0;
                    return true;
                case 292:
                    withTextFrame = value != 0;
                    return true;
                case 293:
                    annotative = value != 0;
                    return true;
                case 294:
                    textDirectionInversed = value != 0;
                    return true;
                case 295:
                    leaderExtendedToText = value != 0;
                    return true;
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            StackedDxfIOInterface stackedIO = StackedIOHelper.getActiveReader(state);
            if (stackedIO != null) return stackedIO.setGroup(code, value, state);
            switch (code) {
                case 300:
                    // Opens the nested context data section; the following groups go to
                    // contextData until its end marker is read.
                    if ("CONTEXT_DATA{".equalsIgnoreCase(value.trim())) {
                        StackedIOHelper.pushActiveReader(state, contextData);
                        return true;
                    }
                    break;
                case 302:
                    if (!attributeInfos.isEmpty()) {
                        attributeInfos.get(attributeInfos.size() - 1).text = value;
                        return true;
                    }
                    break;
                // Each 330 group starts a new attribute info; the attribute is resolved once all
                // handles are known.
                case 330: {
                    AttributeInfo info = new AttributeInfo();
                    attributeInfos.add(info);
                    state.addHandleResolver(AcHandle.parseHandle(value), h -> info.attribute = h.getObjectAs(AcAttributeDefinition.class));
                    return true;
                }
                case 340:
                    state.addHandleResolver(AcHandle.parseHandle(value), h -> multiLeaderStyle = h.getObjectAs(AcMLeaderStyle.class));
                    return true;
                case 341:
                    state.addHandleResolver(AcHandle.parseHandle(value), h -> {
                        AcLineType lt = h.getObjectAs(AcLineType.class);
                        // An unresolvable line type keeps the current one instead of setting null.
                        if (lt != null) leaderLineType = lt;
                    });
                    return true;
                case 342:
                    state.addHandleResolver(AcHandle.parseHandle(value), h -> leaderArrowHeadBlockHandle = h);
                    return true;
                case 343:
                    state.addHandleResolver(AcHandle.parseHandle(value), h -> {
                        AcTextStyle s = h.getObjectAs(AcTextStyle.class);
                        if (s != null) textStyle = s;
                    });
                    return true;
                case 344:
                    state.addHandleResolver(AcHandle.parseHandle(value), h -> blockHandle = h);
                    return true;
                case 345:
                    // A 345 handle belongs to the arrow head added by the preceding 94 group;
                    // without one, the group falls through to the superclass.
                    if (!arrowHeads.isEmpty()) {
                        ArrowHead arrowHead = arrowHeads.get(arrowHeads.size() - 1);
                        state.addHandleResolver(AcHandle.parseHandle(value), h -> arrowHead.arrowHeadHandle = h);
                        return true;
                    }
                    break;
            }
        } else if (code == 100 && AUTOCAD_CLASS_NAME.equals(value)) {
            // Prepares the reader stack when the subclass marker arrives, before any CONTEXT_DATA
            // section can push to it.
            StackedIOHelper.initStack(state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            StackedDxfIOInterface stackedIO = StackedIOHelper.getActiveReader(state);
            if (stackedIO != null) return stackedIO.setGroup(code, value, state);
            switch (code) {
                case 90:
                    propertyOverrideFlags = PropertyOverrideFlags.fromInternal(value);
                    return true;
                case 91:
                    leaderColor = AcColor.fromShortcut(value, leaderColor);
                    return true;
                case 92:
                    textColor = AcColor.fromShortcut(value, textColor);
                    return true;
                case 93:
                    blockColor = AcColor.fromShortcut(value, blockColor);
                    return true;
                case 94: {
                    // Group 94 starts an arrow head whose handle comes from the next 345 group.
                    ArrowHead arrowHead = new ArrowHead(value != 0, null);
                    arrowHeads.add(arrowHead);
                    return true;
                }
                case 95:
                    rightAttachment = TextAttachmentType.fromInternal(value, TextAttachmentType.TopOfTopLine);
                    return true;
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        // Long and binary groups are only delegated to an active stacked reader; this class keeps
        // none of them itself.
        StackedDxfIOInterface stackedIO = StackedIOHelper.getActiveReader(state);
        if (stackedIO != null) return stackedIO.setGroup(code, value, state);
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        StackedDxfIOInterface stackedIO = StackedIOHelper.getActiveReader(state);
        if (stackedIO != null) return stackedIO.setGroup(code, value, state);
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // The context data is read through the reader stack, so its contents are finished here.
        contextData.finishRead(state);
        return super.finishRead(state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Entity versions before ACAD-2000 are not written at all, and only an error is logged.
        if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            Debug.error("No MULTILIEADER in version %0", getVersion());
            return;
        }
        writePreamble(writer, false);
        // The version group 270 is only written for ACAD-2010 and newer, matching
        // collectProperties.
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            writer.writeInt16(270, version);
        }
        // The context data goes directly after the version, enclosed in its start and end groups,
        // which the reader's case 300 relies on.
        writer.write(ObjectContextData.CONTEXT_DATA_START_GROUP);
        contextData.write(writer);
        writer.write(ObjectContextData.CONTEXT_DATA_END_GROUP);
        writer.writeHandle(340, multiLeaderStyle);
        writer.write(90, propertyOverrideFlags);
        writer.writeInt16(170, leaderType.ordinal());
        writer.writeInt32(91, leaderColor.getShortcut());
        writer.writeHandle(341, leaderLineType);
        writer.writeInt16(171, leaderLineWeight);
        writer.write(290, withLanding);
        writer.write(291, withDogLeg);
        writer.writeFloat(41, dogLegLength);
        writer.write(342, leaderArrowHeadBlockHandle, null);
        writer.writeFloat(42, leaderArrowHeadSize, 0.);
        writer.writeInt16(172, contentType.ordinal());
        writer.writeHandle(343, textStyle);
        writer.writeInt16(173, leftAttachment.ordinal());
        // Right attachment is written as a 32-bit group 95, matching the int reader, not as a
        // 16-bit group.
        writer.writeInt32(95, rightAttachment.ordinal());
        writer.writeInt16(174, textAngleType.ordinal());
        writer.writeInt16(175, textAdjustmentType.ordinal());
        writer.writeInt32(92, textColor.getShortcut());
        writer.write(292, withTextFrame);
        writer.write(344, blockHandle, null);
        writer.writeInt32(93, blockColor.getShortcut());

        writer.write(10, blockScale);
        writer.writeFloat(43, blockRotation.radians());

        writer.writeInt16(176, blockAttachmentType.ordinal());
        writer.write(293, annotative);

        // Each arrow head is written as a 94 and 345 pair; the reader relies on that order to link
        // the handle.
        for (ArrowHead a : arrowHeads) {
            writer.write(94, a.defaultArrow);
            writer.write(345, a.arrowHeadHandle);
        }
        // The 330 group must come first for each attribute, since reading starts a new info on it.
        for (AttributeInfo a : attributeInfos) {
            writer.writeHandle(330, a.attribute);
            writer.writeInt16(177, a.index);
            writer.writeFloat(44, a.attributeWidth);
            writer.write(302, a.text);
        }

        writer.write(294, textDirectionInversed);
        writer.writeInt16(178, ipeAlign);
        writer.writeInt16(179, textJustification.getInternalValue());
        writer.writeFloat(45, scaleFactor);
        // Groups 271 to 273 need ACAD-2010, and 295 needs ACAD-2013.
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            writer.writeInt16(271, attachmentDirection.ordinal());
            writer.writeInt16(272, bottomAttachment.ordinal());
            writer.writeInt16(273, topAttachment.ordinal());
            if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                writer.write(295, leaderExtendedToText);
            }
        }

        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> infos) {
        super.collectProperties(infos);
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            infos.accept(ObjectPropertyInfo.get(I18N_TAG_FORMAT_VERSION, version, 270));
        }
        contextData.collectProperties(infos);
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_MULTI_LEADER_STYLE, multiLeaderStyle, multiLeaderStyle, 340));
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_OVERRIDE_FLAGS, propertyOverrideFlags, EnumBitMaskPropertyInfoProvider.rawProvider(propertyOverrideFlags, PropertyOverrideFlags.class), 90));
        // leaderType
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_LEADER_TYPE, getEffectiveLeaderType(), 170));
        // leaderColor
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_LEADER_COLOR, getEffectiveLeaderColor(), 91));
        // leaderLineType
        AcLineType leaderLineType = getEffectiveLeaderLineType();
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_LEADER_LINE_TYPE, leaderLineType, leaderLineType, 341));
        // leaderLineWeight
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_LEADER_LINE_WEIGHT, getEffectiveLeaderLineWeight(), 171));

        // withLanding
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_WITH_LANDING, isEffectivelyWithLanding(), 290));
        // withDogLeg
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_WITH_DOG_LEG, isEffectivelyWithDogLeg(), 291));
        // dogLegLength
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_DOG_LEG_LENGTH, getEffectiveDogLegLength(), 41));

        // arrowHeadBlockHandle
        AcBlock arrowBlock = getEffectiveLeaderArrowHeadBlock();
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_ARROW_BLOCK, arrowBlock, arrowBlock, 342));
        // arrowHeadSize
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_ARROW_HEAD_SIZE, getEffectiveLeaderArrowHeadSize(), 42));

        // contentType
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_CONTENT_TYPE, getEffectiveContentType(), 172));

        // textStyle
        AcTextStyle textStyle = getEffectiveTextStyle();
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_STYLE, textStyle, textStyle, 343));

        // leftAttachment
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_LEFT_ATTACHMENT, getEffectiveLeftAttachment(), 173));
        // rightAttachment
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_RIGHT_ATTACHMENT, getEffectiveRightAttachment(), 95));

        // textAngleType
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_ANGLE_TYPE, getEffectiveTextAngleType(), 174));
        // textAdjustmentType
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_ADJUSTMENT_TYPE, getEffectiveTextAdjustmentType(), 175));
        // textColor
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_COLOR, getEffectiveTextColor(), 92));
        // withTextFrame
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_WITH_TEXT_FRAME, isEffectivelyWithTextFrame(), 292));

        // blockHandle
        AcHandle blockHandle = getEffectiveBlockHandle();
        AcBlockRecord blockRecord = blockHandle != null ? blockHandle.getObjectAs(AcBlockRecord.class) : null;
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK, blockRecord, blockRecord, 344));
        // blockColor
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_COLOR, getEffectiveBlockColor(), 93));
        // blockScale
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_SCALE, getEffectiveBlockScale(), 10, 20, 30));
        // blockRotation
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_ROTATION, getEffectiveBlockRotation(), 43));
        // blockAttachmentType
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_ATTACHMENT_TYPE, getEffectiveBlockAttachmentType(), 176));

        infos.accept(ObjectPropertyInfo.get(I18N_TAG_ANNOTATIVE, annotative, 293));

        // arrow heads
        int arrowNumber = 0;
        for (ArrowHead a : arrowHeads) {
            String tag = I18n.format(I18N_TAG_ARROW_HEAD_1, ++arrowNumber);
            if (a.isDefaultArrow()) {
                infos.accept(ObjectPropertyInfo.getDirect(tag, I18n.getString(I18N_TAG_VALUE_ARROW_HEAD_DEFAULT), 94));
            } else {
                AcHandle handle = a.getArrowHeadHandle();
                if (handle != null) {
                    AcHandledObject object = handle.getObject();
                    infos.accept(ObjectPropertyInfo.getDirect(tag, object, object, 94, 345));
                } else {
                    Debug.error("non-default arrow head handle of %0 is null!", this);
                }
            }
        }

        // attributes
        for (AttributeInfo a : attributeInfos) {
            String ind = I18n.format(I18N_TAG_ATTRIBUTE_NAME_1, a.getIndex());
            infos.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_ATTDEF_1, ind), a.getAttribute(), a.getAttribute(), 330));
            infos.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_ATTRIBUTE_WIDTH_1, ind), a.getAttributeWidth(), 44));
            infos.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_ATTRIBUTE_TEXT_1, ind), a.getText(), 302));
        }

        // textDirectionInversed
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_DIRECTION_INVERSE, isTextDirectionInversed(), 294));
        // ipeAlign
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_IPE_ALIGN, getIpeAlign(), 178));
        // textJustification
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_JUSTIFICATION, getEffectiveTextJustification(), 179));
        // scaleFactor
        infos.accept(ObjectPropertyInfo.get(I18N_TAG_SCALE_FACTOR, getEffectiveScaleFactor(), 45));
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            // attachmentDirection
            infos.accept(ObjectPropertyInfo.get(I18N_TAG_ATTACHMENT_DIRECTION, getEffectiveAttachmentDirection(), 271));
            // bottomAttachment
            infos.accept(ObjectPropertyInfo.get(I18N_TAG_BOTTOM_ATTACHMENT, getEffectiveBottomAttachment(), 272));
            // topAttachment
            infos.accept(ObjectPropertyInfo.get(I18N_TAG_TOP_ATTACHMENT, getEffectiveTopAttachment(), 273));
            if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                // leaderExtendedToText
                infos.accept(ObjectPropertyInfo.get(I18N_TAG_LEADER_EXTENDED_TO_TEXT, isEffectivelyLeaderExtendedToText(), 295));
            }
        }
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_MLEADER;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds,
                          @NotNull Transformation3D transformation,
                          @NotNull RayBoundsHandling infiniteRayHandling,
                          boolean includeHidden) {
        // A null argument means no font load listener is used.
        FormattedProtoTexts f = getTextContentProtoTexts(null);
        if (f != null) {
            f.addBounds(bounds, transformation);
        }

        BlockContentInfo bci = getBlockContentInfo();
        if (bci != null) {
            AcBlock block = bci.getBlock();
            Transformation3D bt = transformation.mult(bci.getBlockInsertionTransformation());
            // The attribute texts also get the block base point transform, while the block bounds
            // do not.
            Transformation3D ct = bt.mult(block.getBasePointTransformation());
            block.addBounds(bounds, bt, infiniteRayHandling, includeHidden);
            for (FormattedProtoTexts p : bci.getAttributeProtoTexts(null)) {
                p.addBounds(bounds, ct);
            }
        }

        for (LeaderInfo leaderInfo : getLeaderInfos()) {
            for (LeaderLineInfo info : leaderInfo.getLeaderLines()) {
                info.getLeaderProtoLine().addContinuousBounds(bounds, transformation);
                ArrowHeadInfo arrowHeadInfo = info.getArrowHeadInfo();
                if (arrowHeadInfo != null) {
                    AcBlock arrowHeadBlock = arrowHeadInfo.getArrowHeadBlock();
                    Transformation3D t = transformation.mult(arrowHeadInfo.getTransformation());
                    if (arrowHeadBlock == null) {
                        // Without a block, a unit standard arrow is bounded under the arrow
                        // transform.
                        GeometryTool.addBounds(bounds, t, AcLeader.getStandardArrowHead(0., 0., 1., Angle.ZERO_RADIANS));
                    } else {
                        arrowHeadBlock.addBounds(bounds, t, infiniteRayHandling, includeHidden);
                    }
                }
            }
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        IVector3D delta = new ImmutableVector3D(dx, dy, dz);
        contextData.setContentBasePoint(contextData.getContentBasePoint().plus(delta));
        MLeaderContextData.TextContent textContent = contextData.getTextContent();
        if (textContent != null) {
            textContent.setLocation(textContent.getLocation().plus(delta));
        }
        MLeaderContextData.BlockContent blockContent = contextData.getBlockContent();
        if (blockContent != null) {
            blockContent.setLocation(blockContent.getLocation().plus(delta));
        }
        for (MLeaderContextData.LeaderNode leaderNode : contextData.getLeaders()) {
            // Moves every stored point, including the last leader point when set, so the geometry
            // shifts as one piece.
            if (leaderNode.isLastLeaderLinePointSet()) leaderNode.setLastLeaderLinePoint(leaderNode.getLastLeaderLinePoint().plus(delta));
            for (MLeaderContextData.LeaderLine leaderLine : leaderNode.getLines()) {
                ListIterator<IPoint3D> iterator = leaderLine.getVertices().listIterator();
                while (iterator.hasNext()) {
                    // Changes the vertex list in place through its iterator.
                    iterator.set(iterator.next().plus(delta));
                }
            }
        }
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> target, S type) {
        target.convert(this, type);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }

    // ==== Other methods ====

    /**
     * Gets the class version (always 2).
     *
     * @return AutoCAD class version of MLeader - 2 in all known versions
     */
    public short getClassVersion() {
        return version;
    }

    /**
     * Sets the class version.
     * <p>
     * The class version should always be 2.
     *
     * @param version class version
     */
    public void setClassVersion(short version) {
        if (version != 2) {
            // Other values are still stored.
            Debug.warn("Setting unexpected MLEADER storage class: %0", version);
        }
        this.version = version;
    }

    /**
     * Reads an attribute info
     *
     * @param reader reader
     *
     * @return attribute info (not <code>null</code>)
     *
     * @throws IOException on parse errors
     */
    @NotNull
    public AttributeInfo readAttributeInfo(@NotNull BitStreamReader reader) throws IOException {
        return new AttributeInfo(reader);
    }

    /**
     * Gets the result of a layout of this object's text contents.
     *
     * @param fontLoadListener a font load listener (may be <code>null</code>)
     * @return a layout or <code>null</code> if no text content is defined
     */
    @Nullable
    public FormattedProtoTexts getTextContentProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
        return getTextContentProtoTexts(contextData, fontLoadListener);
    }

    /**
     * Gets the result of a layout of this object's text contents.
     *
     * @param contextData      context data to be used instead of context data provided by this entity.
     * @param fontLoadListener a font load listener (may be <code>null</code>)
     *
     * @return a layout or <code>null</code> if no text content is defined
     */
    @Nullable
    public FormattedProtoTexts getTextContentProtoTexts(@NotNull MLeaderContextData contextData, @Nullable AcFontLoadListener fontLoadListener) {
        return contentType.isTextual() ? contextData.getTextContentProtoTexts(fontLoadListener) : null;
    }

    /**
     * Gets the context data block content from the context data of this entity.
     *
     * @return block content, or <code>null</code> if it wasn't set
     */
    @Nullable
    public BlockContentInfo getBlockContentInfo() {
        return getBlockContentInfo(contextData);
    }

    /**
     * Gets the context data block content from a context data
     *
     * @param contextData a context data
     *
     * @return block content infos, or <code>null</code> if it wasn't set
     */
    public BlockContentInfo getBlockContentInfo(@NotNull MLeaderContextData contextData) {
        return BlockContentInfo.getBlockContent(this, contextData);
    }

    /**
     * Gets a list of leader infos from the context data of this entity
     *
     * @return list of leader infos
     */
    @NotNull
    public List<LeaderInfo> getLeaderInfos() {
        return getLeaderInfos(this, contextData);
    }

    /**
     * Gets a list of leader infos from context data
     *
     * @param contextData a context data instance
     *
     * @return list of leader infos
     */
    @NotNull
    public List<LeaderInfo> getLeaderInfos(@NotNull MLeaderContextData contextData) {
        return getLeaderInfos(this, contextData);
    }

    /**
     * Gets all context data of this object associated with a scale.
     *
     * @return a map with keys of type {@link AcScale} and values of type {@link AcMLeaderContextData}.
     */
    @NotNull
    public Dict<AcScale, AcMLeaderContextData> getAnnotationScales() {
        return getAnnotationScales(AcMLeaderContextData.class);
    }

    /**
     * Gets all annotation scale setups of this object. This is context data
     * and the scale to which it corresponds.
     * <p>
     * Note that an object may be annotative but lack any associated scales.
     *
     * @return a list of setups or <code>null</code> if object is not annotative.
     */
    @Nullable
    public Countable<AnnotationScaleSetup<AcMLeader, MLeaderContextData>> getAnnotationScaleSetups() {
        // Returns null, not an empty list, for an entity that is not annotative.
        if (!isAnnotative()) {
            // not annotative => no annotation scale setups
            return null;
        }
        AcScale definitionScale = getDefinitionScale();
        if (definitionScale == null) {
            if (isRecomposed()) {
                // "original" object => artificial setup with original scale
                AcLayer.AnnotativeRecomposition d = getLayer().getAnnotativeDecompositionSetup();
                // A recomposed entity gets two setups: a default one and one using the
                // decomposition scale.
                if (d != null) return Countable.viewArray(
                        new AnnotationScaleSetup<>(
                                this,
                                d.getOriginalLayer(),
                                contextData
                        ),
                        new AnnotationScaleSetup<>(
                                this,
                                d.getOriginalLayer(),
                                d.getScale(),
                                d.getScale(),
                                IPoint3D.INVALID,
                                contextData
                        )
                );
                // recomposed, but no layer record to condition recomposition => nothing to do
            }
            // object is annotative but has no definition scale => no annotation scale setups
            return null;
        }
        Dict<AcScale, AcMLeaderContextData> annotationScales = getAnnotationScales();
        // If "isAnnotationAlwaysVisible", then the default is included.
        List<AnnotationScaleSetup<AcMLeader, MLeaderContextData>> setups;
        // When always visible, the unscaled default setup comes first.
        if (isAnnotationAlwaysVisible()) {
            setups = new ArrayList<>(annotationScales.size() + 1);
            setups.add(new AnnotationScaleSetup<>(this, contextData));
        } else {
            setups = new ArrayList<>(annotationScales.size());
        }
        Types.map(setups, annotationScales.entries(),
                  scaleMLeaderContextData -> new AnnotationScaleSetup<AcMLeader, MLeaderContextData>(
                          this,
                          scaleMLeaderContextData.getKey(),
                          definitionScale,
                          IPoint3D.INVALID,
                          (MLeaderContextData) ((AnnotationScaleContextData) scaleMLeaderContextData.getValue().getContextData()).getEntityData()
                  ));
        return Countable.viewCollection(setups);
    }

    //
    // Static helper methods
    //

    /**
     * Gets a list of leader infos from an entity and a context data.
     * <p>
     * This gives the user the possibility to manipulate the context data of a multileader.
     *
     * @param mLeader     the multileader entity
     * @param contextData the context data whose lines are to be analyzed
     *
     * @return list of leader infos
     */
    @NotNull
    public static List<LeaderInfo> getLeaderInfos(@NotNull AcMLeader mLeader, @NotNull MLeaderContextData contextData) {
        // Builds one LeaderInfo per leader node, in node order, even when every line of a node is
        // skipped; so the outer list always has the same size as contextData.getLeaders() and may
        // hold LeaderInfos with empty line lists.
        List<MLeaderContextData.LeaderNode> leaders = contextData.getLeaders();
        List<LeaderInfo> outerList = new ArrayList<>(leaders.size());
        for (MLeaderContextData.LeaderNode node : leaders) {
            List<MLeaderContextData.LeaderLine> lines = node.getLines();
            List<LeaderLineInfo> innerList = new ArrayList<>(lines.size());
            for (MLeaderContextData.LeaderLine line : lines) {
                // invisible = do not add
                if (line.getLeaderType(mLeader) == LeaderType.Invisible) continue;
                LeaderLineWrap wrap = new LeaderLineWrap(mLeader, contextData, node, line);
                Indexable<IPoint3D> path = AcLeader.getLeaderPoints(wrap);
                // A line whose computed path is empty yields no LeaderLineInfo at all, so neither
                // an arrow head nor a landing is produced for it.
                if (!path.isEmpty()) {
                    // non-empty line
                    ProtoLine3D leaderProtoLine;
                    // Capacity reserves one slot for the dogleg end vertex, and one more for a
                    // landing extension vertex that the attachment handling below may append.
                    if (node.isDogLegVectorSet()) {
                        leaderProtoLine = new ProtoLine3D(path.size() + 2, mLeader.getUpwardDirection());
                    } else {
                        leaderProtoLine = new ProtoLine3D(path.size() + 1, mLeader.getUpwardDirection());
                    }
                    for (IPoint3D p : path) leaderProtoLine.addVertex(p);
                    // Normalized once here and reused for every dogleg computation below; the
                    // dogleg length itself is applied separately.
                    IVector3D dogLegDir = node.getDogLegVector().getNormalized();
                    List<ProtoLine3D> additionalProtoLines = new LinkedList<>();
                    boolean dogLegFinished = false;

                    if (mLeader.getEffectiveContentType().isTextual()) {
                        // textual content
                        MLeaderContextData.TextContent textContent = contextData.getTextContent();
                        if (textContent != null) {
                            // non-empty text!
                            FormattedProtoTexts texts = textContent.getProtoTexts(null);
                            // The text bounds are measured in the text's own local system, which
                            // is where the left, right, upper and lower tests below are made;
                            // every point built in local coordinates is mapped back with
                            // insertionTransformation.
                            Transformation3D insertionTransformation = texts.getInsertionTransformation();
                            Transformation3D invInsertTrafo = insertionTransformation.getInverse();
                            // The assert only fires when assertions are enabled; otherwise a
                            // singular insertion transformation would fail later with a
                            // NullPointerException.
                            assert invInsertTrafo != null;
                            BoundingBox3D bounds = new BoundingBox3D();
                            texts.addBounds(bounds, invInsertTrafo);
                            if (bounds.isValid()) {
                                // rectangle bounds - in local coordinates
                                float margin = -0.2f;
                                double absMargin = textContent.getNominalHeight() * Math.abs(margin);
                                // With a text frame, the bounds grow by the margin on every side
                                // before the corner values are read, so the frame rectangle and
                                // all later attachment points sit on the enlarged box.
                                if (mLeader.isEffectivelyWithTextFrame()) {
                                    ImmutableVector3D absMarginVector = new ImmutableVector3D(absMargin, absMargin, 0.);
                                    IPoint3D vMin = bounds.getMinimalCorner().minus(absMarginVector);
                                    IPoint3D vMax = bounds.getMaximalCorner().plus(absMarginVector);
                                    // Extend bounds to get right landing attachment location
                                    bounds.add(vMin);
                                    bounds.add(vMax);

                                    ProtoLine3D textFrame = new ProtoLine3D(4, mLeader.getUpwardDirection());
                                    // insertionTransformation
                                    textFrame.addVertex(insertionTransformation.multPoint(vMin.getX(), vMin.getY(), 0.));
                                    textFrame.addVertex(insertionTransformation.multPoint(vMax.getX(), vMin.getY(), 0.));
                                    textFrame.addVertex(insertionTransformation.multPoint(vMax.getX(), vMax.getY(), 0.));
                                    textFrame.addVertex(insertionTransformation.multPoint(vMin.getX(), vMax.getY(), 0.));
                                    textFrame.close();
                                    additionalProtoLines.add(textFrame);
                                }
                                IPoint3D textCenter = bounds.getCenter();
                                // The names do not match the values: lowerRightCorner holds the
                                // minimal corner (smallest x and y) and upperLeftCorner the
                                // maximal corner, so "lowerRight" x is the left edge and
                                // "upperLeft" x is the right edge.
                                IPoint3D lowerRightCorner = bounds.getMinimalCorner();
                                IPoint3D upperLeftCorner = bounds.getMaximalCorner();
                                // last leader point in local coordinates
                                IPoint3D hookPointLocal = invInsertTrafo.mult(path.get(path.size() - 1));
                                // A hook point exactly on an edge counts as outside: x equal to
                                // the minimal x is left, x equal to the maximal x is right.
                                boolean isLeft = hookPointLocal.getX() <= lowerRightCorner.getX();
                                boolean isRight = hookPointLocal.getX() >= upperLeftCorner.getX();
                                boolean isOutside = isLeft || isRight;
                                boolean isUpper = false;
                                boolean isLower = false;

                                // now: left / right / upper / lower
                                TextAttachmentType attachmentType = null;
                                if (isLeft) {
                                    // left
                                    attachmentType = mLeader.getEffectiveLeftAttachment();
                                } else if (isRight) {
                                    // right
                                    attachmentType = mLeader.getEffectiveRightAttachment();
                                } else if (mLeader.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                                    // upper & others
                                    isLower = hookPointLocal.getY() <= lowerRightCorner.getY();
                                    isUpper = hookPointLocal.getY() >= upperLeftCorner.getY();
                                    if (isLower) {
                                        // lower
                                        attachmentType = mLeader.getEffectiveBottomAttachment();
                                    } else if (isUpper) {
                                        // upper
                                        attachmentType = mLeader.getEffectiveTopAttachment();
                                    }
                                }
                                // Fallback when no side matched, or for older drawings: the side
                                // is picked by comparing the hook x with the text center, so
                                // exactly one of isLeft and isRight ends up true.
                                if (attachmentType == null) {
                                    // unknown or < ACAD-2013
                                    // -> default = left / right
                                    isLeft = hookPointLocal.getX() <= textCenter.getX();
                                    isRight = !isLeft;
                                    if (isLeft) attachmentType = mLeader.getEffectiveLeftAttachment();
                                    else attachmentType = mLeader.getEffectiveRightAttachment();
                                }
                                // Only BottomLine underlining adds a landing line here, and only
                                // without a text frame; the other underlining kinds add nothing.
                                switch (attachmentType.getUnderlining()) {
                                    case BottomLine:
                                        if (!mLeader.isEffectivelyWithTextFrame()) {
                                            // lower landing
                                            ProtoLine3D bottomLandingLine = new ProtoLine3D(2, mLeader.getUpwardDirection());
                                            double y2;
                                            // snap to the hook point if it is close to the bottom of the text
                                            double twoTexts = 2. * absMargin;
                                            if (Math.abs(lowerRightCorner.getY() - hookPointLocal.getY()) < twoTexts) {
                                                // Close to last point => keep y-value as last point
                                                y2 = hookPointLocal.getY();
                                            } else {
                                                // will use lowerRightCorner.y as lower y value
                                                y2 = lowerRightCorner.getY();
                                            }
                                            bottomLandingLine.addVertex(insertionTransformation.multPoint(lowerRightCorner.getX(), y2, 0.));
                                            bottomLandingLine.addVertex(insertionTransformation.multPoint(upperLeftCorner.getX(), y2, 0.));
                                            additionalProtoLines.add(bottomLandingLine);
                                        }
                                        break;
                                    case None:
                                    case AllLines:
                                    case TopLine:
                                        // no further landing lines
                                }
                                if (node.isDogLegVectorSet()) {
                                    // Dog leg ...
                                    IPoint3D dogLegPointLocal = invInsertTrafo.mult(leaderProtoLine.getOriginalPoints().get(leaderProtoLine.getNrVertices() - 1));
                                    // move the dog leg end point to the attachment location
                                    switch (attachmentType) {
                                        case TopOfTopLine:
                                            if (isLeft) {
                                                dogLegPointLocal = new ImmutablePoint3D(lowerRightCorner.getX() - absMargin, upperLeftCorner.getY(), 0.);
                                            } else if (isRight) {
                                                dogLegPointLocal = new ImmutablePoint3D(upperLeftCorner.getX() + absMargin, upperLeftCorner.getY(), 0.);
                                            } else {
                                                // neither left nor right => top center
                                                dogLegPointLocal = new ImmutablePoint3D(textCenter.getX(), upperLeftCorner.getY(), 0.);
                                            }
                                            break;
                                        case MiddleOfTopLine:
                                            // For middle-of-top-line attachment, a hook point
                                            // under the text and not outside it is sent to the
                                            // bottom center instead of the top.
                                            if (!isOutside && dogLegPointLocal.getY() < lowerRightCorner.getY()) {
                                                dogLegPointLocal = new ImmutablePoint3D(textCenter.getX(), lowerRightCorner.getY() - absMargin, 0.);
                                            } else {
                                                if (isLeft) {
                                                    dogLegPointLocal = new ImmutablePoint3D(lowerRightCorner.getX() - absMargin, upperLeftCorner.getY(), 0.);
                                                } else if (isRight) {
                                                    dogLegPointLocal = new ImmutablePoint3D(upperLeftCorner.getX() + absMargin, upperLeftCorner.getY(), 0.);
                                                } else {
                                                    dogLegPointLocal = new ImmutablePoint3D(textCenter.getX(), upperLeftCorner.getY(), 0.);
                                                }
                                            }
                                            break;
                                        case MiddleOfText:
                                            if (dogLegPointLocal.getX() < lowerRightCorner.getX()) {
                                                dogLegPointLocal = new ImmutablePoint3D(lowerRightCorner.getX() - absMargin, textCenter.getY(), 0.);
                                            } else if (dogLegPointLocal.getX() > upperLeftCorner.getX()) {
                                                dogLegPointLocal = new ImmutablePoint3D(upperLeftCorner.getX() + absMargin, textCenter.getY(), 0.);
                                            } else {
                                                dogLegPointLocal = textCenter;
                                            }
                                            break;
                                        case MiddleOfBottomLine:
                                            dogLegPointLocal = new ImmutablePoint3D(textCenter.getX(), lowerRightCorner.getY(), 0.);
                                            break;
                                        case BottomOfBottomLine:
                                            if (isLeft) {
                                                dogLegPointLocal = new ImmutablePoint3D(lowerRightCorner.getX() - absMargin, lowerRightCorner.getY(), 0.);
                                            } else if (isRight) {
                                                dogLegPointLocal = new ImmutablePoint3D(upperLeftCorner.getX() + absMargin, lowerRightCorner.getY(), 0.);
                                            } else {
                                                dogLegPointLocal = new ImmutablePoint3D(textCenter.getX(), lowerRightCorner.getY(), 0.);
                                            }
                                            break;
                                        case BottomOfBottomTextLineUnderlineTop:
                                        case BottomOfBottomTextLineUnderlineAll:
                                        case BottomOfTopTextLineUnderlineBottom:
                                            if (isLeft) {
                                                // These underline variants attach at the bottom
                                                // corner on the far side from the hook point: left
                                                // hooks use the maximal x, right hooks the minimal
                                                // corner.
                                                dogLegPointLocal = new ImmutablePoint3D(upperLeftCorner.getX(), lowerRightCorner.getY(), 0.);
                                            } else if (isRight) {
                                                dogLegPointLocal = lowerRightCorner;
                                            } else {
                                                dogLegPointLocal = new ImmutablePoint3D(textCenter.getX(), lowerRightCorner.getY(), 0.);
                                            }
                                            break;
                                        case CenterOfText:
                                        case CenterOfTextUnderlineAll:
                                            // Center attachment also uses the opposite edge: a
                                            // right hook takes the minimal x and any other hook
                                            // the maximal x.
                                            if (isRight) {
                                                dogLegPointLocal = new ImmutablePoint3D(lowerRightCorner.getX(), textCenter.getY(), 0.);
                                            } else {
                                                dogLegPointLocal = new ImmutablePoint3D(upperLeftCorner.getX(), textCenter.getY(), 0.);
                                            }
                                            break;
                                    }
                                    // When the hook point already lies on the target there is no
                                    // extension vertex, though the dogleg still counts as
                                    // finished.
                                    IVector3D deltaCorrection = dogLegPointLocal.minus(hookPointLocal);
                                    if (!TrafoUtil.equals(deltaCorrection, IVector3D.ZERO)) {
                                        IVector3D localDogLegVector = invInsertTrafo.mult(dogLegDir).getNormalized();
                                        // Only the part of the correction along the dogleg
                                        // direction is kept, so the extension is a straight run of
                                        // the dogleg. Example: a correction of (3, 1, 0) with a
                                        // dogleg of (1, 0, 0) gives a length of 3 and an extension
                                        // point 3 units along x from the hook.
                                        double planeDogLegLength = deltaCorrection.mult(localDogLegVector);
                                        IPoint3D extensionPointLocal = hookPointLocal.plus(localDogLegVector.mult(planeDogLegLength));
                                        leaderProtoLine.addVertex(insertionTransformation.mult(extensionPointLocal));
                                    }
                                    // Set even when no vertex was added, so the default dogleg
                                    // below is not appended for textual content that has valid
                                    // bounds.
                                    dogLegFinished = true;
                                }
                            }
                        }
                    } else if (mLeader.getEffectiveContentType().isBlock()) {
                        if (node.isDogLegVectorSet()) {
                            boolean dogLegHandlingFinished = false;
                            switch (mLeader.getEffectiveBlockAttachmentType()) {
                                // Only ContentExtents is handled here; any other attachment type
                                // falls through to the block location fallback below.
                                case ContentExtents: {
                                    BoundingBox3D blockContentBounds = new BoundingBox3D();
                                    IPoint3D dogLegStartPoint = leaderProtoLine.getOriginalPoints().get(leaderProtoLine.getNrVertices() - 1);
                                    // Calculate the content bounds in a system whose z axis
                                    // is the dog leg direction, with the dog leg start as origin.
                                    IPoint3D origin = dogLegStartPoint;
                                    // Rotates the dogleg direction onto z so that the content's z
                                    // extent measures the distance along the dogleg from its start
                                    // point.
                                    Matrix3X3 arbitraryZ = new Matrix3X3(AcEntity.getArbitraryAxisTransformation(dogLegDir));
                                    Transformation3D t = arbitraryZ.getTransposed().mult(TrafoUtil.createInverseTranslation3D(origin));
                                    wrap.addAnnotationBounds(blockContentBounds, t);

                                    if (blockContentBounds.isValid()) {
                                        // use the z extent of the bounds which faces the origin
                                        double originZ = blockContentBounds.getCenter().getZ() < 0. ? blockContentBounds.getMaximalCorner().getZ() : blockContentBounds.getMinimalCorner().getZ();
                                        // A zero distance adds no vertex and leaves dogLegFinished
                                        // false, so the generic dogleg of node length is appended
                                        // below instead.
                                        if (originZ != 0.) {
                                            leaderProtoLine.addVertex(origin.plus(dogLegDir.mult(originZ)));
                                            dogLegFinished = true;
                                        }
                                    }
                                    dogLegHandlingFinished = true;
                                }
                                break;
                            }
                            if (!dogLegHandlingFinished) {
                                MLeaderContextData.BlockContent blockContent = contextData.getBlockContent();
                                if (blockContent != null) {
                                    leaderProtoLine.addVertex(blockContent.getLocation());
                                    dogLegFinished = true;
                                }
                            }
                        }
                    }

                    // Applies to every content kind not handled above: the dogleg is added with
                    // the node's own length along the normalized direction.
                    if (node.isDogLegVectorSet() && !dogLegFinished) {
                        // dogleg is set but not appended => add dogleg now
                        IPoint3D lastPoint = leaderProtoLine.getOriginalPoints().get(leaderProtoLine.getNrVertices() - 1);
                        leaderProtoLine.addVertex(lastPoint.plus(dogLegDir.mult(node.getDogLegLength())));
                    }
                    ArrowHeadInfo arrowHeadInfo = null;
                    // A zero arrow size means no arrow head, and getLeaderInfos then leaves
                    // arrowHeadInfo null.
                    double arrowSize = line.getArrowHeadSize(mLeader);
                    if (arrowSize != 0.) {
                        // non-empty arrow
                        List<IPoint3D> wrapVertices = wrap.getVertices();
                        // The arrow direction needs two points: the tip and the vertex before it.
                        // A zero direction, where the two coincide, also yields no arrow head.
                        if (wrapVertices.size() >= 2) {
                            AcBlock arrowBlock = line.getArrowHeadBlock(mLeader);
                            // leader head point
                            IPoint3D pTip = wrapVertices.get(0);
                            IVector3D dir = pTip.minus(wrapVertices.get(1));
                            // the overall scale of the MLEADER scales the arrow size
                            if (!TrafoUtil.equals(IVector2D.ZERO, dir)) {
                                Angle arrowHeadRot = Angle.atan2(dir.getY(), dir.getX());
                                Transformation3D tArrow = TrafoUtil.createTranslation3D(pTip).
                                        mult(TrafoUtil.createZRotation3D(arrowHeadRot)).
                                        mult(TrafoUtil.createScaling3D(arrowSize * contextData.getOverallScale()));
                                arrowHeadInfo = new ArrowHeadInfo(tArrow, arrowBlock);
                            }
                        }
                    }
                    innerList.add(new LeaderLineInfo(leaderProtoLine, additionalProtoLines, arrowHeadInfo, mLeader, line));
                }
            }
            outerList.add(new LeaderInfo(innerList));
        }
        return outerList;
    }

    // ==== Helper classes ====

    /**
     * Leader abstractor
     */
    private static class LeaderLineWrap implements Leader {
        @NotNull
        private final AcMLeader mLeader;
        @NotNull
        private final MLeaderContextData contextData;
        @NotNull
        private final MLeaderContextData.LeaderNode leaderNode;
        @NotNull
        private final MLeaderContextData.LeaderLine leaderLine;
        @NotNull
        private final List<IPoint3D> vertices;
        private final boolean hooklineDirHorizontal;

        public LeaderLineWrap(@NotNull AcMLeader mLeader, @NotNull MLeaderContextData contextData, @NotNull MLeaderContextData.LeaderNode leaderNode, @NotNull MLeaderContextData.LeaderLine leaderLine) {
            this.mLeader = mLeader;
            this.contextData = contextData;
            this.leaderNode = leaderNode;
            this.leaderLine = leaderLine;
            // Capacity allows for the one extra vertex the leader type may append below.
            this.vertices = new ArrayList<>(leaderLine.getVertexCount() + 2);
            this.vertices.addAll(leaderLine.getVertices());
            switch (leaderLine.getLeaderType(mLeader)) {
                case Invisible:
                    throw new IllegalArgumentException("Leaader Type must not be Invisible!");
                case Straight:
                    // add last leader line point
                    if (leaderNode.isLastLeaderLinePointSet()) {
                        this.vertices.add(leaderNode.getLastLeaderLinePoint());
                    }
                    break;
                case Spline:
                    // For splines, the virtual hook point is pushed along the dogleg vector by the
                    // dogleg length, and only when that length is positive.
                    if (leaderNode.isLastLeaderLinePointSet() && leaderNode.getDogLegLength() > 0.) {
                        IPoint3D virtHooklinePoint = leaderNode.getLastLeaderLinePoint();
                        this.vertices.add(virtHooklinePoint.plus(leaderNode.getDogLegVector().mult(leaderNode.getDogLegLength())));
                    }
                    break;
            }
            if (this.vertices.size() > 1) {
                // True when the first segment points along the dogleg vector or is perpendicular
                // to it (a dot product of zero or more).
                hooklineDirHorizontal = this.vertices.get(1).minus(this.vertices.get(0)).mult(leaderNode.getDogLegVector()) >= 0.;
            } else {
                hooklineDirHorizontal = true; // whatever default
            }
        }

        @Override
        public boolean hasVertices() {
            return leaderLine.hasVertices();
        }

        @Override
        public boolean hasArrowHead() {
            return leaderLine.getArrowHeadSize(mLeader) != 0.;
        }

        @Override
        public boolean isSplinePath() {
            return leaderLine.getLeaderType(mLeader) == LeaderType.Spline;
        }

        @Override
        public boolean isHooklineDirHorizontal() {
            return hooklineDirHorizontal;
        }

        @Override
        public boolean hasHookline() {
            // Always false; the dogleg is built from the extra vertices here and by getLeaderInfos
            // instead.
            return false;
        }

        @Override
        public @NotNull List<IPoint3D> getVertices() {
            return vertices;
        }

        @Override
        @NotNull
        public IVector3D getHorizontalDirection() {
            return leaderNode.getDogLegVector();
        }

        @Override
        public @Nullable AcBlock getArrowHeadBlock() {
            return leaderLine.getArrowHeadBlock(mLeader);
        }

        @Override
        public double getEffectiveArrowSize() {
            // the overall scale of the MLEADER scales the arrow size
            return leaderLine.getArrowHeadSize(mLeader) * contextData.getOverallScale();
        }

        /**
         * Gets the bounding box of the annotation
         *
         * @param result    result
         * @param transform transformation
         */
        public void addAnnotationBounds(@NotNull VariableBounds3D result, @NotNull Transformation3D transform) {
            switch (mLeader.getEffectiveContentType()) {
                case Block:
                    BlockContentInfo contentInfo = mLeader.getBlockContentInfo();
                    if (contentInfo != null) contentInfo.addBounds(result, transform);
                    break;
                case MText:
                case Tolerance:
                    FormattedProtoTexts texts = mLeader.getTextContentProtoTexts(null);
                    if (texts != null) texts.addBounds(result, transform);
                    break;
                case None:
                default:
                    // no bounds necessary
                    break;
            }
        }
    }

    /**
     * Arrow head of a leader
     */
    public static class ArrowHead {

        private boolean defaultArrow;
        @Nullable
        private AcHandle arrowHeadHandle;

        public ArrowHead(boolean defaultArrow, @Nullable AcHandle arrowHeadHandle) {
            this.defaultArrow = defaultArrow;
            this.arrowHeadHandle = arrowHeadHandle;
        }

        private ArrowHead(@NotNull ArrowHead source, @NotNull CloneContext context) {
            this.defaultArrow = source.defaultArrow;
            if (source.arrowHeadHandle != null) {
                context.addCloneListener(source.arrowHeadHandle, CloneContext.CloneCreation.SharedCreate,
                        (h, x) -> this.arrowHeadHandle = x);
            }
        }

        public ArrowHead(@NotNull BitStreamReader reader) throws IOException {
            defaultArrow = reader.readBool();

            reader.readHandleAndAddResolver(h -> this.arrowHeadHandle = h);
        }

        public boolean isDefaultArrow() {
            return defaultArrow;
        }

        public void setDefaultArrow(boolean defaultArrow) {
            this.defaultArrow = defaultArrow;
        }

        @Nullable
        public AcHandle getArrowHeadHandle() {
            return arrowHeadHandle;
        }

        public void setArrowHeadHandle(@Nullable AcHandle arrowHeadHandle) {
            this.arrowHeadHandle = arrowHeadHandle;
        }
    }

    /**
     * Attribute of a block content
     */
    public class AttributeInfo implements ProtoTextProvider, SimpleText {
        @Nullable
        private AcAttributeDefinition attribute;
        private short index;
        private double attributeWidth;
        @NotNull
        private String text = "";

        AttributeInfo() {
        }

        /**
         * The attribute must stay set: most SimpleText methods below use it without a null check.
         */
        public AttributeInfo(@NotNull AcAttributeDefinition attribute) {
            this.attribute = attribute;
        }

        private AttributeInfo(@NotNull AttributeInfo source, @NotNull CloneContext context) {
            if (source.attribute != null) {
                context.addCloneListener(source.attribute.getHandle(), CloneContext.CloneCreation.SharedCreate,
                        (h, x) -> this.attribute = x.getObjectAs(AcAttributeDefinition.class));
            }
            this.index = source.index;
            this.attributeWidth = source.attributeWidth;
            this.text = source.text;
        }

        AttributeInfo(@NotNull BitStreamReader reader) throws IOException {
            reader.readHandleAndAddResolver(h -> attribute = h.getObjectAs(AcAttributeDefinition.class));
            text = reader.readVariableText();
            index = reader.readBitShort();
            attributeWidth = reader.readBitDouble();
        }

        @Nullable
        public AcAttributeDefinition getAttribute() {
            return attribute;
        }

        public short getIndex() {
            return index;
        }

        public void setIndex(short index) {
            this.index = index;
        }

        public double getAttributeWidth() {
            return attributeWidth;
        }

        public void setAttributeWidth(double attributeWidth) {
            this.attributeWidth = attributeWidth;
        }

        @NotNull
        public String getText() {
            return text;
        }

        public void setText(@NotNull String text) {
            this.text = text;
        }

        /**
         * Determines if the associated attribute has a multiline extension
         *
         * @return <code>true</code> if the associated attribute has a multiline extension
         *
         * @see AcAttributeDefinition#hasMultilineExtension()
         */
        public boolean hasAttributeWithMultilineExtension() {
            return attribute != null && attribute.hasMultilineExtension();
        }

        @Override
        @NotNull
        public Transformation3D getArbitraryAxisTransformationOrUnity() {
            return attribute.getArbitraryAxisTransformationOrUnity();
        }

        @Override
        @NotNull
        public AcColor getDrawColor() {
            return AcMLeader.this.getEffectiveBlockColor();
        }

        @Nullable
        @Override
        public IPoint3D getAdjust() {
            return attribute.getAdjust();
        }

        @Override
        @NotNull
        public VerticalAdjust getVAdjust() {
            return attribute.getVAdjust();
        }

        @Override
        @NotNull
        public HorizontalAdjust getHAdjust() {
            return attribute.getHAdjust();
        }

        @Override
        @NotNull
        public EnumBitMask<MirrorFlags> getMirror() {
            return attribute.getMirror();
        }

        @Override
        @NotNull
        public AcTextStyle getTextStyle() {
            return attribute.getTextStyle();
        }

        @Override
        @NotNull
        public Angle getSlantAngle() {
            return attribute.getSlantAngle();
        }

        @Override
        public double getAspectRatio() {
            return attribute.getAspectRatio();
        }

        @Override
        @NotNull
        public Angle getRotation() {
            return attribute.getRotation();
        }

        @Override
        @NotNull
        public Drawing getDrawing() {
            return attribute.getDrawing();
        }

        @Override
        @NotNull
        public String getDisplayText() {
            return text;
        }

        @Override
        public double getTextHeight() {
            return attribute.getTextHeight();
        }

        @Override
        @NotNull
        public IPoint3D getInsertionPoint() {
            return attribute.getInsertionPoint();
        }

        @Nullable
        @Override
        public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener fontLoadListener) {
            return TextLayouter.getProtoTextChunks(this, fontLoadListener);
        }

        @Override
        @NotNull
        public Transformation3D getInsertionTransformation(@NotNull ProtoText[] protoTextChunks) {
            return TextLayouter.getInsertionTransformation(this, protoTextChunks);
        }

        @Nullable
        @Override
        public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] protoTextChunks) {
            return null;
        }
    }

    /**
     * Asset class to deliver results of analysis of an Mleader line object
     */
    public static class LeaderLineInfo {
        @NotNull
        private final ProtoLine3D leaderProtoLine;
        @NotNull
        private final AcMLeader mLeader;
        @NotNull
        private final MLeaderContextData.LeaderLine leaderLine;
        @NotNull
        private final List<ProtoLine3D> additionalProtoLines;
        @Nullable
        private final ArrowHeadInfo arrowHeadInfo;

        LeaderLineInfo(@NotNull ProtoLine3D leaderProtoLine, @NotNull List<ProtoLine3D> additionalProtoLines, @Nullable ArrowHeadInfo arrowHeadInfo, @NotNull AcMLeader mLeader, @NotNull MLeaderContextData.LeaderLine leaderLine) {
            this.leaderProtoLine = leaderProtoLine;
            this.additionalProtoLines = additionalProtoLines;
            this.arrowHeadInfo = arrowHeadInfo;
            this.mLeader = mLeader;
            this.leaderLine = leaderLine;
        }

        /**
         * Gets the proto line of this leader.
         *
         * @return trivial leader line
         */
        @NotNull
        public ProtoLine3D getLeaderProtoLine() {
            return leaderProtoLine;
        }

        /**
         * Gets the list of additional leader lines (landing, frame)
         *
         * @return list of additional proto lines (may be empty, but never <code>null</code>)
         */
        @NotNull
        public List<ProtoLine3D> getAdditionalProtoLines() {
            return additionalProtoLines;
        }

        /**
         * Gets the arrow head info
         *
         * @return arrow head info or <code>null</code> if there is no arrow head
         */
        @Nullable
        public ArrowHeadInfo getArrowHeadInfo() {
            return arrowHeadInfo;
        }

        /**
         * Gets the line type of this line
         *
         * @return line type (not <code>null</code>)
         */
        @NotNull
        public AcLineType getLineType() {
            return leaderLine.getLineType(mLeader);
        }

        /**
         * Gets the line color of this line
         *
         * @return line color (not <code>null</code>)
         */
        @NotNull
        public AcColor getColor() {
            return leaderLine.getColor(mLeader);
        }

        /**
         * Gets the line weight of this line
         *
         * @return line weight
         */
        public short getLineWeight() {
            return leaderLine.getLineWeight(mLeader);
        }
    }

    /**
     * Arrow head info
     */
    public static class ArrowHeadInfo {
        @NotNull
        private final Transformation3D transformation;
        @Nullable
        private final AcBlock arrowHeadBlock;

        public ArrowHeadInfo(@NotNull Transformation3D transformation, @Nullable AcBlock arrowHeadBlock) {
            this.transformation = transformation;
            this.arrowHeadBlock = arrowHeadBlock;
        }

        /**
         * Gets the transformation which makes the
         * arrow head symbol (block or default block)
         * land on its destination and have the right
         * arrow direction
         *
         * @return transformation
         */
        @NotNull
        public Transformation3D getTransformation() {
            return transformation;
        }

        /**
         * Gets the arrow block, or <code>null</code>
         * if a default block should be used
         *
         * @return arrow block or <code>null</code>
         *
         * @see AcLeader#getStandardArrowHead(double, double, double, Angle)
         */
        @Nullable
        public AcBlock getArrowHeadBlock() {
            return arrowHeadBlock;
        }
    }

    /**
     * Leader information
     */
    public static class LeaderInfo {
        @NotNull
        private final List<LeaderLineInfo> leaderLines;

        LeaderInfo(@NotNull List<LeaderLineInfo> leaderLines) {
            this.leaderLines = leaderLines;
        }

        @NotNull
        public List<LeaderLineInfo> getLeaderLines() {
            // Read-only view; the list underneath still belongs to this info.
            return Collections.unmodifiableList(leaderLines);
        }
    }

    /**
     * Block information
     */
    public static class BlockContentInfo {
        /**
         * Attribute infos whose definition is unresolved are dropped on construction.
         */
        private static final Predicate1<AttributeInfo> VALID_INFO_FILTER = info -> info.attribute != null;

        @NotNull
        private final MLeaderContextData.BlockContent content;
        @NotNull
        private final AcBlock block;
        @NotNull
        private final List<AttributeInfo> attributes;
        @NotNull
        private final AcTextStyle textStyle;

        private BlockContentInfo(@NotNull MLeaderContextData.BlockContent content, @NotNull AcBlock block, @NotNull List<AttributeInfo> attributes, @NotNull AcTextStyle textStyle) {
            this.content = content;
            this.block = block;
            this.attributes = Types.filter(attributes, VALID_INFO_FILTER);
            this.textStyle = textStyle;
        }

        /**
         * Gets the context data block content from the context data of a multi leader
         *
         * @param mLeader the multi leader
         *
         * @return block content infos, or <code>null</code> if it wasn't set
         */
        @Nullable
        static BlockContentInfo getBlockContent(@NotNull AcMLeader mLeader) {
            return getBlockContent(mLeader, mLeader.getContextData());
        }

        /**
         * Gets the context data block content from a multi leader and a context data
         *
         * @param mLeader     the multi leader
         * @param contextData a context data
         *
         * @return block content infos, or <code>null</code> if it wasn't set
         */
        @Nullable
        static BlockContentInfo getBlockContent(@NotNull AcMLeader mLeader, @NotNull MLeaderContextData contextData) {
            // Goes by the entity's own content type, not the effective type.
            if (!mLeader.getContentType().isBlock()) return null;

            MLeaderContextData.BlockContent content = contextData.getBlockContent();
            if (content == null) return null;

            AcBlockRecord blockRecord = content.getBlockRecord();
            if (blockRecord == null) return null;

            AcBlock block = blockRecord.getAssociatedBlock();
            if (block == null) return null;

            return new BlockContentInfo(content, block, mLeader.getAttributeInfos(), mLeader.getTextStyle());
        }

        @NotNull
        public AcBlock getBlock() {
            return block;
        }

        @NotNull
        public Transformation3D getBlockInsertionTransformation() {
            return content.getBlockInsertionTransformation();
        }

        /**
         * Gets the text contents of the attributes of the block
         *
         * @param fontLoadListener font load listener
         *
         * @return attributes proto text contents (may be empty, but never <code>null</code>)
         */
        @NotNull
        public List<FormattedProtoTexts> getAttributeProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
            if (attributes.isEmpty()) return Collections.emptyList();
            List<AttributeInfo> relevantAttributes = new ArrayList<>(attributes);
            // Sorted by index; when the first attribute is multiline and there are several, only
            // the multiline ones are kept.
            relevantAttributes.sort(Comparator.comparingInt(AttributeInfo::getIndex));
            if (relevantAttributes.size() > 1 && relevantAttributes.get(0).hasAttributeWithMultilineExtension()) {
                Types.filterOut(relevantAttributes, attributeInfo -> !attributeInfo.hasAttributeWithMultilineExtension());
            }
            List<FormattedProtoTexts> result = new ArrayList<>(relevantAttributes.size());
            for (AttributeInfo attributeInfo : relevantAttributes) {
                if (attributeInfo.attribute == null) continue;
                AcMText mText = attributeInfo.attribute.getSubstituteText();
                if (mText != null) {
                    // Changes the shared substitute text of the definition.
                    mText.setText(attributeInfo.getText());
                    result.add(new FormattedProtoTexts(mText, mText.getSimplifiedText(), fontLoadListener));
                } else {
                    result.add(new FormattedProtoTexts(attributeInfo, TextLayouter.getSimplifiedTextFromSimpleText(this.textStyle, attributeInfo.getDisplayText()), fontLoadListener));
                }
            }
            return result;
        }

        public void addBounds(@NotNull VariableBounds3D result, @NotNull Transformation3D transform) {
            Transformation3D blockTransform = transform.mult(content.getBlockInsertionTransformation());
            block.addBounds(result, blockTransform);
            for (FormattedProtoTexts f : getAttributeProtoTexts(null)) {
                f.addBounds(result, blockTransform);
            }
        }
    }
}
