package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

import java.awt.Color;

/**
 * A standard &quot;rgb_color&quot; attribute.
 */
public class AcisStandardRgbAttribute extends AcisStandardAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("rgb_color", AcisStandardAttribute.TAG_NAME);

    @NotNull
    private Color color;


    public AcisStandardRgbAttribute() {
        // A newly built attribute is white until a color is set or read.
        this(Color.white);
    }


    public AcisStandardRgbAttribute(@NotNull final Color color) {
        this.color = color;
    }


    @NotNull
    public Color getColor() {
        return color;
    }


    /**
     * The given Color is stored as passed, and reading later replaces it.
     */
    public void setColor(@NotNull final Color color) {
        this.color = color;
    }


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
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Inherited data precedes the color in the stream, so the super call must come first.
        super.readOwnDataFrom(reader);
        this.color = AcisTool.readColor(reader);
    }


    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // Reading goes through AcisTool.readColor, so writing must use the matching
        // AcisTool.writeColor to round-trip.
        AcisTool.writeColor(writer, color);
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }


    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int indent) {
        return super.dumpProperties(indent).add("Color", color);
    }
}
