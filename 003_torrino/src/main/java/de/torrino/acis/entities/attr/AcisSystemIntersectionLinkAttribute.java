package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.misc.UnknownEnum;
import de.torrino.annotation.NotNull;

/**
 * A standard system &quot;intcoed&quot; attribute.
 */
public class AcisSystemIntersectionLinkAttribute extends AcisSystemAttribute {
    public AcisSystemIntersectionLinkAttribute(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("intcoed", AcisSystemAttribute.TAG_NAME);

    /**
     * Null until readOwnDataFrom runs. It holds the constant produced from the stored
     * representation.
     */
    private UnknownEnum faceBodyRelation;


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
        // Inherited data precedes the relation in the stream, so the super call must come first.
        super.readOwnDataFrom(reader);
        // The stored representation is turned into a constant by UnknownEnum.fromRepresentation.
        // writeOwnDataTo writes that constant back with writeEnum.
        this.faceBodyRelation = reader.readEnum(UnknownEnum.class, UnknownEnum::fromRepresentation);
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Same order as reading, inherited data first and then the relation enum.
        super.writeOwnDataTo(writer);
        writer.writeEnum(faceBodyRelation);
    }


    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent)
                .add("Face-Body Relation", faceBodyRelation);
    }

}
