/*
 * Holds a multiline entity: it fills its style, scale, justification, flags, start point and
 * segment list from tagged group-code values, writes them back in the same tagged form, lists them
 * for a viewer, and turns them into drawable paths. Parsing depends on order: code 11 opens a new
 * segment, and later per-segment codes go to the last segment, which in turn sends element codes
 * to its last element. computeElements combines the style's sorted elements with each segment's
 * point, miter and direction vectors to build line paths, caps, miter lines and an optional fill.
 * Setters fire property changes only on real changes, and segment listeners are attached only
 * while the entity is activated.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.I18n;
import unnamed.BoundingBox;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.SortPair;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * {@code MLINE} entity
 */
public class Mline extends AcadEntity<Mline>
{
    /**
     * Shared zero-length result returned whenever nothing can be drawn, so callers always get an
     * array.
     */
    private static final RichProtoline[] EMPTY_ELEMENTS = new RichProtoline[0];
    /**
     * Current style
     */
    MlineStyle style;
    /**
     * Multiplies every style offset in computeElements; the default of 1 keeps the style's offsets
     * unchanged.
     */
    private double scaleFactor = 1.;
    private MLineJustification justification = MLineJustification.Center;
    /**
     * HasVertices only, until group code 71 replaces it.
     */
    private EnumFlags<MLineFlags> flags = MLineFlags.DEFAULT;
    /**
     * Final and changed in place by setCodeValue, copyFrom and setStartPoint, so the reference
     * itself never changes.
     */
    private final Vector3 startPoint = new Vector3();
    // 73: number of style elements
    private short numElements;
    // 72: number of segments
    private List<MlineSegment> segments = new LinkedList<MlineSegment>();

    Mline(Document document) {
        super(document);
    }

    /**
     * Copies every field from the newer instance; the style goes through resolveCopyOf in
     * SharedCreate mode with a receiver that assigns the field directly, and each segment is
     * duplicated into a new ArrayList so the two entities hold separate segment objects.
     */
    @Override
    protected void copyFrom(DbObject<?> newer, CopyContext context) {
        super.copyFrom(newer, context);
        Mline newGroup = (Mline) newer;
        style = resolveCopyOf(newGroup.style, context, CreateMode.SharedCreate, new MlineStyleSetter(this));
        scaleFactor = newGroup.scaleFactor;
        justification = newGroup.justification;
        flags = newGroup.flags;
        startPoint.set((Coords3D) newGroup.startPoint);
        numElements = newGroup.numElements;
        segments = new ArrayList<MlineSegment>(newGroup.segments.size());
        for (MlineSegment segment: newGroup.segments) {
            segments.add(new MlineSegment(segment));
        }
    }

    @Override
    protected Mline newCopy(Document document) {
        return new Mline(document);
    }

