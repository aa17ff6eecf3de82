/*
 * Models a multi-line entity: a style reference, scale factor, justification, flags, a start point
 * and an ordered list of segments, each holding one parameter element per style element. While
 * reading, the three setGroup overloads handle group codes: code 11 starts a new Segment, code 74
 * starts a new Element inside the last segment, and any other code is routed to the most recently
 * created one. write emits the same nesting in the same order. getProtoLines combines the segments
 * with the style's sorted elements to produce colored polylines, caps, miters and an optional fill
 * outline, and addBounds measures those. Segments and elements create their change support lazily
 * and forward events upward once the entity attaches its propagator.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Multi line.
 *
 */
public class AcMLine extends AcEntity<AcMLine> {

    /**
     * Returned by getProtoLines when there is nothing to draw: no element count, no segments, no
     * style, or a direction that cannot be normalized.
     */
    private static final RichProtoLine[] EMPTY_RICH_PROTOLINE_ARRAY = new RichProtoLine[0];

    /**
     * Used as the type argument for toArray; an empty result list fits into it, so toArray then
     * returns this shared instance rather than a new array.
     */
    static final RichProtoLine[] EMPTY_RICH_PROTO_LINE_ARRAY = new RichProtoLine[0];
/*
 AcDbMLine
340
Handle of the MlineStyle object for this object.
40
Scale factor
70
Justification
0 - Top
1 - Zero
2 - Bottom
71
Flags
0 - Has vertices
1 - Closed
2 - Suppress start caps
3 - Suppress end caps
72
Number of vertices
73
Number of elements in the multiline style
10
Start point X, Y and Z
11, 21, 31
Vertex X, Y and Z
12, 22, 32
Direction vector X, Y and Z
13, 23, 33
'Miter' direction vector X, Y and Z
74
Number of parameter values in the vertex
41
Parameter value; repeat for each parameter value
75
Number of area-fill parameter values in the vertex
42
Area-fill parameter value; repeat for each value
 */

    public static final String ENTITY_TYPE = "MLINE";
    /**
     * Name of the entity class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMLine";
    /**
     * Property names fired by the matching setters; listeners registered on the property change
     * support filter on them.
     */
    public static final String PROPERTY_SCALE_FACTOR = "AC.MLINE.scaleFactor";
    public static final String PROPERTY_JUSTIFICATION = "AC.MLINE.justification";
    public static final String PROPERTY_FLAGS = "AC.MLINE.flags";
    public static final String PROPERTY_START_POINT = "AC.MLINE.startPoint";
    public static final String PROPERTY_SEGMENTS = "AC.MLINE.segments";

    /**
     * Stays null when group 340 is missing or zero, and until the read state resolves the handle;
     * getProtoLines draws nothing while it is null.
     */
    private AcMLineStyle mlineStyle;
    /**
     * Multiplies every style element offset in getProtoLines; 1.0 leaves the offsets as the style
     * defines them.
     */
    private double scaleFactor             = 1.0;
    /**
     * Read from group 70, with Top as the fallback for any ordinal outside the three constants.
     */
    @NotNull
    private Justification justification    = Justification.Center;
    /**
     * Replaced by a fresh mask on each group 71 and each setFlags; the default mask has only
     * HasVertices set.
     */
    @NotNull
    private EnumBitMask<Flags> flags = Flags.DEFAULT;
    /**
     * Final and mutated in place through setFrom, so getStartPoint hands out this live object and
     * setters must snapshot it before changing it.
     */
    private final Point3D startPoint              = new Point3D();
    /**
     * Taken from group 73 or from the style; getProtoLines draws nothing when it is 0 and adds
     * caps, miters and fill only when it is above 1.
     */
    private short numberOfElements;

    /**
     * Starts as a LinkedList and is replaced by a presized ArrayList when group 72 arrives or when
     * deepCopyFrom runs.
     */
    private List<Segment> segments = new LinkedList<>();

    /**
     * Create a new multi line.
     *
     * @param drawing the {@link Drawing}-context
     */
    AcMLine(@NotNull Drawing drawing) {
        // Leaves the style null; used by create for copies and while reading, where the style
        // arrives later through a handle.
        super(drawing);
    }

    /**
     * Binds the entity to the style's drawing and copies the style's element count; the count is
     * narrowed to short, so values outside the short range wrap.
     */
    public AcMLine(@NotNull AcMLineStyle mlineStyle) {
        this(mlineStyle.getDrawing());
        this.mlineStyle = mlineStyle;
        this.numberOfElements = (short) mlineStyle.getNumberElements();
    }

    /**
     * The style goes through the clone context in SharedCreate mode and also passes a setter for
     * the field, while segments are rebuilt with the copy constructor, so the copy never shares
     * Segment or Element objects with the source. The flags reference is shared.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
        super.deepCopyFrom(other, context);
        final AcMLine that = (AcMLine) other;
        this.mlineStyle = getDeepCloneOf(that.mlineStyle, context, CloneContext.CloneCreation.SharedCreate, ms -> this.mlineStyle = ms);
        this.scaleFactor = that.scaleFactor;
        this.justification = that.justification;
        this.flags = that.flags;
        this.startPoint.setFrom(that.startPoint);
        this.numberOfElements = that.numberOfElements;
        this.segments = new ArrayList<>(that.segments.size());
        for (final Segment segment : that.segments) {
            this.segments.add(new Segment(segment));
        }
    }

    /**
     * Factory used by the copy machinery; it returns a bare entity that deepCopyFrom then fills.
     */
    @Override
    @NotNull
    protected AcMLine create(@NotNull Drawing drawing) {
        return new AcMLine(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion acadVersion) {
        return false;
    }

    /**
     * Group 72 replaces the segment list with an empty list presized to the count, so it must come
     * before the first group 11 or earlier segments are lost; a negative count would make the
     * ArrayList constructor throw. Other short codes, such as 74 and 75, go to the last segment
     * first and reach super only when no segment takes them.
     */
    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        switch (code) {
            case 70 :
                justification = Justification.fromInternal(value, Justification.Top);
                return true;
            case 71 :
                flags = Flags.fromInternal(value);
                return true;
            case 72 :
                segments = new ArrayList<>(value);
                return true;
            case 73 :
                numberOfElements = value;
                return true;
            default :
                return
                        (segments != null && !segments.isEmpty() && segments.get(segments.size()-1).setGroup(code, value)) ||
                        super.setGroup(code, value, state);
        }
    }

