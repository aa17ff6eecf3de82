/*
 * Models a multi-line text entity: the setGroup overloads collect its DXF groups into plain
 * fields, finishRead fills defaults and compares those fields with any embedded context data, and
 * write emits them again after prepareWrite has copied the fields into that context data. Setters
 * change one value and fire a property change only when the value differs, while background and
 * column settings forward their own events through the entity's propagator once the entity is
 * active in a live drawing. Round-trip text in the extension dictionary is paired with the basic
 * text by a character-weighted checksum, so the richer text is used only while the two still
 * agree. After recompose, EED tags can tie several entities into a ColumnGroup that acts as one
 * text, and AnnotationScaleOverride shows the entity with placement taken from one annotation
 * scale.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.db.context.MTextContextData.ColumnInfo;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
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
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Holds the basic DXF values in its own fields plus an optional annotation-scale context data
 * object; once that object exists, every setGroup overload passes incoming groups to it instead of
 * its own switch.
 */
public class AcMText
		extends AcEntity<AcMText>
		implements MText, AnnotativeTextEntity<AcMText>, TextStyleUser {

	/**
	 * Extension dictionary entries which are known and don't need a warning.
	 */
	private static final List<String> IGNORED_DICTIONARY_ENTRIES = Types.asList("ACAD_FIELD", "TC_OPTIONAL_DATA", "TC_EXTENDED_DATA");

	/** DXF key of the MTEXT round trip XRECORD in the extension dictionary. */
	public static final String XDICT_KEY_ROUNDTRIP_XTEXT = "ACAD_MTEXT_RT";

	/** DXF key of the MTEXT round trip XRECORD in the extension dictionary (2008 format). */
	public static final String XDICT_KEY_ROUNDTRIP_XTEXT_2008 = "ACAD_MTEXT_2008_RT";

	/** DXF key of the field entry in the extension dictionary. */
	public static final String XDICT_KEY_FIELD = "ACAD_FIELD";

	public static final String ENTITY_TYPE = "MTEXT";
	/**
	 * Subclass marker name: setGroup takes group 421 as a background color only while the reader's
	 * current class equals it, and getMainAutocadClassName returns it.
	 */
	public static final String AUTOCAD_CLASS_NAME = "AcDbMText";

	// Patterns
	private static final Pattern PATTERN_DOUBLE_BACKSLASH = Pattern.compile("\\\\\\\\");

	/**
	 * Change event if the insertion point changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link IPoint3D Point},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link IPoint3D Point}.
	 */
	public static final String PROPERTY_INSERTION_POINT = "AC.MTEXT.insertionPoint";
	/**
	 * Change event if the nominal text height changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link Double double},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link Double double}.
	 */
	public static final String PROPERTY_NOMINAL_HEIGHT = "AC.MTEXT.nominalHeight";
	/**
	 * Change event if the reference rectangle width changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link Double double},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link Double double}.
	 */
	public static final String PROPERTY_REFERENCE_RECTANGLE_WIDTH = "AC.MTEXT.referenceRectangleWidth";
	/**
	 * Change event if the attachment position changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link Attachment Attachment},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link Attachment Attachment}.
	 */
	public static final String PROPERTY_ATTACHMENT_POSITION = "AC.MTEXT.attachmentPosition";
	/**
	 * Change event if the drawing direction changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link FlowDirection FlowDirection},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link FlowDirection FlowDirection}.
	 */
	public static final String PROPERTY_DRAWING_DIRECTION = "AC.MTEXT.drawingDirection";
	/**
	 * Change event if the text changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link String String},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link String String}.
	 */
	public static final String PROPERTY_TEXT = "AC.MTEXT.text";
	/**
	 * Change event if the X axis direction changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link IVector3D Vector},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link IVector3D Vector}.
	 */
	public static final String PROPERTY_X_AXIS_DIRECTION = "AC.MTEXT.xAxisDirection";
	/**
	 * Change event if the rotation angle changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link Angle Angle}, the
	 * {@link PropertyChangeEvent#getOldValue()} a previous {@link Angle Angle}.
	 */
	public static final String PROPERTY_ROTATION_ANGLE = "AC.MTEXT.rotationAngle";
	/**
	 * Change event if the line spacing style changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link MultiLine.LineSpacing LineSpacing},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link MultiLine.LineSpacing LineSpacing}.
	 */
	public static final String PROPERTY_LINE_SPACING = "AC.MTEXT.lineSpacing";
	/**
	 * Change event if the line spacing factor changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link Double double},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link Double double}.
	 */
	public static final String PROPERTY_LINE_SPACING_FACTOR = "AC.MTEXT.lineSpacingFactor";
	/**
	 * Change event if the reference rectangle height changed. The
	 * {@link PropertyChangeEvent#getNewValue()} holds an {@link Double double},
	 * the {@link PropertyChangeEvent#getOldValue()} a previous {@link Double double}.
	 */
	public static final String PROPERTY_REFERENCE_RECTANGLE_HEIGHT = "AC.MTEXT.referenceRectangleHeight";

	/**
	 * Final and mutated in place by setFrom, so getInsertionPoint hands out the live object;
	 * setInsertionPoint therefore snapshots the old value before changing it.
	 */
	@NotNull
	private final Point3D insertionPoint = new Point3D();
	/**
	 * Read from group 40; besides layout it sets the background border in getBackground, which is
	 * (fillBoxScale - 1) times this height.
	 */
	private double nominalHeight;
	/**
	 * Read from group 41; getBackground uses it as the minimum background width, and ColumnGroup
	 * adds it to each column's insertion point to get the combined extent.
	 */
	private double referenceRectangleWidth;
	@NotNull
	private Attachment attachmentPosition = Attachment.TopLeft;
	@NotNull
	private FlowDirection flowDirection = FlowDirection.ByStyle;
	/**
	 * Stays null until the first group 1 or 3 arrives; finishRead replaces null with an empty
	 * string, so code running after reading can rely on a non-null text.
	 */
	private String text;
	@NotNull
	private AcTextStyle style;
	/**
	 * Null means the direction is derived from rotationAngle on every call to getXAxisDirection;
	 * when set through the setter it holds a normalized copy, but groups 11/21/31 store components
	 * unnormalized.
	 */
	private Vector3D xAxisDirection = null;
	@NotNull
	private Angle rotationAngle = Angle.ZERO_DEGREES;
	/**
	 * Groups 42 and 43 fill this field and the next; their setters change the value without firing
	 * a property change, and finishRead only compares them with the context data.
	 */
	private double horizontalTextSize;
	private double verticalTextSize;
	@NotNull
	private MultiLine.LineSpacing lineSpacing = MultiLine.LineSpacing.AtLeast;
	private double lineSpacingFactor = 1.0;
	private double referenceRectangleHeight;

	/**
	 * Created either when the reader starts an embedded object or on demand by the require
	 * methods; its presence switches all setGroup overloads over to routing groups into it.
	 */
	@Nullable
	private AnnotationScaleContextData<MTextContextData> contextData;
	/**
	 * Null until group 45 or 90, a background color resolver, or requireBackgroundSettings creates
	 * it; write and getBackground both treat null as no background.
	 */
	@Nullable
	private BackgroundSettings backgroundSettings;
	// Column info
	@Nullable
	private MTextContextData.ColumnInfo columnInfo;
	/**
	 * Set by recompose on every member of the group found in the primary column's EED, so primary
	 * and supplement columns share the same ColumnGroup instance.
	 */
	@Nullable
	private ColumnGroup columnGroup;

	/**
	 * Creates the settings lazily and attaches the property change propagator only if the entity
	 * is already active in a live drawing; later activation attaches it in onActivation instead,
	 * so the listener is added once either way.
	 */
	@NotNull
	private BackgroundSettings myBackgroundSettings() {
		if (backgroundSettings == null) {
			backgroundSettings = new BackgroundSettings();
			if (isActive() && isLiveDrawing()) {
				backgroundSettings.addPropertyChangeListener(getPropertyChangePropagator());
			}
		}
		return backgroundSettings;
	}

	public AcMText(@NotNull Drawing drawing) {
		// Starts with the drawing's default text style; the style decides which drawing the entity
		// belongs to.
		this(drawing.getDefaultTextStyle());
	}

	public AcMText(@NotNull AcTextStyle style) {
		super(style.getDrawing());
		this.style = style;
	}

	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext context) {
		// Plain values are copied directly, the style is resolved through the clone context, and
		// mutable parts (X axis vector, background, context data) get fresh copies; the copied
		// background settings start without listeners.
		super.deepCopyFrom(original, context);
		final AcMText o = (AcMText) original;
		insertionPoint.setFrom(o.insertionPoint);
		nominalHeight = o.nominalHeight;
		referenceRectangleWidth = o.referenceRectangleWidth;
		attachmentPosition = o.attachmentPosition;
		flowDirection = o.flowDirection;
		text = o.text;
		style = o.style.getDeepClone(context);
		xAxisDirection = o.xAxisDirection != null ? new Vector3D(o.xAxisDirection) : null;
		rotationAngle = o.rotationAngle;
		horizontalTextSize = o.horizontalTextSize;
		verticalTextSize = o.verticalTextSize;
		lineSpacing = o.lineSpacing;
		lineSpacingFactor = o.lineSpacingFactor;
		referenceRectangleHeight = o.referenceRectangleHeight;
		backgroundSettings = o.backgroundSettings != null ? new BackgroundSettings(o.backgroundSettings) : null;
		contextData = o.contextData != null ? o.contextData.getDeepCopy(context) : null;
	}

	@Override
	protected void collectReferences(final @NotNull AcHandledObject.HandleCollector collector) {
		// Adds the style and any handles held by the context data, so referenced objects are kept
		// together with this entity.
		super.collectReferences(collector);
		collector.add(style);
		if (contextData != null) {
			contextData.collectReferences(collector);
		}
	}


	@NotNull
	@Override
	protected AcMText create(@NotNull Drawing drawing) {
		// Factory used by the base class to create an empty instance of the same type, starting
		// from the drawing's default style.
		return new AcMText(drawing);
	}


	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		return false;
	}

	@Override
	public boolean setGroup(final short groupCode, final double value, @NotNull DxfReadState readState) {
		// After startEmbeddedObject has created the context data, every later group belongs to the
		// embedded object, so none of the cases below are reached again for this entity.
		if (contextData != null) {
			return contextData.setGroup(groupCode, value, readState);
		}
		switch (groupCode) {
			case 10:
			case 20:
			case 30:
				// Groups 10, 20 and 30 each set one coordinate of the insertion point;
				// setCoordinate picks X, Y or Z from the group code.
				setCoordinate(insertionPoint, groupCode, value);
				return true;
			case 40:
				nominalHeight = value;
				return true;
			case 41:
				referenceRectangleWidth = value;
				return true;
			case 46:
				referenceRectangleHeight = value;
				return true;
			case 50:
				// DXF stores the rotation in degrees, so it is wrapped with Angle.degrees rather
				// than taken as radians.
				rotationAngle = Angle.degrees(value);
				return true;
			case 42:
				horizontalTextSize = value;
				return true;
			case 43:
				verticalTextSize = value;
				return true;
			case 44:
				lineSpacingFactor = value;
				return true;
			case 11:
			case 21:
			case 31:
				// The vector is created on the first of groups 11/21/31, so a file carrying only
				// some components still yields a vector with the others at their initial values.
				if (xAxisDirection == null) {
					xAxisDirection = new Vector3D();
				}
				xAxisDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
				return true;
			case 45:
				// Writes the field directly instead of calling setFillBoxScale, so reading never
				// fires a background property change.
				myBackgroundSettings().fillBoxScale = value;
				return true;
		}
		return super.setGroup(groupCode, value, readState);
	}

	@Override
	public boolean setGroup(final short groupCode, final short value, @NotNull DxfReadState readState) {
		if (contextData != null) {
			return contextData.setGroup(groupCode, value, readState);
		}
		switch (groupCode) {
			case 71:
				// Values outside the attachment range fall back to TopLeft, matching the field's
				// initial value.
				attachmentPosition = Attachment.fromInternal(value, Attachment.TopLeft);
				return true;
			case 72:
				// Unknown values such as 2 make fromInternal return null and fall back to
				// LeftToRight, which differs from the field's initial ByStyle; values 5 and 6 both
				// map to ByStyle.
				flowDirection = FlowDirection.fromInternal(value, FlowDirection.LeftToRight);
				return true;
			case 73:
				lineSpacing = MultiLine.LineSpacing.fromInternal(value, MultiLine.LineSpacing.AtLeast);
				return true;
			case 63: {
				// Groups 63, 421, 430 and 441 all feed one resolver registered for this entity
				// under the fill color key, so the parts of the background color can arrive in any
				// order and are merged once when reading finishes.
				BackgroundColorFinishReadResolver resolver = (BackgroundColorFinishReadResolver) readState.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
				if (resolver == null) {
					resolver = new BackgroundColorFinishReadResolver();
					readState.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, resolver);
				}
				resolver.index = value;
				return true;
			}
		}
		return super.setGroup(groupCode, value, readState);
	}

	@Override
	public boolean setGroup(final short groupCode, final @NotNull String value, @NotNull DxfReadState readState) {
		if (contextData != null) {
			return contextData.setGroup(groupCode, value, readState);
		}
		switch (groupCode) {
			case 1:
			case 3:
				// Groups 3 and 1 are appended in arrival order, so a long text split into chunks
				// is rebuilt as written; the first chunk replaces the initial null.
				if (text != null) {
					text = text + value; // Concatenation if spread over several groups
				} else {
					text = value;
				}
				return true;
			case 7:
				// The name is trimmed before lookup, and requireTextStyle is asked for the style
				// rather than a plain lookup.
				style = getDrawing().requireTextStyle(value.trim());
				return true;
			case 430:
				BackgroundColorFinishReadResolver resolver = (BackgroundColorFinishReadResolver) readState.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
				if (resolver == null) {
					resolver = new BackgroundColorFinishReadResolver();
					readState.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, resolver);
				}
				// Only the color name is stored here; the resolver combines it with index, RGB and
				// transparency when it runs.
				resolver.name = value;
				return true;
		}
		return super.setGroup(groupCode, value, readState);
	}

	@Override
	public boolean setGroup(final short groupCode, final int value, final @NotNull DxfReadState readState) {
		if (contextData != null) {
			return contextData.setGroup(groupCode, value, readState);
		}
		switch (groupCode) {
			case 90:
				// The raw integer is turned into flag bits and stored without firing an event,
				// creating the settings if needed.
				myBackgroundSettings().fillFlags = BackgroundFillFlags.fromInternal(value);
				return true;
			case 421:
				// Group 421 is accepted as background true color only inside the AcDbMText
				// subclass section; elsewhere the switch breaks and the group reaches the
				// superclass handler.
				if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
					BackgroundColorFinishReadResolver resolver = (BackgroundColorFinishReadResolver) readState.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
					if (resolver == null) {
						resolver = new BackgroundColorFinishReadResolver();
						readState.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, resolver);
					}
					resolver.rgb = value;
					return true;
				}
				break;
			case 441:
				BackgroundColorFinishReadResolver resolver = (BackgroundColorFinishReadResolver) readState.getFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR);
				if (resolver == null) {
					resolver = new BackgroundColorFinishReadResolver();
					readState.addFinishReadResolver(this, BackgroundSettings.PROPERTY_FILL_COLOR, resolver);
				}
				// Transparency replaces the resolver's initial value only when group 441 is
				// present.
				resolver.transparency = value;
				return true;
		}
		return super.setGroup(groupCode, value, readState);
	}

	@Override
	public boolean setGroup(final short groupCode, final long value, @NotNull DxfReadState readState) {
		// No long groups are handled by this class itself; they go to the context data or to the
		// superclass.
		if (contextData != null) {
			return contextData.setGroup(groupCode, value, readState);
		}
		return super.setGroup(groupCode, value, readState);
	}

	@Override
	public boolean setGroup(final short groupCode, final @NotNull byte[] value, final @NotNull DxfReadState readState) {
		// Binary groups are routed the same way as the other overloads.
		if (contextData != null) {
			return contextData.setGroup(groupCode, value, readState);
		}
		return super.setGroup(groupCode, value, readState);
	}

	@Override
	public @NotNull EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState readState) {
		// The first embedded object creates the context data and keeps this entity as the handler,
		// which flips the routing in every setGroup overload; any further embedded object is left
		// to the superclass.
		if (contextData == null) {
			contextData = new AnnotationScaleContextData<>(getDrawing(), new MTextContextData(this));
			return this;
		}
		return super.startEmbeddedObject(readState);
	}

	@Override
	public <S> void convert(@NotNull AcConverter<S> converter, S source) {
		// Double dispatch: the converter receives this entity as MTEXT without a type check.
		converter.convert(this, source);
	}

	@Override
	public void accept(final @NotNull AcEntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	@NotNull
	public IPoint3D getInsertionPoint() {
		return insertionPoint;
	}

	public void setInsertionPoint(@NotNull IPoint3D insertionPoint) {
		// The old value is copied into an immutable point before setFrom, because the field object
		// itself is mutated and would otherwise show the new value as the old one; the event
		// carries the caller's argument as the new value.
		if (!TrafoUtil.equals(insertionPoint, this.insertionPoint)) {
			final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.insertionPoint);
			this.insertionPoint.setFrom(insertionPoint);
			firePropertyChange(PROPERTY_INSERTION_POINT, oldValue, insertionPoint);
		}
	}

	@Override
	public double getNominalHeight() {
		return nominalHeight;
	}

	public void setNominalHeight(double nominalHeight) {
		// Exact double comparison: setting the same value fires nothing, while NaN never equals
		// itself and fires on every call.
		if (nominalHeight != this.nominalHeight) {
			final double oldValue = this.nominalHeight;
			this.nominalHeight = nominalHeight;
			firePropertyChange(PROPERTY_NOMINAL_HEIGHT, oldValue, nominalHeight);
		}
	}

	@Override
	public double getReferenceRectangleWidth() {
		return referenceRectangleWidth;
	}

	public void setReferenceRectangleWidth(double referenceRectangleWidth) {
		// Same change-then-fire pattern as setNominalHeight, with the same exact comparison.
		if (referenceRectangleWidth != this.referenceRectangleWidth) {
			final double oldValue = this.referenceRectangleWidth;
			this.referenceRectangleWidth = referenceRectangleWidth;
			firePropertyChange(PROPERTY_REFERENCE_RECTANGLE_WIDTH, oldValue, referenceRectangleWidth);
		}
	}

	@Override
	public double getReferenceRectangleHeight() {
		return referenceRectangleHeight;
	}

	public void setReferenceRectangleHeight(double referenceRectangleHeight) {
		// Group 46 reads this value, and write emits it only for files of the 2007 format or
		// newer.
		if (referenceRectangleHeight != this.referenceRectangleHeight) {
			final double oldValue = this.referenceRectangleHeight;
			this.referenceRectangleHeight = referenceRectangleHeight;
			firePropertyChange(PROPERTY_REFERENCE_RECTANGLE_HEIGHT, oldValue, referenceRectangleHeight);
		}
	}

	@Override
	@NotNull
	public Attachment getAttachmentPosition() {
		return attachmentPosition;
	}

	public void setAttachmentPosition(@NotNull Attachment attachmentPosition) {
		// Enum identity comparison; the event fires only on a real change.
		if (attachmentPosition != this.attachmentPosition) {
			final Attachment oldValue = this.attachmentPosition;
			this.attachmentPosition = attachmentPosition;
			firePropertyChange(PROPERTY_ATTACHMENT_POSITION, oldValue, attachmentPosition);
		}
	}

	@Override
	@NotNull
	public FlowDirection getFlowDirection() {
		return flowDirection;
	}

	public void setFlowDirection(@NotNull FlowDirection flowDirection) {
		// The event name is PROPERTY_DRAWING_DIRECTION even though the property is the flow
		// direction.
		if (flowDirection != this.flowDirection) {
			final FlowDirection oldValue = this.flowDirection;
			this.flowDirection = flowDirection;
			firePropertyChange(PROPERTY_DRAWING_DIRECTION, oldValue, flowDirection);
		}
	}

	public String getText() {
		// Can return null before finishRead has run; afterwards it is at least an empty string.
		return text;
	}

	@NotNull
	public String getExtendedText(boolean useColumnGroup) {
		// Without column grouping this is plain getExtendedText; with a group, the primary column
		// returns the combined text of all columns and each supplement column returns an empty
		// string, so the combined text appears only once.
		if (!useColumnGroup || columnGroup == null) {
			return getExtendedText();
		}
		return columnGroup.isPrimary(this) ? columnGroup.getExtendedText() : ""; // Supplement columns have no text
	}

	@NotNull
	public ComplexTextEntity getRecomposedColumns() {
		// Lets callers treat a column set as one text: the group when this entity belongs to one,
		// otherwise the entity itself.
		return columnGroup != null ? columnGroup : this;
	}

	@Override
	@NotNull
	public String getExtendedText() {
		// Round-trip text is only looked at for recomposed entities or columns; for other entities
		// the stored text is returned directly.
		if (isRecomposed() || columnGroup != null) {
			RoundTripText roundTrip = getRoundTripText();
			if (roundTrip != null) {
				switch (roundTrip.getRoundTrip()) {
					case MText:
					case MText2008: {
						// The checksum is computed over the basic text with the drawing's version,
						// so round-trip text is used only if it was stored for exactly this basic
						// text; after the basic text changes the checksums differ and the method
						// falls back to getText.
						double checksum = calculateChecksum(getBasicText(), getVersion());
						// We recorded a checksum
						if (isSameChecksum(roundTrip.getChecksum(), checksum)) {
							return roundTrip.getText();
						}
						break;
					}
					case FieldWorkaround: {
						// FieldWorkaround text was produced by escape, which doubles backslashes;
						// this replaces each pair with one backslash again, so "{a}\L" escaped to
						// "\{a\}\\L" comes back as "\{a\}\L".
						return PATTERN_DOUBLE_BACKSLASH.matcher(roundTrip.getText()).replaceAll("\\\\");
					}
				}
			}
		}
		// Reached for Field and Unknown round trips, for a checksum mismatch, and when no
		// round-trip text exists.
		return getText();
	}

	public void setText(@NotNull String text) {
		// The argument must not be null; the old text may still be null on an entity that was
		// never read.
		if (!text.equals(this.text)) {
			final String oldText = this.text;
			this.text = text;
			firePropertyChange(PROPERTY_TEXT, oldText, text);
		}
	}

	@Override
	@NotNull
	public AcTextStyle getTextStyle() {
		return style;
	}

	@Override
	public void setTextStyle(@NotNull AcTextStyle style) {
		// Identity comparison; the table dependency is moved from the old style to the new one
		// before the change event is fired under the generic style property name.
		if (style != this.style) {
			final AcTextStyle oldStyle = this.style;
			unregisterTableDependency(oldStyle);
			this.style = style;
			registerTableDependency(style);
			firePropertyChange("AC.STYLE", oldStyle, style);
		}
	}

	@NotNull
	@Override
	public IVector3D getXAxisDirection() {
		// Without an explicit direction the vector is built from the rotation angle in the object
		// coordinate system, e.g. 90 degrees gives (0, 1, 0), and then mapped by the arbitrary
		// axis transformation; a new vector is returned on every call.
		if (xAxisDirection == null) {
			final Angle angle = getRotationAngle();
			final Vector3D ret = new Vector3D(angle.cos(), angle.sin(), 0.0);
			getArbitraryAxisTransformationOrUnity().transform(ret);
			// We calculated the value each time
			return ret;
		}
		return xAxisDirection;
	}

	public void setXAxisDirection(@Nullable IVector3D xAxisDirection) {
		// The comparison uses the argument before normalization, so passing (2, 0, 0) while (1, 0,
		// 0) is stored counts as a change, stores (1, 0, 0) again and fires an event.
		if (!TrafoUtil.equals(xAxisDirection, this.xAxisDirection)) {
			final Vector3D oldXAxisDirection = this.xAxisDirection;
			this.xAxisDirection = xAxisDirection == null ? null : new Vector3D(xAxisDirection);
			if (this.xAxisDirection != null) {
				this.xAxisDirection.normalize();
			}

			firePropertyChange(PROPERTY_X_AXIS_DIRECTION, oldXAxisDirection, this.xAxisDirection);
		}
	}

	@NotNull
	public Angle getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(@NotNull Angle rotationAngle) {
		// Uses equals rather than identity, because equal angles may be separate objects.
		if (!rotationAngle.equals(this.rotationAngle)) {
			final Angle oldValue = this.rotationAngle;
			this.rotationAngle = rotationAngle;
			firePropertyChange(PROPERTY_ROTATION_ANGLE, oldValue, this.rotationAngle);
		}
	}

	@Override
	@Nullable
	public ColumnInfo getColumnInfo() {
		// Column information comes from the context data, not from the columnInfo field that
		// recompose fills.
		return getColumnSettings();
	}

	public double getHorizontalTextSize() {
		return horizontalTextSize;
	}

	public void setHorizontalTextSize(double horizontalTextSize) {
		// Plain setter: no comparison and no property change event, unlike most setters of this
		// class.
		this.horizontalTextSize = horizontalTextSize;
	}

	public double getVerticalTextSize() {
		return verticalTextSize;
	}

	public void setVerticalTextSize(double verticalTextSize) {
		// Plain setter without a change event, like setHorizontalTextSize.
		this.verticalTextSize = verticalTextSize;
	}

	@NotNull
	@Override
	public MultiLine.LineSpacing getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(@NotNull MultiLine.LineSpacing lineSpacing) {
		// Enum identity comparison; the event fires only on a real change.
		if (lineSpacing != this.lineSpacing) {
			final MultiLine.LineSpacing oldValue = this.lineSpacing;
			this.lineSpacing = lineSpacing;
			firePropertyChange(PROPERTY_LINE_SPACING, oldValue, lineSpacing);
		}
	}

	@Override
	public double getLineSpacingFactor() {
		return lineSpacingFactor;
	}

	public void setLineSpacingFactor(double lineSpacingFactor) {
		// Exact double comparison as in the other numeric setters.
		if (lineSpacingFactor != this.lineSpacingFactor) {
			final double oldValue = this.lineSpacingFactor;
			this.lineSpacingFactor = lineSpacingFactor;
			firePropertyChange(PROPERTY_LINE_SPACING_FACTOR, oldValue, lineSpacingFactor);
		}
	}

	@Nullable
	public BackgroundSettings getBackgroundSettings() {
		// May be null; use requireBackgroundSettings to get an instance that always exists.
		return backgroundSettings;
	}

	/**
	 * Creates (if necessary) and returns the background settings for this MTEXT.
	 *
	 * @return the background settings
	 */
	@NotNull
	public BackgroundSettings requireBackgroundSettings() {
		// Same lazy creation as myBackgroundSettings, including attaching the propagator only when
		// the entity is active in a live drawing.
		if (backgroundSettings == null) {
			backgroundSettings = new BackgroundSettings();
			if (isActive() && isLiveDrawing()) {
				backgroundSettings.addPropertyChangeListener(getPropertyChangePropagator());
			}
		}
		return backgroundSettings;
	}

	/**
	 * Discards the background settings for this MTEXT.
	 */
	public void discardBackgroundSettings() {
		// The propagator is removed under the same condition under which it was added, then the
		// reference is dropped, so later reads of the settings see null.
		if (backgroundSettings != null && isActive() && isLiveDrawing()) {
			backgroundSettings.removePropertyChangeListener(getPropertyChangePropagator());
		}
		backgroundSettings = null;
	}

	@Nullable
	public ColumnInfo getColumnSettings() {
		final MTextContextData contextData = getContextData();
		// Null when there is no context data or when the context data holds no column information.
		return contextData != null ? contextData.getColumnInfo() : null;
	}

	/**
	 * Creates (if necessary) and returns the column settings for this MTEXT.
	 *
	 * @param columnType the column type to use if created.
	 * @return the column settings
	 */
	@NotNull
	public ColumnInfo requireColumnSettings(@NotNull ColumnType columnType) {
		// Creates the context data if needed; the column type only matters when the column info is
		// created here, and an existing column info is returned unchanged whatever type is passed.
		if (contextData == null) {
			contextData = new AnnotationScaleContextData<>(getDrawing(), new MTextContextData(this));
		}
		final MTextContextData entityData = contextData.getEntityData();
		ColumnInfo columnInfo = entityData.getColumnInfo();
		if (columnInfo == null) {
			columnInfo = entityData.requireColumnSettings(columnType);
			// A newly created column info forwards its events only if the entity is already active
			// and live; otherwise onActivation attaches the listener later.
			if (isActive() && isLiveDrawing()) {
				columnInfo.addPropertyChangeListener(getPropertyChangePropagator());
			}
		}
		return columnInfo;
	}

	/**
	 * Discards the column settings for this MTEXT.
	 */
	public void discardColumnSettings() {
		// Without context data there is nothing to discard, and this method does not create
		// context data.
		if (contextData != null) {
			MTextContextData entityData = contextData.getEntityData();
			ColumnInfo columnInfo = entityData.getColumnInfo();
			if (columnInfo != null) {
				if (isActive() && isLiveDrawing()) {
					columnInfo.removePropertyChangeListener(getPropertyChangePropagator());
				}
				entityData.discardColumnSettings();
			}
		}
	}

	@Nullable
	public MTextContextData getContextData() {
		return contextData != null ? contextData.getEntityData() : null;
	}

	@NotNull
	public MTextContextData requireContextData() {
		return requireFullContextData().getEntityData();
	}

	public void discardContextData() {
		if (contextData != null) {
			// Column settings are discarded first so their listener is detached before the context
			// data they live in is dropped.
			discardColumnSettings();
			contextData = null;
		}
	}

	@Nullable
	public AnnotationScaleContextData<MTextContextData> getFullContextData() {
		return contextData;
	}

	@NotNull
	public AnnotationScaleContextData<MTextContextData> requireFullContextData() {
		// Lazy creation shared with requireColumnSettings and startEmbeddedObject, so all three
		// work on the same context data object.
		if (contextData == null) {
			contextData = new AnnotationScaleContextData<>(getDrawing(), new MTextContextData(this));
		}
		return contextData;
	}

	@Override
	@Nullable
	public Countable<AnnotationScaleSetup<AcMText, ComplexTextEntity>> getAnnotationScaleSetups() {
		// Non-annotative entities have no scale setups at all.
		if (!isAnnotative()) {
			return null;
		}
		final AcScale defaultScale = getDefinitionScale();
		// Without a definition scale, setups exist only for a recomposed entity whose layer
		// carries an annotative decomposition; then the result is exactly two setups, one on the
		// original layer and one scaled by the recomposition's scale at this insertion point.
		if (defaultScale == null) {
			// See if we need to replace entity with annotational recomposition
			if (!isRecomposed()) {
				return null;
			}
			final AcLayer.AnnotativeRecomposition recomposition = getLayer().getAnnotativeDecompositionSetup();
			if (recomposition == null) {
				return null;
			}
			return Countable.viewArray(
					new AnnotationScaleSetup<>(this, recomposition.getOriginalLayer(), this),
					new AnnotationScaleSetup<>(this, recomposition.getOriginalLayer(), recomposition.getScale(), recomposition.getScale(), getInsertionPoint(), this)
			);
		}
		final ComplexTextEntity target = columnGroup != null ? columnGroup : this;
		final Dict<AcScale, AcMTextContextData> annotationScales = getAnnotationScales();

		final List<AnnotationScaleSetup<AcMText, ComplexTextEntity>> ret;
		// Always-visible annotation gets one extra first entry for the definition scale, built
		// from that scale's context data; the assert states that this data is expected to be
		// present among the annotation scales.
		if (isAnnotationAlwaysVisible()) {
			ret = new ArrayList<>(annotationScales.size() + 1);
			// Always visible. We need to add the default scale
			final AcMTextContextData data = annotationScales.get(defaultScale);
			assert data != null;
			final AnnotationScaleOverride<AcMText> a = new AnnotationScaleOverride<>(this, data);
			ret.add(new AnnotationScaleSetup<>(this, a));
		} else {
			// Not always visible. We only add annotation scales
			ret = new ArrayList<>(annotationScales.size());
		}
		// Each annotation scale entry becomes a setup whose insertion point comes from an override
		// over that scale's context data, so every scale can place the text differently.
		Types.map(ret, annotationScales.entries(), scaleTextStyleEntry -> {
			final AnnotationScaleOverride<AcMText> c = new AnnotationScaleOverride<>(this, scaleTextStyleEntry.getValue());
			return new AnnotationScaleSetup<>(this, scaleTextStyleEntry.getKey(), defaultScale, c.getInsertionPoint(), c);
		});
		return Countable.viewCollection(ret);
	}

	@Override
	@Nullable
	public ScaledAccess<AcMText> byScale(@NotNull AcScale scale) {
		final AcScale ownScale = getDefinitionScale();
		// Non-annotative entities, or annotative ones without a definition scale, use the base
		// behaviour for every scale.
		if (!isAnnotative() || ownScale == null) {
			return super.byScale(scale);
		}
		// A scale with its own context data gets an access object whose bounds come from laying
		// out the text with that scale's placement.
		final AcMTextContextData c = getAnnotationScales().get(scale);
		if (c != null) {
			AnnotationScaleOverride<AcMText> override = new AnnotationScaleOverride<>(this, c);
			return new ScaledAccess<AcMText>() {
				@NotNull
				@Override
				public AcMText getEntity() {
					return AcMText.this;
				}

				@NotNull
				@Override
				public AcScale getScale() {
					return scale;
				}

				@Override
				public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
					// The chunks are laid out through the override, then transformed by the
					// caller's transformation, the override's insertion transformation and a
					// scaling from the definition scale to the requested scale; a null chunk array
					// adds nothing.
					final ProtoText[] chunks = TextLayouter.getProtoTextChunks(override, null);
					if (chunks != null) {
						final Transformation3D insertionTransformation = transformation.mult(override.getInsertionTransformation(chunks))
								.mult(Transformation3D.createScaling(scale.getScalingFactorFrom(ownScale)));
						for (ProtoText chunk : chunks) {
							chunk.addBounds(bounds, insertionTransformation, ProtoText.WHITESPACE_IGNORE);
						}
					}
				}
			};
		}
		// A scale without context data hides the text unless annotation is always visible, in
		// which case the base behaviour applies.
		if (!isAnnotationAlwaysVisible()) {
			// We need to return null
			return null;
		}
		return super.byScale(scale);
	}

	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	@Override
	public void prepareWrite(final @NotNull WritePreparator writePreparator) {
		// Copies the entity fields into the context data before it prepares itself, so the
		// embedded object written later matches the basic groups.
		super.prepareWrite(writePreparator);
		if (contextData != null) {
			contextData.getEntityData().updateFrom(this);
			contextData.prepareWrite(writePreparator);
		}
	}

	@Override
	public void write(final @NotNull ExtendedDxfWriter dxfWriter) throws AcException {
		final Drawing drawing = getDrawing();
		// MTEXT has no representation before R13, so nothing is written for older drawings apart
		// from an error message.
		if (!drawing.isR13orNewer()) {
			Debug.error("Cannot write MTEXT to pre-R13 file!");
			return;
		}

		writePreamble(dxfWriter, true);

		dxfWriter.write(10, getInsertionPoint()); // Always write
		dxfWriter.writeFloat(40, getNominalHeight());
		dxfWriter.writeFloat(41, getReferenceRectangleWidth());

		// Group 46 exists only from the 2007 format on, so older files lose the reference
		// rectangle height.
		if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
			dxfWriter.writeFloat(46, getReferenceRectangleHeight());
		}
		dxfWriter.writeInt16(71, getAttachmentPosition().getInternalValue());
		dxfWriter.writeInt16(72, getFlowDirection().getInternalValue());

		// Long texts are split across groups 3 and a final group 1, the same groups setGroup
		// concatenates when reading.
		writeExtendedString(dxfWriter, 1, 3, getText());

		writeUpward(dxfWriter);

		// The style name is only written for non-standard styles.
		if (!style.isStandard()) {
			dxfWriter.write(7, style.getName());
		}

		// The default vectors are passed along with the directions for 210 and 11.
		dxfWriter.write(210, getUpwardDirection(), IVector3D.Z_AXIS);

		dxfWriter.write(11, getXAxisDirection(), IVector3D.X_AXIS);

		dxfWriter.writeFloat(42, getHorizontalTextSize(), 0.0);
		dxfWriter.writeFloat(43, getVerticalTextSize(), 0.0);
		dxfWriter.write(50, getRotationAngle(), 0.0);
		dxfWriter.writeInt16(73, getLineSpacing().getInternalValue());
		dxfWriter.writeFloat(44, getLineSpacingFactor());

		// A background is written only when at least one fill flag is set; settings with empty
		// flags produce no background groups.
		if (backgroundSettings != null && !backgroundSettings.fillFlags.isEmpty()) {
			final BackgroundSettings settings = backgroundSettings;
			dxfWriter.write(90, settings.fillFlags);
			// Color groups follow only when the UsesColor flag is set and a color exists; every
			// color type writes group 63 with the best matching index, true and color book colors
			// add RGB in 421, and color book colors add the name in 430.
			if (settings.fillFlags.isSet(BackgroundFillFlags.UsesColor)) {
				AcColor color = settings.getDxfColor();
				if (color != null) {
					switch (color.getType()) {
						case IndexedColor:
							dxfWriter.writeInt16(63, color.getBestMatchingColorIndex());
							break;
						case TrueColor:
							dxfWriter.writeInt16(63, color.getBestMatchingColorIndex());
							dxfWriter.writeInt32(421, color.getValue());
							break;
						case ColorBookColor:
							dxfWriter.writeInt16(63, color.getBestMatchingColorIndex());
							dxfWriter.writeInt32(421, color.getValue());
							final String colorName = color.getColorName();
							assert colorName != null;
							dxfWriter.write(430, colorName);
							break;
						case ByLayer:
							// By-layer and by-block colors take their fixed index values in group
							// 63.
							dxfWriter.writeInt16(63, 256);
							break;
						case ByBlock:
							dxfWriter.writeInt16(63, 0);
							break;
						case ByEntity:
							Debug.warn("No color for MTEXT background fill!");
							break;
					}
					// The fill box scale and transparency follow any color type, including
					// ByEntity, which only logs a warning and writes no color group; both are
					// passed with a default value.
					dxfWriter.writeFloat(45, settings.fillBoxScale, 1.0);
					dxfWriter.writeInt32(441, color.getTransparency(), 255);
				}
			}
		}

		if (contextData != null) {
			// The embedded context data is written only for 2018 or newer files; older versions
			// get a warning and lose the column settings.
			if (dxfWriter.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
				dxfWriter.write(GRP_EMBEDDED_OBJECT);
				contextData.writeEmbedded(dxfWriter);
			} else {
				Debug.warn("Column settings not written in version %0!", dxfWriter.getVersion());
			}
		}

		writeEEDAndUnknownEmbeddedObjects(dxfWriter);
	}

	@Override
	public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D permanentTransform, @NotNull RayBoundsHandling rayBoundsHandling, boolean temporaryInFreeze) {
		// The bounds come from the laid-out proto texts of the simplified text under the permanent
		// transform; ray handling and the freeze flag do not affect the result.
		getProtoTexts(null).addBounds(bounds, permanentTransform);
	}

	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
		super.collectProperties(propertyInfoConsumer);
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTtext", text, 1, 3));
		// The extended text shown here comes from the extension dictionary and is listed only when
		// that lookup returns text.
		final String extendedText = getExtendedTextFromObjectsSection();
		if (extendedText != null) {
			propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTextText", extendedText));
		}
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTstyle", style.getName(), style, 7));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTinsertPoint", insertionPoint, 10));
		if (xAxisDirection != null) {
			propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTxAxisDir", xAxisDirection, 11));
		}
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTinitHeight", nominalHeight, 40));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTrefWidth", referenceRectangleWidth, 41));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTrefHeight", referenceRectangleHeight, 46));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTattach", attachmentPosition.getLocalizedDescription(), 71));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTdrawDir", flowDirection.getLocalizedDescription(), 72));
		if (horizontalTextSize != 0.0) {
			propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXThorSize", horizontalTextSize, 42));
		}
		if (verticalTextSize != 0.0) {
			propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTverSize", verticalTextSize, 43));
		}
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTrotation", rotationAngle, 50));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTspacing", lineSpacing.getLocalizedDescription(), 73));
		propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXTspacingFactor", lineSpacingFactor, 44));

		if (backgroundSettings != null) {
			backgroundSettings.collectProperties(propertyInfoConsumer);
		}
		if (contextData != null) {
			final ColumnInfo columnInfo = contextData.getEntityData().getColumnInfo();
			if (columnInfo != null) {
				columnInfo.collectProperties(propertyInfoConsumer);
			}
		}
		// Font names are gathered in a TreeSet, so each font is listed once, in sorted order,
		// numbered from 0 in that order.
		final ProtoText[] chunks = getProtoTextChunks(null);
		if (chunks != null) {
			final Set<String> fontNames = new TreeSet<>();
			for (ProtoText chunk : chunks) {
				fontNames.add(chunk.getFont().getFontName());
			}
			int count = 0;
			for (String fontName : fontNames) {
				propertyInfoConsumer.accept(ObjectPropertyInfo.getDirect(I18n.getFormattedString("infMTEXTfont", count++), fontName));
			}
		}
	}

	@NotNull
	@Override
	public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
		// Layout works on the simplified text, with formatting codes resolved by
		// getSimplifiedText.
		return new FormattedProtoTexts(this, getSimplifiedText(), fontLoadListener);
	}

	/**
	 * Returns information on proper round-trip text.
	 *
	 * @return a RoundTripText object, or {@code null} if none is stored in the DXF
	 */
	@Nullable
	public RoundTripText getRoundTripText() {
		// Looks in the extension dictionary for round-trip data: the 2008 key wins over the older
		// key, which wins over a field entry; a dictionary with none of them yields null.
		final AcDictionary dictionary = getExtensionDictionary();
		if (dictionary != null) {
			final String autocadField;
			final AcHandle handle;
			final RoundTrip roundTrip;
			if (dictionary.hasEntry(XDICT_KEY_ROUNDTRIP_XTEXT_2008)) {
				autocadField = XDICT_KEY_ROUNDTRIP_XTEXT_2008;
				handle = dictionary.getHandle(autocadField);
				roundTrip = RoundTrip.MText2008;
			} else if (dictionary.hasEntry(XDICT_KEY_ROUNDTRIP_XTEXT)) {
				autocadField = XDICT_KEY_ROUNDTRIP_XTEXT;
				handle = dictionary.getHandle(autocadField);
				roundTrip = RoundTrip.MText;
			} else if (dictionary.hasEntry(XDICT_KEY_FIELD)) {
				autocadField = XDICT_KEY_FIELD;
				handle = dictionary.getHandle(autocadField);
				roundTrip = null;
			} else {
				return null;
			}
			boolean isField = autocadField.equals(XDICT_KEY_FIELD);
			// Only the two round-trip keys lead to an XRECORD; a field entry goes straight to the
			// backslash scan below.
			if (!isField && handle != null) {
				try {
					// We got an entry
					final AcXRecord xrecord = AcHandle.getReferenceAs(handle, AcXRecord.class);
					if (xrecord == null) {
						Debug.warn("No XRECORD found for entry %s", autocadField);
					} else {
						boolean found = false;
						StringBuilder text = new StringBuilder();
						Double checksum = null;
						// Group 1 lines are joined in order, group 40 holds the checksum, and
						// group 360 points to a field whose evaluated value is appended in place;
						// any other group is skipped.
						for (DxfGroup group : xrecord.getGroups()) {
							switch (group.getCode()) {
								case 1:
									// Text lines
									found = true;
									text.append(group.stringValue());
									break;
								case 40:
									// Checksum
									checksum = group.doubleValue();
									break;
								case 360:
									// Field
									final AcHandle fieldHandle = (AcHandle) group.getContent();
									if (fieldHandle != null) {
										final AcField field = fieldHandle.getObjectAs(AcField.class);
										if (field != null) {
											final String evaluated = field.getEvaluated();
											if (evaluated != null) {
												found = true;
												text.append(evaluated);
											}
										}
									}
									break;
							}
						}
						// A result needs both text and a checksum; text without a checksum falls
						// through and ends in null because isField is false.
						if (found) {
							final String textContent = text.toString();
							if (checksum != null) {
								return new RoundTripText(roundTrip, textContent, checksum);
							}
						}
					}
				} catch (ClassCastException e){
					// A handle that points to an object of another class ends up here and leads to
					// null.
					Debug.error(e);
				}
			}
			if (isField) {
				// Try basic as extended text ...
				String basicText = getBasicText();
				// Search for unescaped backslashes (which would denote formatting commands)
				int index = basicText.indexOf('\\');
				// A basic text with no backslash, or one containing an opening brace directly
				// followed by a backslash, is returned as plain Field round trip without scanning.
				if (index >= 0 && !basicText.contains("{\\")) {
					do {
						// A trailing backslash gets 0 as its following char and counts as a
						// formatting command.
						char followingChar = index < basicText.length() - 1 ? basicText.charAt(index + 1) : 0;
						// Paragraph breaks, escaped backslashes and unicode escapes are skipped
						// two characters at a time; any other backslash code counts as formatting
						// and turns the result into FieldWorkaround with escaped text; e.g. "A\PB"
						// stays Field while "\Hx" becomes FieldWorkaround.
						if (followingChar == 'P' || followingChar == '\\' || followingChar == 'U') {
							index = basicText.indexOf('\\', index + 2);
						} else {
							return new RoundTripText(RoundTrip.FieldWorkaround, escape(basicText), 0);
						}
					} while (index >= 0);
				}
				// Field round trips carry checksum 0 and the unchanged basic text; getExtendedText
				// has no case for them and returns the plain text.
				return new RoundTripText(RoundTrip.Field, basicText, 0);
			}
		}
		return null;
	}

	@NotNull
	public Dict<AcScale, AcMTextContextData> getAnnotationScales() {
		return getAnnotationScales(AcMTextContextData.class);
	}

	/**
	 * Static EED tags for MTEXT columns
	 */
	public static final String EED_TAG_COLUMNS_BEGIN = "ACAD_MTEXT_COLUMNS_BEGIN";
	/**
	 * EED marker group opening the list of column handles that columnsFromEED reads.
	 */
	public static final DxfGroup GROUP_COLUMNS_BEGIN = new DxfStringGroup((short) 1000, EED_TAG_COLUMNS_BEGIN);
	public static final String EED_TAG_COLUMNS_END = "ACAD_MTEXT_COLUMNS_END";
	public static final DxfGroup GROUP_COLUMNS_END = new DxfStringGroup((short) 1000, EED_TAG_COLUMNS_END);
	/**
	 * The group that must directly follow the begin marker; the column count comes in the group
	 * after it.
	 */
	public static final DxfInt16Group GROUP_COLUMN_COUNT = new DxfInt16Group((short) 1070, (short) 47);

	/**
	 * Retrieves primary column information from EED.
	 *
	 * @param mtext the MTEXT entity
	 * @return the retrieved primary column information, <b>including</b> supplementary column entities
	 */
	@Nullable
	public static ColumnGroup columnsFromEED(@NotNull AcMText mtext) {
		// Expects in the "ACAD" EED: begin marker, the fixed count marker, a 1070 column count,
		// then count - 1 handle groups (1005) for the supplement columns, then the end marker; any
		// mismatch logs an error and returns null.
		RootExtendedDataEntry eed = mtext.getExtendedData("ACAD");
		if (eed == null) {
			return null;
		}
		// We found something
		final Indexable<DxfGroup> groups = Indexable.viewArray(eed.getGroups(false));
		// Only the first begin marker is used, and the end marker is searched after it.
		int start = groups.findFirst((Predicate<DxfGroup>) GROUP_COLUMNS_BEGIN::equals);
		if (start < 0) {
			return null;
		}
		// BEGIN tag exists
		int end = groups.findNext((Predicate<DxfGroup>) GROUP_COLUMNS_END::equals, start + 1);
		if (end < 0) {
			Debug.error("Had EED start group %ß, but no end for EED of %1!", GROUP_COLUMNS_BEGIN, mtext);
			return null;
		}

		// Ok, we now have enough data

		final Indexable<DxfGroup> slice = groups.subSet(start + 1, end);
		// The slice excludes both markers and must hold at least the count marker and the count
		// itself.
		if (slice.size() < 2) {
			Debug.error("Not enough groups in EED %0 of %1", GROUP_COLUMNS_BEGIN, mtext);
			return null;
		}
		final DxfGroup countGroup = slice.get(0);
		if (!GROUP_COLUMN_COUNT.equals(countGroup)) {
			Debug.error("Not an 1070:47 group %2 for in EED %0 of %1.", GROUP_COLUMNS_BEGIN, mtext, countGroup);
			return null;
		}
		final DxfGroup columnCountGroup = slice.get(1);
		if (columnCountGroup.getCode() != 1070) {
			Debug.error("Not an 1070 group for column count in EED %0 of %1.", GROUP_COLUMNS_BEGIN, mtext);
			return null;
		}
		// The 16-bit count is read as unsigned, so a stored -1 becomes 65535 and then fails the
		// size check below.
		final int columnCount = Primitives.unsigned(columnCountGroup.int16Value());
		// Example: a count of 3 needs a slice of 4 groups: count marker, count and two handle
		// groups, because the primary column is this entity and has no handle; a count of 1 needs
		// only the two count groups and yields a group of one column.
		if (slice.size() != 2 + columnCount - 1) { // -1 for primary column
			Debug.error("Unmatched number of columns in EED %0 of %1.", GROUP_COLUMNS_BEGIN, mtext);
			return null;
		}
		final AcMText[] columns = new AcMText[columnCount];
		columns[0] = mtext;
		final Drawing drawing = mtext.getDrawing();

		for (int i = 1; i < columnCount; ++i) {
			// Grab supplement group (1005)
			final DxfGroup handleGroup = slice.get(2 + i - 1);
			if (handleGroup.getCode() != 1005) {
				Debug.error("Not a handle group %2 in EED %0 of %1.", GROUP_COLUMNS_BEGIN, mtext, handleGroup);
				return null;
			}
			// The handle string is parsed and resolved in this drawing; an unknown handle or an
			// object that is not MTEXT aborts the whole group.
			final AcHandle handle = drawing.getHandle(AcHandle.parseHandle(handleGroup.getContentAsString()));
			if (handle == null) {
				Debug.error("Not a valid handle %2 in EED %0 of %1.", GROUP_COLUMNS_BEGIN, mtext, handleGroup);
				return null;
			}
			final AcMText column = handle.getObjectAs(AcMText.class);
			if (column == null) {
				Debug.error("Not an MTEXT (%3) for handle %2 in EED %0 of %1.", GROUP_COLUMNS_BEGIN, mtext, handle, handle.getObject());
				return null;
			}
			columns[i] = column;
		}
		// The array starts with this entity, so the group's first column, its primary, is always
		// the entity whose EED was read.
		return new ColumnGroup(columns);
	}

	public boolean isPrimaryColumn() {
		// Primary means first column of the group; an entity outside any group is neither primary
		// nor supplement.
		return columnGroup != null && columnGroup.isPrimary(this);
	}

	public boolean isSupplementColumn() {
		return columnGroup != null && !columnGroup.isPrimary(this);
	}

	@Nullable
	public ColumnGroup getColumnGroup() {
		return columnGroup;
	}

	/**
	 * Call back method after recomposing entity relations,
	 * for example add sequences to the
	 * {@link AcEntity#getRecomposition recomposition} set.
	 */
	@Override
	public void recompose() {
		super.recompose();

		// Let's try if we have a column group
		final ColumnGroup group = columnsFromEED(this);
		if (group != null) {
			for (AcMText column : group) {
				column.columnGroup = group;
			}
		}
		// Column information from EED is read without a scale.
		this.columnInfo = ColumnInfo.fromEED(this, null);
	}

	/**
	 * Presents the columns as one text: text methods join the columns' texts, extents come from
	 * bounds combined over all columns, and placement, style and spacing come from the first
	 * column.
	 */
	public static class ColumnGroup extends Indexable.Base<AcMText> implements MText {

		@NotNull
		private final Indexable<AcMText> columns;
		@NotNull
		private final Bounds2D combinedBounds;

		ColumnGroup(@NotNull AcMText... columns) {
			// An empty array and any null column are rejected, so every later first() call finds a
			// column.
			if (columns.length == 0) {
				throw new IllegalArgumentException("There has to be at least one column!");
			}
			this.columns = Indexable.viewArray(columns).frozen();
			final BoundingBox2D bounds = new BoundingBox2D();
			this.columns.forEach(mtext -> {
				if (mtext == null) {
					throw new IllegalArgumentException("MTEXT arguments must not be null!");
				}
				// Each insertion point is mapped into the frame spanned by that column's X axis
				// and upward direction, and the point shifted by the column width along local X is
				// added too.
				final Transformation3D transformation = Transformation3D.createFromAxisXZ(mtext.getXAxisDirection(), mtext.getUpwardDirection()).getInverse();
				assert transformation != null;
				final IPoint3D topLeft = transformation.mult(mtext.getInsertionPoint());
				bounds.add(topLeft);
				// Only insertion points and their width-shifted partners feed the bounds, so for
				// side-by-side columns at local (0, 0) and (12, 0) with width 10 the bounds span X
				// 0 to 22 with height 0.
				bounds.add(topLeft.withX(topLeft.getX() + mtext.getReferenceRectangleWidth()));
			});
			combinedBounds = bounds.getCopy();
		}

		// --------------------------------------------------------------
		//  Indexable
		// --------------------------------------------------------------

		@Override
		public int size() {
			return columns.size();
		}

		@NotNull
		@Override
		public AcMText get(int index) {
			return columns.get(index);
		}

		// --------------------------------------------------------------
		
		public boolean isPrimary(@NotNull AcMText mTextEntity) {
			// Identity comparison with the first column.
			return columns.first() == mTextEntity;
		}

		@NotNull
		private String getCombinedText(@NotNull String delimiter, @NotNull Function<? super AcMText, String> textAccessor) {
			// Joins the texts from the accessor with the delimiter between them; a column whose
			// text is empty while the builder is still empty adds no delimiter, so leading empty
			// columns leave no separator.
			final StringBuilder sb = new StringBuilder();
			columns.forEach(mtext -> {
				if (sb.length() > 0) {
					sb.append(delimiter);
				}
				sb.append(textAccessor.apply(mtext));
			});
			return sb.toString();
		}

		@Nullable
		public ColumnInfo getColumnInfo(@Nullable AcScale scale) {
			// Reads column information from the first column's EED, optionally for an annotation
			// scale.
			return ColumnInfo.fromEED(columns.get(0), scale);
		}

		@Override
		public double getReferenceRectangleWidth() {
			// Width and height are those of the bounds computed once in the constructor; later
			// changes to the columns do not update them.
			return combinedBounds.getWidth();
		}

		@Override
		public double getReferenceRectangleHeight() {
			return combinedBounds.getHeight();
		}

		@NotNull
		@Override
		public Attachment getAttachmentPosition() {
			return columns.first().getAttachmentPosition();
		}

		@NotNull
		@Override
		public FlowDirection getFlowDirection() {
			return columns.first().getFlowDirection();
		}

		@NotNull
		@Override
		public AcColor getDrawColor() {
			return columns.first().getDrawColor();
		}

		@NotNull
		@Override
		public String getExtendedText() {
			// Column texts are joined with a backslash-N code; getSimplifiedText joins with a
			// newline instead.
			return getCombinedText("\\N", AcMText::getExtendedText);
		}

		@NotNull
		@Override
		public IPoint3D getInsertionPoint() {
			return columns.first().getInsertionPoint();
		}

		@NotNull
		@Override
		public IVector3D getXAxisDirection() {
			return columns.first().getXAxisDirection();
		}

		@Nullable
		@Override
		public ColumnInfo getColumnInfo() {
			// The first column's own column info wins; only without it is the info parsed from the
			// column-info EED block.
			AcMText mtext = columns.first();
			ColumnInfo columnInfo = columns.first().getColumnInfo();
			if (columnInfo != null) {
				return columnInfo;
			}
			final RootExtendedDataEntry eed = mtext.getExtendedData("ACAD");
			if (eed == null) {
				return null;
			}
			final Indexable<DxfGroup> indexable= eed.groups(true);
			int index = indexable.findFirst(GROUP_COLUMN_INFO_BEGIN::equals);
			if (index < 0) {
				return null;
			}
			final int end = indexable.findNext(GROUP_COLUMN_INFO_END::equals, index + 1);
			if (end < 0) {
				return null;
			}

			columnInfo = new ColumnInfo(ColumnType.StaticColumns);

			final Indexable<DxfGroup> temp = indexable.subSet(index + 1, end);
			int pos = 0;
			// The block holds pairs of a 1070 code group and a value group; the loop stops when
			// fewer than two groups remain, so a single trailing group is ignored.
			while (pos < temp.size() - 1) {
				DxfGroup code = temp.get(pos++);
				// Any pair not starting with a 1070 group, any value of the wrong type and any
				// unknown code makes the whole result null.
				if (code.getCode() != 1070) {
					return null;
				}
				final short c = code.int16Value();
				DxfGroup value = temp.get(pos++);
				switch (c) {
					case 75:
						if (value.getCode() != 1070) {
							return null;
						}
						// Values outside the known column types fall back to static columns.
						columnInfo.setType(ColumnType.fromInternal(value.int16Value(), ColumnType.StaticColumns));
						break;
					case 76:
						if (value.getCode() != 1070) {
							return null;
						}
						columnInfo.setCount(value.int16Value());
						break;
					case 48:
						if (value.getCode() != 1040) {
							return null;
						}
						columnInfo.setColumnWidth(value.doubleValue());
						break;
					case 49:
						if (value.getCode() != 1040) {
							return null;
						}
						columnInfo.setGutterWidth(value.doubleValue());
						break;
					case 78:
						if (value.getCode() != 1070) {
							return null;
						}
						columnInfo.setFlowReversed(value.booleanValue());
						break;
					case 79:
						if (value.getCode() != 1070) {
							return null;
						}
						columnInfo.setAutoHeight(value.booleanValue());
						break;
					case 50:
						if (value.getCode() != 1070) {
							return null;
						}
						// Code 50 carries a count followed by that many 1040 height groups; e.g.
						// [50][2][h1][h2] leaves pos on h1 and requires pos + 2 not to exceed the
						// block size before reading.
						final short cnt = value.int16Value();
						if (pos + cnt > temp.size()) {
							return null;
						}
						final double[] heights = new double[cnt];
						for (int i = 0; i < cnt; ++i) {
							value = temp.get(pos++);
							if (value.getCode() != 1040) {
								return null;
							}
							heights[i] = value.doubleValue();
						}
						columnInfo.setHeights(heights);
						break;
					default:
						return null;
				}
			}
			return columnInfo;
		}

		@NotNull
		@Override
		public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
			return new FormattedProtoTexts(this, getSimplifiedText(), fontLoadListener);
		}

		@NotNull
		@Override
		public String getSimplifiedText() {
			// Joins simplified column texts with plain newlines, so layout treats each column as
			// its own line break.
			return getCombinedText("\n", ComplexTextEntity::getSimplifiedText);
		}

		@NotNull
		@Override
		public String getBasicText() {
			// Basic texts are joined with a backslash-N code, the same separator as
			// getExtendedText.
			return getCombinedText("\\N", ComplexTextEntity::getBasicText);
		}

		@NotNull
		@Override
		public AcTextStyle getBasicStyle() {
			// Style, drawing, height and spacing all come from the first column; differences in
			// later columns are not reflected.
			return columns.first().getBasicStyle();
		}

		@NotNull
		@Override
		public Drawing getDrawing() {
			return columns.first().getDrawing();
		}

		@Override
		public double getNominalHeight() {
			return columns.first().getNominalHeight();
		}

		@NotNull
		@Override
		public MultiLine.LineSpacing getLineSpacing() {
			return columns.first().getLineSpacing();
		}

		@Override
		public double getLineSpacingFactor() {
			return columns.first().getLineSpacingFactor();
		}

		@NotNull
		@Override
		public Transformation3D getInsertionTransformation(@NotNull ProtoText[] protoTexts) {
			return columns.first().getInsertionTransformation(protoTexts);
		}

		@Nullable
		@Override
		public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] protoTexts) {
			return columns.first().getBackground(protoTexts);
		}
	}

	/**
	 * Background fill settings of an MTEXT.
	 */
	public static class BackgroundSettings implements PropertyInfoProvider {

		/**
		 * Change event if the background fill setting changed. The
		 * {@link java.beans.PropertyChangeEvent#getNewValue()} holds an
		 * {@link EnumBitMask EnumBitMask&lt;{@link BackgroundFillFlags BackgroundFillFlags}&gt;},
		 * the {@link java.beans.PropertyChangeEvent#getOldValue() getOldValue()} a previous
		 * {@link EnumBitMask EnumBitMask&lt;{@link BackgroundFillFlags BackgroundFillFlags}&gt;}.
		 */
		public static final String PROPERTY_FILL_SETTING = "AC.MTEXT.BACKGROUND.fillSetting";
		/**
		 * Change event if the background fill box scale changed. The
		 * {@link java.beans.PropertyChangeEvent#getNewValue()} holds an
		 * {@link Double double}, the
		 * {@link java.beans.PropertyChangeEvent#getOldValue() getOldValue()} a previous
		 * {@link Double double}.
		 */
		public static final String PROPERTY_FILL_SCALING = "AC.MTEXT.BACKGROUND.fillBoxScale";
		/**
		 * Change event if the color for the background fill setting changed. The
		 * {@link java.beans.PropertyChangeEvent#getNewValue()} holds an
		 * {@link AcColor AcColor}, the
		 * {@link java.beans.PropertyChangeEvent#getOldValue() getOldValue()} a previous
		 * {@link AcColor AcColor}.
		 */
		public static final String PROPERTY_FILL_COLOR = "AC.MTEXT.BACKGROUDN.colorIndex";

		public static final int DEFAULT_TRANSPARENCY = 0xFF;

		// Property change support
		private transient PropertyChangeSupport propertyChangeSupport;

		/**
		 * Empty flags make write skip the whole background block, even when a color or scale is
		 * set.
		 */
		@NotNull
		private EnumBitMask<BackgroundFillFlags> fillFlags = BackgroundFillFlags.NONE;
		/**
		 * Factor of the background box over the text; getBackground adds (factor - 1) times the
		 * nominal height on each side.
		 */
		private double fillBoxScale = 1.5;
		@Nullable
		private AcColor color;

		BackgroundSettings() {
		}

		/**
		 * Copies values but not listeners; the color object itself is shared with the original.
		 */
		BackgroundSettings(@NotNull BackgroundSettings other) {
			this.fillFlags = other.fillFlags;
			this.fillBoxScale = other.fillBoxScale;
			this.color = other.color;
		}

		/**
		 * Same value as getFillColor; write and getBackground read the color through this method.
		 */
		public AcColor getDxfColor() {
			return color;
		}

		/**
		 * Returns the DXF color as a text string.
		 *
		 * @return color as string
		 */
		@Override
		public String toString() {
			return color == null ? "<unset>" : color.toString();
		}

		// -------------------------------------------------------------------
		//  PropertyInfoProvider
		// -------------------------------------------------------------------

		@Override
		public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
			propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXT_BGfillBoxScale", fillBoxScale, 45));
			propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXT_BGfillSetting", fillFlags,
					new EnumBitMaskPropertyInfoProvider(BackgroundFillFlags.values(), fillFlags), 90));
			if (color != null) {
				propertyInfoConsumer.accept(ObjectPropertyInfo.get("infMTEXT_BGbgcolor", color));
			}
		}

		// -------------------------------------------------------------------
		//  PropertyChange handling
		// -------------------------------------------------------------------

		public synchronized void addPropertyChangeListener(@NotNull PropertyChangeListener l) {
			// The support object is created with the first listener; setters check it to decide
			// whether events are needed at all.
			if (propertyChangeSupport == null) {
				propertyChangeSupport = new PropertyChangeSupport(this);
			}
			propertyChangeSupport.addPropertyChangeListener(l);
		}

		public synchronized void removePropertyChangeListener(@NotNull PropertyChangeListener l) {
			if (propertyChangeSupport != null) {
				propertyChangeSupport.removePropertyChangeListener(l);
			}
		}

		// -------------------------------------------------------------------
		//  Getter/setter
		// -------------------------------------------------------------------

		/**
		 * Returns the fill flags.
		 *
		 * @return the fill flags
		 */
		@NotNull
		public EnumBitMask<BackgroundFillFlags> getFillFlags() {
			return fillFlags;
		}

		/**
		 * Sets new fill flags.
		 *
		 * @param fillFlags the updated fill flags
		 */
		public void setFillFlags(@NotNull EnumBitMask<BackgroundFillFlags> fillFlags) {
			// Without any listener ever added the value is stored without comparison; with one, an
			// event fires only when the flags really differ.
			if (propertyChangeSupport != null) {
				if (!fillFlags.equals(this.fillFlags)) {
					final EnumBitMask<BackgroundFillFlags> oldValue = this.fillFlags;
					this.fillFlags = fillFlags;
					propertyChangeSupport.firePropertyChange(PROPERTY_FILL_SETTING, oldValue, fillFlags);
				}
			} else {
				this.fillFlags = fillFlags;
			}
		}

		/**
		 * Returns the fill box scale factor.
		 *
		 * @return the scale factor
		 */
		public double getFillBoxScale() {
			return fillBoxScale;
		}

		/**
		 * Sets a new fill box scale factor.
		 *
		 * @param fillBoxScale the updated factor
		 */
		public void setFillBoxScale(double fillBoxScale) {
			// Exact double comparison when listeners exist, direct assignment otherwise.
			if (propertyChangeSupport != null) {
				if (fillBoxScale != this.fillBoxScale) {
					final double oldValue = this.fillBoxScale;
					this.fillBoxScale = fillBoxScale;
					propertyChangeSupport.firePropertyChange(PROPERTY_FILL_SCALING, oldValue, fillBoxScale);
				}
			} else {
				this.fillBoxScale = fillBoxScale;
			}
		}

		/**
		 * Returns the background fill color.
		 *
		 * @return the background fill color
		 */
		@Nullable
		public AcColor getFillColor() {
			return color;
		}

		/**
		 * Sets a new background fill color.
		 *
		 * @param color the updated fill color
		 */
		public void setFillColor(@Nullable AcColor color) {
			if (propertyChangeSupport != null) {
				// Fires when exactly one of old and new is null, or when both exist and differ by
				// equals; setting null over null fires nothing.
				if ((color == null ?  this.color != null : (this.color == null || !color.equals(this.color)))) {
					final AcColor oldColor = this.color;
					this.color = color;
					propertyChangeSupport.firePropertyChange(PROPERTY_FILL_COLOR, oldColor, color);
				}
			} else {
				this.color = color;
			}
		}
	}

	/**
	 * This enum denotes the flow direction of an mtext.
	 * <b>Be also aware that the upward draw direction is not handled by this enum!</b>
	 */
	public enum FlowDirection {

		/**
		 * Each constant keeps its DXF group 72 value and its i18n key.
		 */
		LeftToRight(1, "valDRAW_DIR_LEFT_TO_RIGHT"),
		TopToBottom(3, "valDRAW_DIR_TOP_TO_BOTTOM"),
		ByStyle(5, "valDRAW_DIR_BY_STYLE");

		// -------------------------------------------------------------------
		//  Interface
		// -------------------------------------------------------------------

		private final short value;
		@NotNull
		private final String i18nTag;

		FlowDirection(int value, @NotNull String i18n) {
			this.value = (short) value;
			this.i18nTag = i18n;
		}

		/**
		 * Returns an integer value as used in DXF files.
		 *
		 * @return an integer code as used in DXF files, which is a valid value of
		 * <i>group code 72</i>
		 */
		public short getInternalValue() {
			return value;
		}

		@NotNull
		public String getI18nTag() {
			return i18nTag;
		}

		/**
		 * Returns an internationalized description.
		 *
		 * @return an internationalized description
		 */
		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(i18nTag);
		}

		// -------------------------------------------------------------------
		//  Internal
		// -------------------------------------------------------------------

		@Nullable
		public static FlowDirection fromInternal(int value) {
			// Both 5 and 6 map to ByStyle, so writing a value read as 6 stores 5; any other value
			// gives null.
			switch (value) {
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
		public static FlowDirection fromInternal(int value, @NotNull FlowDirection fallback) {
			final FlowDirection ret = fromInternal(value);
			return ret != null ? ret : fallback;
		}

	}

	/**
	 * This enum denotes the attachment of the initial point.
	 */
	public enum Attachment {

		/**
		 * Constant order follows DXF group 71 values 1 to 9, which fromInternal relies on through
		 * ordinal lookup.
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

		// -------------------------------------------------------------------
		//  Interface
		// -------------------------------------------------------------------

		private final short value;
		@NotNull
		private final String i18nTag;
		@NotNull
		private final HorizontalAttachment horizontalAttachment;
		@NotNull
		private final VerticalAttachment verticalAttachment;

		Attachment(int value, @NotNull String i18n, @NotNull HorizontalAttachment horizontalAttachment, @NotNull VerticalAttachment verticalAttachment) {
			this.value = (short) value;
			this.i18nTag = i18n;
			this.horizontalAttachment = horizontalAttachment;
			this.verticalAttachment = verticalAttachment;
		}

		/**
		 * Returns an integer value as used in DXF files.
		 *
		 * @return an integer code as used in DXF files, which is a valid value of
		 * <i>group code 71</i>
		 */
		public short getInternalValue() {
			return value;
		}

		@NotNull
		public String getI18nTag() {
			return i18nTag;
		}

		/**
		 * Returns an internationalized description.
		 *
		 * @return an internationalized description
		 */
		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(i18nTag);
		}

		@NotNull
		public TextLayouter.ParagraphFormat.Adjustment getAdjustment() {
			return horizontalAttachment.getAdjustment();
		}

		/**
		 * Shift that moves the text left by the horizontal share of its width, e.g. width 10 gives
		 * 0 for Left, -5 for Center and -10 for Right.
		 */
		public double getHorizontalOffset(double width) {
			return -horizontalAttachment.getOffset() * width;
		}

		public double getVerticalOffset(@NotNull Bounds3D bounds) {
			// Adapts the 3D bounds to 2D by dropping Z from its corners and center, so the
			// vertical attachment logic is shared with the 2D overload.
			return getVerticalOffset(new Bounds2D() {
				@NotNull
				@Override
				public IPoint2D getMinimalCorner() {
					return bounds.getMinimalCorner().as2D();
				}

				@NotNull
				@Override
				public IPoint2D getMaximalCorner() {
					return bounds.getMaximalCorner().as2D();
				}

				@NotNull
				@Override
				public IPoint2D getCenter() {
					return bounds.getCenter().as2D();
				}

				@Override
				public double getRadius() {
					// Half the length of the 2D diagonal between the corners.
					return 0.5 * getExtent().length();
				}

				@NotNull
				@Override
				public IVector2D getExtent() {
					return getMaximalCorner().minus(getMinimalCorner());
				}

				@Override
				public boolean isValid() {
					return bounds.isValid();
				}
			});
		}

		public double getVerticalOffset(@NotNull Bounds2D bounds) {
			// Negated Y of the attachment's reference point, e.g. bounds from Y -2 to 3 give -3
			// for Top, -0.5 for Middle and 2 for Bottom.
			return -verticalAttachment.getAlignmentPoint(bounds).getY();
		}

		// -------------------------------------------------------------------
		//  Internal
		// -------------------------------------------------------------------

		private static final Attachment[] VALUES = values();

		@Nullable
		public static Attachment fromInternal(int value) {
			// Group value 1 maps to ordinal 0, so 5 gives MiddleCenter.
			return Enums.getEnumFromOrdinal(VALUES, value - 1);
		}

		@NotNull
		public static Attachment fromInternal(int value, @NotNull Attachment fallback) {
			return Enums.getEnumFromOrdinal(VALUES, value - 1, fallback);
		}

	}

	public enum VerticalAttachment {
		/**
		 * Top aligns to the maximal corner, Bottom to the minimal one and Middle to the center of
		 * the bounds.
		 */
		Top(Bounds2D::getMaximalCorner),
		Middle(Bounds2D::getCenter),
		Bottom(Bounds2D::getMinimalCorner);

		@NotNull
		private final Function1<IPoint2D, Bounds2D> alignedCornerCalculator;

		VerticalAttachment(@NotNull Function1<IPoint2D, Bounds2D> alignedCornerCalculator) {
			this.alignedCornerCalculator = alignedCornerCalculator;
		}

		@NotNull
		public IPoint2D getAlignmentPoint(@NotNull Bounds2D bounds) {
			return alignedCornerCalculator.apply(bounds);
		}
	}

	public enum HorizontalAttachment {
		/**
		 * The offset is the share of the width left of the insertion point: 0 for left, 0.5 for
		 * center, 1 for right.
		 */
		Left(0.0, TextLayouter.ParagraphFormat.Adjustment.Left),
		Center(0.5, TextLayouter.ParagraphFormat.Adjustment.Center),
		Right(1.0, TextLayouter.ParagraphFormat.Adjustment.Right);

		private final double offset;
		@NotNull
		private final TextLayouter.ParagraphFormat.Adjustment adjustment;

		HorizontalAttachment(double offset, @NotNull TextLayouter.ParagraphFormat.Adjustment adjustment) {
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

		private static final HorizontalAttachment[] VALUES = values();

		@Nullable
		public static HorizontalAttachment fromInternal(int value) {
			// Unlike Attachment, the value is used as the ordinal directly, so 0 is Left.
			return Enums.getEnumFromOrdinal(VALUES, value);
		}

		@NotNull
		public static HorizontalAttachment fromInternal(int value, @NotNull HorizontalAttachment fallback) {
			return Enums.getEnumFromOrdinal(VALUES, value, fallback);
		}
	}

	/**
	 * Collects the parts of the background color from groups 63, 421, 430 and 441 while reading;
	 * when the read state runs it, the parts become one AcColor set through setFillColor, creating
	 * the settings if none exist yet.
	 */
	private class BackgroundColorFinishReadResolver implements Runnable {

		short index;
		/**
		 * Initial values stay in place for any color group missing from the file and are passed to
		 * AcColor unchanged.
		 */
		int rgb = Integer.MIN_VALUE;
		String name;
		int transparency = 0x020000FF;

		@Override
		public void run() {
			AcColor color = AcColor.getAcColor(index, rgb, transparency, name);
			myBackgroundSettings().setFillColor(color);
		}
	}

	/**
	 * Constant order matters, since fromInternal maps the stored value straight to the ordinal.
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
			return this.i18nTag;
		}

		@NotNull
		public String getLocalizedDescription() {
			return I18n.getString(this.i18nTag);
		}

		private static final ColumnType[] VALUES = values();

		@Nullable
		public static ColumnType fromInternal(int internalValue) {
			// Value 0 gives NoColumns, 1 StaticColumns and 2 DynamicColumns.
			return Enums.getEnumFromOrdinal(VALUES, internalValue);
		}

		@NotNull
		public static ColumnType fromInternal(int internalValue, @NotNull ColumnType fallback) {
			return Enums.getEnumFromOrdinal(VALUES, internalValue, fallback);
		}
	}

	// -------------------------------------------------------------------
	//  Column info EED tags
	// -------------------------------------------------------------------

	/**
	 * Static EED tags for MTEXT column information
	 */
	public static final String EED_TAG_COLUMN_INFO_BEGIN = "ACAD_MTEXT_COLUMN_INFO_BEGIN";
	/**
	 * EED marker groups that enclose the column info pairs parsed by ColumnGroup.getColumnInfo.
	 */
	public static final DxfGroup GROUP_COLUMN_INFO_BEGIN = new DxfStringGroup((short) 1000, EED_TAG_COLUMN_INFO_BEGIN);
	public static final String EED_TAG_COLUMN_INFO_END = "ACAD_MTEXT_COLUMN_INFO_END";
	public static final DxfGroup GROUP_COLUMN_INFO_END = new DxfStringGroup((short) 1000, EED_TAG_COLUMN_INFO_END);

	/**
	 * Shows an entity as seen at one annotation scale: insertion point, X axis direction,
	 * attachment and column info come from that scale's context data, and everything else comes
	 * from the entity.
	 */
	static class AnnotationScaleOverride<T extends AcEntity<T> & MText> implements MText {

		@NotNull
		private final T mtext;
		@NotNull
		private final MTextContextData contextData;

		AnnotationScaleOverride(@NotNull T mtext, @NotNull AcMTextContextData scaleData) {
			// Takes the entity data from the scale's context data, so each override reads its own
			// scale's placement.
			this(mtext, scaleData.getContextData().getEntityData());
		}

		AnnotationScaleOverride(@NotNull T mtext, @NotNull MTextContextData contextData) {
			this.mtext = mtext;
			this.contextData = contextData;
		}

		@NotNull
		@Override
		public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener) {
			return new FormattedProtoTexts(this, getSimplifiedText(), fontLoadListener);
		}

		@NotNull
		@Override
		public String getSimplifiedText() {
			return mtext.getSimplifiedText();
		}

		@NotNull
		@Override
		public String getBasicText() {
			return mtext.getBasicText();
		}

		@NotNull
		@Override
		public AcTextStyle getBasicStyle() {
			return mtext.getBasicStyle();
		}

		@Override
		public double getReferenceRectangleWidth() {
			return mtext.getReferenceRectangleWidth();
		}

		@Override
		public double getReferenceRectangleHeight() {
			return mtext.getReferenceRectangleHeight();
		}

		@NotNull
		@Override
		public Attachment getAttachmentPosition() {
			// Attachment is taken per scale, while flow direction and spacing stay those of the
			// entity.
			return contextData.getAttachment();
		}

		@NotNull
		@Override
		public FlowDirection getFlowDirection() {
			return mtext.getFlowDirection();
		}

		@NotNull
		@Override
		public AcColor getDrawColor() {
			return mtext.getDrawColor();
		}

		@NotNull
		@Override
		public String getExtendedText() {
			return mtext.getExtendedText();
		}

		@NotNull
		@Override
		public IPoint3D getInsertionPoint() {
			return contextData.getInsertionPoint();
		}

		@NotNull
		@Override
		public IVector3D getXAxisDirection() {
			return contextData.getXAxisDirection();
		}

		@Nullable
		@Override
		public ColumnInfo getColumnInfo() {
			return contextData.getColumnInfo();
		}

		@NotNull
		@Override
		public Drawing getDrawing() {
			return mtext.getDrawing();
		}

		@Override
		public double getNominalHeight() {
			return mtext.getNominalHeight();
		}

		@NotNull
		@Override
		public MultiLine.LineSpacing getLineSpacing() {
			return mtext.getLineSpacing();
		}

		@Override
		public double getLineSpacingFactor() {
			return mtext.getLineSpacingFactor();
		}

		@NotNull
		@Override
		public Transformation3D getInsertionTransformation(@NotNull ProtoText[] protoTexts) {
			// Built from the scale's insertion point and X axis with the entity's upward
			// direction, which has no per-scale value.
			return AcMText.getInsertionTransformation(getInsertionPoint(), getXAxisDirection(), mtext.getUpwardDirection());
		}

		@Nullable
		@Override
		public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] protoTexts) {
			return mtext.getBackground(protoTexts);
		}
	}

	@NotNull
	@Override
	public Transformation3D getBasicInsertionTransformation() {
		// MTEXT places its text through getInsertionTransformation, so the basic transformation
		// stays the identity.
		return Transformation3D.IDENTITY;
	}

	@NotNull
	@Override
	public String getSimplifiedText() {
		String text = getText();
		// Formatting codes are resolved with the drawing's code page, which governs how encoded
		// characters in the text are read.
		return TextLayouter.getSimplifiedTextFromMText(getDrawing().getCodePage(), text);
	}

	@NotNull
	@Override
	public String getBasicText() {
		// Returns the raw field, which stays null until reading has finished.
		return text;
	}

	@NotNull
	@Override
	public AcTextStyle getBasicStyle() {
		return style;
	}

	@NotNull
	@Override
	public Transformation3D getInsertionTransformation(@NotNull ProtoText[] dont) {
		// The proto text chunks do not affect placement; only insertion point, X axis and upward
		// direction count.
		return getInsertionTransformation();
	}

	@Nullable
	@Override
	public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] protoTextChunks) {
		// No settings or no UsesColor flag means no background.
		if (backgroundSettings == null) {
			return null;
		}
		if (backgroundSettings.fillFlags.isSet(BackgroundFillFlags.UsesColor)) {
			// A window fill without a text frame flag yields no background.
			if (backgroundSettings.fillFlags.isSet(BackgroundFillFlags.Window) && !backgroundSettings.fillFlags.isSet(BackgroundFillFlags.TextFrame)) {
				// Not sure that we can render this one
				return null;
			}

			// Calculate bounds
			final BoundingBox3D bounds = new BoundingBox3D();
			for (ProtoText text : protoTextChunks) {
				bounds.add(text.getBoundingBox());
			}
			if (bounds.isValid()) {
				// Example: fillBoxScale 1.5 and nominal height 2.5 give a border of 1.25 on every
				// side.
				final double border = (backgroundSettings.fillBoxScale - 1) * nominalHeight;
				final IPoint3D minimalCorner = bounds.getMinimalCorner();
				final IPoint3D maximalCorner = bounds.getMaximalCorner();
				// With chunk bounds X 0..8, Y -3..0, reference width 10 and border 1.25 the
				// rectangle starts at (-1.25, -4.25) with width max(8, 10) + 2.5 = 12.5 and height
				// 5.5; a missing color becomes NO_COLOR, and the last argument is true only when
				// the text frame flag is not set.
				return Collections.singleton(new BackgroundInfo(
						new Rectangle2D.Double(
								minimalCorner.getX() - border,
								minimalCorner.getY() - border,
								Math.max(maximalCorner.getX() - minimalCorner.getX(), getReferenceRectangleWidth()) + 2 * border,
								maximalCorner.getY() - minimalCorner.getY() + 2 * border
						),
						Types.notNull(backgroundSettings.getDxfColor(), AcColor.NO_COLOR), !backgroundSettings.fillFlags.isSet(BackgroundFillFlags.TextFrame)));
			}
		}
		return null;
	}

	@NotNull
	public Transformation3D getInsertionTransformation() {
		return getInsertionTransformation(getInsertionPoint(), getXAxisDirection(), getUpwardDirection());
	}

	@NotNull
	public static Transformation3D getInsertionTransformation(@NotNull IPoint3D insertionPoint, @NotNull IVector3D xAxisDirection, @NotNull IVector3D upwardDirection) {
		// Builds the frame from the X axis and upward direction and moves it to the insertion
		// point; AnnotationScaleOverride reuses this with per-scale values.
		return Transformation3D.createFromAxisXZAndPosition(xAxisDirection, upwardDirection, insertionPoint);
	}

	@Override
	public AcConverter.EntityTypeEnum getEntityTypeEnum() {
		return AcConverter.ENTITY_TYPE_MTEXT;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState readState) {
		// Files older than R13 only trigger a warning; reading continues.
		if (!readState.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
			AcDbBridge.BRIDGE.warnFutureEntity(this);
		}
		if (text == null) {
			text = "";
		}
		// Context data is finished first, then compared field by field with the basic groups;
		// differences are only logged and never change either side.
		if (contextData != null) {
			contextData.finishRead(readState);
			// Compare the context data with the basic entity values
			final MTextContextData entityData = contextData.getEntityData();
			if (entityData.getAttachment() != attachmentPosition) {
				Debug.warn("Difference for context data attachment position of %0", this);
			}
			if (!TrafoUtil.equals(entityData.getXAxisDirection(), xAxisDirection)) {
				Debug.warn("Difference for context data X axis direction of %0", this);
			}
			if (!TrafoUtil.equals(entityData.getInsertionPoint(), insertionPoint)) {
				Debug.warn("Difference for context data insertion point of %0", this);
			}
			if (entityData.getReferenceRectangleWidth() != referenceRectangleWidth) {
				Debug.warn("Difference for context data reference rectangle width of %0", this);
			}
			if (entityData.getReferenceRectangleHeight() != referenceRectangleHeight) {
				Debug.warn("Difference for context data reference rectangle height of %0", this);
			}
			if (entityData.getHorizontalTextSize() != horizontalTextSize) {
				Debug.warn("Difference for context data horizontal text size of %0", this);
			}
			if (entityData.getVerticalTextSize() != verticalTextSize) {
				Debug.warn("Difference for context data vertical text size of %0", this);
			}
		}
		return super.finishRead(readState);
	}

	@NotNull
	@Override
	public String getEntityType() {
		return ENTITY_TYPE;
	}

	@Override
	public void translate(double dx, double dy, double dz) throws AcException {
		// When getLocalTranslation returns a vector, its components replace the given deltas; on
		// null the deltas are used unchanged, and the move goes through setInsertionPoint so a
		// change event fires.
		final Vector3D localTransformed = getLocalTranslation(getInsertionTransformation(), dx, dy, dz);
		if (localTransformed != null) {
			dx = localTransformed.x;
			dy = localTransformed.y;
			dz = localTransformed.z;
		}
		setInsertionPoint(this.insertionPoint.plus(new ImmutableVector3D(dx, dy, dz)));
	}

	// == Entity dependencies

	@Override
	protected void onActivation() {
		// Runs the base activation first, then registers the style dependency; the style listener
		// and the propagators for background and column settings are attached only for changeable
		// models, the propagators only in live drawings.
		super.onActivation();

		// Register DB dependencies
		registerTableDependency(style);
		// Add listener for style deletion
		if (isChangeableModel()) {
			final Drawing drawing = getDrawing();
			// Watches the style table: removing the current style switches to the default style
			// and replacing it switches to the replacement, both through setTextStyle so
			// dependencies and events follow.
			drawing.getTables().getTableSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcTextStyle>() {
				@Override
				public void objectAdded(@NotNull AcObjectSet<? extends AcTextStyle> collection, @NotNull AcTextStyle styleTableEntry) {}

				@Override
				public void objectRemoved(@NotNull AcObjectSet<? extends AcTextStyle> collection, @NotNull AcTextStyle styleTableEntry) {
					if (styleTableEntry == style) {
						setTextStyle(drawing.getDefaultTextStyle());
					}
				}

				@Override
				public void objectReplaced(@NotNull AcObjectSet<? extends AcTextStyle> collection, @NotNull AcTextStyle oldStyleTableEntry, @NotNull AcTextStyle newStyleTableEntry) {
					if (oldStyleTableEntry == style) {
						setTextStyle(newStyleTableEntry);
					}
				}

				@NotNull
				@Override
				public Object getMarker() {
					// The marker is this entity, which lets onDeactivation remove exactly this
					// listener by marker.
					return AcMText.this;
				}
			});
			if (isLiveDrawing()) {
				if (backgroundSettings != null) {
					backgroundSettings.addPropertyChangeListener(getPropertyChangePropagator());
				}
				if (contextData != null) {
					ColumnInfo columnInfo = contextData.getEntityData().getColumnInfo();
					if (columnInfo != null) {
						columnInfo.addPropertyChangeListener(getPropertyChangePropagator());
					}
				}
			}
		}
	}

	@Override
	protected void onDeactivation() {
		// Undoes onActivation in reverse order: listener and propagators first, then the style
		// dependency, and the base deactivation last.
		if (isChangeableModel()) {
			final Drawing drawing = getDrawing();
			drawing.getTables().getTableSTYLE().removeObjectCollectionListenerByMarker(this);
			if (isLiveDrawing()) {
				if (backgroundSettings != null) {
					backgroundSettings.removePropertyChangeListener(getPropertyChangePropagator());
				}
				if (contextData != null) {
					ColumnInfo columnInfo = contextData.getEntityData().getColumnInfo();
					if (columnInfo != null) {
						columnInfo.removePropertyChangeListener(getPropertyChangePropagator());
					}
				}
			}
		}
		// Unregister DB dependencies
		unregisterTableDependency(style);
		super.onDeactivation();
	}

	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Substantial;
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		// MTEXT adds the text privacy flag to the basic flags for DWG and, below, for DXF.
		return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Text);
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.Text);
	}

	static double calculateChecksum(@NotNull String text, @NotNull AcVersion version) {
		// Drawings from the UTF-8 version on are checked against unicode text; older ones against
		// text in which non-ASCII characters are written as \U+ escapes.
		return version.isSameOrNewer(AcVersion.UTF_8_VERSION) ? calculateUnicodeChecksum(text) : calculateAsciiChecksum(text);
	}

	static double calculateAsciiChecksum(@NotNull String text) {
		return calculateChecksum(prepareText(text, true));
	}

	static double calculateUnicodeChecksum(@NotNull String text) {
		return calculateChecksum(prepareText(text, false));
	}

	/**
	 * Sum of each character code times its 1-based position, e.g. "AB" gives 65 * 1 + 66 * 2 =
	 * 197.
	 */
	private static double calculateChecksum(@NotNull String text) {
		double checksum = 0.0;
		final int len = text.length();
		for(int i = 0; i < len; ++i) {
			checksum += text.charAt(i) * (i + 1);
		}
		return checksum;
	}

	private static final double EPS = 1.0e-8;

	/**
	 * Equal values match at once; otherwise the difference is taken relative to the geometric mean
	 * and must stay below 1e-8, e.g. 197 and 197.000001 give about 5e-9 and match, while 0 against
	 * a non-zero value never matches.
	 */
	static boolean isSameChecksum(double c1, double c2) {
		if (c1 == c2) {
			return true;
		}
		return Math.abs((c1 - c2) / Math.sqrt(Math.abs(c1 * c2))) < EPS;
	}

	@NotNull
	private static String prepareText(@NotNull String text, boolean replaceNonAscii) {
		// Make a copy and replace caret sequences like ^J by the corresponding control character.
		final int len = text.length();
		// Caret pairs become control characters, "^^" becomes one caret, and with replaceNonAscii
		// each character from 128 up becomes a \U+ escape, e.g. é turns into \U+00E9.
		final StringBuilder sb = new StringBuilder(len);

		boolean caretFound = false;
		for(int i = 0; i < len; ++i) {
			final char ch = text.charAt(i);
			if (!caretFound) {
				// The caret itself is never appended here; the following character decides what is
				// written, and a caret at the very end of the text is dropped.
				if (ch == '^') {
					caretFound = true;
				} else if (replaceNonAscii && ch >= 128) {
					// Try to do something like \U+00B0
					sb.append(String.format("\\U+%04X", (int) ch));
				} else {
					sb.append(ch);
				}
			} else {
				caretFound = false;
				if (ch == '^') {
					sb.append(ch);
				} else {
					// Example: "^J" gives 74 - 64 = 10 and appends char 10, while "^a" gives 33,
					// outside 0..31, and stays "^a".
					final int num = ch - 64;
					if (num >= 0 && num < 32) {
						sb.append((char) num);
					} else {
						sb.append('^').append(ch);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Kind of round-trip text: XRECORD data under one of the two round-trip keys, a field entry,
	 * or a field whose text needs escaping.
	 */
	public enum RoundTrip {
		Unknown,
		MText,
		MText2008,
		Field,
		FieldWorkaround
	}

	/**
	 * Immutable result of getRoundTripText; the checksum is 0 for the two field kinds.
	 */
	public static class RoundTripText {
		@NotNull
		private final RoundTrip roundTrip;
		@NotNull
		private final String text;
		private final double checksum;

		public RoundTripText(@NotNull RoundTrip roundTrip, @NotNull String text, double checksum) {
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

	/**
	 * Returns the extended text stored in the round trip XRECORD of the
	 * extension dictionary (if present).<br>
	 * For fields with formatting commands the escaped basic text is returned.
	 *
	 * @return the extended text, or {@code null} if none was found or if its
	 * checksum doesn't match the basic text
	 */
	@Nullable
	public String getExtendedTextFromObjectsSection() {
		// Unlike getRoundTripText, this walks all dictionary entries in their order and accepts
		// any name that starts with ACAD_MTEXT_ and ends with _RT.
		final AcDictionary dictionary = getExtensionDictionary();
		if (dictionary != null) {
			boolean isField = false;
			for (AcDictionary.Entry entry : dictionary.getEntries()) {
				String autocadField = entry.getName();
				if (autocadField.startsWith("ACAD_MTEXT_") && autocadField.endsWith("_RT")) {
					final AcHandle handle = entry.getHandle();
					if (handle != null) {
						try {
							// We got an entry
							final AcXRecord xrecord = AcHandle.getReferenceAs(handle, AcXRecord.class);
							if (xrecord == null) {
								Debug.warn("No XRECORD found for entry %s", autocadField);
							} else {
								StringBuilder text = new StringBuilder();
								boolean found = false;
								Double checksum = null;
								for (DxfGroup group : xrecord.getGroups()) {
									switch (group.getCode()) {
										case 1:
											// Text lines
											text.append(group.stringValue());
											found = true;
											break;
										case 40:
											// Checksum
											checksum = group.doubleValue();
											break;
									}
								}
								if (found) {
									final String textContent = text.toString();
									// XRECORD text without a checksum is returned as is; with one,
									// it must match the checksum of the basic text.
									if (checksum == null) {
										return textContent;
									}
									// Calculate checksum
									final AcVersion version = getVersion();
									final double calculatedChecksum = calculateChecksum(this.text, version);
									if (isSameChecksum(checksum, calculatedChecksum)) {
										return textContent;
									}
									// For 2004 files the checksum is also compared against the
									// round-trip text itself, so either form can match.
									if (AcVersion.VERSION_ACAD_2004.equals(version)) {
										// Calculate checksum of the extended text
										final double uniChecksum = calculateChecksum(textContent, version);
										if (isSameChecksum(checksum, uniChecksum)) {
											return textContent;
										}
									}
								}
							}
						} catch (ClassCastException e) {
							Debug.error(e);
						}
					}
				} else if (XDICT_KEY_FIELD.equals(autocadField)) {
					// Marks a field entry; from then on each pass of the loop runs the backslash
					// scan below.
					isField = true;
				} else if (!IGNORED_DICTIONARY_ENTRIES.contains(autocadField)) {
					// Names listed in IGNORED_DICTIONARY_ENTRIES are skipped without a warning.
					Debug.warn("Check dictionary entry (need possible code modification): %0", autocadField);
				}
				// Returns the escaped basic text only when a backslash code other than P, U or
				// another backslash is found and no brace is directly followed by a backslash;
				// otherwise the loop goes on with the next entry.
				if (isField) {
					String extText = getBasicText();
					// Search for unescaped backslashes (which would denote formatting commands)
					int index = extText.indexOf('\\');
					if (index >= 0 && !extText.contains("{\\")) {
						do {
							char followingChar = index < extText.length() - 1 ? extText.charAt(index + 1) : 0;
							if (followingChar == 'P' || followingChar == '\\' || followingChar == 'U') {
								index = extText.indexOf('\\', index + 2);
							} else {
								return escape(extText);
							}
						} while (index >= 0);
					}
				}
			}
		}
		return null;
	}

	@NotNull
	public static String escape(@NotNull String plain) {
		// Braces and backslashes get a leading backslash and each percent sign becomes three, e.g.
		// "{a}\L" becomes "\{a\}\\L" and "50%" becomes "50%%%"; the builder is sized for the worst
		// case of every character doubled.
		final StringCharacterIterator iterator = new StringCharacterIterator(plain);
		StringBuilder sb = new StringBuilder(2*plain.length());
		for (char c = iterator.first(); c != StringCharacterIterator.DONE; c = iterator.next()) {
			switch (c) {
				case '{':
				case '}':
				case '\\':
					sb.append('\\').append(c);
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
}
