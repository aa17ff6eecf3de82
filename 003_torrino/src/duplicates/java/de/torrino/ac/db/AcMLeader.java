package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.MultiLeaderAnnotationContextData;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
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
import de.torrino.util.Enums;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Autocad entity representing a multi-leader.
 * Corresponds to <code>AcDbMLeader</code> Class.
 */
@SuppressWarnings("unused")
public class AcMLeader extends AcEntity<AcMLeader> {

    /**
     * Class name as used in the DXF file format.
     */
    public static final String ENTITY_TYPE = "MULTILEADER";

    /**
     * The DXF file version this entity type was introduced in.
     */
    public static final AcVersion SINCE = AcVersion.VERSION_ACAD_2007;

    /**
     * Autocad class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMLeader";

    private short version;

    private MultiLeaderAnnotationContextData contextData;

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
    private List<ArrowHead> arrowHeads = new LinkedList<>();
    @NotNull
    private List<AttributeInfo> attributeInfos = new LinkedList<>();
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

    /**
     * Package-private constructor.
     *
     * @param drawing the drawing this entity should be created for.
     */
    AcMLeader(@NotNull Drawing drawing) {
        // Defaults are set for every @NotNull field so that an entity read from a file is valid
        // even when groups are missing.
        super(drawing);
        version = 2;
        propertyOverrideFlags = PropertyOverrideFlags.NONE;
        leaderType = LeaderType.Straight;
        leaderColor = AcColor.BYBLOCK_COLOR;
        leaderLineType = drawing.getByBlockLineType();
        // -2 is the line weight used when nothing else is read or set.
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
        scaleFactor = 1.0; // not 0!!!
    }

    /**
     * Constructor with style.
     *
     * @param multiLeaderStyle the style to initialize this entity from.
     */
    public AcMLeader(@NotNull AcMLeaderStyle multiLeaderStyle) {
        // Copies the style's values into the local fields, but sets no override flags. The
        // effective getters therefore keep reading from the style until flags are set.
        this(multiLeaderStyle.getDrawing());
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
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext context) {
        // Referenced objects are copied through the clone context. Handles arrive later through
        // listeners, so they stay null until the referenced object is cloned.
        super.deepCopyFrom(original, context);
        AcMLeader other = (AcMLeader) original;
        this.version = other.version;
        this.multiLeaderStyle = getDeepCloneOf(other.multiLeaderStyle, context, CloneContext.CloneCreation.SharedCreate, v -> this.multiLeaderStyle = v);
        this.propertyOverrideFlags = other.propertyOverrideFlags;
        this.leaderType = other.leaderType;
        this.leaderColor = other.leaderColor;
        this.leaderLineType = context.getTargetDrawing().getByBlockLineType();
        // The target drawing's ByBlock line type serves as the fallback when the line type cannot
        // be cloned into the target.
        this.leaderLineType = other.leaderLineType.getDeepClone(context.getTargetDrawing().getByBlockLineType(), context, CloneContext.CloneCreation.SharedCreate, v -> this.leaderLineType = v);
        this.leaderLineWeight = other.leaderLineWeight;
        this.withLanding = other.withLanding;
        this.withDogLeg = other.withDogLeg;
        this.dogLegLength = other.dogLegLength;
        if (other.leaderArrowHeadBlockHandle != null) {
            context.addCloneListener(other.leaderArrowHeadBlockHandle, CloneContext.CloneCreation.SharedCreate, (originalHandle, cloneHandle) -> this.leaderArrowHeadBlockHandle = cloneHandle);
        }
        this.leaderArrowHeadSize = other.leaderArrowHeadSize;
        this.contentType = other.contentType;
        // The text style falls back to the target drawing's default text style in the same way.
        this.textStyle = other.getTextStyle().getDeepClone(context.getTargetDrawing().getDefaultTextStyle(), context, CloneContext.CloneCreation.SharedCreate, v -> this.textStyle = v);
        this.leftAttachment = other.leftAttachment;
        this.rightAttachment = other.rightAttachment;
        this.textAngleType = other.textAngleType;
        this.blockAttachmentType = other.blockAttachmentType;
        this.textColor = other.textColor;
        this.withTextFrame = other.withTextFrame;
        if (other.blockHandle != null) {
            context.addCloneListener(other.blockHandle, CloneContext.CloneCreation.SharedCreate, (originalHandle, cloneHandle) -> this.blockHandle = cloneHandle);
        }
        this.blockColor = other.blockColor;
        this.blockScale = other.blockScale;
        this.blockRotation = other.blockRotation;
        this.textAdjustmentType = other.textAdjustmentType;
        this.attachmentDirection = other.attachmentDirection;
        this.bottomAttachment = other.bottomAttachment;
        this.topAttachment = other.topAttachment;
        this.annotative = other.annotative;
        // Arrow heads and attribute infos are copied entry by entry into the lists that this
        // entity already owns.
        for (ArrowHead arrowHead : other.arrowHeads) {
            this.arrowHeads.add(new ArrowHead(arrowHead, context));
        }
        for (AttributeInfo attributeInfo : other.attributeInfos) {
            this.attributeInfos.add(new AttributeInfo(attributeInfo, context));
        }
        this.textDirectionInversed = other.textDirectionInversed;
        this.ipeAlign = other.ipeAlign;
        this.textJustification = other.textJustification;
        this.scaleFactor = other.scaleFactor;
        this.leaderExtendedToText = other.leaderExtendedToText;
    }

    @Override
    @NotNull
    protected AcMLeader create(@NotNull Drawing drawing) {
        return new AcMLeader(drawing);
    }

    @Nullable
    public AcBlock getEffectiveLeaderArrowHeadBlock() {
        // The result depends on the override flag, and on the style otherwise.
        return AcBlock.asBlock(getEffectiveLeaderArrowHeadBlockHandle());
    }

    //------------------------------------------ DWG/DXF IO ---------------------------------

    /**
     * Returns the data version.
     * DXF Group 270
     *
     * @return the data version
     */
    public short getDataVersion() {
        return version;
    }

    /**
     * Returns the context data.
     *
     * @return the context data.
     */
    public MultiLeaderAnnotationContextData getContextData() {
        return contextData;
    }

    /**
     * Sets the context data to use.
     *
     * @param contextData the context data to use
     */
    public void setContextData(@NotNull MultiLeaderAnnotationContextData contextData) {
        this.contextData = contextData;
    }

    //------------------------------------------ STYLE ---------------------------------

    /**
     * Returns the <em>Multileader style</em> object of this multileader.
     * DXF Group 340.
     *
     * @return the <em>Multileader style</em> object
     */
    public AcMLeaderStyle getMultiLeaderStyle() {
        return multiLeaderStyle;
    }

    /**
     * Sets the <em>Multileader style</em> object of this multileader.
     * DXF Group 340.
     *
     * @param multiLeaderStyle the <em>Multileader style</em> object
     */
    public void setMultiLeaderStyle(@NotNull AcMLeaderStyle multiLeaderStyle) {
        this.multiLeaderStyle = multiLeaderStyle;
    }

    //------------------------------------------ PROPERTY OVERRIDE ---------------------------------

    /**
     * Modifies the property override flags to mark the specified value as "overridden".
     *
     * @param which the flag to mark overridden
     */
    public void setPropertyOverrideFlag(@NotNull PropertyOverrideFlags which) {
        // The mask is treated as a value: set returns a new mask that replaces the old one.
        setPropertyOverrideFlags(getPropertyOverrideFlags().set(which));
    }

    /**
     * Modifies the property override flags to mark the specified value as "not overridden".
     *
     * @param which the flag to mark not overridden
     */
    public void clearPropertyOverrideFlag(@NotNull PropertyOverrideFlags which) {
        setPropertyOverrideFlags(getPropertyOverrideFlags().clear(which));
    }

    /**
     * Returns the flags that specify which values are overriding the {@link AcMLeaderStyle style's} properties.
     * DXF Group 90.
     *
     * @return the flags that specify which values are overriding the style's properties.
     */
    @NotNull
    public EnumBitMask<PropertyOverrideFlags> getPropertyOverrideFlags() {
        return propertyOverrideFlags;
    }

    /**
     * Sets the flags that specify which values are overriding the {@link AcMLeaderStyle style's} properties.
     * DXF Group 90.
     *
     * @param propertyOverrideFlags the flags that specify which values are overriding the style's properties.
     */
    public void setPropertyOverrideFlags(@NotNull EnumBitMask<PropertyOverrideFlags> propertyOverrideFlags) {
        this.propertyOverrideFlags = propertyOverrideFlags;
    }

