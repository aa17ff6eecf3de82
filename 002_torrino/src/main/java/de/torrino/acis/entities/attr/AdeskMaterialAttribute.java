/*
 * Stores a material int and, for newer file format versions, a second int of unknown meaning. Read
 * and write compare the stream's file format version with the same threshold. The second int is
 * therefore present in the stream only when that version is at least UNKNOWN_FIELD_VERSION.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Material attribute.
 *
 *
 */
public class AdeskMaterialAttribute extends AdeskAttribute {
    public final static String TAG_NAME = combineClass("material", AdeskAttribute.TAG_NAME);

    /**
     * This threshold is compared with getFileFormatVersion on both reader and writer; changing it
     * shifts which files carry the extra int.
     */
    private static final int UNKNOWN_FIELD_VERSION = AcisTool.PORTMANTEAU(212, 00);

    /**
     * Material reference?
     */
    private int material;

    /**
     * Unknown, only present from file format version {@link #UNKNOWN_FIELD_VERSION} on.
     */
    private int unknown;

    /**
     * Creates a new {@link AdeskMaterialAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AdeskMaterialAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        this.material = reader.readInt();
        // Older streams lack the extra int, so reading skips it. The field keeps its previous
        // value, which is 0 on a new instance.
        if (reader.getFileFormatVersion() >= UNKNOWN_FIELD_VERSION) {
            this.unknown = reader.readInt();
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(this.material);
        // Writing at an older version drops the extra value, so an object read back from that
        // output holds 0 here.
        if (writer.getFileFormatVersion() >= UNKNOWN_FIELD_VERSION) {
            writer.writeInt(this.unknown);
        }
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        final NamedPropertyList properties = super.dumpProperties(verbosity);
        properties.add("Material", this.material);
        // Added regardless of version, so dumps of older files still list "Unknown" with its
        // default.
        properties.add("Unknown", this.unknown);
        return properties;
    }
}
