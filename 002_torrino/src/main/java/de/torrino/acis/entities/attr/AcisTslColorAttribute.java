/*
 * Carries a single int color value under a TSL attribute tag. The value is read and written right
 * after the base attribute data and shown as "Color Value" in property dumps.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Special attribute storing TSL color data.
 *
 *
 */
public class AcisTslColorAttribute extends AcisTslAttribute {
    /**
     * The tag joins "colour" with the TSL base tag through combineClass, and getTag returns it
     * whatever version is passed.
     */
    public final static String TAG_NAME = combineClass("colour", AcisTslAttribute.TAG_NAME);

    /**
     * The TSL color value.
     */
    private int colorValue;

    public AcisTslColorAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The value is taken as-is with no range check; a new instance keeps 0 until this runs.
        this.colorValue = reader.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(this.colorValue);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        return super.dumpProperties(verbosity)
                .add("Color Value", this.colorValue);
    }
}
