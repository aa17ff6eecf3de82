package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Angle;
import unnamed.BSplineCurve;
import unnamed.BoundingBox;
import unnamed.Clip;
import unnamed.Collections2;
import unnamed.Converter;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Point22;
import unnamed.Point3;
import unnamed.Predicate;
import unnamed.ReadContext;
import unnamed.NumericTolerance;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;

/**
 * A 2D polyline segment.
 */
public class Polyline2d extends SmoothablePolyline<Polyline2d, Vertex2d, ModelEvent>
{
	public static final Angle DEFAULT_LENGTH = Angle.fromDegrees(28);
	/**
	 * The cosine of a straight angle minus 28 degrees, i.e. of 152 degrees.
	 */
	public static final double DEFAULT_LENGTH_VALUE = Angle.STRAIGHT_DEGREES.minus(DEFAULT_LENGTH).cos();

	// The start width assigned to newly read vertices
	private double startWidth;
	// The end width assigned to newly read vertices
	private double endWidth;

	/**
	 * A condition to indicate that a vertex should be used for splines (where only subsets of vertices are used).
	 */
	public Predicate<Vertex2d> splineVertexFilter = new ContinuousLinetypeFilter(this);

	/** A condition to indicate that a vertex should be used for splines (where only subsets of vertices are used). */
	public Predicate<Vertex2d> tangentVertexFilter = new TangentVertexFilter(this);

	/**
	 * A condition to indicate that a vertex should be used for non-splines.
	 */
	public Predicate<Vertex2d> nonSplineVertexFilter = new NonControlVertex2dFilter(this);
	/** A function object that maps a {@link Vertex2d} to a {@link Linear}. */
	public Converter<Linear, Vertex2d> vertexHandleMapper = new VertexHandleMapper(this);

	private void registerVertexListener()
	{
		// Called from the constructor so the listener is in place before any vertex is added or
		// read.
		vertexList.addListener(new VertexListListener(this));
	}

	// the local constructor
	private Polyline2d(final Document doc, Polyline2dVertexFactory factory)
	{
		super(doc, PolylineTypeFlags.NONE, factory);

		// hook up a listener to the vertex list
		registerVertexListener();
		// The factory reads the default widths from owner for every VERTEX it creates, so owner
		// must be set before any vertex is read.
		factory.owner = this;
	}

	/**
	 * Creates a new 2D polyline segment.
	 *
	 * @param ctx dwg context
	 */
	public Polyline2d(final Document ctx)
	{
		// Each polyline needs its own factory because the factory's owner points back to this
		// instance for the default widths.
		this(ctx, new Polyline2dVertexFactory());
	}

	/* package */ Polyline2d(final PolylineProto pl, ReadContext ctx)
	{
		this(pl.getDocument(), new Polyline2dVertexFactory());
		// Copies the generic polyline's data into this new 2D polyline.
		pl.copyTo(this, ctx);
	}

	@Override
	protected Polyline2d newCopy(final Document doc)
	{
		// Only an empty polyline bound to doc is made here; nothing is copied from this one.
		return new Polyline2d(doc);
	}

	/**
	 * Returns the default starting width.
	 *
	 * @return default start width
	 */
	public double getStartWidth()
	{
		return startWidth;
	}

	/**
	 * Sets the start width.
	 * <p>This will set only the start width.</p>
	 *
	 * @param width start width
	 */
	public void setStartWidth(final double width)
	{
		// Affects only vertices created later by the factory; setStartWidthAll also overwrites
		// existing vertices.
		this.startWidth = width;
	}

	/**
	 * Sets the default start width <em>and</em> overwrites all vertices.
	 *
	 * @param width default start width
	 */
	public void setStartWidthAll(final double width)
	{
		// The default is set first, so vertices created afterwards match those updated in the
		// loop.
		setStartWidth(width);
		for (Vertex2d v : vertexList) {
			v.setStartWidth(width);
		}
	}

	/**
	 * Returns the default end width.
	 *
	 * @return default end width
	 */
	public double getEndWidth()
	{
		return endWidth;
	}

	/**
	 * Sets the default end width.
	 *
	 * @param width default end width
	 */
	public void setEndWidth(final double width)
	{
		this.endWidth = width;
	}

	/**
	 * Sets both default end width <em>and</em> all vertex end widths.
	 *
	 * @param width default end width
	 */
	public void setEndWidthAll(final double width)
	{
		setEndWidth(width);
		for (Vertex2d v : vertexList) {
			v.setEndWidth(width);
		}
	}

	@Override
	public boolean onDouble(final short groupCode, final double value, ReadContext ctx)
	{
		switch (groupCode) {

			// these should never be used in 2D polylines
			case 10:
			case 20:
				// The value is only checked for a warning and then discarded. Returning true keeps
				// the code from reaching the superclass handler.
				if (value != 0) {
					Debug.warn("2D polyline with useless X or Y coordinate: %0", this);
				}
				return true;

			case 30:         // Z for <em>all</em> vertices
				// Z applies to all vertices, so it becomes the elevation and is locked.
				setElevation(value);
				lockElevation();
				return true;

			case 40:        // start width
				// Group codes 40 and 41 become the defaults for vertices read after them.
				this.startWidth = value;
				return true;
			case 41:        // end width
				this.endWidth = value;
				return true;
			default:
				return super.onDouble(groupCode, value, ctx);
		}
	}

