/*
 * Models a multi-line text entity of a DXF drawing: it takes in DXF groups while a file is read,
 * holds position, size, layout and style values whose setters fire property-change events, and
 * writes the values back as groups for R13 and newer files. Optional background-fill and column
 * settings live in nested objects that are created on first need. Once column settings exist,
 * every incoming group is handed to them, which is how the embedded column block is parsed.
 * Background color parts that arrive in separate groups are gathered in a resolver registered with
 * the read state and joined into one color when it runs. Long text stored in extension-dictionary
 * XRECORDs is recovered by comparing a position-weighted character checksum with the entity's own
 * text.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Enums;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * A complex text object.
 */
public class AcMText extends AcEntity<AcMText> implements MText, ProtoTextProvider, TextStyleUser {

	/**
	 * Extension-dictionary entry names that both round-trip lookups pass over without a warning.
	 * Any other name that is neither an ACAD_MTEXT_..._RT record nor ACAD_FIELD is logged as an
	 * entry to check.
	 */
	private static final List<String> IGNORED_DICTIONARY_ENTRIES = Types.asList(
			"ACAD_FIELD",
			"AcDbContextDataManager",
			"TC_OPTIONAL_DATA", "TC_EXTENDED_DATA");
	/**
	 * Dictionary key whose XRECORD getRoundTripText types as RoundTrip.MText; the ..._2008_RT key
	 * below maps to MText2008. Other names with the same prefix and suffix are still read, but
	 * they are typed Unknown.
	 */
	public static final String XDICT_KEY_ROUNDTRIP_XTEXT = "ACAD_MTEXT_RT";
	public static final String XDICT_KEY_ROUNDTRIP_XTEXT_2008 = "ACAD_MTEXT_2008_RT";

	public static final String ENTITY_TYPE = "MTEXT";
	public static final String AUTOCAD_CLASS_NAME = "AcDbMText";

	/**
	 * Property names passed to firePropertyChange by the setters below, so that listeners on the
	 * entity can tell which value changed.
	 */
	public static final String PROPERTY_INSERTION_POINT = "AC.MTEXT.insertionPoint";
	public static final String PROPERTY_NOMINAL_HEIGHT = "AC.MTEXT.nominalHeight";
	public static final String PROPERTY_REFERENCE_RECTANGLE_WIDTH = "AC.MTEXT.referenceRectangleWidth";
	public static final String PROPERTY_ATTACHMENT_POSITION = "AC.MTEXT.attachmentPosition";
	public static final String PROPERTY_DRAWING_DIRECTION = "AC.MTEXT.drawingDirection";
	public static final String PROPERTY_TEXT = "AC.MTEXT.text";
	public static final String PROPERTY_X_AXIS_DIRECTION = "AC.MTEXT.xAxisDirection";
	public static final String PROPERTY_ROTATION_ANGLE = "AC.MTEXT.rotationAngle";
	public static final String PROPERTY_LINE_SPACING = "AC.MTEXT.lineSpacing";
	public static final String PROPERTY_LINE_SPACING_FACTOR = "AC.MTEXT.lineSpacingFactor";

	public static final String PROPERTY_REFERENCE_RECTANGLE_HEIGHT = "AC.MTEXT.referenceRectangleHeight";

    /**
     * This point is changed in place by the setters, by reading and by translate, and is never
     * replaced, so the reference returned by getInsertionPoint shows later changes too.
     */
    @NotNull
	private final Point3D insertionPoint = new Point3D();
	private double nominalHeight;
	private double referenceRectangleWidth;
	@NotNull
	private Attachment attachmentPosition = Attachment.TopLeft;
	/**
	 * New objects start as ByStyle, but reading an unknown group 72 value falls back to
	 * LeftToRight instead.
	 */
	@NotNull
	private FlowDirection flowDirection = FlowDirection.ByStyle;

	/**
	 * Stays null until groups 1 or 3 arrive or a setter runs; finishRead replaces a remaining null
	 * with an empty string.
	 */
	private String text;
	@NotNull
	private AcTextStyle style;

	/**
	 * If {@code null}, {@link #rotationAngle} should be used instead.
	 */
	private Vector3D xAxisDirection = null;
	/**
	 * Set from group 50 in degrees. It is consulted only while xAxisDirection is null, both by
	 * getXAxisDirection and so by the insertion transformation.
	 */
	@NotNull
	private Angle rotationAngle;
	/**
	 * Groups 42 and 43. A zero value is left out of the property listing and is passed to the
	 * writer together with a default of 0.
	 */
	private double horizontalTextSize;
	private double verticalTextSize;
	@NotNull
	private MultiLine.LineSpacing lineSpacing = MultiLine.LineSpacing.AtLeast;
	/**
	 * Written as group 44; new objects start at 1.0.
	 */
	private double lineSpacingFactor = 1.0;
	private double referenceRectangleHeight;

	/**
	 * Stays null until group 45 or 90 is read, a background color resolver runs, or
	 * requireBackgroundSettings is called.
	 */
	@Nullable
	private BackgroundSettings backgroundSettings;

	/**
	 * Besides holding column data, a non-null value changes reading: every setGroup overload then
	 * forwards to this object.
	 */
	@Nullable
	private AcMText.ColumnSettings columnSettings;

    /**
     * Creates the settings on first use. The change propagator is attached only when the entity is
     * active in a live drawing; otherwise onActivation attaches it later. Without that link, edits
     * made inside the settings would not reach the entity's listeners.
     */
    @NotNull
    private BackgroundSettings myBackgroundSettings() {
		if (this.backgroundSettings == null) {
			this.backgroundSettings = new BackgroundSettings();
			if (isActive() && isLiveDrawing()){
				this.backgroundSettings.addPropertyChangeListener(getPropertyChangePropagator());
			}
		}
		return this.backgroundSettings;
    }

    /**
     * Same lazy creation as for the background. Once this has run, DXF groups read into this
     * entity are forwarded to the column settings and no longer reach the entity's own switch
     * statements.
     */
    private ColumnSettings _myColumnSettings() {
        if (this.columnSettings == null) {
            this.columnSettings = new ColumnSettings();
            if (isActive() && isLiveDrawing()){
                this.columnSettings.addPropertyChangeListener(getPropertyChangePropagator());
            }
        }
        return this.columnSettings;
    }

    /**
	 * Creates a new instance in the specified drawing.
	 * The object's text style is initialized with the drawing's default style.
	 *
	 * @param drawing the parent drawing
	 */
	public AcMText(@NotNull Drawing drawing) {
		// The drawing's default text style also supplies the drawing, through the other
		// constructor.
		this(drawing.getDefaultTextStyle());
	}

	/**
	 * Creates a new instance in the specified style's drawing.
	 *
	 * @param style the object's text style
	 */
	public AcMText(@NotNull AcTextStyle style) {
        // The drawing is taken from the style, so the entity and its style always belong to the
        // same drawing. The rotation starts at zero, and the x axis direction is left null so that
        // it is derived from that angle.
        super(style.getDrawing());
		this.rotationAngle = Angle.ZERO_DEGREES;
		this.style = style;
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> objectToCopy, @NotNull final CloneContext context) {
		// The superclass state is copied first, then every field of this class.
		super.deepCopyFrom(objectToCopy, context);

		AcMText o = (AcMText) objectToCopy;
		this.insertionPoint.setFrom(o.insertionPoint);
		this.nominalHeight = o.nominalHeight;
		this.referenceRectangleWidth = o.referenceRectangleWidth;
		this.referenceRectangleHeight = o.referenceRectangleHeight;
		this.attachmentPosition = o.attachmentPosition;
		this.flowDirection = o.flowDirection;
		this.text = o.text;
		// The style is cloned through the shared context, so the copy refers to the matching style
		// in the target of the copy rather than to the source's style.
		this.style = o.style.getDeepClone(context);
		this.xAxisDirection = o.xAxisDirection != null ? new Vector3D(o.xAxisDirection) : null;
		this.rotationAngle = o.rotationAngle;
		this.horizontalTextSize = o.horizontalTextSize;
		this.verticalTextSize = o.verticalTextSize;
		this.lineSpacing = o.lineSpacing;
		this.lineSpacingFactor = o.lineSpacingFactor;
		// The settings are copied with their copy constructors, so the copies start without any
		// property-change listener. The column copy is constructed inside this instance, so its
		// outer object is the new entity, and its write and consistency checks use the copy's
		// fields.
		this.backgroundSettings = o.backgroundSettings != null ? new BackgroundSettings(o.backgroundSettings) : null;
        this.columnSettings = o.columnSettings != null ? new ColumnSettings(o.columnSettings) : null;
	}

    @Override
    @NotNull
    protected AcMText create(@NotNull Drawing drawing) {
        return new AcMText(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // No class registration is requested for any file version.
        return false;
    }

    @NotNull
	@Override
	public String getEntityType() {
		return ENTITY_TYPE;
	}

	@Override
	public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        // Once column settings exist, this overload returns whatever they answer, and the switch
        // below is skipped. Column settings answer false for codes they do not know, so such
        // groups do not reach the superclass handler either.
        if (columnSettings != null) return columnSettings.setGroup(groupCode, value, state);

		switch (groupCode) {
		case 10:
		case 20:
		case 30:
			// setCoordinate places groups 10, 20 and 30 into the x, y and z components of the
			// insertion point.
			setCoordinate(insertionPoint, groupCode, value);
			return true;
		case 40:
			this.nominalHeight = value;
			return true;
		case 41:
			this.referenceRectangleWidth = value;
			return true;
        // Group 46 is written back only for AutoCAD 2007 and newer files.
        case 46:
			this.referenceRectangleHeight = value;
			return true;
		case 42:
			this.horizontalTextSize = value;
			return true;
		case 43:
			this.verticalTextSize = value;
			return true;
		case 44:
			this.lineSpacingFactor = value;
			return true;
		// Group 50 arrives in degrees, for example 90.0 becomes a quarter turn.
		case 50:
			this.rotationAngle = Angle.degrees(value);
			return true;
		// The first of groups 11, 21 and 31 creates the vector, and from then on getXAxisDirection
		// uses it instead of the rotation angle. Components are stored as read, without the
		// normalization that setXAxisDirection applies.
		case 11:
		case 21:
		case 31:
			if (xAxisDirection == null) xAxisDirection = new Vector3D();
			xAxisDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
			return true;
		// Assigned straight to the field, so no change event is fired while reading.
		case 45:
			myBackgroundSettings().fillBoxScale = value;
			return true;
		default:
			return super.setGroup(groupCode, value, state);
		}
	}

