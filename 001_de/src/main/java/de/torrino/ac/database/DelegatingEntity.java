package de.torrino.ac.database;

import java.io.IOException;
import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.io.dwg.DwgReader3;
import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Transform3D;

/**
 * A delegating entity that forwards everything but the string value to an AttributeDefinition.
 */
public class DelegatingEntity implements TextAppearance, GlyphProvider {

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
            c.copyObject(k.source.getHandle(), CreateMode.SharedCreate, new DelegateSourceSetter(this));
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
    public DelegatingEntity(DwgReader3 reader) throws IOException {
        // Field order matters: reference, text, short, then double, as in the stream.
        reader.readSections(new DelegateSourceLoader(this));
        text = reader.readString();
        shortValue = reader.readRawShort();
        doubleValue = reader.readRawDouble();
    }

    public String getText()
    {return text;}

    @Override
    public Transform3D getBounds() {
        // All layout getters need a bound source; only the text is held here.
        return source.getTransformOrIdentity();
    }

    @Override
    public Colour getTextColor()
    { return source.getResolvedColor(); }

    @Override
    public Point2 getFontStyle()
    { return source.getPosition(); }

    @Override
    public TextVerticalAlign getVerticalAlignment()
    { return source.getVAdjust(); }

    @Override
    public HAlign getHorizontalAlignment()
    {return source.getHAdjust();}

    @Override
    public EnumFlags<Mirror> getFormatCodec()
    {return source.getMirror();}

    @Override
    public TextStyle getLineSpacing()
    { return source.getStyle(); }

    @Override
    public Angle getColor()
    { return source.getRotation(); }

    @Override
    public double getTextHeight() {
        return source.getHeight();
    }

    @Override
    public Angle getBackground() {
        return source.getSlant();
    }

    @Override
    public Document getFont() {
        return source.getDocument();
    }

    @Override
    public String getTextString()
    { return text; }

    @Override
    public double getWidthFactor() {
        return source.getAspectRatio();
    }

    @Override
    public Point2 getOutlineStyle() {
        return source.getAdjustPoint();
    }

    @Override
    public Glyph[] getGlyphs(final FontSource g) {
        return MTextLayout.layoutText(this, g);
    }

    @Override
    public Transform3D getGlyphTransform(final Glyph[] ws) {
        return MTextLayout.computeTransform(this, ws);
    }

    /**
     * No text records are built for this entity; callers get null.
     */
    @Override
    public Collection<TextRecord> getTextRecords(final Glyph[] ws) {return null;}
}