	@Override
	public boolean onEnd(ReadContext ctx)
	{
		return super.onEnd(ctx);
	}

	public void visitTable(final CountingWriter v)
	{
		// Saved first so the finally block can restore it and code 10 can carry it.
		final double elev = getElevation();
		// Elevation is zeroed while writing the entity header, so it is written only as the Z of
		// group code 10. The finally block restores it even if writing fails.
		setElevation(0.0);
		try {
			writeNamedEntity(v, true);
		}
		finally {
			setElevation(elev);
		}
		// Group code 66 is always written as true because the vertices always follow.
		v.addBoolean(66, true);
		// X and Y are always 0, matching the reader, which ignores codes 10 and 20.
		v.writePoint3d(10, new Point3(0, 0, elev));
		v.addShort(70, getFlags().getBits().toInt());
		// Zero widths are left out; a reader that sees neither code keeps the fields at their
		// default of 0.
		v.writeDoubleIfChanged(40, startWidth, 0.0);
		v.writeDoubleIfChanged(41, endWidth, 0.0);
		writeSpline(v);
		writeUpwardDir(v);
		writeExtras(v);
		// Vertices must come before the SEQEND, which closes the sequence.
		appendVertex(v);
		appendSeqendEntity(v);
	}

	public List<Vertex2d> getSplineVertices()
	{
		return Collections2.filter(vertexList, splineVertexFilter);
	}

	public List<Vertex2d> getTangentVertices()
	{
		return Collections2.filter(vertexList, tangentVertexFilter);
	}

	public List<Vertex2d> getNonSplineVertices()
	{
		return Collections2.filter(vertexList, nonSplineVertexFilter);
	}

	/** Returns whether the polyline is closed. */
	public boolean isClosed()
	{
		return getFlags().contains(PolylineTypeFlags.Closed);
	}

	/** Returns whether the polyline has a continuous line type pattern. */
	public boolean isContinuousLinetype()
	{
		return getFlags().contains(PolylineTypeFlags.ContinuousLineType);
	}

	/**
	 * Creates a vertex.
	 *
	 * @param e entity
	 * @return a {@link Vertex2d}, or <code>null</code> if the entity is not a vertex
	 */
	@Override
	protected Vertex2d createVertex(final AcadEntity<?> e)
	{
		return e.asType(Vertex2d.class);
	}

	@Override
	public void render(EntityVisitor v)
	{
		v.visit(this);
	}

	/**
	 * Returns a path geometry that can be rendered by a model.
	 *
	 * @param quality approximation quality
	 * @return path geometry
	 */
	public PathBuilder getPathGeometry(final int quality)
	{
		// A spline is drawn through its fit vertices; otherwise spline control vertices are left
		// out.
		if (isSpline()) {
			return PathBuilder.fromCurves(getTangentVertices(), isClosed(), quality);
		}
		return PathBuilder.fromCurves(getNonSplineVertices(), isClosed(), quality);
	}

