/*
 * Models the header entity that carries a single extended version string. Reading and writing each
 * run the superclass step first and then handle that one string, so in a record the string always
 * comes after the inherited data. On registration the entity hands itself to the file as its
 * header, and its tag is the same constant for every version number.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

/**
 * ACIS entity type asmheader.
 *
 */
public class AcisAsmheader extends AcisEntity {

    /**
     * The tag name in case of generic handling.
     */
    public final static String TAG_NAME = "asmheader";

    /**
     * The entity's extended version.
     */
    private String extendedVersion;

    /**
     * Constructor.
     *
     * @param file the ACIS file this entity will belong to
     */
    public AcisAsmheader(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // Must stay in step with writeOwnDataTo. With the text reader this is a length-prefixed
        // string, so "3 abc" yields "abc".
        extendedVersion = reader.readString();
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeString(extendedVersion);
    }

    public String getExtendedVersion() {
        return extendedVersion;
    }

    @Override
    public void registerToFile(@NotNull AcisFile f) {
        f.setAsmheader(this);
    }

    @NotNull
    @Override
    public String getTag(int versionNumber) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int versionNumber) {
        NamedPropertyList propertyList = super.dumpProperties(versionNumber);
        return propertyList.add("Extended Version", extendedVersion);
    }
}
