/*
 * Stores one int colour value after the base TSL attribute data. It reads and writes that value at
 * the same position, hands itself to the attribute visitor, and shows the value as "Color Value"
 * in the property dump.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * ACIS TSL color attribute.
 */
public class AcisTslColorAttribute extends AcisTslAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("colour", AcisTslAttribute.TAG_NAME);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    /**
     * The color value.
     */
    private int colorValue;

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // The colour int comes straight after whatever the superclass reads. writeOwnDataTo must
        // keep this order, or files written back would not parse the same way.
        colorValue = in.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        out.writeInt(colorValue);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        // The call chains add on the list returned by the superclass, so the base properties come
        // first and the colour value comes last.
        return super.dumpProperties(fileFormatVersion).add("Color Value", colorValue);
    }
}