	@Override
	public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
        // Short groups are forwarded to column settings under the same rule as the double
        // overload.
        if (columnSettings != null) return columnSettings.setGroup(groupCode, value, state);

		switch (groupCode) {
		// Values 1 to 9 map to the nine attachment corners, for example 8 gives BottomCenter. Any
		// other value falls back to TopLeft.
		case 71:
			this.attachmentPosition = Attachment.fromInternal(value, Attachment.TopLeft);
			return true;
		// Only 1, 3, 5 and 6 are recognized; a value such as 2 gives LeftToRight.
		case 72:
			this.flowDirection = FlowDirection.fromInternal(value, FlowDirection.LeftToRight);
			return true;
		case 73:
			this.lineSpacing = MultiLine.LineSpacing.fromInternal(value, MultiLine.LineSpacing.AtLeast);
			return true;
		// All background color groups (63, 421, 430 and 441) share one resolver kept by the read
		// state under this entity and the fill-color property name. The first group creates and
		// registers it, and later groups fill their own field, so the order of these groups does
		// not matter.
		case 63:
		{
			BackgroundColorFinishReadResolver finishReadResolver = (BackgroundColorFinishReadResolver) state.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
			if (finishReadResolver == null) {
				finishReadResolver = new BackgroundColorFinishReadResolver();
				state.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, finishReadResolver);
			}
			finishReadResolver.index = value;
		}
		return true;
		default:
			return super.setGroup(groupCode, value, state);
		}
	}

	@Override
	public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state) {
        // String groups are forwarded to column settings under the same rule, and column settings
        // reject all of them.
        if (columnSettings != null) return columnSettings.setGroup(groupCode, value, state);

		switch (groupCode) {
		// Groups 3 and 1 are joined in arrival order, for example "Hello " followed by "World"
		// gives "Hello World".
		case 1:
		case 3:
			if (this.text != null) {
				this.text += value;
			} else {
				this.text = value;
			}
			return true;
		// The name is trimmed and resolved through the drawing. The field is set directly, without
		// an event and without moving the table dependency; onActivation registers the dependency
		// for whatever style is set at that time.
		case 7:
			style = getDrawing().requireTextStyle(value.trim());
			return true;
		case 430:
		{
			BackgroundColorFinishReadResolver finishReadResolver = (BackgroundColorFinishReadResolver) state.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
			if (finishReadResolver == null) {
				finishReadResolver = new BackgroundColorFinishReadResolver();
				state.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, finishReadResolver);
			}
			finishReadResolver.name = value;
		}
		return true;
		default:
			return super.setGroup(groupCode, value, state);
		}
	}

	@Override
	public boolean setGroup(final short groupCode, final int rgb, @NotNull final DxfReadState state) {
        if (columnSettings != null) return columnSettings.setGroup(groupCode, rgb, state);

		switch (groupCode) {
		// The flag word is decoded into the enum bit mask and assigned straight to the field,
		// without an event.
		case 90:
			myBackgroundSettings().fillFlags = BackgroundFillFlags.fromInternal(rgb);
			return true;
		// Group 421 is taken as background color only while the reader is inside the AcDbMText
		// class section; anywhere else the break below hands it to the superclass handler.
		case 421:
			if (AcMText.AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
				BackgroundColorFinishReadResolver finishReadResolver = (BackgroundColorFinishReadResolver) state.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
				if (finishReadResolver == null) {
					finishReadResolver = new BackgroundColorFinishReadResolver();
					state.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, finishReadResolver);
				}
				finishReadResolver.rgb = rgb;
			} else {
				break; // super:
			}
			return true;
		// Group 441 carries the background transparency and goes into the same shared resolver.
		case 441:
		{
			BackgroundColorFinishReadResolver finishReadResolver = (BackgroundColorFinishReadResolver) state.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
			if (finishReadResolver == null) {
				finishReadResolver = new BackgroundColorFinishReadResolver();
				state.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, finishReadResolver);
			}
			finishReadResolver.transparency = rgb;
		}
		return true;
		default:
		}
		return super.setGroup(groupCode, rgb, state);
	}

    @Override
    public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state) {
        // Long and byte-array groups have no entity-specific codes here; the only decision is
        // whether column settings take them.
        if (columnSettings != null) return columnSettings.setGroup(groupCode, value, state);
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState state) {
        if (columnSettings != null) return columnSettings.setGroup(groupCode, value, state);
        return super.setGroup(groupCode, value, state);
    }

    @Override
    @NotNull
    public EmbeddedObjectHandler startEmbeddedObject(@NotNull final DxfReadState state) {
        if (columnSettings == null) {
            // we only have ColumnSettings at the moment
            columnSettings = new ColumnSettings();
            return this;
        } else {
            return super.startEmbeddedObject(state);
        }
    }

	@Override
	public <S> void convert(@NotNull final AcConverter<S> converter, final S state) {
		converter.convert(this, state);
	}

	@Override
	public void accept(@NotNull AcEntityVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * The live, mutable point is returned, not a copy.
	 */
	@NotNull
	public IPoint3D getInsertionPoint() {
		return insertionPoint;
	}

	/**
	 * The old value is captured as an immutable copy before the point is overwritten in place;
	 * otherwise the event's old and new values would show the same coordinates. The new value in
	 * the event is the caller's argument.
	 */
	public void setInsertionPoint(@NotNull IPoint3D insertionPoint) {
		if (!TrafoUtil.equals(insertionPoint, this.insertionPoint)) {
			IPoint3D oldValue = new ImmutablePoint3D(this.insertionPoint);
			this.insertionPoint.setFrom(insertionPoint);
			firePropertyChange(PROPERTY_INSERTION_POINT, oldValue, insertionPoint);
		}
	}

	@Override
	public double getNominalHeight() {
		return nominalHeight;
	}

	/**
	 * The event fires only when the value actually differs, and the same pattern holds for the
	 * other scalar setters.
	 */
	public void setNominalHeight(double nominalHeight) {
		if (nominalHeight != this.nominalHeight) {
			double oldValue = this.nominalHeight;
			this.nominalHeight = nominalHeight;
			firePropertyChange(PROPERTY_NOMINAL_HEIGHT, oldValue, nominalHeight);
		}
	}

	@Override
	public double getReferenceRectangleWidth() {
		return referenceRectangleWidth;
	}

	public void setReferenceRectangleWidth(double referenceRectangleWidth) {
		if (referenceRectangleWidth != this.referenceRectangleWidth) {
			double oldValue = this.referenceRectangleWidth;
			this.referenceRectangleWidth = referenceRectangleWidth;
			firePropertyChange(PROPERTY_REFERENCE_RECTANGLE_WIDTH, oldValue, referenceRectangleWidth);
		}
	}

	public double getReferenceRectangleHeight() {
		return referenceRectangleHeight;
	}

	public void setReferenceRectangleHeight(double referenceRectangleHeight) {
		if (referenceRectangleHeight != this.referenceRectangleHeight) {
			double oldValue = this.referenceRectangleHeight;
			this.referenceRectangleHeight = referenceRectangleHeight;
			firePropertyChange(PROPERTY_REFERENCE_RECTANGLE_HEIGHT, oldValue, referenceRectangleHeight);
		}
	}
	
	@NotNull
	@Override
	public Attachment getAttachmentPosition() {
		return attachmentPosition;
	}

	public void setAttachmentPosition(@NotNull Attachment attachmentPosition) {
		if (attachmentPosition != this.attachmentPosition) {
			Attachment oldValue = this.attachmentPosition;
			this.attachmentPosition = attachmentPosition;
			firePropertyChange(PROPERTY_ATTACHMENT_POSITION, oldValue, attachmentPosition);
		}
	}

	@NotNull
	@Override
	public FlowDirection getFlowDirection() {
		return flowDirection;
	}

	public void setFlowDirection(@NotNull FlowDirection flowDirection) {
		if (flowDirection != this.flowDirection) {
			FlowDirection oldValue = this.flowDirection;
			this.flowDirection = flowDirection;
			firePropertyChange(PROPERTY_DRAWING_DIRECTION, oldValue, flowDirection);
		}
	}

	public String getText() {
		return text;
	}

    /**
     * Provides the text, using additional information about the
     * extended text:
     * <ul>
     * <li>Check for an extension dictionary entry ACAD_MTEXT_RT (or ..._2008_RT).</li>
     * <li>Use this text instead of the shortened text if its checksum matches.</li>
     * </ul>
     *
     * @see #getRoundTripText()
     * @return the un-shortened text
     */
    @Override
    @NotNull
    public String getExtendedText() {
        // Only MText and MText2008 records are trusted after a checksum check; FieldWorkaround
        // text is taken as is, and Unknown types or no record at all fall through to the plain
        // text.
        RoundTripText rt = getRoundTripText();
        if (rt != null) {
            switch (rt.getRoundTrip()) {
                case MText:
                case MText2008:
                    double checksum = rt.getChecksum();
                    // The checksum is computed from the current basic text under the drawing's
                    // version. A mismatch means the text was edited after the record was written,
                    // so the record is ignored.
                    if (isSameChecksum(checksum, calculateChecksum(getBasicText(), getVersion()))) {
                        return rt.getText();
                    }
                    // We work on an updated text
                    break;
                case FieldWorkaround:
                    return rt.getText();
                default: // Unknown
                    break;
            }
        }
        return getText();
	}

	public void setText(@NotNull String text) {
		// Equality is checked on the argument, so a null current text always counts as a change.
		if (!text.equals(this.text)) {
			String oldValue = this.text;
			this.text = text;
			firePropertyChange(PROPERTY_TEXT, oldValue, text);
        }
	}

    @Override
	@NotNull
    public AcTextStyle getTextStyle() {
		return style;
	}

	@Override
    public void setTextStyle(@NotNull AcTextStyle style) {
		// Styles are compared by identity, not by name.
		if (style != this.style) {
			AcTextStyle oldValue = this.style;
			// The table dependency moves from the old style to the new one before the event is
			// fired, so listeners see the dependency already updated.
			unregisterTableDependency(oldValue);
			this.style = style;
			registerTableDependency(style);
			firePropertyChange("AC.STYLE", oldValue, style);
		}
	}

	/**
	 * Returns the x axis direction.
	 * If no direction is set, the axis is calculated from the {@link #getRotationAngle() rotation angle}.
	 *
	 * @return the x axis direction
	 */
	@NotNull
	@Override
	public IVector3D getXAxisDirection() {
		// With no explicit direction, a new unit vector is built from the angle on each call; for
		// example, 90 degrees gives (0, 1, 0). Otherwise the stored vector itself is returned.
		if (xAxisDirection == null) {
			Angle rotationAngle = getRotationAngle();
			return new Vector3D(rotationAngle.cos(), rotationAngle.sin(), 0);
		}
		return xAxisDirection;
	}

	/**
	 * Sets the object's x axis direction. If {@code null}, this direction will be derived
	 * from the {@link #getRotationAngle() rotation angle}.
     *
	 * @param xAxisDirection the new x axis direction
	 */
	public void setXAxisDirection(@Nullable IVector3D xAxisDirection) {
		if (!TrafoUtil.equals(xAxisDirection, this.xAxisDirection)) {
			Vector3D oldValue = this.xAxisDirection;
			// The argument is copied and then normalized, for example (0, 3, 0) is stored as (0,
			// 1, 0). Null restores the rotation-angle fallback. The event's old value is the
			// previously stored vector object.
			this.xAxisDirection = xAxisDirection == null ? null : new Vector3D(xAxisDirection);
			if (this.xAxisDirection != null) this.xAxisDirection.normalize();
			firePropertyChange(PROPERTY_X_AXIS_DIRECTION, oldValue, this.xAxisDirection);
		}
	}

	/**
	 * Returns the object's rotation angle, in respect to the x axis.
	 * This angle will be ignored if an {@link #getXAxisDirection() x axis direction } is given.
	 *
	 * @return the object's rotation angle
	 */
	@NotNull
	@Override
	public Angle getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * Set's the object's rotation angle. This value will be ignored if an {@link #getXAxisDirection() x axis direction } is given.
	 *
	 * @param rotationAngle the new rotation angle
	 */
	public void setRotationAngle(@NotNull Angle rotationAngle) {
		// Angles are compared with equals, and a change event is fired only on a difference.
		if (!rotationAngle.equals(this.rotationAngle)) {
			Angle oldValue = this.rotationAngle;
			this.rotationAngle = rotationAngle;
			firePropertyChange(PROPERTY_ROTATION_ANGLE, oldValue, this.rotationAngle);
		}
	}

	public double getHorizontalTextSize() {
		return horizontalTextSize;
	}

	public void setHorizontalTextSize(double horizontalTextSize) {
		// Both text-size setters assign directly and fire no change event.
		this.horizontalTextSize = horizontalTextSize;
	}

	public double getVerticalTextSize() {
		return verticalTextSize;
	}

	public void setVerticalTextSize(double verticalTextSize) {
		this.verticalTextSize = verticalTextSize;
	}

	@NotNull
	@Override
	public MultiLine.LineSpacing getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(@NotNull MultiLine.LineSpacing lineSpacing) {
		if (lineSpacing != this.lineSpacing) {
			MultiLine.LineSpacing oldValue = this.lineSpacing;
			this.lineSpacing = lineSpacing;
			firePropertyChange(PROPERTY_LINE_SPACING, oldValue, lineSpacing);
		}
	}

	@Override
	public double getLineSpacingFactor() {
		return lineSpacingFactor;
	}

	public void setLineSpacingFactor(double lineSpacingFactor) {
		if (lineSpacingFactor != this.lineSpacingFactor) {
			double oldValue = this.lineSpacingFactor;
			this.lineSpacingFactor = lineSpacingFactor;
			firePropertyChange(PROPERTY_LINE_SPACING_FACTOR, oldValue, lineSpacingFactor);
		}
	}

	/**
	 * Returns this object's background settings.
	 * This might be {@code null}, but an empty set of settings might be created
	 * when a DXF file is read.
	 *
	 * @return the background settings, may be {@code null}
	 */
	@Nullable
	public BackgroundSettings getBackgroundSettings() {
		return backgroundSettings;
	}

	@NotNull
	public BackgroundSettings requireBackgroundSettings() {
        return myBackgroundSettings();
    }

    /**
     * The propagator is detached before the reference is dropped, so the discarded settings no
     * longer forward their changes to this entity. No change event is fired.
     */
    public void discardBackgroundSettings() {
		if (this.backgroundSettings != null) {
			if (isActive() && isLiveDrawing()) {
				this.backgroundSettings.removePropertyChangeListener(getPropertyChangePropagator());
			}
			this.backgroundSettings = null;
		}
	}

	@Nullable
	public ColumnSettings getColumnSettings() {
		return columnSettings;
	}

	@NotNull
	public ColumnSettings requireColumnSettings() {
		// Creating column settings here also makes any later DXF groups read into this entity go
		// to them.
		return _myColumnSettings();
	}

	public void discardColumnSettings() {
		if (this.columnSettings != null) {
			if (isActive() && isLiveDrawing()) {
				this.columnSettings.removePropertyChangeListener(getPropertyChangePropagator());
			}
			this.columnSettings = null;
		}
	}

	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator) {
		super.prepareWrite(preparator);
		// Column settings get their own preparation pass after the entity's.
		if (columnSettings != null) columnSettings.prepareWrite(preparator);
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
		// MTEXT exists only from R13 on; for older targets the else branch logs an error and
		// writes nothing.
		if (getDrawing().isR13orNewer()) {
			writePreamble(writer, true);

			writer.write(10, getInsertionPoint());
			writer.writeFloat(40, getNominalHeight());
			writer.writeFloat(41, getReferenceRectangleWidth());
			// The reference rectangle height is written only for 2007 and newer, matching the
			// group 46 that reading accepts.
			if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
				writer.writeFloat(46, getReferenceRectangleHeight());
			}
			writer.writeInt16(71, getAttachmentPosition().getInternalValue());
			writer.writeInt16(72, getFlowDirection().getInternalValue());
			// The text is written under groups 1 and 3; reading joins both codes back together in
			// arrival order.
			writeExtendedString(writer, 1, 3, getText());
			writeUpward(writer);
			// Group 7 is left out for the standard style.
			if (!style.isStandard()) writer.write(7, style.getName());
			writer.write(210, getUpwardDirection(), IVector3D.Z_AXIS);
			// getXAxisDirection falls back to the rotation vector, so group 11 is written even
			// when only an angle is set, alongside group 50.
			writer.write(11, getXAxisDirection(), IVector3D.X_AXIS);
			writer.writeFloat(42, getHorizontalTextSize(), 0);
			writer.writeFloat(43, getVerticalTextSize(), 0);
			writer.write(50, getRotationAngle(), 0);
			writer.writeInt16(73, getLineSpacing().getInternalValue());
			writer.writeFloat(44, getLineSpacingFactor());

			if (backgroundSettings != null) {
				BackgroundSettings backgroundSettings = this.backgroundSettings;
				// The flag word is always written when settings exist; the color groups follow
				// only when the UsesColor flag is set and a color is present.
				writer.write(90, backgroundSettings.fillFlags);
                if (backgroundSettings.fillFlags.isSet(BackgroundFillFlags.UsesColor)) {
                    AcColor dxfColor = backgroundSettings.getDxfColor();
                    if (dxfColor != null) {
                        // Color writing: the best matching ACI color is always written as a fallback
                        switch (dxfColor.getType()) {
                            case IndexedColor:
                                writer.writeInt16(63, dxfColor.getBestMatchingColorIndex());
                                break;
                            case TrueColor:
                                writer.writeInt16(63, dxfColor.getBestMatchingColorIndex());
                                writer.writeInt32(421, dxfColor.getValue());
                                break;
                            case ColorBookColor:
                                writer.writeInt16(63, dxfColor.getBestMatchingColorIndex());
                                writer.writeInt32(421, dxfColor.getValue());
                                String colorName = dxfColor.getColorName();
                                assert colorName != null;
                                writer.write(430, colorName);
                                break;
                            case ByLayer:
                                writer.writeInt16(63, 256);
                                break;
                            case ByBlock:
                                writer.writeInt16(63, 0);
                                break;
                            // An entity-level color has no background representation, so no color
                            // group is written and only a warning is logged.
                            case ByEntity:
                                Debug.warn("No color for MTEXT background fill!");
                                break;
                            default:
                                break;
                        }
                        // Scale and transparency are written only together with a color, each with
                        // the default value handed to the writer.
                        writer.writeFloat(45, backgroundSettings.fillBoxScale, 1.0);
                        writer.writeInt32(441, dxfColor.getTransparency(), 255);
                    }
                }
			}

			// Column data comes last, before extended data, and writes its own embedded-object
			// marker.
			if (columnSettings != null) {
				columnSettings.write(writer);
			}
			writeEEDAndUnknownEmbeddedObjects(writer);
		} else {
			Debug.error("Cannot write MTEXT to pre-R13 file!");
		}
	}

    @Override
	public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transform, @NotNull RayBoundsHandling handling, boolean withHiddenLayers) {
        // Bounds come from laying out the simplified text and adding the transformed extents of
        // the resulting text pieces.
        FormattedProtoTexts protoTexts = getProtoTexts(null);
		protoTexts.addBounds(bounds, transform);
	}

	@Override
	public void collectProperties(@NotNull final Consumer<PropertyInfo> propertyInfoConsumer) {
		super.collectProperties(propertyInfoConsumer);

		// Each property is listed with the DXF group codes it comes from.
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTtext", text, 1, 3));
		// The extended text is listed only when the dictionary lookup yields one, which needs a
		// matching checksum or none at all.
		String extendedText = getExtendedTextFromObjectsSection();
        if (extendedText != null) {
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTextText", extendedText));
		}
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTstyle", style.getName(), style, 7));

		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTinsertPoint", insertionPoint, 10));
		if (xAxisDirection != null) propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTxAxisDir", xAxisDirection, 11));

		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTinitHeight", nominalHeight, 40));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTrefWidth", referenceRectangleWidth, 41));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTrefHeight", referenceRectangleHeight, 46));

		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTattach", attachmentPosition.getLocalizedDescription(), 71));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTdrawDir", flowDirection.getLocalizedDescription(), 72));

        // Zero text sizes are left out of the listing.
        if (horizontalTextSize != 0) propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXThorSize", horizontalTextSize, 42));
        if (verticalTextSize != 0) propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTverSize", verticalTextSize, 43));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTrotation", rotationAngle, 50));

		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTspacing", lineSpacing.getLocalizedDescription(), 73));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTspacingFactor", lineSpacingFactor, 44));

		if (backgroundSettings != null) backgroundSettings.collectProperties(propertyInfoConsumer);
		if (columnSettings != null) columnSettings.collectProperties(propertyInfoConsumer);

		// Font names are gathered only when layout yields text chunks.
		ProtoText[] protoTexts = getProtoTextChunks(null);
		if (protoTexts != null) {
			// add font names
            Set<String> fontSet = new TreeSet<>();
            for (ProtoText pt : protoTexts) {
                fontSet.add(pt.getFont().getFontName());
            }
            int fontNumber = 0;
            for (String s : fontSet) {
                propertyInfoConsumer.accept(ObjectPropertyInfo.getDirect(I18n.getFormattedString("infMTEXTfont", fontNumber++), s));
            }
        }
	}

	@NotNull
    @Override
    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener listener) {
        // Layout works on the simplified text, not the raw text with its formatting codes.
        return new FormattedProtoTexts(this, getSimplifiedText(), listener);
    }

    @Override
    @Nullable
    public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener listener) {
        return TextLayouter.getProtoTextChunks(this, listener);
    }

    /**
     * Checks the extension dictionary for entries added by this class and then try
     * to extract the extended text.
     *
     * @return a RoundTripText object or {@code null} for none or wrong information
     */
    @Nullable
    public RoundTripText getRoundTripText() {
		// Entries are scanned in dictionary order. The first ACAD_MTEXT_..._RT record that yields
		// both text and a checksum is returned; records missing either are skipped, and the scan
		// goes on.
		AcDictionary xDictionary = getExtensionDictionary();
		if (xDictionary != null) {
            boolean isFieldIgnored = false;
			for (AcDictionary.Entry e : xDictionary.getEntries()) {
				String name = e.getName();
                if (name.startsWith("ACAD_MTEXT_") && name.endsWith("_RT")) {
                    AcHandle xRecordHandle = e.getHandle();
					if (xRecordHandle != null) {
						try {
							// A ClassCastException from the reference lookup is caught below,
							// logged, and the scan moves to the next entry.
							AcXRecord xRecord = AcHandle.getReferenceAs(xRecordHandle, AcXRecord.class);
							if (xRecord == null) {
								Debug.warn("No XRECORD found for entry %s", name);
							} else {
								StringBuilder resultText = new StringBuilder();
								boolean textParsed = false;
								Double checksum = null;
								// All group 1 chunks are joined in order; group 40 holds the
								// checksum that is later compared against the entity's text.
								for (DxfGroup group : xRecord.getGroups()) {
									switch (group.getCode()) {
									case 1:
										resultText.append(group.stringValue());
										textParsed = true;
										break;
									case 40: // checksum double value
										checksum = group.doubleValue();
										break;
									default:
									}
								}
								if (textParsed) {
									String text = resultText.toString();
									if (checksum != null) {
										RoundTrip roundTripType;
										// Switching on the entry name maps the two known keys; any
										// other matching name is typed Unknown after a warning.
										switch (name) {
											case XDICT_KEY_ROUNDTRIP_XTEXT:
												roundTripType = RoundTrip.MText;
												break;
											case XDICT_KEY_ROUNDTRIP_XTEXT_2008:
												roundTripType = RoundTrip.MText2008;
												break;
											default:
												Debug.warn("Unknown MTEXT RT: %0", name);
												roundTripType = RoundTrip.Unknown;
										}
										return new RoundTripText(roundTripType, text, checksum.doubleValue());
									}
								}
							}
						} catch (ClassCastException e1) {
							Debug.error(e1);
						}
					}
                } else if ("ACAD_FIELD".equals(name)) {
                    // text contains a field, checked below
                    isFieldIgnored = true;
                } else if (!IGNORED_DICTIONARY_ENTRIES.contains(name)) {
					Debug.warn("Check dictionary entry (need possible code modification): %0", name);
				}
                if (isFieldIgnored) {
                    // Workaround: use the escaped basic text if it contains a backslash sequence
                    // other than \P, \\ or \U and no formatting group
                    String unescapedText = getBasicText();
                    // The check looks at each backslash: one followed by P, another backslash, or
                    // U skips two characters, and any other backslash returns the escaped text.
                    // For example, "a\Xb" returns "a\\Xb", while "a\Pb" yields nothing. A
                    // backslash among the last two characters gets follow letter 0 and so also
                    // returns. Text containing "{\" is never taken.
                    int fieldStart = unescapedText.indexOf('\\');
                    if (fieldStart >= 0 && !unescapedText.contains("{\\")) {
                        do {
                            char followLetter = fieldStart < unescapedText.length() - 2 ? unescapedText.charAt(fieldStart + 1) : 0;
                            if (followLetter == 'P' || followLetter == '\\' || followLetter == 'U') {
                                fieldStart = unescapedText.indexOf('\\', fieldStart + 2);
                            } else {
                                return new RoundTripText(RoundTrip.FieldWorkaround, escape(unescapedText), 0.0);
                            }
                        } while (fieldStart >= 0);
                    }
				}
			}
		}
        return null;
    }

	/**
	 * Checks the <i>Objects</i> section for entries added by this class and then try
	 * to extract the extended text.
	 *
	 * @return the extended text or {@code null} for none or wrong information
	 */
	@Nullable
	public String getExtendedTextFromObjectsSection() {
		// This follows the same scan as getRoundTripText but returns only the string. Text without
		// a checksum is accepted as it is, and a failed checksum does not stop the scan.
		AcDictionary xDictionary = getExtensionDictionary();
        if (xDictionary != null) {
			boolean isFieldIgnored = false;
			for (AcDictionary.Entry e : xDictionary.getEntries()) {
				String name = e.getName();
				if (name.startsWith("ACAD_MTEXT_") && name.endsWith("_RT")) {
					AcHandle xRecordHandle = e.getHandle();
					if (xRecordHandle != null) {
						try {
							AcXRecord xRecord = AcHandle.getReferenceAs(xRecordHandle, AcXRecord.class);
							if (xRecord == null) {
								Debug.warn("No XRECORD found for entry %s", name);
							} else {
								StringBuilder resultText = new StringBuilder();
								boolean textParsed = false;
								Double checksum = null;
								for (DxfGroup group : xRecord.getGroups()) {
									switch (group.getCode()) {
									case 1:
										resultText.append(group.stringValue());
										textParsed = true;
										break;
									case 40: // checksum double value
										checksum = group.doubleValue();
										break;
									default:
										break;
									}
								}
								if (textParsed) {
									String text = resultText.toString();
									if (checksum == null) {
										return text;
									}
									AcVersion version = getVersion();
									// The checksum is compared against the entity's stored text
									// under the drawing's version.
									double calculatedChecksum = calculateChecksum(this.text, version);
									if (isSameChecksum(checksum, calculatedChecksum)) {
										return text;
									}
									// for 2004 files the checksum may also be calculated from the extended text itself
									if (AcVersion.VERSION_ACAD_2004.equals(version)) {
										calculatedChecksum = calculateChecksum(text, version);
										if (isSameChecksum(checksum, calculatedChecksum)) {
											return text;
										}
									}
								}
							}
                        } catch (ClassCastException e1) {
                            Debug.error(e1);
                        }
                    }
				} else if ("ACAD_FIELD".equals(name)) {
					// text contains a field, checked below
					isFieldIgnored = true;
				} else if (!IGNORED_DICTIONARY_ENTRIES.contains(name)) {
					Debug.warn("Check dictionary entry (need possible code modification): %0", name);
				}
				// This is the same field check as in getRoundTripText, returning the escaped basic
				// text itself.
				if (isFieldIgnored) {
					// Workaround: use the escaped basic text if it contains a backslash sequence
					// other than \P, \\ or \U and no formatting group
					String unescapedText = getBasicText();
					int fieldStart = unescapedText.indexOf('\\');
					if (fieldStart >= 0 && !unescapedText.contains("{\\")) {
						do {
							char followLetter = fieldStart < unescapedText.length() - 2 ? unescapedText.charAt(fieldStart + 1) : 0;
							if (followLetter == 'P' || followLetter == '\\' || followLetter == 'U') {
								fieldStart = unescapedText.indexOf('\\', fieldStart + 2);
							} else {
								return escape(unescapedText);
							}
						} while (fieldStart >= 0);
					}
				}
			}
		}
        return null;
	}

	/**
	 * Normalizes text before checksumming: caret escapes are decoded, and in ASCII mode characters
	 * at 0x80 and above become \U+XXXX, for example 'é' becomes "\U+00E9".
	 */
	@NotNull
	private static String prepareText(@NotNull String theText, boolean asciiOnly) {
		int len = theText.length();
		StringBuilder sb = new StringBuilder(len);
		boolean was_caret = false;
		for (int i = 0; i < len; i++) {
			char c = theText.charAt(i);
			if (!was_caret) {
				// A caret is not copied; it only marks the next character as part of an escape. A
				// caret at the very end produces nothing.
				if (c == '^') {
					was_caret = true;
				} else {
					if (asciiOnly) {
						if (c >= 0x80) {
							sb.append(String.format("\\U+%04X", (int) c));
						} else {
							sb.append(c);
						}
					} else {
						sb.append(c);
					}
				}
			} else {
				// caret escape
				was_caret = false;
				// A doubled caret "^^" yields one literal caret.
				if (c == '^') {
					sb.append('^');
				} else {
					// Subtracting 0x40 turns "^J" into the control character 0x0A. For characters
					// below '@' the char arithmetic wraps to a large value, so for example "^1"
					// fails the range test and is kept as "^1".
					c = (char) (c - 0x40);
					if (c >= 0 && c < 0x20) {
						sb.append(c);
					} else {
						sb.append('^').append((char)(c + 0x40));
					}
				}
			}
		}
		return sb.toString();
	}

    /**
     * Versions from UTF_8_VERSION on checksum the text with non-ASCII characters kept; older
     * versions checksum their \U+XXXX form, so the same text gives different sums.
     */
    static double calculateChecksum(@NotNull final String basicText, @NotNull AcVersion version) {
        if (version.isSameOrNewer(AcVersion.UTF_8_VERSION)) {
            return calculateUnicodeChecksum(basicText);
        } else {
            return calculateAsciiChecksum(basicText);
        }
    }

    static double calculateAsciiChecksum(@NotNull final String basicText) {
		return calculateChecksum(prepareText(basicText, true));
	}

	static double calculateUnicodeChecksum(@NotNull final String basicText) {
		return calculateChecksum(prepareText(basicText, false));
	}

	/**
	 * Each character code is weighted by its 1-based position: "AB" gives 65*1 + 66*2 = 197. An
	 * empty string gives 0.
	 */
	private static double calculateChecksum(@NotNull final String text) {
		int n = text.length();
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += text.charAt(i) * (i + 1);
		}
		return sum;
	}

	/**
	 * Exact equality passes first, which covers two zeros. Otherwise the difference is divided by
	 * the geometric mean of the magnitudes: 197 against 197.000001 gives about 5e-9, which is
	 * below 1e-8 and passes. If exactly one side is zero, the quotient is infinite and the check
	 * fails; NaN also fails.
	 */
	static boolean isSameChecksum(double dxfChecksum, double calculatedChecksum) {
		if (dxfChecksum == calculatedChecksum) return true;
		return Math.abs((dxfChecksum - calculatedChecksum) / Math.sqrt(Math.abs(dxfChecksum * calculatedChecksum))) < 1.e-8;
	}

    @NotNull
    @Override
    public Transformation3D getInsertionTransformation(@NotNull ProtoText[] texts) {
        // The texts argument does not affect the result.
        return getInsertionTransformation();
    }

    @Nullable
    @Override
    public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] texts) {
        // A background is produced only for color fills. A Window fill without TextFrame gives
        // none, and so does text whose chunks give no valid bounds.
        if (backgroundSettings == null) {
            return null;
        }
        if (backgroundSettings.fillFlags.isSet(BackgroundFillFlags.UsesColor)) {
            if (backgroundSettings.fillFlags.isSet(BackgroundFillFlags.Window)
                    && !backgroundSettings.fillFlags.isSet(BackgroundFillFlags.TextFrame)) {
                return null;
            }
            BoundingBox3D bounds = new BoundingBox3D();
            for (ProtoText text : texts) {
                bounds.add(text.getBoundingBox());
            }
            if (bounds.isValid()) {
                // The margin grows the text box on every side by (fillBoxScale - 1) times the
                // nominal height. With scale 1.5, height 2, text bounds x 0..10, y 0..3 and
                // reference width 12, the rectangle is x -1, y -1, width max(10, 12) + 2 = 14,
                // height 5. The last argument is true when TextFrame is not set.
                final double margin = (backgroundSettings.fillBoxScale - 1.0) * getNominalHeight();
                IPoint3D corner = bounds.getMinimalCorner();
                IPoint3D corner2 = bounds.getMaximalCorner();
                return Collections.singleton(new BackgroundInfo(
                        new Rectangle2D.Double(corner.getX() - margin, corner.getY() - margin,
                                Math.max(corner2.getX() - corner.getX(), getReferenceRectangleWidth()) + 2.0 * margin,
                                corner2.getY() - corner.getY() + 2.0 * margin),
                        backgroundSettings.getDxfColor(),
                        !backgroundSettings.fillFlags.isSet(BackgroundFillFlags.TextFrame)));
            }
        }
        return null;
    }

	@NotNull
	public Transformation3D getInsertionTransformation() {
		// The x axis comes from getXAxisDirection, so a rotation-only entity is placed by its
		// angle.
		return getInsertionTransformation(getInsertionPoint(), getXAxisDirection(), getUpwardDirection());
	}

	/**
	 * Builds a matrix whose columns are the normalized x axis, y axis and upward vector, plus the
	 * insertion point as translation. The y axis is upward × x: with x (1, 0, 0) and upward (0, 0,
	 * 1) it is (0, 1, 0). It is normalized after the cross product, so input lengths do not
	 * matter.
	 */
	public static Transformation3D getInsertionTransformation(@NotNull IPoint3D insertionPoint, @NotNull IVector3D xAxisDirection, @NotNull IVector3D upwardDirection) {
		Vector3D xDir = new Vector3D(xAxisDirection);
		Vector3D upward = new Vector3D(upwardDirection);
		Vector3D yDir = upward.cross(xDir);
		xDir.normalize();
		yDir.normalize();
		upward.normalize();
		return new Matrix4X3(
				xDir.x, yDir.x, upward.x, insertionPoint.getX(),
				xDir.y, yDir.y, upward.y, insertionPoint.getY(),
				xDir.z, yDir.z, upward.z, insertionPoint.getZ());
	}

	@Override
	public AcConverter.EntityTypeEnum getEntityTypeEnum() {
		return AcConverter.ENTITY_TYPE_MTEXT;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state) {
		// MTEXT from a pre-R13 file is reported through the bridge, but reading continues.
		if (!state.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
			AcDbBridge.BRIDGE.warnFutureEntity(this);
		}
		// Substituting an empty text lets later code read text without null checks once reading
		// has finished.
		if (this.text == null) {
			// add empty default
			this.text = "";
		}
        // Column heights are trimmed before the superclass finishes the read.
        if (columnSettings != null) columnSettings.finishRead(state);
		return super.finishRead(state);
	}

	@NotNull
	@Override
	public Transformation3D getBasicInsertionTransformation() {
		return Transformation3D.IDENTITY;
	}

	@NotNull
	@Override
	public String getSimplifiedText() {
		String text = getText();
		// Simplification needs the drawing's code page to decode the raw text.
		return TextLayouter.getSimplifiedTextFromMText(getDrawing().getCodePage(), text);
	}

	@NotNull
	@Override
	public String getBasicText() {
		// Returns the raw stored text, including formatting codes; it is also the input for
		// checksum comparisons.
		return text;
	}

	@NotNull
	@Override
	public AcTextStyle getBasicStyle() {
		return style;
	}

	@Override
	public void translate(final double dx, final double dy, final double dz) throws AcException {
        // take object transformations into account
		Transformation3D tRaw = getInsertionTransformation();
		Vector3D vRaw = getLocalTranslation(tRaw, dx, dy, dz);
		double x, y, z;
		if (vRaw == null) {
			x = dx;
			y = dy;
			z = dz;
		} else {
			x = vRaw.x;
			y = vRaw.y;
			z = vRaw.z;
		}
		// Goes through setInsertionPoint, so a change event fires only when the point actually
		// moves.
		setInsertionPoint(insertionPoint.plus(new ImmutableVector3D(x, y, z)));
	}

	@Override
    protected void onActivation() {
		super.onActivation();
		// The current style is registered as a table dependency each time the entity becomes
		// active, including a style assigned directly during reading.
		registerTableDependency(style);
		if (isChangeableModel()) {
			// In a changeable model the entity follows the STYLE table: removing its style
			// switches it to the drawing default, and replacing its style switches it to the
			// replacement. Both go through setTextStyle, so the dependency moves and an event
			// fires.
			getDrawing().getTables().getTableSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcTextStyle>() {
				@Override
				public void objectAdded(@NotNull final AcObjectSet<? extends AcTextStyle> collection, @NotNull final AcTextStyle added) {
					// only deletions / replacements
				}

				@Override
				public void objectRemoved(@NotNull final AcObjectSet<? extends AcTextStyle> collection, @NotNull final AcTextStyle removed) {
					if (removed == style) {
						setTextStyle(getDrawing().getDefaultTextStyle());
					}
				}

				@Override
				public void objectReplaced(@NotNull final AcObjectSet<? extends AcTextStyle> collection, @NotNull final AcTextStyle old, @NotNull final AcTextStyle replacement) {
					if (old == style) {
						setTextStyle(replacement);
					}
				}

				// The marker is this entity, which lets onDeactivation remove exactly this
				// listener by marker.
				@NotNull
				@Override
				public Object getMarker() {
					return AcMText.this;
				}
			});
			// Settings that already exist get the propagator here; settings created later hook
			// themselves up in their lazy creators.
			if (isLiveDrawing()) {
				if (backgroundSettings != null) {
					backgroundSettings.addPropertyChangeListener(getPropertyChangePropagator());
				}
				if (columnSettings != null) {
					columnSettings.addPropertyChangeListener(getPropertyChangePropagator());
				}
			}
		}
	}

	@Override
    protected void onDeactivation() {
		// Deactivation undoes activation in reverse: listeners first, then the style dependency,
		// with the superclass last, whereas activation calls the superclass first.
		if (isChangeableModel()) {
			getDrawing().getTables().getTableSTYLE().removeObjectCollectionListenerByMarker(this);
			if (isLiveDrawing()) {
				if (backgroundSettings != null) {
					backgroundSettings.removePropertyChangeListener(getPropertyChangePropagator());
				}
				if (columnSettings != null) {
					columnSettings.removePropertyChangeListener(getPropertyChangePropagator());
				}
			}
		}
		unregisterTableDependency(style);
		super.onDeactivation();
    }

	@Override
	public @NotNull MissingSeverity getMissingSeverity() {
		return MissingSeverity.Substantial;
	}

	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		// Both file formats add the Text flag to the basic privacy flags, since the entity carries
		// text.
		return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Text);
	}

	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.Text);
	}

	/**
	 * Backslashes and braces are prefixed with a backslash, so "a{b}\c" becomes "a\{b\}\\c". The
	 * builder is sized for the worst case, where every character is doubled.
	 */
	@NotNull
	public static String escape(@NotNull final String s) {
		StringCharacterIterator iterator = new StringCharacterIterator(s);
		StringBuilder sb = new StringBuilder(2 * s.length());
		char c = iterator.first();
		while (c != CharacterIterator.DONE) {
			switch (c) {
			case '\\':
			case '{':
			case '}':
				sb.append('\\').append(c);
				break;
			default:
				sb.append(c);
			}
			c = iterator.next();
		}
		return sb.toString();
	}

	/**
	 * An inner class handling the text background / fill of the mtext object.
	 */
    public static class BackgroundSettings implements PropertyInfoProvider {
        /**
         * Property names fired by the setters below, only after a listener has been added.
         */
        public static final String PROPERTY_FILL_SETTING = "AC.MTEXT.BACKGROUND.fillSetting";
		public static final String PROPERTY_FILL_SCALING = "AC.MTEXT.BACKGROUND.fillBoxScale";
		public static final String PROPERTY_FILL_COLOR = "AC.MTEXT.BACKGROUDN.colorIndex";

		/**
		 * The internal transparency value of an opaque fill color.
		 */
		public static final int DEFAULT_TRANSPARENCY = 0x00FF;

		/**
		 * Created on the first added listener; until then the setters assign silently.
		 */
		private transient PropertyChangeSupport propertyChangeSupport;

		// Internal fields
		@NotNull
		private EnumBitMask<BackgroundFillFlags> fillFlags = BackgroundFillFlags.NONE;
		/**
		 * New settings use a scale of 1.5, which in getBackground gives a margin of half the
		 * nominal height.
		 */
		private double fillBoxScale = 1.5;
		@Nullable
		private AcColor color;

		BackgroundSettings() {
		}

		/**
		 * Copies the values but not the listeners; the flag mask and color references are shared
		 * with the source.
		 */
		BackgroundSettings(@NotNull BackgroundSettings o) {
			this.fillFlags = o.fillFlags;
			this.fillBoxScale = o.fillBoxScale;
			this.color = o.color;
		}

		/**
		 * Returns the same color as getFillColor.
		 */
		public AcColor getDxfColor() {
			return color;
		}

		@Override
		public @NotNull String toString() {
            return color == null ? "<unset>" : color.toString();
        }

		@Override
		public void collectProperties(@NotNull Consumer<PropertyInfo> infoConsumer) {
			infoConsumer.accept(ObjectPropertyInfo.get("infMTEXT_BGfillBoxScale", fillBoxScale, 45));
			infoConsumer.accept(ObjectPropertyInfo.get("infMTEXT_BGfillSetting", fillFlags, new EnumBitMaskPropertyInfoProvider<BackgroundFillFlags>(BackgroundFillFlags.values(), fillFlags), 90));
			if (color != null) infoConsumer.accept(ObjectPropertyInfo.get("infMTEXT_BGbgcolor", color));
		}

		/**
		 * Synchronized, so concurrent first registrations cannot create two supports.
		 */
		public synchronized void addPropertyChangeListener(@NotNull final PropertyChangeListener propertyChangeListener) {
			if (propertyChangeSupport == null) {
				propertyChangeSupport = new PropertyChangeSupport(this);
			}
			propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
		}

		public synchronized void removePropertyChangeListener(@NotNull final PropertyChangeListener propertyChangeListener) {
			if (propertyChangeSupport != null) {
				propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
			}
		}

		@NotNull
		public EnumBitMask<BackgroundFillFlags> getFillFlags() {
			return fillFlags;
		}

		/**
		 * Without listeners the value is assigned directly; with listeners an event fires only on
		 * a real change. The other background setters follow the same pattern.
		 */
		public void setFillFlags(@NotNull EnumBitMask<BackgroundFillFlags> fillFlags) {
			if (propertyChangeSupport != null) {
				if (!fillFlags.equals(this.fillFlags)) {
					EnumBitMask<BackgroundFillFlags> oldValue = this.fillFlags;
					this.fillFlags = fillFlags;
					propertyChangeSupport.firePropertyChange(PROPERTY_FILL_SETTING, oldValue, fillFlags);
				}
			} else {
				this.fillFlags = fillFlags;
			}
		}

		public double getFillBoxScale() {
			return fillBoxScale;
		}

		public void setFillBoxScale(double fillBoxScale) {
			if (propertyChangeSupport != null) {
				if (fillBoxScale != this.fillBoxScale) {
					double oldValue = this.fillBoxScale;
					this.fillBoxScale = fillBoxScale;
					propertyChangeSupport.firePropertyChange(PROPERTY_FILL_SCALING, oldValue, fillBoxScale);
				}
			} else {
				this.fillBoxScale = fillBoxScale;
			}
		}

		@Nullable
		public AcColor getFillColor() {
			return color;
		}

		public void setFillColor(@Nullable AcColor color) {
			if (propertyChangeSupport != null) {
				// color is immutable
				if (color == null ? this.color != null : this.color == null || !color.equals(this.color)) {
					AcColor oldValue = this.color;
					this.color = color;
					propertyChangeSupport.firePropertyChange(PROPERTY_FILL_COLOR, oldValue, color);
				}
			} else {
				this.color = color;
			}
		}
    }

	/**
	 * A class handling the columns for MTEXT.
	 */
	public class ColumnSettings implements DxfIOInterface, PropertyInfoProvider {
		public static final String PROPERTY_TYPE = "AC.MTEXT.COLUMN.type";
		public static final String PROPERTY_COUNT = "AC.MTEXT.COLUMN.count";
		public static final String PROPERTY_FLOW_REVERSED = "AC.MTEXT.COLUMN.flowReversed";
		public static final String PROPERTY_AUTO_HEIGHT = "AC.MTEXT.COLUMN.autoHeight";
		public static final String PROPERTY_WIDTH = "AC.MTEXT.COLUMN.width";
		public static final String PROPERTY_GUTTER = "AC.MTEXT.COLUMN.gutter";
		public static final String PROPERTY_HEIGHTS = "AC.MTEXT.COLUMN.heights";

		/**
		 * Created on the first added listener; while null, the setters assign without events.
		 */
		private transient PropertyChangeSupport propertyChangeSupport;

		@NotNull
		private ColumnType type;
		/**
		 * Read from group 72. It sizes the heights array when the first group 46 arrives, so it
		 * only takes effect if it comes before the heights.
		 */
		private short count;
		private boolean flowReversed;
		private boolean autoHeight;
		private double width;
		private double gutter;
		/**
		 * While reading, NaN marks slots not yet filled; finishRead trims the array at the first
		 * NaN.
		 */
		private double[] heights;

		ColumnSettings() {
            type = ColumnType.NoColumns;
		}

        /**
         * Heights are cloned so the copies do not share an array; listeners are not copied.
         */
        ColumnSettings(@NotNull ColumnSettings that) {
            this.type = that.type;
            this.count = that.count;
            this.flowReversed = that.flowReversed;
            this.autoHeight = that.autoHeight;
            this.width = that.width;
            this.gutter = that.gutter;
            if (that.heights != null) {
                this.heights = that.heights.clone();
            }
        }

		public synchronized void addPropertyChangeListener(@NotNull final PropertyChangeListener propertyChangeListener) {
			if (propertyChangeSupport == null) {
				propertyChangeSupport = new PropertyChangeSupport(this);
			}
			propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
		}

		public synchronized void removePropertyChangeListener(@NotNull final PropertyChangeListener propertyChangeListener) {
			if (propertyChangeSupport != null) {
				propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
			}
		}

		@Override
		public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
			// Codes that repeat the entity's own data are only compared and logged, never stored,
			// while the column codes are stored. Returning true marks a group as used.
			switch (groupCode) {
			// repeat of base class
			case 10:
			case 20:
			case 30:
				if (AcMText.this.getXAxisDirection().get(CoordHelper.coordinateForGroup(groupCode)) != value) {
					Debug.warn("Diverting X direction in MTEXT and embedded column data for group %0: %1 != %2",
							groupCode, AcMText.this.getXAxisDirection().get(CoordHelper.coordinateForGroup(groupCode)), value);
				}
				return true;
			// Groups 11, 21 and 31 are compared against the insertion point.
			case 11:
			case 21:
			case 31:
				if (AcMText.this.insertionPoint.get(CoordHelper.coordinateForGroup(groupCode)) != value) {
					Debug.warn("Diverting insertion positions in MTEXT and embedded column data for group %0: %1 != %2",
							groupCode, AcMText.this.insertionPoint.get(CoordHelper.coordinateForGroup(groupCode)), value);
				}
				return true;
			// Groups 40 to 43 are checked against the entity's rectangle size and text sizes.
			case 40:
				if (AcMText.this.referenceRectangleWidth != value) {
					Debug.warn("Diverting reference rectangle width in MTEXT and embedded column data: %0 != %1", AcMText.this.referenceRectangleWidth, value);
				}
				return true;
			case 41:
				if (AcMText.this.referenceRectangleHeight != value) {
					Debug.warn("Diverting reference rectangle height in MTEXT and embedded column data: %0 != %1", AcMText.this.referenceRectangleHeight, value);
				}
				return true;
			case 42:
				if (AcMText.this.horizontalTextSize != value) {
					Debug.warn("Diverting horizontal text size in MTEXT and embedded column data: %0 != %1", AcMText.this.horizontalTextSize, value);
				}
				return true;
			case 43:
				if (AcMText.this.verticalTextSize != value) {
					Debug.warn("Diverting vertical text size in MTEXT and embedded column data: %0 != %1", AcMText.this.verticalTextSize, value);
				}
				return true;
			// new for column definition
			case 44:
				width = value;
				return true;
			case 45:
				gutter = value;
				return true;
			// With count 2, the first 46 creates [NaN, NaN] and fills slot 0, the second fills
			// slot 1, and a third grows the array to length 3. With count 0 the array starts empty
			// and grows by one for each height.
			case 46:
				// fill the first unset height, growing the array if all are set
				if (heights == null) {
					heights = new double[count];
					Arrays.fill(heights, Double.NaN);
				}
				int firstNaN = firstNaN(heights);
				if (firstNaN == heights.length) {
					heights = Arrays.copyOf(heights, heights.length+1);
				}
				heights[firstNaN] = value;
				return true;
			default:
			}
			return false;
		}

		/**
		 * Returns the array length when no slot is NaN, which is the signal to grow.
		 */
		private int firstNaN(@NotNull double[] heights) {
			int i;
			for (i = 0; i < heights.length; i++) {
				if (Double.isNaN(heights[i])) break;
			}
			return i;
		}

		@Override
		public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
			switch (groupCode) {
			// repeat of base class
			case 70:
				Attachment thisAttachment = Attachment.fromInternal(value, Attachment.TopLeft);
				if (thisAttachment != AcMText.this.attachmentPosition) {
					Debug.warn("Diverting attachments in MTEXT and embedded column data: %0 != %1",
							AcMText.this.attachmentPosition, thisAttachment);
				}
				return true;
			// new for column definition
			case 71:
				// Reads the type by ordinal, as write emits it: 0 NoColumns, 1 StaticColumns, 2
				// DynamicColumns. Any other value gives StaticColumns.
				this.type = ColumnType.fromInternal(value, ColumnType.StaticColumns);
				return true;
			case 72:
				count = value;
				return true;
			case 73:
				// Any non-zero value counts as true, for both flags.
				autoHeight = value != 0;
				return true;
			case 74:
				flowReversed = value != 0;
				return true;
			default:
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
			// Integer, long, string and binary groups carry no column data, so they are reported
			// as not handled.
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
			return false;
		}

		@Override
		public boolean finishRead(@NotNull DxfReadState state) {
			// If count announced 3 heights but only 2 arrived, the array is cut to those 2.
			if (heights != null) {
				int i = firstNaN(heights);
				if (i < heights.length) {
					heights = Arrays.copyOf(heights, i);
				}
			}
			return true;
		}

		@Override
		public void prepareWrite(@NotNull WritePreparator preparator) {
		}

		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            // Column data is written only for 2018 and newer files; for older ones a warning is
            // logged and nothing is written.
            if (!writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
                Debug.warn("Column settings not written in version %0!", writer.getVersion());
                return;
            }
			// The embedded block starts with its marker group and repeats the entity's attachment,
			// position, axis, rectangle and text sizes before the column fields.
			writer.write(AcFileObject.GRP_EMBEDDED_OBJECT);
            writer.writeInt16(70, attachmentPosition.getInternalValue());
            writer.write(10, insertionPoint);
            writer.write(11, xAxisDirection);
            writer.writeFloat(40, referenceRectangleWidth);
            writer.writeFloat(41, referenceRectangleHeight);
            writer.writeFloat(42, horizontalTextSize);
            writer.writeFloat(43, verticalTextSize);
            // The type is written as its ordinal, which the reader maps back through fromInternal.
            writer.writeInt16(71, type.ordinal());
            writer.writeInt16(72, count);
            writer.writeFloat(44, width);
			writer.writeFloat(45, gutter);
			writer.write(73, autoHeight);
			writer.write(74, flowReversed);

			// Each height becomes its own group 46, in array order.
			if (this.heights != null) {
				for (double height : heights) {
					writer.writeFloat(46, height);
				}
			}
		}

		@NotNull
		public ColumnType getType() {
			return type;
		}

		/**
		 * Without listeners, the value is assigned directly; with listeners, an event fires only
		 * on a real change. All column setters follow this pattern.
		 */
		public void setType(@NotNull ColumnType type) {
			if (this.propertyChangeSupport == null) {
				this.type = type;
			} else {
				if (type != this.type) {
					ColumnType oldValue = this.type;
					this.type = type;
					this.propertyChangeSupport.firePropertyChange(PROPERTY_TYPE, oldValue, type);
				}
			}
		}

		public short getCount() {
			return count;
		}

		public void setCount(short count) {
			if (this.propertyChangeSupport == null) {
				this.count = count;
			} else {
				if (count != this.count) {
					short oldValue = this.count;
					this.count = count;
					this.propertyChangeSupport.firePropertyChange(PROPERTY_COUNT, oldValue, count);
				}
			}
		}

		public boolean isFlowReversed() {
			return flowReversed;
		}

		public void setFlowReversed(boolean flowReversed) {
			if (this.propertyChangeSupport == null) {
				this.flowReversed = flowReversed;
			} else {
				if (flowReversed != this.flowReversed) {
					this.flowReversed = flowReversed;
					// The event fires only on a change, so the old value is the negation of the
					// new one.
					this.propertyChangeSupport.firePropertyChange(PROPERTY_FLOW_REVERSED, !flowReversed, flowReversed);
				}
			}
		}

		public boolean isAutoHeight() {
			return autoHeight;
		}

		public void setAutoHeight(boolean autoHeight) {
			if (this.propertyChangeSupport == null) {
				this.autoHeight = autoHeight;
			} else {
				if (autoHeight != this.autoHeight) {
					this.autoHeight = autoHeight;
					this.propertyChangeSupport.firePropertyChange(PROPERTY_AUTO_HEIGHT, !autoHeight, autoHeight);
				}
			}
		}

		public double getWidth() {
			return width;
		}

		public void setWidth(double width) {
			if (this.propertyChangeSupport == null) {
				this.width = width;
			} else {
				if (width != this.width) {
					double oldValue = this.width;
					this.width = width;
					this.propertyChangeSupport.firePropertyChange(PROPERTY_WIDTH, oldValue, width);
				}
			}
		}

		public double getGutter() {
			return gutter;
		}

		public void setGutter(double gutter) {
			if (this.propertyChangeSupport == null) {
				this.gutter = gutter;
			} else {
				if (gutter != this.gutter) {
					double oldValue = this.gutter;
					this.gutter = gutter;
					this.propertyChangeSupport.firePropertyChange(PROPERTY_GUTTER, oldValue, gutter);
				}
			}
		}

		@NotNull
		public double[] getHeights() {
			// A copy is returned, so callers cannot change the stored heights.
			return heights.clone();
		}

		/**
		 * The caller's array is copied before it is stored. With listeners an event always fires,
		 * without an equality check, and carries copies of the old and new arrays.
		 */
		public void setHeights(@NotNull double[] heights) {
			if (this.propertyChangeSupport == null) {
				this.heights = heights.clone();
			} else {
                double[] oldValue = getHeights();
				this.heights = heights.clone();
				this.propertyChangeSupport.firePropertyChange(PROPERTY_HEIGHTS, oldValue, getHeights());
			}
		}

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
            // Lists the column values, then one entry for each height.
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolType", type.getLocalizedDescription(), 72));
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolCount", count, 73));
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolFlowReversed", flowReversed, 74));
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolAutoHeight", autoHeight, 75));
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolWidth", width, 44));
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolGutter", gutter, 45));

            if (heights != null) {
                for (double h : heights) {
                    propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTcolHeight", h, 46));
                }
            }
        }
    }

    /**
     * Collects the background color parts from groups 63, 421, 430 and 441 while reading. Running
     * it builds one color and sets it on the background settings, creating them if needed.
     */
    private class BackgroundColorFinishReadResolver implements Runnable {
		short index;
		/**
		 * These starting values are passed on to the color factory for any group that did not
		 * arrive.
		 */
		int rgb = Integer.MIN_VALUE;
		String name;
		int transparency = 0x020000FF;

		@Override
		public void run() {
			// construct color matching background settings
			AcColor color = AcColor.getAcColor(index, rgb, transparency, name);
			// Goes through the setter, so a change event fires only if listeners are already
			// attached.
			myBackgroundSettings().setFillColor(color);
		}
	}

	/**
	 * Tells how a recovered text was obtained: from one of the two known dictionary records, from
	 * an unrecognized record, or from escaping field text.
	 */
	public enum RoundTrip {
		Unknown,
		MText,
		MText2008,
        FieldWorkaround // see #escape to recompose the original MTEXT content
	}

	/**
	 * Immutable holder for a recovered text with its type and stored checksum; field workaround
	 * results carry a checksum of 0.
	 */
	public static class RoundTripText {
		@NotNull private final RoundTrip roundTrip;
		@NotNull private final String text;
		private final double checksum;

		public RoundTripText(@NotNull final RoundTrip roundTrip, @NotNull final String text, final double checksum) {
			this.roundTrip = roundTrip;
			this.text = text;
			this.checksum = checksum;
		}

		@NotNull
		public RoundTrip getRoundTrip() {
			return roundTrip;
		}

		@NotNull
		public String getText() {
			return text;
		}

		public double getChecksum() {
			return checksum;
		}
	}

	/************ Inner enums ***********/

	public enum HorizontalAttachment {
		/**
		 * The offset is the fraction of the row width that lies left of the insertion point: 0 for
		 * Left, 0.5 for Center, 1 for Right.
		 */
		Left(0., TextLayouter.ParagraphFormat.Adjustment.Left),
		Center(.5, TextLayouter.ParagraphFormat.Adjustment.Center),
		Right(1., TextLayouter.ParagraphFormat.Adjustment.Right);

		private final double offset;
		@NotNull
		private final TextLayouter.ParagraphFormat.Adjustment adjustment;

		private static final HorizontalAttachment[] VALUES = values();

		HorizontalAttachment(final double offset, @NotNull final TextLayouter.ParagraphFormat.Adjustment adjustment) {
			this.offset = offset;
			this.adjustment = adjustment;
		}

		public double getOffset() {
			return offset;
		}

		@NotNull
		public TextLayouter.ParagraphFormat.Adjustment getAdjustment() {
			return adjustment;
		}

		@Nullable
		public static HorizontalAttachment fromInternal(int internalValue) {
			// Maps ordinals 0 to 2; this overload yields null for anything else, and the next
			// returns the given default instead.
			return Enums.getEnumFromOrdinal(VALUES, internalValue);
		}

		@NotNull
		public static HorizontalAttachment fromInternal(int internalValue, @NotNull HorizontalAttachment defaultValue) {
			return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
		}
	}

	public enum VerticalAttachment {
		/**
		 * Each constant picks the point of the layout bounds whose y is aligned with the insertion
		 * point: the top, the center or the bottom.
		 */
		Top(Bounds2D::getMaximalCorner),
        Middle(Bounds2D::getCenter),
		Bottom(Bounds2D::getMinimalCorner);

		@NotNull
		private final Function1<IPoint2D, Bounds2D> alignedCornerCalculator;

		VerticalAttachment(@NotNull final Function1<IPoint2D, Bounds2D> alignedCornerCalculator) {
			this.alignedCornerCalculator = alignedCornerCalculator;
		}

		/**
		 * Returns the Point of the layout bounds that is aligned with the attachment point.
		 *
         * @param bounds layout bounds in the drawing
         * @return the dedicated alignment corner of the bounds
         */
        @NotNull
		public IPoint2D getAlignmentPoint(@NotNull Bounds2D bounds) {
			return alignedCornerCalculator.apply(bounds);
		}
	}

    /**
     * Attachment corner and position relative to the insertion point.
     */
    public enum Attachment {
		/**
		 * The first argument is the DXF group 71 value, 1 to 9, which is one more than the
		 * ordinal.
		 */
		TopLeft(1, "valATTACH_TOP_LEFT", HorizontalAttachment.Left, VerticalAttachment.Top),
        TopCenter(2, "valATTACH_TOP_CENTER", HorizontalAttachment.Center, VerticalAttachment.Top),
        TopRight(3, "valATTACH_TOP_RIGHT", HorizontalAttachment.Right, VerticalAttachment.Top),
        MiddleLeft(4, "valATTACH_MIDDLE_LEFT", HorizontalAttachment.Left, VerticalAttachment.Middle),
        MiddleCenter(5, "valATTACH_MIDDLE_CENTER", HorizontalAttachment.Center, VerticalAttachment.Middle),
        MiddleRight(6, "valATTACH_MIDDLE_RIGHT", HorizontalAttachment.Right, VerticalAttachment.Middle),
        BottomLeft(7, "valATTACH_BOTTOM_LEFT", HorizontalAttachment.Left, VerticalAttachment.Bottom),
        BottomCenter(8, "valATTACH_BOTTOM_CENTER", HorizontalAttachment.Center, VerticalAttachment.Bottom),
        BottomRight(9, "valATTACH_BOTTOM_RIGHT", HorizontalAttachment.Right, VerticalAttachment.Bottom);

		private final short value;
		@NotNull
		private final String i18nTag;

		@NotNull
		private final HorizontalAttachment horizontalAttachment;
		@NotNull
		private final AcMText.VerticalAttachment verticalAttachment;

		Attachment(int value, @NotNull String i18nTag, @NotNull HorizontalAttachment horizontalAttachment, @NotNull VerticalAttachment verticalAttachment) {
			this.value = (short) value;
			this.i18nTag = i18nTag;
            this.horizontalAttachment = horizontalAttachment;
			this.verticalAttachment = verticalAttachment;
		}

		public short getInternalValue() {
			return value;
		}

		@NotNull
		public String getI18nTag() {
			return i18nTag;
		}

		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(i18nTag);
		}

        @NotNull
        public TextLayouter.ParagraphFormat.Adjustment getAdjustment() {
            return horizontalAttachment.getAdjustment();
        }

		/**
		 * Calculates the x offset for the given row width.
		 *
		 * @param width the calculated row width.
		 * @return the horizontal offset
		 */
		public double getHorizontalOffset(double width) {
			// For a row 10 wide, Left gives 0, Center gives -5 and Right gives -10.
			return -horizontalAttachment.getOffset() * width;
		}

        /**
         * Calculates the y offset for the given text block area.
         *
         * @param bounds the layout area of the text block
         * @return the vertical offset
         */
        public double getVerticalOffset(@NotNull Bounds3D bounds) {
            // use the x/y projection of the bounds
            return getVerticalOffset(new Bounds2D() {
                @Override
                @NotNull
                public IPoint2D getMinimalCorner() {
                    return bounds.getMinimalCorner().as2D();
                }

                @Override
                @NotNull
                public IPoint2D getMaximalCorner() {
                    return bounds.getMaximalCorner().as2D();
                }

                @Override
                @NotNull
                public IPoint2D getCenter() {
                    return bounds.getCenter().as2D();
                }

                @Override
                public double getRadius() {
                    return 0.5 * getExtent().length();
                }

                @Override
                @NotNull
                public IVector2D getExtent() {
                    return getMaximalCorner().minus(getMinimalCorner());
                }

                @Override
                public boolean isValid() {
                    return bounds.isValid();
                }
            });
        }

        /**
         * Calculates the y offset for the given text block area.
         *
         * @param bounds the layout area of the text block
         * @return the vertical offset
         */
        public double getVerticalOffset(@NotNull Bounds2D bounds) {
            // The offset moves the chosen point onto y = 0: for bounds with y from -3 to 0.5, Top
            // gives -0.5 and Middle gives 1.25.
            IPoint2D modelDockingPoint = verticalAttachment.getAlignmentPoint(bounds);
			return -modelDockingPoint.getY();
		}

		@Nullable
		public static Attachment fromInternal(int internalValue) {
			// One is subtracted to turn the 1-based DXF value into an ordinal, for example 5 gives
			// MiddleCenter; 0 or 10 yield null here.
			return Enums.getEnumFromOrdinal(VALUES, internalValue - 1);
		}

		@NotNull
		public static Attachment fromInternal(int internalValue, @NotNull Attachment defaultValue) {
			return Enums.getEnumFromOrdinal(VALUES, internalValue - 1, defaultValue);
		}

        /**
         * Cached once so lookups do not clone the array from values() on every call.
         */
        private static final Attachment[] VALUES = values();

    }

    public enum FlowDirection {
        LeftToRight(1, "valDRAW_DIR_LEFT_TO_RIGHT"),
        TopToBottom(3, "valDRAW_DIR_TOP_TO_BOTTOM"),
        ByStyle(5, "valDRAW_DIR_BY_STYLE");

        private final short value;
        @NotNull
        private final String i18nTag;

        FlowDirection(int value, @NotNull final String i18nTag) {
            this.value = (short) value;
            this.i18nTag = i18nTag;
        }

        public short getInternalValue() {
            return value;
        }

        @NotNull
        public String getI18nTag() {
            return i18nTag;
        }

        @NotNull
        public String getLocalizedDescription() {
            return I18n.getString(i18nTag);
        }

        @Nullable
        public static FlowDirection fromInternal(int internalValue) {
            // Both 5 and 6 give ByStyle; values such as 2 or 4 give null, and the next overload
            // turns that into the given default.
            switch (internalValue) {
                case 1:
                    return LeftToRight;
                case 3:
                    return TopToBottom;
                case 5:
                case 6:
                    return ByStyle;
                default:
                    return null;
            }
        }

        @NotNull
        public static FlowDirection fromInternal(int internalValue, @NotNull FlowDirection defaultValue) {
            FlowDirection st = fromInternal(internalValue);
            return st != null ? st : defaultValue;
        }
    }

	/**
	 * Read and written by ordinal: 0 NoColumns, 1 StaticColumns, 2 DynamicColumns.
	 */
	public enum ColumnType {
        NoColumns("valMTEXTcolType_None"),
        StaticColumns("valMTEXTcolType_Static"),
        DynamicColumns("valMTEXTcolType_Dynamic");

        @NotNull
        private final String i18nTag;

        ColumnType(@NotNull String i18nTag) {
            this.i18nTag = i18nTag;
        }

        @NotNull
        public String getI18nTag() {
            return i18nTag;
        }

        @NotNull
        public String getLocalizedDescription() {
            return I18n.getString(this.i18nTag);
        }

        @Nullable
        public static ColumnType fromInternal(final int internalValue) {
            return Enums.getEnumFromOrdinal(AcMText.ColumnType.VALUES, internalValue);
        }

        @NotNull
        public static ColumnType fromInternal(int internalValue, @NotNull final ColumnType theDefault) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, theDefault);
        }

        private static final ColumnType[] VALUES = values();
    }
}
