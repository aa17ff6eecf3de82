/*
 * Adds one 3D position after the inherited named-attribute fields. readOwnDataFrom reads it with
 * readPosition once super has read its fields, writeOwnDataTo writes it back in the same place,
 * and the dump adds it under "Position".
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * A generic named position ACIS attribute.
 *
 */
public class AcisGenericNamedPositionAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("position_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Null until readOwnDataFrom runs; until then writing passes null to writePosition.
     */
    private IPoint3D position;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Must follow super, because the position is the last field of the record.
        position = reader.readPosition();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writePosition(position);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        return super.dumpProperties(version).add("Position", position);
    }
}
