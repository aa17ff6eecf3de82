/*
 * Adds one double value after the inherited named-attribute fields. Reading and writing each call
 * super first and then handle the double with the matching readDouble and writeDouble, so the
 * value is always the record's last field.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named real ACIS attribute.
 *
 */
public class AcisGenericNamedRealAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("real_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Starts at 0.0 and is set only by readOwnDataFrom.
     */
    private double value;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Taken after the parent has read the name, so it is the next field in the stream.
        value = reader.readDouble();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeDouble(value);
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