    /**
     * Group 2 carries only the style name; the style is looked up through handle 340 instead.
     */
    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        switch (code) {
            case 2 :
                // IGNORE the name of the style
                return true;
            // The resolver runs when the read state resolves handles, not here, so mlineStyle
            // stays null until then; a zero handle registers nothing and leaves the style null.
            case 340 : {
                final Long handle = AcHandle.parseHandle(value);
                if (handle != 0L) {
                    state.addHandleResolver(handle, handle1 -> mlineStyle = handle1.getObjectAs(AcMLineStyle.class));
                }
                return true;
            }
            default :
                return super.setGroup(code, value, state);
        }
    }

    /**
     * Start point and scale are stored directly; everything else falls through to the last segment
     * and then to super.
     */
    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        switch (code) {
            case 10 :
            case 20 :
            case 30 :
                setCoordinate(startPoint, code, value);
                return true;
            // After creating the segment, break rather than return, so the same group 11 value
            // reaches the new segment below and sets its X coordinate; 21 and 31 then fill Y and
            // Z.
            case 11 : {
                segments.add(new Segment());
                break;
            }
            case 40 :
                scaleFactor = value;
                return true;
            default :
                break;
        }
        return (segments != null && !segments.isEmpty() && segments.get(segments.size()-1).setGroup(code, value)) ||
                super.setGroup(code, value, state);
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * rayHandling and onlyXY are not used; the bounds come only from the computed protolines, so
     * an entity without a style, segments or element count adds nothing.
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds,
                          @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling rayHandling,
                          boolean onlyXY) {
        for (final RichProtoLine protolineWithColor : getProtoLines()) {
            protolineWithColor.addBounds(bounds, trafo);
        }
    }

    /**
     * Translate the entity.
     *
     * @param x amount in x
     * @param y amount in y
     * @param z amount in z
     */
    @Override
    public void translate(final double x, final double y, final double z) throws AcException {
        // The start point goes through its setter and fires a change event, while segment
        // positions are shifted directly without events. Direction and miter vectors remain
        // unchanged because a translation does not affect them.
        setStartPoint(startPoint.plus(new Vector3D(x, y, z)));
        for (Segment segment : segments) {
            segment.translate(x, y, z);
        }
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Drawings older than R13 get no output for this entity.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // DXF
        if (!getDrawing().isR13orNewer()) {
            return;
        }

        writePreamble(writer, false);

        if (mlineStyle != null) {
            writer.write(2, mlineStyle.getName());
            writer.writeHandle(340, mlineStyle);
        }
        writer.writeFloat(40, scaleFactor);
        // The ordinal is written, so the declaration order Top, Center, Bottom fixes the stored
        // values 0, 1 and 2.
        writer.writeInt16(70, justification.ordinal());
        writer.write(71, flags);
        writer.writeInt16(72, segments != null ? segments.size() : 0);
        // Without a style, group 73 falls back to the segment count, so a reader still receives a
        // value for the field.
        if (mlineStyle != null) {
            writer.writeInt16(73, mlineStyle.getNumberElements());
        }
        else {
            writer.writeInt16(73, segments != null ? segments.size() : 0);
        }
        // Segment data follows the start point and normal; each segment writes 11, 12 and 13 and
        // then its elements' 74/41 and 75/42 groups.
        writer.write(10, startPoint);
        writer.write(210, getUpwardDirection());
        for (Segment segment : segments) {
            segment.write(writer);
        }
    }

    /**
     * Adds one localized entry per group code, in write order; the style entries appear only when
     * a style is set.
     */
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> appender) {
        super.collectProperties(appender);
        final String flagSep = I18n.getString("valFLAG_CONNECTOR"); // NOI18N

        if (mlineStyle != null) {
            appender.accept(ObjectPropertyInfo.get("infMLINEstyleName", mlineStyle.getName(), mlineStyle, 2)); // NOI18N
            appender.accept(ObjectPropertyInfo.get("infMLINEstyleHandle", mlineStyle.getHandle(), 340)); // NOI18N
        }
        appender.accept(ObjectPropertyInfo.get("infMLINEscaleFactor", scaleFactor, 40)); // NOI18N
        final String actual;
        switch (justification) {
            case Top : actual = I18n.getString("valMLINE_JUSTIFICATION_TOP"); break; // NOI18N
            case Center : actual = I18n.getString("valMLINE_JUSTIFICATION_NULL"); break; // NOI18N
            case Bottom : actual = I18n.getString("valMLINE_JUSTIFICATION_BOTTOM"); break; // NOI18N
            default :
                actual = justification.toString();
        }
        appender.accept(ObjectPropertyInfo.get("infMLINEjustification", // NOI18N
                actual,
                70));
        // The local builder shadows the field, hence this.flags below; each set flag appends its
        // label plus a separator.
        final StringBuilder flags = new StringBuilder();
        if (this.flags.isSet(Flags.HasVertices)) {
            flags.append(I18n.getString("valMLINE_FLAG_HAS_VERTICES")).append(flagSep); // NOI18N
        }
        if (this.flags.isSet(Flags.Closed)) {
            flags.append(I18n.getString("valMLINE_FLAG_CLOSED")).append(flagSep); // NOI18N
        }
        if (this.flags.isSet(Flags.SuppressStartCaps)) {
            flags.append(I18n.getString("valMLINE_FLAG_SUPPRESS_START_CAPS")).append(flagSep); // NOI18N
        }
        if (this.flags.isSet(Flags.SuppressEndCaps)) {
            flags.append(I18n.getString("valMLINE_FLAG_SUPPRESS_END_CAPS")).append(flagSep); // NOI18N
        }
        // Removes the trailing separator, so Closed plus SuppressEndCaps gives "closed, suppress
        // end caps" with the connector only between them; with no flags set the text stays empty.
        if (flags.length() > 0) {
            flags.setLength(flags.length()-flagSep.length());
        }
        appender.accept(ObjectPropertyInfo.get("infMLINEflags", // NOI18N
                flags.toString(),
                71));
        appender.accept(ObjectPropertyInfo.get("infMLINEnrSegments", // NOI18N
                segments != null ? segments.size() : 0,
                72));
        appender.accept(ObjectPropertyInfo.get("infMLINEnrElements", // NOI18N
                numberOfElements,
                73));
        appender.accept(ObjectPropertyInfo.get("infMLINEstartPoint", // NOI18N
                startPoint,
                10));
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_MLINE;
    }

    /**
     * Adds nothing beyond the superclass; the style handle is resolved through the resolver
     * registered in setGroup.
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        return super.finishRead(state);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S data) {
        converter.convert(this, data);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    // ========== PROPERTY OPERATIONS =======================================================

    /**
     * Retrieve the MLine style.
     * May be {@code null} when the file is inconsistent.
     *
     * @return the MLine style
     * @see #setMLineStyle(AcMLineStyle)
     */
    @Nullable
    public AcMLineStyle getMLineStyle() {
        return mlineStyle;
    }

    /**
     * Define the MLine style.
     *
     * @param mlineStyle the new MLine style; never {@code null}.
     * @see #getMLineStyle()
     */
    public void setMLineStyle(@NotNull AcMLineStyle mlineStyle) {
        // Compares by identity and fires under its own property name instead of a PROPERTY_
        // constant, so listeners must filter on that literal.
        if (mlineStyle != this.mlineStyle) {
            AcMLineStyle oldValue = this.mlineStyle;
            this.mlineStyle = mlineStyle;
            firePropertyChange("AC.MLINESTLYE", oldValue, mlineStyle); // NOI18N
        }
    }

    /**
     * The scale factor of this property.
     *
     * @return the scale factor. A value of 1.0 means default factor.
     * @see #setScaleFactor(double)
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Define the scale factor: A value of 1.0 means default factor.
     *
     * @param scaleFactor the new scale factor
     * @see #getScaleFactor()
     */
    public void setScaleFactor(double scaleFactor) {
        // Compares with !=, so setting the current value fires nothing.
        if (scaleFactor != this.scaleFactor) {
            double oldValue = this.scaleFactor;
            this.scaleFactor = scaleFactor;
            firePropertyChange(PROPERTY_SCALE_FACTOR, oldValue, scaleFactor);
        }
    }

    @NotNull
    public Justification getJustification() {
        return justification;
    }

    public void setJustification(@NotNull Justification justification) {
        // Enum constants are singletons, so identity comparison is enough to detect a change.
        if (justification != this.justification) {
            Justification oldValue = this.justification;
            this.justification = justification;
            firePropertyChange(PROPERTY_JUSTIFICATION, oldValue, justification);
        }
    }

    @NotNull
    public EnumBitMask<Flags> getFlags() {
        return flags;
    }

    public void setFlags(@NotNull EnumBitMask<Flags> flags) {
        // Masks are compared with equals, so a different instance holding the same bits fires no
        // event.
        if (!flags.equals(this.flags)) {
            EnumBitMask<Flags> oldValue = this.flags;
            this.flags = flags;
            firePropertyChange(PROPERTY_FLAGS, oldValue, flags);
        }
    }

    @NotNull
    public IPoint3D getStartPoint() {
        return startPoint;
    }

    /**
     * The old value is snapshotted into an ImmutablePoint3D because the field is then overwritten
     * in place; the event's new value is the caller's object.
     */
    public void setStartPoint(@NotNull IPoint3D startPoint) {
        if (!TrafoUtil.equals(startPoint, this.startPoint)) {
            ImmutablePoint3D oldValue = new ImmutablePoint3D(this.startPoint);
            this.startPoint.setFrom(startPoint);
            firePropertyChange(PROPERTY_START_POINT, oldValue, startPoint);
        }
    }

    /**
     * Segments of this MLine.
     * Note that the returned list is immutable.
     *
     * @return the segments
     * @see #setSegments(java.util.Collection)
     */
    public List<Segment> getSegments() {
        // The view is read-only but live, so later setSegments calls show through it; the Segment
        // objects inside can still be changed.
        return Collections.unmodifiableList(segments);
    }

    /**
     * Define the segments of this MLine.
     * All data is copied.
     *
     * @param segments the new segments
     * @see #getSegments()
     */
    public void setSegments(@NotNull Collection<Segment> segments) {
        // Detaches the propagator from the old segments before they are discarded, so they stop
        // forwarding events.
        if (isLiveDrawing()) {
            for (Segment segment : this.segments) {
                segment.removePropertyChangeListener(getPropertyChangePropagator());
            }
        }
        // The old list is copied, and the event fired, only when someone listens for
        // PROPERTY_SEGMENTS; without listeners the copy is skipped.
        final boolean copyValue = getPropertyChangeSupport().hasListeners(PROPERTY_SEGMENTS);
        final List<Segment> oldValue = copyValue ? new ArrayList<>(this.segments) : null;
        // The existing list is cleared and refilled in place, and each incoming segment is copied,
        // so the caller's objects are never held.
        this.segments.clear();
        for (Segment segment : segments) {
            final Segment newSegment = new Segment(segment);
            this.segments.add(newSegment);
            if (isLiveDrawing()) {
                newSegment.addPropertyChangeListener(getPropertyChangePropagator());
            }
        }
        if (copyValue) {
            firePropertyChange(PROPERTY_SEGMENTS, oldValue, getSegments());
        }
    }

    /**
     * Define the number of elements for each segment.
     *
     * @param number the number of elements
     */
    public void setNumberOfElements(short number) {
        // Fires no event; it controls whether getProtoLines draws anything and whether it adds
        // caps.
        numberOfElements = number;
    }

    @NotNull
    public RichProtoLine[] getProtoLines() {
        // A missing style, no segments or a zero element count gives no geometry at all.
        if (numberOfElements == 0 || segments.isEmpty() || mlineStyle == null) {
            return EMPTY_RICH_PROTOLINE_ARRAY;
        }
        // elementPoints holds exactly one point per segment for each style element, used for caps,
        // miters and fill; elementPairs holds the vertices with a flag marking where a dash ends.
        final AcMLineStyle.Element[] elements = mlineStyle.getSortedElements();
        final List<List<Point3D>> elementPoints = new ArrayList<>(elements.length);
        final List<List<OrderedPair<Point3D, Boolean>>> elementPairs = new ArrayList<>(elements.length);

        // The last sorted element is the reference: adding offsetValue makes it 0 and every other
        // offset relative to it. For example, offsets -0.5, 0 and 0.5 in that order with scale 2
        // give currOffset values -2, -1 and 0.
        final int topOffsetIdx = elements.length - 1;
        final double offsetValue = -elements[topOffsetIdx].getOffset();
        for (Segment segment : segments) {
            final List<Segment.Element> segmentElements = segment.getElements();
            // The segment's vectors are copied so that normalize below changes only these locals;
            // the normalized miterDir is then reused for later elements of the same segment.
            final Point3D start = new Point3D(segment.getPosition());
            final Vector3D miterDir = new Vector3D(segment.getMiterDirection());
            final Vector3D segDir = new Vector3D(segment.getSegmentDirection());
            for (int i = 0; i < elements.length; ++ i) {
                // The per-element lists are created while handling the first segment, so every
                // later segment finds them in place.
                if (elementPairs.size() <= i) {
                    elementPairs.add(new LinkedList<>());
                    elementPoints.add(new ArrayList<>(segments.size()));
                }
                final double currOffset = (elements[i].getOffset()+offsetValue)*scaleFactor;

                final List<Double> params = segmentElements.size() > i
                        ? segmentElements.get(i).getParameters()
                        : Collections.<Double>emptyList();
                // Stored parameters take precedence: the first is the distance along the miter
                // direction and the rest are distances along the segment direction.
                if (segmentElements.size() > i && !params.isEmpty()) {
                    final Point3D base = start.plus(miterDir.mult(params.get(0)));
                    elementPoints.get(i).add(base);
                    if (params.size() > 1) {
                        for (int pi = 1; pi < params.size(); ++ pi) {
                            final double param = params.get(pi);
                            // Even parameter indexes end a dash. For example, parameters p0, 0, 3,
                            // 5, 8 give points at 0, 3, 5 and 8 along the segment, flagged false,
                            // true, false, true, which produces dashes from 0 to 3 and from 5 to
                            // 8.
                            elementPairs.get(i).add(new OrderedPair<>(base.plus(segDir.mult(param)), pi%2 == 0));
                        }
                    }
                    else {
                        // A single parameter contributes just the base point and does not break
                        // the line.
                        elementPairs.get(i).add(new OrderedPair<>(base, Boolean.FALSE));
                    }
                }
                else {
                    // Without parameters the point comes from the style offset; a zero-length
                    // miter or segment direction cannot be normalized, and the whole result then
                    // becomes empty.
                    if (miterDir.normalize() && segDir.normalize()) {
                        // the offset is measured perpendicular to the segment direction,
                        // so scale it for the projection onto the miter direction
                        final Vector3D firstCross = miterDir.cross(segDir);
                        // secondCross lies in the plane of the miter and the segment and is
                        // perpendicular to the segment, so its dot product with the unit miter is
                        // the cosine between them.
                        final Vector3D secondCross = firstCross.cross(segDir);
                        double scale = 1.0;
                        if (secondCross.normalize()) {
                            scale = Math.abs(secondCross.mult(miterDir));
                        }
                        // A miter parallel to the segment leaves scale at 1 through the failed
                        // normalize; a zero dot product is reset to 1 to avoid dividing by zero.
                        // At 45 degrees scale is about 0.707, so an offset of 1 moves about 1.414
                        // along the miter.
                        if (scale == 0.0) {
                            scale = 1.0;
                        }
                        final Point3D base = start.plus(miterDir.mult(currOffset/scale));
                        elementPairs.get(i).add(new OrderedPair<>(base, Boolean.FALSE));
                        elementPoints.get(i).add(base);
                    }
                    else {
                        // this can lead to strange effects ...
                        return EMPTY_RICH_PROTOLINE_ARRAY;
                    }
                }
            }
        }
        final List<RichProtoLine> protoLines = new LinkedList<>();
        // The pairs of all segments are chained in one list per element, so a dash can run across
        // segment boundaries.
        final boolean closed = flags.isSet(Flags.Closed);
        final AcLineType standardLineType = getDrawing().getDefaultLineType();
        final AcColor color = getAcColor();
        for (int i = 0; i < elements.length; ++ i) {
            final AcColor elementColor = elements[i].getColor(color);

            ProtoLine3D currentProtoLine = null;
            boolean saveClosed = false;
            // A new polyline starts at the first point and after every point flagged true, and
            // each polyline carries its element's line type and color.
            for (OrderedPair<Point3D, Boolean> pt : elementPairs.get(i)) {
                if (currentProtoLine == null) {
                    currentProtoLine = new ProtoLine3D(getUpwardDirection());
                    protoLines.add(new RichProtoLine(currentProtoLine, elements[i].getLineType(), elementColor));
                }
                currentProtoLine.addVertex(pt.first);
                if (pt.second) {
                    // Ende fuer das aktuelle Liniensegment ...
                    currentProtoLine = null;
                    saveClosed = true;
                }
            }
            // A closed entity with no dash breaks closes its last polyline; after a break it is
            // extended to the element's first point instead, so the outline returns to its start
            // without being marked closed.
            if (closed && currentProtoLine != null) {
                if (!saveClosed) {
                    currentProtoLine.close();
                }
                else {
                    // mh, den ersten punkt der elementPairs als neuen hinzu
                    final OrderedPair<Point3D, Boolean> pt = elementPairs.get(i).get(0);
                    // no longer closed ...
                    currentProtoLine.addVertex(pt.first);
                }
            }
        }
        // Caps, miters and fill need at least two elements. Because every segment adds exactly one
        // point per element or returns early, pointCount equals the segment count, so pointCount-1
        // indexes the last segment.
        if (numberOfElements > 1) {
            final int pointCount = elementPoints.get(0).size();
            ProtoLine3D startCapProto = null;
            ProtoLine3D endCapProto = null;
            // protoA is the first sorted element and protoB the last, the two outer edges joined
            // by caps and miters.
            final List<Point3D> protoA = elementPoints.get(0);
            final List<Point3D> protoB = elementPoints.get(topOffsetIdx);
            // The entity flags can suppress caps, while the style flags choose which kinds are
            // drawn; caps, miters and fill use the drawing's default line type.
            final EnumBitMask<AcMLineStyle.StyleFlags> styleFlags = mlineStyle.getFlags();

            if (!flags.isSet(Flags.SuppressStartCaps)) {
                if (styleFlags.isSet(AcMLineStyle.StyleFlags.StartCapSquare)) {
                    final AcColor elementColor = elements[0].getColor(color);
                    // einfach die endpunkte verbinden
                    ProtoLine3D capRect = new ProtoLine3D(2);
                    capRect.addVertex(protoA.get(0));
                    capRect.addVertex(protoB.get(0));
                    protoLines.add(new RichProtoLine(capRect, standardLineType, elementColor));
                }
                if (styleFlags.isSet(AcMLineStyle.StyleFlags.StartCapRound)) {
                    final AcColor elementColor = elements[0].getColor(color);
                    startCapProto = createRoundCap(protoA.get(0), protoB.get(0), segments.get(0).getSegmentDirection());
                    if (startCapProto != null) {
                        protoLines.add(new RichProtoLine(startCapProto, standardLineType, elementColor));
                    }
                }
                if (styleFlags.isSet(AcMLineStyle.StyleFlags.StartCapInnerArcs)) {
                    final AcColor elementColor = elements[0].getColor(color);
                    // Inner arcs pair elements from the outside in, stopping short of the middle.
                    // With 6 elements i runs over 1 and 2, pairing 1 with 4 and 2 with 3; with 5
                    // elements only 1 and 3 are paired, and the middle element gets no arc.
                    for (int i = 1; i < elementPoints.size()/2; ++ i) {
                        ProtoLine3D arc = createRoundCap(
                                elementPoints.get(i).get(0),
                                elementPoints.get(topOffsetIdx-i).get(0),
                                segments.get(0).getSegmentDirection());
                        if (arc != null) {
                            protoLines.add(new RichProtoLine(arc, standardLineType, elementColor));
                        }
                    }
                }
            }
            if (!flags.isSet(Flags.SuppressEndCaps)) {
                if (styleFlags.isSet(AcMLineStyle.StyleFlags.EndCapSquare)) {
                    final AcColor elementColor = elements[0].getColor(color);
                    ProtoLine3D capRect = new ProtoLine3D(2);
                    // einfach die endpunkte verbinden
                    capRect.addVertex(protoA.get(pointCount-1));
                    capRect.addVertex(protoB.get(pointCount-1));
                    protoLines.add(new RichProtoLine(capRect, standardLineType, elementColor));
                }
                if (styleFlags.isSet(AcMLineStyle.StyleFlags.EndCapRound)) {
                    final AcColor elementColor = elements[0].getColor(color);
                    // The end cap uses the last segment's direction reversed, so the bulge points
                    // forward.
                    endCapProto = createRoundCap(protoA.get(pointCount-1), protoB.get(pointCount-1),
                            segments.get(pointCount-1).getSegmentDirection().mult(-1.0));
                    if (endCapProto != null) {
                        protoLines.add(new RichProtoLine(endCapProto, standardLineType, elementColor));
                    }
                }
                if (styleFlags.isSet(AcMLineStyle.StyleFlags.EndCapInnerArcs)) {
                    final AcColor elementColor = elements[0].getColor(color);
                    for (int i = 1; i < elementPoints.size()/2; ++ i) {
                        ProtoLine3D arc = createRoundCap(
                                elementPoints.get(i).get(pointCount-1),
                                elementPoints.get(topOffsetIdx-i).get(pointCount-1),
                                segments.get(pointCount-1).getSegmentDirection().mult(-1.0));
                        if (arc != null) {
                            protoLines.add(new RichProtoLine(arc, standardLineType, elementColor));
                        }
                    }
                }
            }
            // Miters are drawn only at interior points, so 4 segments give lines at indexes 1 and
            // 2 and 2 segments give none.
            if (styleFlags.isSet(AcMLineStyle.StyleFlags.DisplayMiters)) {
                final AcColor elementColor = elements[0].getColor(color);
                for (int i = 1; i < pointCount-1; ++ i) {
                    ProtoLine3D miter = new ProtoLine3D(2);
                    miter.addVertex(protoA.get(i));
                    miter.addVertex(protoB.get(i));
                    protoLines.add(new RichProtoLine(miter, standardLineType, elementColor));
                }
            }
            // Runs last because it reverses protoB in place, the top element's point list, which
            // the caps and miters above still read in forward order.
            if (styleFlags.isSet(AcMLineStyle.StyleFlags.Filled)) {
                // Generate an area-fill protoline as first entry
                final ProtoLine3D fillLine = new ProtoLine3D(pointCount*2+100);
                for (IPoint3D pt : protoA) {
                    fillLine.addVertex(pt);
                }
                // The outline runs along protoA, around the end cap arc from the A end to the B
                // end, back along the reversed protoB and through the reversed start cap, so it
                // traces one closed loop.
                if (endCapProto != null) {
                    for (IPoint3D pt : endCapProto.getOriginalPoints()) {
                        fillLine.addVertex(pt);
                    }
                }
                // proto B in Reihenfolge absteigend
                Collections.reverse(protoB);
                for (IPoint3D pt : protoB) {
                    fillLine.addVertex(pt);
                }
                if (startCapProto != null) {
                    final List<IPoint3D> reversed = new ArrayList<>(startCapProto.getOriginalPoints());
                    Collections.reverse(reversed);
                    for (IPoint3D pt : reversed) {
                        fillLine.addVertex(pt);
                    }
                }
                fillLine.close();
                final AcColor elementColor = mlineStyle.getFillColor(color);
                // Inserted at index 0 with the filled flag, so the fill comes before every outline
                // in the result.
                protoLines.add(0, new RichProtoLine(fillLine, standardLineType, elementColor, true));
            }
        }
        return protoLines.toArray(EMPTY_RICH_PROTO_LINE_ARRAY);
    }

    @Nullable
    private static ProtoLine3D createRoundCap(@NotNull IPoint3D p0, @NotNull IPoint3D p1, @NotNull IVector3D startFrom) {
        final IVector3D line = p1.minus(p0);
        final double radius = 0.5*line.length();

        if (radius > 0.0) {
            /* BUILD A COORDINATE SYSTEM BACK
             * based on line:
             * a vector that is orthogonal on line, still extending in the same plane as startFrom
             */
            final IVector3D primaryOrthogonal = line.cross(startFrom);
            final IVector3D secondaryOrthogonal = line.cross(primaryOrthogonal).getNormalized();
            final IPoint3D center = TrafoUtil.center3D(p0, p1);
            final ProtoLine3D arc = new ProtoLine3D(37);
            double maxAngle = Math.PI/2;
            double step = Math.PI/36;
            // Steps of pi/36 sweep from -90 degrees to just under 90 degrees: sin moves from p0
            // toward p1 along line, and cos sets the bulge. At angle 0 the example above gives
            // (-1,1,0), one radius out from the center (0,1,0).
            for (double angle = -maxAngle; angle < maxAngle; angle += step) {
                final double x = 0.5 * Math.sin(angle);
                final double y = Math.cos(angle);
                final IPoint3D b = center.plus(line.mult(x)).plus(secondaryOrthogonal.mult(radius*y));
                arc.addVertex(b);
            }
            // The loop stops before +90 degrees, so p1 is added explicitly to end the arc exactly
            // on the second point.
            arc.addVertex(p1);
            return arc;
        }
        return null;
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // Hooks the propagator into each segment, and through it into the segment's elements, so
        // that edits inside a segment reach this entity's listeners.
        if (isLiveDrawing()) {
            final PropertyChangeListener changePropagator = getPropertyChangePropagator();
            for (Segment segment : segments) {
                segment.addPropertyChangeListener(changePropagator);
            }
        }
    }

    @Override
    protected void onDeactivation() {
        // Listeners are removed before super runs, the reverse of the order used in onActivation.
        if (isLiveDrawing()) {
            final PropertyChangeListener changePropagator = getPropertyChangePropagator();
            for (Segment segment : segments) {
                segment.removePropertyChangeListener(changePropagator);
            }
        }
        super.onDeactivation();
    }

    /**
     * Returns the severity of this entity missing in the view.
     *
     * @return the {@link MissingSeverity}
     */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds ComplexShape to the basic flag set; the DXF variant below does the same.
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }

    // ==================== INNER CLASS ===========================

    public static class RichProtoLine {
        @NotNull
        private final ProtoLine3D protoLine;
        @NotNull
        private final AcLineType lineType;
        @NotNull
        private final AcColor color;
        private final boolean filled;

        public RichProtoLine(@NotNull ProtoLine3D protoLine, @NotNull AcLineType lineType, short color) {
            this(protoLine, lineType, color, false);
        }

        public RichProtoLine(@NotNull ProtoLine3D protoLine, @NotNull AcLineType lineType, @NotNull AcColor color) {
            this(protoLine, lineType, color, false);
        }

        /**
         * Converts the color index through AcColor.fromIndex; the other constructors without a
         * filled argument pass false.
         */
        public RichProtoLine(@NotNull ProtoLine3D protoLine, @NotNull AcLineType lineType, short color, boolean filled) {
            this(protoLine, lineType, AcColor.fromIndex(color), filled);
        }

        public RichProtoLine(@NotNull ProtoLine3D protoLine, @NotNull AcLineType lineType, @NotNull AcColor color, boolean filled) {
            this.protoLine = protoLine;
            this.lineType = lineType;
            this.color = color;
            this.filled = filled;
        }

        @NotNull
        public ProtoLine3D getProtoLine() {
            return protoLine;
        }

        @NotNull
        public AcLineType getLineType() {
            return lineType;
        }

        /**
         * Returns the same color as getAcColor.
         */
        @Deprecated
        public AcColor getDxfColor() {
            return color;
        }

        @NotNull
        public AcColor getAcColor() {
            return color;
        }

        public boolean isFilled() {
            return filled;
        }

        /**
         * Delegates to the polyline's continuous bounds under the given transformation; line type
         * and fill play no part.
         */
        public void addBounds(@NotNull VariableBounds3D result,
                              @NotNull Transformation3D trafo) {
            protoLine.addContinuousBounds(result, trafo);
        }
    }

    /**
     * The flags used.
     *
     * @see #getFlags()
     */
    public enum Flags implements BitFlag {
        /** Indicates whether vertices exist. */
        HasVertices(0),

        /** Indicates whether mline is closed. False, if the mline is not closed. True if the mline is closed. */
        Closed(1),

        /** Suppresses start caps. False if start caps are not suppressed. True if start caps are suppressed */
        SuppressStartCaps(2),

        /** Suppresses end caps. False if the end caps are not suppressed. True, if the end caps are suppressed. */
        SuppressEndCaps(3);

        /** No flags set. */
        public static final EnumBitMask<Flags> NONE = EnumBitMask.NONE16.cast(Flags.class);
        /**
         * New entities start with HasVertices set, the mask that field initialization uses.
         */
        public static final EnumBitMask<Flags> DEFAULT = EnumBitMask.get16(Flags.HasVertices);

        private final BitFlag flag;

        /**
         * Each constant wraps the bit with its given number in a SimpleBitFlag, and the interface
         * methods below delegate to it.
         */
        Flags(int bitNumber) {
            flag = SimpleBitFlag.get(bitNumber);
        }

        /**
         * Checks if this flag is set in the mask.
         *
         * @param mask the mask to check
         * @return {@code true} if this flag is set
         */
        @Override
        public boolean isSetIn(@NotNull BitMask mask) {
            return flag.isSetIn(mask);
        }

        /**
         * Sets this flag in a bit mask.
         *
         * @param mask the mask in which to set the value; will not be modified.
         * @return a new BitMask with the value set
         */
        @Override
        @NotNull
        public BitMask setIn(@NotNull BitMask mask) {
            return flag.setIn(mask);
        }

        /**
         * Clears this flag in a bit mask.
         *
         * @param mask the mask in which to clear the value; will not be modified.
         * @return a new BitMask with the value cleared
         */
        @Override
        @NotNull
        public BitMask clearIn(@NotNull BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * Creates an EnumBitMask from the bits set in the given int value;
         * applies {@link EnumBitMask#get16(int, Class)}.
         *
         * @param bits the int bit mask
         * @return the EnumBitMask
         */
        @NotNull
        public static EnumBitMask<Flags> fromInternal(int bits) {
            // Turns a group 71 value into a 16-bit mask; setGroup calls it for every flags group
            // it reads.
            return EnumBitMask.get16(bits, Flags.class);
        }
    }

    /**
     * The justification used.
     *
     * @see #getJustification()
     */
    public enum Justification {
        /** Top of the multiline is at the insertion point. */
        Top,

        /** Zero of the multiline is at the insertion point. */
        Center,
        /** Bottom of the multiline is at the insertion point. */
        Bottom;

        /**
         * Cached because values() builds a new array on every call.
         */
        private final static Justification[] VALUES = values();

        /**
         * Returns null for an ordinal outside 0 to 2; the overload below returns the fallback
         * instead.
         */
        @Nullable
        public static Justification fromInternal(int value) {
            return Enums.getEnumFromOrdinal(VALUES, value);
        }

        @NotNull
        public static Justification fromInternal(int value, @NotNull Justification fallback) {
            return Enums.getEnumFromOrdinal(VALUES, value, fallback);
        }
    }

    /**
     * One vertex of the multi-line: its position, the direction toward the next vertex, the miter
     * direction along which element points are offset, and one Element per style element. It
     * listens to its own elements only to forward their events to its listeners.
     */
    public static class Segment implements PropertyChangeListener {
        public static final String PROPERTY_POSITION = "AC.MLINE.SEGMENT.position"; // NOI18N
        public static final String PROPERTY_SEGMENT_DIRECTION = "AC.MLINE.SEGMENT.segmentDirection"; // NOI18N
        public static final String PROPERTY_MITER_DIRECTION = "AC.MLINE.SEGMENT.miterDirection"; // NOI18N
        public static final String PROPERTY_ELEMENTS = "AC.MLINE.SEGMENT.elements"; // NOI18N

        /**
         * Created on the first addPropertyChangeListener call; while it is null, setters only
         * assign and fire no events.
         */
        private transient PropertyChangeSupport propertyChangeSupport;

        @NotNull
        private final Point3D position = new Point3D();
        @NotNull
        private final Vector3D segmentDirection = new Vector3D();
        @NotNull
        private final Vector3D miterDirection = new Vector3D();
        @NotNull
        private final List<Element> elements;

        /** Standard constructor: all information is there. */
        public Segment(@NotNull IPoint3D position,
                       @NotNull IVector3D segmentDirection,
                       @NotNull IVector3D miterDirection) {
            this();
            this.position.setFrom(position);
            this.segmentDirection.setFrom(segmentDirection);
            this.miterDirection.setFrom(miterDirection);
        }

        /** Constructor without miter direction */
        public Segment(@NotNull IPoint3D position,
                       @NotNull IVector3D segmentDirection) {
            this();
            this.position.setFrom(position);
            this.segmentDirection.setFrom(segmentDirection);
        }

        /** At least knows where to start ... */
        public Segment(@NotNull IPoint3D position) {
            this();
            this.position.setFrom(position);
        }

        /** Constructor for an empty segment. */
        public Segment() {
            this.elements = new LinkedList<>();
        }

        /** Copying constructor. */
        public Segment(@NotNull Segment that) {
            this.position.setFrom(that.position);
            this.segmentDirection.setFrom(that.segmentDirection);
            this.miterDirection.setFrom(that.miterDirection);
            this.elements = new ArrayList<>(that.elements.size());
            for (Element element : that.elements) {
                this.elements.add(new Element(element));
            }
        }

        public IPoint3D getPosition() {
            return position;
        }

        /**
         * With listeners it fires only on a real change and snapshots the old position first,
         * because the field is then overwritten in place.
         */
        public void setPosition(@NotNull IPoint3D position) {
            if (propertyChangeSupport != null) {
                if (!TrafoUtil.equals(position, this.position)) {
                    final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.position);
                    this.position.setFrom(position);
                    propertyChangeSupport.firePropertyChange(PROPERTY_POSITION, oldValue, position);
                }
            }
            else {
                this.position.setFrom(position);
            }
        }

        @NotNull
        public IVector3D getSegmentDirection() {
            return segmentDirection;
        }

        /**
         * Follows the same pattern as setPosition; the vector is copied into the field, so later
         * changes to the argument have no effect here.
         */
        public void setSegmentDirection(@NotNull IVector3D segmentDirection) {
            if (propertyChangeSupport != null) {
                if (!TrafoUtil.equals(segmentDirection, this.segmentDirection)) {
                    final ImmutableVector3D oldValue = new ImmutableVector3D(this.segmentDirection);
                    this.segmentDirection.setFrom(segmentDirection);
                    propertyChangeSupport.firePropertyChange(PROPERTY_SEGMENT_DIRECTION, oldValue, segmentDirection);
                }
            }
            else {
                this.segmentDirection.setFrom(segmentDirection);
            }
        }

        @NotNull
        public IVector3D getMiterDirection() {
            return miterDirection;
        }

        public void setMiterDirection(@NotNull IVector3D miterDirection) {
            if (propertyChangeSupport != null) {
                if (!TrafoUtil.equals(miterDirection, this.miterDirection)) {
                    final ImmutableVector3D oldValue = new ImmutableVector3D(this.miterDirection);
                    this.miterDirection.setFrom(miterDirection);
                    propertyChangeSupport.firePropertyChange(PROPERTY_MITER_DIRECTION, oldValue, miterDirection);
                }
            }
            else {
                this.miterDirection.setFrom(miterDirection);
            }
        }

        @NotNull
        public List<Element> getElements() {
            return Collections.unmodifiableList(elements);
        }

        /**
         * Converts the varargs through Types.asList and delegates to the collection overload.
         */
        public void setElements(@NotNull Element... elements) {
            setElements(Types.asList(elements));
        }

        /**
         * With listeners it detaches itself from the old elements, attaches to each new copy and
         * fires with a snapshot of the old list; without them it only replaces the copies.
         */
        public void setElements(@NotNull Collection<Element> elements) {
            if (propertyChangeSupport != null) {
                final List<Element> oldValue = new ArrayList<>(this.elements);
                for (Element element : oldValue) {
                    element.removePropertyChangeListener(this);
                }
                this.elements.clear();
                for (Element t: elements) {
                    final Element newElement = new Element(t);
                    this.elements.add(newElement);
                    newElement.addPropertyChangeListener(this);
                }
                propertyChangeSupport.firePropertyChange(PROPERTY_ELEMENTS, oldValue, getElements());
            }
            else {
                this.elements.clear();
                for (Element t: elements) {
                    this.elements.add(new Element(t));
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (propertyChangeSupport != null) {
                propertyChangeSupport.firePropertyChange(evt);
            }
        }

        /**
         * The first listener creates the support and subscribes this segment to every existing
         * element, so element changes are forwarded from then on.
         */
        void addPropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
            if (propertyChangeSupport == null) {
                propertyChangeSupport = new PropertyChangeSupport(this);
                for (Element element : this.elements) {
                    element.addPropertyChangeListener(this);
                }
            }
            propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
        }

        /**
         * The support object is kept even after its last listener leaves, so setters continue to
         * fire into it.
         */
        void removePropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
            if (propertyChangeSupport != null) {
                propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
            }
        }

        /**
         * Group 74 appends a fresh Element and falls through, so that element receives the count
         * and presizes its parameter list; group 75 and other codes go to the last element, which
         * returns false for codes it does not know.
         */
        private boolean setGroup(short groupCode, short value) {
           switch (groupCode) {
               case 74 :
                   elements.add(new Element());
           }
           return elements.get(elements.size()-1).setGroup(groupCode, value);
        }

        private boolean setGroup(short groupCode, double value) {
            switch (groupCode) {
                case 11 :
                case 21 :
                case 31 :
                    // CoordHelper maps the group code to its axis, so 11, 21 and 31 set X, Y and Z
                    // of the position.
                    position.set(CoordHelper.coordinateForGroup(groupCode), value);
                    return true;
                case 12 :
                case 22 :
                case 32 :
                    segmentDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
                    return true;
                case 13 :
                case 23 :
                case 33 :
                    miterDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
                    return true;
                default :
                    // Codes 41 and 42 go to the last element; any other code returns false, so
                    // AcMLine falls back to super.
                    return elements.get(elements.size()-1).setCoord(groupCode, value);
            }
        }

        /**
         * Writes the vertex and both directions before the elements, the order in which setGroup
         * expects to read them back.
         */
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
            writer.write(11, position);
            writer.write(12, segmentDirection);
            writer.write(13, miterDirection);
            for (Element element : elements) {
                element.write(writer);
            }
        }

        /**
         * Moves only the position, without firing an event; direction vectors are unaffected by a
         * translation.
         */
        public void translate(double dx, double dy, double dz) {
            this.position.add(dx, dy, dz);
        }

        /**
         * Two lists of numbers for one style element at one vertex. getProtoLines reads only
         * parameters: the first value is the miter offset and the later ones are dash points along
         * the segment. fillParameters are read and written but not used for drawing.
         */
        public static class Element {
            public static final String PROPERTY_PARAMETERS = "AC.MLINE.SEGMENT.ELEMENT.parameters"; // NOI18N

            private transient PropertyChangeSupport propertyChangeSupport;

            private List<Double> parameters;
            private List<Double> fillParameters;

            /** Constructor for an empty element. */
            public Element() {
                parameters = new LinkedList<>();
                fillParameters = new LinkedList<>();
            }

            public Element(@NotNull List<Double> parameters, @NotNull List<Double> fillParameters) {
                this.parameters = new ArrayList<>(parameters);
                this.fillParameters = new ArrayList<>(fillParameters);
            }

            public Element(@NotNull Element that) {
                this.parameters = new ArrayList<>(that.parameters);
                this.fillParameters = new ArrayList<>(that.fillParameters);
            }

            /**
             * Groups 74 and 75 replace their list with an empty one presized to the count, so each
             * count must come before its 41 or 42 values; earlier values are discarded.
             */
            private boolean setGroup(short groupCode, short value) {
                switch (groupCode) {
                    case 74 :
                        parameters = new ArrayList<>(value);
                        return true;
                    case 75 :
                        fillParameters = new ArrayList<>(value);
                        return true;
                    default :
                        return false;
                }
            }

            /**
             * Appends in file order, so the order of the values is the order of the parameters.
             */
            private boolean setCoord(short groupCode, double value) {
                switch (groupCode) {
                    case 41 :
                        parameters.add(value);
                        return true;
                    case 42 :
                        fillParameters.add(value);
                        return true;
                    default :
                        return false;
                }
            }

            /**
             * Each count is followed by its values, which mirrors what setGroup and setCoord
             * expect.
             */
            public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
                writer.writeInt16(74, parameters.size());
                for (Double parameter : parameters) {
                    writer.writeFloat(41, parameter);
                }
                writer.writeInt16(75, fillParameters.size());
                for (Double fillParameter : fillParameters) {
                    writer.writeFloat(42, fillParameter);
                }
            }

            @NotNull
            public List<Double> getParameters() {
                return Collections.unmodifiableList(parameters);
            }

            public void setParameters(@NotNull double... parameters) {
                setParameters(Types.toList(parameters));
            }

            /**
             * Clears and refills the existing list in place, so getParameters views handed out
             * earlier reflect the new content; with listeners the event carries a snapshot of the
             * old values.
             */
            public void setParameters(@NotNull List<Double> parameters) {
                if (propertyChangeSupport != null) {
                    final List<Double> oldValue = new ArrayList<>(this.parameters);
                    this.parameters.clear();
                    this.parameters.addAll(parameters);
                    propertyChangeSupport.firePropertyChange(PROPERTY_PARAMETERS, oldValue, getParameters());
                }
                else {
                    this.parameters.clear();
                    this.parameters.addAll(parameters);
                }
            }

            public List<Double> getFillParameters() {
                return Collections.unmodifiableList(fillParameters);
            }

            public void setFillParameters(@NotNull double... fillParameters) {
                setFillParameters(Types.toList(fillParameters));
            }

            /**
             * Same in-place replacement as setParameters, applied to the fill list, and the event
             * fires under PROPERTY_PARAMETERS.
             */
            public void setFillParameters(@NotNull List<Double> fillParameters) {
                if (propertyChangeSupport != null) {
                    final List<Double> oldValue = new ArrayList<>(this.fillParameters);
                    this.fillParameters.clear();
                    this.fillParameters.addAll(fillParameters);
                    propertyChangeSupport.firePropertyChange(PROPERTY_PARAMETERS, oldValue, getFillParameters());
                }
                else {
                    this.fillParameters.clear();
                    this.fillParameters.addAll(fillParameters);
                }
            }

            /**
             * Creates the support on the first listener; a parent Segment registers itself here to
             * forward element events.
             */
            void addPropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
                if (propertyChangeSupport == null) {
                    propertyChangeSupport = new PropertyChangeSupport(this);
                }
                propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
            }

            void removePropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
                if (propertyChangeSupport != null) {
                    propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
                }
            }
        }
    }

}
