/*
 * Holds the settings of a multi-leader style object and moves them between memory, DXF files and
 * other drawings. On reading, the DXF reader calls the setGroup overload that matches each value's
 * type; each overload stores the values whose group codes it knows and hands every other code to
 * the superclass. Handle groups are not resolved at once: they register resolvers on the read
 * state that fill in the referenced line type, text style or block later. The write method emits
 * the groups in a fixed order, and some groups are only written for newer file versions. The
 * deepCopyFrom method copies plain values and registers clone listeners so that references point
 * at objects of the target drawing. The two nested enums turn the drawing-order codes into a
 * strategy that orders a pair of items.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Pair;
import de.torrino.geom.Angle;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * This class implements the APPLICATION="ACDB_MLEADERSTYLE_CLASS" style objects for multi leaders.
 * It contains properties for styling multi leader.
 *
 * @see AcMLeader
 */
public class AcMLeaderStyle extends AcNamedObject<AcMLeaderStyle>
{
    /**
     * The DXF entry name for the MLEADERSTYLE style
     */
    public static final String DXF_RECORD_NAME = "MLEADERSTYLE";
    /**
     * The AutoCAD class name for the multi-leader style
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMLeaderStyle";

    static final String APPLICATION = "ACDB_MLEADERSTYLE_CLASS";

    /**
     * "ACAD_MLEADERVER"
     */
    public static final String APPID_MLEADER_VERSION = "ACAD_MLEADERVER";

    /**
     * The name of the "Standard" multi leader style.
     */
    public static final String NAME_STANDARD = "Standard";

    /**
     * The name of the "Annotative" multi leader style.
     */
    public static final String NAME_ANNOTATIVE = "Annotative";

    /**
     * Capability flags of this object.
     */
    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS;


    static {
        // Assigned in a static initializer; being static and final, the one mask is shared by
        // every instance of this style.
        CAPABILITY_FLAGS = CapabilityFlags.FLAGS_4095;
    }


    /**
     * Format version code; write outputs it as group 179 only for 2010 and newer, it is read back
     * from group 179, and setFormatVersion narrows ints to short.
     */
    private short version = 2;

    @NotNull
    private AcMLeader.ContentType contentType;       // 170
    @NotNull
    private GlobalDrawingOrder globalDrawingOrder;   // 171
    @NotNull
    private LeaderDrawingOrder leaderDrawingOrder;   // 172
    /**
     * Defaults to 2 in the constructor; it is written as a 32-bit group and is read without any
     * range check.
     */
    private int maxLeaderSegmentPoints;                   // 90
    @NotNull
    private Angle firstSegmentAngle;                // 40
    @NotNull
    private Angle secondSegmentAngle;               // 41
    @NotNull
    private AcMLeader.LeaderType leaderType;         // 173
    @NotNull
    private AcColor leaderColor;                     // 91
    @NotNull
    private AcLineType leaderLineType;              // 340
    /**
     * Stored as a short, but read from and written as a 32-bit group, so a read value outside
     * short range wraps around: 40000 becomes 40000 - 65536 = -25536.
     */
    private short leaderLineWeight;                 // 92
    private boolean withLanding;                    // 290
    private double landingGap;                      // 42
    private boolean withDogLeg;                     // 291
    private double dogLegLength;                    // 43
    @NotNull
    private String description;                     // 3
    /**
     * No default is set in the constructor, so this stays null until group 341 resolves, a clone
     * listener fires or the setter assigns it; unlike leaderLineType, the resolver stores the
     * handle without any type check.
     */
    private AcHandle leaderArrowHeadBlockHandle;    // 341
    private double leaderArrowHeadSize;             // 44
    @NotNull
    private String defaultText;                     // 300
    @NotNull
    private AcTextStyle textStyle;                  // 342
    @NotNull
    private AcMLeader.TextAttachmentType leftAttachment;  // 174
    @NotNull
    private AcMLeader.TextAttachmentType rightAttachment; // 178
    @NotNull
    private AcMLeader.TextAngleType textAngleType;        // 175
    @NotNull
    private AcMLeader.TextAdjustmentType textAdjustmentType; // 176
    @NotNull
    private AcColor textColor;                       // 93
    /**
     * Starts equal to leaderArrowHeadSize, because the constructor copies that value instead of
     * using its own literal.
     */
    private double textHeight;                      // 45
    private boolean withTextFrame;                  // 292
    private boolean alwaysAlignTextLeft;            // 297
    /**
     * Also starts equal to leaderArrowHeadSize, so it begins at the same 4 as textHeight.
     */
    private double alignSpace;                      // 46
    private AcHandle blockHandle;                   // 343
    @NotNull
    private AcColor blockColor;                      // 94
    /**
     * Groups 47, 49 and 140 each replace only one coordinate, using CoordHelper.set on the current
     * vector, so a file that sends only X keeps the default Y and Z.
     */
    @NotNull
    private IVector3D blockScale;                   // 47, 49, 140
    private boolean blockScaleEnabled;              // 293
    @NotNull
    private Angle blockRotation;                    // 141
    private boolean blockRotationEnabled;           // 294
    @NotNull
    private AcMLeader.ContentAttachmentType blockAttachmentType;  // 177
    private double scaleFactor;                     // 142
    /**
     * Not set in the constructor, so it starts false; any nonzero group 295 value turns it on.
     */
    private boolean propertyChanged;                // 295
    private boolean annotative;                     // 296
    private double breakGapSize;                    // 143
    /**
     * Written only for 2013 and newer, inside the 2010 block of write, so older output drops this
     * flag without any notice.
     */
    private boolean extendingLeaderToText;          // 298 extend leader to text
    //
    // The following properties are only written for AC2010 and newer
    @NotNull
    private AcMLeader.AttachmentDirection attachmentDirection;    // 271
    @NotNull
    private AcMLeader.TextAttachmentType bottomAttachment;        // 272
    @NotNull
    private AcMLeader.TextAttachmentType topAttachment;           // 273

