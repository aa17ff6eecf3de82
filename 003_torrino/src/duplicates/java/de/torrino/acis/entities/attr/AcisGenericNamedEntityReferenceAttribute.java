/*
 * Adds one reference to another entity to the named attribute, stored as an index after all
 * inherited fields. Reading gives the reader a callback that sets entityReference, writing emits
 * the index of the current value, and the dump shows it as an Elsewhere link.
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
 * A generic named entity reference ACIS attribute.
 *
 */
public class AcisGenericNamedEntityReferenceAttribute extends AcisGenericNamedAttribute {

    public static final String TAG_NAME = combineClass("entity_attrib", AcisGenericNamedAttribute.TAG_NAME);

    /**
     * Stays null until the reader's callback sets it.
     */
    private AcisEntity entityReference;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);

        // Nothing is returned here; the field is set only when the reader calls this callback, so
        // code that runs before that sees null.
        reader.readIndexAndBind(entity -> entityReference = entity);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        writer.writeIndex(entityReference);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList result = super.dumpProperties(version);
        // This class does not override getSubEntities, so the reference appears only as a link in
        // the dump.
        result.addLink("Entity Reference", entityReference, NamedProperty.LinkType.Elsewhere);
        return result;
    }
}
