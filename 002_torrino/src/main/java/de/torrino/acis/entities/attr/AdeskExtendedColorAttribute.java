/*
 * Keeps one int that getColor turns into a color, either by shortcut lookup or by treating it as
 * RGB bits. The int is read and written directly after the base Adesk attribute data. The dump
 * shows the raw number rather than the resolved color.
 */
package de.torrino.acis.entities.attr;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Extended color attribute, which is a shortcut value normally!
 *
 *
 */
public class AdeskExtendedColorAttribute extends AdeskAttribute {
    public final static String TAG_NAME = combineClass("truecolor", AdeskAttribute.TAG_NAME);

    /**
     * The color shortcut.
     */
    private int colorShortCut;

    /**
     * Creates a new {@link AdeskExtendedColorAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AdeskExtendedColorAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    /**
     * @return the color that this attribute represents.
     */
    @NotNull
    public AcColor getColor() {
        // The shortcut table is tried first; only a null result falls through to the RGB
        // interpretation.
        final AcColor result = AcColor.fromShortcut(this.colorShortCut);
        // OR-ing 0xff000000 forces a fully opaque alpha byte. For example, a stored 0x00336699
        // with no shortcut match becomes 0xff336699.
        return (result != null) ? result : AcColor.fromArgbColor(0xff000000 | this.colorShortCut);
    }

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        this.colorShortCut = reader.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeInt(this.colorShortCut);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        final NamedPropertyList properties = super.dumpProperties(verbosity);
        properties.add("Color Shortcut", this.colorShortCut);
        return properties;
    }
}