    /**
     * Constructor.
     *
     * @param drawing the drawing where this style is known
     */
    AcMLeaderStyle(@NotNull final Drawing drawing)
    {
        // Delegates with an empty name; create uses this form to build the copy target in another
        // drawing.
        this("", drawing);
    }

    /**
     * Constructor.
     *
     * @param name    the name of the style
     * @param drawing the drawing where this style is known
     */
    AcMLeaderStyle(@NotNull final String name, @NotNull final Drawing drawing)
    {
        // Field initializers run right after this super call, so version already holds 2 when the
        // steps below use it.
        super(drawing);

        // Only drawings older than 2010 get this extended data entry, because for 2010 and newer
        // the version travels as group 179 in write.
        if (!drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010))
        {
            // Makes sure the application ID exists in the drawing before its name is used as the
            // root of the extended data entry.
            final AcAppId appId = drawing.requireApplicationID(APPID_MLEADER_VERSION);
            // Builds a root entry that carries one 16-bit group 1070 holding the current version,
            // which is 2 at this point.
            new RootExtendedDataEntry(appId.getName()).addSubEntry(
                    new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070, version)));
        }

        // Fills the group 3 description field, which is kept apart from the object's name:
        // getDescription and setDescription work on the name instead.
        description = name;

        leaderType = AcMLeader.LeaderType.Straight;
        leaderColor = AcColor.BYBLOCK_COLOR;
        // Taken from the drawing, so the constructor needs the drawing's ByBlock line type to
        // exist already.
        leaderLineType = drawing.getByBlockLineType();
        // Stored as it stands and written back as group 92.
        leaderLineWeight = -2;

        withLanding = true;
        landingGap = 2;
        withDogLeg = true;
        dogLegLength = 8;
        leaderArrowHeadSize = 4;

        contentType = AcMLeader.ContentType.MText;
        textStyle = drawing.getDefaultTextStyle();
        leftAttachment = AcMLeader.TextAttachmentType.MiddleOfTopLine;
        rightAttachment = AcMLeader.TextAttachmentType.MiddleOfTopLine;
        textAngleType = AcMLeader.TextAngleType.Horizontal;
        blockAttachmentType = AcMLeader.ContentAttachmentType.ContentExtents;

        textColor = AcColor.BYBLOCK_COLOR;
        // textHeight and alignSpace both copy the arrow head size set above, so changing that
        // default also changes these two unless they are given their own values.
        textHeight = leaderArrowHeadSize;
        withTextFrame = false;
        alwaysAlignTextLeft = false;
        alignSpace = leaderArrowHeadSize;
        blockColor = AcColor.BYBLOCK_COLOR;
        blockScale = IVector3D.DEFAULT_SCALE;
        blockRotation = Angle.ZERO_RADIANS;

        textAdjustmentType = AcMLeader.TextAdjustmentType.Left;

        attachmentDirection = AcMLeader.AttachmentDirection.Horizontal;
        bottomAttachment = AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll;
        topAttachment = AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll;

        // Every enum field gets a value here, which keeps the @NotNull promise before any DXF
        // group or copy can replace it.
        globalDrawingOrder = GlobalDrawingOrder.LeaderFirst;
        leaderDrawingOrder = LeaderDrawingOrder.HeadFirst;

        maxLeaderSegmentPoints = 2;
        firstSegmentAngle = Angle.ZERO_RADIANS;
        secondSegmentAngle = Angle.ZERO_RADIANS;

        scaleFactor = 1;
        defaultText = "";
        blockScaleEnabled = true;
        blockRotationEnabled = true;

        // The remaining fields (propertyChanged, annotative, extendingLeaderToText, the two
        // handles) keep Java's defaults of false or null.
        breakGapSize = 3.75;
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext cloneContext)
    {
        // The superclass copies its own state first; after that the source is cast, which assumes
        // the caller only ever passes another AcMLeaderStyle.
        super.deepCopyFrom(source, cloneContext);
        final AcMLeaderStyle obj = (AcMLeaderStyle) source;
        version = obj.version;

        description = obj.description;
        leaderType = obj.leaderType;
        leaderColor = obj.leaderColor;
        // The line type belongs to the source drawing, so the target drawing's default line type
        // is passed to the deep clone and the callback replaces the field once the clone of the
        // real line type exists.
        leaderLineType = obj.leaderLineType.getDeepClone(cloneContext.getTargetDrawing().getDefaultLineType(), cloneContext, CloneContext.CloneCreation.SharedCreate, r -> leaderLineType = r);
        leaderLineWeight = obj.leaderLineWeight;
        withLanding = obj.withLanding;
        withDogLeg = obj.withDogLeg;
        dogLegLength = obj.dogLegLength;
        // Only non-null handles get a listener; when the source has no arrow block, this copy
        // keeps whatever arrow handle it already held.
        if (obj.leaderArrowHeadBlockHandle != null)
        {
            cloneContext.addCloneListener(obj.leaderArrowHeadBlockHandle, CloneContext.CloneCreation.SharedCreate, (h, target) -> leaderArrowHeadBlockHandle = target);
        }
        leaderArrowHeadSize = obj.leaderArrowHeadSize;

        contentType = obj.contentType;
        // The default text style fills the field first so that it is never null, even if the
        // listener below never fires or rejects its target.
        textStyle = cloneContext.getTargetDrawing().getDefaultTextStyle();
        // Once the source text style has been cloned, the listener swaps it in; a target that is
        // not an AcTextStyle is logged and the default stays.
        cloneContext.addCloneListener(obj.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate, (h, target) -> {
            final AcTextStyle style = target.getObjectAs(AcTextStyle.class);
            if (style == null)
            {
                Debug.error("Not a STYLE: %0", target.getObject());
                return;
            }
            textStyle = style;
        });
        leftAttachment = obj.leftAttachment;
        rightAttachment = obj.rightAttachment;
        textAngleType = obj.textAngleType;
        blockAttachmentType = obj.blockAttachmentType;

        // Colors, scale vectors and angles are shared by reference rather than cloned; the code
        // assigns them directly.
        textColor = obj.textColor;
        withTextFrame = obj.withTextFrame;
        // Block content works the same way as the arrow block: a listener fills blockHandle once
        // the block has been cloned in the target drawing.
        if (obj.blockHandle != null)
        {
            cloneContext.addCloneListener(obj.blockHandle, CloneContext.CloneCreation.SharedCreate, (h, target) -> blockHandle = target);
        }
        blockColor = obj.blockColor;
        blockScale = obj.blockScale;
        blockRotation = obj.blockRotation;

        textAdjustmentType = obj.textAdjustmentType;

        attachmentDirection = obj.attachmentDirection;
        bottomAttachment = obj.bottomAttachment;
        topAttachment = obj.topAttachment;

        globalDrawingOrder = obj.globalDrawingOrder;
        leaderDrawingOrder = obj.leaderDrawingOrder;

        maxLeaderSegmentPoints = obj.maxLeaderSegmentPoints;
        firstSegmentAngle = obj.firstSegmentAngle;
        secondSegmentAngle = obj.secondSegmentAngle;
        landingGap = obj.landingGap;

        defaultText = obj.defaultText;
        textHeight = obj.textHeight;
        alwaysAlignTextLeft = obj.alwaysAlignTextLeft;
        alignSpace = obj.alignSpace;
        blockScaleEnabled = obj.blockScaleEnabled;
        blockRotationEnabled = obj.blockRotationEnabled;
        scaleFactor = obj.scaleFactor;
        // propertyChanged, annotative and the 2010 fields are copied as values, so the copy writes
        // the same override and version-dependent groups as the source.
        propertyChanged = obj.propertyChanged;

        annotative = obj.annotative;
        breakGapSize = obj.breakGapSize;
        extendingLeaderToText = obj.extendingLeaderToText;
    }

    @Override
    protected void collectReferences(@NotNull final HandleCollector collector)
    {
        // Adds the four objects this style refers to on top of the superclass references; the two
        // block handles may be null when no block was read or set.
        super.collectReferences(collector);
        collector.add(leaderLineType);
        collector.add(leaderArrowHeadBlockHandle);
        collector.add(textStyle);
        collector.add(blockHandle);
    }

    /**
     * Returns null for every drawing, so no existing style in a drawing is ever reported as the
     * same object as this one.
     */
    @Nullable
    @Override
    public AcMLeaderStyle getSameObject(@NotNull final Drawing drawing)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    protected AcMLeaderStyle create(@NotNull Drawing targetDrawing)
    {
        // Builds an empty-named style in the target drawing; it runs the normal constructor, so a
        // target drawing older than 2010 also gets the version extended data step.
        return new AcMLeaderStyle(targetDrawing);
    }

    @Override
    @NotNull
    public String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(@NotNull AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Every file version gets the class registration for this style; the version argument is not
     * consulted.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version)
    {
        return true;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * String groups: 3 and 300 are stored at once, while the handle groups 340 to 343 only
     * register resolvers, because the objects they point to may appear later in the file.
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String str, @NotNull DxfReadState state)
    {
        switch (groupCode)
        {
            case 3:
                description = str;
                return true;

            // [0/H] Leader line type ID (hard pointer)
            case 340:
                // Resolves later; a handle that points at something other than a line type is
                // ignored, so the ByBlock default from the constructor stays.
                state.addHandleResolver(AcHandle.parseHandle(str), h -> {
                    final AcLineType type = h.getObjectAs(AcLineType.class);
                    if (type != null)
                    {
                        leaderLineType = type;
                    }
                });
                return true;

            // [0/H] Arrow head BLOCK id (hard pointer)
            case 341:
                // Stores the resolved handle as it is; unlike 340 and 342, there is no check of
                // what kind of object it points to.
                state.addHandleResolver(AcHandle.parseHandle(str), target -> leaderArrowHeadBlockHandle = target);
                return true;

            // [0/H] MTEXT attachment style ID (hard pointer)
            case 342:
                // Same pattern as 340: only an AcTextStyle target replaces the drawing's default
                // text style set in the constructor.
                state.addHandleResolver(AcHandle.parseHandle(str), h -> {
                    final AcTextStyle style = h.getObjectAs(AcTextStyle.class);
                    if (style != null)
                    {
                        textStyle = style;
                    }
                });
                return true;

            // [0/H]Block content handle ID (hard pointer)
            case 343:
                state.addHandleResolver(AcHandle.parseHandle(str), target -> blockHandle = target);
                return true;

            // Default content string
            case 300:
                defaultText = str;
                return true;
        }
        // A return value of true marks the group as used; codes not listed here, such as the name
        // or owner groups, go to the superclass.
        return super.setGroup(groupCode, str, state);
    }

    @Override
    public boolean setGroup(short groupCode, double df, @NotNull DxfReadState state)
    {
        // Double groups: angles come in as radians and are wrapped into Angle objects, and write
        // turns them back with radians(), so the values round-trip unchanged.
        switch (groupCode)
        {
            // [1/R] Angle of the dogleg directions for leader line segment 1
            case 40:
                firstSegmentAngle = Angle.radians(df);
                return true;
            // [1/R] Angle of the dogleg directions for leader line segment 2
            case 41:
                secondSegmentAngle = Angle.radians(df);
                return true;
            // [1/R] Landing gap size
            case 42:
                landingGap = df;
                return true;
            // [1/R] Dogleg length
            case 43:
                dogLegLength = df;
                return true;
            // [1R] ARROWHEAD SIZE
            case 44:
                leaderArrowHeadSize = df;
                return true;
            // [1R] DEFAULT MTEXT CONTENTS HEIGHT
            case 45:
                textHeight = df;
                return true;
            // [1R] Align space
            case 46:
                alignSpace = df;
                return true;
            // [1/R] Scale X
            case 47:
                // The three scale cases each rebuild the vector with one new coordinate, so their
                // order in the file does not matter.
                blockScale = CoordHelper.set(blockScale, Coordinate.X, df);
                return true;
            // [1/R] Scale y
            case 49:
                blockScale = CoordHelper.set(blockScale, Coordinate.Y, df);
                return true;
            // [1/R] Scale z
            case 140:
                blockScale = CoordHelper.set(blockScale, Coordinate.Z, df);
                return true;
            // [1/R] Rotation angle of block content
            case 141:
                blockRotation = Angle.radians(df);
                return true;
            // [1/R] Property override scale factor
            case 142:
                scaleFactor = df;
                return true;
            // [1/R] Break gap size
            case 143:
                breakGapSize = df;
                return true;
        }
        // Unknown double codes fall through to the superclass, which decides whether the group is
        // consumed.
        return super.setGroup(groupCode, df, state);
    }

    @Override
    public boolean setGroup(short groupCode, short si1, @NotNull DxfReadState state)
    {
        // Short groups: every enum is decoded by ordinal, because write stores enum.ordinal(), so
        // reordering the constants of any of these enums changes what existing files mean.
        switch (groupCode)
        {
            // [2/I]Default content type
            case 170:
                // The current value is passed as the fallback to fromInternal, so a code the enum
                // cannot map does not leave the field null.
                contentType = AcMLeader.ContentType.fromInternal(si1, contentType);
                return true;
            // [2/I]Specifies the global drawing order
            case 171:
                globalDrawingOrder = GlobalDrawingOrder.fromInternal(si1, globalDrawingOrder);
                return true;
            // [2/I]Specifies the drawing order for a multileader object
            case 172:
                leaderDrawingOrder = LeaderDrawingOrder.fromInternal(si1, leaderDrawingOrder);
                return true;
            // [2/I] Leader line type
            case 173:
                leaderType = AcMLeader.LeaderType.fromInternal(si1, leaderType);
                return true;
            // [2/I] MTEXT attachment point [for left]
            case 174:
                leftAttachment = AcMLeader.TextAttachmentType.fromInternal(si1, leftAttachment);
                return true;
            // [2/I] MTEXT attachment point [for right]
            case 178:
                rightAttachment = AcMLeader.TextAttachmentType.fromInternal(si1, rightAttachment);
                return true;
            // [2/I] MTEXT text angle type
            case 175:
                textAngleType = AcMLeader.TextAngleType.fromInternal(si1, textAngleType);
                return true;
            // [2/I] MTEXT text alignment type
            case 176:
                textAdjustmentType = AcMLeader.TextAdjustmentType.fromInternal(si1, textAdjustmentType);
                return true;
            // [2/I] Block content connection type
            case 177:
                blockAttachmentType = AcMLeader.ContentAttachmentType.fromInternal(si1, blockAttachmentType);
                return true;
            // [2/I] Version number
            case 179:
                // Read without a version check, while write emits group 179 only for 2010 and
                // newer output.
                this.version = si1;
                return true;
            // Text attach direction [for top, bottom]
            case 271:
                // The 2010 groups 271 to 273 are accepted from any file, even though write only
                // emits them for 2010 and newer.
                attachmentDirection = AcMLeader.AttachmentDirection.fromInternal(si1, attachmentDirection);
                return true;
            // Bottom text attachment type
            case 272:
                bottomAttachment = AcMLeader.TextAttachmentType.fromInternal(si1, bottomAttachment);
                return true;
            // Top text attachment type
            case 273:
                topAttachment = AcMLeader.TextAttachmentType.fromInternal(si1, topAttachment);
                return true;

            // [2/H] Enable landing
            case 290:
                // Flag groups count any nonzero value as true, so 1, -1 and 5 all turn the flag
                // on.
                withLanding = (si1 != 0);
                return true;
            // [2/H] Enable dogleg
            case 291:
                withDogLeg = (si1 != 0);
                return true;
            // [2/H] Flag for text frame
            case 292:
                withTextFrame = (si1 != 0);
                return true;
            // [2/S] Enable block content scale
            case 293:
                blockScaleEnabled = (si1 != 0);
                return true;
            // [2/S] Enable block content rotation
            case 294:
                blockRotationEnabled = (si1 != 0);
                return true;
            // Property changed flag -- indicates property overrides
            case 295:
                propertyChanged = (si1 != 0);
                return true;
            case 296:
                annotative = (si1 != 0);
                return true;
            // [2/S] Always left justify MTEXT text
            case 297:
                alwaysAlignTextLeft = (si1 != 0);
                return true;
            // [1/S] Extend leader to text
            case 298:
                extendingLeaderToText = (si1 != 0);
                return true;
        }
        // Short codes not listed above go to the superclass.
        return super.setGroup(groupCode, si1, state);
    }

    @Override
    public boolean setGroup(short groupCode, int int4, @NotNull DxfReadState state)
    {
        // 32-bit groups: the colors are decoded with AcColor.fromShortcut, with the current color
        // as fallback, and write uses getShortcut, so the two form a round trip.
        switch (groupCode)
        {
            // [2/I] Maximum number of points in leader line
            case 90:
                maxLeaderSegmentPoints = int4;
                return true;
            // [2/I] Leader line color
            case 91:
                leaderColor = AcColor.fromShortcut(int4, leaderColor);
                return true;
            // [2/I] Leader line weight
            case 92:
                // The 32-bit value is narrowed to short here, so values outside -32768..32767
                // wrap.
                leaderLineWeight = (short) int4;
                return true;
            // [2/I]MTEXT color
            case 93:
                textColor = AcColor.fromShortcut(int4, textColor);
                return true;
            // [2/I] Block content color
            case 94:
                blockColor = AcColor.fromShortcut(int4, blockColor);
                return true;
        }
        return super.setGroup(groupCode, int4, state);
    }

    /**
     * The style itself handles no 64-bit or binary groups, so both of these overloads pass
     * everything to the superclass.
     */
    @Override
    public boolean setGroup(short groupCode, long long8, @NotNull DxfReadState state)
    {
        return super.setGroup(groupCode, long8, state);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] data, @NotNull DxfReadState state)
    {
        return super.setGroup(groupCode, data, state);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Venial;
    }

    /**
     * Adds Name and Text to the basic flags, since the style carries a user-visible name and
     * string content (description and default text); the DXF variant below returns the same set.
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Text);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException
    {
        // The preamble must come first; this class's groups follow, and the extended data and
        // embedded objects close the record.
        writePreamble(out);
        // Group 179 appears only in 2010 and newer output; older drawings carry the version
        // through the extended data set up in the constructor.
        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010))
        {
            out.writeInt16(179, this.version);
        }

        // Enums are written by ordinal, and the setGroup overloads decode them the same way.
        out.writeInt16(170, contentType.ordinal()); // internal
        out.writeInt16(171, globalDrawingOrder.ordinal()); // internal
        out.writeInt16(172, leaderDrawingOrder.ordinal()); // internal
        out.writeInt32(90, maxLeaderSegmentPoints);
        out.writeFloat(40, firstSegmentAngle.radians());
        out.writeFloat(41, secondSegmentAngle.radians());
        out.writeInt16(173, leaderType.ordinal()); // internal
        out.writeInt32(91, leaderColor.getShortcut());
        // Both writeHandle calls for 340 and 342 rely on the @NotNull line type and text style
        // that the constructor and copy code set up.
        out.writeHandle(340, leaderLineType);
        out.writeInt32(92, leaderLineWeight);
        out.write(290, withLanding);
        out.writeFloat(42, landingGap);
        out.write(291, withDogLeg);
        out.writeFloat(43, dogLegLength);
        out.write(3, description);
        // Passes null as the default value for the optional arrow block handle, which may be null
        // when no arrow block was read or set.
        out.write(341, leaderArrowHeadBlockHandle, null);
        // Passes 0.0 as the default value for the arrow head size.
        out.writeFloat(44, leaderArrowHeadSize, 0.0);
        out.write(300, defaultText);
        out.writeHandle(342, textStyle);
        out.writeInt16(174, leftAttachment.ordinal()); // internal
        out.writeInt16(178, rightAttachment.ordinal()); // internal
        out.writeInt16(175, textAngleType.ordinal()); // internal
        out.writeInt16(176, textAdjustmentType.ordinal()); // internal
        out.writeInt32(93, textColor.getShortcut());
        out.writeFloat(45, textHeight);
        out.write(292, withTextFrame);
        out.write(297, alwaysAlignTextLeft);
        out.writeFloat(46, alignSpace);
        out.write(343, blockHandle, null);
        out.writeInt32(94, blockColor.getShortcut());
        // The scale is split into the three single-coordinate groups that setGroup reads back one
        // at a time.
        out.writeFloat(47, blockScale.getX());
        out.writeFloat(49, blockScale.getY());
        out.writeFloat(140, blockScale.getZ());
        out.write(293, blockScaleEnabled);
        out.writeFloat(141, blockRotation.radians());
        out.write(294, blockRotationEnabled);
        out.writeInt16(177, blockAttachmentType.ordinal()); // internal
        out.writeFloat(142, scaleFactor);
        out.write(295, propertyChanged);
        out.write(296, annotative);
        out.writeFloat(143, breakGapSize);

        // 271 to 273 are only written for 2010 and newer, and 298 needs 2013 on top of that, so
        // the nesting sets both limits.
        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010))
        {
            out.writeInt16(271, attachmentDirection.ordinal());
            out.writeInt16(272, bottomAttachment.ordinal());
            out.writeInt16(273, topAttachment.ordinal());
            if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013))
            {
                out.write(298, extendingLeaderToText);
            }
        }
        // Extended data and unknown embedded objects go last, after every group of the style
        // itself.
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    /**
     * Returns the format version code.
     *
     * @return the format version
     */
    public short getFormatVersion()
    {
        // Returns the stored code, which is 2 unless a file or setFormatVersion changed it.
        return version;
    }

    /**
     * Sets the format version code.
     *
     * @param version the format version
     */
    public void setFormatVersion(int version)
    {
        // Narrows to short without a check: 70000 becomes 70000 - 65536 = 4464.
        this.version = (short) version;
    }

    /**
     * Get the description - a string, used in the AC UI for the user to recognize a multi leader style.
     *
     * @return the description
     * @deprecated Use {@link AcMLeaderStyle#getName()} instead
     */
    @Deprecated
    @NotNull
    public String getDescription()
    {
        // Returns the object's name, not the group 3 description field, so the two can differ
        // after a file has been read.
        return getName();
    }

    /**
     * Set the description - a string, used in the AC UI for the user to recognize a multi leader style.
     *
     * @param description the new description
     * @deprecated Use {@link AcMLeaderStyle#setName(String)} instead
     */
    @Deprecated
    public void setDescription(@NotNull String description)
    {
        // Renames the object; the group 3 description field that write outputs stays as it was.
        setName(description);
    }

    /**
     * Determines, whether a style with the given name is already in the style table.
     *
     * @return true, if it the name clashes with an existing style
     */
    @Override
    public boolean isClashing(@NotNull String name)
    {
        // Checks the name against the table stored under the key ACAD_MLEADERSTYLE in this style's
        // own drawing.
        return isClashing(getDrawing(), "ACAD_MLEADERSTYLE", name);
    }

    @NotNull
    public GlobalDrawingOrder getGlobalDrawingOrder()
    {
        return globalDrawingOrder;
    }

    public void setGlobalDrawingOrder(@NotNull GlobalDrawingOrder globalDrawingOrder)
    {
        this.globalDrawingOrder = globalDrawingOrder;
    }

    @NotNull
    public LeaderDrawingOrder getLeaderDrawingOrder()
    {
        return leaderDrawingOrder;
    }

    public void setLeaderDrawingOrder(@NotNull LeaderDrawingOrder leaderDrawingOrder)
    {
        this.leaderDrawingOrder = leaderDrawingOrder;
    }

    public int getMaxLeaderSegmentPoints()
    {
        return maxLeaderSegmentPoints;
    }

    public void setMaxLeaderSegmentPoints(int maxLeaderSegmentPoints)
    {
        // Stored as given and written back as group 90 with no range check.
        this.maxLeaderSegmentPoints = maxLeaderSegmentPoints;
    }

    /**
     * Returns the angle of the first segment.
     *
     * @return the firstSegmentAngle: angle of the first segment
     */
    @NotNull
    public Angle getFirstSegmentAngle()
    {
        return firstSegmentAngle;
    }

    /**
     * @param firstSegmentAngle the angle of the first segment
     */
    public void setFirstSegmentAngle(@NotNull Angle firstSegmentAngle)
    {
        // Written back in radians as group 40; the second angle below uses group 41.
        this.firstSegmentAngle = firstSegmentAngle;
    }

    /**
     * Returns the angle of the second segment.
     *
     * @return the secondSegmentAngle: angle of the second segment
     */
    @NotNull
    public Angle getSecondSegmentAngle()
    {
        return secondSegmentAngle;
    }

    /**
     * @param secondSegmentAngle the angle of the second segment
     */
    public void setSecondSegmentAngle(@NotNull Angle secondSegmentAngle)
    {
        this.secondSegmentAngle = secondSegmentAngle;
    }

    public double getLandingGap()
    {
        return landingGap;
    }

    public void setLandingGap(double landingGap)
    {
        // Written as group 42 whatever the withLanding flag says.
        this.landingGap = landingGap;
    }

    @NotNull
    public String getDefaultText()
    {
        return defaultText;
    }

    public void setDefaultText(@NotNull String defaultText)
    {
        // Written as group 300 and counted as Text content in the privacy leak flags.
        this.defaultText = defaultText;
    }

    public double getTextHeight()
    {
        return textHeight;
    }

    public void setTextHeight(double textHeight)
    {
        // Changes only the text height; it does not go back to leaderArrowHeadSize, which only
        // supplied the starting value.
        this.textHeight = textHeight;
    }

    public boolean isAlwaysAlignTextLeft()
    {
        return alwaysAlignTextLeft;
    }

    public void setAlwaysAlignTextLeft(boolean alwaysAlignTextLeft)
    {
        this.alwaysAlignTextLeft = alwaysAlignTextLeft;
    }

    public double getAlignSpace()
    {
        return alignSpace;
    }

    public void setAlignSpace(double alignSpace)
    {
        this.alignSpace = alignSpace;
    }

    public boolean isBlockScaleEnabled()
    {
        return blockScaleEnabled;
    }

    public void setBlockScaleEnabled(boolean blockScaleEnabled)
    {
        this.blockScaleEnabled = blockScaleEnabled;
    }

    public boolean isBlockRotationEnabled()
    {
        return blockRotationEnabled;
    }

    public void setBlockRotationEnabled(boolean blockRotationEnabled)
    {
        this.blockRotationEnabled = blockRotationEnabled;
    }

    public double getScaleFactor()
    {
        return scaleFactor;
    }

    public void setScaleFactor(double scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    public boolean isPropertyChanged()
    {
        return propertyChanged;
    }

    public void setPropertyChanged(boolean propertyChanged)
    {
        // Written back as group 295 and copied by deepCopyFrom; nothing in this class sets it on
        // its own when other setters run.
        this.propertyChanged = propertyChanged;
    }

    @Override
    public boolean isAnnotative()
    {
        return annotative;
    }

    public void setAnnotative(boolean annotative)
    {
        // Written as group 296; makeAnnotativeStyle is the one shown caller that turns it on.
        this.annotative = annotative;
    }

    public double getBreakGapSize()
    {
        return breakGapSize;
    }

    public void setBreakGapSize(double breakGapSize)
    {
        this.breakGapSize = breakGapSize;
    }

    public boolean isExtendingLeaderToText()
    {
        return extendingLeaderToText;
    }

    public void setExtendingLeaderToText(boolean extendingLeaderToText)
    {
        // Has no effect on output older than 2013, because write skips group 298 there.
        this.extendingLeaderToText = extendingLeaderToText;
    }

    @NotNull
    public AcMLeader.ContentType getContentType()
    {
        return contentType;
    }

    public void setContentType(@NotNull AcMLeader.ContentType contentType)
    {
        this.contentType = contentType;
    }

    @NotNull
    public AcMLeader.LeaderType getLeaderType()
    {
        return leaderType;
    }

    public void setLeaderType(@NotNull AcMLeader.LeaderType leaderType)
    {
        this.leaderType = leaderType;
    }

    @NotNull
    public AcColor getLeaderColor()
    {
        return leaderColor;
    }

    public void setLeaderColor(@NotNull AcColor leaderColor)
    {
        this.leaderColor = leaderColor;
    }

    @NotNull
    public AcLineType getLeaderLineType()
    {
        return leaderLineType;
    }

    public void setLeaderLineType(@NotNull AcLineType leaderLineType)
    {
        // Replacing the line type here bypasses the handle resolver, so the caller must pass a
        // line type of the drawing this style will be written with.
        this.leaderLineType = leaderLineType;
    }

    public short getLeaderLineWeight()
    {
        return leaderLineWeight;
    }

    public void setLeaderLineWeight(short leaderLineWeight)
    {
        // Stored as a short, but write widens it to a 32-bit group 92.
        this.leaderLineWeight = leaderLineWeight;
    }

    public boolean isWithLanding()
    {
        return withLanding;
    }

    public void setWithLanding(boolean withLanding)
    {
        this.withLanding = withLanding;
    }

    public boolean isWithDogLeg()
    {
        return withDogLeg;
    }

    public void setWithDogLeg(boolean withDogLeg)
    {
        this.withDogLeg = withDogLeg;
    }

    public double getDogLegLength()
    {
        return dogLegLength;
    }

    public void setDogLegLength(double dogLegLength)
    {
        this.dogLegLength = dogLegLength;
    }

    /**
     * May return null: no default is set in the constructor.
     */
    public AcHandle getLeaderArrowHeadBlockHandle()
    {
        return leaderArrowHeadBlockHandle;
    }

    public void setLeaderArrowHeadBlockHandle(AcHandle leaderArrowHeadBlockHandle)
    {
        // Accepts null; write then passes null for group 341 together with its null default.
        this.leaderArrowHeadBlockHandle = leaderArrowHeadBlockHandle;
    }

    public double getLeaderArrowHeadSize()
    {
        return leaderArrowHeadSize;
    }

    public void setLeaderArrowHeadSize(double leaderArrowHeadSize)
    {
        this.leaderArrowHeadSize = leaderArrowHeadSize;
    }

    @NotNull
    public AcTextStyle getTextStyle()
    {
        return textStyle;
    }

    public void setTextStyle(@NotNull AcTextStyle textStyle)
    {
        // Like the line type, this must be a text style of the drawing this style is written with,
        // because write only outputs its handle.
        this.textStyle = textStyle;
    }

    @NotNull
    public AcMLeader.TextAttachmentType getLeftAttachment()
    {
        return leftAttachment;
    }

    public void setLeftAttachment(@NotNull AcMLeader.TextAttachmentType leftAttachment)
    {
        this.leftAttachment = leftAttachment;
    }

    @NotNull
    public AcMLeader.TextAttachmentType getRightAttachment()
    {
        return rightAttachment;
    }

    public void setRightAttachment(@NotNull AcMLeader.TextAttachmentType rightAttachment)
    {
        this.rightAttachment = rightAttachment;
    }

    @NotNull
    public AcMLeader.TextAngleType getTextAngleType()
    {
        return textAngleType;
    }

    public void setTextAngleType(@NotNull AcMLeader.TextAngleType textAngleType)
    {
        this.textAngleType = textAngleType;
    }

    @NotNull
    public AcMLeader.TextAdjustmentType getTextAdjustmentType()
    {
        return textAdjustmentType;
    }

    public void setTextAdjustmentType(@NotNull AcMLeader.TextAdjustmentType textAdjustmentType)
    {
        this.textAdjustmentType = textAdjustmentType;
    }

    @NotNull
    public AcColor getTextColor()
    {
        return textColor;
    }

    public void setTextColor(@NotNull AcColor textColor)
    {
        this.textColor = textColor;
    }

    public boolean isWithTextFrame()
    {
        return withTextFrame;
    }

    public void setWithTextFrame(boolean withTextFrame)
    {
        this.withTextFrame = withTextFrame;
    }

    /**
     * May return null when no block content was read, copied or set.
     */
    public AcHandle getBlockHandle()
    {
        return blockHandle;
    }

    public void setBlockHandle(AcHandle blockHandle)
    {
        this.blockHandle = blockHandle;
    }

    @NotNull
    public AcColor getBlockColor()
    {
        return blockColor;
    }

    public void setBlockColor(@NotNull AcColor blockColor)
    {
        this.blockColor = blockColor;
    }

    @NotNull
    public IVector3D getBlockScale()
    {
        return blockScale;
    }

    public void setBlockScale(@NotNull IVector3D blockScale)
    {
        // Replaces the whole vector; reading a file instead updates one coordinate per group.
        this.blockScale = blockScale;
    }

    /**
     * Returns the block rotation: rotation of the block relative to the insertion angle
     *
     * @return the blockRotation: rotation of the block relative to the insertion angle
     */
    @NotNull
    public Angle getBlockRotation()
    {
        return blockRotation;
    }

    /**
     * @param blockRotation the block rotation to set: rotation of the block relative to the insertion angle
     */
    public void setBlockRotation(@NotNull Angle blockRotation)
    {
        // Stored as an Angle and written in radians as group 141.
        this.blockRotation = blockRotation;
    }

    @NotNull
    public AcMLeader.ContentAttachmentType getBlockAttachmentType()
    {
        return blockAttachmentType;
    }

    public void setBlockAttachmentType(@NotNull AcMLeader.ContentAttachmentType blockAttachmentType)
    {
        this.blockAttachmentType = blockAttachmentType;
    }

    // AC2010 begin ========================================================================================

    /**
     * Returns the direction to which one or two leader lines are attached to the multi leader contents.
     *
     * @return the attachmentDirection
     */
    @NotNull
    public AcMLeader.AttachmentDirection getAttachmentDirection()
    {
        return attachmentDirection;
    }

    /**
     * @param attachmentDirection the attachmentDirection to set
     */
    public void setAttachmentDirection(@NotNull AcMLeader.AttachmentDirection attachmentDirection)
    {
        // Only reaches the file for 2010 and newer output, like bottomAttachment and topAttachment
        // below.
        this.attachmentDirection = attachmentDirection;
    }

    /**
     * Get the bottom attachment.
     *
     * @return the bottomAttachment
     */
    @NotNull
    public AcMLeader.TextAttachmentType getBottomAttachment()
    {
        return bottomAttachment;
    }

    /**
     * @param bottomAttachment the bottomAttachment to set
     */
    public void setBottomAttachment(@NotNull AcMLeader.TextAttachmentType bottomAttachment)
    {
        this.bottomAttachment = bottomAttachment;
    }

    /**
     * Get the top attachment.
     *
     * @return the topAttachment
     */
    @NotNull
    public AcMLeader.TextAttachmentType getTopAttachment()
    {
        return topAttachment;
    }

    /**
     * @param topAttachment the topAttachment to set
     */
    public void setTopAttachment(@NotNull AcMLeader.TextAttachmentType topAttachment)
    {
        this.topAttachment = topAttachment;
    }

    // AC2010 end ==========================================================================================

    @NotNull
    public AcMLeader.TextJustification getTextJustification()
    {
        // Maps the stored adjustment type onto the justification enum of the leader, one case per
        // constant with the same name.
        switch (textAdjustmentType)
        {
            case Left:
                return AcMLeader.TextJustification.Left;
            case Center:
                return AcMLeader.TextJustification.Center;
            case Right:
                return AcMLeader.TextJustification.Right;
        }
        // Any value not matched by the three cases above yields Center.
        return AcMLeader.TextJustification.Center; // unexpected type
    }

    // ====================================================================================================
    // Factory methods
    // ====================================================================================================

    /**
     * Create the standard style.
     *
     * @param drawing the drawing
     * @return the style
     */
    @NotNull
    static AcMLeaderStyle makeStandardStyle(@NotNull Drawing drawing)
    {
        // Builds a style with an empty name and then renames it through the deprecated setter,
        // which calls setName.
        final AcMLeaderStyle answer = new AcMLeaderStyle(drawing);
        // The group 3 description field stays empty; only the object's name becomes Standard.
        answer.setDescription(NAME_STANDARD);
        return answer;
    }

    /**
     * Create an annotative style.
     *
     * @param drawing the drawing
     * @return the style
     */
    @NotNull
    static AcMLeaderStyle makeAnnotativeStyle(@NotNull Drawing drawing)
    {
        final AcMLeaderStyle answer = new AcMLeaderStyle(drawing);
        // The name given here is NAME_ANNOTATIVE, and the annotative flag is set as well.
        answer.setDescription(NAME_ANNOTATIVE);
        // The annotative flag is the only difference from the standard style besides the name.
        answer.setAnnotative(true);
        return answer;
    }

    // ====================================================================================================
    // Enumerations
    // ====================================================================================================

    /**
     * Global drawing order of content and leader (DXF group 171).
     */
    public enum GlobalDrawingOrder
    {
        /**
         * ContentFirst keeps the arguments in the order (content, leader); Pair::createPair can
         * serve as the Sequencer because a method reference may implement a generic method, while
         * a lambda may not.
         */
        ContentFirst(Pair::createPair),
        /**
         * LeaderFirst swaps the arguments: order("text", "arrow") returns ("arrow", "text"), so
         * the leader comes first.
         */
        LeaderFirst(new Sequencer()
        {
            @NotNull
            @Override
            public <T> Pair<T> order(@NotNull final T lhs, @NotNull final T rhs)
            {
                return Pair.createPair(rhs, lhs);
            }
        });

        /**
         * Cached because values() returns a new array on each call, and fromInternal looks
         * constants up by ordinal in this array.
         */
        private static final GlobalDrawingOrder[] VALUES = values();

        @NotNull
        private final Sequencer sequencer;

        GlobalDrawingOrder(@NotNull final Sequencer sequencer)
        {
            this.sequencer = sequencer;
        }

        /**
         * Takes content and leader in that fixed order and returns them in the order this constant
         * stands for.
         */
        @NotNull
        public <T> Pair<T> order(@NotNull T content, @NotNull T leader)
        {
            return sequencer.order(content, leader);
        }

        /**
         * Nullable variant: leaves the handling of unknown codes to the caller, while the overload
         * below takes a default to use instead.
         */
        @Nullable
        public static GlobalDrawingOrder fromInternal(int ordinal)
        {
            return Enums.getEnumFromOrdinal(VALUES, ordinal);
        }

        @NotNull
        public static GlobalDrawingOrder fromInternal(int ordinal, @NotNull GlobalDrawingOrder defaultOrder)
        {
            return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultOrder);
        }

        /**
         * Private strategy behind each constant; because order is generic, the constants implement
         * it with a method reference or an anonymous class.
         */
        private interface Sequencer
        {
            @NotNull
            <T> Pair<T> order(@NotNull T content, @NotNull T leader);
        }

    }

    /**
     * Drawing order for a multileader object (DXF group 172).
     */
    public enum LeaderDrawingOrder
    {
        /**
         * HeadFirst returns (first, second) unchanged.
         */
        HeadFirst(new Sequencer()
        {
            @NotNull
            @Override
            public <T> Pair<T> order(@NotNull final T lhs, @NotNull final T rhs)
            {
                return Pair.createPair(lhs, rhs);
            }
        }),
        /**
         * TailFirst swaps them: order(head, tail) returns (tail, head).
         */
        TailFirst(new Sequencer()
        {
            @NotNull
            @Override
            public <T> Pair<T> order(@NotNull final T lhs, @NotNull final T rhs)
            {
                return Pair.createPair(rhs, lhs);
            }
        });

        /**
         * Same cached array as in GlobalDrawingOrder, used for lookup by ordinal.
         */
        private static final LeaderDrawingOrder[] VALUES = values();

        @NotNull
        private final Sequencer sequencer;

        LeaderDrawingOrder(@NotNull final Sequencer sequencer)
        {
            this.sequencer = sequencer;
        }

        /**
         * Delegates to the constant's sequencer; the caller chooses what first and second stand
         * for.
         */
        @NotNull
        public <T> Pair<T> order(@NotNull T first, @NotNull T second)
        {
            return sequencer.order(first, second);
        }

        @Nullable
        public static LeaderDrawingOrder fromInternal(int ordinal)
        {
            return Enums.getEnumFromOrdinal(VALUES, ordinal);
        }

        /**
         * setGroup passes the current value as the default, so a code that cannot be mapped leaves
         * the field as it was.
         */
        @NotNull
        public static LeaderDrawingOrder fromInternal(int ordinal, @NotNull LeaderDrawingOrder defaultOrder)
        {
            return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultOrder);
        }

        /**
         * Declared separately from GlobalDrawingOrder.Sequencer because each enum keeps its own
         * private interface.
         */
        private interface Sequencer
        {
            @NotNull
            <T> Pair<T> order(@NotNull T first, @NotNull T second);
        }
    }


}
