package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

/**
 * A standard ACIS named attribute with vector value.
 */
public class AcisStandardNamedVectorAttribute extends AcisStandardNamedAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("named_vec_attribute", AcisStandardNamedAttribute.TAG_NAME);

    /**
     * Null until readOwnDataFrom runs. Nothing here supplies a default vector.
     */
    private IVector3D vector;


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
        // The name is read by the superclass first, and then the vector that follows it.
        super.readOwnDataFrom(reader);
        this.vector = reader.readVector();
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        // Same order as reading, the name through the superclass and then the vector, so the
        // record can be read back.
        super.writeOwnDataTo(writer);
        writer.writeVector(vector);
    }


    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent)
                .add("Vector", vector);
    }

}
