package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.DimensionOverflowHandling;
import de.torrino.ac.db.DimensionTextMovement;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.util.function.Consumer;

/**
 * Dimension object context data.
 *
 * @param <T> the actual implementation type
 */
public abstract class DimensionContextData<T extends DimensionContextData<T>>
        implements AnnotationScaleContextData.EntityRelatedData<T> {

    /**
     * Subclass marker name used both to recognize this data while reading and to label it when
     * writing, so it must match the name the DXF format expects.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbDimensionObjectContextData";
    
    static {
        // Registered once when the class loads, so the I18N tags below resolve before any property
        // is collected.
        I18n.addAppResourceBase("de.torrino.ac.db.context.AcContextResourceBundle");
    }
    
    /**
     * All tags built from this prefix must have entries in the registered resource bundle.
     */
    static final String I18N_PREFIX = "ContextData:DimContext:";
    
    static final String I18N_TAG_FLAG = I18N_PREFIX + "flag";
    static final String I18N_TAG_DEFAULT_TEXT_LOCATION = I18N_PREFIX + "defaultTextLocation";
    static final String I18N_TAG_TEXT_OUTSIDE_EXTENSIONS = I18N_PREFIX + "textOutsideExtensions";
    
    /**
     * Override flags.
     */
    public static enum OverrideFlags implements BitFlag {
        IgnoreTextOutsideExtensions (0),
        IgnoreSuppressOutsideExtensions (1),
        UseArrowsTextFit (2),
        UseTextInsideExtensions (3),
        UseTextMovement (4);
        
        /**
         * Empty 16-bit mask, used as the default and as the reset value when building from a
         * dimension.
         */
        @NotNull
        public static final EnumBitMask<OverrideFlags> NONE = EnumBitMask.NONE16.cast(OverrideFlags.class);
        
        @NotNull
        private final BitFlag flag;
        
        /**
         * Each constant maps to one bit by the number given, not by its ordinal, so reordering
         * constants does not change the stored bits.
         */
        OverrideFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }
        
        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return this.flag.isSetIn(mask);
        }
        
        @NotNull
        @Override
        public BitMask setIn(@NotNull BitMask mask) {
            return this.flag.setIn(mask);
        }
        
        @NotNull
        @Override
        public BitMask clearIn(@NotNull BitMask mask) {
            return this.flag.clearIn(mask);
        }
        
        /**
         * Gets the bit mask for the supplied internal value.
         * @param value the 'internal representation'
         * @return the bitmask representing the supplied value
         */
        @NotNull
        public static EnumBitMask<OverrideFlags> fromInternal(int value) {
            // Bits outside the five defined flags are kept in the mask as read, so unknown bits
            // survive a read and write cycle.
            return EnumBitMask.get16(value, OverrideFlags.class);
        }
    }
    
    
    /**
     * Reference to the dimension block.
     */
    @Nullable
    private AcBlock dimBlock;
    
    /**
     * An unknown flag.
     */
    private boolean flag;
    
    /**
     * The middle of the text.
     */
    @NotNull
    private IPoint2D textMiddle = IPoint2D.ZERO;
    
    /**
     * Is the text in default position?
     */
    private boolean defaultTextLocation;
    
    /**
     * The rotation of the text.
     */
    @NotNull
    private Angle textRotation = Angle.ZERO_DEGREES;
    
    /**
     * The text outside extensions.  
     * <p>
     * If dimension line is inside extension lines, also places the text outside extension lines.
     */
    private boolean textOutsideExtensions;
    
    /**
     * Suppress the outside extensions.
     */
    private boolean suppressOutsideExtensions;
    
    /**
     * Handling for overflows.
     */
    @NotNull
    private DimensionOverflowHandling overflowHandling = DimensionOverflowHandling.DEFAULT;
    
    /**
     * The text inside extensions.
     * <p>
     * If dimension line is inside extension lines, place text inside extension lines.
     */
    private boolean textInsideExtensions;
    
    /**
     * Text movement mode.
     */
    @NotNull
    private DimensionTextMovement textMovement = DimensionTextMovement.MoveFreely;
    
    /**
     * Override flags. 
     * 
     * @see OverrideFlags
     */
    @NotNull
    private EnumBitMask<OverrideFlags> overrideFlags = OverrideFlags.NONE;
    
    /**
     * Invert the flipping second of second arrow.
     */
    private boolean invertFlippingSecondArrow;
    
    /**
     * Flipping second arrow.
     */
    private boolean flippingSecondArrow;
    
    /**
     * Flipping of first arrow.
     */
    private boolean flippingFirstArrow;

    /**
     * Creates an initialized instance with default values.
     */
    DimensionContextData() {
        // nothing to do
    }
    
    /**
     * Creates an initialized instance by the settings from the given dimension.
     * @param dimension the dimension to extract the values from
     */
    DimensionContextData(@NotNull AcDimension<?> dimension) {
        // The block reference is shared with the dimension, not cloned; only the copy constructor
        // clones it.
        this.dimBlock = dimension.getBlock();
        this.textMiddle = dimension.getTextMiddle();
        this.textRotation = dimension.getTextRotation();
        // Overflow handling comes from the dimension style, not from the dimension itself.
        this.overflowHandling = dimension.getDimensionStyleAccess().getDimensionOverflowHandling();
        
        // set default values for all not yet evaluated attributes
        this.textMovement = DimensionTextMovement.MoveFreely;
        // Movement and override flags are not taken from the dimension, so the defaults are set
        // explicitly here.
        this.overrideFlags = OverrideFlags.NONE;
    }
    
    /**
     * Copy constructor.
     * @param original the original to clone
     * @param ctx the clone context
     */
    DimensionContextData(@NotNull DimensionContextData<?> original, @NotNull CloneContext ctx) {
        // A missing block stays null in the copy, which is later written as an empty name.
        if (original.dimBlock != null) {
            // The block goes through the clone context so that the copy refers to the block as
            // cloned in the target.
            this.dimBlock = ctx.cloneBlock(original.dimBlock);
        }
        this.flag = original.flag;
        // Points, angles and masks are assigned without copying, so the copy shares these values
        // with the original.
        this.textMiddle = original.textMiddle;
        this.defaultTextLocation = original.defaultTextLocation;
        this.textRotation = original.textRotation;
        this.textOutsideExtensions = original.textOutsideExtensions;
        this.suppressOutsideExtensions = original.suppressOutsideExtensions;
        this.overflowHandling = original.overflowHandling;
        this.textInsideExtensions = original.textInsideExtensions;
        this.textMovement = original.textMovement;
        this.overrideFlags = original.overrideFlags;
        this.invertFlippingSecondArrow = original.invertFlippingSecondArrow;
        this.flippingSecondArrow = original.flippingSecondArrow;
        this.flippingFirstArrow = original.flippingFirstArrow;
    }

    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        // May pass null when no block is set; the collector is handed whatever the field holds.
        collector.add(this.dimBlock);
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
        switch (code) {
            // Only X and Y are read; a Z value (code 30) falls through to default and is ignored,
            // since the text middle is 2D.
            case 10: case 20:
                this.textMiddle = CoordHelper.set(this.textMiddle, code, value);
                return true;
            case 140:
                // Group 140 holds radians, matching the write below.
                this.textRotation = Angle.radians(value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState readState) {
        switch (code) {
            case 70:
                // The current value is passed as fallback, so an unknown code keeps the previous
                // setting instead of failing.
                this.overflowHandling = DimensionOverflowHandling.fromInternal(value, this.overflowHandling);
                return true;
            case 71:
                this.textMovement = DimensionTextMovement.fromInternal(value, this.textMovement);
                return true;
            case 280:
                // The whole mask is replaced, not merged with earlier flags.
                this.overrideFlags = OverrideFlags.fromInternal(value);
                return true;
            case 291:
                // Any nonzero short counts as true for these boolean groups.
                this.suppressOutsideExtensions = (value != 0);
                return true;
            case 292:
                this.textInsideExtensions = (value != 0);
                return true;
            case 293:
                this.flag = (value != 0);
                return true;
            case 294:
                this.defaultTextLocation = (value != 0);
                return true;
            case 295:
                this.invertFlippingSecondArrow = (value != 0);
                return true;
            case 296:
                this.flippingSecondArrow = (value != 0);
                return true;
            case 297:
                this.flippingFirstArrow = (value != 0);
                return true;
            case 298:
                this.textOutsideExtensions = (value != 0);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState readState) {
        switch (code) {
            case 2:
                // The block is looked up by name in the drawing being read; the result may be null
                // if no such block exists.
                this.dimBlock = readState.getDrawing().getBlock(value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // Nothing is resolved after reading, so reading never fails here.
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // no action needed
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The marker must come first so readers attribute the following groups to this subclass.
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        
        // An empty name stands for no block; reading it back does a lookup by that empty name.
        writer.write(2, this.dimBlock != null ? this.dimBlock.getName() : "");
        // Order of groups follows the layout expected for this object, not the field order; keep
        // it when adding groups.
        writer.write(293, this.flag);
        writer.write(10, this.textMiddle);
        writer.write(294, this.defaultTextLocation);
        writer.writeFloat(140, this.textRotation.radians());
        writer.write(298, this.textOutsideExtensions);
        writer.write(291, this.suppressOutsideExtensions);
        // Written as ordinal, so reordering the enum constants changes the file values and must
        // stay in step with fromInternal.
        writer.writeInt16(70, this.overflowHandling.ordinal());
        writer.write(292, this.textInsideExtensions);
        writer.writeInt16(71, this.textMovement.ordinal());
        writer.write(280, this.overrideFlags);
        writer.write(295, this.invertFlippingSecondArrow);
        writer.write(296, this.flippingSecondArrow);
        writer.write(297, this.flippingFirstArrow);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        if (this.dimBlock != null) {
            // The block name is listed only when a block is set; group 2 ties it to the DXF code.
            collector.accept(ObjectPropertyInfo.get("infDIMblockName", this.dimBlock.getName(), this.dimBlock, 2));
        }
        collector.accept(ObjectPropertyInfo.get(I18N_TAG_FLAG, this.flag, 293));
        // Codes 10, 20, 30 are listed although only 10 and 20 are read.
        collector.accept(ObjectPropertyInfo.get("infDIMtextCenterPoint", this.textMiddle, new int[]{10, 20, 30}));
        collector.accept(ObjectPropertyInfo.get(I18N_TAG_DEFAULT_TEXT_LOCATION, this.defaultTextLocation, 294));
        collector.accept(ObjectPropertyInfo.get("infDIMtextRot", this.textRotation, new int[]{140}));
        collector.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_OUTSIDE_EXTENSIONS, this.textOutsideExtensions, 298));
    }

    @Override
    public boolean isInValidClass(@NotNull DxfReadState readState) {
        // Accepts groups either inside this subclass or wherever the interface default accepts
        // them.
        return readState.isInAutocadClass(AUTOCAD_CLASS_NAME) || AnnotationScaleContextData.EntityRelatedData.super.isInValidClass(readState);
    }
    
    /**
     * Gets {@link #dimBlock}.
     *
     * @return {@link #dimBlock}.
     */
    public @Nullable AcBlock getDimBlock() {
        return this.dimBlock;
    }
    
    /**
     * Sets {@link #dimBlock}.
     *
     * @param dimBlock {@link #dimBlock}.
     */
    public void setDimBlock(@Nullable AcBlock dimBlock) {
        this.dimBlock = dimBlock;
    }
    
    /**
     * Gets {@link #flag}.
     *
     * @return {@link #flag}.
     */
    public boolean isFlag() {
        return this.flag;
    }
    
    /**
     * Sets {@link #flag}.
     *
     * @param flag {@link #flag}.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    
    /**
     * Gets {@link #textMiddle}.
     *
     * @return {@link #textMiddle}.
     */
    public @NotNull IPoint2D getTextMiddle() {
        return this.textMiddle;
    }
    
    /**
     * Sets {@link #textMiddle}.
     *
     * @param textMiddle {@link #textMiddle}.
     */
    public void setTextMiddle(@NotNull IPoint2D textMiddle) {
        // Stores a copy so later changes to the caller's point do not reach this object.
        this.textMiddle = textMiddle.getCopy();
    }
    
    /**
     * Gets {@link #defaultTextLocation}.
     *
     * @return {@link #defaultTextLocation}.
     */
    public boolean isDefaultTextLocation() {
        return this.defaultTextLocation;
    }
    
    /**
     * Sets {@link #defaultTextLocation}.
     *
     * @param defaultTextLocation {@link #defaultTextLocation}.
     */
    public void setDefaultTextLocation(boolean defaultTextLocation) {
        this.defaultTextLocation = defaultTextLocation;
    }
    
    /**
     * Gets {@link #textRotation}.
     *
     * @return {@link #textRotation}.
     */
    public @NotNull Angle getTextRotation() {
        return this.textRotation;
    }
    
    /**
     * Sets {@link #textRotation}.
     *
     * @param textRotation {@link #textRotation}.
     */
    public void setTextRotation(@NotNull Angle textRotation) {
        this.textRotation = textRotation;
    }
    
    /**
     * Gets {@link #textOutsideExtensions}.
     *
     * @return {@link #textOutsideExtensions}.
     */
    public boolean isTextOutsideExtensions() {
        return this.textOutsideExtensions;
    }
    
    /**
     * Sets {@link #textOutsideExtensions}.
     *
     * @param textOutsideExtensions {@link #textOutsideExtensions}.
     */
    public void setTextOutsideExtensions(boolean textOutsideExtensions) {
        this.textOutsideExtensions = textOutsideExtensions;
    }
    
    /**
     * Gets {@link #suppressOutsideExtensions}.
     *
     * @return {@link #suppressOutsideExtensions}.
     */
    public boolean isSuppressOutsideExtensions() {
        return this.suppressOutsideExtensions;
    }
    
    /**
     * Sets {@link #suppressOutsideExtensions}.
     *
     * @param suppressOutsideExtensions {@link #suppressOutsideExtensions}.
     */
    public void setSuppressOutsideExtensions(boolean suppressOutsideExtensions) {
        this.suppressOutsideExtensions = suppressOutsideExtensions;
    }
    
    /**
     * Gets {@link #overflowHandling}.
     *
     * @return {@link #overflowHandling}.
     */
    public @NotNull DimensionOverflowHandling getOverflowHandling() {
        return this.overflowHandling;
    }
    
    /**
     * Sets {@link #overflowHandling}.
     *
     * @param overflowHandling {@link #overflowHandling}.
     */
    public void setOverflowHandling(@NotNull DimensionOverflowHandling overflowHandling) {
        this.overflowHandling = overflowHandling;
    }
    
    /**
     * Gets {@link #textInsideExtensions}.
     *
     * @return {@link #textInsideExtensions}.
     */
    public boolean isTextInsideExtensions() {
        return this.textInsideExtensions;
    }
    
    /**
     * Sets {@link #textInsideExtensions}.
     *
     * @param textInsideExtensions {@link #textInsideExtensions}.
     */
    public void setTextInsideExtensions(boolean textInsideExtensions) {
        this.textInsideExtensions = textInsideExtensions;
    }
    
    /**
     * Gets {@link #textMovement}.
     *
     * @return {@link #textMovement}.
     */
    public @NotNull DimensionTextMovement getTextMovement() {
        return this.textMovement;
    }
    
    /**
     * Sets {@link #textMovement}.
     *
     * @param textMovement {@link #textMovement}.
     */
    public void setTextMovement(@NotNull DimensionTextMovement textMovement) {
        this.textMovement = textMovement;
    }
    
    /**
     * Gets {@link #overrideFlags}.
     *
     * @return {@link #overrideFlags}.
     */
    public @NotNull EnumBitMask<OverrideFlags> getOverrideFlags() {
        return this.overrideFlags;
    }
    
    /**
     * Sets {@link #overrideFlags}.
     *
     * @param overrideFlags {@link #overrideFlags}.
     */
    public void setOverrideFlags(@NotNull EnumBitMask<OverrideFlags> overrideFlags) {
        this.overrideFlags = overrideFlags;
    }
    
    /**
     * Gets {@link #invertFlippingSecondArrow}.
     *
     * @return {@link #invertFlippingSecondArrow}.
     */
    public boolean isInvertFlippingSecondArrow() {
        return this.invertFlippingSecondArrow;
    }
    
    /**
     * Sets {@link #invertFlippingSecondArrow}.
     *
     * @param invertFlippingSecondArrow {@link #invertFlippingSecondArrow}.
     */
    public void setInvertFlippingSecondArrow(boolean invertFlippingSecondArrow) {
        this.invertFlippingSecondArrow = invertFlippingSecondArrow;
    }
    
    /**
     * Gets {@link #flippingSecondArrow}.
     *
     * @return {@link #flippingSecondArrow}.
     */
    public boolean isFlippingSecondArrow() {
        return this.flippingSecondArrow;
    }
    
    /**
     * Sets {@link #flippingSecondArrow}.
     *
     * @param flippingSecondArrow {@link #flippingSecondArrow}.
     */
    public void setFlippingSecondArrow(boolean flippingSecondArrow) {
        this.flippingSecondArrow = flippingSecondArrow;
    }
    
    /**
     * Gets {@link #flippingFirstArrow}.
     *
     * @return {@link #flippingFirstArrow}.
     */
    public boolean isFlippingFirstArrow() {
        return this.flippingFirstArrow;
    }
    
    /**
     * Sets {@link #flippingFirstArrow}.
     *
     * @param flippingFirstArrow {@link #flippingFirstArrow}.
     */
    public void setFlippingFirstArrow(boolean flippingFirstArrow) {
        this.flippingFirstArrow = flippingFirstArrow;
    }
}
