/*
 * Holds one raster image definition of a drawing: file path, pixel size, default pixel size, a
 * loaded flag, a resolution unit, and the name under which it is filed in the ACAD_IMAGE_DICT
 * dictionary. The setGroup overloads fill the fields from DXF group codes, and write emits the
 * same codes in a fixed order. Loading is lazy: loadImage builds one nested ImageLoadResult and
 * caches it. That cache is guarded by this object's monitor, which getImageLoadResult and
 * collectProperties also take. Activation registers the definition with AcDbBridge, and
 * deactivation unregisters it.
 */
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
 * Image Definition
 */
public class AcImageDef extends AcObject<AcImageDef> implements NamedObject {

    public static final String DXF_RECORD_NAME = "IMAGEDEF";
    public static final String AUTOCAD_CLASS_NAME = "AcDbRasterImageDef";
    /**
     * The <i>filename</i> property changed.
     * The old value and the new are transmitted.
     */
    public static final String PROPERTY_FILENAME = "ac.imagedef.filename";

    /**
     * Read from and written to DXF group 90, with no interpretation here.
     */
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

    /**
     * Stays null until loadImage runs, and is guarded by this object's monitor; deepCopyFrom
     * copies the reference, so a copy shares the same load result.
     */
    private ImageLoadResult imageLoadResult;

    /**
     * Used by create; sizes start at zero and the name empty, so a later setFileName derives the
     * name from the path.
     */
    AcImageDef(@NotNull Drawing drawing) {
        super(drawing);
        fileName = "";
        name = "";
        resolutionUnit = ResolutionUnit.None;
    }

    /**
     * Also files the new definition in ACAD_IMAGE_DICT under the given name, through
     * requireObjects and requireStandardDictionary.
     */
    public AcImageDef(@NotNull Drawing drawing,
                      @NotNull String name,
                      @NotNull String fileName, @NotNull IVector2D imageSize,
                      @NotNull IVector2D defaultSize,
                      @NotNull ResolutionUnit resolution) {
        super(drawing);
        this.name = name;
        this.fileName = fileName;
        imageSizePixel.setFrom(imageSize);
        defaultPixelSize.setFrom(defaultSize);
        resolutionUnit = resolution;
        final AcObjects objects = drawing.requireObjects();
        objects.requireStandardDictionary("ACAD_IMAGE_DICT").addEntry(name, this);
    }

    /**
     * The load result is shared with the source rather than rebuilt, so the copy does not trigger
     * a second load.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcImageDef imageDef = (AcImageDef)source;
        this.classVersion = imageDef.classVersion;
        this.fileName = imageDef.getFileName();
        this.imageSizePixel.setFrom(imageDef.imageSizePixel);
        this.defaultPixelSize.setFrom(imageDef.defaultPixelSize);
        this.imageIsLoaded = imageDef.imageIsLoaded;
        this.resolutionUnit = imageDef.resolutionUnit;
        imageLoadResult = imageDef.imageLoadResult;
    }

    /**
     * Always returns null, so no existing definition in the target drawing is matched.
     */
    @Override
    @Nullable
    public AcImageDef getSameObject(@NotNull Drawing drawing) {
        return null;
    }

    @Override
    @NotNull
    protected AcImageDef create(@NotNull Drawing drawing) {
        return new AcImageDef(drawing);
    }

