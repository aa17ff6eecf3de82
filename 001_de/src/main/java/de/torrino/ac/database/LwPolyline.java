package de.torrino.ac.database;

import de.torrino.autocad.DatabaseHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.Messages;
import unnamed.BoundingBox;
import unnamed.Collections2;
import unnamed.Converter;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;

/**
 * This entity defines a lightweight polyline, which is a 2D open or closed line
 * containing arcs and straight segments that can have a non zero constant or
 * variable width.
 *
 */
public class LwPolyline extends AcadEntity<LwPolyline> {
    /**
     * This partial {@link Converter} implementation returns {@link Vertex} objects
     * as {@link Linear} objects.
     */
    public Converter<Linear, Vertex> vertexPoints;
    /**
     * Shared stateless copier, used when cloning a polyline so that the copy never shares vertex
     * objects with its source.
     */
    static final Converter<Vertex, Vertex> VERTEX_COPIER = new VertexCopier();

    /**
     * Starts as the empty flag set, so a polyline that is read without group 70 is open.
     */
    private EnumFlags<PolylineFlags> flags = PolylineFlags.NONE;
    /**
     * NaN means the widths vary per vertex; any other value is applied to every vertex when it is
     * set or normalized.
     */
    double constantWidth = Double.NaN;
    List<Vertex> vertices;
    /**
     * Lazily cached answer for hasConstantWidth(); null means not yet computed.
     */
    private Boolean hasWidth = null;

    /**
     * Creates a new lightweight polyline in the given document.
     *
     * @param document the document we belong to
     */
    public LwPolyline(Document document) {
        super(document);
        this.vertexPoints = new VertexPointMapper(this);
        vertices = new LinkedList<Vertex>();
    }

    @Override
    protected void copyFrom(DbObject<?> original, CopyContext context) {
        super.copyFrom(original, context);
        LwPolyline src = (LwPolyline) original;
        this.flags = src.flags;
        this.constantWidth = src.constantWidth;
        // Each vertex is copied through VERTEX_COPIER, so later width changes on one polyline do
        // not show on the other.
        this.vertices = Collections2.transform(new ArrayList<Vertex>(src.vertices.size()), src.vertices, VERTEX_COPIER);
        this.hasWidth = src.hasWidth;
    }

    @Override
    protected LwPolyline newCopy(Document owner) {
        return new LwPolyline(owner);
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion requiredFeatures) {
        return requiredFeatures.isR13OrLater() && !requiredFeatures.isAtLeast(de.torrino.autocad.DrawingVersion.HIDDEN_OBJECT);
    }

    /**
     * Throws when no group 10 has started a vertex yet, so a stray 20, 40, 41, 42 or 91 code fails
     * loudly.
     */
    private Vertex lastVertex() {
        if (vertices.isEmpty())
            throw new AcRuntimeException("Cannot access last vertex as there are no vertices defined!");
        return vertices.get(vertices.size()-1);
    }

    @Override
    public boolean onDouble(short groupCode, double double_value, ReadContext context) {
        switch (groupCode) {
            case 10:            // X of next vertex
                // Group 10 opens a new vertex; the Y and the per-vertex values that follow apply
                // to it, so the codes must arrive in that order.
                vertices.add(new Vertex(double_value, 0, constantWidth));
                break;
            case 20:            // Y of last vertex
                lastVertex().setY(double_value);
                break;
            case 40:            // start width of last vertex
                lastVertex().setStartWidth(double_value);
                // Only a positive width sets the cache; zero or negative widths leave it for
                // updateWidthFlag() to decide.
                if (double_value > 0) hasWidth = Boolean.TRUE;
                break;
            case 41:            // end width of last vertex
                lastVertex().setEndWidth(double_value);
                if (double_value > 0) hasWidth = Boolean.TRUE;
                break;
            case 42:            // bulge of last vertex
                lastVertex().setBulge(double_value);
                break;
            case 43:            // global width of our polyline
                constantWidth = double_value;
                if (double_value > 0) hasWidth = Boolean.TRUE;
                break;
            default:
                return super.onDouble(groupCode, double_value, context);
        }
        return true;
    }

