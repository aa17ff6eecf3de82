package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.ModelBackReferenceLostRuntimeException;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.util.IReference;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * Shading settings.
 */
public class ShadingSettings extends ShadingReferences
{
    /**
     * The default ambient color.
     */
    public static final AmbientColor DEFAULT_AMBIENT_COLOR = new AmbientColor(AcColor.DEFAULT_COLOR);
    /**
     * Holds the drawing through a back reference so the settings do not keep the drawing alive;
     * getDrawing throws once it is gone.
     */
    @NotNull
    private IReference<Drawing> drawingRef;

    private short majorGridLinesFrequency;
    private boolean defaultLightingOn;

    /**
     * The default lighting type (one distant light or two distant lights).
     */
    @NotNull
    private LightingType defaultLightingType;
    /**
     * The lighting brightness.
     */
    private double brightness;
    /**
     * The contrast.
     */
    private double contrast;
    /**
     * The ambient color.
     */
    private AmbientColor ambientColor = DEFAULT_AMBIENT_COLOR;
    /**
     * Resolved lazily: set by a handle resolver while reading, or by a clone listener when
     * cloning, so it may still be null right after construction.
     */
    @Nullable private AcSun sun;

    /**
     * Creates an empty instance.
     *
     * @param drawing drawing this settings belong to
     */
    public ShadingSettings(@NotNull final Drawing drawing)
    {
        this.drawingRef = drawing.getDrawingBackReference();
        // Keeps the non-null contract of defaultLightingType; all other values start at zero,
        // false or the default ambient color.
        this.defaultLightingType = LightingType.OneDistantLight;
    }

    /**
     * Clone constructor.
     *
     * @param original original drawing element
     * @param ownerContext context
     */
    public ShadingSettings(@NotNull final ShadingSettings original, @NotNull final CloneContext ownerContext)
    {
        // The base class copies its own references first, and the drawing reference then points at
        // the target drawing rather than the original's.
        super(original, ownerContext);
        this.drawingRef = ownerContext.getTargetDrawing().getDrawingBackReference();

        this.majorGridLinesFrequency = original.majorGridLinesFrequency;
        this.defaultLightingOn = original.defaultLightingOn;

        this.defaultLightingType = original.defaultLightingType;
        this.brightness = original.brightness;
        this.contrast = original.contrast;
        // Sharing is fine here because AmbientColor is immutable.
        this.ambientColor = original.ambientColor;

        // The sun cannot be copied directly because its clone may not exist yet; the listener
        // assigns it once the clone context has created the shared copy.
        if (original.sun != null)
        {
            ownerContext.addCloneListener(
                    original.sun.getHandle(), CloneContext.CloneCreation.SharedCreate,
                    (oldHandle, newHandle) -> this.sun = newHandle.getObjectAs(AcSun.class)
            );
        }
    }

    /**
     * Returns the integer value for the grid line frequencies.
     *
     * @return integer subdivisions of the lines
     */
    public short getMajorGridLinesFrequency()
    {
        return this.majorGridLinesFrequency;
    }

    /**
     * Sets the value for the grid line frequencies.
     * Specifies the number of grid lines between the major lines.
     *
     * @param majorGridLinesFrequency integer subdivisions of the lines
     */
    public void setMajorGridLinesFrequency(final short majorGridLinesFrequency)
    {
        this.majorGridLinesFrequency = majorGridLinesFrequency;
    }

    /**
     * Returns whether the default lighting is enabled.
     * @return {@code true} if the default lighting is enabled
     */
    public boolean isDefaultLightingOn()
    {
        return this.defaultLightingOn;
    }

    /**
     * Sets whether the default lighting is enabled.
     * @param defaultLightingOn {@code true} if the default lighting is enabled
     */
    public void setDefaultLightingOn(final boolean defaultLightingOn)
    {
        this.defaultLightingOn = defaultLightingOn;
    }

    /**
     * Returns the default lighting type.
     * @return default lighting type
     */
    @NotNull
    public LightingType getDefaultLightingType()
    {
        return this.defaultLightingType;
    }

    /**
     * Sets the default lighting type.
     * @param defaultLightingType default lighting type
     */
    public void setDefaultLightingType(@NotNull final LightingType defaultLightingType)
    {
        this.defaultLightingType = defaultLightingType;
    }

    /**
     * Returns the brightness.
     * @return the brightness
     */
    public double getBrightness()
    {
        return this.brightness;
    }

    /**
     * Sets the brightness.
     * @param brightness the brightness
     */
    public void setBrightness(final double brightness)
    {
        this.brightness = brightness;
    }

    /**
     * Returns the contrast.
     * @return the contrast
     */
    public double getContrast()
    {
        return this.contrast;
    }

    /**
     * Sets the contrast.
     * @param contrast the contrast
     */
    public void setContrast(final double contrast)
    {
        this.contrast = contrast;
    }

