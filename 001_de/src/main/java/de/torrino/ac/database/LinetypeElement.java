package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.fonts.TextFont;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.Angle;
import unnamed.AngleUnit;
import unnamed.ChangeListener;
import unnamed.ClipUtils;
import unnamed.CountingWriter;
import unnamed.DrawableShape;
import unnamed.DxfHandler;
import unnamed.EnumFlags;
import unnamed.FontContext;
import unnamed.ReadContext;
import unnamed.Path2D;
import unnamed.ShxShape;
import unnamed.Transform2D;
import unnamed.Transforms;

/**
 * One element of a line type pattern: a dash or gap of length 49, optionally carrying an embedded
 * shape or text (codes 74, 75, 340, 46, 50, 44, 45, 9).
 */
public class LinetypeElement implements DashElement, DxfHandler {
    // 49
    private final double patternLength;
    // 74
    private EnumFlags<PatternType> patternType;
    // 75
    private short shapeNumber;
    // 340
    TextStyle textStyle;
    // 46: optional
    private double scale = 1d;
    // 50: optional
    private Angle rotation;
    // 44, 45
    private double offsetX, offsetY;
    // 9
    private String text;

    /**
     * A temporary slot for the pre-rendered element, if available.
     */
    private DrawableShape<?> renderedShape;

    /**
     * A new element starts with the allTypes flags, zero rotation, scale 1 and no offset.
     */
    public LinetypeElement(double length) {
        patternLength = length;
        this.patternType = PatternType.allTypes;
        this.rotation = Angle.ZERO_DEGREES;
    }

    /**
     * Copy a line type element from another one.
     *
     * @param other the other element.
     * @param context a copy context. Only used if there is a text style to be copied.
     */

    public LinetypeElement(LinetypeElement other, CopyContext context) {
        this.patternLength = other.patternLength;
        this.patternType = other.patternType;
        this.shapeNumber = other.shapeNumber;
        if (other.textStyle != null) {
            // The text style is not assigned directly. The copy context hands the copied or shared
            // style to the setter callback.
            context.copyObject(other.textStyle.getHandle(), CreateMode.SharedCreate, new StyleRefSetter(this));
        }
        // textStyle has to be set from inside
        this.scale = other.scale;
        this.rotation = other.rotation;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.text = other.text;
        // The rendered shape is shared, not rebuilt.
        this.renderedShape = other.renderedShape;
    }

    /**
     * @param patternType the patternType to set
     */
    public void setPatternType(EnumFlags<PatternType> patternType) {
        this.patternType = patternType;
    }

    /**
     * @param shapeNumber the shapeNumber to set
     */
    public void setShapeNumber(short shapeNumber) {
        this.shapeNumber = shapeNumber;
    }

