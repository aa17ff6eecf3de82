/*
 * Holds the shared state and behaviour of single-line text entities: insertion point, height,
 * text, rotation, aspect, slant, style, mirror flags and alignment. DXF reading fills these fields
 * through the three setGroup overloads, and write emits them again in a fixed group order. Each
 * setter changes the value and fires a property change only when the new value differs from the
 * current one. Activation ties the entity to its text style and keeps it following removal or
 * replacement of that style in the style table, and deactivation undoes this.
 * AnnotationScaleOverride presents the same text with position, rotation, horizontal alignment and
 * alignment point taken from annotation context data.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.SimpleTextContextData;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.CharIndexable;
import de.torrino.generics.PrimitiveCharIterator;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * The base class for simple single-line texts like TEXT.
 */
public abstract class AcSimpleTextBase<T extends AcSimpleTextBase<T>> extends AcEntity<T> implements SimpleText, AnnotativeTextEntity<T>, ProtoTextProvider, TextStyleUser {
    /**
     * Mutable point owned by the entity and updated in place; getInsertionPoint hands out copies,
     * so callers cannot change it from outside.
     */
    protected final Point3D position = new Point3D();
    /**
     * Raw stored height; getTextHeight reports whatever the style derives from it, which may
     * differ from this value.
     */
    protected double height;
    @NotNull
    protected String text = "";
    @NotNull
    protected Angle angle = Angle.ZERO_DEGREES;
    /**
     * Starts at 1.0, which is also the default value passed to the writer for group 41.
     */
    protected double aspect = 1.0;
    @NotNull
    protected Angle slantAngle = Angle.ZERO_DEGREES;
    @NotNull
    protected AcTextStyle style;
    @NotNull
    protected EnumBitMask<MirrorFlags> mirror;
    @NotNull
    protected HorizontalAdjust hAdjust;
    @NotNull
    protected VerticalAdjust vAdjust;
    /**
     * Stays null until a group 11/21/31 value is read or setAdjust is called, and getAdjust then
     * returns null.
     */
    protected Point3D adjust;


    /**
     * The mirror flags come from the style's defaults, and alignment starts as Left/Baseline.
     */
    protected AcSimpleTextBase(@NotNull final AcTextStyle style) {
        super(style.getDrawing());
        this.style = style;
        mirror = style.getDefaultMirrorFlags();
        hAdjust = HorizontalAdjust.Left;
        vAdjust = VerticalAdjust.Baseline;
    }

    /**
     * Uses the drawing's default text style.
     */
    protected AcSimpleTextBase(@NotNull final Drawing drawing) {
        this(drawing.getDefaultTextStyle());
    }

