/*
 * A text command with full font styling and type code 38. The constructor reads, in order: the
 * placement vectors, a null-terminated text with an optional length limit, size and slant values,
 * tracking, seven style flags, two integers, and three null-terminated names. accept forwards only
 * a subset of these to visitAnnotation; dumpDetails prints every field.
 */
package unnamed;

import java.io.PrintStream;

public class UnicodeTextWithFontEntity extends DumpableRecord
{
    private final Point2 startPoint;
    private final Vec3 normal;
    private final Vec3 direction;

    private final String text;
    private final boolean raw;
    private final double textHeight;
    private final double aspectRatio;
    private final Angle obliqueAngle;
    private final double trackingPercentage;
    private final boolean backwards;
    private final boolean upsideDown;
    private final boolean vertical;
    private final boolean underlined;
    private final boolean overlined;
    private final boolean bold;
    private final boolean italic;
    private final int charSet;
    private final int pitchAndFamily;
    private final String typeFace;
    private final String fontName;
    private final String bigFontName;

    /* package private */ UnicodeTextWithFontEntity(ProxyReader reader)
    {
        this.startPoint = reader.readVector3();
        this.normal = reader.readNormal();
        this.direction = reader.readNormal();

        String fullText = reader.readNullTerminatedString();
        int length = reader.readInt();

        // The limit works as in the non-Unicode variant: -1 or a length of at least the string's
        // size keeps the whole text, and 2 applied to "ABC" gives "AB".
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
        this.trackingPercentage = reader.readDouble();

        // Each flag is read in this fixed order; swapping two reads would swap their meanings with
        // no error.
        this.backwards = reader.readBoolean();
        this.upsideDown = reader.readBoolean();
        this.vertical = reader.readBoolean();
        this.underlined = reader.readBoolean();
        this.overlined = reader.readBoolean();
        this.bold = reader.readBoolean();
        this.italic = reader.readBoolean();

        // These two integers are kept only for dumpDetails.
        this.charSet = reader.readInt();
        this.pitchAndFamily = reader.readInt();

        this.typeFace = reader.readNullTerminatedString();
        this.fontName = reader.readNullTerminatedString();
        this.bigFontName = reader.readNullTerminatedString();
    }

    @Override
    public int getTypeCode()
    {
        return 38;
    }

    @Override
    public String getName()
    {
        return "Unicode Text with Font";
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        // The direction vector fills both the direction argument and the x-direction argument.
        // Tracking, the style flags, char set, pitch and type face reach only dumpDetails.
        visitor.visitAnnotation(text, raw, startPoint, normal, direction, textHeight, aspectRatio, obliqueAngle,
                                  direction, fontName, bigFontName);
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

        stream.printf("%s%20s: %s\n", indent, "tracking percentage", trackingPercentage);

        stream.printf("%s%20s: %s\n", indent, "backwards", backwards);
        stream.printf("%s%20s: %s\n", indent, "upside down", upsideDown);
        stream.printf("%s%20s: %s\n", indent, "vertical", vertical);
        stream.printf("%s%20s: %s\n", indent, "underlined", underlined);
        stream.printf("%s%20s: %s\n", indent, "overlined", overlined);
        stream.printf("%s%20s: %s\n", indent, "bold", bold);
        stream.printf("%s%20s: %s\n", indent, "italic", italic);

        stream.printf("%s%20s: %s\n", indent, "char set", charSet);
        stream.printf("%s%20s: %s\n", indent, "pitch and family", pitchAndFamily);

        stream.printf("%s%20s: %s\n", indent, "type face", typeFace);
        stream.printf("%s%20s: %s\n", indent, "font name", fontName);
        stream.printf("%s%20s: %s\n", indent, "bigfont name", bigFontName);
    }
}
