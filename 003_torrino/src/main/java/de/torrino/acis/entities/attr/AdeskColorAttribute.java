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
* ADESK color attribute.
*/
public class AdeskColorAttribute extends AdeskAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("color", AdeskAttribute.TAG_NAME);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    /**
     * The color index (0&ndash;257).
     *
     * @see AcColor
     */
    private int colorIndex;

    /**
     * Creates and initializes the ADESK color attribute with color 0.
     *
     * @param file the file this entity belongs to
     */
    public AdeskColorAttribute(@NotNull AcisFile file) {
        this(file, 0);
    }

    /**
     * Creates and initializes the ADESK color attribute with the specified color index
     *
     * @param file the file this entity belongs to
     * @param colorIndex the initial color index.
     */
    public AdeskColorAttribute(@NotNull AcisFile file, int colorIndex) {
        super(file);
        // An index outside 0 to 257 is only reported; it is still stored below.
        if (colorIndex < 0 || colorIndex > 257) {
            Debug.error("Invalid color index: %0", colorIndex);
        }
        this.colorIndex = colorIndex;
    }

    /**
     * Returns a representation of this color.
     *
     * @return a representation of this color.
     */
    public @NotNull AcColor getColor() {
        // The cast keeps only the low 16 bits, because neither the setter nor reading checks the
        // range. For example, 65537 becomes 1.
        return AcColor.fromIndex((short) colorIndex);
    }

    /**
     * Returns the color index of this color.
     *
     * @return the color index of this color.
     */
    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Sets the color index of this color. The value should be between 0 and 257 but this is
     * not enforced.
     *
     * @param colorIndex the new color index of this color.
     */
    public void setColorIndex(int colorIndex) {
        // There is no range check and no error report here, unlike the constructor.
        this.colorIndex = colorIndex;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // A value read from the file is not range-checked.
        colorIndex = in.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        out.writeInt(colorIndex);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList r = super.dumpProperties(fileFormatVersion);
        r.add("Color Index", colorIndex);
        return r;
    }
}
