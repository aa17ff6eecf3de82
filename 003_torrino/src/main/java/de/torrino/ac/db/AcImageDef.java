package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.BasicImageLoadResult;
import de.torrino.ac.Drawing;
import de.torrino.ac.ImageLoadState;
import de.torrino.ac.ImageLoadingFinishedListener;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.ac.FlexibleImage;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.LengthUnit;

import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

/**
 * Definition of an external raster image.
 *
 */
public class AcImageDef extends AcObject<AcImageDef> implements NamedObject {
    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRasterImageDef";
    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "IMAGEDEF";
    /**
     * The changed property name of the file name.
     */
    public static final String PROPERTY_FILENAME = "ac.imagedef.filename";

    /**
     * Resolution units.
     */
    public enum ResolutionUnit {
        None(0, null),
        Centimeters(2, LengthUnit.CENTIMETER),
        Inches(5, LengthUnit.INCH);

        private final int value;
        @Nullable
        private final LengthUnit unit;

        ResolutionUnit(int value, @Nullable LengthUnit unit) {
            this.value = value;
            this.unit = unit;
        }

        /**
         * Returns the internal value.
         *
         * @return the internal value
         */
        public int getInternalValue() {
            return value;
        }

        /**
         * Returns the physical length unit.
         *
         * @return the unit or {@code null} if not set or unknown
         */
        @Nullable
        public LengthUnit getUnit() {
            return unit;
        }

        /**
         * Returns the enum for the internal value. If it is unknown, {@link #None} is returned.
         *
         * @param internalValue the value
         * @return the resolution unit
         */
        @NotNull
        public static ResolutionUnit fromInternal(int internalValue) {
            switch (internalValue) {
            case 0:
                return None;
            case 2:
                return Centimeters;
            case 5:
                return Inches;
            }
            // Unknown codes are logged and read as None, so writing back produces 0, not the
            // original value.
            Debug.warn("Unknown internal value for resolution unit: %0", internalValue);
            return None;
        }
    }

    private int classVersion;
    @NotNull
    private String fileName;
    @NotNull
    private final Vector2D imageSizePixel = new Vector2D();
    @NotNull
    private final Vector2D defaultPixelSize = new Vector2D();
    private boolean imageIsLoaded;
    @NotNull
    private ResolutionUnit resolutionUnit;
    @NotNull
    private String name;
    private ImageLoadResult imageLoadResult;

    /**
     * Creates a new empty object.
     *
     * @param drawing the parent drawing
     */
    AcImageDef(@NotNull Drawing drawing) {
        super(drawing);
        fileName = "";
        name = "";
        resolutionUnit = ResolutionUnit.None;
    }

    /**
     * Creates a new object.
     *
     * @param drawing     the parent drawing
     * @param name        the internal name of the object (this is the <b>key</b> in the
     *                    {@code ACAD_IMAGE_DICT} dictionary, not the file name)
     * @param fileName    the file name of the external file (relative or absolute)
     * @param sizePixel   the pixels size of the image
     * @param defaultSize the default size in drawing units
     * @param units       the real-world units of the measurements
     */
    public AcImageDef(
            @NotNull final Drawing drawing,
            @NotNull final String name,
            @NotNull final String fileName,
            @NotNull final IVector2D sizePixel,
            @NotNull final IVector2D defaultSize,
            @NotNull final ResolutionUnit units) {
        super(drawing);
        this.name = name;
        this.fileName = fileName;
        this.imageSizePixel.setFrom(sizePixel);
        this.defaultPixelSize.setFrom(defaultSize);
        this.resolutionUnit = units;

        // The public constructor registers the object under its name in ACAD_IMAGE_DICT, creating
        // that dictionary if needed; the package constructor used for reading does not.
        drawing.requireObjects().ensureStandardDictionary("ACAD_IMAGE_DICT").addEntry(name, this);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        AcImageDef otherImageDef = (AcImageDef) other;
        this.classVersion = otherImageDef.classVersion;
        this.fileName = otherImageDef.getFileName();
        this.imageSizePixel.setFrom(otherImageDef.imageSizePixel);
        this.defaultPixelSize.setFrom(otherImageDef.defaultPixelSize);
        this.imageIsLoaded = otherImageDef.imageIsLoaded;
        this.resolutionUnit = otherImageDef.resolutionUnit;
        // The load result is shared with the source object, not reloaded.
        this.imageLoadResult = otherImageDef.imageLoadResult;
    }

