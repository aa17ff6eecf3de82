package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A standard ACIS named attribute with logical value, stored as integer.
 */
public class AcisStandardNamedLogicalAttribute extends AcisStandardNamedAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("named_logical_attribute", AcisStandardNamedAttribute.TAG_NAME);

    /**
     * Kept as a raw int, with no mapping of zero or nonzero to a boolean, so any stored number is
     * written back unchanged.
     */
    private int value;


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
        // The name is read by the superclass first, and then the value that follows it.
        super.readOwnDataFrom(reader);
        this.value = reader.readInt(); // TODO: 0 = false, else true
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Same order as reading, the name through the superclass and then the value.
        super.writeOwnDataTo(writer);
        writer.writeInt(value); // TODO: 0 = false, else true
    }


    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent)
                .add("Value", value);
    }

}