    /**
     * Rewrites newline, carriage return and tab as caret sequences, doubles backslashes and
     * triples percent signs, so "a%b" becomes "a%%%b". The buffer is sized for twice the input
     * length, and the original string instance is returned when no character needed rewriting.
     */
    @NotNull
    public static String escape(@NotNull final String s) {
        boolean changed = false;
        final StringBuilder sb = new StringBuilder(2 * s.length());
        for (final PrimitiveCharIterator it = CharIndexable.viewString(s).charIterator() ; it.hasNext(); ) {
            final char c = it.nextChar();
            switch (c) {
                case '\n':
                    changed = true;
                    sb.append("^J");
                    break;
                case '\r':
                    changed = true;
                    sb.append("^M");
                    break;
                case '\t':
                    changed = true;
                    sb.append("^I");
                    break;
                case '\\':
                    changed = true;
                    sb.append("\\\\");
                    break;
                case '%':
                    changed = true;
                    sb.append("%%%");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return changed ? sb.toString() : s;
    }

    /**
     * The style is cloned through the clone context so that the copy refers to the cloned style;
     * the other fields are assigned from the source.
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcSimpleTextBase<?> src = (AcSimpleTextBase<?>) source;
        position.setFrom(src.position);
        adjust = copy(src.adjust);
        mirror = src.mirror;
        hAdjust = src.hAdjust;
        style = src.style.getDeepClone(context);
        angle = src.angle;
        text = src.text;
        height = src.height;
        aspect = src.aspect;
        slantAngle = src.slantAngle;
        vAdjust = src.vAdjust;
    }

    /**
     * Adds the style so that handle collection includes the table entry this text depends on.
     */
    @Override
    protected void collectReferences(@NotNull final HandleCollector handleCollector) {
        super.collectReferences(handleCollector);
        handleCollector.add(style);
    }

    /**
     * Doubles backslashes and triples percent signs but leaves newline, return and tab untouched;
     * unlike escape, it always builds a new string.
     */
    @NotNull
    public static String unescape(@NotNull final String s) {
        final StringBuilder sb = new StringBuilder(2 * s.length());
        final StringCharacterIterator ci = new StringCharacterIterator(s);
        for (char c = ci.first(); c != CharacterIterator.DONE; c = ci.next()) {
            switch (c) {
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

    /**
     * Group codes 10/20/30 set the insertion point coordinates and 11/21/31 set the alignment
     * point; angles in 50 and 51 are read as degrees. Returning true marks the group as consumed,
     * and unknown codes go to the superclass.
     */
    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState context) {
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                setCoordinate(position, groupCode, value);
                return true;
            case 11:
            case 21:
            case 31:
                // The point is created on the first alignment coordinate so that the following
                // ones land in the same point; texts without these groups keep a null alignment
                // point.
                if (adjust == null) {
                    adjust = new Point3D();
                }
                setCoordinate(adjust, groupCode, value);
                return true;
            case 40:
                this.height = value;
                return true;
            case 41:
                aspect = value;
                return true;
            case 50:
                angle = Angle.degrees(value);
                return true;
            case 51:
                slantAngle = Angle.degrees(value);
                return true;
            default:
                return super.setGroup(groupCode, value, context);
        }
    }

    /**
     * Groups 71, 72 and 73 are decoded with fromInternal into mirror flags, horizontal alignment
     * and vertical alignment.
     */
    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState context) {
        switch (groupCode) {
            case 71:
                mirror = MirrorFlags.fromInternal(value);
                return true;
            case 72:
                hAdjust = HorizontalAdjust.fromInternal(value);
                return true;
            case 73:
                vAdjust = VerticalAdjust.fromInternal(value);
                return true;
            default:
                return super.setGroup(groupCode, value, context);
        }
    }

    /**
     * Group 1 is stored exactly as read, with no unescaping; group 7 resolves the style by name
     * through the drawing's requireTextStyle.
     */
    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState context) {
        switch (groupCode) {
            case 1:
                text = value;
                return true;
            case 7:
                style = getDrawing().requireTextStyle(value);
                return true;
            default:
                return super.setGroup(groupCode, value, context);
        }
    }

    @Override
    @NotNull
    public final IPoint3D getInsertionPoint() {
        return position.getCopy();
    }

    @Override
    public final double getTextHeight() {
        return style.getTextHeight(height);
    }

    @NotNull
    public final String getText() {
        return text;
    }

    /**
     * Subclasses may override this; getSimplifiedText and getBasicText both build on it rather
     * than on the raw text.
     */
    @Override
    @NotNull
    public String getDisplayText() {
        return getText();
    }

    @Override
    @NotNull
    public final Angle getRotation() {
        return angle;
    }

    @Override
    public final double getAspectRatio() {
        return aspect;
    }

    @Override
    @NotNull
    public final Angle getSlantAngle() {
        return slantAngle;
    }

    @Override
    @NotNull
    public final AcTextStyle getTextStyle() {
        return style;
    }

    @Override
    @NotNull
    public final EnumBitMask<MirrorFlags> getMirror() {
        return mirror;
    }

    @Override
    @NotNull
    public final HorizontalAdjust getHAdjust() {
        return hAdjust;
    }

    @Override
    @NotNull
    public final VerticalAdjust getVAdjust() {
        return vAdjust;
    }

    @Override
    @Nullable
    public final IPoint3D getAdjust() {
        return adjust == null ? null : adjust.getCopy();
    }

    /**
     * Groups are written in a fixed order: preamble, 10, 40, 1, 50, 41, 51, optional 7, 71, 72,
     * optional 11, the upward data, the subclass marker on R13 or newer, then the vertical
     * alignment group and extended data. The third argument of each call is the default value
     * handed to the writer.
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        writePreamble(out, true);
        out.write(10, getInsertionPoint());
        out.writeFloat(40, getTextHeight());
        out.write(1, getText());
        out.write(50, getRotation(), 0.0);
        out.writeFloat(41, getAspectRatio(), 1.0);
        out.write(51, getSlantAngle(), 0.0);
        // Group 7 is written only when the style does not report itself as standard.
        if (!style.isStandard()) {
            out.write(7, style.getName());
        }
        out.write(71, getMirror(), MirrorFlags.NONE);
        // Written as the enum ordinal while reading uses fromInternal, so the enum order must
        // match the group 72 values for a round trip.
        out.writeInt16(72, getHAdjust().ordinal(), 0);
        final IPoint3D adjust = getAdjust();
        // The alignment point is written only when present and the alignment is not Left/Baseline;
        // for example, Center with a stored point writes group 11, while Left/Baseline drops a
        // stored point.
        if ((adjust != null) && ((getHAdjust() != HorizontalAdjust.Left) || (getVAdjust() != VerticalAdjust.Baseline))) {
            out.write(11, adjust);
        }
        writeUpward(out);
        if (getDrawing().isR13orNewer()) {
            writeSubclassMarker(out, getMainAutocadClassName());
        }
        // The group code comes from getVAdjustGroup and is written after the subclass marker, so
        // it belongs to the subclass section.
        out.writeInt16(getVAdjustGroup(), getVAdjust().ordinal(), 0);
        writeEEDAndUnknownEmbeddedObjects(out);
    }

	public void setPosition(@NotNull final IPoint3D position) {
		setPosition(position.getX(), position.getY(), position.getZ());
	}

	public void setPosition(@NotNull final IPoint2D position) {
		setPosition(position.getX(), position.getY());
	}

	public void setPosition(final double x, final double y) {
		setPosition(x, y, 0.0);
	}

	/**
	 * The old value is snapshotted as an immutable point before the in-place update, because the
	 * event receives the live position object as its new value.
	 */
	public void setPosition(final double x, final double y, final double z) {
		if (x != this.position.x || y != this.position.y || z != this.position.z) {
			final ImmutablePoint3D oldPosition = new ImmutablePoint3D(this.position);
			this.position.setFrom(x, y, z);
			firePropertyChange("TEXT.position", oldPosition, this.position);
		}
	}

	/**
	 * Like the other setters, this fires an event only when the value actually changes.
	 */
	public void setHeight(final double height) {
		if (height != this.height) {
			final double oldHeight = this.height;
			this.height = height;
			firePropertyChange("TEXT.height", oldHeight, height);
		}
	}

	public double getHeight() {
		return height;
	}

	public void setText(@NotNull final String text) {
		if (!text.equals(this.text)) {
			final String oldText = this.text;
			this.text = text;
			firePropertyChange("TEXT.text", oldText, text);
		}
	}

	/**
	 * Takes radians, while DXF group 50 is read as degrees.
	 */
	public void setAngle(final double radians) {
		setAngle(Angle.radians(radians));
	}

	public void setAngle(@NotNull final Angle angle) {
		if (!this.angle.equals(angle)) {
			final Angle oldAngle = this.angle;
			this.angle = angle;
			firePropertyChange("TEXT.angle", oldAngle, angle);
		}
	}

	public void setAspect(final double aspect) {
		if (aspect != this.aspect) {
			final double oldAspect = this.aspect;
			this.aspect = aspect;
			firePropertyChange("TEXT.aspect", oldAspect, aspect);
		}
	}

	/**
	 * Takes radians, while DXF group 51 is read as degrees.
	 */
	public void setSlantAngle(final double slantAngle) {
		setSlantAngle(Angle.radians(slantAngle));
	}

	public void setSlantAngle(@NotNull final Angle slantAngle) {
		if (!slantAngle.equals(this.slantAngle)) {
			final Angle oldSlantAngle = this.slantAngle;
			this.slantAngle = slantAngle;
			firePropertyChange("TEXT.slantAngle", oldSlantAngle, slantAngle);
		}
	}

	/**
	 * Compares by identity; the old style's table dependency is released before the swap and the
	 * new one is registered after the event has fired.
	 */
	@Override
	public void setTextStyle(@NotNull final AcTextStyle style) {
		if (style != this.style) {
			final AcTextStyle oldStyle = this.style;
			unregisterTableDependency(oldStyle);
			this.style = style;
			firePropertyChange("AC.STYLE", oldStyle, style);
			registerTableDependency(style);
		}
	}

	public void setMirror(@NotNull final EnumBitMask<MirrorFlags> mirror) {
		if (!mirror.equals(this.mirror)) {
			final EnumBitMask<MirrorFlags> oldMirror = this.mirror;
			this.mirror = mirror;
			firePropertyChange("TEXT.mirror", oldMirror, mirror);
		}
	}

	public void setHAdjust(@NotNull final HorizontalAdjust hAdjust) {
		if (hAdjust != this.hAdjust) {
			final HorizontalAdjust oldHAdjust = this.hAdjust;
			this.hAdjust = hAdjust;
			firePropertyChange("TEXT.hAdjust", oldHAdjust, hAdjust);
		}
	}

	public void setVAdjust(@NotNull final VerticalAdjust vAdjust) {
		if (vAdjust != this.vAdjust) {
			final VerticalAdjust oldVAdjust = this.vAdjust;
			this.vAdjust = vAdjust;
			firePropertyChange("TEXT.vAdjust", oldVAdjust, vAdjust);
		}
	}

	/**
	 * Stores a copy, so later changes to the caller's point do not affect this text; the event's
	 * old value may be null, and its new value is the caller's point.
	 */
	public void setAdjust(@NotNull final IPoint3D adjust) {
		if (!TrafoUtil.equals(adjust, this.adjust)) {
			final Point3D oldAdjust = this.adjust;
			this.adjust = new Point3D(adjust);
			firePropertyChange("TEXT.adjust", oldAdjust, adjust);
		}
	}

	/**
	 * Each entry pairs a value with its DXF group code; rotation and slant are reported in
	 * degrees.
	 */
	@Override
	public void collectProperties(@NotNull final Consumer<PropertyInfo> target) {
		super.collectProperties(target);
		target.accept(ObjectPropertyInfo.get("infTEXTtext", text, 1));
        target.accept(ObjectPropertyInfo.get("infTEXTpos", position, 10));
        target.accept(ObjectPropertyInfo.get("infTEXTheight", height, 40));
        target.accept(ObjectPropertyInfo.get("infTEXTaspectRatio", aspect, 41));
        target.accept(ObjectPropertyInfo.get("infTEXTrotation", angle.degrees(), 50));
        target.accept(ObjectPropertyInfo.get("infTEXTslant", slantAngle.degrees(), 51));
        target.accept(ObjectPropertyInfo.get("infTEXTstyle", style.getName(), style, 7));
        // Builds the mirror description: "none" for an empty mask, otherwise X, Y, or "X / Y" when
        // both flags are set.
        final StringBuilder sb = new StringBuilder();
        if (mirror.isEmpty()) {
            sb.append(I18n.getString("valTEXT_MIRROR_NONE"));
        } else {
            if (mirror.isSet(MirrorFlags.Horizontal)) {
                sb.append(I18n.getString("valTEXT_MIRROR_X"));
            }
            if (mirror.isSet(MirrorFlags.Vertical)) {
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(I18n.getString("valTEXT_MIRROR_Y"));
            }
        }
        target.accept(ObjectPropertyInfo.get("infTEXTmirror", sb.toString(), 71));
        target.accept(ObjectPropertyInfo.get("infTEXThAdjust", hAdjust.getLocalizedDescription(), 72));
        target.accept(ObjectPropertyInfo.get("infTEXTvAdjust", vAdjust.getLocalizedDescription(), getVAdjustGroup()));
        // The alignment point is listed only when one exists.
        if (adjust != null) {
            target.accept(ObjectPropertyInfo.get("infTEXTadjustPoint", adjust, 11));
        }
	}

	/**
	 * Default vertical alignment group; both write and collectProperties use this method, so an
	 * override changes the code in both places.
	 */
	protected short getVAdjustGroup() {
        return 73;
    }

	@Override
	@NotNull
	public FormattedProtoTexts getProtoTexts(@Nullable final AcFontLoadListener listener) {
		// The layout is built from the simplified text, not the raw text.
		return new FormattedProtoTexts(this, getSimplifiedText(), listener);
	}

	@Override
	@Nullable
	public ProtoText[] getProtoTextChunks(@Nullable final AcFontLoadListener listener) {
		return TextLayouter.getProtoTextChunks(this, listener);
	}

	@Override
	@NotNull
	public Transformation3D getInsertionTransformation(@NotNull final ProtoText[] chunks) {
		return SimpleText.super.getInsertionTransformation(chunks);
	}

	@Override
	@Nullable
	public Collection<BackgroundInfo> getBackground(@NotNull final ProtoText[] chunks) {
		// Simple texts supply no background.
		return null;
	}

	@Override
	@NotNull
	public String getSimplifiedText() {
		return TextLayouter.getSimplifiedTextFromSimpleText(getTextStyle(), getDisplayText());
	}

	@Override
	@NotNull
	public String getBasicText() {
		return getDisplayText();
	}

	@Override
	@NotNull
	public AcTextStyle getBasicStyle() {
		return style;
	}

	/**
	 * The position moves through setPosition and so fires an event, while the alignment point is
	 * shifted in place without one.
	 */
	@Override
	public void translate(final double dx, final double dy, final double dz) throws AcException {
		setPosition(position.x + dx, position.y + dy, position.z + dz);
		if (adjust != null) {
			adjust.add(dx, dy, dz);
		}
	}

	@Override
	public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo, @NotNull final RayBoundsHandling rbh, final boolean includeInvisible) {
		// The bounds are taken from the laid-out text transformed by trafo, with no font-load
		// listener.
		getProtoTexts(null).addBounds(bounds, trafo);
	}