    @Override
    @Nullable
    public AcImageDef getSameObject(@NotNull Drawing newDrawing) {
        // No matching object is looked up in another drawing; copies always become new objects.
        return null;
    }

    @Override
    @NotNull
    protected AcImageDef create(@NotNull Drawing drawing) {
        return new AcImageDef(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return version.isR13orNewer();
    }

    @NotNull
    @Override
    public String getApplicationName(@NotNull AcVersion version) {
        return "ISM";
    }

    /**
     * Returns the class version.
     *
     * @return the class version
     */
    public int getClassVersion() {
        return classVersion;
    }

    /**
     * Sets the class version.
     *
     * @param classVersion the class version
     */
    public void setClassVersion(int classVersion) {
        this.classVersion = classVersion;
    }

    /**
     * Returns the file name.
     *
     * @return the file name
     */
    @NotNull
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets a new file name.
     *
     * @param fileName the file name
     */
    public void setFileName(@NotNull String fileName) {
        if (!fileName.equals(this.fileName)) {
            String oldFileame = this.fileName;
            this.fileName = fileName;
            firePropertyChange(PROPERTY_FILENAME, oldFileame, fileName);
            // Only an empty name is replaced, so a dictionary key set before is never overwritten
            // by a file name change.
            if (this.name.isEmpty()) {
                // With no internal name yet, the part after the last backslash becomes the name,
                // e.g. "C:\img\a.png" gives "a.png"; a name without backslash is taken whole since
                // lastIndexOf returns -1.
                setName(fileName.substring(fileName.lastIndexOf('\\') + 1));
            }
        }
    }

    /**
     * Returns the internal name of the object (this is the <b>key</b> in the {@code ACAD_IMAGE_DICT} dictionary,
     * not the file name).
     *
     * @return the internal name
     * @see #setName(String)
     */
    @NotNull
    @Override
    public String getName() {
        return name;
    }

    /**
     * Changes the name of the object (this is the <b>key</b> in the {@code ACAD_IMAGE_DICT} dictionary, not the
     * file name).
     *
     * @param name the internal name
     */
    @Override
    public void setName(@NotNull String name) {
        String oldName = getName();
        if (!name.equals(oldName)) {
            this.name = name;
            firePropertyChange("ac.namedObject.name", oldName, name);
        }
    }

    /**
     * Returns {@code true} if the image is loaded.
     *
     * @return status
     */
    public boolean isImageIsLoaded() {
        return imageIsLoaded;
    }

    /**
     * Sets the load status.
     *
     * @param imageIsLoaded {@code true} if the image is loaded
     */
    public void setImageIsLoaded(boolean imageIsLoaded) {
        this.imageIsLoaded = imageIsLoaded;
    }

    /**
     * Returns the resolution unit of the image.
     *
     * @return the resolution unit
     */
    @NotNull
    public ResolutionUnit getResolutionUnit() {
        return resolutionUnit;
    }

    /**
     * Sets the resolution unit of the image.
     *
     * @param resolutionUnit the resolution unit
     */
    public void setResolutionUnit(@NotNull ResolutionUnit resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    /**
     * Returns the size of the image (width/height) in pixels.
     *
     * @return the image size
     */
    public IVector2D getImageSizePixel() {
        return imageSizePixel;
    }

    /**
     * Changes the size of the image (width/height) in pixels.
     *
     * @param size the image size
     */
    public void setImageSizePixel(IVector2D size) {
        this.imageSizePixel.setFrom(size);
    }

    /**
     * Returns the default image size in drawing units when displayed.
     *
     * @return the default image size in drawing units when displayed
     */
    public IVector2D getDefaultPixelSize() {
        return defaultPixelSize;
    }

    /**
     * Changes the default image size in drawing units when displayed.
     *
     * @param defaultPixelSize the default image size in drawing units when displayed
     */
    public void setDefaultPixelSize(IVector2D defaultPixelSize) {
        this.defaultPixelSize.setFrom(defaultPixelSize);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
        case 10:
        case 20:
            imageSizePixel.set(CoordHelper.coordinateForGroup(groupCode), value);
            return true;
        case 11:
        case 21:
            defaultPixelSize.set(CoordHelper.coordinateForGroup(groupCode), value);
            return true;
        default:
            return super.setGroup(groupCode, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
        case 280:
            // Any nonzero value counts as loaded.
            imageIsLoaded = value != 0;
            return true;
        case 281:
            // Group 281 values other than 0, 2 or 5 become None.
            resolutionUnit = ResolutionUnit.fromInternal(value);
            return true;
        default:
            return super.setGroup(groupCode, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
        case 90:
            classVersion = value;
            return true;
        default:
            return super.setGroup(groupCode, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState dxfReadState) {
        switch (groupCode) {
        case 1:
            // Reading sets the field directly, so no property change is fired and no name is
            // derived.
            fileName = value;
            return true;
        default:
            return super.setGroup(groupCode, value, dxfReadState);

        }
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        writePreamble(dxfWriter);

        dxfWriter.writeInt32(90, classVersion);
        dxfWriter.write(1, fileName);
        dxfWriter.write(10, imageSizePixel);
        dxfWriter.write(11, defaultPixelSize);
        dxfWriter.write(280, imageIsLoaded);
        dxfWriter.writeInt16(281, resolutionUnit.getInternalValue());

        writeEEDAndUnknownEmbeddedObjects(dxfWriter);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFclassVersion", classVersion, 90));
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFFilename", fileName, 1));
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFimageSize", imageSizePixel, 10));
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFdefaultPixelSize", defaultPixelSize, 11));
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFimageIsLoaded", imageIsLoaded, 280));
        consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFresolutionUnit", resolutionUnit, 281));

        // Locks on this object like loadImage, so a load result created concurrently is seen
        // fully.
        synchronized (this) {
            if (imageLoadResult != null) {
                consumer.accept(ObjectPropertyInfo.get("infIMAGEDEFimageLoadResult", imageLoadResult.getImageLoadState()));
            }
        }
    }

    /**
     * Finishes reading.
     *
     * @param dxfReadState the read state
     * @return {@code true} in success, {@code false} if the data are corrupt in a way that at least one property/object
     * could not be read/found (e.g. an erroneous DXF line)
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState dxfReadState) {
        return super.finishRead(dxfReadState);
    }

    /**
     * Loads the image. If the loading was already initiated, the existing result is returned.
     *
     * @return the load result
     */
    public synchronized ImageLoadResult loadImage() {
        if (imageLoadResult == null) {
            // Pixel sizes are stored as doubles and rounded, e.g. 1023.6 x 767.4 gives 1024 x 767;
            // the result is created once and reused on later calls.
            this.imageLoadResult = new ImageLoadResult(
                    this,
                    (int) Math.round(this.imageSizePixel.getX()),
                    (int) Math.round(this.imageSizePixel.getY())
            );
        }
        return this.imageLoadResult;
    }

    /**
     * Returns the result of loading the image if it was already requested with {@link #loadImage()}.
     *
     * @return the result or {@code null} if image was not yet loaded.
     */
    public synchronized ImageLoadResult getImageLoadResult() {
        return imageLoadResult;
    }

    /**
     * Returns the type of clash at the current time.
     *
     * @return the clash status
     */
    @NotNull
    @Override
    public ClashStatus checkClash() {
        return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
    }

    /**
     * Checks whether a name would be clashing with an existing entry in the {@code ACAD_IMAGE_DICT} dictionary.
     *
     * @param newName the new name
     * @return {@code true} if the name is clashing, {@code false} if not
     */
    @Override
    public boolean isClashing(@NotNull String newName) {
        AcObjects objects = getDrawing().getObjects();
        // Without an objects section or image dictionary no name can clash.
        if (objects != null) {
            AcDictionary dict = objects.getStandardDictionary("ACAD_IMAGE_DICT");
            if (dict != null) {
                return dict.hasEntry(newName);
            }
        }
        return false;
    }

    /**
     * Adds a listener which listens whether the name of the object was changed.
     *
     * @param listener the listener to add
     */
    @Override
    public void addNameChangeListener(@NotNull PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
    }

    /**
     * Removes a listener which listens whether the name of the object was changed.
     *
     * @param listener the listener to remove
     */
    @Override
    public void removeNameChangeListener(@NotNull PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", listener);
    }

    /**
     * Ensures that this {@code AcImageDef} appears in the {@code ACAD_IMAGE_DICT} dictionary.
     * If it is already stored there, its name is changed to the name in the dictionary,
     * otherwise a new entry is created.
     */
    void ensureAppearanceInImageDict() {
        AcObjects objects = getDrawing().getObjects();
        if (objects != null) {
            AcDictionary dict = objects.ensureStandardDictionary("ACAD_IMAGE_DICT");
            boolean found = false;
            // Objects are compared by identity; if found, the dictionary key is adopted as this
            // object's name instead of adding a second entry.
            for (AcDictionary.Entry entry : dict.getEntries()) {
                if (entry.getObject() == this) {
                    found = true;
                    this.setName(entry.getName());
                    break;
                }
            }
            if (!found) {
                // Not in the dictionary yet, so it is added under the current name.
                dict.addEntry(getName(), this, false);
            }
        }
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        AcDbBridge.BRIDGE.registerImageDef(this);
    }

    @Override
    protected void onDeactivation() {
        // Unregisters before the superclass deactivation, the reverse of the order in
        // onActivation.
        AcDbBridge.BRIDGE.unregisterImageDef(this);
        super.onDeactivation();
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags()
                .set(PrivacyLeakFlags.Path);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags()
                .set(PrivacyLeakFlags.Path);
    }

    /**
     * This encapsulates data obtained when the image is loaded.
     */
    public static class ImageLoadResult {
        @NotNull
        private final AcImageDef imageDef;
        @NotNull
        private final String fileImageLocation;
        @NotNull
        private BasicImageLoadResult basicResult;

        private ImageLoadResult(@NotNull AcImageDef imageDef, int width, int height) {
            this.imageDef = imageDef;
            Drawing drawing = imageDef.getDrawing();
            drawing.getSettings();
            // The file name is taken when the result is created; later file name changes do not
            // affect this result.
            this.fileImageLocation = imageDef.fileName;
            this.basicResult = BasicImageLoadResult.create(drawing, this.fileImageLocation, width, height);
        }

        @NotNull
        public AcImageDef getImageDef() {
            return imageDef;
        }

        /**
         * Returns the loaded image.
         *
         * @return BufferedImage or {@code null} when not
         * loaded.
         */
        @Nullable
        public BufferedImage getImage() {
            return basicResult.getImage();
        }

        public @Nullable FlexibleImage getFlexibleImage(@Nullable Shape boundaryShape) {
            FlexibleImage flexibleImage = basicResult.getBasicFlexibleImage(this.imageDef.getDrawing());
            if (flexibleImage != null) {
                // Only when the boundary does not enclose the image bounds is a clipped image
                // built; a null boundary keeps the image as is.
                if (boundaryShape != null && !boundaryShape.contains(flexibleImage.getBoundaryShape().getBounds2D())) {
                    // image is larger than the required boundary shape, so combine the two
                    Drawing drawing = this.imageDef.getDrawing();
                    AcSettings settings = drawing.getSettings();
                    flexibleImage = new FlexibleImage(
                            settings.getBackgroundExecutor(),
                            settings.getImagePreparePriority(),
                            drawing,
                            flexibleImage,
                            boundaryShape
                    );
                }
            }
            return flexibleImage;
        }

        /**
         * Return the state for this attempt to load/convert the image.
         *
         * @return the load state
         */
        @NotNull
        public ImageLoadState getImageLoadState() {
            return basicResult.getImageLoadState();
        }

        /**
         * Return a reference to the external image file.
         *
         * @return the image location
         */
        @NotNull
        public String getFileImageLocation() {
            return fileImageLocation;
        }

        /**
         * Return the location from which the external image file was loaded.
         *
         * @return the image load location, possibly {@code null}
         */
        @Nullable
        public String getImageLoadLocation() {
            return basicResult.getImageLoadLocation();
        }

        /**
         * Adds a listener which is informed when loading the image is finished.
         *
         * @param listener the listener to add
         */
        public void addImageLoadingFinishedListener(@NotNull ImageLoadingFinishedListener listener) {
            basicResult.addImageLoadingFinishedListener(listener);
        }

        /**
         * Removes an image loading finished listener ({@link #addImageLoadingFinishedListener(ImageLoadingFinishedListener)}).
         *
         * @param listener the listener to remove
         */
        public synchronized void removeImageLoadingFinishedListener(@NotNull ImageLoadingFinishedListener listener) {
            basicResult.removeImageLoadingFinishedListener(listener);
        }
    }
}
