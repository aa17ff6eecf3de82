/*
 * Holds one raw int read after the base ADESK data and writes it back unchanged. getColor turns
 * that int into an AcColor only when asked. It first tries the int as a shortcut, and if that
 * gives nothing, it reads the int as an ARGB colour with alpha forced to full. The dump shows the
 * raw int, not the resolved colour.
 */
package de.torrino.acis.entities.attr;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * ADESK extended color attribute.
 */
public class AdeskExtendedColorAttribute extends AdeskAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("truecolor", AdeskAttribute.TAG_NAME);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    private int colorShortCut;

    /**
     * Returns a representation of this color.
     *
     * @return a representation of this color.
     */
    public @NotNull AcColor getColor() {
        // fromShortcut may return null. A null here means the int is not a known shortcut, and
        // only then does the ARGB fallback apply.
        AcColor r = AcColor.fromShortcut(colorShortCut);
        if (r != null) {
            return r;
        }
        // OR-ing in 0xFF000000 sets the alpha byte to full. For example, 0x00FF0000 becomes
        // 0xFFFF0000. Bits already set in the top byte stay set.
        return AcColor.fromArgbColor(0xFF000000 | colorShortCut);

    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // The int is stored as read, with no check. Any interpretation happens later, in getColor.
        colorShortCut = in.readInt();
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        out.writeInt(colorShortCut);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList r = super.dumpProperties(fileFormatVersion);
        r.add("Color Shortcut", colorShortCut);
        return r;
    }
}
