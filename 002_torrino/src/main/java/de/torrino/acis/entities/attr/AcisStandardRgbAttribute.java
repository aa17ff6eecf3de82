package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.awt.Color;

/**
 * Color specified with RGB.
 *
 */
public class AcisStandardRgbAttribute extends AcisStandardAttribute {
    /**
     * Built from the parent tag, so changing AcisStandardAttribute.TAG_NAME changes this tag too.
     * getTag returns it for every file format version.
     */
    public final static String TAG_NAME = combineClass("rgb_color", AcisStandardAttribute.TAG_NAME);

    /**
     * The RGB color value.
     */
    @NotNull
    private Color color;

    /**
     * Creates a new {@link AcisStandardRgbAttribute}.
     * The color is set to {@link Color#white}
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AcisStandardRgbAttribute(@NotNull final AcisFile file) {
        this(file, Color.white);
    }

    /**
     * Creates a new {@link AcisStandardRgbAttribute} with the given color.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     * @param color the color for this attribute
     */
    public AcisStandardRgbAttribute(@NotNull final AcisFile file, @NotNull final Color color) {
        super(file);
        this.color = color;
    }

    /**
     * @return the color
     */
    @NotNull
    public Color getColor() {
        return this.color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(@NotNull final Color color) {
        this.color = color;
    }

    @Override
    @NotNull
    public String getTag(final int fileFormatVersion) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Parent data comes first in the stream and the color follows it. writeOwnDataTo keeps
        // this same order.
        super.readOwnDataFrom(reader);
        // Replaces the white default set by the one-argument constructor.
        this.color = AcisTool.readColor(reader);
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        AcisTool.writeColor(writer, this.color);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        return super.dumpProperties(verbosity).add("Color", this.color);
    }
}
