package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A &quot;Pro-ENGINEER&quot; ACIS attribute.
 */
public class AcisSgPidNameAttribute extends AcisSgAttribute {
    public AcisSgPidNameAttribute(@NotNull AcisFile file) {
        super(file);
    }

    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("pid_name", AcisSgAttribute.TAG_NAME);

    /**
     * Stays "unknown" only until readOwnDataFrom replaces it with the stored name.
     */
    private String name = "unknown";
    private int value1;
    private int value2;
    private int value3;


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
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Inherited data comes first in the stream, so the super call must run before this class
        // reads its own fields.
        super.readOwnDataFrom(reader);
        this.name = reader.readString();
        this.value1 = reader.readInt();
        this.value2 = reader.readInt();
        this.value3 = reader.readInt();
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // Fields are written in the same order they are read, the name and then the three
        // integers. Any change here must be made in readOwnDataFrom as well.
        writer.writeString(name);
        writer.writeInt(value1);
        writer.writeInt(value2);
        writer.writeInt(value3);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent)
                .add("Name", name)
                .add("Value 1", value1)
                .add("Value 2", value2)
                .add("Value 3", value3);
    }

}
