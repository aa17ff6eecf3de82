/*
 * Represents one entry of the APPID table, a named namespace under which extended entity data is
 * stored. Its DXF output is only the common preamble plus extended data and embedded objects. It
 * adds itself to, or removes itself from, table-entry collectors directly. Clash checks look up
 * the name in the drawing's APPID table, and getSameObject finds the entry with the same name in
 * another drawing. createExtendedData builds root extended data entries owned by this application
 * ID.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.ExtendedDataEntry;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Application ID (a kind of namespace for extended entity data).
 *
 */
public class AcAppId extends AcFlaggedTable<AcAppId> {

    /** The dxf record name. */
    public static final String DXF_RECORD_NAME = "APPID";
    /** The AutoCAD class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRegAppTableRecord";
    public static final String APPID_AUTOCAD = "ACAD";
    public static final String APPID_ACAD_PSEXT = "ACAD_PSEXT";

    /** The common appID {@value}. */
    public static final String APPID_ACAD_MLEADERVER = "ACAD_MLEADERVER";

    /**
     * Creates a new {@link AcAppId}.
     *
     * @param name  the application ID name (as in {@link #getName()})
     * @param drawing the drawing
     */
    AcAppId(@NotNull String name, @NotNull Drawing drawing) {
        super(name, drawing);
    }

    AcAppId(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Nullable
    @Override
    public AcAppId getSameObject(@NotNull Drawing drawing) {
        // Matching is by name only; the result is whatever the target drawing's lookup returns for
        // that name, which may be null.
        return drawing.getApplicationID(getName());
    }

    @Override
    @NotNull
    protected AcAppId create(@NotNull Drawing drawing) {
        return new AcAppId(drawing);
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The record has no group codes of its own beyond the preamble, so nothing is written
        // between preamble and extended data.
        writePreamble(writer);
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void addToCollector(@NotNull AcTableEntryCollector collector) {
        collector.addTableEntry(this);
    }

    @Override
    public boolean removeFromCollector(@NotNull AcTableEntryCollector collector) {
        return collector.removeTableEntry(this);
    }

    @Override
    @NotNull
    public NamedObject.ClashStatus checkClash() {
        // An existing entry with the same name is always a forbidden clash; no permitted clash is
        // reported.
        return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull String name) {
        // Any key equal to the name counts, including this entry itself if it is already in the
        // table.
        return getDrawing().getTables().getTableAPPID().containsKey(name);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Both DWG and DXF add the Text flag to the basic flags, since the record's name is text.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    /**
     * Creates an {@link RootExtendedDataEntry}.
     *
     * @param data  the children for the extended data entry
     * @return the entry
     */
    @NotNull
    public RootExtendedDataEntry createExtendedData(ExtendedDataEntry... data) {
        // With no children the one-argument constructor is used; otherwise the children are passed
        // on.
        return 0 == data.length ? new RootExtendedDataEntry(this) : new RootExtendedDataEntry(this, data);
    }
}
