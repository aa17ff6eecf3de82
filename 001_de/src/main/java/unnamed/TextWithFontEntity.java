/*
 * A text command with font information and type code 11. The constructor reads, in order: the
 * placement vectors, the text with an optional length limit, a raw flag, size and slant values, an
 * x direction, an integer, and the font and big-font names. accept passes everything except that
 * integer to visitAnnotation, and dumpDetails prints every field.
 */
package unnamed;

import java.io.PrintStream;

public class TextWithFontEntity extends DumpableRecord
{
    private final Point2 startPoint;
    private final Vec3 normal;
    private final Vec3 direction;
    private final boolean raw;
    private final double textHeight;
    private final double aspectRatio;
    private final Angle obliqueAngle;
    private final Vec3 xDirection;
    private final String text;
    private final int unknownCode;
    private final String fontName;
    private final String bigFontName;

    /* package private */ TextWithFontEntity(ProxyReader reader)
    {
        this.startPoint = reader.readVector3();
        this.normal = reader.readNormal();
        this.direction = reader.readNormal();

        String fullText = reader.readTextString();
        // A length of -1 keeps the whole string, and so does any length at or beyond the string's
        // size. A shorter length cuts the string: "HELLO" with length 3 becomes "HEL". A negative
        // value other than -1 would make substring throw.
        int length = reader.readInt();

        if (length == -1)
            this.text = fullText;
        else if (length < fullText.length())
            this.text = fullText.substring(0, length);
        else
            /* length >= fullText.length */
            this.text = fullText;

        this.raw = reader.readBoolean();
        this.textHeight = reader.readDouble();
        this.aspectRatio = reader.readDouble();
        this.obliqueAngle = reader.readUnitValue();
        this.xDirection = reader.readNormal();
        // Read so the stream stays aligned for the font names; it appears only in dumpDetails.
        this.unknownCode = reader.readInt();
        this.fontName = reader.readTextString();
        this.bigFontName = reader.readTextString();
    }

    @Override
    public int getTypeCode()
    {
        return 11;
    }

    @Override
    public String getName()
    {
        return "Text with Font";
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visitAnnotation(text, raw, startPoint, normal, direction, textHeight, aspectRatio, obliqueAngle,
                                  xDirection, fontName, bigFontName);
    }

    @Override
    protected void dumpDetails(PrintStream stream, String indent)
    {
        stream.printf("%s%20s: %s\n", indent, "start point", startPoint);
        stream.printf("%s%20s: %s\n", indent, "normal", normal);
        stream.printf("%s%20s: %s\n", indent, "direction", direction);

        stream.printf("%s%20s: %s\n", indent, "text", text);

        stream.printf("%s%20s: %s\n", indent, "raw", raw);
        stream.printf("%s%20s: %s\n", indent, "text height", textHeight);
        stream.printf("%s%20s: %s\n", indent, "aspect ratio", aspectRatio);
        stream.printf("%s%20s: %s\n", indent, "oblique angle", obliqueAngle);

        stream.printf("%s%20s: %s\n", indent, "x direction", xDirection);

        // The label is printed exactly as spelled here.
        stream.printf("%s%20s: %s\n", indent, "unkown 1", unknownCode);

        stream.printf("%s%20s: %s\n", indent, "font name", fontName);
        stream.printf("%s%20s: %s\n", indent, "bigfont name", bigFontName);
    }
}