    @Override
    public boolean onShort(short groupCode, short word_value, ReadContext context) {
        switch (groupCode) {
            case 70:        // our bitflags
                flags = PolylineFlags.fromBits(word_value);
                break;
            default:
                return super.onShort(groupCode, word_value, context);
        }
        return true;
    }

    @Override
    public boolean onInt(short groupCode, int intValue, ReadContext context) {
        switch (groupCode) {
            case 90:        // number of vertices
                // Group 90 only pre-sizes the list, and only before any vertex arrived; a later or
                // non-positive count is ignored.
                if (vertices.isEmpty() && intValue > 0) {
                    // Switching to ArrayList keeps get(size-1) in lastVertex() cheap while
                    // reading.
                    vertices = new ArrayList<Vertex>(intValue);
                }
                break;
            case 91:        // Vertex identifier
                lastVertex().setVertexFlags(intValue);
                break;
            default:
                return super.onInt(groupCode, intValue, context);
        }
        return true;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        if (!context.acceptsTarget(de.torrino.autocad.DrawingVersion.ENTITY_ACCESS)) {
            DatabaseHandler.VISITOR.handleEntity(this);
        }
        // a common width is applied to all vertices
        refreshConstantWidth();
        if (!Double.isNaN(constantWidth))
            applyWidth(constantWidth);
        return super.onEnd(context);
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S obj) {
        visitor.visit(this, obj);
    }