    /**
     * Class registration is needed only for R13 and newer versions.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return version.isR13orNewer();
    }

    @Override
    @NotNull
    public String getApplicationName(@NotNull AcVersion version) {
        return "ISM";
    }

    public int getClassVersion() {
        return classVersion;
    }

    public void setClassVersion(int classVersion) {
        this.classVersion = classVersion;
    }

    @NotNull
    public String getFileName() {
        return fileName;
    }

    /**
     * An equal file name is a no-op and fires no event. While the name is empty it is set to the
     * text after the last backslash: "C:\img\a.png" gives "a.png". With no backslash, lastIndexOf
     * returns -1, so the whole string is used.
     */
    public void setFileName(@NotNull String fileName) {
        if (fileName.equals(this.fileName)) {
            return;
        }
        String oldFileName = this.fileName;
        this.fileName = fileName;
        firePropertyChange(PROPERTY_FILENAME, oldFileName, fileName);
        if (this.name.isEmpty()) {
            setName(fileName.substring(fileName.lastIndexOf('\\') + 1));
        }
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Fires the property that addNameChangeListener subscribes to; the ACAD_IMAGE_DICT entry
     * itself is not renamed here.
     */
    @Override
    public void setName(@NotNull String name) {
        String oldName = getName();
        if (name.equals(oldName)) {
            return;
        }
        this.name = name;
        firePropertyChange("ac.namedObject.name", oldName, name);
    }

    public boolean isImageIsLoaded() {
        return imageIsLoaded;
    }

    public void setImageIsLoaded(boolean imageIsLoaded) {
        this.imageIsLoaded = imageIsLoaded;
    }

    @NotNull
    public ResolutionUnit getResolutionUnit() {
        return resolutionUnit;
    }

    public void setResolutionUnit(@NotNull ResolutionUnit resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public IVector2D getImageSizePixel() {
        return imageSizePixel;
    }

    public void setImageSizePixel(IVector2D imageSizePixel) {
        this.imageSizePixel.setFrom(imageSizePixel);
    }

    public IVector2D getDefaultPixelSize() {
        return defaultPixelSize;
    }

    public void setDefaultPixelSize(IVector2D defaultPixelSize) {
        this.defaultPixelSize.setFrom(defaultPixelSize);
    }

    /**
     * Codes 10/20 are the x/y of the pixel size, and 11/21 of the default pixel size; CoordHelper
     * picks the coordinate from the code. Unhandled codes go to the superclass.
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 10: case 20:
                imageSizePixel.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;

            case 11: case 21:
                defaultPixelSize.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * Any nonzero 280 means loaded. A 281 value goes through fromInternal, so an unknown value
     * becomes None with a warning.
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 280:
                imageIsLoaded = value != 0;
                return true;
            case 281:
                resolutionUnit = ResolutionUnit.fromInternal(value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 90:
                classVersion = value;
                return true;

        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * Assigns the field directly instead of calling setFileName, so reading fires no event and
     * does not derive a name.
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 1:
                fileName = value;
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Writes the codes in the order 90, 1, 10, 11, 280, 281, followed by extended data and unknown
     * embedded objects.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter wr) throws AcException {
        writePreamble(wr);
        wr.writeInt32(90, classVersion);
        wr.write(1, fileName);
        wr.write(10, imageSizePixel);
        wr.write(11, defaultPixelSize);
        wr.write(280, imageIsLoaded);
        wr.writeInt16(281, resolutionUnit.getInternalValue());
        writeEEDAndUnknownEmbeddedObjects(wr);
    }

    // ===============================================================================================================

    public static class ImageLoadResult {
        /**
         * The file location is captured once at construction, so a later setFileName does not
         * change an existing result.
         */
        @NotNull
        private final AcImageDef imageDef;
        @NotNull
        private final String fileImageLocation;
        @NotNull
        private BasicImageLoadResult basicResult;

        /**
         * The pixel size of the definition, rounded by loadImage, is passed on as width and height
         * hints; the actual loading is left to BasicImageLoadResult.
         */
        private ImageLoadResult(@NotNull AcImageDef imageDef, int widthHint, int heightHint) {
            this.imageDef = imageDef;
            final Drawing drawing = imageDef.getDrawing();
            fileImageLocation = imageDef.fileName;
            basicResult = BasicImageLoadResult.create(drawing, fileImageLocation, widthHint, heightHint);
        }

        @NotNull
        public AcImageDef getImageDef() {
            return imageDef;
        }

        @Nullable
        public BufferedImage getImage() {
            return basicResult.getImage();
        }

        /**
         * Gets a flexible image for this image definition.
         *
         * @param clippingPathShape the clipping path as a shape, or {@code null} if there shall not be a clip
         * @return the flexible image or {@code null}
         */
        @Nullable
        public FlexibleImage getFlexibleImage(@Nullable Shape clippingPathShape) {
            // Without a clip, or with a clip that fully contains the image bounds, the basic image
            // is returned unchanged. Otherwise each call wraps it in a new clipped FlexibleImage,
            // prepared on the drawing's background executor at the image prepare priority. If no
            // basic image is available, the result is null.
            FlexibleImage basicImage = basicResult.getBasicFlexibleImage(imageDef.getDrawing());
            if (basicImage != null) {
                if (clippingPathShape == null ||
                        clippingPathShape.contains(basicImage.getBoundaryShape().getBounds2D())) {
                    // Shape has no clip.
                    return basicImage;
                }
                // Add a clip
                final Drawing drawing = imageDef.getDrawing();
                final AcSettings settings = drawing.getSettings();
                basicImage = new FlexibleImage(settings.getBackgroundExecutor(), settings.getImagePreparePriority(),
                        drawing, basicImage, clippingPathShape
                );
                return basicImage;
            }
            return null;
        }

        /**
         * Returns the image load state.
         *
         * @return the image load state
         */
        @NotNull
        public ImageLoadState getImageLoadState() {
            return basicResult.getImageLoadState();
        }

        @NotNull
        public String getFileImageLocation() {
            return fileImageLocation;
        }

        /**
         * The location from which the image was (or is) loaded. May return {@code null}.
         *
         * @return the image load location
         */
        @Nullable
        public String getImageLoadLocation() {
            return basicResult.getImageLoadLocation();
        }

        public void addImageLoadingFinishedListener(@NotNull ImageLoadingFinishedListener l) {
            basicResult.addImageLoadingFinishedListener(l);
        }

        public synchronized void removeImageLoadingFinishedListener(@NotNull ImageLoadingFinishedListener l) {
            basicResult.removeImageLoadingFinishedListener(l);
        }
    }

    // ===============================================================================================================

    /**
     * Units used to describe the resolution of images, with their internal values.
     */
    public enum ResolutionUnit {
        /**
         * The integers are the values stored in DXF group 281; LengthUnit is null for None.
         */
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

        public int getInternalValue() {
            return value;
        }

        @Nullable
        public LengthUnit getUnit() {
            return unit;
        }

        @NotNull
        public static ResolutionUnit fromInternal(int internalValue) {
            switch (internalValue) {
                case 0: return None;
                case 2: return Centimeters;
                case 5: return Inches;
                default:
                    Debug.warn("Unknown internal value for resolution unit: %0", internalValue);
                    return None;
            }
        }
    }

    // ===============================================================================================================

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> infos) {
        super.collectProperties(infos);
        infos.accept(ObjectPropertyInfo.get("infIMAGEDEFclassVersion", classVersion, 90));
        infos.accept(ObjectPropertyInfo.get("infIMAGEDEFFilename", fileName, 1));
        infos.accept(ObjectPropertyInfo.get("infIMAGEDEFimageSize", imageSizePixel, 10));
        infos.accept(ObjectPropertyInfo.get("infIMAGEDEFdefaultPixelSize", defaultPixelSize, 11));
        infos.accept(ObjectPropertyInfo.get("infIMAGEDEFimageIsLoaded", imageIsLoaded, 280));
        infos.accept(ObjectPropertyInfo.get("infIMAGEDEFresolutionUnit", resolutionUnit, 281));
        // Synchronized because loadImage sets imageLoadResult under the same monitor; the state is
        // reported only once loading has been requested.
        synchronized (this) {
            if (imageLoadResult != null) {
                infos.accept(ObjectPropertyInfo.get("infIMAGEDEFimageLoadResult", imageLoadResult.getImageLoadState()));
            }
        }
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        boolean result = super.finishRead(state);
        return result;
    }

