/*
 * Represents an image definition object. It reads the file name, pixel size, default pixel size,
 * loaded flag, resolution unit and class version from DXF group codes, and writes them back in
 * visitTable. Its name is the custom name when one is set and otherwise the file name; name checks
 * and registration go through the ACAD_IMAGE_DICT dictionary of the document's objects section.
 * loadImage lazily creates a single LoadedImage per definition, which may start a background
 * decode, and synchronisation on this guards that result.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.Set;

import javax.imageio.ImageIO;

import de.torrino.autocad.Document;
import de.torrino.autocad.DatabaseHandler;
import de.torrino.autocad.DrawingVersion;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.Settings;
import unnamed.ShapeData;
import unnamed.Vector2D;

/**
 * Meta-information for raster images
 */
public class RasterImageDef extends EntityBase<RasterImageDef> implements Clashable {
    /** Flag that indicates whether images in the drawing should get loaded or not. */
    static final boolean loadImages = Settings.getBoolean("load.images", true);

    /**
     * Group code 90; stored and written back without interpretation.
     */
    private int classVersion;
    /**
     * Group code 1; it also serves as the entry name while customName is null.
     */
    String fileName;
    /**
     * Image size in pixels (codes 10/20); final and changed only through set, and rounded to the
     * expected pixel dimensions in loadImage.
     */
    private final Vector2D imageSize = new Vector2D();
    /**
     * Size of one pixel (codes 11/21); final and changed only through set.
     */
    private final Vector2D defaultPixelSize = new Vector2D();
    private boolean imageIsLoaded;
    /**
     * Group code 281, None until read or set.
     */
    private ResolutionUnit resolutionUnit = ResolutionUnit.None;

    /**
     * Null means no custom name has been set, so the file name acts as the name.
     */
    private String customName;

    /**
     * Created lazily by loadImage and read under the lock on this.
     */
    private LoadedImage loadResult;

