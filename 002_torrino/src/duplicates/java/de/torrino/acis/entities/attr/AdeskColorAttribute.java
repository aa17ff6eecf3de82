package de.torrino.acis.entities.attr;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

/**
 * Color index attribute.
 *
 *
 */
public class AdeskColorAttribute extends AdeskAttribute {
    public final static String TAG_NAME = combineClass("color", AdeskAttribute.TAG_NAME);

    /**
     * The ACAD color index value.
     */
    private int colorIndex;

    /**
     * Creates a new {@link AdeskColorAttribute} with color index 0 (ByBlock).
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AdeskColorAttribute(@NotNull final AcisFile file) {
        this(file, 0);
    }

    /**
     * Creates a new {@link AdeskColorAttribute} with the given color index.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     * @param colorIndex The ACAD color index
     */
    public AdeskColorAttribute(@NotNull final AcisFile file, final int colorIndex) {
        super(file);
        // An index outside 0 to 0x101 inclusive is only logged, and the value is still stored.
        if (colorIndex < 0 || colorIndex > 0x101)
            Debug.error("Invalid color index: %0", colorIndex);
        this.colorIndex = colorIndex;
    }

    /**
     * @return the color that this attribute denotes
     */
    @NotNull
    public AcColor getColor() {
        // The cast keeps only the low 16 bits, e.g. 65536 becomes 0 before the lookup. Neither the
        // setter nor the reader checks the range.
        return AcColor.fromIndex((short) this.colorIndex);
    }

    /**
     * @return the colorIndex
     */
    public int getColorIndex() {
        return this.colorIndex;
    }

    /**
     * @param colorIndex the colorIndex to set
     */
    public void setColorIndex(final int colorIndex) {
        // Unlike the constructor, this neither checks nor logs the range.
        this.colorIndex = colorIndex;
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // Stored as read, without the range check the constructor logs.
        this.colorIndex = reader.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(this.colorIndex);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        final NamedPropertyList properties = super.dumpProperties(verbosity);
        properties.add("Color Index", this.colorIndex);
        return properties;
    }
}