	/**
	 * Fits the geometry of a spline polyline with a B-spline.
	 * <p>If the transform is not absolute, it will be converted to one.</p>
	 *
	 * @param transform transform
	 * @return path geometry
	 */
	public PathBuilder fitSpline(final NumericTolerance transform)
	{
		final NumericTolerance t;
		// A relative transform is made absolute using the bounds diagonal; invalid bounds yield an
		// empty path.
		if (!transform.isAbsolute()) {
			final Clip bufferZone = createMesh();
			if (!bufferZone.isValid())
			{ // degenerate
				return new PathBuilder();
			}
			// The diagonal length sets the scale; bounds of 30 by 40 give a diagonal of 50 for
			// toAbsolute.
			t = transform.toAbsolute(bufferZone.getSize().length());
		}
		else {
			t = transform;
		}
		if (isSpline()) {
			final int degree = getSplineType().getDimension();
			final BSplineCurve bSpline = new BSplineCurve(degree);
			final List<Vertex2d> splineVertices = getSplineVertices();
			int numVertices = splineVertices.size();
			// A B-spline needs more control points than its degree; with fewer, the fit vertices
			// are drawn instead.
			if (numVertices <= degree) {
				return PathBuilder.fromCurves(getTangentVertices(), isClosed(), t);
			}
			if (isClosed()) {
				// Closed: uniform knots 0, 1, 2 and so on, with the last degree points prepended
				// to wrap around. Degree 3 with 5 points gives knots 0..11 and points
				// 2,3,4,0,1,2,3,4.
				double[] knots = new double[splineVertices.size() + 2 * degree + 1];
				for (int i = 0; i < knots.length; i++) {
					knots[i] = i;
				}
				bSpline.setKnots(knots);
				for (int i = numVertices - degree; i < numVertices; i++) {
					bSpline.addPoint(new Point3(splineVertices.get(i)));
				}
				for (final Vertex2d v : splineVertices) {
					bSpline.addPoint(new Point3(v));
				}
			}
			else {
				// Open: a clamped knot vector with degree+1 equal values at both ends. Degree 2
				// with 5 points gives 0,0,0,1,2,3,3,3.
				final double knots[] = new double[splineVertices.size() + degree + 1];

				int i = 0;
				while (i <= degree) {
					knots[i++] = 0.0;
				}
				int c = 1;
				while (i < knots.length - degree - 1) {
					knots[i++] = c++;
				}
				while (i < knots.length) {
					knots[i++] = c;
				}
				bSpline.setKnots(knots);
				for (final Vertex2d v : splineVertices) {
					bSpline.addPoint(new Point3(v));
				}
			}
			final Vector3[] pt = bSpline.approximate(t.getEpsilon(), 1E-6);
			// If approximation fails (null), the fit vertices are drawn instead.
			if (pt == null) {
				return PathBuilder.fromCurves(getTangentVertices(), isClosed(), t);
			}

			List<Vertex2d> closedSpline = new ArrayList<>(pt.length);
			Document ctx = getContext();

			// Uniformity is judged over all vertices, including those the spline filter leaves
			// out.
			if (hasUniformWidth()) {
				// With uniform width, every generated point takes the first spline vertex's width.
				final double width = splineVertices.get(0).getStartWidth();
				for (Vector3 v : pt) {
					closedSpline.add(new Vertex2d(ctx, new Point22(v.x, v.y), width, width));
				}
			}
			else {
				// Varying explicit vertex widths keep the fit-vertex path; only otherwise are
				// points created without width.
				if (hasVertexOverride()) {
					return PathBuilder.fromCurves(getTangentVertices(), isClosed(), t);
				}
				for (Vector3 v : pt) {
					closedSpline.add(new Vertex2d(ctx, new Point22(v.x, v.y)));
				}
			}
			return PathBuilder.fromCurves(closedSpline, isClosed(), t);
		}
		else {
			return PathBuilder.fromCurves(getNonSplineVertices(), isClosed(), t);
		}
	}

	/**
	 * Adds the bounds of this polyline.
	 *
	 * @param bb  bounding box
	 * @param t   transform for top coordinate system
	 * @param mode load mode
	 */
	@Override
	public void drawWithMode(final BoundingBox bb, final Transform3D t, final ReferenceLoadMode mode)
	{
		final Transform3D transform = getTransformOrIdentity().multiply(t);
		// Bounds come from getPathGeometry, so for a spline they follow the fit vertices, not the
		// curve built by fitSpline.
		final PathBuilder p = getPathGeometry(Protoline.CIRCLE_SEGMENTS);
		p.addBounds(bb, transform);

		final double thickness = getThickness();
		// A thickness adds a second copy of the path, lifted by the thickness, to the bounds.
		if (thickness != 0) {
			// once more with a translation by the thickness upwards
			final Transform3D t2 = transform.multiply(Transforms.translation3D(0, 0, thickness));
			p.addExtents(bb, t2);
		}
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDb2dPolyline";
	}

	/**
	 * Returns whether any vertex has an explicit width.
	 * @return <code>true</code> if at least one vertex has explicit width
	 */
	public boolean hasVertexOverride()
	{
		// Any vertex reporting hasWidth counts, whatever its width values are.
		for (final Vertex2d v : vertexList) {
			if (v.hasWidth()) return true;
		}
		return false;
	}

	public boolean hasUniformWidth()
	{
		// An empty list counts as uniform. Every start and end width must equal the first start
		// width exactly.
		if (vertexList.isEmpty()) return true;
		// Widths are compared with exact equality, so 1.0 and 1.0000001 make the polyline
		// non-uniform.
		double w = vertexList.get(0).getStartWidth();
		for (final Vertex2d v : vertexList) {
			if (v.getStartWidth() != w || v.getEndWidth() != w) {
				return false;
			}
		}
		return true;
	}

	@Override
	public <S> void accept(EntityTypes<S> visitor, S state)
	{
		visitor.visit(this, state);
	}

	@Override
	public void collect(Collection<Node> into)
	{
		super.collect(into);

		// add POLYLINE-specific settings
		into.add(ValueEntry.create("infPOLYbase", new Vector3(0, 0, this.elevation), 10));
		into.add(ValueEntry.create("infVERTEXstartWidth", this.startWidth, 40));
		into.add(ValueEntry.create("infVERTEXendWidth", this.endWidth, 41));
	}

	@Override
	public EnumFlags<PolylineTypeFlags> getDefaultFlags()
	{
		return PolylineTypeFlags.DEFAULT_2D;
	}
}
