package de.torrino.ac.database;

import java.io.IOException;
import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.io.dwg.DwgReader;
import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Transform3D;

/**
 * A delegating entity that forwards everything but the string value to an AttributeDefinition.
 */
public class DelegatingEntity implements TextProperties, GlyphSource {

    /**
     * The AttributeDefinition everything but the text is delegated to.
     */
    AttributeDefinition source;

    /**
     * An internally used numeric value.
     */
    short shortValue;

    /**
     * An internally used numeric value.
     */
    double doubleValue;

    /**
     * The text.
     */
    String text = "";

    /**
     * Creation constructor
     */
    DelegatingEntity() {}

    /**
     * Copy constructor; a null source stays null, otherwise the source is bound later through the
     * copy context and shared.
     */
    DelegatingEntity(DelegatingEntity k, CopyContext c) {
        if (k.source != null) {
            c.copyReference(k.source.getHandle(), CreateMode.SharedCreate, new DelegateSourceSetter(this));
        }
        this.shortValue = k.shortValue;
        this.doubleValue = k.doubleValue;
        this.text = k.text;
    }

    /**
     * Read constructor.
     *
     * @param reader The DWG reader to load data from
     * @throws IOException When the content could not be read.
     */
    public DelegatingEntity(DwgReader reader) throws IOException {
        // Field order matters: reference, text, short, then double, as in the stream.
        reader.readReference(new DelegateSourceLoader(this));
        text = reader.readString();
        shortValue = reader.readShort();
        doubleValue = reader.readDouble();
    }

    public String getText()
    {return text;}

    @Override
    public Transform3D getTransformOrIdentity() {
        // All layout getters need a bound source; only the text is held here.
        return source.getTransformOrIdentity();
    }

    @Override
    public Colour getResolvedColor()
    { return source.getResolvedColor(); }

    @Override
    public Point2 getPosition()
    { return source.getPosition(); }

    @Override
    public TextVerticalAlign getVerticalAlign()
    { return source.getVerticalAlign(); }

    @Override
    public HAlign getHAlign()
    {return source.getHAlign();}

    @Override
    public EnumFlags<Mirror> getMirrorFlags()
    {return source.getMirrorFlags();}

    @Override
    public TextStyle getTextStyle()
    { return source.getTextStyle(); }

    @Override
    public Angle getRotation()
    { return source.getRotation(); }

    @Override
    public double getHeight() {
        return source.getHeight();
    }

    @Override
    public Angle getObliqueAngle() {
        return source.getObliqueAngle();
    }

    @Override
    public Document getDocument() {
        return source.getDocument();
    }

    @Override
    public String getContent()
    { return text; }

    @Override
    public double getAspectRatio() {
        return source.getAspectRatio();
    }

    @Override
    public Point2 getAdjustPoint() {
        return source.getAdjustPoint();
    }

    @Override
    public Glyph[] toGlyphs(final FontSource g) {
        return TextLayoutUtil.toGlyphs(this, g);
    }

    @Override
    public Transform3D getGlyphTransform(final Glyph[] ws) {
        return TextLayoutUtil.glyphTransform(this, ws);
    }

    /**
     * No text records are built for this entity; callers get null.
     */
    @Override
    public Collection<TextRecord> textRecords(final Glyph[] ws) {return null;}
}
