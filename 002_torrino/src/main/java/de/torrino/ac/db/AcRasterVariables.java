/*
 * Holds the drawing's raster image settings: class version, frame display mode, quality flag and
 * image units. It moves them between DXF groups 90, 70, 71 and 72 and its fields. setGroup assigns
 * fields directly while reading, whereas the public setters fire a property change only when the
 * value really changes. Deep cloning into another drawing also files the clone in that drawing's
 * main dictionary.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.util.EnumBitMask;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.PhysicalLength;

import java.util.function.Consumer;

/**
 * Implementation of AcRasterVariables
 * <p>&nbsp;</p>
 * Entity type: Class <code>AcDbRasterVariables</code>
 */
public class AcRasterVariables extends AcObject<AcRasterVariables>
{
    /**
     * Property: The value of the class version
     */
    public static final String PROPERTY_CLASS_VERSION = "AC." + AcRasterVariables.DXF_RECORD_NAME + ".classVersion";
    /**
     * Property: Indicates whether image frames is displayed and plotted
     */
    public static final String PROPERTY_FRAME_DISPLAY = "AC." + AcRasterVariables.DXF_RECORD_NAME + ".frameDisplay";
    /**
     * Property: if <code>true</code>, high quality rendering is enabled
     */
    public static final String PROPERTY_HIGH_QUALITY = "AC." + AcRasterVariables.DXF_RECORD_NAME + ".highQuality";

    /**
     * Property: The type of image unit.
     */
    public static final String PROPERTY_IMAGE_UNITS = "AC." + AcRasterVariables.DXF_RECORD_NAME + ".imageUnits";

    /**
     * AutoCAD DXF record name for this type of object
     */
    public static final String DXF_RECORD_NAME = "RASTERVARIABLES";

    /**
     * <code>AutoCAD</code> object name of this class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRasterVariables";


    /**
     * Defines what units are used by the images.
     */
    public enum ImageUnits
    {
        /**
         * Each constant's position is its group 72 code, so None is 0, Millimeter 1, and so on up
         * to Mile at 8. None carries no length.
         */
        None(null),
        Millimeter(new PhysicalLength(1, LengthUnit.MILLIMETER)),
        Centimeter(new PhysicalLength(1, LengthUnit.CENTIMETER)),
        Meter(new PhysicalLength(1, LengthUnit.METER)),
        Kilometer(new PhysicalLength(1, LengthUnit.KILOMETER)),
        Inch(new PhysicalLength(1, LengthUnit.INCH)),
        Foot(new PhysicalLength(1, LengthUnit.FOOT)),
        Yard(new PhysicalLength(1, LengthUnit.YARD)),
        Mile(new PhysicalLength(1, LengthUnit.MILE));


        private final PhysicalLength length;

        ImageUnits(final @Nullable PhysicalLength length)
        {
            this.length = length;
        }

        /**
         * Cached once because values() builds a new array on every call.
         */
        private static final ImageUnits[] VALUES = values();

        public @Nullable PhysicalLength getLength()
        {
            return this.length;
        }

        /**
         * None is passed to the helper as the fallback constant.
         */
        public static ImageUnits fromInternal(final int i)
        {
            return Enums.getEnumFromOrdinal(VALUES, i, None);
        }
    }


    /**
     * The class version.
     */
    private int classVersion;
    /**
     * Controls whether image frames are displayed and plotted.
     */
    private @NotNull FrameDisplay frameDisplay = FrameDisplay.DisplayAndPlot;
    /**
     * If <code>true</code>, the high quality feature is enabled.
     */
    private boolean highQuality;

    /**
     * The type of image units:
     */
    private @NotNull ImageUnits imageUnits = ImageUnits.None;

    /**
     * Creates an empty <code>AcRasterVariables</code> object.
     */
    public AcRasterVariables(final @NotNull Drawing drawing)
    {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> originObject,
                                final @NotNull CloneContext context)
    {
        super.deepCopyFrom(originObject, context);
        final AcRasterVariables rv = (AcRasterVariables)originObject;
        // Copies all four settings. Both enum fields hold shared constants, so copying the
        // reference is enough.
        this.classVersion = rv.classVersion;
        this.frameDisplay = rv.frameDisplay;
        this.highQuality = rv.highQuality;
        this.imageUnits = rv.imageUnits;
    }

    @Override
    public @Nullable AcRasterVariables getSameObject(final @NotNull Drawing drawing)
    {
        // The drawing itself supplies its raster variables object, which may be null.
        return drawing.getRasterVariables();
    }