    /**
     * Returns the ambient color settings.
     * @return ambient color settings
     */
    @NotNull
    public AmbientColor getAmbientColor()
    {
        return this.ambientColor;
    }

    /**
     * Sets the ambient color settings.
     * @param ambientColor ambient color settings
     */
    public void setAmbientColor(@NotNull final AmbientColor ambientColor)
    {
        this.ambientColor = ambientColor;
    }


    /**
     * Sets double attribute.
     *
     * @param dxfGroupCode  dxf group code
     * @param dxfValue      attribute value
     * @param readState     reader state, provides read context
     *
     * @return {@code true} if the value has been consumed
     */
    @Override
    public boolean setGroup(final short dxfGroupCode, final double dxfValue, @NotNull final DxfReadState readState)
    {
        // Group codes 141 and 142 carry brightness and contrast; all other double groups are left
        // unconsumed for the caller.
        switch (dxfGroupCode)
        {
            case 141:
                this.brightness = dxfValue;
                return true;
            case 142:
                this.contrast = dxfValue;
                return true;
        }
        return false;
    }

    /**
     * Sets short attribute.
     *
     * @param dxfGroupCode  dxf group code
     * @param dxfValue      attribute value
     * @param readState     reader state, provides read context
     *
     * @return {@code true} if the value has been consumed
     */
    @Override
    public boolean setGroup(final short dxfGroupCode, final short dxfValue, @NotNull final DxfReadState readState)
    {
        switch (dxfGroupCode)
        {
            case 61:
                this.majorGridLinesFrequency = dxfValue;
                return true;
            case 63:
                // The index alone sets the ambient color; a later 421 group only swaps the base
                // color and keeps this index.
                this.ambientColor = new AmbientColor(AcColor.fromIndex(dxfValue));
                return true;
            case 282:
                // Unknown lighting type values fall back to OneDistantLight, so the field stays
                // non-null.
                this.defaultLightingType = LightingType.fromInternal(dxfValue);
                return true;
            case 292:
                // Any non-zero value counts as enabled.
                this.defaultLightingOn = dxfValue != 0;
                return true;
        }
        return false;
    }

    /**
     * Sets int attribute.
     *
     * @param dxfGroupCode  dxf group code
     * @param dxfValue      attribute value
     * @param readState     reader state, provides read context
     *
     * @return {@code true} if the value has been consumed
     */
    @Override
    public boolean setGroup(final short dxfGroupCode, final int dxfValue, @NotNull final DxfReadState readState)
    {
        switch (dxfGroupCode)
        {
            // The 421 value is resolved against the current base color, so it relies on the 63
            // group or the default already being in place.
            case 421:
                this.ambientColor = this.ambientColor.withColor(
                        AcColor.fromShortcut(dxfValue, this.ambientColor.getColor())
                );
                return true;
            case 431:
                // Returning false leaves the group unconsumed so it is handled like any unknown
                // group.
                Debug.error("Really happens: shading colors with 431 group!");
                return false;
        }
        return false;
    }

    /**
     * Sets byte[] attribute.
     *
     * @param dxfGroupCode  dxf group code
     * @param dxfValue      attribute value
     * @param readState     reader state, provides read context
     *
     * @return {@code true} if the value has been consumed
     */
    @Override
    public boolean setGroup(final short dxfGroupCode, @NotNull final byte[] dxfValue, @NotNull final DxfReadState readState)
    {
        return false;
    }

    /**
     * Sets string attribute.
     *
     * @param dxfGroupCode  dxf group code
     * @param dxfValue      attribute value
     * @param readState     reader state, provides read context
     *
     * @return {@code true} if the value has been consumed
     */
    @Override
    public boolean setGroup(final short dxfGroupCode, @NotNull final String dxfValue, @NotNull final DxfReadState readState)
    {
        switch (dxfGroupCode)
        {
            // The handle may refer to an object not read yet, so the sun is assigned by a resolver
            // after reading instead of immediately.
            case 361:
                readState.addHandleResolver(
                        AcHandle.parseHandle(dxfValue),
                        handle -> this.sun = handle.getObjectAs(AcSun.class)
                );
                break;
        }
        // Even after handling 361 the value is passed on, so the base class also sees every string
        // group.
        return super.setGroup(dxfGroupCode, dxfValue, readState);
    }

