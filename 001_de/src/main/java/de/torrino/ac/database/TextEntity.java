/*
 * Base for text entities. It holds position, height, aspect ratio, slant, rotation, style, mirror
 * flags, alignment and an optional adjust point, filled from group codes while reading and written
 * back by visitTable, which leaves out default values. Each setter fires a property change only
 * when the value differs. Activation attaches the style and, in documents read for writing,
 * registers a TextStyleListener on the style table; deactivation undoes both. Drawing goes through
 * MTextLayout and TextRun using the display text, in which escapes are decoded.
 */
package de.torrino.ac.database;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;

import unnamed.Angle;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.PointData;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;

/**
 * Base class of text entities.
 */
abstract public class TextEntity<T extends TextEntity<T>> extends AcadEntity<T> implements Drawable, TextAppearance, TextSplitter, TextStyleSink
{
    /**
     * Final and changed in place; getPosition returns this vector itself, so callers see later
     * changes.
     */
    protected final Vector3 position = new Vector3();
    protected double height;
    /**
     * Its default of 1.0 matches the default that visitTable omits for group 41.
     */
    protected double aspectRatio = 1.0;
    protected Angle slant = Angle.ZERO_DEGREES;
    protected String text;
    protected Angle rotation = Angle.ZERO_DEGREES;
    protected TextStyle style;
    /**
     * Initialised from the style's direction rather than from an empty set.
     */
    protected EnumFlags<Mirror> mirror;
    protected HAlign hAdjust;
    protected TextVerticalAlign vAdjust;
    /**
     * Null until an 11/21/31 group is read or setAdjustPoint is called; it is written only with
     * non-default alignment.
     */
    protected Vector3 adjustPoint;

    // === Constructors
  /**
   * Creates a new TextEntity.
   */
    protected TextEntity(final TextStyle style)
    {
        // The style must be non-null, because the document is taken from it.
        super(style.getDocument());
        text = "";
        this.style = style;
        mirror = style.getDirection();
        hAdjust = HAlign.Left;
        vAdjust = TextVerticalAlign.Baseline;
    }

    /**
     * Creates a new TextEntity with the document's standard text style.
     */
    protected TextEntity(final de.torrino.autocad.Document dd)
    {
        this(dd.getStandardStyle());
    }

    @Override
    protected void copyFrom(final DbObject<?> copyFrom, final CopyContext ctx)
    {
        super.copyFrom(copyFrom, ctx);
        final TextEntity<?> from = (TextEntity<?>) copyFrom;
        position.set((PointData) from.position);
        // The adjust point gets a new vector, and position is copied into the existing one, so the
        // copy shares no vectors with the source.
        adjustPoint = from.adjustPoint != null ? new Vector3(from.adjustPoint) : null;
        mirror = from.mirror;
        hAdjust = from.hAdjust;
        // The style is resolved through the copy context instead of being shared directly with the
        // source.
        style = from.style.resolve(ctx);
        rotation = from.rotation;
        text = from.text;
        height = from.height;
        aspectRatio = from.aspectRatio;
        slant = from.slant;
        vAdjust = from.vAdjust;
    }

