/*
 * Models a multi-line text entity of a drawing database. It fills its properties from group-code
 * callbacks while a drawing is read, exposes them through getters and change-firing setters,
 * writes them back as group codes, and lays them out for drawing, measuring and background fills.
 * While reading, the onDouble/onShort/onString/onInt handlers fill the fields, and the background
 * colour parts collect in one deferred ColorInfo shared through the ReadContext. Once copyWith has
 * created the field workaround, every later value goes to it instead. onEnd finishes reading, and
 * field text is found by walking the extension dictionary and matching a stored number against a
 * position-weighted character sum of the text. onActivate and onDeactivate pair up to attach and
 * detach the style and listeners.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DatabaseHandler;
import unnamed.Quaternion;

import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BoundingBox;
import unnamed.AffineTransform3D;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Vec3;
import unnamed.Point3;
import unnamed.EnumFlags;
import unnamed.Transforms;
import unnamed.Transform3D;
import unnamed.Point32;

/**
 * An MTEXT entity.
 */
public class MTextEntity extends AcadEntity<MTextEntity> implements MTextSource, TextSplitter, TextStyleSink
{

    /**
     * Dictionary keys which are known and need no warning.
     */
    private static final List<String> dictionaryKeys = unnamed.Collections2.listOf("ACAD_FIELD",
            "AcDbContextDataManager", "TC_OPTIONAL_DATA", "TC_EXTENDED_DATA");

    /**
     * The insertion point
     * ++GroupCodes 10/20/30++
     */
    /*package*/ final Vector3 insertionPoint = new Vector3();
    /**
     * The height of the text
     * ++GroupCode 40++
     */
    private double nominalHeight;
    /**
     * The width of the reference rectangle
     * ++GroupCode 41++
     */
    /*package*/ double referenceRectangleWidth;
    /**
     * The attachment point of the MTEXT
     * ++GroupCode 71++
     */
    AttachmentPoint attachmentPosition = AttachmentPoint.TopLeft;
    /**
     * The direction this text is flowing.
     * ++GroupCode 72++
     */
    private DrawingDirection drawingDirection = DrawingDirection.ByStyle;
    /**
     * The text value
     * ++GroupCode 1/3++
     */
    private String text;
    /**
     * The text style
     * ++GroupCode 7++
     */
    TextStyle style;
    /**
     * Direction of the entity's cap line
     * ++Group Code 11++
     */
    /*package*/ Point32 xAxisDirection = null;
    /**
     * Quaternion angle
     * ++GroupCode 50++
     */
    private unnamed.Angle rotationAngle;
    /**
     * Horizontal size, not used
     * ++GroupCode 42++
     */
    /*package*/ double horizontalSize;
    /**
     * Vertical size, not used
     * ++GroupCode 43++
     */
    /*package*/ double verticalSize;
    /**
     * The type of line spacing
     * ++GroupCode 73++
     */
    private LineSpacingStyle lineSpacing = LineSpacingStyle.AtLeast;
    /**
     * The line spacing factor
     * ++GroupCode 44++
     */
    private double lineSpacingFactor = 1;
    /**
     * The height of the reference rectangle
     * ++GroupCode 46++
     */
    /*package*/ double referenceRectangleHeight;
    /**
     * The background fill information
     */
    private BackgroundFill backgroundFill;
    /**
     * The field workaround data.
     */
    private ColumnInfo fieldWorkaround;

    /**
     * Gets the background fill object, creating it if necessary.
     *
     * @return the background fill
     */
    final BackgroundFill ensureBackgroundFill()
    {
        // Created lazily, so an entity without background codes keeps a null fill; visitTable,
        // collect and layoutShapes each skip a null fill.
        if (backgroundFill == null)
        {
            backgroundFill = new BackgroundFill();
            // A forwarding listener is hooked up only when the entity is already active and the
            // document is live-editable. onActivate covers fills that exist before activation, so
            // this branch handles fills created afterwards.
            if (isActivated())
            {
                if (getDocument().isReadForLiveEditing())
                    backgroundFill.addChangeListener(getForwardingListener());
            }
        }
        return backgroundFill;
    }

    // =======================================================================
    // Creators
    // =======================================================================

    /**
     * Creates a new Meta text entity using the default text style of the supplied document
     *
     * @param doc the document to create for
     */
    public MTextEntity(de.torrino.autocad.Document doc)
    {
        // Delegates with the document's standard style, so the new entity takes its document from
        // that style.
        this(doc.getStandardStyle());
    }

    /**
     * Creates a new Meta text entity with the supplied text style
     *
     * @param textStyle the text style
     */
    public MTextEntity(TextStyle textStyle)
    {
        // The document comes from the style, so with this constructor the entity and its style
        // share a document.
        super(textStyle.getDocument());
        // Rotation starts at zero, so getXAxisDirection yields (1, 0, 0) until a direction or
        // another angle is set.
        rotationAngle = unnamed.Angle.ZERO_DEGREES;
        style = textStyle;
    }

    @Override
    protected void copyFrom(DbObject<?> mate, CopyContext context)
    {
        // The base class copies the common state first. The cast requires mate to be an
        // MTextEntity; any other type throws ClassCastException.
        super.copyFrom(mate, context);
        MTextEntity other = (MTextEntity) mate;
        // insertionPoint is final, so its coordinates are copied into the existing object instead
        // of replacing it.
        insertionPoint.set(other.insertionPoint);
        nominalHeight = other.nominalHeight;
        referenceRectangleWidth = other.referenceRectangleWidth;
        attachmentPosition = other.attachmentPosition;
        drawingDirection = other.drawingDirection;
        text = other.text;
        // The style is resolved through the copy context rather than shared, so the copy refers to
        // the style that is valid in its target.
        style = other.style.resolve(context);
        // Parts that have their own state get fresh instances, so later edits on the copy do not
        // reach the source; null stays null.
        xAxisDirection = other.xAxisDirection != null ? new Point32(other.xAxisDirection) : null;
        rotationAngle = other.rotationAngle;
        horizontalSize = other.horizontalSize;
        verticalSize = other.verticalSize;
        lineSpacing = other.lineSpacing;
        lineSpacingFactor = other.lineSpacingFactor;
        backgroundFill = other.backgroundFill != null ? new BackgroundFill(other.backgroundFill) : null;
        // The workaround copy is bound to this entity as its owner, not to the source entity.
        fieldWorkaround = other.fieldWorkaround != null ? new ColumnInfo(this, other.fieldWorkaround) : null;
    }

    protected MTextEntity createInstance(de.torrino.autocad.Document forDocument)
    {
        // Used by newCopy to build an empty instance with the target document's standard style,
        // which copyFrom then fills.
        return new MTextEntity(forDocument);
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion version)
    {
        return false;
    }

