/*
 * Holds its own text plus one short and one double, and takes every other text attribute from an
 * AttributeDefinition source, so one definition's placement, style and transform serve a different
 * string. The source is never assigned directly: the read and copy constructors hand callbacks to
 * the reader or copy context, and those callbacks fill it in later. Layout and measuring pass this
 * object to MTextLayout.
 */
package de.torrino.ac.database;

import java.io.IOException;
import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.io.dwg.ObjectDataReader;
import unnamed.Angle;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Transform3D;

/**
 * A delegating entity that forwards everything but the string value to an AttributeDefinition.
 */
public class DelegatingEntity implements TextAppearance, TextSplitter {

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
     * Value fields are copied at once, while the source arrives later through DelegateSourceSetter
     * once the copy context copies the shared definition; a null source in the original stays null
     * here.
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
    public DelegatingEntity(ObjectDataReader reader) throws IOException {
        // Fields come in stream order: reference, string, bit short, bit double, and reordering
        // them would misread the data. The source is set only when the reference resolves, and
        // every delegating getter dereferences it without a check, so they need it resolved first.
        reader.resolveReference(new DelegateSourceLoader(this));
        text = reader.readString();
        shortValue = reader.readBitShort();
        doubleValue = reader.readBitDouble();
    }

    public String getText()
    {return text;}

    @Override
    public Transform3D getTransformOrIdentity() {
        return source.getTransformOrIdentity();
    }

    @Override
    public Colour getResolvedColor()
    { return source.getResolvedColor(); }

    @Override
    public Point2 getPosition()
    { return source.getPosition(); }

    @Override
    public TextVerticalAlign getVAdjust()
    { return source.getVAdjust(); }

    @Override
    public HAlign getHAdjust()
    {return source.getHAdjust();}

    @Override
    public EnumFlags<Mirror> getMirror()
    {return source.getMirror();}

    @Override
    public TextStyle getStyle()
    { return source.getStyle(); }

    @Override
    public Angle getRotation()
    { return source.getRotation(); }

    @Override
    public double getHeight() {
        return source.getHeight();
    }

    @Override
    public Angle getSlant() {
        return source.getSlant();
    }

    @Override
    public Document getDocument() {
        return source.getDocument();
    }

    /**
     * Returns this entity's own text rather than the source's, which is what lets the definition's
     * layout carry a different string.
     */
    @Override
    public String getContents()
    { return text; }

    @Override
    public double getAspectRatio() {
        return source.getAspectRatio();
    }

    @Override
    public Point2 getAdjustPoint() {
        return source.getAdjustPoint();
    }

    /**
     * Passes this object, not the source, so whatever MTextLayout reads comes through this
     * entity's getters.
     */
    @Override
    public Glyph[] tokenize(final FontSource g) {
        return MTextLayout.layoutText(this, g);
    }

    @Override
    public Transform3D measure(final Glyph[] ws) {
        return MTextLayout.computeTransform(this, ws);
    }

    @Override
    public Collection<TextRecord> layoutShapes(final Glyph[] ws) {return null;}
}
