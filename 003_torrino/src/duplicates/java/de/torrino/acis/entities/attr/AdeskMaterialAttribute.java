/*
 * Stores a material int after the base ADESK data. At format versions from ANOTHER_INT_VERSION up,
 * a second int follows it. Reading and writing apply the same version test, each against its own
 * stream's format version, so the layout always matches the file version in use. The dump shows
 * both ints.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * ADESK material attribute.
 */
public class AdeskMaterialAttribute extends AdeskAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("material", AdeskAttribute.TAG_NAME);

    /**
     * AcisTool.PORTMANTEAU builds this threshold from 212 and 0. Only format versions that compare
     * greater than or equal to it carry the second int.
     */
    private static final int ANOTHER_INT_VERSION = AcisTool.PORTMANTEAU(212, 0);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    /**
     * The material.
     */
    private int material;
    /**
     * Yet unknown field.
     */
    private int unknown;

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        material = in.readInt();
        // For older versions the second int is not read, so unknown keeps its previous value,
        // which is 0 on a new object.
        if (in.getFileFormatVersion() >= ANOTHER_INT_VERSION) {
            unknown = in.readInt();
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        out.writeInt(material);
        // The writer tests its own format version. When writing an older format, unknown is left
        // out, even if it was read from a newer file.
        if (out.getFileFormatVersion() >= ANOTHER_INT_VERSION) {
            out.writeInt(unknown);
        }
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList r = super.dumpProperties(fileFormatVersion);
        r.add("Material", material);
        // Unknown is added whatever the version, so for older formats the dump shows its stored
        // value, 0 on a new object.
        r.add("Unknown", unknown);
        return r;
    }
}