    // =======================================================================
    // Setters
    // =======================================================================

    @Override
    public boolean onDouble(short groupCode, double doubleValue, unnamed.ReadContext buf)
    {
        // Once copyWith has created the workaround, every double value is routed to it and none
        // reaches the fields below. The same guard opens the long, byte, short, string and int
        // handlers.
        if (fieldWorkaround != null) return fieldWorkaround.onDouble(groupCode, doubleValue, buf);
        switch (groupCode)
        {
            case 10:
            case 20:
            case 30:
            {
                // setCodeValue picks the coordinate from the group code, so 10, 20 and 30 may
                // arrive in any order.
                setCodeValue(insertionPoint, groupCode, doubleValue);
                return true;
            }
            case 11:
            case 21:
            case 31:
            {
                // The direction object is created on the first of 11/21/31. Until then it stays
                // null, which makes getXAxisDirection fall back to the rotation angle.
                if (xAxisDirection == null) xAxisDirection = new Point32();
                xAxisDirection.setCoordinate(Coords.axisOf(groupCode), doubleValue);
                return true;
            }
            case 40:
            {
                nominalHeight = doubleValue;
                return true;
            }
            case 41:
            {
                referenceRectangleWidth = doubleValue;
                return true;
            }
            case 42:
            {
                horizontalSize = doubleValue;
                return true;
            }
            case 43:
            {
                verticalSize = doubleValue;
                return true;
            }
            case 44:
            {
                lineSpacingFactor = doubleValue;
                return true;
            }
            case 45:
            {
                // Code 45 creates the fill object even if code 90 has not been read yet.
                ensureBackgroundFill().fillBoxScale = doubleValue;
                return true;
            }
            case 46:
            {
                referenceRectangleHeight = doubleValue;
                return true;
            }
            case 50:
            {
                // The angle is stored in degrees. For example, 90 gives an x axis of (0, 1, 0)
                // through getXAxisDirection when no code 11 was read.
                rotationAngle = unnamed.Angle.fromDegrees(doubleValue);
                return true;
            }
            default:
            {
                // Codes not handled here go to the base class, and its result is returned.
                return super.onDouble(groupCode, doubleValue, buf);
            }
        }
    }

