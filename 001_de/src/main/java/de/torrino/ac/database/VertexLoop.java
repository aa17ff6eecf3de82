package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.torrino.i18n.I18n;
import unnamed.BoundingBox;
import unnamed.ClipUtils;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Path2D;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.WindingRule;

/**
 * A HATCH boundary path given as a polyline: vertices with optional bulges.
 */
public class VertexLoop extends HatchBoundary
{
	/**
	 * Set by group 72 when read, or from the vertices when built. It decides whether group 42
	 * bulges are drawn and written.
	 */
	private boolean withBulge;
	/** Whether the last vertex connects back to the first one. */
	boolean closed;
	/** The vertices; created by group 93 when read. */
	List<HatchVertex> vertices = new ArrayList<HatchVertex>();

	/**
	 * Creates an empty path to be read.
	 */
	public VertexLoop(EnumFlags<BoundaryPathFlag> typemask)
	{
		super(typemask);
	}

	/**
	 * Creates a path of the given vertices; the bulge flag is set if any vertex has a bulge.
	 */
	public VertexLoop(EnumFlags<BoundaryPathFlag> typemask, List<HatchVertex> vertices, boolean closed)
	{
		super(typemask);
		this.closed = closed;
		// The list is copied, so later changes to the caller's list do not affect this path.
		this.vertices = new ArrayList<HatchVertex>(vertices);
		// The flag turns true on the first nonzero bulge and is never reset here. An empty list
		// leaves it false.
		for (HatchVertex vertex : vertices) {
			if (vertex.getBulge() != 0) {
				withBulge = true;
			}
		}
	}

	/**
	 * Creates a deep copy.
	 */
	public VertexLoop(VertexLoop source, CopyContext ctx)
	{
		super(source, ctx);
		withBulge = source.withBulge;
		closed = source.closed;
		vertices = new ArrayList<HatchVertex>(source.vertices.size());
		for (HatchVertex vertex : source.vertices) {
			// Each vertex goes through new HatchVertex(vertex) and is not shared with the source.
			vertices.add(new HatchVertex(vertex));
		}
	}

	private HatchVertex lastVertex()
	{
		// Returns null for an empty list, so a group 20 or 42 before any group 10 is not consumed.
		return vertices.isEmpty() ? null : vertices.get(vertices.size() - 1);
	}

	@Override
	public boolean onDouble(final short code, final double value, final ReadContext ctx)
	{
		switch (code) {
			case 10:
				// Group 10 starts a vertex; the following 20 and 42 groups belong to it.
				vertices.add(new HatchVertex(value, 0.0, 0.0));
				return true;
			case 20: {
				final HatchVertex vertex = lastVertex();
				if (vertex != null) {
					vertex.setY(value);
					return true;
				}
				return false;
			}
			case 42: {
				final HatchVertex vertex = lastVertex();
				if (vertex != null) {
					vertex.setBulge(value);
					return true;
				}
				return false;
			}
		}
		// Any other double code is refused here without asking the superclass.
		return false;
	}

	@Override
	public boolean onShort(final short code, final short value, ReadContext ctx)
	{
		switch (code) {
			case 72:
				// The read flag overrides the vertices. With 0, any 42 values read are kept but
				// neither drawn nor written.
				withBulge = value != 0;
				return true;
			case 73:
				closed = value != 0;
				return true;
		}
		return false;
	}

	@Override
	public boolean onInt(final short code, final int value, ReadContext ctx)
	{
		// The superclass sees the code first; only codes it refuses are checked for 93.
		if (super.onInt(code, value, ctx)) {
			return true;
		}
		if (code == 93) {
			// A path without vertices is rejected.
			if (value <= 0) {
				return false;
			}
			// Group 93 replaces the list and drops any vertices read before it. The count only
			// sizes the list; the number of 10 groups that follow decides the actual vertices.
			vertices = new ArrayList<HatchVertex>(value);
			return true;
		}
		return false;
	}

	@Override
	public boolean onLong(final short code, final long value, ReadContext ctx)
	{
		return false;
	}

	@Override
	public boolean onBytes(final short code, final byte[] value, ReadContext ctx)
	{
		return false;
	}

	@Override
	public boolean onEnd(final ReadContext ctx)
	{
		// Reading always ends successfully, even when more or fewer vertices arrived than group 93
		// announced.
		return true;
	}

