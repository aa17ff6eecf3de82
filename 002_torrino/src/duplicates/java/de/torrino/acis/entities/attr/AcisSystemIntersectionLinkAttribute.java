/*
 * Holds one enumerated value. It is read after the base system-attribute data and written back in
 * the same position, and it is passed on to visitors and property dumps.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.misc.UnknownEnum;
import de.torrino.annotation.NotNull;

public class AcisSystemIntersectionLinkAttribute extends AcisSystemAttribute {
    public final static String TAG_NAME = combineClass("intcoed", AcisSystemAttribute.TAG_NAME);

    /**
     * Stays null until readOwnDataFrom runs, because no constructor or setter here assigns it.
     * writeOwnDataTo and dumpProperties pass on whatever it holds.
     */
    private UnknownEnum faceBodyRelation;

    /**
     * Creates a new {@link AcisSystemIntersectionLinkAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AcisSystemIntersectionLinkAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // The base data comes first in the stream, so the super call must come before the enum is
        // read; swapping them would misalign every later field.
        super.readOwnDataFrom(reader);
        this.faceBodyRelation = reader.readEnum(UnknownEnum.class, UnknownEnum::fromRepresentation);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeEnum(this.faceBodyRelation);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        return super.dumpProperties(verbosity)
                .add("Face-Body Relation", this.faceBodyRelation);
    }
}