    @Override
    public boolean onShort(short groupCode, short shortValue, unnamed.ReadContext buf)
    {
        if (fieldWorkaround != null) return fieldWorkaround.onShort(groupCode, shortValue, buf);
        switch (groupCode)
        {
            case 63:
                // Codes 63, 421, 430 and 441 each fill one part of a single ColorInfo kept in the
                // read context under this entity and this key. Whichever code arrives first
                // creates and registers it, so the key must be spelled identically in every
                // handler.
                ColorInfo fillColorInfo = (ColorInfo) buf.getDeferred(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                if (fillColorInfo == null)
                {
                    fillColorInfo = new ColorInfo(this);
                    buf.defer(this, "AC.MTEXT.BACKGROUDN.colorIndex", fillColorInfo);
                }
                fillColorInfo.shortCode = shortValue;
                return true;
            case 71:
                // Unrecognised codes fall back to TopLeft.
                attachmentPosition = AttachmentPoint.fromCode(shortValue, AttachmentPoint.TopLeft);
                return true;
            case 72:
                // An unknown code becomes LeftToRight, not ByStyle, which is the field's initial
                // value.
                drawingDirection = DrawingDirection.fromCodeOrDefault(shortValue, DrawingDirection.LeftToRight);
                return true;
            case 73:
                // Unknown codes become AtLeast, the same as the initial value.
                lineSpacing = LineSpacingStyle.fromCodeOrDefault(shortValue, LineSpacingStyle.AtLeast);
                return true;
            default:
                return super.onShort(groupCode, shortValue, buf);
        }
    }

    @Override
    public boolean onString(short groupCode, String stringValue, unnamed.ReadContext buf)
    {
        if (fieldWorkaround != null) return fieldWorkaround.onString(groupCode, stringValue, buf);
        switch (groupCode)
        {
            // Codes 1 and 3 carry chunks of one long text, appended in arrival order; for example,
            // chunks "Hel" then "lo" give "Hello". The first chunk replaces the null start value.
            case 1:
            case 3:
                // Note: may be called multiple times!
                if (text != null)
                    text += stringValue;
                else
                    text = stringValue;
                return true;
            case 7:
                // The name is trimmed before lookup, so blanks around it in the file do not
                // prevent a match.
                style = getDocument().lookupStyle(stringValue.trim());
                return true;
            case 430:
                // Stores the colour book name in the shared deferred ColorInfo.
                ColorInfo fillColorInfo = (ColorInfo) buf.getDeferred(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                if (fillColorInfo == null)
                {
                    fillColorInfo = new ColorInfo(this);
                    buf.defer(this, "AC.MTEXT.BACKGROUDN.colorIndex", fillColorInfo);
                }
                fillColorInfo.textValue = stringValue;
                return true;
            default:
                return super.onString(groupCode, stringValue, buf);
        }
    }

    @Override
    public boolean onInt(short groupCode, int intValue, unnamed.ReadContext buf)
    {
        if (fieldWorkaround != null) return fieldWorkaround.onInt(groupCode, intValue, buf);
        switch (groupCode)
        {
            case 90:
                // Code 90 sets the fill flags and creates the fill object on first use.
                ensureBackgroundFill().fillSetting = MTextBackground.ofCode(intValue);
                return true;
            case 421:
                // 421 is taken as the background colour only inside the AcDbMText section.
                // Elsewhere the break hands it to the base class.
                if ("AcDbMText".equals(buf.getSectionName()))
                {
                    ColorInfo fillColorInfo = (ColorInfo) buf.getDeferred(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                    if (fillColorInfo == null)
                    {
                        fillColorInfo = new ColorInfo(this);
                        buf.defer(this, "AC.MTEXT.BACKGROUDN.colorIndex", fillColorInfo);
                    }
                    fillColorInfo.intValue = intValue;
                    return true;
                }
                break;
            case 441:
                // Code 441 holds the colour flags; visitTable writes them back only when they
                // differ from 255.
                ColorInfo fillColorInfo = (ColorInfo) buf.getDeferred(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                if (fillColorInfo == null)
                {
                    fillColorInfo = new ColorInfo(this);
                    buf.defer(this, "AC.MTEXT.BACKGROUDN.colorIndex", fillColorInfo);
                }
                fillColorInfo.flags = intValue;
                return true;
        }
        return super.onInt(groupCode, intValue, buf);
    }

    @Override
    public boolean onLong(short groupCode, long longValue, unnamed.ReadContext buf)
    {
        // Long and byte values have no MTEXT meaning of their own. They go to the workaround if
        // one is open, otherwise to the base class.
        if (fieldWorkaround != null) return fieldWorkaround.onLong(groupCode, longValue, buf);
        return super.onLong(groupCode, longValue, buf);
    }

    @Override
    public boolean onBytes(short groupCode, byte[] bytesValue, unnamed.ReadContext buf)
    {
        if (fieldWorkaround != null) return fieldWorkaround.onBytes(groupCode, bytesValue, buf);
        return super.onBytes(groupCode, bytesValue, buf);
    }

    @Override
    public PropertyCopier copyWith(unnamed.ReadContext buf)
    {
        // The first call opens the field workaround and returns this entity as the copier, so the
        // following values land in the workaround through the handlers' guards. Any later call is
        // handled by the base class.
        if (fieldWorkaround == null)
        {
            fieldWorkaround = new ColumnInfo(this);
            return this;
        }
        return super.copyWith(buf);
    }

    // =======================================================================
    // Accept
    // =======================================================================

    @Override
    public <S> void accept(EntityTypes<S> visitor, S data)
    {
        // Double dispatch: the visitor picks its MTEXT overload from the static type of this.
        visitor.visit(this, data);
    }

    @Override
    public void render(EntityVisitor target)
    {
        target.visit(this);
    }

    // =======================================================================
    // Properties
    // =======================================================================

    /**
     * Gets the insertion point of this entity
     * ++GroupCodes 10/20/30++
     *
     * @return the point to insert
     */
    public Point2 getInsertionPoint()
    {
        return insertionPoint;
    }

    /**
     * Sets the insertion point of this entity
     *
     * @param point the insertion point
     */
    public void setInsertionPoint(Point2 point)
    {
        // Equality is checked in 2D only; a call that changes neither X nor Y leaves the point
        // alone and fires no event.
        if (!Transforms.equals2D(point, insertionPoint))
        {
            // The old value must be copied before set, because insertionPoint is changed in place
            // and would otherwise report the new coordinates as the old ones.
            Point3 pOld = new Point3(insertionPoint);
            insertionPoint.set(point);
            firePropertyChange("AC.MTEXT.insertionPoint", pOld, point);
        }
    }

    /**
     * The height of the text
     * ++GroupCode 40++
     */
    @Override
    public double getTextHeight()
    {
        return nominalHeight;
    }

    /**
     * Sets the nominal height of the text
     *
     * @param nominalHeight the height to set
     */
    public void setNominalHeight(double nominalHeight)
    {
        // This setter and the ones like it fire a change event only on an actual change; an equal
        // value is ignored.
        if (nominalHeight != this.nominalHeight)
        {
            double nOld = this.nominalHeight;
            this.nominalHeight = nominalHeight;
            firePropertyChange("AC.MTEXT.nominalHeight", nOld, nominalHeight);
        }
    }

    /**
     * The width of the reference rectangle
     * ++GroupCode 41++
     */
    @Override
    public double getReferenceRectangleWidth()
    {
        return referenceRectangleWidth;
    }

    public void setReferenceRectangleWidth(double referenceRectangleWidth)
    {
        if (referenceRectangleWidth != this.referenceRectangleWidth)
        {
            double wOld = this.referenceRectangleWidth;
            this.referenceRectangleWidth = referenceRectangleWidth;
            firePropertyChange("AC.MTEXT.referenceRectangleWidth", wOld, referenceRectangleWidth);
        }
    }

    /**
     * The height of the reference rectangle
     * ++GroupCode 46++
     */
    public double getReferenceRectangleHeight()
    {
        return referenceRectangleHeight;
    }

    public void setReferenceRectangleHeight(double h)
    {
        if (h != referenceRectangleHeight)
        {
            double hOld = referenceRectangleHeight;
            referenceRectangleHeight = h;
            firePropertyChange("AC.MTEXT.referenceRectangleHeight", hOld, h);
        }
    }

    /**
     * The attachment point of the MTEXT
     * ++GroupCode 71++
     */
    @Override
    public AttachmentPoint getAttachmentPosition()
    {
        return attachmentPosition;
    }

    /**
     * Sets where the reference point of the text is in relation to the text
     *
     * @param attachmentPosition the position to set
     */
    public void setAttachmentPosition(AttachmentPoint attachmentPosition)
    {
        if (attachmentPosition != this.attachmentPosition)
        {
            AttachmentPoint aOld = this.attachmentPosition;
            this.attachmentPosition = attachmentPosition;
            firePropertyChange("AC.MTEXT.attachmentPosition", aOld, attachmentPosition);
        }
    }

    /**
     * The direction this text is flowing.
     * ++GroupCode 72++
     */
    @Override
    public DrawingDirection getDrawingDirection()
    {
        return drawingDirection;
    }

    /**
     * Sets the direction of the text flow
     *
     * @param drawingDirection the direction to set
     */
    public void setDrawingDirection(DrawingDirection drawingDirection)
    {
        if (drawingDirection != this.drawingDirection)
        {
            DrawingDirection dOld = this.drawingDirection;
            this.drawingDirection = drawingDirection;
            firePropertyChange("AC.MTEXT.drawingDirection", dOld, drawingDirection);
        }
    }

    @Override
    public de.torrino.autocad.Document getDrawing()
    {
        return getDocument();
    }

    /**
     * Gets the text string
     *
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * Field text replaces the plain text only when an MText or MText2008 record's value matches
     * the checksum of the raw text, or when the record comes from the ColumnInfo fallback. In
     * every other case the stored text is returned.
     */
    @Override
    public String getFieldAwareText()
    {
        // Do we have a field record?
        FieldInfo fieldInfo = findFieldInfo();
        // With no matching dictionary record, the plain text is returned.
        if (fieldInfo != null)
        {
            switch (fieldInfo.getType())
            {
                // For these records, getHeight holds the stored code-40 number. It is compared
                // with the weighted character sum of the raw text for this drawing version; for
                // example, raw "AB" gives 65*1 + 66*2 = 197.
                case MText:
                case MText2008:
                {
                    // Do the values match within error?
                    if (approximatelyEqual(fieldInfo.getHeight(), computeTextValue(getRawText(), getVersion())))
                    {
                        // OK. Field value matches -> load the field text
                        return fieldInfo.getText();
                    }
                    // On a mismatch the switch is left and the plain text is returned.
                    break;
                }
                // Workaround records come from the escape scan in findFieldInfo and carry the
                // escaped raw text.
                case FieldWorkaround:
                {
                    // We always trust this
                    return fieldInfo.getText();
                }
            }
        }
        // return text as is
        return getText();
    }

    /**
     * Sets the text string
     *
     * @param text the text to set
     */
    public void setText(String text)
    {
        // text must not be null, because equals is called on it.
        if (!text.equals(this.text))
        {
            String sOld = this.text;
            this.text = text;
            firePropertyChange("AC.MTEXT.text", sOld, text);
        }
    }

    @Override
    public void setStyle(TextStyle style)
    {
        if (style != this.style)
        {
            TextStyle sOld = this.style;
            // The old style is detached before the new one is attached, keeping the attachment in
            // step with the style field.
            detach(sOld);
            this.style = style;
            attach(style);
            firePropertyChange("AC.STYLE", sOld, style);
        }
    }

    /**
     * Direction of the entity's cap line
     * ++Group Code 11++
     */
    public Vec3 getXAxisDirection()
    {
        // Without an explicit direction, the axis is derived from the rotation angle; for example,
        // 30 degrees gives (0.866, 0.5, 0). A new object is built on each such call.
        if (xAxisDirection == null)
        {
            unnamed.Angle angle = getRotationAngle();
            return new Point32(angle.cos(), angle.sin(), 0.0);
        }
        return xAxisDirection;
    }

    /**
     * Sets the X axis' direction
     *
     * @param xAxisDirection the direction to set. {@code null} means "get from rotation angle"
     */
    public void setXAxisDirection(Vec3 xAxisDirection)
    {
        if (!Transforms.equals3D(xAxisDirection, this.xAxisDirection))
        {
            Point32 vOld = this.xAxisDirection;
            // The input is copied and normalised, so (3, 4, 0) is stored as (0.6, 0.8, 0). Null
            // clears the direction so that the rotation angle takes over.
            this.xAxisDirection = xAxisDirection == null ? null : new Point32(xAxisDirection);
            if (this.xAxisDirection != null)
                this.xAxisDirection.normalizeInPlace();
            firePropertyChange("AC.MTEXT.xAxisDirection", vOld, this.xAxisDirection);
        }
    }

    /**
     * Gets the rotation angle.
     */
    public unnamed.Angle getRotationAngle()
    {
        return rotationAngle;
    }

    /**
     * Sets the rotation angle
     *
     * @param rotationAngle the rotation angle to set
     */
    public void setRotationAngle(unnamed.Angle rotationAngle)
    {
        // rotationAngle must not be null, because equals is called on it.
        if (!rotationAngle.equals(this.rotationAngle))
        {
            unnamed.Angle oldAngle = this.rotationAngle;
            this.rotationAngle = rotationAngle;
            firePropertyChange("AC.MTEXT.rotationAngle", oldAngle, this.rotationAngle);
        }
    }

    /**
     * Horizontal size, not used
     * ++GroupCode 42++
     */
    public double getHorizontalSize()
    {
        return horizontalSize;
    }

    public void setHorizontalSize(double horizontalSize)
    {
        // Unlike most setters here, this one fires no change event.
        this.horizontalSize = horizontalSize;
    }

    /**
     * Vertical size, not used
     * ++GroupCode 43++
     */
    public double getVerticalSize()
    {
        return verticalSize;
    }

    public void setVerticalSize(double verticalSize)
    {
        this.verticalSize = verticalSize;
    }

    /**
     * The type of line spacing
     * ++GroupCode 73++
     */
    @Override
    public LineSpacingStyle getSpacingStyle()
    {
        return lineSpacing;
    }

    /**
     * Sets the line spacing style
     *
     * @param lineSpacing the line spacing to set
     */
    public void setLineSpacing(LineSpacingStyle lineSpacing)
    {
        if (lineSpacing != this.lineSpacing)
        {
            LineSpacingStyle lOld = this.lineSpacing;
            this.lineSpacing = lineSpacing;
            firePropertyChange("AC.MTEXT.lineSpacing", lOld, lineSpacing);
        }
    }

    /**
     * The line spacing factor
     * ++GroupCode 44++
     */
    @Override
    public double getLineSpacingFactor()
    {
        return lineSpacingFactor;
    }

    public void setLineSpacingFactor(double lineSpacingFactor)
    {
        if (lineSpacingFactor != this.lineSpacingFactor)
        {
            double fOld = this.lineSpacingFactor;
            this.lineSpacingFactor = lineSpacingFactor;
            firePropertyChange("AC.MTEXT.lineSpacingFactor", fOld, lineSpacingFactor);
        }
    }

    /**
     * Gets the background fill info, creating it if necessary.
     */
    public BackgroundFill getBackgroundFill()
    {
        // Uses the same lazy creation and listener rule as ensureBackgroundFill. Once this has
        // run, the fill is no longer null, so visitTable writes a fill block for this entity.
        if (backgroundFill == null)
        {
            backgroundFill = new BackgroundFill();
            if (isActivated())
            {
                if (getDocument().isReadForLiveEditing())
                    backgroundFill.addChangeListener(getForwardingListener());
            }
        }
        return backgroundFill;
    }

    /**
     * Ensures that a field workaround starts here
     *
     * @return the workaround
     */
    public ColumnInfo ensureFieldWorkaround()
    {
        // Created lazily like the fill. Once it exists, the read handlers route all further values
        // to it, and visitTable writes it after the background block.
        if (fieldWorkaround == null)
        {
            fieldWorkaround = new ColumnInfo(this);
            if (isActivated())
            {
                if (getDocument().isReadForLiveEditing())
                    fieldWorkaround.addChangeListener(getForwardingListener());
            }
        }
        return fieldWorkaround;
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbMText";
    }

    // =======================================================================
    // Listener
    // =======================================================================

    @Override
    public void visitEntity(unnamed.ChangeListener listener)
    {
        // The workaround is visited after the base entity, so the listener also reaches its state.
        super.visitEntity(listener);
        if (fieldWorkaround != null)
            fieldWorkaround.visitEntity(listener);
    }

    // =======================================================================
    // Writing
    // =======================================================================

    /**
     * Writes this entry to the supplied writer
     *
     * @param out the output
     */
    @Override
    public void visitTable(unnamed.CountingWriter out)
    {
        // Only the newer format can hold MTEXT; older documents get an error log and no output.
        if (getDocument().isNewFormat())
        {
            // The common entity part is written before the MTEXT codes.
            writeNamedEntity(out, true);
            out.writePoint3d(10, getInsertionPoint());
            out.addDouble(40, getTextHeight());
            out.addDouble(41, getReferenceRectangleWidth());
            // Code 46 is written only for versions from REFERENCE_HEIGHT on.
            if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.REFERENCE_HEIGHT))
                // We have the height control code
                out.addDouble(46, getReferenceRectangleHeight());
            out.addShort(71, getAttachmentPosition().getCode());
            out.addShort(72, getDrawingDirection().getCode());
            // writeLongString gets both codes so it can split the text. onString appends chunks of
            // either code, so the split reads back as the same string.
            writeLongString(out, 1, 3, getText());
            writeUpwardDir(out);
            // Code 7 is omitted for the standard style; when reading, an absent code 7 leaves the
            // style given at construction.
            if (!style.isStandard())
                out.addString(7, style.getEntryName());
            // The IfChanged writes omit values equal to the given default.
            out.writePoint3dIfChanged(210, getUpwardDir(), Vec3.UNIT_Z);
            // getXAxisDirection falls back to the rotation angle, so with zero rotation and no
            // stored direction the value equals UNIT_X and code 11 is omitted.
            out.writePoint3dIfChanged(11, getXAxisDirection(), Vec3.UNIT_X);
            out.writeDoubleIfChanged(42, getHorizontalSize(), 0.0);
            out.writeDoubleIfChanged(43, getVerticalSize(), 0.0);
            out.writeValueIfChanged(50, getRotationAngle(), 0.0);
            out.addShort(73, getSpacingStyle().getCode());
            out.addDouble(44, getLineSpacingFactor());
            // The fill block is written only when a fill object exists. Colour codes follow only
            // if the UsesColor flag is set and a colour is present.
            if (backgroundFill != null)
            {
                BackgroundFill bf = backgroundFill;
                out.writeEnumBitmask(90, bf.fillSetting);
                if (bf.fillSetting.contains(MTextBackground.UsesColor))
                {
                    Colour colour = bf.getColor();
                    if (colour != null)
                    {
                        switch (colour.getKind())
                        {
                            // Indexed, true and book colours write their short index as 63. True
                            // and book colours add 421, and book colours also add the name as 430,
                            // matching the parts the read handlers collect.
                            case IndexedColor:
                                out.addShort(63, colour.getShortIndex());
                                break;
                            case TrueColor:
                                out.addShort(63, colour.getShortIndex());
                                out.addInt(421, colour.getColorIndex());
                                break;
                            case ColorBookColor:
                                out.addShort(63, colour.getShortIndex());
                                out.addInt(421, colour.getColorIndex());
                                String bookName = colour.getName();
                                assert bookName != null;
                                out.addString(430, bookName);
                                break;
                            // ByLayer and ByBlock are encoded as the fixed indices 256 and 0.
                            case ByLayer:
                                out.addShort(63, 256);
                                break;
                            case ByBlock:
                                out.addShort(63, 0);
                                break;
                            case ByEntity:
                                // ByEntity has no encoding here; it is logged and no 63 is
                                // written, while 45 and 441 still follow.
                                Debug.warn("No color for MTEXT background fill!");
                                break;
                        }
                        // 45 is omitted at scale 1.0, and 441 is omitted when the flags are 255.
                        out.writeDoubleIfChanged(45, bf.fillBoxScale, 1.0);
                        out.writeUnsignedIfChanged(441, colour.getFlags(), 255);
                    }
                }
            }
            // Write our field workaround if we have one
            if (fieldWorkaround != null) fieldWorkaround.visitTable(out);

            // Write all residual tags
            writeExtras(out);
        }
        else
        {
            Debug.error("Cannot write MTEXT to pre-R13 file!");
        }
    }

    // =======================================================================
    // Rendering
    // =======================================================================

    @Override
    public void drawWithMode(BoundingBox target, Transform3D globalTransform, de.torrino.autocad.ReferenceLoadMode mode)
    {
        // The layout is built with a null font source; the mode argument plays no part.
        TextRun renderer = createFont(null);
        renderer.draw(target, globalTransform);
    }

    // =======================================================================
    // for ReadableEntity
    // =======================================================================

    @Override
    public void collect(Collection values)
    {
        super.collect(values);
        // Each entry records the group codes it comes from; the text lists both 1 and 3.
        values.add(ValueEntry.create("infMTEXTtext", text, new int[]{1, 3}));
        // The field text is listed only when findFieldText finds one.
        String fieldText = findFieldText();
        if (fieldText != null)
            values.add(ValueEntry.create("infMTEXTextText", fieldText));
        values.add(ValueEntry.create("infMTEXTstyle", style.getEntryName(), style, 7));
        values.add(ValueEntry.create("infMTEXTinsertPoint", insertionPoint, 10));
        if (xAxisDirection != null)
            values.add(ValueEntry.create("infMTEXTxAxisDir", xAxisDirection, 11));
        values.add(ValueEntry.create("infMTEXTinitHeight", nominalHeight, new int[]{40}));
        values.add(ValueEntry.create("infMTEXTrefWidth", referenceRectangleWidth, new int[]{41}));
        values.add(ValueEntry.create("infMTEXTrefHeight", referenceRectangleHeight, new int[]{46}));
        values.add(ValueEntry.create("infMTEXTattach", attachmentPosition.getDisplayName(), new int[]{71}));
        values.add(ValueEntry.create("infMTEXTdrawDir", drawingDirection.getDisplayName(), new int[]{72}));
        // Horizontal and vertical sizes are listed only when non-zero.
        if (horizontalSize != 0)
            values.add(ValueEntry.create("infMTEXThorSize", horizontalSize, new int[]{42}));
        if (verticalSize != 0)
            values.add(ValueEntry.create("infMTEXTverSize", verticalSize, new int[]{43}));
        values.add(ValueEntry.create("infMTEXTrotation", rotationAngle, new int[]{50}));
        values.add(ValueEntry.create("infMTEXTspacing", lineSpacing.getLabel(), new int[]{73}));
        values.add(ValueEntry.create("infMTEXTspacingFactor", lineSpacingFactor, new int[]{44}));
        if (backgroundFill != null)
            backgroundFill.collect(values);
        if (fieldWorkaround != null)
            fieldWorkaround.collect(values);
        // Font names come from the laid-out glyphs; if tokenize returns null, this part is
        // skipped.
        Glyph[] glyphs = tokenize(null);
        if (glyphs != null)
        {
            // The TreeSet drops duplicates and sorts the names, so numbering follows sorted order:
            // glyph fonts B, A, B give A as 0 and B as 1.
            Set<String> fontNames = new TreeSet<>();
            for (Glyph glyph : glyphs)
            {
                fontNames.add(glyph.getFont().getFontName());
            }
            int fontIndex = 0;
            for (String fontName : fontNames)
            {
                values.add(ValueEntry.createPlain(de.torrino.i18n.I18n.format("infMTEXTfont", fontIndex++), fontName));
            }
        }
    }

    @Override
    public TextRun createFont(de.torrino.ac.fonts.FontSource fontSource)
    {
        // The run is built from getDisplayText, that is, from the text with formatting stripped.
        return new TextRun(this, getDisplayText(), fontSource);
    }

    @Override
    public Glyph[] tokenize(de.torrino.ac.fonts.FontSource fontSource)
    {
        // Layout is delegated to MTextLayout; collect calls this with a null font source.
        return MTextLayout.layoutMText(this, fontSource);
    }

    public FieldInfo findFieldInfo()
    {
        // Scans the extension dictionary for a field record. Without a dictionary there is nothing
        // to find, and null is returned.
        Dictionary dictionary = getXDictionary();
        if (dictionary != null)
        {
            boolean foundUnknownReactor = false;
            for (OwnerReference ownerReference : dictionary.getEntryArray())
            {
                String key = ownerReference.getName();
                // Keys such as ACAD_MTEXT_RT or ACAD_MTEXT_2008_RT name an XRecord that holds
                // field text.
                if (key.startsWith("ACAD_MTEXT_") && key.endsWith("_RT"))
                {
                    // Do we have a field container XRecord?
                    Handle containerRef = ownerReference.getOwnerRef();
                    if (containerRef != null)
                    {
                        try
                        {
                            // A ClassCastException from resolving is logged below, and the scan
                            // goes on with the next entry.
                            XRecord container = Handle.resolve(containerRef, XRecord.class);
                            if (container != null)
                            {
                                // Now read the text chunks and the double value
                                StringBuilder bb = new StringBuilder();
                                boolean hasText = false;
                                Double doubleValue = null;
                                // Code 1 entries are concatenated in order; of several code 40
                                // entries, the last one wins.
                                for (unnamed.GroupValue gv : container.getEntries())
                                {
                                    switch (gv.getGroupCode())
                                    {
                                        case 1:
                                            bb.append(gv.asString());
                                            hasText = true;
                                            break;
                                        case 40:
                                            doubleValue = gv.asDouble();
                                            break;
                                    }
                                }
                                if (hasText)
                                {
                                    // We may have found it here
                                    String fieldText = bb.toString();
                                    // A record with text but no code 40 yields nothing here, and
                                    // the scan continues.
                                    if (doubleValue != null)
                                    {
                                        FieldType fieldType;
                                        // The exact key picks the type. Other matching keys are
                                        // logged and typed Unknown, which getFieldAwareText passes
                                        // over in favour of the plain text.
                                        switch (key)
                                        {
                                            case "ACAD_MTEXT_RT":
                                                fieldType = FieldType.MText;
                                                break;
                                            case "ACAD_MTEXT_2008_RT":
                                                fieldType = FieldType.MText2008;
                                                break;
                                            default:
                                                Debug.warn("Unknown MTEXT RT: %0", key);
                                                fieldType = FieldType.Unknown;
                                                break;
                                        }
                                        // Only a record with both text and a number is returned.
                                        return new FieldInfo(fieldType, fieldText, doubleValue);
                                    }
                                }
                            }
                            else
                            {
                                Debug.warn("No XRECORD found for entry %s", key);
                            }
                        }
                        catch (ClassCastException ex)
                        {
                            Debug.error(ex);
                        }
                    }
                }
                else if ("ACAD_FIELD".equals(key))
                {
                    // An ACAD_FIELD entry switches on the escape scan below, for this entry and
                    // every later one.
                    foundUnknownReactor = true;
                }
                else if (!dictionaryKeys.contains(key))
                {
                    // Keys listed in dictionaryKeys pass silently; any other key is only logged.
                    Debug.warn("Check dictionary entry (need possible code modification): %0", key);
                }
                if (foundUnknownReactor)
                {
                    String raw = getRawText();
                    int pos = raw.indexOf('\\');
                    // The scan runs only when the raw text has a backslash and contains no "{\"
                    // group.
                    if (pos >= 0 && !raw.contains("{\\"))
                    {
                        // Text may potentially contain escapes...
                        do
                        {
                            // Looks at the character after the backslash only if one follows. A
                            // trailing backslash counts as 0 and is treated as an unknown escape.
                            char second = pos < raw.length() - 1 ? raw.charAt(pos + 1) : 0;
                            // \P, \\ and \U are passed over, and the search resumes two characters
                            // later. For example, in "a\Pb\Lc" the \P is skipped and \L ends the
                            // scan with a workaround record.
                            if (second == 'P' || second == '\\' || second == 'U')
                            {
                                // Ok, potentially avoid this
                                pos = raw.indexOf('\\', pos + 2);
                                // continue jumps to the while test, so a search returning -1 ends
                                // the scan without a result, and the outer loop goes on.
                                continue;
                            }
                            // Ok, we de facto have an "unknown" and assume (POSSIBLY WRONG) a double value
                            return new FieldInfo(FieldType.FieldWorkaround, escapeFormatText(raw), 0.0);
                        }
                        while (pos >= 0);
                    }
                }
            }
        }
        // Null when no entry produced a result.
        return null;
    }

    /**
     * Walks the dictionary like findFieldInfo, but returns the field text itself and checks the
     * stored number before accepting it.
     */
    public String findFieldText()
    {
        Dictionary dictionary = getXDictionary();
        if (dictionary != null)
        {
            boolean foundUnknownReactor = false;
            for (OwnerReference ownerReference : dictionary.getEntryArray())
            {
                String key = ownerReference.getName();
                if (key.startsWith("ACAD_MTEXT_") && key.endsWith("_RT"))
                {
                    // Do we have a field container XRecord?
                    Handle containerRef = ownerReference.getOwnerRef();
                    if (containerRef != null)
                    {
                        try
                        {
                            XRecord container = Handle.resolve(containerRef, XRecord.class);
                            if (container != null)
                            {
                                // Now read the text chunks and the double value
                                StringBuilder bb = new StringBuilder();
                                boolean hasText = false;
                                Double doubleValue = null;
                                for (unnamed.GroupValue gv : container.getEntries())
                                {
                                    switch (gv.getGroupCode())
                                    {
                                        case 1:
                                            bb.append(gv.asString());
                                            hasText = true;
                                            break;
                                        case 40:
                                            doubleValue = gv.asDouble();
                                            break;
                                    }
                                }
                                if (hasText)
                                {
                                    // We may have found it here
                                    String fieldText = bb.toString();
                                    // A record without a code 40 number is accepted as it is.
                                    if (doubleValue == null)
                                    {
                                        return fieldText;
                                    }
                                    else
                                    {
                                        // Check if we have the correct value
                                        de.torrino.autocad.DrawingVersion shadowMode = getVersion();
                                        // The stored number is compared with the weighted sum of
                                        // the entity's own text for this version.
                                        double valueInModel = computeTextValue(text, shadowMode);
                                        if (approximatelyEqual(doubleValue, valueInModel))
                                            return fieldText;
                                        // Only for exactly the RECHECK_FIELD_VALUE version is a
                                        // second try made, using the sum of the field text
                                        // instead.
                                        if (de.torrino.autocad.DrawingVersion.RECHECK_FIELD_VALUE.equals(shadowMode))
                                        {
                                            // Recompute from the field text.
                                            valueInModel = computeTextValue(fieldText, shadowMode);
                                            if (approximatelyEqual(doubleValue, valueInModel))
                                                return fieldText;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                Debug.warn("No XRECORD found for entry %s", key);
                            }
                        }
                        catch (ClassCastException ex)
                        {
                            Debug.error(ex);
                        }
                    }
                }
                else if ("ACAD_FIELD".equals(key))
                {
                    foundUnknownReactor = true;
                }
                else if (!dictionaryKeys.contains(key))
                {
                    Debug.warn("Check dictionary entry (need possible code modification): %0", key);
                }
                if (foundUnknownReactor)
                {
                    // Same escape scan as in findFieldInfo; on an unknown escape it returns the
                    // escaped raw text.
                    String raw = getRawText();
                    int pos = raw.indexOf('\\');
                    if (pos >= 0 && !raw.contains("{\\"))
                    {
                        // Text may potentially contain escapes...
                        do
                        {
                            char second = pos < raw.length() - 1 ? raw.charAt(pos + 1) : 0;
                            if (second == 'P' || second == '\\' || second == 'U')
                            {
                                // Ok, potentially avoid this
                                pos = raw.indexOf('\\', pos + 2);
                                continue;
                            }
                            // Ok, we de facto have an "unknown" and assume (POSSIBLY WRONG) a double value
                            return escapeFormatText(raw);
                        }
                        while (pos >= 0);
                    }
                }
            }
        }
        // Null when no record matched.
        return null;
    }

    /**
     * Resolves ^-notation in the given text.
     *
     * @param raw    the text to unescape
     * @param useDbl whether characters from 0x80 upwards are written as {@code \U+XXXX}
     * @return the unescaped text
     */
    private static String unescapeText(String raw, boolean useDbl)
    {
        int l = raw.length();
        StringBuilder bb = new StringBuilder(l);
        // up is true right after a caret, so the next character is read as its partner.
        boolean up = false;
        for (int i = 0; i < l; ++i)
        {
            char ch = raw.charAt(i);
            if (!up)
            {
                if (ch == '^')
                {
                    up = true;
                }
                else if (useDbl)
                {
                    // With useDbl, a character such as 'é' (0xE9) becomes \U+00E9, which changes
                    // the sum computed from the result.
                    if (ch >= 0x80)
                    {
                        // Use \\U specification
                        bb.append(String.format("\\U+%04X", (int) ch));
                    }
                    else
                    {
                        bb.append(ch);
                    }
                }
                else
                {
                    bb.append(ch);
                }
            }
            else
            {
                // Some character follows the ^
                up = false;
                // ^^ stands for a literal caret.
                if (ch == '^')
                {
                    bb.append('^');
                }
                else
                {
                    // A caret plus a character from @ to _ gives control code 0 to 31; for
                    // example, ^J gives 74 - 64 = 10. Anything else, such as ^a (33), is kept as
                    // both characters. A caret at the very end is dropped, because the loop ends
                    // with up still set.
                    int cv = ch - '@';
                    if (cv >= 0 && cv < 32)
                    {
                        bb.append((char) cv);
                    }
                    else
                    {
                        bb.append('^').append(ch);
                    }
                }
            }
        }
        return bb.toString();
    }

    static double computeTextValue(String raw, de.torrino.autocad.DrawingVersion shadowMode)
    {
        // Versions from RAW_TEXT_VALUE on sum the characters as they are. Older versions first
        // turn characters from 0x80 up into \U+XXXX sequences.
        if (shadowMode.isAtLeast(de.torrino.autocad.DrawingVersion.RAW_TEXT_VALUE))
            return computeDoubleFromRaw(raw);
        return computeDoubleFromEscaped(raw);
    }

    /**
     * Computes the weighted character sum of the escaped text.
     *
     * @param escapedText the escaped text
     * @return the sum
     */
    static double computeDoubleFromEscaped(String escapedText)
    {
        // Unescapes with \U+XXXX output, so the sum covers the ASCII form of non-ASCII characters.
        String s = unescapeText(escapedText, true);
        return computeCharSum(s);
    }

    /**
     * Computes the weighted character sum of the raw characters
     *
     * @param rawText the raw text
     * @return the sum
     */
    static double computeDoubleFromRaw(String rawText)
    {
        // Unescapes without \U conversion, so each character counts with its own code.
        String s = unescapeText(rawText, false);
        return computeCharSum(s);
    }

    private static double computeCharSum(String s)
    {
        int l = s.length();
        double sum = 0;
        for (int i = 0; i < l; ++i)
        {
            // Each character code is weighted by its 1-based position; for example, "AB" gives
            // 65*1 + 66*2 = 197. This is the number compared with the one stored in field records.
            sum += s.charAt(i) * (i + 1);
        }
        return sum;
    }

    static boolean approximatelyEqual(double a, double b)
    {
        // Exact equality also covers both values being zero, where the ratio below would divide
        // zero by zero.
        if (a == b) return true;
        double d = a - b;
        // Ratio method
        double am = Math.abs(a * b);
        // The difference is scaled by the geometric mean of the magnitudes. For example, 100 and
        // 100.0000005 give about 5e-9, below 1e-8, so they match. If exactly one value is zero,
        // the quotient is infinite and the test fails.
        double rs = d / Math.sqrt(am);
        return Math.abs(rs) < 1.0E-8;
    }

    /**
     * Gets the complete bounding region of the entity
     *
     * @param glyphs the cached glyphs array
     * @return the bounding region
     */
    @Override
    public Transform3D measure(Glyph[] glyphs)
    {
        // The glyphs are not used; the region depends only on the insertion point, the x axis and
        // the upward direction.
        return computeBoundingRegion();
    }

    /**
     * Gets the bounds of the text object, if it has a background fill mode of interest
     *
     * @param glyphs the cached glyphs array
     * @return the single bounds element.
     */
    @Override
    public Collection<TextRecord> layoutShapes(Glyph[] glyphs)
    {
        // Null means no shape. That is the result with no fill, without the UsesColor flag, with
        // Window but no TextFrame, or when the glyph bounds are not valid.
        if (backgroundFill == null)
            // No fill: return none
            return null;
        if (backgroundFill.fillSetting.contains(MTextBackground.UsesColor))
        {
            if (backgroundFill.fillSetting.contains(MTextBackground.Window) && !backgroundFill.fillSetting.contains(MTextBackground.TextFrame))
                // No fill. Nothing to do
                return null;
            // Check the glyphs.
            unnamed.BoundingBoxImpl bbi = new unnamed.BoundingBoxImpl();
            // glyphs must be non-null whenever UsesColor is set and the Window test passes.
            for (Glyph g : glyphs)
            {
                bbi.add(g.getBounds());
            }
            // The glyph box grows on each side by (fillBoxScale - 1) times the text height; scale
            // 1.5 and height 2 give a margin of 1. Before that margin is added, the width is
            // raised to at least the reference rectangle width.
            if (bbi.isValid())
            {
                // Extend the bounds.
                double bw = (backgroundFill.fillBoxScale - 1) * nominalHeight;
                Point2 min = bbi.getMin(), max = bbi.getMax();
                // The last argument is true when the TextFrame flag is absent.
                return Collections.singleton(new TextRecord(new Rectangle2D.Double(min.getX() - bw, min.getY() - bw,
                        Math.max(max.getX() - min.getX(), getReferenceRectangleWidth()) + 2 * bw,
                        max.getY() - min.getY() + 2 * bw),
                        backgroundFill.getColor(),
                        !backgroundFill.fillSetting.contains(MTextBackground.TextFrame)));
            }
        }
        return null;
    }

    public Transform3D computeBoundingRegion()
    {
        return computeBoundingRegion(getInsertionPoint(), getXAxisDirection(), getUpwardDir());
    }

    public static Transform3D computeBoundingRegion(Point2 p, Vec3 x, Vec3 z)
    {
        // Working copies leave the inputs unchanged. The third axis is z cross x, which is the y
        // axis of a right-handed frame: z=(0,0,1) and x=(1,0,0) give (0,1,0).
        Point32 v1 = new Point32(x);
        Point32 v2 = new Point32(z);
        // The cross product is taken before normalising, so only its direction matters; all three
        // axes are then scaled to unit length.
        Point32 v3 = v2.cross(v1);
        v1.normalizeInPlace();
        v3.normalizeInPlace();
        v2.normalizeInPlace();
        // The columns hold the x, y and z axes, and the last column holds the insertion point, so
        // the transform maps local text coordinates into the drawing.
        return new AffineTransform3D(
                v1.x, v3.x, v2.x, p.getX(),
                v1.y, v3.y, v2.y, p.getY(),
                v1.z, v3.z, v2.z, p.getZ());
    }

    // =======================================================================
    // Contextual
    // =======================================================================

    @Override
    public EntityType getEntityType()
    {
        return EntityTypes.MTEXT;
    }

    // =======================================================================
    // Activation and Deactivation and general stuff
    // =======================================================================

    @Override
    public boolean onEnd(unnamed.ReadContext buf)
    {
        // The repair visitor runs unless the read context accepts the SKIP_MTEXT_REPAIR target.
        if (!buf.acceptsTarget(de.torrino.autocad.DrawingVersion.SKIP_MTEXT_REPAIR))
            DatabaseHandler.VISITOR.handleEntity(this);
        // An entity read without any code 1 or 3 gets an empty text, so the escape scans and
        // checksums that call methods on the text do not meet null after reading.
        if (text == null)
            text = "";
        // The workaround is finished before the base class ends the entity.
        if (fieldWorkaround != null)
            fieldWorkaround.onEnd(buf);
        return super.onEnd(buf);
    }

    @Override
    public String getTypeName()
    {
        return "MTEXT";
    }

    @Override
    public Transform3D getDefaultTransform()
    {
        return Transform3D.IDENTITY;
    }

    public String getDisplayText()
    {
        String value = getText();
        // Formatting is stripped using the document's code page.
        return MTextLayout.stripFormatting(getDocument().getCodePage(), value);
    }

    /**
     * Returns the raw value text. The value text is unprocessed.
     */
    public String getRawText()
    {
        // Returns the same value as getText.
        return text;
    }

    @Override
    public TextStyle getTextMetrics()
    {
        return style;
    }

    @Override
    protected void onActivate()
    {
        super.onActivate();
        // The style is attached first here and detached last in onDeactivate.
        attach(style);
        // Also attach to optional items
        if (getDocument().isReadForWriting())
        {
            // The listener's key is this entity, so onDeactivate removes it by this entity.
            getDocument().getTables().getStyleTable().addListener(new TextStyleListener<>(this));
            // Forwarding listeners are added only in live-editing mode, and only for parts that
            // already exist. Parts created later get theirs in ensureBackgroundFill,
            // getBackgroundFill and ensureFieldWorkaround.
            if (getDocument().isReadForLiveEditing())
            {
                if (backgroundFill != null)
                    backgroundFill.addChangeListener(getForwardingListener());
                if (fieldWorkaround != null)
                    fieldWorkaround.addChangeListener(getForwardingListener());
            }
        }
    }

    @Override
    protected void onDeactivate()
    {
        // Detach optional items
        if (getDocument().isReadForWriting())
        {
            // Removal mirrors onActivate under the same document modes, so listeners are removed
            // in the modes where they were added.
            getDocument().getTables().getStyleTable().removeListenersOf(this);
            if (getDocument().isReadForLiveEditing())
            {
                if (backgroundFill != null)
                    backgroundFill.removeChangeListener(getForwardingListener());
                if (fieldWorkaround != null)
                    fieldWorkaround.removeChangeListener(getForwardingListener());
            }
        }
        // Detaching the style and calling the base class come last, reversing the order of
        // onActivate.
        detach(style);
        super.onDeactivate();
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        // Adds the Text flag to the default keys, since this entity carries text content.
        return getDefaultKeys().with(PrivacyLeakFlags.Text);
    }

    /**
     * Escapes backslashes and curly braces in the given text.
     *
     * @param raw the values value text
     * @return the escaped format string
     */
    public static String escapeFormatText(String raw)
    {
        StringCharacterIterator it = new StringCharacterIterator(raw);
        // A capacity of twice the length fits the worst case, where every character gets escaped.
        StringBuilder bb = new StringBuilder(2 * raw.length());
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next())
        {
            switch (ch)
            {
                case '\\':
                case '{':
                case '}':
                    // Each backslash or brace gets a leading backslash, so a{b}\c becomes
                    // a\{b\}\\c.
                    bb.append('\\').append(ch);
                    break;
                default:
                    bb.append(ch);
                    break;
            }
        }
        return bb.toString();
    }

    @Override
    protected MTextEntity newCopy(de.torrino.autocad.Document document)
    {
        // Returns an empty entity for the target document, using that document's standard style.
        return createInstance(document);
    }
}