    @Override
    protected @NotNull AcRasterVariables create(@NotNull Drawing drawing)
    {
        return new AcRasterVariables(drawing);
    }


    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version)
    {
        // Class registration is needed from R13 on.
        return version.isR13orNewer();
    }


    @Override
    public @NotNull String getApplicationName(@NotNull AcVersion version)
    {
        // The application name is the same for every version.
        return "ISM";
    }


    /**
     * Returns the current class version of this object
     */
    public int getClassVersion()
    {
        return classVersion;
    }


    /**
     * Sets the current class version of this object.
     * <p>
     * Fires <code>PROPERTY_CLASS_VERSION</code> if changed.
     * </p>
     *
     * @param newValue the new version
     */
    public void setClassVersion(final int newValue)
    {
        if (newValue != this.classVersion)
        {
            final int old = this.classVersion;
            this.classVersion = newValue;
            firePropertyChange(PROPERTY_CLASS_VERSION, old, newValue);
        }
    }

    public @NotNull FrameDisplay getFrameDisplay()
    {
        return frameDisplay;
    }

    public void setFrameDisplay(final @NotNull FrameDisplay newFrameDisplay)
    {
        // Identity comparison suffices because enum constants are unique. The event carries both
        // the old and the new mode.
        if (newFrameDisplay != this.frameDisplay)
        {
            final FrameDisplay old = this.frameDisplay;
            this.frameDisplay = newFrameDisplay;
            firePropertyChange(PROPERTY_FRAME_DISPLAY, old, newFrameDisplay);
        }
    }

    /**
     * @deprecated Use {@link #getFrameDisplay()} with {@link FrameDisplay#NotDisplayed}
     */
    @Deprecated
    public boolean isDisplayingFrame()
    {
        // Any mode other than NotDisplayed counts as displaying.
        return frameDisplay != FrameDisplay.NotDisplayed;
    }

    /**
     * @deprecated Use {@link #setFrameDisplay(FrameDisplay)} with {@link FrameDisplay#DisplayAndPlot}
     */
    @Deprecated
    public void setDisplayingFrame(final boolean newDisplayingFrame)
    {
        // The comparison goes through isDisplayingFrame, so passing true while any displaying mode
        // is set changes nothing. Only a real switch maps true to DisplayAndPlot and false to
        // NotDisplayed.
        if (newDisplayingFrame != isDisplayingFrame())
        {
            setFrameDisplay(newDisplayingFrame ? FrameDisplay.DisplayAndPlot : FrameDisplay.NotDisplayed);
        }
    }

    public boolean isHighQuality()
    {
        return highQuality;
    }

    public void setHighQuality(final boolean newHighQuality)
    {
        if (newHighQuality != this.highQuality)
        {
            this.highQuality = newHighQuality;
            // The old value is passed as the negation of the new one, since a boolean that changed
            // can only have held the other value.
            firePropertyChange(PROPERTY_HIGH_QUALITY, !newHighQuality, newHighQuality);
        }
    }

    /**
     * Returns the current {@link ImageUnits}
     *
     * @return the units
     */
    public @NotNull ImageUnits getImageUnits()
    {
        return imageUnits;
    }

    /**
     * Sets the current {@link ImageUnits}
     *
     * @param imageUnits the units
     */
    public void setImageUnits(final @NotNull ImageUnits imageUnits)
    {
        if (imageUnits != this.imageUnits)
        {
            final ImageUnits oldValue = this.imageUnits;
            this.imageUnits = imageUnits;
            firePropertyChange(PROPERTY_IMAGE_UNITS, oldValue, imageUnits);
        }
    }


    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull DxfReadState readState)
    {
        // Reading writes the fields directly, so no property change fires while a file is loaded.
        // Frame codes that match no mode fall back to DisplayAndPlot, and any nonzero quality code
        // counts as high quality.
        switch (groupCode)
        {
            case 70:
                // Defines whether image frames will be displayed and plotted.
                this.frameDisplay = FrameDisplay.fromInternal(value, FrameDisplay.DisplayAndPlot);
                return true;
            case 71:
                // A value of 0 means draft quality, any other value high quality.
                this.highQuality = (value != 0);
                return true;
            case 72:
                // Defines the 'units' used to scale and display images.
                this.imageUnits = ImageUnits.fromInternal(value);
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(final short groupCode, final int value, final @NotNull DxfReadState readState)
    {
        switch (groupCode)
        {
            // Group 90 arrives as a 32-bit value and fills the class version. Other int groups go
            // to the superclass.
            case 90:
                this.classVersion = value;
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public @NotNull String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @Override
    public @NotNull String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(final @NotNull ExtendedDxfWriter out) throws AcException
    {
        writePreamble(out);
        out.writeInt32(90, this.classVersion);
        // Defines whether image frames are displayed and plotted.
        out.writeInt16(70, this.frameDisplay.ordinal());
        out.write(71, this.highQuality);
        // Image units are written by ordinal and read back by ordinal in fromInternal. Reordering
        // or inserting ImageUnits constants therefore changes what files mean.
        out.writeInt16(72, this.imageUnits.ordinal());
        // write whatever we have
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> builder)
    {
        super.collectProperties(builder);
        // Each property lists the DXF group it comes from. The class version is boxed to Integer
        // explicitly.
        builder.accept(ObjectPropertyInfo.get("infRASTERVARIABLESclassVersion", Integer.valueOf(classVersion), new int[]{90}));
        builder.accept(ObjectPropertyInfo.get("infRASTERVARIABLESdisplayingFrame", frameDisplay, new int[]{70}));
        builder.accept(ObjectPropertyInfo.get("infRASTERVARIABLEShighQuality", highQuality, 71));
        builder.accept(ObjectPropertyInfo.get("infRASTERVARIABLESimageUnits", imageUnits, new int[]{72}));
    }

    @Override
    protected AcRasterVariables createAndRegisterDeepClone(final @NotNull CloneContext context,
                                                           @NotNull Drawing targetDrawing)
    {
        // The clone is taken first and, if the target drawing has a main dictionary, added under
        // ACAD_IMAGE_VARS before the superclass registration runs. The method returns the
        // superclass result, not the local clone.
        final AcRasterVariables clone = getDeepClone(context);
        final AcDictionary mainDict = targetDrawing.getMainDictionary();
        if (mainDict != null)
        {
            mainDict.addEntry("ACAD_IMAGE_VARS", clone);
        }
        return super.createAndRegisterDeepClone(context, targetDrawing);
    }

    @Override
    public void accept(final @NotNull AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity()
    {
        // Losing this object is rated substantial.
        return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlags();
    }
}
