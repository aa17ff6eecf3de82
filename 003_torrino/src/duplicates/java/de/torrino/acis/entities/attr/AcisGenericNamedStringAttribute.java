/*
 * Adds one string value after the inherited named-attribute fields. Each stream method calls super
 * first and then reads or writes this string, so the stream holds two strings in a row: the
 * inherited name, then this value.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named string ACIS attribute.
 *
 */
public class AcisGenericNamedStringAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("string_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Starts empty, so writing before any read emits an empty string rather than null.
     */
    @NotNull
    private String value = "";

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // The name was read just before by the parent; swapping the order of these two calls would
        // swap name and value.
        value = reader.readString();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeString(value);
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