    /**
     * Finalizes the object read.
     *
     * @param readState     reader state
     *
     * @return {@code false} to drop this object completely
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState readState)
    {
        return true;
    }

    /**
     * Write DXF data into a {@code ExtendedDxfWriter}.
     *
     * @param writer writer
     *
     * @throws AcException if something happens
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        super.write(writer);
        // The trailing argument of writeInt16 here and for group 63 looks like a default value;
        // written values must match what setGroup reads back, e.g. 282 is the ordinal that
        // LightingType.fromInternal decodes.
        writer.writeInt16(61, this.majorGridLinesFrequency, 0);
        writer.write(292, this.defaultLightingOn);
        writer.writeInt16(282, this.defaultLightingType.ordinal());
        writer.writeFloat(141, this.brightness);
        writer.writeFloat(142, this.contrast);

        writer.writeInt16(63, this.ambientColor.getACI(), 0);
        writer.writeInt32(421, this.ambientColor.getColor().getShortcut());
        // A null sun is passed as is; whether the group is then omitted depends on the writer.
        writer.writeHandle(361, this.sun, false);
    }

    /**
     * Collects all the properties of this object.
     * Used by introspective facilities, e.g. the result printer.
     *
     * @param target the target consumer to take the properties
     */
    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> target)
    {
        super.collectProperties(target);
    }

    /**
     * Returns the drawing. Throws a {@link ModelBackReferenceLostRuntimeException} if the
     * drawing is not available ({@code null}).
     * @return The drawing
     */
    @NotNull
    public Drawing getDrawing()
    {
        Drawing drawing = drawingRef.get();
        if (drawing == null)
        {
            throw new ModelBackReferenceLostRuntimeException();
        }
        return drawing;
    }

    /**
     * Does nothing when the drawing has no object collection or no sun is set; getDrawing throws
     * if the drawing has been lost.
     */
    void registerExtensionObjects()
    {
        var objects = this.getDrawing().getObjects();
        if (objects != null)
        {
            if (this.sun != null)
            {
                objects.registerExtensionObject(this.sun);
            }
        }
    }

    /**
     * Mirrors registerExtensionObjects and applies the same null checks, so both must be kept in
     * step.
     */
    void unregisterExtensionObjects()
    {
        var objects = this.getDrawing().getObjects();
        if (objects != null)
        {
            if (this.sun != null)
            {
                objects.unregisterExtensionObject(this.sun);
            }
        }
    }

    /**
     * LightingType enum.
     */
    public enum LightingType
    {
        /**
         * One distant light.
         */
        OneDistantLight,
        /**
         * Two distant lights.
         */
        TwoDistantLights;

        /**
         * Frozen view of the values of this enum.
         */
        public static final Indexable<LightingType> VALUES = Indexable.viewArray(values()).frozen();

        /**
         * Returns the {@code LightingType} corresponding to the internal value.
         *
         * @param lightingType the ACAD internal value
         *
         * @return lighting type value
         */
        @NotNull
        public static LightingType fromInternal(final int lightingType)
        {
            // Ordinal decoding: 0 is OneDistantLight and 1 is TwoDistantLights; any other value
            // gives OneDistantLight.
            return Enums.getEnumFromOrdinal(VALUES, lightingType, OneDistantLight);
        }
    }

    /**
     * The ambient color settings.
     */
    public static final class AmbientColor
    {
        /**
         * Kept alongside the base color because the DXF stores both; withACI does not check that
         * they agree.
         */
        private final short aci;
        @NotNull
        private final AcColor color;

        /**
         * Constructs a new ambient color specification.
         * @param aci the aci
         * @param color the base color
         */
        public AmbientColor(short aci, @NotNull AcColor color)
        {
            this.aci = aci;
            this.color = color;
        }

        /**
         * Constructs a new ambient color specification.
         * @param color the base color
         */
        public AmbientColor(@NotNull AcColor color)
        {
            // Derives the index from the color so that both stay consistent.
            this(color.getBestMatchingColorIndex(), color);
        }

        /**
         * Returns the aci of the ambient color.
         * @return the aci
         */
        public short getACI()
        {
            return this.aci;
        }

        /**
         * Returns the base color.
         * @return the base color
         */
        @NotNull
        public AcColor getColor()
        {
            return this.color;
        }

        /**
         * Creates a new instance with given aci.
         * <p>
         * <em>Attention!</em> The aci must fit the base color, otherwise
         * the dxf file will become inconsistent. (This is no runtime check!)
         * </p>
         * @param aci aci
         * @return new instance, or this (if unchanged)
         */
        public AmbientColor withACI(short aci)
        {
            if (aci == this.aci)
            {
                return this;
            }
            return new AmbientColor(aci, this.color);
        }

        /**
         * Creates a new instance with given base color.
         * @param color base color
         * @return new instance, or this (if unchanged)
         */
        public AmbientColor withColor(@NotNull AcColor color)
        {
            // Returning this when equal avoids allocation; callers must not rely on getting a new
            // instance.
            if (color.equals(this.color))
            {
                return this;
            }
            return new AmbientColor(this.aci, color);
        }

        @Override
        public boolean equals(final Object object)
        {
            if (this == object)
            {
                return true;
            }
            if (object == null || getClass() != object.getClass())
            {
                return false;
            }

            final AmbientColor that = (AmbientColor)object;

            if (this.aci != that.aci)
            {
                return false;
            }
            return this.color.equals(that.color);
        }

        @Override
        public int hashCode()
        {
            // Consistent with equals: combines the index and the base color.
            int result = this.aci;
            result = 31 * result + this.color.hashCode();
            return result;
        }

    }
}
