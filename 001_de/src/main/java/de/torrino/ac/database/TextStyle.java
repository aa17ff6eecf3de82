/*
 * Models one record of the text-style table: its height, aspect ratio, slant, last used height,
 * mirror direction, font name, big-font name and a TrueType descriptor built from extended data.
 * While a drawing file is read, onShort, onString and onDouble fill the fields from group codes
 * and hand unknown codes to the superclass, and onEnd then rebuilds the descriptor once all
 * extended data is in. Setters change a field and fire a property-change event only when the value
 * really differs. Font lookups prefer the descriptor's key over the plain font name, and
 * resolveFont can join the main font with a big font into one CombinedFont. visitTable writes the
 * same group codes back out.
 */
package de.torrino.ac.database;

import java.util.Arrays;
import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.ac.fonts.CombinedFont;
import de.torrino.ac.fonts.FontResourceLoader;
import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.fonts.TextFont;

import unnamed.Angle;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.NamedGroup;
import unnamed.ReadContext;

/**
 * Text styles for the drawing. Table entry in the style table.
 */
public class TextStyle extends SymbolTableRecord<TextStyle>
    {
    /**
     * Zero is the default height; heightOr treats a zero argument as "no height given" and falls
     * back to this field.
     */
    private double height = 0D;
    private double aspectRatio = 1D;
    private Angle slant = Angle.ZERO_DEGREES;
    /**
     * Set by the constructor from the unit setting, so a parsed group 42 overrides that default.
     */
    private double lastHeight;
    private EnumFlags<Mirror> direction;
    private String fontName;
    private String bigFontName;
    /**
     * Stays null until updateTrueTypeDescriptor runs; when it has a name, its key replaces
     * fontName in getFontName and getResolvedFontName.
     */
    private FontDescriptor trueTypeDescriptor;

    /**
     * Fixed list handed out by getTableFlags: the flags that apply to style records.
     */
    public static final Collection<TableFlags> styleFlags
        = Arrays.asList(TableFlags.StyleShape, TableFlags.StyleVertical,
                        TableFlags.XRefDependent, TableFlags.XRefResolved, TableFlags.Referenced);

    // construction and initialisation =========================================

    TextStyle(final Document document)
        {
        this("", document);
        }

    /**
     * Defaults come from the document's settings: the font name from getDefaultFontName, and the
     * last height 2.5 when the units are Metric, otherwise 0.2.
     */
    TextStyle(final String name, final Document document)
        {
        super(name, document);
        fontName = document.getSettingsView().getDefaultFontName();
        height = 0D;
        lastHeight = (document.getSettingsView().getUnits()
                      == MetricEnvironment.Metric) ? 2.5 : 0.2;
        direction = Mirror.none;
        }

    @Override
    protected void copyFrom(final DbObject source,
                            final CopyContext context)
        {
        super.copyFrom(source, context);
        // The cast assumes the source is a TextStyle; any other DbObject fails here with a
        // ClassCastException after the superclass has already copied its part.
        final TextStyle other = (TextStyle) source;
        height = other.height;
        aspectRatio = other.aspectRatio;
        slant = other.slant;
        lastHeight = other.lastHeight;
        direction = other.direction;
        fontName = other.fontName;
        bigFontName = other.bigFontName;
        // Descriptor, slant and direction are assigned by reference, so both styles hold the same
        // objects afterwards.
        trueTypeDescriptor = other.trueTypeDescriptor;
        }

    /**
     * Within the same document the style itself is the copy; for another document the style with
     * the same entry name is looked up there instead of a new one being made, which is what
     * newObject relies on.
     */
    public TextStyle copyTo(final Document document)
        {
        if (document == getDocument())
            {
            return this;
            }
        return document.findTextStyle(getEntryName());
        }

    /**
     * Gives a fresh style with an empty name in the target document, unlike copyTo, which returns
     * an existing one.
     */
    protected TextStyle createCopy(final Document target)
        {
        return new TextStyle(target);
        }

    // parser methods ==========================================================

    @Override
    public boolean onShort(final short code,
                                 final short value,
                                 final ReadContext context)
        {
        // Only group 71 is handled here; returning true marks the group as consumed, and every
        // other code goes to the superclass so inherited fields still parse.
        switch (code)
            {
            case 71:
                direction = Mirror.fromValue(value);
                return true;
            default:
                return super.onShort(code, value, context);
            }
        }

    @Override
    public boolean onString(final short code,
                                  final String value,
                                  final ReadContext context)
        {
        switch (code)
            {
            case 3:
                fontName = value;
                return true;
            case 4:
                // An empty big-font name is stored as null, so resolveFont and setBigFontName
                // treat "empty" and "missing" the same way.
                bigFontName = (value.isEmpty() ? null : value);
                return true;

            default:
                return super.onString(code, value, context);
            }
        }

    @Override
    public boolean onDouble(final short code,
                                  final double value,
                                  final ReadContext context)
        {
        switch (code)
            {
            case 40:
                height = value;
                return true;
            case 41:
                aspectRatio = value;
                return true;
            case 42:
                lastHeight = value;
                return true;
            case 50:
                // Group 50 is read as degrees, while setSlantValue expects radians; both end up as
                // an Angle.
                slant = Angle.fromDegrees(value);
                return true;

            default:
                return super.onDouble(code, value, context);
            }
        }

    // methods for TextStyle ===================================================

    /**
     * Gibt die Texthöhe des Stils zurück.
     *
     * @return die Texthöhe
     */
    public double getHeight()
        {
        return height;
        }

    public double heightOr(final double alternate)
        {
        // Example: with a style height of 2.5, heightOr(0) gives 2.5 and heightOr(3.5) gives 3.5.
        return (alternate != 0D) ? alternate : height;
        }

    public double getAspectRatio()
        {
        return aspectRatio;
        }

    public Angle getSlant()
        {
        return slant;
        }

    public double getLastHeight()
        {
        return lastHeight;
        }

    public EnumFlags<Mirror> getDirection()
        {
        return direction;
        }

    public String getFontName()
        {
        // A descriptor with a name takes precedence, so this getter, and with it the group 3 value
        // written by visitTable, may differ from the fontName field.
        if ((trueTypeDescriptor != null) && trueTypeDescriptor.hasName())
            {
            return trueTypeDescriptor.toKey();
            }
        return fontName;
        }

    public String getBigFontName()
        {
        return bigFontName;
        }

    public void setHeight(final double height)
        {
        // Exact double comparison: an event fires only when the new value differs from the stored
        // one, and setting the same value again is silent.
        if (height != this.height)
            {
            final double oldValue = this.height;
            this.height = height;
            firePropertyChange("AC.STYLE.height",
                               oldValue, this.height);
            }
        }

    public void setAspectRatio(final double aspectRatio)
        {
        if (aspectRatio != this.aspectRatio)
            {
            final double oldValue = this.aspectRatio;
            this.aspectRatio = aspectRatio;
            firePropertyChange("AC.STYLE.aspect",
                               oldValue, this.aspectRatio);
            }
        }

    public void setSlantValue(final double angle)
        {
        setSlant(Angle.fromRadians(angle));
        }

    public void setSlant(final Angle angle)
        {
        // The argument must not be null, since equals is called on it rather than on the stored
        // slant.
        if (!angle.equals(slant))
            {
            final Angle oldValue = this.slant;
            this.slant = angle;
            firePropertyChange("AC.STYLE.slant", oldValue, this.slant);
            }
        }

    public void setLastHeight(final double lastHeight)
        {
        if (lastHeight != this.lastHeight)
            {
            final double oldValue = this.lastHeight;
            this.lastHeight = lastHeight;
            firePropertyChange("AC.STYLE.lastHeight",
                               oldValue, this.lastHeight);
            }
        }

    public void setDirection(final EnumFlags<Mirror> direction)
        {
        // As with setSlant, a null argument fails on the equals call.
        if (!direction.equals(this.direction))
            {
            final EnumFlags<Mirror> oldValue = this.direction;
            this.direction = direction;
            firePropertyChange("AC.STYLE.direction",
                               oldValue, this.direction);
            }
        }

    public void setFontName(final String font)
        {
        // The new name must not be null; no normalisation happens here, unlike setBigFontName.
        if (!font.equals(this.fontName))
            {
            final String oldValue = this.fontName;
            this.fontName = font;
            firePropertyChange("AC.STYLE.fontName",
                               oldValue, this.fontName);
            }
        }

    public void setBigFontName(final String font)
        {
        // An empty string is turned into null first, matching onString's group 4 rule.
        final String bigFont = ((font != null) && font.isEmpty()) ? null : font;
        // Null-aware change test: with a stored null and an argument of "" both sides are null, so
        // no event fires; with a stored "X" and null, the old value differs and the event fires.
        if ((bigFont == null)
            ? this.bigFontName != null
            : !bigFont.equals(this.bigFontName))
            {
            final String oldValue = this.bigFontName;
            this.bigFontName = bigFont;
            firePropertyChange("AC.STYLE.bigFontName",
                               oldValue, this.bigFontName);
            }
        }

    public boolean isShape()
        {
        // Reads the inherited flag set; setShape changes it through setFlag.
        return flags.contains(TableFlags.StyleShape);
        }

    public void setShape(final boolean flag)
        {
        setFlag(TableFlags.StyleShape, flag);
        }

    @Override
    public void setName(final String name)
        {
        super.setName(name);
        // Only the name "ACAD" triggers a descriptor refresh here, after the superclass has stored
        // the name.
        if ("ACAD".equals(name))
            {
            updateTrueTypeDescriptor();
            }
        }

    @Override
    public void onAdded(final NamedGroup group)
        {
        super.onAdded(group);
        if ("ACAD".equals(group.getName()))
            {
            // Called after super.onAdded so the descriptor is rebuilt with the new group already
            // present.
            updateTrueTypeDescriptor();
            }
        }

    public void onRemoved(final NamedGroup group)
        {
        // The extended data filed under the group's name as application id is removed before the
        // refresh, so the descriptor is rebuilt from what remains.
        getExtendedData().removeByAppId(group.getName());
        if ("ACAD".equals(group.getName()))
            {
            updateTrueTypeDescriptor();
            }
        }

    /**
     * Replaces the descriptor with one derived from this record's extended data through
     * FontDescriptor.fromXData.
     */
    public void updateTrueTypeDescriptor()
        {
        final FontDescriptor oldDescriptor = trueTypeDescriptor;
        trueTypeDescriptor = FontDescriptor.fromXData(this);
        // The event fires only when someone listens for this property and the descriptor actually
        // changed; going from null to null or to an equal descriptor stays silent.
        if (getPropertyChangeSupport().hasListeners(
            "AC.STYLE.trueTypeFontDescriptor")
            && (oldDescriptor == null
                ? trueTypeDescriptor != null
                : !oldDescriptor.equals(trueTypeDescriptor)))
            {
            firePropertyChange("AC.STYLE.trueTypeFontDescriptor",
                               oldDescriptor, trueTypeDescriptor);
            }
        }

    @Override
    public boolean onEnd(final ReadContext context)
        {
        // Runs before the superclass's end handling, once every group of the record, extended data
        // included, has been read.
        updateTrueTypeDescriptor();
        return super.onEnd(context);
        }

    /**
     * Takes the same descriptor-or-fontName choice as getFontName, then passes the result through
     * FontResourceLoader.normalizeName.
     */
    public final String getResolvedFontName()
        {
        final String name;
        if ((trueTypeDescriptor != null) && trueTypeDescriptor.hasName())
            {
            name = trueTypeDescriptor.toKey();
            }
        else
            {
            name = fontName;
            }
        return FontResourceLoader.normalizeName(name);
        }

    // implementations =========================================================

    @Override
    public String getTypeName()
        {
        return "STYLE";
        }

    @Override
    public String getSubclassMarker()
        {
        return "AcDbTextStyleTableRecord";
        }

    @Override
    public void visitTable(final CountingWriter writer)
        {
        // Group order on output: header, 40, 41, 50, 71, 42, 3, 4, then extended data.
        writeHeader(writer);
        writer.addDouble(40, getHeight());
        writer.addDouble(41, getAspectRatio());
        writer.writeValue(50, getSlant());
        writer.writeEnumBitmask(71, getDirection());
        writer.addDouble(42, getLastHeight());
        writer.addString(3, getFontName());
        writer.addString(4, getBigFontName());
        writeExtendedData(writer);
        }

    public boolean isVertical()
        {
        return flags.contains(TableFlags.StyleVertical);
        }

    public void setVertical(final boolean flag)
        {
        setFlag(TableFlags.StyleVertical, flag);
        }

    @Override
    public Iterable<TableFlags> getTableFlags()
        {
        return styleFlags;
        }

    @Override
    public void collect(final Collection<Node> children)
        {
        super.collect(children);
        // Lists the raw fontName field, not getFontName, so the node shows the stored name even
        // when a descriptor overrides it.
        children.add(ValueEntry.create("infSTYLEfontName", fontName, 3));
        children.add(ValueEntry.create("infSTYLEbigFontName", bigFontName, 4));
        children.add(ValueEntry.create("infSTYLEheight", height, 40));
        children.add(ValueEntry.create("infSTYLEaspect", aspectRatio, 41));
        children.add(ValueEntry.create("infSTYLEslant", slant, 50));
        children.add(ValueEntry.create("infSTYLEdirection", direction, 71));
        }

    @Override
    public void accept(final TableRecordVisitor visitor)
        {
        visitor.visit(this);
        }

    @Override
    public boolean visit(final TableRecordVisitor visitor)
        {
        return visitor.tryVisit(this);
        }

    // TableEntry ==============================================================

    @Override
    public ClashMode getClashMode()
        {
        // ForbiddenClash whenever the document's style table already holds an entry with this
        // record's name, NoClash otherwise.
        return checkName(getEntryName()) ? ClashMode.ForbiddenClash
                                     : ClashMode.NoClash;
        }

    @Override
    public boolean checkName(final String name)
        {
        return getDocument().getTables().getStyleTable().hasEntry(name);
        }

    // convenience =============================================================

    public boolean isStandard()
        {
        // Case-insensitive, so "STANDARD" and "standard" both count.
        return "Standard".equalsIgnoreCase(getEntryName());
        }

    public TextFont getFont()
        {
        return resolveFont(null);
        }

    /**
     * Returns null when the main font cannot be resolved; a big font is added only when a name is
     * set and the document can load it, so a failed big-font load quietly leaves the main font
     * alone.
     */
    public TextFont resolveFont(final FontSource type)
        {
        final TextFont primaryFont = resolveMainFont(type);
        if (primaryFont == null)
            {
            return null;
            }
        if (bigFontName != null)
            {
            // Example: with a main font resolved and a big font that loads, the result is a
            // CombinedFont of both; if loadFont gives null, the main font is returned by itself.
            final TextFont bigFont = getDocument().loadFont(bigFontName, type);
            if (bigFont != null)
                {
                return new CombinedFont(primaryFont, bigFont);
                }
            }
        return primaryFont;
        }

    public TextFont getBigFont()
        {
        return resolveMainFont(null);
        }

    /**
     * Uses getFontName, so a named TrueType descriptor's key is looked up instead of fontName; a
     * null name gives null without asking the document.
     */
    public TextFont resolveMainFont(final FontSource type)
        {
        final String n = getFontName();
        return (n == null) ? null : getDocument().getFont(n, type);
        }

    @Override
    public Severity getPersistence()
        {
        return Severity.Substantial;
        }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
        {
        // Adds Name and Path to the default property keys.
        return getDefaultKeys().withAll(new PrivacyLeakFlags[]{PrivacyLeakFlags.Name,
                                             PrivacyLeakFlags.Path});
        }

    /**
     * {@inheritDoc}
     *
     * @param document the new document to use.
     */
    @Override
    protected TextStyle newCopy(final Document document)
        {
        // Delegates to createCopy, producing an empty style in the given document.
        return createCopy(document);
        }

    /**
     * {@inheritDoc}
     *
     * @param target the new document to use.
     */
    @Override
    public TextStyle newObject(final Document target)
        {
        // Delegates to copyTo, so this returns the existing style of the same name rather than a
        // new object.
        return copyTo(target);
        }
    }
