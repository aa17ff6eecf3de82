/*
 * Models the IMAGEDEF_REACTOR object, whose only own data is a class version number. A new reactor
 * starts at version 2. Reading group code 90, setVersion or copying from another reactor replaces
 * that value, and visitTable writes it back as group 90 between the subclass marker and the
 * extended data.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.CountingWriter;
import unnamed.ReadContext;

/**
 * The reactor that ties an image entity to its image definition (DXF type IMAGEDEF_REACTOR); it
 * holds only its class version, its owner is the image.
 */
public class ImageDefReactor extends EntityBase<ImageDefReactor> {
    /**
     * The class version written for new reactors.
     */
    private static final int CURRENT_VERSION = 2;

    /**
     * Keeps CURRENT_VERSION until onInt, setVersion or copyFrom overwrites it; no range is checked
     * on any of these paths.
     */
    private int version = CURRENT_VERSION;

    public ImageDefReactor(Document document) {
        super(document);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    protected void copyFrom(DbObject<?> from, CopyContext context) {
        super.copyFrom(from, context);
        // The cast throws ClassCastException if the source is not an ImageDefReactor.
        version = ((ImageDefReactor) from).version;
    }

    @Override
    public ImageDefReactor newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected ImageDefReactor newCopy(Document destinationDb) {
        return new ImageDefReactor(destinationDb);
    }

    @Override
    public String getTypeName() {
        return "IMAGEDEF_REACTOR";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterImageDefReactor";
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        // Only group code 90 is taken here and reported as handled; every other code goes to the
        // base class, which decides the return value.
        if (code == 90) {
            version = value;
            return true;
        }
        return super.onInt(code, value, context);
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Writes header, marker, version and extended data itself instead of calling
        // super.visitTable, so this method alone fixes that order.
        writeHeader(writer);
        writeSubclassMarker(writer, getSubclassMarker());
        writer.addInt(90, version);
        writeExtendedData(writer);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Venial;
    }
}