	/**
	 * Registers the style dependency; in changeable models it also listens to the style table,
	 * falling back to the drawing's default style when this text's style is removed and switching
	 * to the new style when it is replaced.
	 */
	@Override
	protected void onActivation() {
		super.onActivation();
		registerTableDependency(style);
		if (isChangeableModel()) {
            getDrawing().getTables().getTableSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcTextStyle>() {
                @Override
                public void objectAdded(@NotNull final AcObjectSet<? extends AcTextStyle> set, @NotNull final AcTextStyle newObj) {
                    // Nothing to do here
                }

                @Override
                public void objectRemoved(@NotNull final AcObjectSet<? extends AcTextStyle> set, @NotNull final AcTextStyle removedObj) {
                    if (removedObj == style) {
                        setTextStyle(getDrawing().getDefaultTextStyle());
                    }
                }

                @Override
                public void objectReplaced(@NotNull final AcObjectSet<? extends AcTextStyle> set, @NotNull final AcTextStyle oldObj, @NotNull final AcTextStyle newObj) {
                    if (oldObj == style) {
                        setTextStyle(newObj);
                    }
                }

                @NotNull
                @Override
                public Object getMarker() {
                    // The marker is this entity, which lets onDeactivation remove exactly this
                    // listener.
                    return AcSimpleTextBase.this;
                }
            });
        }
	}

	/**
	 * Reverses onActivation in the opposite order: first the listener is removed, then the
	 * dependency, then the superclass is deactivated.
	 */
	@Override
	protected void onDeactivation() {
		if (isChangeableModel()) {
			getDrawing().getTables().getTableSTYLE().removeObjectCollectionListenerByMarker(this);
		}
		unregisterTableDependency(style);
		super.onDeactivation();
	}

	@Override
	@NotNull
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Substantial;
	}

	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		// Adds the Text flag to the basic flags; the DXF variant below does the same.
		return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Text);
	}

	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.Text);
	}

	/**
	 * A view over a text for one annotation scale: position, rotation, horizontal alignment and
	 * alignment point come from the context data, and the z value and all other properties come
	 * from the wrapped text.
	 */
	static class AnnotationScaleOverride implements SimpleText, ComplexTextEntity, ProtoTextProvider {
	    @NotNull
	    private final AcSimpleTextBase<?> text;
	    @NotNull
	    private final SimpleTextContextData<?> contextData;

		/**
		 * Casts the context's entity data to SimpleTextContextData; any other type throws
		 * ClassCastException.
		 */
		AnnotationScaleOverride(@NotNull final AcSimpleTextBase<?> text, @NotNull final AcTextContextData contextData) {
			this(text, (SimpleTextContextData<?>) contextData.getContextData().getEntityData());
		}

		AnnotationScaleOverride(@NotNull final AcSimpleTextBase<?> text, @NotNull final SimpleTextContextData<?> contextData) {
			this.text = text;
			this.contextData = contextData;
		}

		@NotNull
		@Override
		public IPoint3D getInsertionPoint() {
			// Lifts the 2D context position to 3D using the wrapped text's insertion z value.
			return contextData.getPosition().as3D(text.getInsertionPoint().getZ());
		}

		@Override
		public double getTextHeight() {
			return text.getTextHeight();
		}

		@NotNull
		@Override
		public String getDisplayText() {
			return text.getDisplayText();
		}

		@NotNull
		@Override
		public Drawing getDrawing() {
			return text.getDrawing();
		}

		@NotNull
		@Override
		public Angle getRotation() {
			return contextData.getRotationAngle();
		}

		@Override
		public double getAspectRatio() {
			return text.getAspectRatio();
		}

		@NotNull
		@Override
		public Angle getSlantAngle() {
			return text.getSlantAngle();
		}

		@NotNull
		@Override
		public AcTextStyle getTextStyle() {
			return text.getTextStyle();
		}

		@NotNull
		@Override
		public EnumBitMask<SimpleText.MirrorFlags> getMirror() {
			return text.getMirror();
		}

		@NotNull
		@Override
		public SimpleText.HorizontalAdjust getHAdjust() {
			return contextData.getHorizontalAdjust();
		}

		@NotNull
		@Override
		public SimpleText.VerticalAdjust getVAdjust() {
			return text.getVAdjust();
		}

		@Nullable
		@Override
		public IPoint3D getAdjust() {
			// Unlike the entity's getAdjust, this never returns null, because it always derives
			// the point from the context data.
			return contextData.getAdjustmentPoint().as3D(text.getInsertionPoint().getZ());
		}

		@NotNull
		@Override
		public AcColor getDrawColor() {
			return text.getDrawColor();
		}

		@NotNull
		@Override
		public Transformation3D getArbitraryAxisTransformationOrUnity() {
			return text.getArbitraryAxisTransformationOrUnity();
		}

		@NotNull
		@Override
		public FormattedProtoTexts getProtoTexts(@Nullable final AcFontLoadListener listener) {
			// Passes this view as the provider, so the layout uses the overridden position and
			// rotation together with the wrapped text's simplified string.
			return new FormattedProtoTexts(this, text.getSimplifiedText(), listener);
		}

		@NotNull
		@Override
		public String getSimplifiedText() {
			return text.getSimplifiedText();
		}

		@Override
		@NotNull
		public String getBasicText() {
			return text.getBasicText();
		}

		@Override
		@NotNull
		public AcTextStyle getBasicStyle() {
			return text.getBasicStyle();
		}

		@Nullable
		@Override
		public ProtoText[] getProtoTextChunks(@Nullable final AcFontLoadListener listener) {
			// The chunks are computed from the wrapped text itself, not from this view.
			return text.getProtoTextChunks(listener);
		}

		@NotNull
		@Override
		public Transformation3D getInsertionTransformation(@NotNull final ProtoText[] chunks) {
			// Computes the transformation from this view, so the overridden insertion point and
			// rotation apply.
			return TextLayouter.getInsertionTransformation(this, chunks);
		}

		@Override
		@Nullable
		public Collection<BackgroundInfo> getBackground(@NotNull final ProtoText[] chunks) {
			return null;
		}
	}
}
