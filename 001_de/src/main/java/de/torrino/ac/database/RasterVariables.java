/*
 * Holds a document's raster image settings: class version, frame display state, a high-quality
 * flag and image units. Reading fills them from group codes 90, 70, 71 and 72, and any other code
 * goes to EntityBase. visitTable writes them back between the common data and the extras, and
 * collect lists them as info entries. The setters fire property changes only on a real change.
 * Copies are registered in the target's root dictionary, and newObject returns the document's
 * existing instance.
 */
package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * The raster image variables object of a document.
 */
public class RasterVariables extends EntityBase {
    /**
     * Defaults are 0, DisplayAndPlot, false and None, and these are written as-is if reading never
     * sets them.
     */
    private int classVersion;
    private DisplayState frameDisplay = DisplayState.DisplayAndPlot;
    private boolean highQuality;
    private LengthUnit imageUnits = LengthUnit.None;

    public RasterVariables(Document owner) {
        super(owner);
    }

    /**
     * Runs the base copy first, then casts, so a source that is not a RasterVariables fails with
     * ClassCastException.
     */
    @Override
    protected void copyFrom(DbObject source, CopyContext context) {
        super.copyFrom(source, context);
        RasterVariables s = (RasterVariables) source;
        classVersion = s.classVersion;
        frameDisplay = s.frameDisplay;
        highQuality = s.highQuality;
        imageUnits = s.imageUnits;
    }

    protected RasterVariables create(Document doc) {
        return new RasterVariables(doc);
    }

    @Override
    protected boolean isSupported(DrawingVersion type) {
        // Only R13-or-later drawing versions support this object.
        return type.isR13OrLater();
    }

    @Override
    public String typeName(DrawingVersion entityType) {
        // Always returns "ISM", whatever version is passed.
        return "ISM";
    }

    /**
     * Fires the event only when the value actually changes, carrying both the old and the new
     * value.
     */
    public void setClassVersion(int classVersion) {
        if (classVersion != this.classVersion) {
            int old = this.classVersion;
            this.classVersion = classVersion;
            firePropertyChange("AC.RASTERVARIABLES.classVersion", old, classVersion);
        }
    }

    public DisplayState getFrameDisplay() {
        return frameDisplay;
    }

    public void setFrameDisplay(DisplayState frameDisplay) {
        if (frameDisplay != this.frameDisplay) {
            DisplayState old = this.frameDisplay;
            this.frameDisplay = frameDisplay;
            firePropertyChange("AC.RASTERVARIABLES.frameDisplay", old, frameDisplay);
        }
    }

    public void setHighQuality(boolean highQuality) {
        if (highQuality != this.highQuality) {
            this.highQuality = highQuality;
            // For a boolean, a real change means the old value was the negation, so !highQuality
            // stands in for a saved old value.
            firePropertyChange("AC.RASTERVARIABLES.highQuality", !highQuality, highQuality);
        }
    }

    public void setImageUnits(LengthUnit imageUnits) {
        if (imageUnits != this.imageUnits) {
            LengthUnit old = this.imageUnits;
            this.imageUnits = imageUnits;
            firePropertyChange("AC.RASTERVARIABLES.imageUnits", old, imageUnits);
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext r) {
        switch (code) {
            case 70:
                frameDisplay = DisplayState.fromCodeOrDefault(value, DisplayState.DisplayAndPlot);
                return true;
            case 71:
                highQuality = value != 0;
                return true;
            case 72:
                imageUnits = LengthUnit.fromCode(value);
                return true;
            default:
                return super.onShort(code, value, r);
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext r) {
        switch (code) {
            case 90:
                classVersion = value;
                return true;
            default:
                return super.onInt(code, value, r);
        }
    }

    @Override
    public String getTypeName() {
        return "RASTERVARIABLES";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterVariables";
    }

    @Override
    public void visitTable(CountingWriter v) {
        write(v, true);
        v.addInt(90, classVersion);
        v.addShort(70, frameDisplay.ordinal());
        v.addBoolean(71, highQuality);
        v.addShort(72, imageUnits.ordinal());
        writeExtras(v);
    }

    @Override
    public void collect(Collection col) {
        super.collect(col);
        col.add(ValueEntry.create("infRASTERVARIABLESclassVersion",   classVersion, 90));
        col.add(ValueEntry.create("infRASTERVARIABLESdisplayingFrame", frameDisplay, 70));
        col.add(ValueEntry.create("infRASTERVARIABLEShighQuality",     highQuality, 71));
        col.add(ValueEntry.create("infRASTERVARIABLESimageUnits",      imageUnits, 72));
    }

    @Override
    protected RasterVariables newCopyIn(CopyContext ctx, Document target) {
        RasterVariables result = (RasterVariables) super.newCopyIn(ctx, target);
        Dictionary lst = target.getRootDictionary();
        if (lst != null) {
            lst.putEntry("ACAD_IMAGE_VARS", result);
        }
        return result;
    }

    @Override
    public void accept(Visitor v) {
        v.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    @Override
    protected DbObject newCopy(Document doc) {
        return create(doc);
    }

    @Override
    public DbObject newObject(Document doc) {
        return fromGraph(doc);
    }

    /**
     * Get the raster variables object from a document.
     *
     * @param doc      the document to get it from
     * @return the raster variables object of the document
     */
    public RasterVariables fromGraph(Document doc) {
        return doc.getRasterVariables();
    }
}
