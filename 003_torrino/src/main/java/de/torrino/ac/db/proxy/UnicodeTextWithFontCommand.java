/*
 * Parses a Unicode text command with full font styling from a ProxyGraphics stream. The
 * constructor reads position and orientation, a Unicode string and its length limit, sizing and
 * slant, a tracking value, seven style flags, charset and pitch-and-family integers, and three
 * Unicode names, in that order, which is the record layout. draw hands the display only the subset
 * its drawText overload accepts; the remaining values reach callers only through the getters and
 * dumpData.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

/**
 * Unicode Text with Font ("drawTextWithFont")
 */
public class UnicodeTextWithFontCommand extends AbstractBasicProxyCommand {
    // static constants -----------------------------------------------------

    static final int ID = 38;

    // instance attributes --------------------------------------------------

    @NotNull
    private final IPoint3D start;
    @NotNull
    private final IVector3D normal;
    @NotNull
    private final IVector3D direction;
    @NotNull
    private final String text;
    private final boolean raw;
    private final double textHeight;
    private final double aspectRatio;
    @NotNull
    private final Angle obliqueAngle;
    private final double trackingPercentage;
    private final boolean backwards;
    private final boolean upsideDown;
    private final boolean vertical;
    private final boolean underlined;
    private final boolean overlined;
    private final boolean bold;
    private final boolean italic;
    private final int charset;
    private final int pitchAndFamily;
    private final String typeFace;
    private final String fontName;
    private final String bigFontName;

    // constructors ---------------------------------------------------------

    UnicodeTextWithFontCommand(@NotNull final ProxyGraphics fromStream) {
        start = fromStream.readPoint3D();
        normal = fromStream.readVector3D();
        direction = fromStream.readVector3D();
        // possibly limit text length
        String buffer = fromStream.readUnicodeText();
        final int limit = fromStream.readInt();
        if (limit == -1) {
            text = buffer;
        }
        else if (limit < buffer.length()) {
            text = buffer.substring(0, limit);
        }
        else {
            text = buffer;
        }
        raw = fromStream.readBool();
        textHeight = fromStream.readDouble();
        aspectRatio = fromStream.readDouble();
        obliqueAngle = fromStream.readAngle();
        // Unlike TextWithFontCommand, no x direction vector follows the oblique angle here; the
        // stream continues directly with tracking and the style flags.
        trackingPercentage = fromStream.readDouble();
        // The seven booleans follow one another with nothing in between, so their read order alone
        // decides which flag gets which value.
        backwards = fromStream.readBool();
        upsideDown = fromStream.readBool();
        vertical = fromStream.readBool();
        underlined = fromStream.readBool();
        overlined = fromStream.readBool();
        bold = fromStream.readBool();
        italic = fromStream.readBool();
        // Both integers are stored raw with no decoding or range check.
        charset = fromStream.readInt();
        pitchAndFamily = fromStream.readInt();

        // The type face precedes the two font names and uses the same Unicode reader; it is not
        // passed to draw.
        typeFace = fromStream.readUnicodeText();
        fontName = fromStream.readUnicodeText();
        bigFontName = fromStream.readUnicodeText();
    }

    // methods --------------------------------------------------------------

    /**
     * @return Start point
     */
    public @NotNull IPoint3D getStart() {
        return start;
    }

    /**
     * @return Normal to the drawing plane
     */
    public @NotNull IVector3D getNormal() {
        return normal;
    }

    /**
     * @return Drawing direction
     */
    public @NotNull IVector3D getDirection() {
        return direction;
    }

    /**
     * @return Text string that is to be drawn
     */
    public @NotNull String getText() {
        return text;
    }

    /**
     * @return <code>true</code> if the text is in raw format
     */
    public boolean isRaw() {
        return raw;
    }

    /**
     * @return Height of the characters in drawing units
     */
    public double getTextHeight() {
        return textHeight;
    }

    /**
     * @return Width factor of the text
     */
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * @return Slant angle
     */
    public @NotNull Angle getObliqueAngle() {
        return obliqueAngle;
    }

    public double getTrackingPercentage() {
        return trackingPercentage;
    }

    public boolean isBackwards() {
        return backwards;
    }

    public boolean isUpsideDown() {
        return upsideDown;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isOverlined() {
        return overlined;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * @return Character set
     */
    public int getCharset() {
        return charset;
    }

    public int getPitchAndFamily() {
        return pitchAndFamily;
    }

    public String getTypeFace() {
        return typeFace;
    }

    /**
     * @return Font file name
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * @return Big font file name
     */
    public String getBigFontName() {
        return bigFontName;
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public @NotNull String getName() {
        return "Unicode Text with Font";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // Tracking, the seven style flags, charset, pitch-and-family and the type face are not
        // part of this call.
        display.drawText(text, raw, start, normal, direction, textHeight, aspectRatio, obliqueAngle, direction, fontName, bigFontName);
    }

    @Override
    protected void dumpData(@NotNull final PrintStream ps,
                            @NotNull final String prop) {
        ps.printf("%s%20s: %s\n", prop, "start point", start);
        ps.printf("%s%20s: %s\n", prop, "normal", normal);
        ps.printf("%s%20s: %s\n", prop, "direction", direction);
        ps.printf("%s%20s: %s\n", prop, "text", text);
        ps.printf("%s%20s: %s\n", prop, "raw", raw);
        ps.printf("%s%20s: %s\n", prop, "text height", textHeight);
        ps.printf("%s%20s: %s\n", prop, "aspect ratio", aspectRatio);
        ps.printf("%s%20s: %s\n", prop, "oblique angle", obliqueAngle);
        // "tracking percentage" is 19 characters, so it still fits the 20-column label field; a
        // longer label would push its value out of line.
        ps.printf("%s%20s: %s\n", prop, "tracking percentage", trackingPercentage);

        ps.printf("%s%20s: %s\n", prop, "backwards", backwards);
        ps.printf("%s%20s: %s\n", prop, "upside down", upsideDown);
        ps.printf("%s%20s: %s\n", prop, "vertical", vertical);
        ps.printf("%s%20s: %s\n", prop, "underlined", underlined);
        ps.printf("%s%20s: %s\n", prop, "overlined", overlined);
        ps.printf("%s%20s: %s\n", prop, "bold", bold);
        ps.printf("%s%20s: %s\n", prop, "italic", italic);
        ps.printf("%s%20s: %s\n", prop, "char set", charset);
        ps.printf("%s%20s: %s\n", prop, "pitch and family", pitchAndFamily);

        ps.printf("%s%20s: %s\n", prop, "type face", typeFace);

        ps.printf("%s%20s: %s\n", prop, "font name", fontName);
        ps.printf("%s%20s: %s\n", prop, "bigfont name", bigFontName);
    }
}