    /**
     * Reports no drawing version as supported for this entity.
     */
    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion t) {
        return false;
    }

    /**
     * Codes 70 to 73 set entity fields; any other code is offered first to the last segment, where
     * element codes such as 74 are taken, and only then to the superclass.
     */
    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 70: // justification
                // Codes with no matching ordinal get Top as the fallback, not the field's Center
                // default.
                justification = MLineJustification.fromCode(value, MLineJustification.Top);
                return true;
            case 71:  // flags
                flags = MLineFlags.fromBits(value);
                return true;
            case 72:
                // number of segments
                segments = new ArrayList<MlineSegment>(value);
                return true;
            case 73:
                // number of style elements
                this.numElements = value;
                return true;
            default:
                // Element codes need an existing segment; before the first code 11 they go
                // straight to the superclass.
                if (segments != null && !segments.isEmpty() && segments.get(segments.size() - 1).initList(code, value)) return true;
                else return super.onShort(code, value, context);
        }
    }

    /**
     * Code 2 is consumed without storing the name; code 340 parses the style handle and asks the
     * read context to resolve it through a StyleLookupCallback.
     */
    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 2:
                // style name, ignored
                return true;
            case 340:
                // handle of style object
                Long handle = Handle.parse(value);
                // A zero handle means no style, so nothing is awaited and the style field stays as
                // it was.
                if (handle.longValue() != 0) context.awaitObject(handle, new StyleLookupCallback(this));
                return true;
            default:
                return super.onString(code, value, context);
        }
    }

    /**
     * Codes 10/20/30 and 40 set entity fields; code 11 appends a new segment and then falls
     * through, so that same value also becomes the first coordinate of the new segment's start
     * point through addValue. Other codes go to the last segment, and to the superclass only if
     * the segment declines them.
     */
    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 10: case 20: case 30: // start point
                setCodeValue(startPoint, code, value);
                return true;
            case 11:
                // new segment
                segments.add(new MlineSegment());
                break;
            case 40: // scale factor
                scaleFactor = value;
                return true;
            default:
                break;
        }
        if (segments != null && !segments.isEmpty() && segments.get(segments.size() - 1).addValue(code, value)) return true;
        return super.onDouble(code, value, context);
    }

    @Override
    public String getTypeName() {
        return "MLINE";
    }

    // -------------------------------------------------------------------------------------------------------------
    // rendering
    // -------------------------------------------------------------------------------------------------------------
    @Override
    public void drawWithMode(BoundingBox box, Transform3D model, ReferenceLoadMode lowMemoryMode) {
        // Recomputed on every call; each path only extends the box by its bounds under the model
        // transform, and lowMemoryMode is not consulted.
        RichProtoline[] elements = computeElements();
        for (RichProtoline element: elements) {
            element.draw(box, model);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //
    // Writing
    //
    // -------------------------------------------------------------------------------------------------------------
    @Override
    public String getSubclassMarker() {
        return "AcDbMLine";
    }
    
    /**
     * Writes only for new-format documents and writes nothing otherwise. Code 73 takes the style's
     * element count when a style is set and falls back to the segment count, and each segment then
     * writes its own vectors and elements.
     */
    @Override
    public void visitTable(CountingWriter writer) {
        if (!getDocument().isNewFormat()) return; // don't write to old format!
        writeNamedEntity(writer, false);
        if (style != null) writer.addString(2, style.getName());
        if (style != null) writer.writeEntityRef(340, style);
        writer.addDouble(40, scaleFactor);
        // Written as the ordinal, the same form MLineJustification.fromCode reads back.
        writer.addShort(70, justification.ordinal());
        writer.writeEnumBitmask(71, flags);
        writer.addShort(72, segments != null ? segments.size() : 0);
        if (style != null) writer.addShort(73, style.getElementCount());
        else writer.addShort(73, segments != null ? segments.size() : 0);
        writer.writePoint3d(10, startPoint);
        // The normal comes from the entity's upward direction, not from a field of this class.
        writer.writePoint3d(210, getUpwardDir());
        
        for (MlineSegment leader: segments) {
            leader.visitTable(writer);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Content for viewer
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void collect(Collection<Node> groot) {
        // Adds the base entries first, then one viewer entry per MLINE field, each tagged with the
        // group codes it comes from.
        super.collect(groot);
        // Appended after each set flag name; the trailing copy is cut off below.
        String valFLAG_CONNECTOR = I18n.getString("valFLAG_CONNECTOR");
        if (style != null) {
            groot.add(ValueEntry.create("infMLINEstyleName", style.getName(), style, 2));
            groot.add(ValueEntry.create("infMLINEstyleHandle", style.getHandle(),
                    340));
        }
        groot.add(ValueEntry.create("infMLINEscaleFactor", scaleFactor, new int[]{40}));

        // show justification
        String justStr;
        switch (justification) {
            case Top:
                justStr = I18n.getString("valMLINE_JUSTIFICATION_TOP");
                break;
            case Center:
                justStr = I18n.getString("valMLINE_JUSTIFICATION_NULL");
                break;
            case Bottom:
                justStr = I18n.getString("valMLINE_JUSTIFICATION_BOTTOM");
                break;
            default:
                // Reached only by constants not listed above; all three current constants are
                // handled, so this would show the enum name.
                justStr = justification.toString();
        }
        groot.add(ValueEntry.create("infMLINEjustification", justStr,
                new int[]{70}));

        // build description for flags
        StringBuilder flagStr = new StringBuilder();
        if (flags.contains(MLineFlags.HasVertices)) {
            flagStr.append(I18n.getString("valMLINE_FLAG_HAS_VERTICES")).append(valFLAG_CONNECTOR);
        }
        if (flags.contains(MLineFlags.Closed)) {
            flagStr.append(I18n.getString("valMLINE_FLAG_CLOSED")).append(valFLAG_CONNECTOR);
        }
        if (flags.contains(MLineFlags.SuppressStartCaps)) {
            flagStr.append(I18n.getString("valMLINE_FLAG_SUPPRESS_START_CAPS")).append(valFLAG_CONNECTOR);
        }
        if (flags.contains(MLineFlags.SuppressEndCaps)) {
            flagStr.append(I18n.getString("valMLINE_FLAG_SUPPRESS_END_CAPS")).append(valFLAG_CONNECTOR);
        }
        // Drops the separator after the last name; e.g. with HasVertices and Closed set, name1 +
        // sep + name2 + sep becomes name1 + sep + name2. With no flags set, the text stays empty.
        if (flagStr.length() > 0) {
            flagStr.setLength(flagStr.length() - valFLAG_CONNECTOR.length());
        }
        groot.add(ValueEntry.create("infMLINEflags", flagStr.toString(),
                new int[]{71}));

        // Shows how many segments were actually read, while the next entry shows the stored
        // code-73 value; the two can differ.
        groot.add(ValueEntry.create("infMLINEnrSegments", segments != null ? segments.size() : 0, new int[]{72}));
        groot.add(ValueEntry.create("infMLINEnrElements", numElements, new int[]{73}));
        
        groot.add(ValueEntry.create("infMLINEstartPoint", startPoint, 10));
    }
    
    @Override
    public EntityType getEntityType() {
        return EntityTypes.MLINE;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        return super.onEnd(context);
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S mode) {
        visitor.visit(this, mode);
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }
    
    /**
     * The event fires only when the reference changes. MlineStyleSetter and StyleLookupCallback write
     * the field directly and fire nothing.
     */
    public void setStyle(MlineStyle style) {
        if (style != this.style) {
            MlineStyle oldStyle = this.style;
            this.style = style;
            firePropertyChange("AC.MLINESTLYE", oldStyle, style);
        }
    }

    public void setScaleFactor(double scaleFactor) {
        // Uses exact double comparison, so any numerically different value fires, and NaN always
        // counts as a change because NaN != NaN.
        if (scaleFactor != this.scaleFactor) {
            double oldScaleFactor = this.scaleFactor;
            this.scaleFactor = scaleFactor;
            firePropertyChange("AC.MLINE.scaleFactor", oldScaleFactor, scaleFactor);
        }
    }

    public void setJustification(MLineJustification justification) {
        if (justification != this.justification) {
            MLineJustification oldJustification = this.justification;
            this.justification = justification;
            firePropertyChange("AC.MLINE.justification", oldJustification, justification);
        }
    }

    public void setFlags(EnumFlags<MLineFlags> flags) {
        // Compares by equals, not identity; the argument must not be null because equals is called
        // on it.
        if (!flags.equals(this.flags)) {
            EnumFlags<MLineFlags> oldFlags = this.flags;
            this.flags = flags;
            firePropertyChange("AC.MLINE.flags", oldFlags, flags);
        }
    }

    /**
     * Set Start Point.
     * @param startPoint the new start point
     */
    public void setStartPoint(/*readonly*/Point2 startPoint) {
        // Compares all three coordinates, and copies the old point into a new Point3 before
        // overwriting, because the field is updated in place; the event's new value is the
        // caller's own object.
        if (!Transforms.equals3D(startPoint, this.startPoint)) {
            Point3 oldStartPoint = new Point3(this.startPoint);
            this.startPoint.set((Coords3D) startPoint);
            firePropertyChange("AC.MLINE.startPoint", oldStartPoint, startPoint);
        }
    }
    
    public List<MlineSegment> getSegments() {
        // A read-only view that reflects later changes to the list; the segment objects it returns
        // are the live ones and stay mutable.
        return Collections.unmodifiableList(segments);
    }
    
    /**
     * Stores a copy of each given segment, so later changes to the caller's objects do not reach
     * this entity. While activated, the forwarding listener is removed from the old segments
     * before the swap and added to each copy.
     */
    public void setSegments(Collection<MlineSegment> newSegments) {
        final boolean activated = isActivated();
        if (activated) {
            for (MlineSegment oldLeaderPoint: segments) {
                oldLeaderPoint.removeListener(getForwardingListener());
            }
        }
        
        final boolean fireEvent = getPropertyChangeSupport().hasListeners("AC.MLINE.segments");
        // The old contents are copied before clear only when someone listens, so the event carries
        // the previous segments.
        List<MlineSegment> oldSegments = fireEvent ? new ArrayList<MlineSegment>(segments) : null;
        
        segments.clear();
        for (MlineSegment newSegment: newSegments) {
            MlineSegment leaderPoint = new MlineSegment(newSegment);
            segments.add(leaderPoint);
            if (activated) {
                leaderPoint.addListener(getForwardingListener());
            }
        }
        
        if (fireEvent) firePropertyChange("AC.MLINE.segments", oldSegments, getSegments());
    }

    /**
     * Sets the number of style elements.
     * @param numElements number of elements
     */
    public void setNumElements(short numElements) {
        // Sets the count without firing an event, unlike the other setters.
        this.numElements = numElements;
    }
    
    /**
     * Works in three passes: it places one point per style element and segment, joins each
     * element's points into line paths, then adds caps, miter lines and an optional fill that is
     * placed first in the array. Returns the shared empty array when the element count is zero,
     * there is no segment or no style, or a needed vector cannot be normalized.
     */
    public RichProtoline[] computeElements() {
        if (numElements == 0
                || segments.isEmpty()
                || style == null) {
            return EMPTY_ELEMENTS;
        }

        // The first and last sorted elements (indices 0 and n) are the outer lines used for caps,
        // miters and fill.
        MlineElement[] sortedElements = style.getSortedElements();
        List<List<Point2>> pointsPerElement = new ArrayList<List<Point2>>(sortedElements.length);
        List<List<SortPair<Point2, Boolean>>> linesPerElement = new ArrayList<List<SortPair<Point2, Boolean>>>(sortedElements.length);

        final int n = sortedElements.length - 1;
        // Shifts offsets so the last sorted element lies at zero; e.g. sorted offsets 0.5 and -0.5
        // give spineOffset 0.5, which puts the elements at 1.0 and 0.0 before scaling.
        double spineOffset = -sortedElements[n].getOffset();

        for (MlineSegment leaderLine: segments) {
            List<MlineSegmentElement> lileElements = leaderLine.getElements();
            // Works on new vector objects, so normalizeInPlace below does not alter the vectors
            // stored in the segment.
            Vector3 lilePoint = new Vector3(leaderLine.getStartPoint());
            Point32 directionVector = new Point32(leaderLine.getMiterDirection());
            Point32 normalVector = new Point32(leaderLine.getDirection());
            
            for (int i = 0; i < sortedElements.length; i++) {
                // Both per-element lists are created during the first segment, so each ends up
                // with one entry per sorted element.
                if (linesPerElement.size() <= i) {
                    linesPerElement.add(new LinkedList<SortPair<Point2, Boolean>>());
                    pointsPerElement.add(new ArrayList<Point2>(segments.size()));
                }
                
                double elementOffset = (sortedElements[i].getOffset() + spineOffset) * scaleFactor;
                List<Double> elementData = lileElements.size() > i
                        ? lileElements.get(i).getFirstValues()
                        : Collections.<Double>emptyList();
                // Uses the segment's own parameters for this element when present: the first moves
                // from the segment point along the miter vector, and each later one moves from
                // there along the segment direction.
                if (lileElements.size() > i && !elementData.isEmpty()) {
                    // element parameters are distances from the element point along the direction
                    Vector3 elementPoint = lilePoint.translated(directionVector.scale4(elementData.get(0)));
                    pointsPerElement.get(i).add(elementPoint);
                    
                    if (elementData.size() > 1) {
                        // For parameters p0 to p3, j = 1, 2, 3 gives flags false, true, false, so
                        // the point at p2 ends the piece started at p1 and the point at p3 starts
                        // the next one.
                        for (int j = 1; j < elementData.size(); j++) {
                            Vector3 segmentPoint = elementPoint.translated(normalVector.scale4(elementData.get(j)));
                            // every second parameter ends a dash
                            linesPerElement.get(i).add(new SortPair<Point2, Boolean>(segmentPoint, (j % 2) == 0));
                        }
                    } else {
                        // With only the first parameter, the element point is added as one
                        // unflagged path point.
                        linesPerElement.get(i).add(new SortPair<Point2, Boolean>(elementPoint, false));
                    }
                } else {
                    // Falls back to the style offset; a zero-length miter or direction vector
                    // stops the whole computation with the empty result.
                    if (!directionVector.normalizeInPlace() || !normalVector.normalizeInPlace()) return EMPTY_ELEMENTS;

                    // For unit vectors, (miter x direction) x direction is minus the part of the
                    // miter perpendicular to the direction, so after normalizing, its dot with the
                    // miter has the size of the sine of the angle between them. Dividing the
                    // offset by that keeps the lines at full spacing at a bend; e.g. at 30 degrees
                    // the factor is 0.5 and the offset doubles.
                    Point32 binormal = directionVector.cross(normalVector).cross(normalVector);
                    double cornerAngleFactor = 1.;
                    if (binormal.normalizeInPlace()) cornerAngleFactor = Math.abs(binormal.dot(directionVector));
                    // A zero factor would divide by zero, so it falls back to 1, the same value
                    // used when binormal cannot be normalized.
                    if (cornerAngleFactor == 0.) cornerAngleFactor = 1.;
                    
                    Vector3 elementPoint = lilePoint.translated(directionVector.scale4(elementOffset / cornerAngleFactor));
                    linesPerElement.get(i).add(new SortPair<Point2, Boolean>(elementPoint, false));
                    pointsPerElement.get(i).add(elementPoint);
                }
            }
        }
        
        List<RichProtoline> result = new LinkedList<RichProtoline>();
        boolean closed = flags.contains(MLineFlags.Closed);
        // Caps, miter lines and the fill use the document's continuous linetype, not an element's
        // line type.
        LinetypeTableRecord seroLayer = getDocument().getContinuousLinetype();
        Colour parentColour = this.getColor();

        // Each run of points up to a pair flagged true becomes its own RichProtoline with the
        // element's line type and resolved colour.
        for (int i = 0; i < sortedElements.length; i++) {
            Colour nc = sortedElements[i].resolveColor(parentColour);
            PathCommand currentPath = null;
            boolean needsFilling = false;
            // A pair flagged true ends the current path, and the next point starts a new
            // RichProtoline.
            for (SortPair<Point2, Boolean> pair: linesPerElement.get(i)) {
                if (currentPath == null) {
                    currentPath = new PathCommand();
                    result.add(new RichProtoline(currentPath, sortedElements[i].getLineType(), nc));
                }
                currentPath.addPoint(pair.first);
                if (pair.second) {
                    currentPath = null;
                    needsFilling = true;
                }
            }
            // For closed multilines, an element with dash ends gets its first point appended to
            // the path still open, and an element without them has its single path closed.
            if (closed && currentPath != null) {
                if (needsFilling) currentPath.addPoint(linesPerElement.get(i).get(0).first);
                else currentPath.close();
            }
        }

        // Caps, miters and fill need more than one element. Each element got exactly one point per
        // segment above, so k is also the index of the last segment.
        if (numElements > 1) {
            final int k = pointsPerElement.get(0).size() - 1;
            // Caps
            PathCommand lastAgainst = null, lastRoundCap = null;
            List<Point2> pe0 = pointsPerElement.get(0);
            List<Point2> peN = pointsPerElement.get(n);
            EnumFlags<MLineStyleFlag> styleFlags = style.getFlags();
            // Start caps join the outer elements' first points and take the first sorted element's
            // colour.
            if (!flags.contains(MLineFlags.SuppressStartCaps)) {
                // start cap lines - Square
                if (styleFlags.contains(MLineStyleFlag.StartCapSquare)) {
                    Colour ncc = sortedElements[0].resolveColor(parentColour);
                    PathCommand lastOnce = new PathCommand(2);
                    lastOnce.addPoint(pe0.get(0));
                    lastOnce.addPoint(peN.get(0));
                    result.add(new RichProtoline(lastOnce, seroLayer, ncc));
                }
                // start cap arc - Round
                if (styleFlags.contains(MLineStyleFlag.StartCapRound)) {
                    Colour ncc = sortedElements[0].resolveColor(parentColour);
                    // Kept in lastRoundCap so the fill can take in its points; buildArc gives null
                    // when the two outer points coincide.
                    lastRoundCap = buildArc(pe0.get(0), peN.get(0), segments.get(0).getDirection());
                    if (lastRoundCap != null) result.add(new RichProtoline(lastRoundCap, seroLayer, ncc));
                }
                // Inner-Arcs
                if (styleFlags.contains(MLineStyleFlag.StartCapInnerArcs)) {
                    Colour ncc = sortedElements[0].resolveColor(parentColour);
                    // Pairs element i with element n - i, moving inward and stopping before the
                    // middle; e.g. with 5 elements only i = 1 runs, joining 1 with 3, and with 3
                    // elements none runs.
                    for (int i = 1; i < pointsPerElement.size() / 2; i++) {
                        PathCommand arc = buildArc(pointsPerElement.get(i).get(0),
                                pointsPerElement.get(n - i).get(0),
                                segments.get(0).getDirection());
                        if (arc != null) result.add(new RichProtoline(arc, seroLayer, ncc));                        
                    }
                }
            }
            if (!flags.contains(MLineFlags.SuppressEndCaps)) {
                // end cap lines - Square
                if (styleFlags.contains(MLineStyleFlag.EndCapSquare)) {
                    Colour ncc = sortedElements[0].resolveColor(parentColour);
                    PathCommand lastOnce = new PathCommand(2);
                    lastOnce.addPoint(pe0.get(k));
                    lastOnce.addPoint(peN.get(k));
                    result.add(new RichProtoline(lastOnce, seroLayer, ncc));
                }
                // end cap arc - Round
                if (styleFlags.contains(MLineStyleFlag.EndCapRound)) {
                    Colour ncc = sortedElements[0].resolveColor(parentColour);
                    // Uses the last segment's direction with its sign flipped through divide(-1.),
                    // and keeps the arc in lastAgainst for the fill.
                    lastAgainst = buildArc(pe0.get(k), peN.get(k), segments.get(k).getDirection().divide(-1.));
                    if (lastAgainst != null) result.add(new RichProtoline(lastAgainst, seroLayer, ncc));
                }
                // Inner-Arcs
                if (styleFlags.contains(MLineStyleFlag.EndCapInnerArcs)) {
                    Colour ncc = sortedElements[0].resolveColor(parentColour);
                    for (int i = 1; i < pointsPerElement.size() / 2; i++) {
                        PathCommand arc = buildArc(pointsPerElement.get(i).get(k),
                                pointsPerElement.get(n - i).get(k),
                                segments.get(k).getDirection().divide(-1.));
                        if (arc != null) result.add(new RichProtoline(arc, seroLayer, ncc));                        
                    }
                }
            }

            // Joins the outer elements at each inner segment point, skipping the first and last;
            // e.g. with 4 segments, lines are drawn at indices 1 and 2.
            if (styleFlags.contains(MLineStyleFlag.DisplayMiters)) {
                Colour ncc = sortedElements[0].resolveColor(parentColour);
                for (int i = 1; i < k; i++) {
                    PathCommand miterLine = new PathCommand(2);
                    miterLine.addPoint(pe0.get(i));
                    miterLine.addPoint(peN.get(i));
                    result.add(new RichProtoline(miterLine, seroLayer, ncc));
                }
            }

            if (styleFlags.contains(MLineStyleFlag.Filled)) {
                // The outline runs along element 0, through the end cap's points, back along
                // element n reversed, then through the start cap's points reversed, and closes. It
                // takes the style's colour and goes to index 0, ahead of every other path.
                PathCommand behindAll = new PathCommand(2 * pe0.size() + 100);
                for (Point2 p: pe0) behindAll.addPoint(p);
                if (lastAgainst != null) {
                    for (Point2 s: lastAgainst.getVertices()) behindAll.addPoint(s);
                }
                // Reverses peN in place inside pointsPerElement; nothing reads it afterwards.
                Collections.reverse(peN);
                for (Point2 p: peN) behindAll.addPoint(p);
                if (lastRoundCap != null) {
                    List<Point2> p2 = new ArrayList<Point2>(lastRoundCap.getVertices());
                    Collections.reverse(p2);
                    for (Point2 s: p2) behindAll.addPoint(s);
                }
                behindAll.close();
                Colour ncc = style.resolveColor(parentColour);
                result.add(0, new RichProtoline(behindAll, seroLayer, ncc, true));
            }
        }
        return result.toArray(new RichProtoline[result.size()]);
    }

    /**
     * Returns null when the two points coincide, and every caller checks for that. Otherwise the
     * sampled points are followed by the exact end point, so the arc meets it despite rounding in
     * the angle loop.
     */
    private static PathCommand buildArc(Point2 startPoint, Point2 endPoint, Vec3 normalVector) {
        Vec3 baseVector = endPoint.vectorTo(startPoint);
        double halfBaseLength = 0.5 * baseVector.length();
        if (halfBaseLength > 0) {
            // baseVector x (baseVector x normalVector) lies in the plane of the base and the
            // normal and is perpendicular to the base.
            Vec3 secondDir = baseVector.cross(baseVector.cross(normalVector)).normalize();
            Point2 midPoint = Transforms.centroid(new Point2[]{startPoint, endPoint});
            PathCommand result = new PathCommand(37);
            // half circle from -90° to 90° in steps of 5°
            for (double angle = -.5 * Math.PI; angle < .5 * Math.PI; angle += Math.PI / 36) {
                double sin = Math.sin(angle);
                double cos = Math.cos(angle);
                result.addPoint(midPoint.plus(baseVector.divide(0.5 * sin)).plus(secondDir.divide(halfBaseLength * cos)));
            }
            result.addPoint(endPoint);
            return result;
        } else return null;
    }

    /**
     * Adds the forwarding listener to every segment only if the superclass actually activated the
     * entity, so segment events reach it.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        if (isActivated()) {
            PropertyChangeListener fwdListener = getForwardingListener();
            for (MlineSegment seg: segments) seg.addListener(fwdListener);
        }
    }

    @Override
    protected void onDeactivate() {
        // Detaches before calling the superclass, while the entity still counts as activated.
        if (isActivated()) {
            PropertyChangeListener fwdListener = getForwardingListener();
            for (MlineSegment seg: segments) seg.removeListener(fwdListener);
        }
        super.onDeactivate();
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys().with(PrivacyLeakFlags.ComplexShape);
    }
}