    /**
     * Returns the leader type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#LeaderType}).
     * DXF Group 170.
     *
     * @return the leader type.
     */
    @NotNull
    public LeaderType getEffectiveLeaderType() {
        // With the flag clear the style's value is returned, so multiLeaderStyle must be non-null
        // here. The same rule holds for every getEffective... and isEffectively... method below.
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderType)) {
            return leaderType;
        }
        return multiLeaderStyle.getLeaderType();
    }

    /**
     * Returns the leader type.
     * DXF Group 170.
     *
     * @return the leader type.
     */
    @NotNull
    public LeaderType getLeaderType() {
        return leaderType;
    }

    /**
     * Sets the leader type.
     * DXF Group 170.
     *
     * @param leaderType the leader type to set.
     */
    public void setLeaderType(@NotNull LeaderType leaderType) {
        this.leaderType = leaderType;
    }

    /**
     * Returns the leader color.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#LeaderColor}).
     * DXF Group 91.
     *
     * @return the leader color.
     */
    @NotNull
    public AcColor getEffectiveLeaderColor() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderColor)) {
            return leaderColor;
        }
        return multiLeaderStyle.getLeaderColor();
    }

    /**
     * Returns the leader color.
     * DXF Group 91.
     *
     * @return the leader color.
     */
    @NotNull
    public AcColor getLeaderColor() {
        return leaderColor;
    }

    /**
     * Sets the leader color.
     * DXF Group 91.
     *
     * @param leaderColor the leader color to set.
     */
    public void setLeaderColor(@NotNull AcColor leaderColor) {
        this.leaderColor = leaderColor;
    }

    /**
     * Returns the leader line type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#LeaderLineType}).
     * DXF Group 341.
     *
     * @return the leader line type.
     */
    @NotNull
    public AcLineType getEffectiveLeaderLineType() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderLineType)) {
            return leaderLineType;
        }
        return multiLeaderStyle.getLeaderLineType();
    }

    /**
     * Returns the leader line type.
     * DXF Group 341.
     *
     * @return the leader line type.
     */
    @NotNull
    public AcLineType getLeaderLineType() {
        return leaderLineType;
    }

    /**
     * Sets the leader line type.
     * DXF Group 341.
     *
     * @param leaderLineType the leader line type to set.
     */
    public void setLeaderLineType(@NotNull AcLineType leaderLineType) {
        this.leaderLineType = leaderLineType;
    }

    /**
     * Returns the leader line weight.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#LeaderLineWeight}).
     * DXF Group 171.
     *
     * @return the leader line weight.
     */
    public short getEffectiveLeaderLineWeight() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.LeaderLineWeight)) {
            return leaderLineWeight;
        }
        return multiLeaderStyle.getLeaderLineWeight();
    }

    /**
     * Returns the leader line weight.
     * DXF Group 171.
     *
     * @return the leader line weight.
     */
    public short getLeaderLineWeight() {
        return leaderLineWeight;
    }

    /**
     * Sets the leader line weight.
     * DXF Group 171.
     *
     * @param leaderLineWeight the leader line weight to set.
     */
    public void setLeaderLineWeight(short leaderLineWeight) {
        this.leaderLineWeight = leaderLineWeight;
    }

    /**
     * Returns whether a landing is set.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#Landing}).
     * DXF Group 290.
     *
     * @return whether a landing is set.
     */
    public boolean isEffectivelyWithLanding() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.Landing)) {
            return withLanding;
        }
        return multiLeaderStyle.isWithLanding();
    }

    /**
     * Returns whether a landing is set.
     * DXF Group 290.
     *
     * @return whether a landing is set.
     */
    public boolean isWithLanding() {
        return withLanding;
    }

    /**
     * Sets whether a landing is set.
     * DXF Group 290.
     *
     * @param withLanding whether a landing is set.
     */
    public void setWithLanding(boolean withLanding) {
        this.withLanding = withLanding;
    }

    /**
     * Returns the effective landing gap.
     * (This is just a shortcut for {@link #getMultiLeaderStyle()}{@link AcMLeaderStyle#getLandingGap() .getLandingGap()}).
     *
     * @return the effective landing gap
     * @see #getMultiLeaderStyle()
     */
    public double getEffectiveLandingGap() {
        // No override flag is consulted. The landing gap always comes from the style.
        return multiLeaderStyle.getLandingGap();
    }

    /**
     * Returns whether a dog leg is set.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#DogLeg}).
     * DXF Group 291.
     *
     * @return whether a dog leg is set.
     */
    public boolean isEffectivelyWithDogLeg() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.DogLeg)) {
            return withDogLeg;
        }
        return multiLeaderStyle.isWithDogLeg();
    }

    /**
     * Returns whether a dog leg is set.
     * DXF Group 291.
     *
     * @return whether a dog leg is set.
     */
    public boolean isWithDogLeg() {
        return withDogLeg;
    }

    /**
     * Sets whether a dog leg is set.
     * DXF Group 291.
     *
     * @param withDogLeg whether a dog leg is set.
     */
    public void setWithDogLeg(boolean withDogLeg) {
        this.withDogLeg = withDogLeg;
    }

    /**
     * Returns the dog leg length.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#DogLegLength}).
     * DXF Group 41.
     *
     * @return the dog leg length.
     */
    public double getEffectiveDogLegLength() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.DogLegLength)) {
            return dogLegLength;
        }
        return multiLeaderStyle.getDogLegLength();
    }

    /**
     * Returns the dog leg length.
     * DXF Group 41.
     *
     * @return the dog leg length.
     */
    public double getDogLegLength() {
        return dogLegLength;
    }

    /**
     * Sets the dog leg length.
     * DXF Group 41.
     *
     * @param dogLegLength the dog leg length.
     */
    public void setDogLegLength(double dogLegLength) {
        this.dogLegLength = dogLegLength;
    }

    /**
     * Returns the leader arrow head block handle.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ArrowHeadSymbol}).
     *
     * @return the leader arrow head block handle.
     */
    @Nullable
    public AcHandle getEffectiveLeaderArrowHeadBlockHandle() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ArrowHeadSymbol)) {
            return leaderArrowHeadBlockHandle;
        }
        return multiLeaderStyle.getLeaderArrowHeadBlockHandle();
    }

    /**
     * Returns the leader arrow head block handle.
     * DXF Group 342.
     *
     * @return the leader arrow head block handle.
     */
    @Nullable
    public AcHandle getLeaderArrowHeadBlockHandle() {
        return leaderArrowHeadBlockHandle;
    }

    /**
     * Sets the leader arrow head block handle.
     * DXF Group 342.
     *
     * @param leaderArrowHeadBlockHandle the leader arrow head block handle.
     */
    public void setLeaderArrowHeadBlockHandle(@Nullable AcHandle leaderArrowHeadBlockHandle) {
        this.leaderArrowHeadBlockHandle = leaderArrowHeadBlockHandle;
    }

    /**
     * Sets the leader arrow head block.
     * The block <em>must</em> have an associated {@link AcBlockRecord}!
     * <p>
     * This method is just shorthand for
     * <pre><code>ab.setLeaderArrowHeadBlockHandle(block.getAssociatedBlockRecord().getHandle());</code></pre>
     *
     * @param block the leader arrow head block.
     * @see #setLeaderArrowHeadBlockHandle(AcHandle)
     */
    public void setLeaderArrowHeadBlock(@Nullable AcBlock block) {
        if (block == null) {
            setLeaderArrowHeadBlockHandle(null);
        } else {
            AcBlockRecord blockRecord = block.getAssociatedBlockRecord();
            if (blockRecord == null) {
                // A block without a block record cannot be referenced by handle, so this is
                // treated as an internal error rather than a null handle.
                throw new InternalError("Block w/o BlockRecord!");
            }
            setLeaderArrowHeadBlockHandle(blockRecord.getHandle());
        }
    }

    /**
     * Returns the effective leader arrow head size.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ArrowHeadSize}).
     * DXF Group 42.
     *
     * @return the effective leader arrow head size.
     */
    public double getEffectiveLeaderArrowHeadSize() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ArrowHeadSize)) {
            return leaderArrowHeadSize;
        }
        return multiLeaderStyle.getLeaderArrowHeadSize();
    }

    /**
     * Returns the leader arrow head size.
     * DXF Group 42.
     *
     * @return the leader arrow head size.
     */
    public double getLeaderArrowHeadSize() {
        return leaderArrowHeadSize;
    }

    /**
     * Sets the leader arrow head size.
     * DXF Group 42.
     *
     * @param leaderArrowHeadSize the leader arrow head size.
     */
    public void setLeaderArrowHeadSize(double leaderArrowHeadSize) {
        this.leaderArrowHeadSize = leaderArrowHeadSize;
    }

    /**
     * Returns the effective content type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ContentType}).
     * DXF Group 172.
     *
     * @return the effective content type.
     */
    @NotNull
    public ContentType getEffectiveContentType() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentType)) {
            return contentType;
        }
        return multiLeaderStyle.getContentType();
    }

    /**
     * Returns content type.
     * DXF Group 172.
     *
     * @return content type.
     */
    @NotNull
    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Sets content type.
     * DXF Group 172.
     *
     * @param contentType content type.
     */
    public void setContentType(@NotNull ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the effective text style.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextStyle}).
     * DXF Group 343.
     *
     * @return the effective text style.
     */
    @NotNull
    public AcTextStyle getEffectiveTextStyle() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextStyle)) {
            return textStyle;
        }
        return multiLeaderStyle.getTextStyle();
    }

    /**
     * Returns text style.
     * DXF Group 343.
     *
     * @return text style.
     */
    @NotNull
    public AcTextStyle getTextStyle() {
        return textStyle;
    }

    /**
     * Sets text style.
     * DXF Group 343.
     *
     * @param textStyle text style.
     */
    public void setTextStyle(@NotNull AcTextStyle textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Returns the effective left attachment type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextLeftAttachment}).
     *
     * @return the effective left attachment type.
     */
    @NotNull
    public TextAttachmentType getEffectiveLeftAttachment() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextLeftAttachment)) {
            return leftAttachment;
        }
        return multiLeaderStyle.getLeftAttachment();
    }

    /**
     * Returns left attachment type.
     * DXF Group 173.
     *
     * @return left attachment type.
     */
    @NotNull
    public TextAttachmentType getLeftAttachment() {
        return leftAttachment;
    }

    /**
     * Sets left attachment type.
     * DXF Group 173.
     *
     * @param leftAttachment left attachment type.
     */
    public void setLeftAttachment(@NotNull TextAttachmentType leftAttachment) {
        this.leftAttachment = leftAttachment;
    }

    /**
     * Returns the effective right attachment type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextLeftAttachment}).
     * (Note: this evaluates the left attachment type and its override flag for the right side, too.)
     *
     * @return the effective right attachment type.
     */
    @NotNull
    public TextAttachmentType getEffectiveRightAttachment() {
        // The left attachment and its flag also serve the right side. The rightAttachment field is
        // not consulted.
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextLeftAttachment)) {
            return leftAttachment;
        }
        return multiLeaderStyle.getLeftAttachment();
    }

    /**
     * Returns right attachment type.
     *
     * @return right attachment type.
     */
    @NotNull
    public TextAttachmentType getRightAttachment() {
        return rightAttachment;
    }

    /**
     * Sets right attachment type.
     *
     * @param rightAttachment right attachment type.
     */
    public void setRightAttachment(@NotNull TextAttachmentType rightAttachment) {
        this.rightAttachment = rightAttachment;
    }

    /**
     * Returns the effective text angle type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextAngleType}).
     * DXF Group 174.
     *
     * @return the effective text angle type.
     */
    @NotNull
    public TextAngleType getEffectiveTextAngleType() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextAngleType)) {
            return textAngleType;
        }
        return multiLeaderStyle.getTextAngleType();
    }

    /**
     * Returns text angle type.
     * DXF Group 174.
     *
     * @return text angle type.
     */
    @NotNull
    public TextAngleType getTextAngleType() {
        return textAngleType;
    }

    /**
     * Sets text angle type.
     * DXF Group 174.
     *
     * @param textAngleType text angle type.
     */
    public void setTextAngleType(@NotNull TextAngleType textAngleType) {
        this.textAngleType = textAngleType;
    }

    /**
     * Returns the effective text adjustment type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextAdjustment}).
     * DXF Group 175.
     *
     * @return the effective text adjustment type.
     */
    @NotNull
    public TextAdjustmentType getEffectiveTextAdjustmentType() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextAdjustment)) {
            return textAdjustmentType;
        }
        return multiLeaderStyle.getTextAdjustmentType();
    }

    /**
     * Returns text adjustment type.
     * DXF Group 175.
     *
     * @return text adjustment type.
     */
    @NotNull
    public TextAdjustmentType getTextAdjustmentType() {
        return textAdjustmentType;
    }

    /**
     * Sets text adjustment type.
     * DXF Group 175.
     *
     * @param textAdjustmentType text adjustment type.
     */
    public void setTextAdjustmentType(@NotNull TextAdjustmentType textAdjustmentType) {
        this.textAdjustmentType = textAdjustmentType;
    }

    /**
     * Returns the effective text color.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextColor}).
     * DXF Group 92.
     *
     * @return the effective text color.
     */
    @NotNull
    public AcColor getEffectiveTextColor() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextColor)) {
            return textColor;
        }
        return multiLeaderStyle.getTextColor();
    }

    /**
     * Returns text color.
     * DXF Group 92.
     *
     * @return text color.
     */
    @NotNull
    public AcColor getTextColor() {
        return textColor;
    }

    /**
     * Sets text color.
     * DXF Group 92.
     *
     * @param textColor text color.
     */
    public void setTextColor(@NotNull AcColor textColor) {
        this.textColor = textColor;
    }

    /**
     * Returns the effective text height.
     *
     * @return the effective text height.
     */
    public double getEffectiveTextHeight() {
        // The text height always comes from the style, without an override check.
        return multiLeaderStyle.getTextHeight();
    }

    /**
     * Returns whether a text frame is set.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextFrame}).
     * DXF Group 292.
     *
     * @return whether a text frame is set.
     */
    public boolean isEffectivelyWithTextFrame() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextFrame)) {
            return withTextFrame;
        }
        return multiLeaderStyle.isWithTextFrame();
    }

    /**
     * Returns whether a text frame is set.
     * DXF Group 292.
     *
     * @return whether a text frame is set.
     */
    public boolean isWithTextFrame() {
        return withTextFrame;
    }

    /**
     * Sets whether a text frame is set.
     * DXF Group 292.
     *
     * @param withTextFrame whether a text frame is set.
     */
    public void setWithTextFrame(boolean withTextFrame) {
        this.withTextFrame = withTextFrame;
    }

    /**
     * Returns the effective default text.
     *
     * @return the effective default text.
     */
    @NotNull
    public String getEffectiveDefaultText() {
        // The default text always comes from the style.
        return multiLeaderStyle.getDefaultText();
    }

    /**
     * Returns the effective block handle.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ContentBlock}).
     * DXF Group 344.
     *
     * @return the effective block handle.
     */
    @Nullable
    public AcHandle getEffectiveBlockHandle() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlock)) {
            return blockHandle;
        }
        return multiLeaderStyle.getBlockHandle();
    }

    /**
     * Returns block handle.
     * DXF Group 344.
     *
     * @return block handle.
     */
    @Nullable
    public AcHandle getBlockHandle() {
        return blockHandle;
    }

    /**
     * Sets block handle.
     * DXF Group 344.
     *
     * @param blockHandle block handle.
     */
    public void setBlockHandle(@Nullable AcHandle blockHandle) {
        this.blockHandle = blockHandle;
    }

    /**
     * Returns the effective block color.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ContentBlockColor}).
     * DXF Group 93.
     *
     * @return the effective block color.
     */
    @NotNull
    public AcColor getEffectiveBlockColor() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockColor)) {
            return blockColor;
        }
        return multiLeaderStyle.getBlockColor();
    }

    /**
     * Returns block color.
     * DXF Group 93.
     *
     * @return block color.
     */
    @NotNull
    public AcColor getBlockColor() {
        return blockColor;
    }

    /**
     * Sets block color.
     * DXF Group 93.
     *
     * @param blockColor block color.
     */
    public void setBlockColor(@NotNull AcColor blockColor) {
        this.blockColor = blockColor;
    }

    /**
     * Returns the effective block scale.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ContentBlockScale}).
     * DXF Groups 10/20/30.
     *
     * @return the effective block scale.
     */
    @NotNull
    public IVector3D getEffectiveBlockScale() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockScale)) {
            return blockScale;
        }
        return multiLeaderStyle.getBlockScale();
    }

    /**
     * Returns block scale.
     * DXF Groups 10/20/30.
     *
     * @return block scale.
     */
    @NotNull
    public IVector3D getBlockScale() {
        return blockScale;
    }

    /**
     * Sets block scale.
     * DXF Groups 10/20/30.
     *
     * @param blockScale the block scale.
     */
    public void setBlockScale(@NotNull IVector3D blockScale) {
        this.blockScale = blockScale;
    }

    /**
     * Returns the effective block rotation.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ContentBlockRotation}).
     * DXF Group 43.
     *
     * @return the effective block rotation.
     */
    @NotNull
    public Angle getEffectiveBlockRotation() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockRotation)) {
            return blockRotation;
        }
        return multiLeaderStyle.getBlockRotation();
    }

    /**
     * Returns block rotation.
     * DXF Group 43.
     *
     * @return block rotation.
     */
    @NotNull
    public Angle getBlockRotation() {
        return blockRotation;
    }

    /**
     * Sets block rotation.
     * DXF Group 43.
     *
     * @param blockRotation block rotation.
     */
    public void setBlockRotation(@NotNull Angle blockRotation) {
        this.blockRotation = blockRotation;
    }

    /**
     * Returns the effective block attachment type.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ContentBlockAttachment}).
     * DXF Group 176.
     *
     * @return the effective block attachment type.
     */
    @NotNull
    public ContentAttachmentType getEffectiveBlockAttachmentType() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ContentBlockAttachment)) {
            return blockAttachmentType;
        }
        return multiLeaderStyle.getBlockAttachmentType();
    }

    /**
     * Returns block attachment type.
     * DXF Group 176.
     *
     * @return block attachment type.
     */
    @NotNull
    public ContentAttachmentType getBlockAttachmentType() {
        return blockAttachmentType;
    }

    /**
     * Sets block attachment type.
     * DXF Group 176.
     *
     * @param blockAttachmentType block attachment type.
     */
    public void setBlockAttachmentType(@NotNull ContentAttachmentType blockAttachmentType) {
        this.blockAttachmentType = blockAttachmentType;
    }

    /**
     * Returns the effective attachment direction.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextAttachmentDirection}).
     * DXF Group 271.
     *
     * @return the effective attachment direction.
     */
    @NotNull
    public AttachmentDirection getEffectiveAttachmentDirection() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextAttachmentDirection)) {
            return attachmentDirection;
        }
        return multiLeaderStyle.getAttachmentDirection();
    }

    /**
     * Returns attachment direction.
     * DXF Group 271.
     *
     * @return attachment direction.
     */
    @NotNull
    public AttachmentDirection getAttachmentDirection() {
        return attachmentDirection;
    }

    /**
     * Sets attachment direction.
     * DXF Group 271.
     *
     * @param attachmentDirection attachment direction.
     */
    public void setAttachmentDirection(@NotNull AttachmentDirection attachmentDirection) {
        this.attachmentDirection = attachmentDirection;
    }

    /**
     * Returns the effective bottom attachment direction.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextBottomAttachment}).
     * DXF Group 272.
     *
     * @return the effective attachment direction.
     */
    @NotNull
    public TextAttachmentType getEffectiveBottomAttachment() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextBottomAttachment)) {
            return bottomAttachment;
        }
        return multiLeaderStyle.getBottomAttachment();
    }

    /**
     * Returns bottom attachment direction.
     * DXF Group 272.
     *
     * @return bottom attachment direction.
     */
    @NotNull
    public TextAttachmentType getBottomAttachment() {
        return bottomAttachment;
    }

    /**
     * Sets bottom attachment direction.
     * DXF Group 272.
     *
     * @param bottomAttachment bottom attachment direction.
     */
    public void setBottomAttachment(@NotNull TextAttachmentType bottomAttachment) {
        this.bottomAttachment = bottomAttachment;
    }

    /**
     * Returns the effective top attachment direction.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextTopAttachment}).
     * DXF Group 273.
     *
     * @return the effective attachment direction.
     */
    @NotNull
    public TextAttachmentType getEffectiveTopAttachment() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextTopAttachment)) {
            return topAttachment;
        }
        return multiLeaderStyle.getTopAttachment();
    }

    /**
     * Returns top attachment direction.
     * DXF Group 273.
     *
     * @return top attachment direction.
     */
    @NotNull
    public TextAttachmentType getTopAttachment() {
        return topAttachment;
    }

    /**
     * Sets top attachment direction.
     * DXF Group 273.
     *
     * @param topAttachment top attachment direction.
     */
    public void setTopAttachment(@NotNull TextAttachmentType topAttachment) {
        this.topAttachment = topAttachment;
    }

    /**
     * Returns whether the multileader is annotative.
     * DXF Group 293.
     *
     * @return whether the multileader is annotative.
     */
    public boolean isAnnotative() {
        return annotative;
    }

    /**
     * Sets whether the multileader is annotative.
     * DXF Group 293.
     *
     * @param annotative whether the multileader is annotative.
     */
    public void setAnnotative(boolean annotative) {
        this.annotative = annotative;
    }

    /**
     * Returns the {@link ArrowHead}s associated with this multi-leader.
     * DXF Group 94.
     *
     * @return the arrow heads
     */
    @NotNull
    public List<ArrowHead> getArrowHeads() {
        return arrowHeads;
    }

    /**
     * Returns the attribute infos associated with this multi-leader.
     *
     * @return the attribute infos.
     */
    @NotNull

    public List<AttributeInfo> getAttributeInfos() {
        return attributeInfos;
    }

    /**
     * Returns whether text direction is inverted.
     * DXF Group 294.
     *
     * @return whether text direction is inverted.
     */
    public boolean isTextDirectionInversed() {
        return textDirectionInversed;
    }

    /**
     * Sets whether text direction is inverted.
     * DXF Group 294.
     *
     * @param textDirectionInversed whether text direction is inverted.
     */
    public void setTextDirectionInversed(boolean textDirectionInversed) {
        this.textDirectionInversed = textDirectionInversed;
    }

    /**
     * Returns the ipe align value.
     * DXF Group 178.
     *
     * @return the ipe align value.
     */
    public short getIpeAlign() {
        return ipeAlign;
    }

    /**
     * Sets the ipe align value.
     * DXF Group 178.
     *
     * @param ipeAlign the ipe align value.
     */
    public void setIpeAlign(short ipeAlign) {
        this.ipeAlign = ipeAlign;
    }

    /**
     * Returns the effective text justification.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#TextJustification}).
     * DXF Group 179.
     *
     * @return the effective text justification.
     */
    @NotNull
    public TextJustification getEffectiveTextJustification() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.TextJustification)) {
            return textJustification;
        }
        return multiLeaderStyle.getTextJustification();
    }

    /**
     * Returns text justification.
     * DXF Group 179.
     *
     * @return text justification.
     */
    @NotNull
    public TextJustification getTextJustification() {
        return textJustification;
    }

    /**
     * Sets text justification.
     * DXF Group 179.
     *
     * @param textJustification text justification.
     */
    public void setTextJustification(@NotNull TextJustification textJustification) {
        this.textJustification = textJustification;
    }

    /**
     * Returns the effective scale factor.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#Scale}).
     * DXF Group 45.
     *
     * @return the effective scale factor.
     */
    public double getEffectiveScaleFactor() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.Scale)) {
            return scaleFactor;
        }
        return multiLeaderStyle.getScaleFactor();
    }

    /**
     * Returns scale factor.
     * DXF Group 45.
     *
     * @return scale factor.
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets scale factor.
     * DXF Group 45.
     *
     * @param scaleFactor scale factor.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Returns the effective leader extended to text.
     * (This may be the value defined by a {@link AcMLeaderStyle style}. Check {@link #getPropertyOverrideFlags()} against {@link PropertyOverrideFlags#ExtendLeaderToText}).
     * DXF Group 295.
     *
     * @return the effective leader extended to text.
     */
    public boolean isEffectivelyLeaderExtendedToText() {
        if (propertyOverrideFlags.isSet(PropertyOverrideFlags.ExtendLeaderToText)) {
            return leaderExtendedToText;
        }
        // The style method has a different name, isExtendingLeaderToText.
        return multiLeaderStyle.isExtendingLeaderToText();
    }

    /**
     * Returns leader extended to text.
     * DXF Group 295.
     *
     * @return leader extended to text.
     */
    public boolean isLeaderExtendedToText() {
        return leaderExtendedToText;
    }

    /**
     * Sets leader extended to text.
     * DXF Group 295.
     *
     * @param leaderExtendedToText leader extended to text.
     */
    public void setLeaderExtendedToText(boolean leaderExtendedToText) {
        this.leaderExtendedToText = leaderExtendedToText;
    }

    //-------------------------- DXF interface -----------------------------------------


    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        // Groups are only interpreted here while the reader is inside the AcDbMLeader subclass
        // section. Otherwise they go to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            // While a nested reader such as the context data block is active, it receives every
            // group first. This is how groups inside CONTEXT_DATA{ ... } are kept away from the
            // entity's own fields, which reuse the same codes.
            StackedDxfIOInterface activeIo = StackedIOHelper.getActiveReader(state);
            if (activeIo != null) {
                return activeIo.setGroup(code, value, state);
            }

            switch (code) {
                case 10:
                case 20:
                case 30:
                    // content scale (as a vector --> must be modified by index)
                    blockScale = CoordHelper.set(blockScale, code, value);
                    return true;

                case 41:
                    dogLegLength = value;
                    return true;

                case 42:
                    leaderArrowHeadSize = value;
                    return true;

                case 43:
                    // The rotation is read as radians, matching write, which emits
                    // blockRotation.radians().
                    blockRotation = Angle.radians(value);
                    return true;

                // Attribute width belongs to the most recently started attribute (group 330).
                // Without a preceding 330 the group falls through to the superclass.
                case 44:
                    if (!attributeInfos.isEmpty()) {
                        final AttributeInfo attributeInfo = attributeInfos.get(attributeInfos.size() - 1);
                        attributeInfo.setAttributeWidth(value);
                        return true;
                    }
                    break;

                // Reading may overwrite the constructor's scale factor of 1.0 with any value,
                // including 0.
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
            StackedDxfIOInterface activeIo = StackedIOHelper.getActiveReader(state);
            if (activeIo != null) {
                return activeIo.setGroup(code, value, state);
            }

            switch (code) {
                case 270:
                    version = value;
                    return true;

                case 170:
                    // Unknown enum values fall back to a fixed default here. Codes 175, 179 and
                    // 271-273 instead keep the current field value.
                    leaderType = LeaderType.fromInternal(value, LeaderType.Straight);
                    return true;

                case 171:
                    leaderLineWeight = value;
                    return true;

                case 172:
                    // An unknown content type becomes MText, unlike the constructor default None.
                    contentType = ContentType.fromInternal(value, ContentType.MText);
                    return true;

                case 173:
                    leftAttachment = TextAttachmentType.fromInternal(value, TextAttachmentType.TopOfTopLine);
                    return true;
                case 174:
                    textAngleType = TextAngleType.fromInternal(value, TextAngleType.LikeLeader);
                    return true;
                case 175:
                    textAdjustmentType = TextAdjustmentType.fromInternal(value, textAdjustmentType);
                    return true;
                case 176:
                    blockAttachmentType = ContentAttachmentType.fromInternal(value, ContentAttachmentType.ContentExtents);
                    return true;

                // Any nonzero value means true for these boolean groups.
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

                // The attribute index also attaches to the most recent attribute from group 330,
                // so 330 must precede 177, 44 and 302 in the stream.
                case 177:
                    if (!attributeInfos.isEmpty()) {
                        final AttributeInfo attributeInfo = attributeInfos.get(attributeInfos.size() - 1);
                        attributeInfo.setIndex(value);
                        return true;
                    }
                    break;

                case 178:
                    ipeAlign = value;
                    return true;

                case 179:
                    textJustification = TextJustification.fromInternal(value, textJustification);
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
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            StackedDxfIOInterface activeIo = StackedIOHelper.getActiveReader(state);
            if (activeIo != null) {
                return activeIo.setGroup(code, value, state);
            }

            switch (code) {
                case 300:
                    // This marker starts the embedded context data. The new object becomes the
                    // active reader until it pops itself, and replaces any earlier context data.
                    if ("CONTEXT_DATA{".equalsIgnoreCase(value.trim())) { // ignore surrounding whitespace
                        contextData = new MultiLeaderAnnotationContextData(this);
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

                // Every 330 starts a new attribute entry. The definition is only filled in when
                // the handle resolves later, so until then getAttribute() returns null.
                case 330:
                    AttributeInfo attributeInfo = new AttributeInfo();
                    attributeInfos.add(attributeInfo);
                    state.addHandleResolver(AcHandle.parseHandle(value), ho ->
                            attributeInfo.attribute = ho.getObjectAs(AcAttributeDefinition.class));
                    return true;

                // The style is assigned when the handle resolves. Until then multiLeaderStyle is
                // null and every effective getter without an override would fail.
                case 340:
                    state.addHandleResolver(AcHandle.parseHandle(value), ho ->
                            multiLeaderStyle = ho.getObjectAs(AcMLeaderStyle.class));
                    return true;

                case 341:
                    state.addHandleResolver(AcHandle.parseHandle(value), ho -> {
                        final AcLineType lineType = ho.getObjectAs(AcLineType.class);
                        // An unresolved or wrong-typed handle keeps the current line type instead
                        // of setting null, preserving the non-null invariant. Group 343 does the
                        // same for the text style.
                        if (lineType != null) {
                            leaderLineType = lineType;
                        }
                    });
                    return true;

                // Handles 342 and 344 are stored as resolved handles, not as objects.
                case 342:
                    state.addHandleResolver(AcHandle.parseHandle(value), v -> leaderArrowHeadBlockHandle = v);
                    return true;

                case 343:
                    state.addHandleResolver(AcHandle.parseHandle(value), ho -> {
                        final AcTextStyle ts = ho.getObjectAs(AcTextStyle.class);
                        if (ts != null) {
                            textStyle = ts;
                        }
                    });
                    return true;

                case 344:
                    state.addHandleResolver(AcHandle.parseHandle(value), v -> blockHandle = v);
                    return true;

                // Group 345 sets the handle of the most recent arrow head created by group 94.
                // Without one the group goes to the superclass.
                case 345:
                    if (!arrowHeads.isEmpty()) {
                        ArrowHead arrowHead = arrowHeads.get(arrowHeads.size() - 1);
                        state.addHandleResolver(AcHandle.parseHandle(value), v -> arrowHead.arrowHeadHandle = v);
                        return true;
                    }
                    break;
            }

        } else if (code == 100 && AUTOCAD_CLASS_NAME.equals(value)) { // detecting start of class AUTOCAD_CLASS_NAME
            StackedIOHelper.initStack(state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull final DxfReadState state) {
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
            StackedDxfIOInterface activeIo = StackedIOHelper.getActiveReader(state);
            if (activeIo != null) {
                return activeIo.setGroup(code, value, state);
            }

            switch (code) {
                // The override mask is replaced as a whole, not merged with earlier flags.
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

                // Each 94 appends a new arrow head; a nonzero value marks it as the default arrow.
                case 94:
                    ArrowHead arrowHead = new ArrowHead(value != 0, null);
                    arrowHeads.add(arrowHead);
                    return true;

                case 95:
                    rightAttachment = TextAttachmentType.fromInternal(value, TextAttachmentType.TopOfTopLine);
                    return true;
            }
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Long and binary groups are forwarded to an active nested reader regardless of the current
     * subclass, since only nested data uses them here.
     */
    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        StackedDxfIOInterface activeIo = StackedIOHelper.getActiveReader(state);
        if (activeIo != null) {
            return activeIo.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        StackedDxfIOInterface activeIo = StackedIOHelper.getActiveReader(state);
        if (activeIo != null) {
            return activeIo.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter w) throws AcException {
        AcVersion rv = getVersion();
        // Nothing at all is written for older target versions, not even the preamble.
        if (!rv.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            Debug.error("No MULTILIEADER in version %0", rv);
            return;
        }

        writePreamble(w, false);
        final AcVersion v = w.getVersion();

        // The data version group only exists for 2010 and newer.
        if (v.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            w.writeInt16(270, version);                         // Version
        }

        // contextData must be non-null when writing. It is written before the style handle,
        // mirroring the read order.
        contextData.write(w, false);                            // Context Data{1}
        w.writeHandle(340, multiLeaderStyle);                   // Style Handle
        w.write(90, propertyOverrideFlags);                     // property override flags
        // Enum groups are written as ordinals, which must stay aligned with the fromInternal
        // lookups used when reading. Text justification is the exception and uses its internal
        // value.
        w.writeInt16(170, leaderType.ordinal());                // leader type
        w.writeInt32(91, leaderColor.getShortcut());            // leader color
        w.writeHandle(341, leaderLineType);               // leader line type
        w.writeInt16(171, leaderLineWeight);                    // leader line weight
        w.write(290, withLanding);                   // does leader have landing?
        w.write(291, withDogLeg);                    // does leader have dogleg?
        w.writeFloat(41, dogLegLength);                         // dogleg length
        w.write(342, leaderArrowHeadBlockHandle, null);   // leader arrowhead
        // Arrow size 0.0 is passed as the default value for this group.
        w.writeFloat(42, leaderArrowHeadSize, 0.0);             // leader arrowhead size
        w.writeInt16(172, contentType.ordinal());               // content type
        w.writeHandle(343, textStyle);                    // text style
        w.writeInt16(173, leftAttachment.ordinal());            // left attachment type
        w.writeInt32(95, rightAttachment.ordinal());            // right attachment type
        w.writeInt16(174, textAngleType.ordinal());             // text angle
        w.writeInt16(175, textAdjustmentType.ordinal());        // text adjustment
        w.writeInt32(92, textColor.getShortcut());              // text color
        w.write(292, withTextFrame);                 // does text have frame?
        w.write(344, blockHandle, null);                  // block content handle
        w.writeInt32(93, blockColor.getShortcut());             // block content color
        w.write(10, blockScale);                                // block content scale
        w.writeFloat(43, blockRotation.radians());              // block content rotation
        w.writeInt16(176, blockAttachmentType.ordinal());       // block attachment type
        w.write(293, annotative);                    // if annotative
        // Each arrow head is written as its 94 flag followed by its handle, keeping the two groups
        // paired.
        for (ArrowHead ah : arrowHeads) {
            w.write(94, ah.defaultArrow);                   // b: true: default arrow
            w.write(345, ah.arrowHeadHandle);     // 0..1 arrow handles
        }
        // The per-attribute groups follow the order the reader expects: 330 first, because it
        // creates the entry the others attach to.
        for (AttributeInfo ai : attributeInfos) {
            w.writeHandle(330, ai.attribute);       // 0..n attribute definition ids
            w.writeInt16(177, ai.index);                    //  attribute index
            w.writeFloat(44, ai.attributeWidth);            // attribute width
            w.write(302, ai.text);                   // attribute text
        }
        w.write(294, textDirectionInversed);         // is text direction inversed
        w.writeInt16(178, ipeAlign);                            // ipe align
        w.writeInt16(179, textJustification.getInternalValue());// text justification
        w.writeFloat(45, scaleFactor);                          // scale factor
        // The attachment direction, top and bottom attachments and extend-to-text groups are only
        // written for 2010 and newer.
        if (v.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            w.writeInt16(271, attachmentDirection.ordinal());   // text attachment direction
            if (v.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                w.writeInt16(272, bottomAttachment.ordinal());  // text bottom attachment direction
                w.writeInt16(273, topAttachment.ordinal());     // text top attachment direction
                w.write(295, leaderExtendedToText);  // extend leader to text
            }
        }

        writeEEDAndUnknownEmbeddedObjects(w);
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

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling, boolean allowFlatBounds) {
        // Text bounds come without any block transformation. Content that is neither text nor
        // block contributes nothing here.
        final FormattedProtoTexts textProtoTexts = getTextContentProtoTexts(null);
        if (textProtoTexts != null) {
            textProtoTexts.addBounds(bounds, transformation);
        }
        final BlockContentInfo blockContentInfo = getBlockContentInfo();
        if (blockContentInfo != null) {
            final AcBlock block = blockContentInfo.getBlock();
            final Transformation3D blockTrafo = transformation.mult(blockContentInfo.getBlockInsertionTransformation());
            // Attribute texts are placed through the block's base point transformation in addition
            // to the insertion, unlike the block geometry itself.
            final Transformation3D blockAttribTrafo = blockTrafo.mult(block.getBasePointTransformation());
            block.addBounds(bounds, blockTrafo, rayBoundsHandling, allowFlatBounds);
            for (FormattedProtoTexts attributeProtoTexts : blockContentInfo.getAttributeProtoTexts(null)) {
                attributeProtoTexts.addBounds(bounds, blockAttribTrafo);
            }
        }
        for (LeaderInfo leaderInfo : getLeaderInfos()) {
            for (LeaderLineInfo leaderLineInfo : leaderInfo.getLeaderLines()) {
                ProtoLine3D pl = leaderLineInfo.getLeaderProtoLine();
                pl.addContinuousBounds(bounds, transformation);
                final ArrowHeadInfo ahi = leaderLineInfo.getArrowHeadInfo();
                if (ahi != null) {
                    final AcBlock arrowBlock = ahi.getArrowHeadBlock();
                    final Transformation3D arrowTrafo = transformation.mult(ahi.getTransformation());
                    if (arrowBlock == null) {
                        // Without an arrow block a standard arrow of unit size at the origin is
                        // used, because arrowTrafo already carries position, rotation and size.
                        final ProtoLine3D arrowProtoLine = AcLeader.getStandardArrowHead(0.0, 0.0, 1.0, Angle.ZERO_RADIANS);
                        GeometryTool.addBounds(bounds, arrowTrafo, arrowProtoLine);
                    } else {
                        arrowBlock.addBounds(bounds, arrowTrafo, rayBoundsHandling, allowFlatBounds);
                    }
                }
            }
        }
    }


    @Override
    public void translate(double xOffset, double yOffset, double zOffset) throws AcException {
        // Translation updates the stored points in place. Nothing is recomputed, so derived
        // geometry is rebuilt from these points on the next query.
        IVector3D offset = new ImmutableVector3D(xOffset, yOffset, zOffset);

        // Base Point (10)
        contextData.setContentBasePoint(contextData.getContentBasePoint().plus(offset));

        // TextContent
        final MultiLeaderAnnotationContextData.TextContent textContent = contextData.getTextContent();
        if (textContent != null) {
            textContent.setLocation(textContent.getLocation().plus(offset));
        }

        // Block Content
        final MultiLeaderAnnotationContextData.BlockContent blockContent = contextData.getBlockContent();
        if (blockContent != null) {
            blockContent.setLocation(blockContent.getLocation().plus(offset));
        }

        // Leader Nodes
        for (MultiLeaderAnnotationContextData.LeaderNode leaderNode : getContextData().getLeaders()) {
            // Only set last leader line points are moved, so an unset point stays unset.
            if (leaderNode.isLastLeaderLinePointSet()) {
                leaderNode.setLastLeaderLinePoint(leaderNode.getLastLeaderLinePoint().plus(offset));
            }

            // Lines
            for (MultiLeaderAnnotationContextData.LeaderLine leaderLine : leaderNode.getLines()) {
                ListIterator<IPoint3D> vi = leaderLine.getVertices().listIterator();
                // The ListIterator replaces each vertex in place, keeping the list object and its
                // order.
                while (vi.hasNext()) {
                    vi.set(vi.next().plus(offset));
                }
            }
        }
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S drawContext) {
        converter.convert(this, drawContext);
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

    //-------------------------- internals -----------------------------------------

    /**
     * Returns the version of the internal class definition.
     *
     * @return the class version.
     */
    public short getClassVersion() {
        return version;
    }

    /**
     * Sets the version of the internal class definition.
     *
     * @param version the class version.
     */
    public void setClassVersion(short version) {
        // Other values are still stored; the warning is the only effect.
        if (version != 2) {
            Debug.warn("Setting unexpected MLEADER storage class: %0", version);
        }
        this.version = version;
    }

    /**
     * Returns the text content of this multi-leader as a {@link FormattedProtoTexts} entity.
     * This only works if the content type is textual, i.e. {@link ContentType#MText} or {@link ContentType#Tolerance}!
     *
     * @param fontLoadListener listener being notified when a font has been loaded.
     * @return the text content as a {@link FormattedProtoTexts} entity.
     */
    @Nullable
    public FormattedProtoTexts getTextContentProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
        // Uses the entity's own content type, not the effective one. Non-text content returns
        // null.
        if (contentType.isTextual()) {
            return contextData.getTextContentProtoTexts(fontLoadListener);
        }
        return null;
    }

    /**
     * Returns the block and its attributes of this multi-leader as a {@link BlockContentInfo} entity.
     *
     * @return the block of this multi-leader as a {@link BlockContentInfo} entity.
     */
    @Nullable
    public BlockContentInfo getBlockContentInfo() {
        return BlockContentInfo.getBlockContent(this);
    }

    /**
     * Returns a structure describing the leaders.
     *
     * @return a structure describing the leaders.
     */
    @NotNull
    public List<LeaderInfo> getLeaderInfos() {
        // contextData must be set before this is called. This holds for read entities once the
        // CONTEXT_DATA group has been handled.
        final List<MultiLeaderAnnotationContextData.LeaderNode> leaderNodes = contextData.getLeaders();
        final List<LeaderInfo> leaderInfos = new ArrayList<>(leaderNodes.size());
        for (MultiLeaderAnnotationContextData.LeaderNode leaderNode : leaderNodes) {
            final List<MultiLeaderAnnotationContextData.LeaderLine> leaderLines = leaderNode.getLines();
            final List<LeaderLineInfo> leaderLineInfos = new ArrayList<>(leaderLines.size());
            for (MultiLeaderAnnotationContextData.LeaderLine leaderLine : leaderLines) {
                LeaderType leaderType = leaderLine.getLeaderType(this);
                // Invisible leader lines are skipped before LeaderLineWrap is built, because that
                // constructor rejects the Invisible type.
                if (leaderType == LeaderType.Invisible) {
                    continue;
                }
                LeaderLineWrap leaderLineWrap = new LeaderLineWrap(this, leaderNode, leaderLine);
                List<IPoint3D> lNodes = AcLeader.getLeaderPoints(leaderLineWrap);
                ArrowHeadInfo arrowHeadInfo = null;
                // A leader line with no points yields no LeaderLineInfo at all, but its LeaderInfo
                // is still added, possibly with an empty list.
                if (!lNodes.isEmpty()) {
                    boolean horizontalDogLeg = leaderNode.isDogLegVectorSet();
                    ProtoLine3D leaderProtoLine;
                    // Capacity covers the leader points plus room for the dogleg vertices that are
                    // added below, one or two depending on whether a dogleg vector is set.
                    if (horizontalDogLeg) {
                        leaderProtoLine = new ProtoLine3D(lNodes.size() + 2, getUpwardDirection());
                    } else {
                        leaderProtoLine = new ProtoLine3D(lNodes.size() + 1, getUpwardDirection());
                    }
                    for (IPoint3D lNode : lNodes) {
                        leaderProtoLine.addVertex(lNode);
                    }
                    // Write End segment
                    int nrDogLegNodes = 0;
                    // getNormalized is taken even when no dogleg vector is set, so doglegDir is
                    // only used inside horizontalDogLeg branches and the final dogleg step.
                    final IVector3D doglegDir = leaderNode.getDogLegVector().getNormalized();
                    List<ProtoLine3D> addPl = new LinkedList<>();

                    if (this.contentType.isTextual()) {
                        final MultiLeaderAnnotationContextData.TextContent textContent = this.getContextData().getTextContent();
                        if (textContent != null) {

                            BoundingBox3D tbb = new BoundingBox3D();
                            leaderLineWrap.addAnnotationBounds(tbb, Transformation3D.IDENTITY);
                            if (tbb.isValid()) {
                                float descent = -0.2f;
                                // The gap is a fifth of the nominal text height (descent magnitude
                                // 0.2). Example: height 2.5 gives a gap of 0.5. The gap pads the
                                // frame, offsets dogleg ends from the text and sets the underline
                                // snap range.
                                double textGap = textContent.getNominalHeight() * Math.abs(descent);
                                if (this.isEffectivelyWithTextFrame()) {
                                    final IVector3D dv = new ImmutableVector3D(textGap, textGap, 0.0);
                                    IPoint3D l = tbb.getMinimalCorner().minus(dv);
                                    IPoint3D r = tbb.getMaximalCorner().plus(dv);
                                    // add points to bbox to avoid that the dogleg overlaps the frame
                                    tbb.add(l);
                                    tbb.add(r);
                                    // this creates the frame
                                    ProtoLine3D frame = new ProtoLine3D(4, getUpwardDirection());
                                    frame.addVertex(l.getX(), l.getY(), 0.0);
                                    frame.addVertex(r.getX(), l.getY(), 0.0);
                                    frame.addVertex(r.getX(), r.getY(), 0.0);
                                    frame.addVertex(l.getX(), r.getY(), 0.0);
                                    frame.close();
                                    addPl.add(frame);
                                }
                                final IPoint3D tCenter = tbb.getCenter();
                                final IPoint3D tMin = tbb.getMinimalCorner();
                                final IPoint3D tMax = tbb.getMaximalCorner();
                                IPoint3D targetEndEdge = lNodes.get(lNodes.size() - 1);

                                // Left and right are tested against the text extents: a leader end
                                // at or left of the minimum x counts as left, at or right of the
                                // maximum x as right. An end exactly on an edge counts for that
                                // side.
                                boolean textLeft = targetEndEdge.getX() <= tMin.getX();
                                boolean textRight = targetEndEdge.getX() >= tMax.getX();
                                // whether the leader end lies horizontally beside the text
                                boolean textBeside = textLeft || textRight;

                                // text leader alignment
                                TextAttachmentType attachmentType = null;
                                if (textLeft) {
                                    attachmentType = this.getEffectiveLeftAttachment();
                                } else if (textRight) {
                                    attachmentType = this.getEffectiveRightAttachment();
                                } else if (this.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                                    boolean textBottom = targetEndEdge.getY() <= tMin.getY();
                                    boolean textTop = targetEndEdge.getY() >= tMax.getY();

                                    if (textBottom) {
                                        attachmentType = this.getEffectiveBottomAttachment();
                                    } else if (textTop) {
                                        attachmentType = this.getEffectiveTopAttachment();
                                    }
                                }
                                // Fallback when the end lies over the text or nothing matched: the
                                // side is chosen by the text centre, so attachmentType is never
                                // null after this block. textRight is recomputed too, because the
                                // dogleg switch below relies on it.
                                if (attachmentType == null) {
                                    textLeft = targetEndEdge.getX() <= tCenter.getX();
                                    textRight = !textLeft;
                                    if (textLeft) {
                                        attachmentType = this.getEffectiveLeftAttachment();
                                    } else {
                                        attachmentType = this.getEffectiveRightAttachment();
                                    }
                                }

                                TextUnderlining textUnderlining = attachmentType.getUnderlining();

                                switch (textUnderlining) {
                                    case BottomLine:
                                        // An underline is only drawn without a frame, so a framed
                                        // text never gets both.
                                        if (!this.isEffectivelyWithTextFrame()) {
                                            ProtoLine3D underlineText = new ProtoLine3D(2, getUpwardDirection());
                                            double y = tMin.getY();
                                            // if the text is in the same line as the leader node, move the underline to the leader node line
                                            if (Math.abs(y - targetEndEdge.getY()) < (2.0 * textGap)) {
                                                y = targetEndEdge.getY();
                                            }
                                            underlineText.addVertex(tMin.getX(), y, 0.0);
                                            underlineText.addVertex(tMax.getX(), y, 0.0);
                                            addPl.add(underlineText);
                                        }
                                        break;

                                    case None:
                                    case AllLines:
                                    case TopLine:
                                    default:
                                        // do nothing here, we just do not add the line
                                        break;
                                }

                                // nrDogLegNodes counts vertices added for the dogleg so that the
                                // generic final dogleg below is skipped when text attachment
                                // already placed one.
                                if (horizontalDogLeg) {
                                    nrDogLegNodes++;
                                    // The start is reset to the current last vertex of the proto
                                    // line. Each case below replaces it with a point relative to
                                    // the text box.
                                    targetEndEdge = leaderProtoLine.getOriginalPoints().get(leaderProtoLine.getNrVertices() - 1);
                                    // check the leader end edge dir compared to text block
                                    switch (attachmentType) {
                                        case TopOfTopLine:
                                            if (textLeft) {
                                                targetEndEdge = new ImmutablePoint3D(tMin.getX() - textGap, tMax.getY(), 0.0);
                                            } else if (textRight) {
                                                targetEndEdge = new ImmutablePoint3D(tMax.getX() + textGap, tMax.getY(), 0.0);
                                            } else {
                                                targetEndEdge = new ImmutablePoint3D(tCenter.getX(), tMax.getY(), 0.0);
                                            }
                                            break;

                                        case MiddleOfTopLine:
                                            // For a leader coming from below the text (not beside
                                            // it), the end goes under the text centre, one gap
                                            // below the bottom.
                                            if (!textBeside && targetEndEdge.getY() < tMin.getY()) {
                                                targetEndEdge = new ImmutablePoint3D(tCenter.getX(), tMin.getY() - textGap, 0.0);
                                            } else if (textLeft) {
                                                targetEndEdge = new ImmutablePoint3D(tMin.getX() - textGap, tMax.getY(), 0.0);
                                            } else if (textRight) {
                                                targetEndEdge = new ImmutablePoint3D(tMax.getX() + textGap, tMax.getY(), 0.0);
                                            } else {
                                                targetEndEdge = new ImmutablePoint3D(tCenter.getX(), tMax.getY(), 0.0);
                                            }
                                            break;

                                        case MiddleOfText:
                                            if (targetEndEdge.getX() < tMin.getX()) {
                                                targetEndEdge = new ImmutablePoint3D(tMin.getX() - textGap, tCenter.getY(), 0.0);
                                            } else if (targetEndEdge.getX() > tMax.getX()) {
                                                targetEndEdge = new ImmutablePoint3D(tMax.getX() + textGap, tCenter.getY(), 0.0);
                                            } else {
                                                targetEndEdge = tCenter;
                                            }
                                            break;

                                        case MiddleOfBottomLine:
                                            targetEndEdge = new ImmutablePoint3D(tCenter.getX(), tMin.getY(), 0.0);
                                            break;

                                        case BottomOfBottomLine:
                                            if (textLeft) {
                                                targetEndEdge = new ImmutablePoint3D(tMin.getX() - textGap, tMin.getY(), 0.0);
                                            } else if (textRight) {
                                                targetEndEdge = new ImmutablePoint3D(tMax.getX() + textGap, tMin.getY(), 0.0);
                                            } else {
                                                targetEndEdge = new ImmutablePoint3D(tCenter.getX(), tMin.getY(), 0.0);
                                            }
                                            break;

                                        case BottomOfTopTextLineUnderlineBottom:
                                        case BottomOfBottomTextLineUnderlineAll:
                                        case BottomOfBottomTextLineUnderlineTop:
                                            if (textLeft) {
                                                targetEndEdge = new ImmutablePoint3D(tMax.getX(), tMin.getY(), 0.0);
                                            } else if (textRight) {
                                                // For a leader on the right side this attaches at
                                                // the minimal corner, the bottom-left of the text
                                                // box.
                                                targetEndEdge = tMin;
                                            } else {
                                                targetEndEdge = new ImmutablePoint3D(tCenter.getX(), tMin.getY(), 0.0);
                                            }
                                            break;

                                        case CenterOfText:
                                        case CenterOfTextUnderlineAll:
                                            // Centre attachments use the text's far edge relative
                                            // to the recomputed side flags: leaders on the right
                                            // attach at tMin.x, all others at tMax.x.
                                            if (textRight) {
                                                targetEndEdge = new ImmutablePoint3D(tMin.getX(), tCenter.getY(), 0.0);
                                            } else {
                                                targetEndEdge = new ImmutablePoint3D(tMax.getX(), tCenter.getY(), 0.0);
                                            }
                                            break;

                                        // Other attachment types leave targetEndEdge as the last
                                        // vertex. The offset to the last leader node is then
                                        // normally zero, and no extra vertex is added.
                                        default:
                                            break;
                                    }

                                    // The dogleg end is the projection of the offset onto the
                                    // dogleg direction, so only its component along that direction
                                    // counts. Example: last leader node (0,0,0), target (5,3,0),
                                    // dogleg direction (1,0,0) gives a dot product of 5 and a new
                                    // vertex at (5,0,0). No vertex is added when the target
                                    // coincides with the last node.
                                    IVector3D v = targetEndEdge.minus(lNodes.get(lNodes.size() - 1));
                                    if (!TrafoUtil.equals(v, IVector3D.ZERO)) {
                                        // doglegDir is normalized, so v.mult(doglegDir) is the
                                        // signed length along the dogleg, and multiplying back
                                        // gives the vector along it.
                                        targetEndEdge = lNodes.get(lNodes.size() - 1).plus(doglegDir.mult(v.mult(doglegDir)));
                                        leaderProtoLine.addVertex(targetEndEdge);
                                    }
                                }
                            }
                        }
                    } else if (this.contentType.isBlock() && horizontalDogLeg) {
                        final ContentAttachmentType cat = this.getEffectiveBlockAttachmentType();
                        if (cat == ContentAttachmentType.ContentExtents) {
                            // approximate an equivalent to the text attached to the block
                            BoundingBox3D tbb = new BoundingBox3D();
                            final IPoint3D targetEndEdge = leaderProtoLine.getOriginalPoints().get(leaderProtoLine.getNrVertices() - 1);
                            // unrotate into the dog leg direction and move the leader node to the origin
                            final Transformation3D unrot = new Matrix3X3(getArbitraryAxisTransformation(doglegDir)).getTransposed()
                                    .mult(TrafoUtil.createInverseTranslation3D(targetEndEdge));

                            leaderLineWrap.addAnnotationBounds(tbb, unrot);
                            if (tbb.isValid()) {
                                final IPoint3D bCenter = tbb.getCenter();
                                // The nearer face along the dogleg is chosen: if the block's
                                // centre lies behind the origin, use its maximal z, otherwise its
                                // minimal z. Example: a block spanning z from 2 to 6 has centre 4
                                // and gives a shift of 2.
                                double z = bCenter.getZ() < 0 ? tbb.getMaximalCorner().getZ() : tbb.getMinimalCorner().getZ();
                                // A zero shift means the block already touches the leader end, so
                                // no dogleg vertex is added and the final dogleg below applies
                                // instead.
                                if (z != 0) {
                                    nrDogLegNodes++;
                                    // z is the shift of the dogleg
                                    IVector3D dv = doglegDir.mult(z);
                                    leaderProtoLine.addVertex(targetEndEdge.plus(dv));
                                }
                            }
                        } else {
                            final MultiLeaderAnnotationContextData.BlockContent blockContent = this.getContextData().getBlockContent();
                            if (blockContent != null) {
                                // Simple: push the dogleg to the block insertion point
                                leaderProtoLine.addVertex(blockContent.getLocation());
                                nrDogLegNodes++;
                            }
                        }
                    }

                    // Fallback dogleg: when no content-specific vertex was added, the line is
                    // extended by the node's dogleg length along the dogleg direction from its
                    // current last vertex.
                    if (horizontalDogLeg && nrDogLegNodes == 0) {
                        // final dogleg
                        leaderProtoLine.addVertex(leaderProtoLine.getOriginalPoints().get(leaderProtoLine.getNrVertices() - 1).plus(doglegDir.mult(leaderNode.getDogLegLength())));
                    }

                    double leaderArrowSize = leaderLine.getArrowHeadSize(this);
                    // A zero arrow size means no arrow head. arrowHeadInfo then stays null, which
                    // addBounds and the consumers of LeaderLineInfo treat as "no arrow".
                    if (leaderArrowSize != 0) {
                        // handle arrow heads
                        List<IPoint3D> vertices = leaderLineWrap.getVertices();
                        if (vertices.size() >= 2) {
                            AcBlock arrowHeadBlock = leaderLine.getArrowHeadBlock(this);
                            // build arrow head info
                            final IPoint3D v0 = vertices.get(0);
                            // The direction points from the second vertex to the first, so the
                            // arrow at v0 faces away from the line. At least two vertices are
                            // needed, and coincident first vertices give no arrow.
                            final IVector3D dir = v0.minus(vertices.get(1));
                            if (!TrafoUtil.equals(IVector2D.ZERO, dir)) {
                                final Angle angle = Angle.atan2(dir.getY(), dir.getX());
                                // The arrow is built at unit size and scaled by arrow size times
                                // the context's overall scale. Example: size 3 with overall scale
                                // 2 scales by 6.
                                final Transformation3D sc = TrafoUtil.createScaling3D(leaderArrowSize * this.getContextData().getOverallScale());
                                final Transformation3D rotArb = TrafoUtil.createZRotation3D(angle);
                                final Transformation3D trans = TrafoUtil.createTranslation3D(v0);
                                // The order of the product applies scaling first, then rotation,
                                // then translation to v0. Reordering would scale or rotate the
                                // translation as well.
                                final Transformation3D at = trans.mult(rotArb).mult(sc);
                                arrowHeadInfo = new ArrowHeadInfo(at, arrowHeadBlock);
                            }
                        }
                    }
                    leaderLineInfos.add(new LeaderLineInfo(leaderProtoLine, addPl, arrowHeadInfo, this, leaderLine));
                }
            }
            leaderInfos.add(new LeaderInfo(leaderLineInfos));
        }
        return leaderInfos;
    }

    private static class LeaderLineWrap implements Leader {
        @NotNull
        private final AcMLeader mLeader;
        @NotNull
        private final MultiLeaderAnnotationContextData.LeaderNode leaderNode;
        @NotNull
        private final MultiLeaderAnnotationContextData.LeaderLine leaderLine;
        @NotNull
        private final List<IPoint3D> vertices;
        private final boolean hooklineDirHorizontal;

        public LeaderLineWrap(@NotNull final AcMLeader mLeader, @NotNull final MultiLeaderAnnotationContextData.LeaderNode leaderNode, @NotNull MultiLeaderAnnotationContextData.LeaderLine leaderLine) {
            this.mLeader = mLeader;
            this.leaderNode = leaderNode;
            this.leaderLine = leaderLine;
            // Two extra slots leave room for the point appended for straight or spline leaders
            // below.
            this.vertices = new ArrayList<>(leaderLine.getVertexCount() + 2);
            this.vertices.addAll(leaderLine.getVertices());
            // No case for other types exists, so any type other than these three adds no end
            // point.
            switch (leaderLine.getLeaderType(mLeader)) {
                case Invisible:
                    throw new IllegalArgumentException("Leaader Type must not be Invisible!");

                case Straight:
                    // Straight leaders end at the node's last leader line point, when one is set.
                    if (leaderNode.isLastLeaderLinePointSet()) {
                        vertices.add(leaderNode.getLastLeaderLinePoint());
                    }
                    break;

                case Spline: {
                    // Spline leaders end one dogleg length beyond the last leader line point along
                    // the dogleg vector. Nothing is appended when the length is zero or negative,
                    // or when no point is set.
                    if (leaderNode.isLastLeaderLinePointSet() && leaderNode.getDogLegLength() > 0) {
                        vertices.add(leaderNode.getLastLeaderLinePoint().plus(leaderNode.getDogLegVector().mult(leaderNode.getDogLegLength())));
                    }
                    break;
                }
            }
            // determine whether hookline dir is horizontal
            boolean horiz;
            if (vertices.size() > 1) {
                // The hookline counts as horizontal when the first segment does not point against
                // the dogleg vector, i.e. their dot product is at least 0. With fewer than two
                // vertices it defaults to true.
                horiz = vertices.get(1).minus(vertices.get(0)).mult(leaderNode.getDogLegVector()) >= 0;
            } else {
                horiz = true;
            }
            hooklineDirHorizontal = horiz;
        }

        /**
         * Returns whether this path has vertices.
         *
         * @return whether this path has vertices.
         */
        @Override
        public boolean hasVertices() {
            return leaderLine.hasVertices();
        }

        /**
         * Returns whether this path displays an arrow head.
         *
         * @return whether this path displays an arrow head.
         */
        @Override
        public boolean hasArrowHead() {
            return leaderLine.getArrowHeadSize(mLeader) != 0;
        }

        /**
         * Returns whether this path is a spline path.
         *
         * @return whether this path is a spline path.
         */
        @Override
        public boolean isSplinePath() {
            return leaderLine.getLeaderType(mLeader) == LeaderType.Spline;
        }

        /**
         * Returns whether the horizontal direction is into the positive X direction.
         *
         * @return whether the horizontal direction is into the positive X direction.
         */
        @Override
        public boolean isHooklineDirHorizontal() {
            return hooklineDirHorizontal;
        }

        /**
         * Always return {@code false}. Implementation is not yet supported.
         *
         * @return {@code false}
         */
        @Override
        public boolean hasHookline() {
            return false;
        }

        /**
         * Returns the vertices to parse after applying landing length.
         *
         * @return the vertices to parse after applying landing length.
         */
        @NotNull
        @Override
        public List<IPoint3D> getVertices() {
            return vertices;
        }

        /**
         * Returns the horizontal direction towards the end of the leader line.
         *
         * @return the horizontal direction towards the end of the leader line.
         */
        @NotNull
        @Override
        public IVector3D getHorizontalDirection() {
            return leaderNode.getDogLegVector();
        }

        /**
         * Returns the arrow head block, or {@code null} if this line does not display an arrow head.
         *
         * @return the arrow head block, or {@code null} if this line does not display an arrow head.
         */
        @Nullable
        @Override
        public AcBlock getArrowHeadBlock() {
            return leaderLine.getArrowHeadBlock(mLeader);
        }

        /**
         * Returns the effective size of the arrow head.
         *
         * @return the effective size of the arrow head.
         */
        @Override
        public double getEffectiveArrowSize() {
            return leaderLine.getArrowHeadSize(mLeader);
        }

        /**
         * Adds the bounds of the annotation, if this is a textual or block annotation.
         *
         * @param box            the bounding box to add the bounds to.
         * @param transformation the transformation to apply to the annotation.
         */
        public void addAnnotationBounds(@NotNull VariableBounds3D box, @NotNull Transformation3D transformation) {
            // The dispatch uses the entity's own content type, not the effective one from the
            // style. Content types None and unknown add nothing.
            switch (mLeader.getContentType()) {
                case Block: {
                    BlockContentInfo bci = mLeader.getBlockContentInfo();
                    if (bci != null) {
                        bci.addBounds(box, transformation);
                    }
                    break;
                }
                case MText:
                case Tolerance: {
                    FormattedProtoTexts ppt = mLeader.getTextContentProtoTexts(null);
                    if (ppt != null) {
                        ppt.addBounds(box, transformation);
                    }
                    break;
                }
                default:
            }
        }
    }

    //-------------- inner classes

    /**
     * Structure holding all information about one single <em>leader</em> of this multi-leader.
     * Here I use the term <em>leader</em> for a line starting at a leader point plus the leader arrow(s)
     * attached at the leader points.
     */
    public static class LeaderInfo {
        @NotNull
        private final List<LeaderLineInfo> leaderLines;

        /**
         * Package-private constructor, must be called from {@link AcMLeader#getLeaderInfos()} only.
         */
        LeaderInfo(@NotNull final List<LeaderLineInfo> leaderLines) {
            this.leaderLines = leaderLines;
        }

        /**
         * Returns an immutable list of the information of the leader lines.
         *
         * @return an immutable list of the information of the leader lines.
         */
        @NotNull
        public List<LeaderLineInfo> getLeaderLines() {
            // The view is read-only, but changes to the underlying list still show through.
            return Collections.unmodifiableList(leaderLines);
        }

    }

    /**
     * Structure holding all information about the block content of this multi-leader.
     */
    public static class BlockContentInfo {
        private static final Predicate1<AttributeInfo> VALID_INFO_FILTER = ai -> ai.getAttribute() != null;

        private final @NotNull MultiLeaderAnnotationContextData.BlockContent content;
        private final @NotNull AcBlock block;
        private final @NotNull List<AttributeInfo> attributes;
        private final @NotNull AcCodePage codePage;

        private BlockContentInfo(@NotNull MultiLeaderAnnotationContextData.BlockContent content, @NotNull AcBlock block, @NotNull List<AttributeInfo> attributes, @NotNull AcCodePage codePage) {
            this.content = content;
            this.block = block;
            // Attribute infos whose definition has not resolved are dropped here, so later code
            // may call getAttribute() without a null check.
            this.attributes = Types.filter(attributes, VALID_INFO_FILTER);
            this.codePage = codePage;
        }

        @Nullable
        static BlockContentInfo getBlockContent(@NotNull AcMLeader mLeader) {
            // Returns null for non-block content, missing block content, a missing block record,
            // or a record without a block.
            if (!mLeader.getContentType().isBlock()) {
                return null;
            }
            MultiLeaderAnnotationContextData.BlockContent bc = mLeader.getContextData().getBlockContent();
            if (bc == null) {
                return null;
            }
            final AcBlockRecord blockRecord = bc.getBlockRecord();
            if (blockRecord == null) {
                return null;
            }
            final AcBlock block = blockRecord.getAssociatedBlock();
            if (block == null) {
                return null;
            }
            return new BlockContentInfo(bc, block, mLeader.getAttributeInfos(), mLeader.getDrawing().getDrawingCodePage());
        }

        /**
         * Returns the block for evaluating the leader.
         *
         * @return the block for evaluating the leader.
         */
        @NotNull
        public AcBlock getBlock() {
            return block;
        }

        /**
         * Returns the block insertion transformation.
         *
         * @return the block insertion transformation.
         */
        @NotNull
        public Transformation3D getBlockInsertionTransformation() {
            return content.getBlockInsertionTransformation();
        }

        /**
         * Returns the prepared texts of the attributes belonging to this block.
         *
         * @param fontLoadListener listener being notified when a font has been loaded.
         * @return the prepared texts of the attributes.
         */
        @NotNull
        public List<FormattedProtoTexts> getAttributeProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
            if (attributes.isEmpty()) {
                return Collections.emptyList();
            } else {
                List<FormattedProtoTexts> fpts = new ArrayList<>(attributes.size());
                for (AttributeInfo attribute : attributes) {
                    AcMText t = attribute.getAttribute().getSubstituteText();
                    if (t != null) {
                        // The substitute text receives the attribute's text before being laid out,
                        // so the stored text is what gets displayed.
                        t.setText(attribute.getText());
                        fpts.add(new FormattedProtoTexts(t, t.getSimplifiedText(), fontLoadListener));
                    } else {
                        // Without a substitute text the attribute is laid out as simple text,
                        // converted with the drawing's code page.
                        fpts.add(new FormattedProtoTexts(attribute, TextLayouter.getSimplifiedTextFromSimpleText(codePage, attribute.getDisplayText()), fontLoadListener));
                    }
                }
                return fpts;
            }
        }

        /**
         * Adds bounds of this block and its attributes.
         *
         * @param bounds         the bounds to add to.
         * @param transformation the transformation to apply.
         */
        public void addBounds(final @NotNull VariableBounds3D bounds, final @NotNull Transformation3D transformation) {
            // Block and attribute texts share one transformation here, unlike AcMLeader.addBounds,
            // which adds the base point transformation for attributes.
            final Transformation3D trans = transformation.mult(content.getBlockInsertionTransformation());
            this.block.addBounds(bounds, trans);
            for (FormattedProtoTexts aPT : this.getAttributeProtoTexts(null)) {
                aPT.addBounds(bounds, trans);
            }
        }
    }

    /**
     * A single leader line of a multi-leader.
     */
    public static class LeaderLineInfo {
        @NotNull
        private final ProtoLine3D leaderProtoLine;
        @NotNull
        private final AcMLeader mLeader;
        @NotNull
        private final MultiLeaderAnnotationContextData.LeaderLine leaderLine;
        @NotNull
        private final List<ProtoLine3D> additionalProtoLines;
        @Nullable
        private final ArrowHeadInfo arrowHeadInfo;

        /**
         * Only to be called from {@link AcMLeader#getLeaderInfos()}.
         *
         * @param leaderProtoLine       the leader line.
         * @param additionalProtoLines  additional proto lines in 3-space connected to the {@code leaderProtoLine}
         *                              (e.g. a text frame or an underline).
         * @param arrowHeadInfo         optional {@link ArrowHeadInfo} instance ({@code null} if the line does not display
         *                              an arrow head).
         * @param mLeader               the multi-leader this line belongs to.
         * @param leaderLine            the underlying leader line.
         */
        LeaderLineInfo(@NotNull final ProtoLine3D leaderProtoLine,
                       @NotNull final List<ProtoLine3D> additionalProtoLines,
                       @Nullable final ArrowHeadInfo arrowHeadInfo,
                       @NotNull final AcMLeader mLeader,
                       @NotNull final MultiLeaderAnnotationContextData.LeaderLine leaderLine) {
            this.leaderProtoLine = leaderProtoLine;
            this.additionalProtoLines = additionalProtoLines;
            this.arrowHeadInfo = arrowHeadInfo;
            this.mLeader = mLeader;
            this.leaderLine = leaderLine;
        }

        /**
         * Returns the leader line.
         *
         * @return the leader line.
         */
        @NotNull
        public ProtoLine3D getLeaderProtoLine() {
            return leaderProtoLine;
        }

        /**
         * Returns additional proto lines in 3-space connected to the {@link #getLeaderProtoLine() leaderProtoLine}
         * (e.g. a text frame or an underline).
         *
         * @return additional proto lines.
         */
        @NotNull
        public List<ProtoLine3D> getAdditionalProtoLines() {
            return additionalProtoLines;
        }

        /**
         * Returns an optional {@link ArrowHeadInfo} instance ({@code null} if the line does not display
         * an arrow head).
         *
         * @return an optional {@link ArrowHeadInfo} instance ({@code null} if the line does not display
         * an arrow head).
         */
        @Nullable
        public ArrowHeadInfo getArrowHeadInfo() {
            return arrowHeadInfo;
        }

        /**
         * Returns the line type of this leader line.
         *
         * @return the line type of this leader line.
         */
        @NotNull
        public AcLineType getLineType() {
            return leaderLine.getLineType(mLeader);
        }

        /**
         * Returns the color of this leader line.
         *
         * @return the color of this leader line.
         */
        @NotNull
        public AcColor getColor() {
            return leaderLine.getColor(mLeader);
        }

        /**
         * Returns the line weight of this leader line.
         *
         * @return the line weight of this leader line.
         */
        public short getLineWeight() {
            return leaderLine.getLineWeight(mLeader);
        }

    }

    /**
     * Provides information about the leader arrow of a {@link LeaderLineInfo}.
     */
    public static class ArrowHeadInfo {
        @NotNull
        private final Transformation3D transformation;
        @Nullable
        private final AcBlock arrowHeadBlock;

        /**
         * Constructor.
         *
         * @param transformation  the transformation to move/scale/rotate the block to be used for the leader arrow.
         * @param arrowHeadBlock  the block to be used for the leader arrow ({@code null} if a standard arrow is to be
         *                        used).
         */
        public ArrowHeadInfo(@NotNull final Transformation3D transformation, @Nullable final AcBlock arrowHeadBlock) {
            this.transformation = transformation;
            this.arrowHeadBlock = arrowHeadBlock;
        }

        /**
         * Returns the transformation to move/scale/rotate the block to be used for the leader arrow.
         *
         * @return the transformation to move/scale/rotate the block to be used for the leader arrow.
         */
        @NotNull
        public Transformation3D getTransformation() {
            return transformation;
        }

        /**
         * Returns the block to be used for the leader arrow ({@code null} if a standard arrow is to be
         * used).
         *
         * @return the block to be used for the leader arrow ({@code null} if a standard arrow is to be
         * used).
         */
        @Nullable
        public AcBlock getArrowHeadBlock() {
            return arrowHeadBlock;
        }
    }

    /**
     * Wraps an {@link AcAttributeDefinition attribute} with position data.
     */
    public static class AttributeInfo implements ProtoTextProvider, SimpleText {
        private AcAttributeDefinition attribute;
        private short index;
        private double attributeWidth;
        @NotNull
        private String text = "";

        AttributeInfo() {
            // empty
        }

        /**
         * Shortcut constructor.
         *
         * @param attribute the appropriate attribute wrapped.
         */
        public AttributeInfo(@NotNull AcAttributeDefinition attribute) {
            this.attribute = attribute;
        }

        private AttributeInfo(@NotNull AttributeInfo original, @NotNull CloneContext context) {
            // The definition is only linked once it has been cloned. Until then the copy has no
            // attribute and is filtered out by BlockContentInfo.
            if (original.attribute != null) {
                context.addCloneListener(original.attribute.getHandle(), CloneContext.CloneCreation.SharedCreate, (originalHandle, cloneHandle) -> attribute = cloneHandle.getObjectAs(AcAttributeDefinition.class));
            }
            index = original.index;
            attributeWidth = original.attributeWidth;
            text = original.text;
        }

        /**
         * Read object constructor.
         *
         * @param reader the reader to read from.
         * @throws IOException in case of an I/O error.
         */
        public AttributeInfo(@NotNull BitStreamReader reader) throws IOException {
            // The read order is handle, text, index, width, and must match the binary layout.
            reader.readHandleAndAddResolver(v -> attribute = v.getObjectAs(AcAttributeDefinition.class));
            text = reader.readVariableText();
            index = reader.readBitShort();
            attributeWidth = reader.readBitDouble();
        }

        /**
         * Returns the attribute to which this wrapper belongs.
         *
         * @return the attribute.
         */
        @Nullable
        public AcAttributeDefinition getAttribute() {
            return attribute;
        }

        /**
         * Returns the attribute index.
         *
         * @return the attribute index.
         */
        public short getIndex() {
            return index;
        }

        /**
         * Sets the attribute index.
         *
         * @param index the attribute index.
         */
        public void setIndex(short index) {
            this.index = index;
        }

        /**
         * Returns the attribute width.
         *
         * @return the attribute width.
         */
        public double getAttributeWidth() {
            return attributeWidth;
        }

        /**
         * Sets the attribute width.
         *
         * @param attributeWidth the attribute width.
         */
        public void setAttributeWidth(double attributeWidth) {
            this.attributeWidth = attributeWidth;
        }

        /**
         * Returns the attribute text.
         *
         * @return the attribute text.
         */
        @NotNull
        public String getText() {
            return text;
        }

        /**
         * Sets the attribute text.
         *
         * @param text the attribute text.
         */
        public void setText(@NotNull String text) {
            this.text = text;
        }

        @Override
        @NotNull
        public Transformation3D getArbitraryAxisTransformationOrUnity() {
            // These delegating methods require a resolved attribute and fail with a
            // NullPointerException otherwise.
            return attribute.getArbitraryAxisTransformationOrUnity();
        }

        @Override
        @NotNull
        public AcColor getDrawColor() {
            return attribute.getDrawColor();
        }

        @Override
        @Nullable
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
            // The displayed text is this wrapper's text, not the definition's.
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

        @Override
        @Nullable
        public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener fontLoadListener) {
            return TextLayouter.getProtoTextChunks(this, fontLoadListener);
        }

        @Override
        @NotNull
        public Transformation3D getInsertionTransformation(@NotNull ProtoText[] protoTexts) {
            return TextLayouter.getInsertionTransformation(this, protoTexts);
        }

        @Override
        @Nullable
        public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] protoTexts) {
            return null;
        }
    }

    /**
     * Arrow head of a multi-leader.
     */
    public static class ArrowHead {
        private boolean defaultArrow;
        @Nullable
        private AcHandle arrowHeadHandle;

        public ArrowHead(boolean defaultArrow, @Nullable AcHandle arrowHeadHandle) {
            this.defaultArrow = defaultArrow;
            this.arrowHeadHandle = arrowHeadHandle;
        }

        private ArrowHead(@NotNull ArrowHead original, @NotNull CloneContext context) {
            this.defaultArrow = original.defaultArrow;
            if (original.arrowHeadHandle != null) {
                context.addCloneListener(original.arrowHeadHandle, CloneContext.CloneCreation.SharedCreate, (originalHandle, cloneHandle) -> this.arrowHeadHandle = cloneHandle);
            }
        }

        /**
         * Read object constructor.
         *
         * @param reader the reader to read from.
         * @throws IOException in case of an I/O error.
         */
        public ArrowHead(@NotNull BitStreamReader reader) throws IOException {
            // The read order is the flag, then the handle.
            defaultArrow = reader.readBool();
            reader.readHandleAndAddResolver(ah -> arrowHeadHandle = ah);
        }

        /**
         * If true, display <em>Default Arrow</em>.
         * DXF Group 94.
         *
         * @return true, display <em>Default Arrow</em>.
         */
        public boolean isDefaultArrow() {
            return defaultArrow;
        }

        /**
         * If true, display <em>Default Arrow</em>.
         * DXF Group 94.
         *
         * @param defaultArrow whether to use the default arrow.
         */
        public void setDefaultArrow(boolean defaultArrow) {
            this.defaultArrow = defaultArrow;
        }

        /**
         * Returns the arrow head handle.
         * Value is only valid if {@link #isDefaultArrow()} is {@code false}!
         * DXF Group 345.
         *
         * @return the arrow head handle.
         */
        @Nullable
        public AcHandle getArrowHeadHandle() {
            return arrowHeadHandle;
        }

        /**
         * Sets the arrow head handle.
         * Value is only valid if {@link #isDefaultArrow()} is {@code false}!
         * DXF Group 345.
         *
         * @param arrowHeadHandle the arrow head handle.
         */
        public void setArrowHeadHandle(@Nullable AcHandle arrowHeadHandle) {
            this.arrowHeadHandle = arrowHeadHandle;
        }
    }

    /**
     * Text Justification.
     */
    public enum TextJustification {
        /**
         * Internal values start at 1 and are not ordinals, so reading and writing use
         * internalValue.
         */
        Left(1, AcMText.HorizontalAttachment.Left, AcMText.Attachment.TopLeft), // 1
        Center(2, AcMText.HorizontalAttachment.Center, AcMText.Attachment.TopCenter), // 2
        Right(3, AcMText.HorizontalAttachment.Right, AcMText.Attachment.TopRight); // 3

        private final int internalValue;
        @NotNull
        private final AcMText.HorizontalAttachment horizontalAttachment;
        @NotNull
        private final AcMText.Attachment attachment;

        TextJustification(int internalValue, @NotNull AcMText.HorizontalAttachment horizontalAttachment, @NotNull AcMText.Attachment attachment) {
            this.internalValue = internalValue;
            this.horizontalAttachment = horizontalAttachment;
            this.attachment = attachment;
        }


        /**
         * Returns the internal value of this item.
         *
         * @return the internal value of this item.
         */
        public int getInternalValue() {
            return internalValue;
        }

        /**
         * Returns the horizontal attachment type for this text justification.
         *
         * @return the horizontal attachment type.
         */
        @NotNull
        public AcMText.HorizontalAttachment getHorizontalAttachment() {
            return horizontalAttachment;
        }

        /**
         * Returns the attachment type for this text justification.
         *
         * @return the attachment type.
         */
        @NotNull
        public AcMText.Attachment getAttachment() {
            return attachment;
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static TextJustification fromInternal(int internalValue) {
            // Values outside 1 to 3 give null; the two-argument form substitutes the default.
            switch (internalValue) {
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
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static TextJustification fromInternal(int internalValue, @NotNull TextJustification defaultInstance) {
            final TextJustification res = fromInternal(internalValue);
            return res != null ? res : defaultInstance;
        }

    }

    /**
     * Attachment Direction.
     */
    public enum AttachmentDirection {
        Horizontal,
        Vertical;

        private static final AttachmentDirection[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static AttachmentDirection fromInternal(int internalValue) {
            // Values map by ordinal, so the constant order is the file encoding.
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static AttachmentDirection fromInternal(int internalValue, @NotNull AttachmentDirection defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Text Adjustment Type.
     */
    public enum TextAdjustmentType {
        Left,
        Center,
        Right;

        private static final TextAdjustmentType[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static TextAdjustmentType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static TextAdjustmentType fromInternal(int internalValue, @NotNull TextAdjustmentType defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Content Attachment Types.
     */
    public enum ContentAttachmentType {
        ContentExtents, // 0
        InsertionPoint, // 1
        ;
        private static final ContentAttachmentType[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static ContentAttachmentType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static ContentAttachmentType fromInternal(int internalValue, @NotNull ContentAttachmentType defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Text Angle Type.
     */
    public enum TextAngleType {
        LikeLeader,
        Horizontal,
        LikeLeaderUpright;

        private static final TextAngleType[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static TextAngleType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static TextAngleType fromInternal(int internalValue, @NotNull TextAngleType defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Enum describing text attachment types.
     * The order must not be changed, as the ordinals correspond to the internal values!
     */
    public enum TextAttachmentType {
        /**
         * The ordinals 0 to 9 are the stored values, so new constants may only be appended.
         */
        TopOfTopLine(TextUnderlining.None),
        MiddleOfTopLine(TextUnderlining.None),
        MiddleOfText(TextUnderlining.None),
        MiddleOfBottomLine(TextUnderlining.None),
        BottomOfBottomLine(TextUnderlining.None),
        BottomOfTopTextLineUnderlineBottom(TextUnderlining.BottomLine),
        BottomOfBottomTextLineUnderlineTop(TextUnderlining.TopLine),
        BottomOfBottomTextLineUnderlineAll(TextUnderlining.AllLines),
        CenterOfText(TextUnderlining.None),
        CenterOfTextUnderlineAll(TextUnderlining.AllLines);

        @NotNull
        private final TextUnderlining underlining;

        TextAttachmentType(@NotNull TextUnderlining underlining) {
            this.underlining = underlining;
        }

        /**
         * Returns the line positions to underline.
         *
         * @return the line positions to underline.
         */
        @NotNull
        public TextUnderlining getUnderlining() {
            return underlining;
        }

        private static final TextAttachmentType[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static TextAttachmentType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static TextAttachmentType fromInternal(int internalValue, @NotNull TextAttachmentType defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Lines being underlined.
     */
    public enum TextUnderlining {
        None,
        BottomLine,
        TopLine,
        AllLines,
    }

    /**
     * Content Type.
     * <p>The internal values correspond to the index of the enum values!</p>
     */
    public enum ContentType {
        /**
         * The textual and block flags are exclusive; None is neither, which makes it contribute no
         * content geometry.
         */
        None(false, false),
        Block(false, true),
        MText(true, false),
        Tolerance(true, false),
        ;

        private final boolean textual;
        private final boolean block;

        ContentType(boolean textual, boolean block) {
            this.textual = textual;
            this.block = block;
        }

        /**
         * Returns whether this content type shows a textual annotation.
         *
         * @return whether this content type shows a textual annotation
         */
        public boolean isTextual() {
            return textual;
        }

        /**
         * Returns whether this content type shows a block annotation.
         *
         * @return whether this content type shows a block annotation
         */
        public boolean isBlock() {
            return block;
        }

        private static final ContentType[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static ContentType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static ContentType fromInternal(int internalValue, @NotNull ContentType defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Leader Type.
     */
    public enum LeaderType {
        Invisible,
        Straight,
        Spline;

        private static final LeaderType[] VALUES = values();

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue the internal value.
         * @return the enum instance, or {@code null} if the internal value is unknown.
         */
        @Nullable
        public static LeaderType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        /**
         * Returns the enum instance corresponding to the internal value.
         *
         * @param internalValue   the internal value.
         * @param defaultInstance the default instance to return if the internal value is unknown.
         * @return the enum instance.
         */
        @NotNull
        public static LeaderType fromInternal(int internalValue, @NotNull LeaderType defaultInstance) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultInstance);
        }
    }

    /**
     * Flags describing which properties of the style are overridden.
     *
     * <p>DXF Group 90.</p>
     * <p>These are just the actual <b>overloads</b>!</p>
     */
    public enum PropertyOverrideFlags implements BitFlag {
        /**
         * The number is the bit index in the 32-bit mask. Example: TextColor(15) is bit 15, value
         * 32768.
         */
        LeaderType(0), // 170
        LeaderColor(1), // 91
        LeaderLineType(2), // 341
        LeaderLineWeight(3), // 171
        Landing(4), // 290
        /**
         * This flag has no matching field in this class; the landing gap is read from the style
         * only.
         */
        LandingGap(5),
        DogLeg(6), // 291
        DogLegLength(7), // 41
        ArrowHeadSymbol(8), // 342
        ArrowHeadSize(9), // 42
        ContentType(10), // 172
        TextStyle(11), // 343
        TextLeftAttachment(12), // 173
        TextAngleType(13), // 174
        TextAdjustment(14), // 175
        TextColor(15), // 92
        TextHeight(16),
        TextFrame(17), // 292
        DefaultText(18),
        ContentBlock(19), // 344
        ContentBlockColor(20), // 93
        ContentBlockScale(21), // 10/20/30
        ContentBlockRotation(22), // 43
        ContentBlockAttachment(23), // 176
        Scale(24), // 45
        TextRightAttachment(25), // 95
        TextJustification(26), // 179
        TextAttachmentDirection(27), // 271
        TextTopAttachment(28), // 273
        TextBottomAttachment(29), // 272
        ExtendLeaderToText(30), // 295
        ;

        @NotNull
        private final BitFlag flag;

        PropertyOverrideFlags(int index) {
            flag = SimpleBitFlag.get(index);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * An empty bitmask for these flags.
         */
        public static final EnumBitMask<PropertyOverrideFlags> NONE = EnumBitMask.NONE32.cast(PropertyOverrideFlags.class);

        /**
         * Returns a bitmask by copying a specified integer value.
         *
         * @param value the int value to copy
         * @return the new copy
         */
        public static EnumBitMask<PropertyOverrideFlags> fromInternal(int value) {
            // The whole int is taken as the mask, including bits that no constant names.
            return EnumBitMask.<PropertyOverrideFlags>get32(value, PropertyOverrideFlags.class);
        }
    }
}
