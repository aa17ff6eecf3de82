package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

/**
 * ACIS representation of the "Rendering Handler" <i>rh_entity</i> entity.
 * {@inheritDoc}.
 */
public class AcisRenderingHandler extends AcisEntity {

    /**
     * The tag name under which the rendering handler data is written into the legacy SatFile
     */
    public static final String TAG_NAME = "rh_entity";

    /**
     * This value is stored as a plain int and written back unchanged.
     */
    private int dataID;


    /**
     * Creates a new instance of {@code AcisRenderingHandler} and adds it to the file.
     *
     * @param file the owning file
     */
    public AcisRenderingHandler(@NotNull final AcisFile file) {
        super(file);
    }

    @Override
    @NotNull
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // This is a single int following the base entity data. The read and write order must stay
        // symmetric.
        dataID = reader.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(dataID);
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        return super.dumpProperties(version).add("Data ID", dataID);
    }
}