    /**
     * Lazily creates the image load result.
     */
    public synchronized ImageLoadResult loadImage() {
        // Created only on the first call, and later calls return the cached instance. The hints
        // round the pixel size, so 1023.6 x 767.4 becomes 1024 x 767.
        if (imageLoadResult == null) {
            imageLoadResult = new ImageLoadResult(
                    this,
                    (int)Math.round(imageSizePixel.getX()),
                    (int)Math.round(imageSizePixel.getY()));
        }
        return imageLoadResult;
    }

    public synchronized ImageLoadResult getImageLoadResult() {
        return imageLoadResult;
    }

    @Override
    @NotNull
    public ClashStatus checkClash() {
        // Reports ForbiddenClash whenever the dictionary holds any entry with the current name.
        return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull String name) {
        // With no objects section or no image dictionary, nothing can clash, so the result is
        // false.
        final AcObjects objects = getDrawing().getObjects();
        if (objects != null) {
            AcDictionary dict = objects.getStandardDictionary("ACAD_IMAGE_DICT");
            if (dict != null) {
                return dict.hasEntry(name);
            }
        }
        return false;
    }

    @Override
    public void addNameChangeListener(@NotNull PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", l);
    }

    @Override
    public void removeNameChangeListener(@NotNull PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", l);
    }

    /**
     * Looks the entry up by identity rather than by name. When found, this object adopts the
     * entry's name; otherwise it is added under its current name. Nothing happens if the drawing
     * has no objects section.
     */
    void ensureAppearanceInImageDict() {
        final AcObjects objects = getDrawing().getObjects();
        if (objects != null) {
            AcDictionary dict = objects.requireStandardDictionary("ACAD_IMAGE_DICT");
            boolean foundUs = false;
            for(AcDictionary.Entry e : dict.getEntries()) {
                if (e.getObject() == this) {
                    setName(e.getName());
                    foundUs = true;
                    break;
                }
            }
            if (!foundUs) {
                dict.addEntry(getName(), this, false);
            }
        }
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // Registration happens after superclass activation, and deactivation unregisters before
        // calling the superclass, so the two are mirror images.
        AcDbBridge.BRIDGE.registerImageDef(this);
    }

    @Override
    protected void onDeactivation() {
        AcDbBridge.BRIDGE.unregisterImageDef(this);
        super.onDeactivation();
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // The Path flag is added to the basic flags because the stored file name can reveal a
        // file-system path.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Path);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Path);
    }
}
