/*
 * A single-line text command with type code 10. The constructor reads the start point, normal,
 * direction, height, aspect ratio and oblique angle in that order, then hands the reader to a
 * string extractor for the text itself. The extractor can be replaced, so a subclass keeps the
 * same layout but decodes the text differently. accept passes all seven values to visitText, and
 * dumpDetails prints them as labelled lines.
 */
package unnamed;

import java.io.PrintStream;

public class TextEntity extends DumpableRecord
{
    /**
     * Shared by every instance; the extractor holds no per-entity state.
     */
    private static final Converter<String, ProxyReader> textReader = new TextStringExtractor();

    private final Point2 startPoint;
    private final Vec3 normal;
    private final Vec3 direction;
    private final double textHeight;
    private final double aspectRatio;
    private final Angle obliqueAngle;
    private final String text;

    /* package private */ TextEntity(ProxyReader reader)
    {
        this(reader, textReader);
    }

    /* package private */ TextEntity(ProxyReader reader, Converter<String, ProxyReader> extractor)
    {
        this.startPoint = reader.readVector3();
        this.normal = reader.readNormal();
        this.direction = reader.readNormal();
        this.textHeight = reader.readDouble();
        this.aspectRatio = reader.readDouble();
        this.obliqueAngle = reader.readUnitValue();

        // The text is read last, after the fixed-size fields, so the extractor starts at the
        // string's position in the stream.
        this.text = extractor.apply(reader);
    }

    @Override
    public int getTypeCode()
    {
        return 10;
    }

    @Override
    public String getName()
    {
        return "Text";
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visitText(text, startPoint, normal, direction, textHeight, aspectRatio, obliqueAngle);
    }

    @Override
    protected void dumpDetails(PrintStream stream, String indent)
    {
        // Each label is right-aligned in 20 characters after the indent; for example "normal" is
        // padded with 14 spaces.
        stream.printf("%s%20s: %s\n", indent, "start point", startPoint);
        stream.printf("%s%20s: %s\n", indent, "normal", normal);
        stream.printf("%s%20s: %s\n", indent, "direction", direction);
        stream.printf("%s%20s: %s\n", indent, "text height", textHeight);
        stream.printf("%s%20s: %s\n", indent, "aspect ratio", aspectRatio);
        stream.printf("%s%20s: %s\n", indent, "oblique angle", obliqueAngle);

        stream.printf("%s%20s: %s\n", indent, "text", text);
    }
}