    @Override
    public void render(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * <p>Returns <code>true</code> if this polyline has a non-zero width
     * (or variable width) for some of its segments.</p>
     *
     * @return <code>true</code> if the bounding shape has some width
     */
    public boolean hasConstantWidth() {
        Boolean b = hasWidth;
        // Uses the cached value when present, otherwise computes and caches it.
        return b != null ? b.booleanValue() : updateWidthFlag();
    }

    /**
     * Returns the flags which apply to this polyline.
     *
     * @return The <em>immutable</em> flag set of the polyline.
     */
    public final EnumFlags<PolylineFlags> getFlags() {
        return flags;
    }

    /**
     * Sets the flags for the polyline. A change is reported to listeners.
     *
     * @param newFlags The new flag set (subsets of {@link PolylineFlags}).
     */
    public void setFlags(final EnumFlags<PolylineFlags> newFlags) {
        // Equal flag sets fire no change event.
        if (!newFlags.equals(flags)) {
            EnumFlags<PolylineFlags> oldValue = this.flags;
            this.flags = newFlags;
            firePropertyChange("AC.LWPOLYLINE.type", oldValue, newFlags);
        }
    }

    /**
     * Returns <code>true</code> if this polyline is closed.
     *
     * @return <code>true</code> if the line strip is closed
     */
    public boolean isClosed() {
        return flags.contains(PolylineFlags.Closed);
    }

    /**
     * Returns the constant width for the whole polyline, or NaN if the widths vary.
     *
     * @return The constant width of the polyline.
     */
    public final double getConstantWidth() {
        return constantWidth;
    }

    /**
     * Refreshes the hasWidth flag according to the set constantWidth
     * or our vertices.
     *
     * @return <code>true</code> if there is any width
     */
    private boolean updateWidthFlag() {
        // NaN is not equal to 0, so variable widths also count as having width here.
        if (constantWidth != 0) {
            hasWidth = Boolean.TRUE;
        } else {
            for (Vertex v : vertices) {
                if (v.hasWidth()) {
                    hasWidth = Boolean.TRUE;
                    return true;
                }
            }
            hasWidth = Boolean.FALSE;
        }
        return hasWidth;
    }

    /**
     * Sets a constant width for the whole polyline. If the new width is not NaN,
     * it is applied to all vertices. A change is reported to listeners.
     *
     * @param newConstantWidth The new line with for the polyline.
     */
    public void setConstantWidth(final double newConstantWidth) {
        // A NaN argument always counts as a change, because NaN never equals itself.
        if (newConstantWidth != constantWidth) {
            double oldValue = constantWidth;
            this.constantWidth = newConstantWidth;
            if (!Double.isNaN(newConstantWidth))
                applyWidth(newConstantWidth);
            firePropertyChange("AC.LWPOLYLINE.constantWidth", Double.valueOf(oldValue), Double.valueOf(newConstantWidth));
            // Dropping to zero only forces a recheck when width was previously seen, since
            // vertices may still carry their own widths.
            if (newConstantWidth != 0) {
                hasWidth = Boolean.TRUE;
            } else if (Boolean.TRUE.equals(hasWidth)) {
                // if there was some width, go check that there is some after this
                updateWidthFlag();
            }
        }
    }

    /**
     * Overwrites start and end width of every vertex with the same value.
     */
    void applyWidth(final double newConstantWidth) {
        for (Vertex v : vertices) {
            v.setWidth(newConstantWidth);
        }
    }

    /**
     * Returns the polyline vertices as something like an array.
     *
     * @return a shiny new array of the vertices
     */
    public final Vertex[] getVertexArray() {
        return vertices.toArray(new Vertex[vertices.size()]);
    }

    /**
     * Returns the polyline vertices as an immutable list.
     * In order to modify the list, call the various setter methods.
     *
     * @return the polyline vertices
     * @see #setVertices(Vertex[])
     */
    public final List<Vertex> getVertices() {
        return Collections.unmodifiableList(vertices);
    }

    /**
     * Sets the new shape for this polyline, according to some vertices.
     * If a constant width is set, it is applied to the new vertices.
     *
     * @param newVertices the new vertices for the polyline
     */
    public void setVertices(final Vertex... newVertices) {
        replaceVertices(Collections2.asList(newVertices));
    }

    /**
     * Replaces all current polyline vertices by some new ones.
     *
     * @param vertices the new polyline shape
     */
    public void replaceVertices(final Collection<Vertex> vertices) {
        Runnable setter = new VerticesSetter(this, vertices);

        runWithNotification(setter);
    }

    /**
     * The old list is only captured when someone listens; it is an unmodifiable view of the live
     * list, not a copy.
     */
    private void runWithNotification(Runnable modifier) {
        if (getPropertyChangeSupport().hasListeners("AC.LWPOLYLINE.vertices")) {
            List<Vertex> oldValue = getVertices();
            modifier.run();
            firePropertyChange("AC.LWPOLYLINE.vertices", oldValue, getVertices());
        } else {
            modifier.run();
        }
    }

    /**
     * Appends a copy of a vertex at the polylines end.
     *
     * @param newVertex the vertex to append.
     */
    public void addVertex(Vertex newVertex) {
        insertVertex(vertices.size(), newVertex);
    }

    /**
     * Inserts a copy of a vertex at the given position. If a constant width is set,
     * it is applied to the copy.
     *
     * @param index     the position of the new vertex
     * @param newVertex the vertex to insert
     */
    public void insertVertex(int index, Vertex newVertex) {
        // The vertex is copied so the caller's instance is never stored in the polyline.
        Vertex copy = new Vertex(newVertex);
        if (!Double.isNaN(constantWidth)) {
            copy.setWidth(constantWidth);
        }
        runWithNotification(new VertexInserter(this, index, copy));
    }

    /**
     * Appends a vertex without width or bulge at the given position.
     *
     * @param newX the x coordinate of the new vertex
     * @param newY the y coordinate of the new vertex
     */
    public void addPoint(double newX, double newY) {
        addVertex(new Vertex(newX, newY));
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPolyline";
    }

    /**
     * Checks whether all vertices of this polyline have the same width, and updates
     * the constant width accordingly.
     *
     * @return <code>true</code> if all segments of this polyline have the same width.
     * @see #getConstantWidth()
     */
    public boolean refreshConstantWidth() {
        // Scans vertices in order and stops at the first differing start width or the first vertex
        // with different start and end width.
        boolean first = true;
        boolean isNew = true;
        double value = Double.NaN;
        for (Vertex v : getVertexArray()) {
            if (first) {
                value = v.startWidth;
                first = false;
            } else if (value != v.startWidth) {
                isNew = false;
                break;
            }
            if (v.endWidth != v.startWidth) {
                // this vertex has a variable width
                if (Double.isNaN(value)) value = v.endWidth;
                isNew = false;
                break;
            }
        }
        if (Double.isNaN(value)) {
            // either there are no vertices, or no width is defined
            constantWidth = 0;
            isNew = true;
        } else {
            // Example: start widths 1, 1 with matching end widths give 1; start widths 1, 2 give
            // NaN.
            constantWidth = isNew ? value : Double.NaN;
        }
        return isNew;
    }

    @Override
    public void visitTable(CountingWriter w) {
        // Nothing at all is written unless the target transform flag is set.
        if (getDocument().isNewFormat()) {
            // calculate whether we have a constant width
            boolean constantWidth = refreshConstantWidth();
            Vertex[] verts = getVertexArray();
            writeNamedEntity(w, false);
            w.addInt(90, verts.length);
            w.writeEnumBitmask(70, getFlags());
            // Group 43 is written only for a constant width; otherwise every vertex writes groups
            // 40 and 41.
            if (constantWidth) w.addDouble(43, getConstantWidth());
            w.writeDoubleIfChanged(38, getElevation(), 0.0);
            w.writeDoubleIfChanged(39, getThickness(), 0.0);
            for (Vertex v: verts) {
                v.writeVertex(w, ! constantWidth);
            }
            writeUpwardDir(w);
            writeExtras(w);
        }
    }

    @Override
    public void drawWithMode(final BoundingBox bounds, final Transform3D transform, final ReferenceLoadMode loadMode) {
        Transform3D t = applyTransform(transform);
        PathBuilder p = newStroke(Protoline.CIRCLE_SEGMENTS);

        // add lines
        p.addBounds(bounds, t);
        // Add extruded segments
        final double thickness = getThickness();
        if (thickness != 0.0) {
            // A nonzero thickness adds a second outline lifted by the thickness along Z.
            p.addExtents(bounds, t.multiply(Transforms.translation3D(0, 0, thickness)));
        }
    }

    @Override
    public void collect(Collection<Node> target) {
        super.collect(target);
        // Recomputes constantWidth first, so the entries below reflect the current vertices.
        boolean constantWidth = refreshConstantWidth();

        StringBuilder sb = new StringBuilder();
        sb.append(Messages.translate(flags.contains(PolylineFlags.Closed) ? "valPOLY_CLOSED" : "valPOLY_OPEN"));
        sb.append(" / ").append(Messages.translate(flags.contains(PolylineFlags.ContinuousLineType) ? "valPOLY_CONT_LTYPE" : "valPOLY_SEGMENT_LTYPE"));
        target.add(ValueEntry.create("infLWPOLYtype", sb.toString(), new int [] {70}));
        if (hasConstantWidth() && constantWidth) {
            target.add(ValueEntry.create("infLWPOLYconstantWidth", Double.valueOf(this.constantWidth), new int[] {43}));
        }

        target.add(ValueEntry.create("infLWPOLYvertices", Integer.valueOf(vertices.size())));
        int i = 0;
        for (Vertex v: vertices) {
            // Per-vertex widths are listed only when widths exist and vary; the counter makes
            // positions start at 1.
            v.collectVertexInfo(target, ++i, hasConstantWidth() && ! constantWidth);
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityTypes.LWPOLYLINE;
    }

    /**
     * Returns the type name of our instance.
     *
     * @return "LWPOLYLINE".
     */
    @Override
    public String getTypeName() {
        return "LWPOLYLINE";
    }

    /**
     * Constructs a new path for the polyline.
     *
     * @param interpolations the number of bulge interpolations
     * @return a fresh path for the polyline
     */
    public PathBuilder newStroke(final int interpolations) {
        return PathBuilder.fromCurves(vertices, isClosed(), interpolations);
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
