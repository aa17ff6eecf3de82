package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A standard display attribute.
 */
public class AcisStandardDisplayAttribute extends AcisStandardAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("display_attribute", AcisStandardAttribute.TAG_NAME);

    /**
     * Stays 0 until readOwnDataFrom sets it, and is written back unchanged.
     */
    private int displayRevision;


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
        // The inherited fields precede the revision in the stream, so the super call has to run
        // first.
        super.readOwnDataFrom(reader);
        this.displayRevision = reader.readInt();
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Writes in the same order as reading, inherited data first and then the revision, so the
        // record can be read back.
        super.writeOwnDataTo(writer);
        writer.writeInt(displayRevision);
    }


    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent)
                .add("Display Revision", displayRevision);
    }

}
