package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * <tt>entityId</tt> BSI attribute.
 */
public class AcisEntityIdBsiAttribute extends AcisBsiAttribute {
    /**
     * The attribute's tag name.
     */
    public static final String TAG_NAME =
            combineClass("entityId", AcisBsiAttribute.TAG_NAME);

    /**
     * Stored as read, with no checks on the values.
     */
    private int value1;
    private int value2;

    /**
     * Creates own instance.
     *
     * @param ownerFile the owner ACIS file
     */
    public AcisEntityIdBsiAttribute(final @NotNull AcisFile ownerFile) {
        super(ownerFile);
    }

    /**
     * @return the first integer value
     */
    public int getValue1() {
        return value1;
    }

    /**
     * @param value1 the first integer value
     */
    public void setValue1(final int value1) {
        this.value1 = value1;
    }

    /**
     * @return the second integer value
     */
    public int getValue2() {
        return value2;
    }

    /**
     * @param value2 the second integer value
     */
    public void setValue2(final int value2) {
        this.value2 = value2;
    }

    @Override
    public @NotNull String getTag(final int acisVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(final @NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void readOwnDataFrom(final @NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // After the superclass data, value1 is read before value2; writeOwnDataTo keeps this
        // order.
        value1 = reader.readInt();
        value2 = reader.readInt();
    }

    @Override
    protected void writeOwnDataTo(final @NotNull AcisWriter writer) throws AcisException {
        // The superclass data is written first so the layout matches readOwnDataFrom.
        super.writeOwnDataTo(writer);
        writer.writeInt(value1);
        writer.writeInt(value2);
    }
}
