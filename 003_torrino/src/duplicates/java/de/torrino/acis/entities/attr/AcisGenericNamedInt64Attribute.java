/*
 * Adds one 64-bit integer value after the inherited named-attribute fields. Both stream methods
 * call super first, so the value is always the last field of the record, and the dump adds it as
 * "Value" after the inherited properties.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named int64 ACIS attribute.
 *
 */
public class AcisGenericNamedInt64Attribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("int64_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Read with readInt64 and written with writeInt64; using the 32-bit calls instead would change
     * the stored layout.
     */
    private long value;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // The inherited fields have already been read through super, so this takes the next field
        // in the stream.
        value = reader.readInt64();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeInt64(value);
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