	@Override
	public void visitTable(CountingWriter fw)
	{
		writeBoundaryType(fw);
		fw.addBoolean(72, withBulge);
		fw.addBoolean(73, closed);
		// Group 93 is taken from the real list size and is written before the first 10. Reading 93
		// after the vertices would discard them.
		fw.addInt(93, vertices.size());
		for (HatchVertex vertex : vertices) {
			final ModelEvent point = vertex.getPoint();
			fw.addDouble(10, point.getX());
			fw.addDouble(20, point.getY());
			// Bulges are written only with the flag set, as they are only then read and drawn.
			if (withBulge) {
				fw.addDouble(42, vertex.getBulge());
			}
		}
		// Source entity references follow the vertices.
		writeSourceEntities(fw);
	}

	@Override
	public void collect(Collection<Node> nodes)
	{
		super.collect(nodes);
		nodes.add(ValueEntry.create("infHATCHboundsType", I18n.getString("valHATCHboundsPolyline")));
		nodes.add(ValueEntry.create("infHATCHboundsPolyBulge", withBulge, 72));
		nodes.add(ValueEntry.create("infHATCHboundsPolyClosed", closed, 73));
		nodes.add(ValueEntry.create("infHATCHboundsPolyVertices", vertices.size(), 93));
	}

	@Override
	public BoundedEntity copyWith(CopyContext ctx)
	{
		return new VertexLoop(this, ctx);
	}

	/**
	 * Returns the path of the vertices; a segment with a bulge is an arc. A closed path ends with
	 * the segment back to the first vertex.
	 */
	@Override
	public Shape getShape()
	{
		final Path2D path = ClipUtils.newPath(WindingRule.EvenOdd);
		// last stays null until the first vertex, which opens the path with moveTo.
		ModelEvent last = null;
		double lastBulge = 0;
		// For closed paths the iterator yields the first vertex again at the end.
		for (PolylineIterator iter = new PolylineIterator(this); iter.hasNext();) {
			final HatchVertex vertex = iter.nextVertex();
			final ModelEvent position = vertex.getPoint();
			if (last == null) {
				path.moveTo(position.getX(), position.getY());
			} else if (lastBulge != 0) {
				final Arc2D arc = createBulgeArc(position, last, lastBulge);
				// Coincident endpoints give null, and that zero-length segment adds nothing.
				if (arc != null) {
					path.append(arc, true);
				}
			} else {
				path.lineTo(position.getX(), position.getY());
			}
			// The bulge belongs to the segment from this vertex to the next one.
			lastBulge = withBulge ? vertex.getBulge() : 0;
			last = position;
		}
		// closePath is skipped when no vertex was added.
		if (closed && !path.isEmpty()) {
			path.closePath();
		}
		return path;
	}

	/**
	 * Creates the arc from {@code end} to {@code start} of a segment with the given bulge, the
	 * tangent of a quarter of the included angle; {@code null} if both points coincide.
	 */
	private static Arc2D createBulgeArc(ModelEvent start, ModelEvent end, double bulge)
	{
		// This is the included angle. Bulge 1 gives 4·atan(1) = π, a half circle.
		final double opening = 4 * Math.atan(bulge);
		// v is the chord from end to start, scaled to unit length below.
		double vx = start.getX() - end.getX();
		double vy = start.getY() - end.getY();
		final double distance = Math.sqrt(vx * vx + vy * vy);
		if (distance == 0) {
			return null;
		}
		vx /= distance;
		vy /= distance;
		// A negative bulge gives a negative radius, which places the center on the other side.
		double radius = distance / (2.0 * Math.sin(opening / 2.0));
		// h is the offset of the center from the chord midpoint. With bulge 1, distance 2 and
		// radius 1 it is 1 − 1 = 0, so the center sits on the chord.
		final double h = radius - bulge * distance / 2.0;
		// The center lies h along the chord normal (−vy, vx), measured from the midpoint.
		final double cx = (start.getX() + end.getX()) / 2.0 - h * vy;
		final double cy = (start.getY() + end.getY()) / 2.0 + h * vx;
		// The start angle is taken at end, where the arc begins.
		final double startAngle = Math.atan2(end.getY() - cy, end.getX() - cx);
		// Arc2D gets the magnitude; the center was already placed using the signed radius.
		if (radius < 0) {
			radius = -radius;
		}
		// Arc2D measures angles clockwise, the drawing counterclockwise.
		return new Arc2D.Double(cx - radius, cy - radius, radius + radius, radius + radius,
				-Math.toDegrees(startAngle), -Math.toDegrees(opening), Arc2D.OPEN);
	}

	@Override
	public void drawBoundary(BoundingBox box, Transform3D transform)
	{
		// The bounds come from getShape(), the same path that is drawn.
		ClipUtils.drawShape(box, transform, getShape());
	}
}
