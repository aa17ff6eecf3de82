/*
 * Represents the header entity that carries a single extended-version string. Reading and writing
 * first handle the base entity data, then this string, so both sides must keep that order.
 * Registering hands the entity to the file as its asmheader. The dump adds the version to the base
 * properties.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

/**
 * Asmheader.
 * <p>
 * Specifies version of extended file format.
 */
public class AcisAsmheader extends AcisEntity
{
    public static final String TAG_NAME = "asmheader";

    /**
     * Null until readOwnDataFrom runs, since the constructor does not set it.
     */
    private String extendedVersion;

    public AcisAsmheader(@NotNull AcisFile file)
    {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader acisReader) throws AcisException
    {
        super.readOwnDataFrom(acisReader);
        // Must follow the base data, mirroring writeOwnDataTo, or a written file would not read
        // back.
        this.extendedVersion = acisReader.readString();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
    {
        super.writeOwnDataTo(writer);
        writer.writeString(this.extendedVersion);
    }

    public String getExtendedVersion()
    {
        return this.extendedVersion;
    }

    @Override
    public void registerToFile(@NotNull final AcisFile file)
    {
        // Stored in the file's dedicated header slot rather than returned to the caller.
        file.setAsmheader(this);
    }

    @NotNull
    @Override
    public String getTag(final int version)
    {
        // The version is ignored; the tag is the same for every version.
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Dump the properties of this acisEntity into a NamedPropertyList.
     *
     * @param indentLevel the level the main properties are dumped with.
     *
     * @return the dumped properties.
     */
    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int indentLevel)
    {
        // Appends the extended version after the base properties, at the same indent level.
        return super.dumpProperties(indentLevel).add("Extended Version", extendedVersion);
    }
}
