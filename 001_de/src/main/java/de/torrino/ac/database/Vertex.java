package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.DrawingVersion;
import unnamed.Coord;
import unnamed.CountingWriter;
import unnamed.ModelEvent;
import unnamed.Point22;
import unnamed.ShapeData;

/**
 * This class is a wrapper for all vertex data in polylines.
 *
 */
public class Vertex implements Segment {
    /**
     * Replaced instead of mutated in setY, so copies that share this object stay unaffected.
     */
    private ModelEvent position;
    double startWidth;
    /**
     * Start and end widths may be NaN; getters then report zero, the fields keep NaN.
     */
    double endWidth;
    double bulge;
    private int vertexFlags;

    /**
     * <p>Creates a simple vertex without width or bulge.</p>
     */
    public Vertex(final double x, final double y) {
        this(x, y, 0.0);
    }

    /**
     * <p>Creates a simple vertex without bulge.</p>
     */
    public Vertex(final double x, final double y, final double width) {
        this(x, y, width, width);
    }

    /**
     * <p>Creates a vertex with startWidth and endWidth, but none bulge.</p>
     */
    public Vertex(final double x, final double y, final double startWidth, final double endWidth) {
        this(x, y, startWidth, endWidth, 0.0d);
    }

    /**
     * <p>Creates a vertex with several additional parameters.<br>
     * (However, no vertex flags are set.)</p>
     */
    public Vertex(final double x, final double y, final double startWidth, final double endWidth, final double bulge) {
        this(x, y, startWidth, endWidth, bulge, 0);
    }

    /**
     * <p>Creates a vertex with all parameters.</p>
     */
    public Vertex(final double x, final double y, final double startWidth, final double endWidth, final double bulge, final int vertexFlags) {
        this.position = new Point22(x, y);
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.bulge = bulge;
        this.vertexFlags = vertexFlags;
    }

    /**
     * Creates a copy of another vertex object.
     */
    public Vertex(final Vertex orig) {
        // The position object is shared, not duplicated; this is only safe because setY replaces
        // it rather than changing it.
        this.position = orig.position;
        this.startWidth = orig.startWidth;
        this.endWidth = orig.endWidth;
        this.bulge = orig.bulge;
        this.vertexFlags = orig.vertexFlags;
    }

    /**
     * Returns <code>true</code> if there is any width defined for this vertex.
     *
     * @return <code>true</code> if there is some width for this vertex
     */
    public boolean hasWidth() {
        // A NaN width counts as width here, because NaN differs from 0.0.
        return startWidth != 0.0 || endWidth != 0.0;
    }

    /**
     * <p>Getter for the x property.</p>
     *
     * @return the x
     */
    @Override
    public double getX() {
        return position.getX();
    }

    /**
     * <p>Getter for the y property.</p>
     *
     * @return the y
     */
    @Override
    public double getY() {
        return position.getY();
    }

    /**
     * Sets a new y for the vertex.
     *
     * @param y our y coordinate for the vertex
     */
    void setY(final double y) {
        // The x coordinate is kept, and a new point is built so that shared positions elsewhere
        // stay unchanged.
        this.position = new Point22(position.getX(), y);
    }

    /**
     * <p>Getter for the startWidth property.</p>
     *
     * @return the startWidth, or 0 if it is undefined
     */
    @Override
    public double getStartWidth() {
        // A NaN start width becomes 0 here, while refreshConstantWidth reads the raw field.
        return Double.isNaN(startWidth) ? 0.0 : startWidth;
    }

    /**
     * Sets a new start width for this vertex.
     *
     * @param w the new startWidth
     */
    void setStartWidth(final double w) {
        this.startWidth = w;
    }

    /**
     * <p>Getter for the endWidth property.</p>
     *
     * @return the endWidth, or 0 if it is undefined
     */
    @Override
    public double getEndWidth() {
        return Double.isNaN(endWidth) ? 0.0 : endWidth;
    }

    /**
     * Sets a new end width for this vertex.
     *
     * @param w the new endWidth
     */
    void setEndWidth(final double w) {
        this.endWidth = w;
    }

    /**
     * Sets the start and the end width for the vertex to the same value.
     *
     * @param width the new start and end width
     */
    void setWidth(final double width) {
        // Both ends get the same value, giving this segment a constant width.
        setStartWidth(width);
        setEndWidth(width);
    }

    /**
     * <p>Getter for the bulge property.</p>
     *
     * @return the bulge
     */
    @Override
    public double getBulge() {
        return bulge;
    }

    /**
     * Sets a new bulge factor for this vertex.
     *
     * @param b the new bulge factor
     */
    void setBulge(final double b) {
        this.bulge = b;
    }

    /**
     * Returns the stored vertex flags.
     *
     * @return the vertexFlags
     */
    public int getVertexFlags() {
        return vertexFlags;
    }

    /**
     * Sets the stored vertex flags.
     *
     * @param vertexFlags the vertexFlags to set
     */
    public void setVertexFlags(final int vertexFlags) {
        this.vertexFlags = vertexFlags;
    }

    @Override
    public ModelEvent plus(ShapeData d) {
        return position.plus(d);
    }

    @Override
    public ModelEvent minus(ShapeData d) {
        return position.minus(d);
    }

    @Override
    public ShapeData vectorTo(ModelEvent p) {
        return position.vectorTo(p);
    }

    public ModelEvent getPoint() {
        return position.getCopy();
    }

    @Override
    public boolean isFinite() {
        return position.isFinite();
    }

    @Override
    public double getCoordinate(Coord otherPoint) {
        return position.getCoordinate(otherPoint);
    }

    /**
     * Each call returns a new view; the view reads widths and bulge live, but fixes the point when
     * created.
     */
    public Linear asPoint() {
        return new VertexPointView(this);
    }

    /**
     * Widths are written only when variableWidth is true; bulge 0 and flags 0 are skipped, and
     * flags only go out with EXTENDED_RECORDS.
     */
    void writeVertex(CountingWriter w, boolean variableWidth) {
        w.writePoint(10, position);
        if (variableWidth) {
            w.addDouble(40, getStartWidth());
            w.addDouble(41, getEndWidth());
        }
        w.writeDoubleIfChanged(42, getBulge(), 0.0);
        if (w.getTarget().isAtLeast(DrawingVersion.EXTENDED_RECORDS)) {
            w.writeUnsignedIfChanged(91, vertexFlags, 0);
        }
    }

    public void collectVertexInfo(Collection<Node> target, int pos, boolean drawWidth) {
        Object[] nf = {pos};
        target.add(ValueEntry.create("infLWVERTEXpos", nf, position, 10));
        // Widths are listed from the raw fields, so a NaN width shows as NaN, not 0.
        if (drawWidth) {
            target.add(ValueEntry.create("infVERTEXstartWidth", nf, Double.valueOf(startWidth), new int[] {40}));
            target.add(ValueEntry.create("infVERTEXendWidth", nf, Double.valueOf(endWidth), new int[] {41}));
        }
        // A straight segment, meaning bulge zero, gets no bulge entry.
        if (bulge != 0.0)
            target.add(ValueEntry.create("infVERTEXbulge", nf, Double.valueOf(bulge), new int[] {42}));
    }

    @Override
    public ModelEvent getCopy() {
        return getPoint();
    }
}
