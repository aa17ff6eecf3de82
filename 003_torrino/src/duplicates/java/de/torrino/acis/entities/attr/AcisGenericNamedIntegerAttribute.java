/*
 * Adds one 32-bit int value after the inherited named-attribute fields. Each stream method calls
 * super first, so the int is always the record's last field; the dump appends it as "Value".
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named integer ACIS attribute.
 *
 */
public class AcisGenericNamedIntegerAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("integer_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Zero until readOwnDataFrom sets it with readInt; writeOwnDataTo writes it back with
     * writeInt, the matching call.
     */
    private int value;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Runs only after the parent has read all of its fields, including the name.
        value = reader.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeInt(value);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        return super.dumpProperties(version).add("Value", value);
    }
}
