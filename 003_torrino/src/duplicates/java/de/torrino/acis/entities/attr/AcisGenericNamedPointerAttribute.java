/*
 * Adds one entity pointer after the inherited named-attribute fields, stored as an index. Reading
 * registers a callback that sets pointer, writing emits the index of the current entity, and the
 * dump shows the pointer as an Elsewhere link.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.NamedProperty;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named pointer ACIS attribute.
 *
 */
public class AcisGenericNamedPointerAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("pointer_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Null until the reader calls the binding callback.
     */
    private AcisEntity pointer;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // The pointer is not returned directly; it is set only when the reader calls this
        // callback.
        reader.readIndexAndBind(entity -> pointer = entity);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeIndex(pointer);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        // getSubEntities is not overridden here, so the pointer appears only as a link.
        return super.dumpProperties(version)
                .addLink("Pointer", pointer, NamedProperty.LinkType.Elsewhere);
    }
}
