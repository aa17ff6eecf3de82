/*
 * Parses a font-specific text command from a ProxyGraphics stream and replays it through the
 * display's longer drawText overload. The constructor reads position and orientation, then the
 * string followed by a length limit, then the raw flag, sizing, slant, an x direction, one integer
 * kept as unknown1, and two font names; that read order is the record layout. The getters return
 * the parsed values unchanged, draw forwards all of them except unknown1, and dumpData prints
 * every field under a caller-given prefix.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

/**
 * Text with Font ("drawTextWithFont")
 */
public class TextWithFontCommand extends AbstractBasicProxyCommand {
    // static constants -----------------------------------------------------

    static final int ID = 11;

    // instance attributes --------------------------------------------------

    @NotNull
    private final IPoint3D start;
    @NotNull
    private final IVector3D normal;
    @NotNull
    private final IVector3D direction;
    private final boolean raw;
    private final double textHeight;
    private final double aspectRatio;
    @NotNull
    private final Angle obliqueAngle;
    @NotNull
    private final IVector3D xDirection;
    @NotNull
    private final String text;
    private final int unknown1;
    @NotNull
    private final String fontName;
    @NotNull
    private final String bigfontName;

    // constructors ---------------------------------------------------------

    TextWithFontCommand(@NotNull final ProxyGraphics fromStream) {
        start = fromStream.readPoint3D();
        normal = fromStream.readVector3D();
        direction = fromStream.readVector3D();
        // possibly limit text length
        String buffer = fromStream.readText();
        // The limit follows the string in the stream, so the string is read in full first and
        // trimmed afterwards.
        final int limit = fromStream.readInt();
        // A limit of -1 keeps the whole buffer; a limit below the length cuts it, e.g. "HELLO"
        // with limit 3 gives "HEL"; a limit of 5 or 10 keeps "HELLO" unchanged.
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
        xDirection = fromStream.readVector3D();

        // This integer must be consumed even though draw ignores it, otherwise fontName and
        // bigfontName would be read from the wrong stream position.
        unknown1 = fromStream.readInt();

        fontName = fromStream.readText();
        bigfontName = fromStream.readText();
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

    /**
     * @return Drawing direction along x-axis
     */
    public @NotNull IVector3D getxDirection() {
        return xDirection;
    }

    /**
     * @return Text string that is to be drawn
     */
    public @NotNull String getText() {
        return text;
    }

    /**
     * @return ? (unknown)
     */
    public int getUnknown1() {
        return unknown1;
    }

    /**
     * @return Font file name
     */
    public @NotNull String getFontName() {
        return fontName;
    }

    /**
     * @return Big font file name
     */
    public @NotNull String getBigfontName() {
        return bigfontName;
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public @NotNull String getName() {
        return "Text with Font";
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay display) {
        // Both the drawing direction and the separately read xDirection are passed; unknown1 is
        // the only parsed field left out.
        display.drawText(text, raw, start, normal, direction, textHeight, aspectRatio, obliqueAngle, xDirection, fontName, bigfontName);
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
        ps.printf("%s%20s: %s\n", prop, "x direction", xDirection);

        // unknown1 appears only here and in its getter, so the dump is the way to inspect its raw
        // value.
        ps.printf("%s%20s: %s\n", prop, "unkown 1", unknown1);

        ps.printf("%s%20s: %s\n", prop, "font name", fontName);
        ps.printf("%s%20s: %s\n", prop, "bigfont name", bigfontName);
    }
}