    public RasterImageDef(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(DbObject<?> source, CopyContext context) {
        super.copyFrom(source, context);
        RasterImageDef u = (RasterImageDef) source;

        classVersion = u.classVersion;
        fileName = u.getFileName();
        imageSize.set(u.imageSize);
        defaultPixelSize.set(u.defaultPixelSize);
        imageIsLoaded = u.imageIsLoaded;
        resolutionUnit = u.resolutionUnit;

        // The load result is shared with the source, so loadImage on the copy returns the source's
        // load instead of starting a new one.
        loadResult = u.loadResult;
    }

    public RasterImageDef createEmpty(Document document) {
        return null;
    }

    protected RasterImageDef createInstance(Document document) {
        return new RasterImageDef(document);
    }

    /**
     * Checks, whether this object can be written to a file of the given
     * {@code version}.
     *
     * @param version the version of the file to write
     * @return {@code true}, if this is a valid definition for that version;
     * else {@code false}
     */
    @Override
    protected boolean isSupported(DrawingVersion version) {
        // Only R13 and later drawings can hold this object.
        return version.isR13OrLater();
    }

    @Override
    public String typeName(DrawingVersion version) {
        // Returns the same type name for every version.
        return "ISM";
    }

    /**
     * Sets the image class version
     *
     * @param classVersion the class version
     */
    public void setClassVersion(int classVersion) {
        this.classVersion = classVersion;
    }

    /**
     * Returns the file name associated with the image
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name associated with the image
     *
     * @param fileName the file name
     */
    public void setFileName(String fileName) {
        // Null-aware comparison: null to null fires nothing, while null to a.png, or a.png to
        // null, fires.
        if (fileName != null ? !fileName.equals(this.fileName) : this.fileName != null) {
            String oldFileName = this.fileName;
            this.fileName = fileName;
            firePropertyChange("ac.imagedef.filename", oldFileName, fileName);

            // Without a custom name the file name is the name
            if (customName == null) {
                // The old file name is reported as the old name, because it was the effective
                // name.
                firePropertyChange("ac.namedObject.name", oldFileName, fileName);
            }
        }
    }

    @Override
    public String getEntryName() {
        // A set custom name always wins over the file name.
        return customName == null ? fileName : customName;
    }

    @Override
    public void setName(String newName) {
        // Compares against the effective name, so with file name a.png and no custom name, setName
        // of a.png changes nothing and customName stays null; setName of b sets customName to b
        // and reports a.png as the old name. newName must not be null.
        String currentName = getEntryName();
        if (!newName.equals(currentName)) {
            this.customName = newName;
            firePropertyChange("ac.namedObject.name", currentName, newName);
        }
    }

    /**
     * Sets the image is loaded flag
     *
     * @param imageIsLoaded the image is loaded flag
     */
    public void setImageIsLoaded(boolean imageIsLoaded) {
        // Assigned directly without firing a property change event, as is the resolution unit.
        this.imageIsLoaded = imageIsLoaded;
    }

    /**
     * Sets the resolution unit
     *
     * @param resolutionUnit the resolution unit
     */
    public void setResolutionUnit(ResolutionUnit resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    /**
     * Returns the image size in pixels
     *
     * @return the image size
     */
    public ShapeData getImageSize() {
        // Returns the live vector rather than a copy, so changing the result changes this
        // definition.
        return imageSize;
    }

    /**
     * Sets the image size
     *
     * @param size the image size
     */
    public void setImageSize(ShapeData size) {
        imageSize.set(size);
    }

    /**
     * Sets the default size of one pixel
     *
     * @param size the pixel size
     */
    public void setDefaultPixelSize(ShapeData size) {
        defaultPixelSize.set(size);
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 10:
            case 20:
                // Coords.axisOf picks the axis from the group code; 10/20 and 11/21 are the DXF
                // X/Y pairs.
                imageSize.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 11:
            case 21:
                defaultPixelSize.setCoordinate(Coords.axisOf(code), value);
                return true;

            default:
                return super.onDouble(code, value, context);
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 280:
                // Any nonzero value counts as loaded.
                imageIsLoaded = value != 0;
                return true;
            case 281:
                resolutionUnit = ResolutionUnit.fromCode(value);
                return true;

            default:
                return super.onShort(code, value, context);
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        switch (code) {
            case 90:
                this.classVersion = value;
                return true;

            default:
                return super.onInt(code, value, context);
        }
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 1:
                // Assigned directly rather than through setFileName, so reading fires no property
                // change events.
                this.fileName = value;
                return true;

            default:
                return super.onString(code, value, context);
        }
    }

    @Override
    public String getTypeName() {
        return "IMAGEDEF";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterImageDef";
    }

    @Override
    public void visitTable(CountingWriter v) {
        // Common fields go first and extras last, with this class's codes between them in a fixed
        // order that onString, onDouble, onShort and onInt accept when read back.
        writeFields(v);

        v.addInt(90, classVersion);
        v.addString(1, fileName);
        v.writePoint(10, imageSize);
        v.writePoint(11, defaultPixelSize);
        v.addBoolean(280, imageIsLoaded);
        v.addShort(281, resolutionUnit.getCode());

        writeExtras(v);
    }


    @Override
    public void collect(Collection collection) {
        super.collect(collection);

        // Each entry pairs a label key with the value and the group codes it is stored under.
        collection.add(ValueEntry.create("infIMAGEDEFclassVersion", classVersion, new int[]{90}));
        collection.add(ValueEntry.create("infIMAGEDEFFilename", fileName, new int[]{1}));
        collection.add(ValueEntry.create("infIMAGEDEFimageSize", imageSize, 10));
        collection.add(ValueEntry.create("infIMAGEDEFdefaultPixelSize", defaultPixelSize, 11));
        collection.add(ValueEntry.create("infIMAGEDEFimageIsLoaded", imageIsLoaded, 280));
        collection.add(ValueEntry.create("infIMAGEDEFresolutionUnit", resolutionUnit, new int[]{281}));

        // The load status is listed only once loadImage has created a load result; the lock
        // matches the one used by loadImage.
        synchronized (this) {
            if (loadResult != null) {
                collection.add(ValueEntry.create("infIMAGEDEFimageLoadResult", loadResult.loadStatus));
            }
        }
    }

    @Override
    public boolean onStart(ReadContext s) {
        return super.onStart(s);
    }

    /**
     * Starts loading the image if its not loading yet.
     *
     * @return the load result
     */
    public synchronized LoadedImage loadImage() {
        // Synchronisation ensures at most one LoadedImage is ever created. Its expected size is
        // the rounded pixel size: 640.4 by 479.6 becomes 640 by 480. The LoadedImage constructor
        // may post a background task or set a final status at once.
        if (loadResult == null) {
            loadResult = new LoadedImage(
                    this, (int) Math.round(imageSize.getX()),
                    (int) Math.round(imageSize.getY()));
        }
        return loadResult;
    }

    public synchronized LoadedImage getLoadResult() {
        return loadResult;
    }

    // ====================================================================
    // === Clashable ======================================================
    // ====================================================================

    @Override
    public ClashMode getClashMode() {
        // A name already present in ACAD_IMAGE_DICT is a forbidden clash.
        return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    @Override
    public boolean checkName(String name) {
        // Check same name in dictionary
        ObjectsSection objects = getDocument().getObjects();
        // Without an objects section or an image dictionary, no name counts as taken.
        if (objects != null) {
            Dictionary acadImageDict = objects.getDictionary("ACAD_IMAGE_DICT");
            if (acadImageDict != null) {
                return acadImageDict.hasEntry(name);
            }
        }
        return false;
    }

    //====================================================================
    // === Formal operations =============================================
    //====================================================================

    /**
     * Makes sure this definition has an entry in the image dictionary.
     */
    void registerInImageDict() {
        // Does nothing when the document has no objects section; otherwise the image dictionary is
        // created if missing.
        ObjectsSection objects = getDocument().getObjects();
        if (objects != null) {
            Dictionary acadImageDict = objects.getOrCreateDictionary("ACAD_IMAGE_DICT");
            boolean hasEntry = false;
            for (OwnerReference reference : acadImageDict.getEntryArray()) {
                // Matches by identity: when this definition is already listed, its dictionary name
                // becomes the custom name, which may fire a name event.
                if (reference.getEntity() == this) {
                    setName(reference.getName());
                    hasEntry = true;
                    break;
                }
            }
            if (!hasEntry) {
                // An unlisted definition is added under its current entry name.
                acadImageDict.putEntry(getEntryName(), this, false);
            }
        }
    }

    //====================================================================
    // === Auxiliary operations ===========================================
    //====================================================================

    static boolean isSupportedExtension(String extension) {
        // Example: .PNG becomes png, which is then compared with equals against each name of the
        // image formats ImageIO can currently read; the list is fetched again on every call.
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        extension = extension.toLowerCase();
        Set<String> names = Collections2.toSet(ImageIO.getReaderFormatNames(), Collections2.CASE_INSENSITIVE);
        for (String name : names) {
            if (extension.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // Registers with the visitor only after the superclass activation has run.
        DatabaseHandler.VISITOR.beginTable(this);
    }

    /**
     * Unregisters before the superclass deactivation, the reverse order of onActivate.
     */
    @Override
    protected void onDeactivate() {
        DatabaseHandler.VISITOR.endTable(this);
        super.onDeactivate();
    }

    // ====================================================================
    // === Visitable implementation =======================================
    // ====================================================================

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    // ====================================================================
    // === Description ====================================================
    // ====================================================================

    @Override
    public Severity getPersistence() {
        // Reports this object as substantial.
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        // Adds the Path flag to the default property keys.
        return getDefaultKeys().with(PrivacyLeakFlags.Path);
    }

    @Override
    protected RasterImageDef newCopy(Document document) {
        // Copies start from a fresh instance made by createInstance.
        return createInstance(document);
    }

    @Override
    public RasterImageDef newObject(Document document) {
        // Delegates to createEmpty and returns whatever it returns.
        return createEmpty(document);
    }

}
