package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;
import unnamed.EnumFlags;

/**
 * Entry in the table of registered applications
 */
public class RegAppRecord extends SymbolTableRecord<RegAppRecord>
{
    /**
     * Construct from a document
     * @param name The application name
     * @param document The document to which it belongs
     */
    RegAppRecord(String name, Document document) {
        super(name, document);
    }

    /**
     * Construct an unnamed record
     * @param document The document
     */
    RegAppRecord(Document document) {
        super(document);
    }

    /**
     * Looks up the record of the same name in the target document, which may be null if none
     * exists.
     */
    public RegAppRecord findIn(Document document) {
        return document.getTables().findAppId(getEntryName());
    }

    /**
     * Creates an unnamed record; the name is not carried over.
     */
    protected RegAppRecord createCopy(Document document) {
        return new RegAppRecord(document);
    }

    @Override public String getTypeName() {
        return "APPID";
    }

    @Override public String getSubclassMarker() {
        return "AcDbRegAppTableRecord";
    }

    /**
     * Header must be written before the record fields.
     */
    @Override public void visitTable(CountingWriter writer) {
        writeHeader(writer);
        writeExtendedData(writer);
    }

    @Override public void accept(TableRecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override public boolean visit(TableRecordVisitor visitor) {
        return visitor.tryVisit(this);
    }

    /**
     * A registered application is not allowed to have the same name as
     * an existing one.
     */
    @Override public ClashMode getClashMode() {
        // Any existing record with the same name makes this a forbidden clash, so the resolver
        // will rename it.
        return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    @Override public boolean checkName(String newName) {
        // True when the name is already present in the table's name index.
        return getDocument().getTables().getAppIdTable().hasEntry(newName);
    }

    @Override public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        // Application names are text and may leak, so the Text flag is added to the defaults.
        return getDefaultKeys().with(PrivacyLeakFlags.Text);
    }

    @Override protected RegAppRecord newCopy(Document document) {
        return createCopy(document);
    }

    /**
     * Duplicating reuses the target document's record of the same name rather than copying this
     * one.
     */
    @Override public RegAppRecord newObject(Document document) {
        return findIn(document);
    }


}
