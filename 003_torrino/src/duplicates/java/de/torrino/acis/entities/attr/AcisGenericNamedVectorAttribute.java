/*
 * Adds one 3D vector after the inherited named-attribute fields. readOwnDataFrom reads it with
 * readVector after super has read its fields, writeOwnDataTo writes it in the same place, and the
 * dump lists it under "Vector".
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

/**
 * A generic named vector ACIS attribute.
 *
 */
public class AcisGenericNamedVectorAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("vector_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Null until readOwnDataFrom sets it.
     */
    private IVector3D vector;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Must follow super, because the vector is the last field of the record.
        vector = reader.readVector();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeVector(vector);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        return super.dumpProperties(version).add("Vector", vector);
    }
}
