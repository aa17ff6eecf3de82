package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Collection;

import de.torrino.i18n.I18n;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Vector3;

/**
 * Defines a straight hatch boundary edge from a start point to an end point.
 */
public class LineEdge implements HatchEdge
{
	/**
	 * The start is read from codes 10/20 and the end from 11/21.
	 */
	private final AwtPoint2D m_start;
	private final AwtPoint2D m_end;

	/**
	 * Create an empty edge.
	 */
	LineEdge()
	{
		m_start = new AwtPoint2D();
		m_end = new AwtPoint2D();
	}

	/**
	 * Create a simple boundary edge with the given start and end point.
	 */
	public LineEdge(ModelEvent start, ModelEvent end)
	{
		m_start = new AwtPoint2D(start);
		m_end = new AwtPoint2D(end);
	}

	/**
	 * Create a deep copy of the argument.
	 */
	public LineEdge(LineEdge source)
	{
		m_start = new AwtPoint2D(source.m_start);
		m_end = new AwtPoint2D(source.m_end);
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 * @return {@code true} iff the value was accepted and stored in a field.
	 */
	@Override
	public boolean onDouble(final short code, final double value, ReadContext ctx)
	{
		switch (code)
		{
		case 10: // x coordinate
			m_start.x = value;
			return true;
		case 20: // y coordinate
			m_start.y = value;
			return true;
		case 11: // end point x coordinate
			m_end.x = value;
			return true;
		case 21: // end point y coordinate
			m_end.y = value;
			return true;
		}
		return false;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 */
	@Override
	public boolean onShort(final short code, final short value, ReadContext ctx)
	{
		// A line edge accepts only double values. In a compound boundary, a rejected value after
		// the last expected edge ends the edge list.
		return false;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 */
	@Override
	public boolean onInt(final short code, final int value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 */
	@Override
	public boolean onLong(final short code, final long value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 */
	@Override
	public boolean onString(final short code, final String value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 */
	@Override
	public boolean onBytes(final short code, final byte[] value, ReadContext ctx)
	{
		return false;
	}

	/**
	 * Nothing to normalize here.
	 *
	 * @param ctx for logging purposes
	 * @return always {@code true}
	 */
	@Override
	public boolean onEnd(ReadContext ctx)
	{
		return true;
	}

	/**
	 * Get the type flag associated with this edge.
	 */
	@Override
	public EnumFlags<BoundaryPathFlag> getBoundaryType()
	{
		return BoundaryPathFlag.bit15Set;
	}

	/**
	 * Nothing to do after loading.
	 *
	 * @param changer change listener
	 */
	@Override
	public void visitEntity(ChangeListener changer)
	{
	}

	/**
	 * Write all fields of this object to the file.
	 *
	 * @param fw the file writer
	 */
	@Override
	public void visitTable(CountingWriter fw)
	{
		// Type code 72 must come first, so that the reader creates a LineEdge before the
		// coordinates arrive.
		fw.addShort(72, EdgeType.Line.code);
		fw.writePoint(10, m_start);
		fw.writePoint(11, m_end);
	}

	@Override
	public void collect(Collection<Node> nodes)
	{
		nodes.add(ValueEntry.create(
				"infHATCHboundsEdgeType",
				I18n.getString("valHATCHboundsLine"),
				new int[]{72}));
		nodes.add(ValueEntry.create("infHATCHboundsLineStart", m_start, 10));
		nodes.add(ValueEntry.create("infHATCHboundsLineEnd", m_end, 11));
	}

	/**
	 * Get a deep copy of this.
	 */
	@Override
	public LineEdge copyWith(CopyContext ctx)
	{
		return new LineEdge(this);
	}

	/**
	 * Returns the line as an AWT shape.
	 */
	@Override
	public Shape getShape()
	{
		// Equal start and end points give a zero-length line.
		return new Line2D.Double(m_start.x, m_start.y, m_end.x, m_end.y);
	}

	/**
	 * Add the transformed start and end point to the bounding box.
	 *
	 * @param box used to record the dimensions, which define the box
	 * @param transform transformation applied to the points
	 */
	@Override
	public void drawBoundary(BoundingBox box, Transform3D transform)
	{
		// A straight edge adds only its two endpoints to the box, while the arc edges hand their
		// whole shape to emitPath.
		Vector3 v = new Vector3();
		v.set(m_start);
		transform.transformInPlace(v);
		box.add(v);

		// The same vector is reused. set overwrites it before each transform, so the order set,
		// apply, add must be kept.
		v.set(m_end);
		transform.transformInPlace(v);
		box.add(v);
	}
}