    // === Reading and Writing
    static public String escape(final String txt)
    {
        // Backslashes are doubled, so the text a\b becomes a\\b. The capacity of twice the length
        // covers the worst case of every character being doubled.
        final StringBuilder sb = new StringBuilder(txt.length() * 2);
        final StringCharacterIterator it = new StringCharacterIterator(txt);
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next())
        {
            switch (c)
            {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '%':
                    sb.append("%%%");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onDouble(final short code, final double value, final ReadContext ctx)
    {
        switch (code)
        {
            case 10:
            case 20:
            case 30:
            {
                // Each of the three codes fills one coordinate of the same position vector.
                setCodeValue(position, code, value);
                return true;
            }
            case 11:
            case 21:
            case 31:
            {
                // Created on the first of its three codes, so a partial point still yields a
                // vector.
                if (adjustPoint == null)
                    adjustPoint = new Vector3();
                setCodeValue(adjustPoint, code, value);
                return true;
            }
            case 40:
            {
                height = value;
                return true;
            }
            case 41:
            {
                aspectRatio = value;
                return true;
            }
            case 50:
            {
                // Groups 50 and 51 are read in degrees and converted to Angle.
                rotation = Angle.fromDegrees(value);
                return true;
            }
            case 51:
            {
                slant = Angle.fromDegrees(value);
                return true;
            }
            default:
                return super.onDouble(code, value, ctx);
        }
    }

    @Override
    public boolean onShort(final short code, final short value, final ReadContext ctx)
    {
        switch (code)
        {
            case 71:
            {
                mirror = Mirror.fromValue(value);
                return true;
            }
            case 72:
            {
                hAdjust = HAlign.fromIndex(value);
                return true;
            }
            case 73:
            {
                vAdjust = TextVerticalAlign.fromIndex(value);
                return true;
            }
            default:
                return super.onShort(code, value, ctx);
        }
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext ctx)
    {
        switch (code)
        {
            case 1:
                text = value;
                return true;
            case 7:
                // The style is looked up by name in the document.
                style = getDocument().lookupStyle(value);
                return true;
            default:
                return super.onString(code, value, ctx);
        }
    }

    @Override
    public final Point2 getPosition()
    {
        return position;
    }

    @Override
    public final double getHeight()
    {
        // The stored height is passed through style.heightOr, so the result depends on the style.
        // visitTable writes this result for group 40, not the raw field.
        return style.heightOr(height);
    }

    /**
     * Returns the raw text of this entity.
     */
    public final String getText()
    {
        return text;
    }

    @Override
    public String getContents()
    {
        return getText();
    }

    @Override
    public final Angle getRotation()
    {
        return rotation;
    }

    @Override
    public final double getAspectRatio()
    {
        return aspectRatio;
    }

    @Override
    public final Angle getSlant()
    {
        return slant;
    }

    @Override
    public final TextStyle getStyle()
    {
        return style;
    }

    @Override
    public final EnumFlags<Mirror> getMirror()
    {
        return mirror;
    }

    @Override
    public final HAlign getHAdjust()
    {
        return hAdjust;
    }

    @Override
    public final TextVerticalAlign getVAdjust()
    {
        return vAdjust;
    }

    @Override
    public final Point2 getAdjustPoint()
    {
        return adjustPoint;
    }

    @Override
    public void visitTable(final CountingWriter writer)
    {
        // Group order: position, height, text, then the optional groups. The vertical alignment
        // comes last, after any subclass marker.
        writeNamedEntity(writer, true);
        writer.writePoint3d(10, getPosition());
        writer.addDouble(40, getHeight());
        writer.addString(1, getText());
        // Rotation, aspect ratio and slant are omitted at their defaults of 0, 1.0 and 0.
        writer.writeValueIfChanged(50, getRotation(), 0.0);
        writer.writeDoubleIfChanged(41, getAspectRatio(), 1.0);
        writer.writeValueIfChanged(51, getSlant(), 0.0);
        // Group 7 is written only for a style other than the standard one, which the constructor
        // from a document uses.
        if (!style.isStandard())
            writer.addString(7, style.getEntryName());
        writer.writeEnumIfChanged(71, getMirror(), Mirror.none);
        writer.writeIntIfChanged(72, getHAdjust().ordinal(), 0);
        final Point2 adj = getAdjustPoint();
        // Written only when set and alignment is not Left/Baseline. For example, an adjust point
        // with Left/Baseline is dropped, while with Center it is written.
        if (adj != null && (getHAdjust() != HAlign.Left || getVAdjust() != TextVerticalAlign.Baseline))
            writer.writePoint3d(11, adj);
        writeUpwardDir(writer);
        if (getDocument().isNewFormat())
            writeSubclassMarker(writer, getSubclassMarker());
        // The code comes from vAdjustCode, so a subclass that overrides it writes the same code it
        // reports in collect.
        writer.writeIntIfChanged(vAdjustCode(), getVAdjust().ordinal(), 0);
        writeExtras(writer);
    }

    // === set ...
    public void setPositionFrom(final Point2 value)
    {
        setPosition(value.getX(), value.getY(), value.getZ());
    }

    public void setPosition(final double x, final double y, final double z)
    {
        // Exact comparison; an unchanged point fires no event.
        if (x != position.x || y != position.y || z != position.z)
        {
            // The old value is copied before position is changed in place; the event's new value
            // is the live vector itself.
            final Point3 oldValue = new Point3(position);
            position.set(x, y, z);
            firePropertyChange("TEXT.position", oldValue, position);
        }
    }

    public void setHeight(final double value)
    {
        if (value != height)
        {
            final double old = height;
            height = value;
            firePropertyChange("TEXT.height", old, value);
        }
    }

    public void setText(final String value)
    {
        // The value must not be null, since equals is called on it.
        if (!value.equals(text))
        {
            final String old = text;
            text = value;
            firePropertyChange("TEXT.text", old, value);
        }
    }

    public void setRotationRadians(final double value)
    {
        setRotation(Angle.fromRadians(value));
    }

    public void setRotation(final Angle value)
    {
        // The argument must not be null if rotation might equal it.
        if (!rotation.equals(value))
        {
            final Angle old = rotation;
            rotation = value;
            firePropertyChange("TEXT.angle", old, value);
        }
    }

    public void setAspectRatio(final double value)
    {
        if (value != aspectRatio)
        {
            final double old = aspectRatio;
            aspectRatio = value;
            firePropertyChange("TEXT.aspect", old, value);
        }
    }

    public void setSlantRadians(final double value)
    {
        setSlant(Angle.fromRadians(value));
    }

    public void setSlant(final Angle value)
    {
        if (!value.equals(slant))
        {
            final Angle old = slant;
            slant = value;
            firePropertyChange("TEXT.slantAngle", old, value);
        }
    }

    @Override
    public void setStyle(final TextStyle value)
    {
        if (value != style)
        {
            final TextStyle old = style;
            // The old style is detached before the swap and the new one attached after the event;
            // styles are compared by identity.
            detach(old);
            style = value;
            firePropertyChange("AC.STYLE", old, value);
            attach(value);
        }
    }

    public void setMirror(final EnumFlags<Mirror> value)
    {
        // The value must not be null, since equals is called on it.
        if (!value.equals(mirror))
        {
            final EnumFlags<Mirror> old = mirror;
            mirror = value;
            firePropertyChange("TEXT.mirror", old, value);
        }
    }

    public void setHAdjust(final HAlign value)
    {
        if (value != hAdjust)
        {
            final HAlign old = hAdjust;
            hAdjust = value;
            firePropertyChange("TEXT.hAdjust", old, value);
        }
    }

    public void setVAdjust(final TextVerticalAlign value)
    {
        if (value != vAdjust)
        {
            final TextVerticalAlign old = vAdjust;
            vAdjust = value;
            firePropertyChange("TEXT.vAdjust", old, value);
        }
    }

    public void setAdjustPoint(final Point2 value)
    {
        if (!Transforms.equals3D(value, adjustPoint))
        {
            final Vector3 old = adjustPoint;
            // Stores a copy of the value, while the event carries the caller's object as the new
            // value.
            adjustPoint = new Vector3(value);
            firePropertyChange("TEXT.adjust", old, value);
        }
    }

    @Override
    public void collect(final Collection<Node> target)
    {
        super.collect(target);
        target.add(ValueEntry.create("infTEXTtext", text, 1));
        target.add(ValueEntry.create("infTEXTpos", (Point2) position, 10));
        target.add(ValueEntry.create("infTEXTheight", height, 40));
        target.add(ValueEntry.create("infTEXTaspectRatio", aspectRatio, 41));
        target.add(ValueEntry.create("infTEXTrotation", rotation.getDegrees(), 50));
        target.add(ValueEntry.create("infTEXTslant", slant.getDegrees(), 51));
        target.add(ValueEntry.create("infTEXTstyle", style.getEntryName(), style, 7));
        final StringBuilder sb = new StringBuilder();
        // An empty set gives the "none" text; with both flags set the result reads X / Y.
        if (mirror.isEmpty())
        {
            sb.append(de.torrino.i18n.I18n.getString("valTEXT_MIRROR_NONE"));
        } else
        {
            if (mirror.contains(Mirror.Horizontal))
                sb.append(de.torrino.i18n.I18n.getString("valTEXT_MIRROR_X"));
            if (mirror.contains(Mirror.Vertical))
            {
                if (sb.length() > 0)
                    sb.append(" / ");
                sb.append(de.torrino.i18n.I18n.getString("valTEXT_MIRROR_Y"));
            }
        }
        target.add(ValueEntry.create("infTEXTmirror", sb.toString(), 71));
        target.add(ValueEntry.create("infTEXThAdjust", hAdjust.getDisplayName(), 72));
        // Uses vAdjustCode so the listed code matches the one visitTable writes.
        target.add(ValueEntry.create("infTEXTvAdjust", vAdjust.getText(), vAdjustCode()));
        if (adjustPoint != null)
            target.add(ValueEntry.create("infTEXTadjustPoint", (Point2) adjustPoint, 11));
    }

    protected short vAdjustCode()
    {
        // Subclasses may override this to write vertical alignment under another group code.
        return 73;
    }

    // === Implementation of Drawable
    @Override
    public TextRun createFont(final de.torrino.ac.fonts.FontSource fontSource)
    {
        // The run is built from the display text, in which escapes are decoded with the document's
        // code page.
        return new TextRun(this, getDisplayText(), fontSource);
    }

    @Override
    public Glyph[] tokenize(final de.torrino.ac.fonts.FontSource fontSource)
    {
        return MTextLayout.layoutText(this, fontSource);
    }

    @Override
    public Transform3D measure(final Glyph[] glyphs)
    {
        return MTextLayout.computeTransform(this, glyphs);
    }

    @Override
    public Collection<TextRecord> layoutShapes(final Glyph[] glyphs)
    {
        return null;
    }

    /**
     * Returns the text as it is displayed.
     */
    public String getDisplayText()
    {
        return MTextLayout.decodeEscapes(getDocument().getCodePage(), getContents());
    }

    @Override
    public TextStyle getTextMetrics()
    {
        return style;
    }

    /**
     * Draws this text using a text run created without a font source.
     */
    @Override
    public void drawWithMode(final BoundingBox boundingBox, final Transform3D tf, final de.torrino.autocad.ReferenceLoadMode mode)
    {
        // The run is created with a null font source.
        createFont(null).draw(boundingBox, tf);
    }

    @Override
    protected void onActivate()
    {
        super.onActivate();
        attach(style);
        // Only entities of a changeable document listen to the style table, so they follow the
        // removal or replacement of their style.
        if (getDocument().isReadForWriting())
        {
            // Its removal in onDeactivate is guarded by the same read-for-writing check, so the
            // listener is added and removed under one condition.
            getDocument().getTables().getStyleTable().addListener(new TextStyleListener<>(this));
        }
    }

    @Override
    protected void onDeactivate()
    {
        if (getDocument().isReadForWriting())
        {
            // Removes every listener owned by this entity, which matches the owner that
            // TextStyleListener.getKey reports.
            getDocument().getTables().getStyleTable().removeListenersOf((Object) this);
        }
        // The style is detached only after the listeners are removed, reversing the order used in
        // onActivate.
        detach(style);
        super.onDeactivate();
    }

    // === Security
    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        // Adds the Text flag to the default keys, since the entity carries text content.
        return getDefaultKeys().with(PrivacyLeakFlags.Text);
    }

}