    /**
     * @param textStyle the textStyle to set
     */
    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        if (textStyle != null) {
            // Setting a style overwrites the text with the style's font name, so set the text
            // afterwards if both are needed. A null style leaves the text unchanged.
            setText(textStyle.getFontName());
        }
    }

    /**
     * @param scale the scale to set
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * @param rotation the rotation in radians.
     */
    public void setRotation(double rotation) {
        setRotation(Angle.fromRadians(rotation));
    }

    /**
     * @param rotation the rotation.
     */
    public void setRotation(Angle rotation) {
        this.rotation = rotation;
    }

    /**
     * @param offsetX the offsetX to set
     */
    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * @param offsetY the offsetY to set
     */
    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the patternLength
     */
    public double getPatternLength() {
        return patternLength;
    }

    /**
     * @return the patternType
     */
    public EnumFlags<PatternType> getPatternType() {
        return patternType;
    }

    /**
     * @return the shapeNumber
     */
    public short getShapeNumber() {
        return shapeNumber;
    }

    /**
     * @return the textStyle
     */
    public TextStyle getTextStyle() {
        return textStyle;
    }

    /**
     * @return the scale
     */
    public double getScale() {
        return scale;
    }

    /**
     * Retrieve the rotation.
     *
     * @return the rotation
     */
    public Angle getRotation() {
        return rotation;
    }

    /**
     * @param unit The angle unit the result is given in.
     * @return the rotation measured in the given unit.
     */
    public double getRotation(AngleUnit unit) {
        return rotation.valueIn(unit);
    }

    /**
     * @return the offsetX
     */
    public double getOffsetX() {
        return offsetX;
    }

    /**
     * @return the offsetY
     */
    public double getOffsetY() {
        return offsetY;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * {@inheritDoc}
     *
     * @return The rendered shape if the shape/text could be successfully loaded.
     *         If the gap is plain, then it returns {@code null}.
     */

    @Override
    public DrawableShape<?> getPen() {
        return renderedShape;
    }

    /**
     * Check whether this is a plain normal gap.
     * This is a gap that has no embedded text or shape and simply has a length.
     *
     * @return {@code true} iff this is a plain gap.
     */
    public boolean isPlain() {
        return getPatternType().equals(PatternType.allTypes) && rotation.equals(Angle.ZERO_DEGREES) && offsetX == 0 && offsetY == 0;
    }

    /**
     * Set a double value for the current element.
     *
     * @param groupCode the associated group code.
     * @param value     the reported value.
     * @param context   a context.
     * @return {@code true} iff the value is consumed.
     */
    @Override
    public boolean onDouble(short groupCode, double value, ReadContext context) {
        switch (groupCode) {
            case 44:
                this.offsetX = value;
                return true;
            case 45:
                this.offsetY = value;
                return true;
            case 46:
                this.scale = value;
                return true;
            case 50:
                // Group 50 is read in degrees.
                this.rotation = Angle.fromDegrees(value);
                return true;
            default:
                return false;
        }
    }

    /**
     * Set a short integral number for the current entity.
     *
     * @param groupCode The associated group code.
     * @param value     The reported value.
     * @param context
     * @return {@code true} iff the value is consumed.
     */
    @Override
    public boolean onShort(short groupCode, short value, ReadContext context) {
        switch (groupCode) {
            case 74: patternType = PatternType.fromValue(value); return true;
            case 75: shapeNumber = value; return true;
        }
        return false;
    }

    /**
     * Set an integral number for the current element.
     *
     * @param groupCode the associated group code.
     * @param value     the reported value.
     * @param context
     * @return {@code true} iff the value is consumed.
     */
    @Override
    public boolean onInt(short groupCode, int value, ReadContext context) {
        return false;
    }

    /**
     * Set a long integral number for the current element. This may refer to a handle value.
     *
     * @param groupCode the associated group code.
     * @param value     the reported value.
     * @param context
     * @return {@code true} iff the value is consumed.
     */
    @Override
    public boolean onLong(short groupCode, long value, ReadContext context) {
        return false;
    }

    /**
     * Set a string for the current element.
     *
     * @param groupCode the associated group code.
     * @param value     the reported value.
     * @param context
     * @return {@code true} iff the value is consumed.
     */
    @Override
    public boolean onString(short groupCode, String value, ReadContext context) {
        switch (groupCode) {
            case 9: text = value; return true;
            case 340:
                // Group 340 is a handle string, and handle 0 means no style. A style already read
                // is resolved at once. Otherwise a callback waits for it. The code is consumed in
                // every case.
                final Long handle = Handle.parse(value);
                if (handle != 0) {
                    final Handle obj = context.findObject(handle);
                    if (obj != null) {
                        // resolve immediately
                        textStyle = obj.getObject(TextStyle.class);
                    } else {
                        context.awaitObject(handle, new StyleRefCallback(this));
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Set a binary byte array for the current element.
     *
     * @param groupCode the associated group code.
     * @param value     the reported value.
     * @param context
     * @return {@code true} iff the value is consumed.
     */
    @Override
    public boolean onBytes(short groupCode, byte[] value, ReadContext context) {
        return false;
    }

    /**
     * Notify the element that reading is finished.
     *
     * @param context The context reference.
     * @return always {@code true}
     */
    @Override
    public boolean onEnd(ReadContext context) {
        if (!isPlain()) {
            // Non-plain elements are finished by a task that runs after the whole file is read, so
            // a style defined later in the file is available.
            context.addFinalizer(new StyleApplyTask(this, context));
        }
        return true;
    }

    /**
     * Load a pattern definition from a font resp. text style.
     *
     * @param document A reference to the owning document. It is needed to access the current style and font settings.
     */

    void resolveGlyph(Document document) {
        // A shape needs both the flag and a style. Group 75 indexes a glyph in the style's SHX
        // font. On any failure an error is logged and the rendered shape is left unchanged.
        if (patternType.contains(PatternType.EmbeddedShape) && textStyle != null) {
            final String fontName = textStyle.getResolvedFontName();
            final TextFont font = document.loadFont(fontName);
            if (font != null) {
                if (font instanceof FontContext) { // SHX
                    final ShxShape glyph = ((FontContext)font).getGlyph((int) shapeNumber);
                    if (glyph != null) {
                        renderedShape = new DrawableShape<>(glyph.getPath(false), Transforms.toMatrix3D(buildTransform()), false);
                    } else {
                        Debug.error("Didn't find shape with index %0 in font %1!", shapeNumber, fontName);
                    }
                } else if (font.isSubstitute()) {
                    Debug.error("Linetype %0 cannot be displayed correctly because it uses unknown font %1!", this, fontName);
                } else {
                    Debug.error("Found non-SHX file for font %0!", fontName);
                }
            } else {
                Debug.error("Linetype %0 cannot be displayed correctly because it uses unknown font %1!", this, fontName);
            }
        }
        // Text is laid out at height 1 and sized by the element transform. A null text is treated
        // as empty.
        if (patternType.contains(PatternType.EmbeddedText)) {
            final Text textEntity2 = new Text(document);
            textEntity2.setText(text == null ? "" : text);
            textEntity2.setStyle(textStyle);
            textEntity2.setHeight(1.0);
            final TextRun lineInfo = textEntity2.createFont(null);
            if (lineInfo.hasFragments()) {
                final Glyph[] fragments = lineInfo.getFragments();
                if (fragments != null) {
                    boolean fromTrueType = false;
                    final Path2D path = ClipUtils.newPath();
                    for (Glyph glyph : fragments) {
                        path.append(glyph.toShape(), false);
                        if (!fromTrueType) {
                            // Becomes true as soon as any glyph is TrueType, and stays true.
                            fromTrueType = glyph.isTrueType();
                        }
                    }
                    path.trimToSize();
                    // The element transform comes first, followed by the layout bounds of the text
                    // run.
                    renderedShape = new DrawableShape<>(path, Transforms.toMatrix3D(buildTransform()).multiply(lineInfo.getBounds()), fromTrueType);
                }
            }
        }
    }

    /**
     * Do some tasks before saving.
     * This implementation does nothing.
     *
     * @param changeListener
     */

    @Override
    public void visitEntity(ChangeListener changeListener) {
        // Default does nothing
    }

    @Override
    public void visitTable(CountingWriter writer) {
        writer.addDouble(49, getPatternLength());
        // The old format writes only the length. In the new format, flag value 0 omits all
        // embedded data, which gives a simple dash.
        if (writer.getTarget().isR13OrLater()) {
            final int where = patternType.getBits().toInt();
            writer.addShort(74, where);
            if (where != 0) {
                writer.addShort(75, getShapeNumber());
                writer.writeEntityRefOptional(340, getTextStyle(), false);
                writer.addDouble(46, getScale());
                writer.writeValue(50, getRotation());
                writer.addDouble(44, getOffsetX());
                writer.addDouble(45, getOffsetY());
                if (patternType.contains(PatternType.EmbeddedText)) {
                    // Group 9 is written only for embedded text.
                    writer.writeStringIfChanged(9, getText(), null);
                }
            }
        }
    }

    public void collectInfo(Collection<Node> fields, int index, boolean verbose) {
        // The index goes into every label. It is 1-based because the caller pre-increments it.
        Object[] args = new Object[1];
        args[0] = index;
        fields.add(ValueEntry.create("infLTYPEpatternLength", args, getPatternLength(), 49));
        if (verbose) {
            final StringBuilder flags = new StringBuilder();
            // Only simple elements are reported as simple. All other fields below apply to
            // embedded shapes or text.
            final boolean isSimpleElement = patternType.equals(PatternType.allTypes);
            if (isSimpleElement) {
                flags.append(I18n.getString("valLTYPE_PATTERN_TYPE_SIMPLE"));
            } else {
                if (patternType.contains(PatternType.EmbeddedShape)) {
                    flags.append(I18n.getString("valLTYPE_PATTERN_TYPE_EMBEDDED_SHAPE"));
                }
                if (patternType.contains(PatternType.EmbeddedText)) {
                    if (flags.length() >0) {
                        flags.append(I18n.getString("valFLAG_CONNECTOR"));
                    }
                    flags.append(I18n.getString("valLTYPE_PATTERN_TYPE_EMBEDDED_TEXT"));
                }
                if (patternType.contains(PatternType.AbsoluteRotation)) {
                    if (flags.length() >0) {
                        flags.append(I18n.getString("valFLAG_CONNECTOR"));
                    }
                    flags.append(I18n.getString("valLTYPE_PATTERN_TYPE_FLAG_ABSOLUTE_ROTATION"));
                }
            }
            fields.add(ValueEntry.create("infLTYPEpatternType", args, flags.toString(), 74));
            if (!isSimpleElement) {
                fields.add(ValueEntry.create("infLTYPEpatternShapeNumber", args, (Object) shapeNumber, 75));
                if (textStyle != null) {
                    fields.add(ValueEntry.create("infLTYPEpatternStyle", args, textStyle, textStyle, 340));
                }
                fields.add(ValueEntry.create("infLTYPEpatternScale", args, scale, 46));
                fields.add(ValueEntry.create("infLTYPEpatternRotation", args, getRotation(AngleUnit.Degrees), 50));
                fields.add(ValueEntry.create("infLTYPEpatternOffsetX", args, getOffsetX(), 44));
                fields.add(ValueEntry.create("infLTYPEpatternOffsetY", args, getOffsetY(), 45));
                if (patternType.contains(PatternType.EmbeddedText)) {
                    String text = getText();
                    if (text == null) text = "";
                    fields.add(ValueEntry.create("infLTYPEpatternText", args, text, 9));
                }
                fields.add(ValueEntry.create("infLTYPEpatternLoadRepresentation", args, renderedShape != null));
            }
        }
    }

    /**
     * Build a transformation matrix from the available data.
     * This is used by {@link #resolveGlyph(Document)}.
     * <p>
     * The transformations are applied in the following order:
     * <ol>
     * <li>translation
     * <li>rotation
     * <li>scale
     * </ol>
     *
     * @return a 2D-transform with the translation, rotation and scale settings at this element.
     */
    private Transform2D buildTransform() {
        return Transforms.translation2D(offsetX, offsetY).concatenate(Transforms.rotation2D(getRotation(AngleUnit.Radians))).concatenate(Transforms.uniformScale2D(scale));
    }
}
