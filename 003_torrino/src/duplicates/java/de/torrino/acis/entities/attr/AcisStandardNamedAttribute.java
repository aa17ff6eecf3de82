package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A standard ACIS named attribute.
 */
public class AcisStandardNamedAttribute extends AcisStandardAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("named_attribute", AcisStandardAttribute.TAG_NAME);

    @NotNull
    private String name = "";


    /**
     * Returns the ACIS entity class tag name for this entity type.
     *
     * @param version The version for which the actual tag name is requested
     * @return The tag name
     */
    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }


    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The value subclasses shown here call this before reading their own value, so the name
        // sits ahead of the value in the stream.
        super.readOwnDataFrom(reader);
        this.name = reader.readString();
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Must stay in step with readOwnDataFrom, with inherited data first and then the name.
        super.writeOwnDataTo(writer);
        writer.writeString(name);
    }


    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent).add("Name", name);
    }
}
