package de.torrino.ac.database;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import de.torrino.i18n.I18n;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.ClipUtils;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Path2D;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.WindingRule;

/**
 * Defines a compound HATCH boundary made of single edges.
 */
public class HatchBoundsCompound extends HatchBoundary
{
	/**
	 * Edge count announced by code 93. The edge list is marked finished only once at least this
	 * many edges exist and the current edge rejects a value.
	 */
	private int m_expectedEdgeCount;
	private List<HatchEdge> m_edges;
	private boolean m_finished;

	/**
	 * Create an empty compound boundary with the given boundary type flags.
	 */
	public HatchBoundsCompound(EnumFlags<BoundaryPathFlag> typemask)
	{
		super(typemask);
		// Starts as a linked list. Code 93 with a positive count replaces it with an ArrayList.
		m_edges = new LinkedList<HatchEdge>();
	}

	/**
	 * Create a deep copy of the argument.
	 */
	public HatchBoundsCompound(HatchBoundsCompound source, CopyContext ctx)
	{
		super(source, ctx);
		m_expectedEdgeCount = source.m_expectedEdgeCount;
		// The copy always uses an ArrayList, whatever the source list type, and copies each edge
		// through copyWith.
		m_edges = new ArrayList<HatchEdge>(source.m_edges.size());
		for (HatchEdge po : source.m_edges)
			m_edges.add((HatchEdge) po.copyWith(ctx));
	}

	private boolean isFinished(ReadContext ctx)
	{
		// The finished flag lives in this object, which keeps boundaries read through the same
		// context apart.
		return m_finished;
	}

	private void markFinished(ReadContext ctx)
	{
		m_finished = true;
	}

	private BoundedEntity currentEdge(ReadContext ctx)
	{
		// Once the list is finished there is no current edge, so later values fall through to the
		// superclass or are rejected.
		if (isFinished(ctx))
			return null;
		int size = m_edges.size();
		return size > 0 ? m_edges.get(size - 1) : null;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 * @return {@code true} iff the value was accepted.
	 */
	@Override
	public boolean onDouble(final short code, final double value, final ReadContext ctx)
	{
		BoundedEntity e = currentEdge(ctx);
		if (e != null)
		{
			// If the edge rejects the code and all expected edges exist, the value belongs after
			// the edge list, so the list is closed.
			if (!e.onDouble(code, value, ctx) && m_edges.size() >= m_expectedEdgeCount)
			{
				markFinished(ctx);
			}
			// The value is reported as accepted even when the edge rejected it.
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
	 * @return {@code true} iff the value was accepted.
	 */
	@Override
	public boolean onShort(final short code, final short value, ReadContext ctx)
	{
		switch (code)
		{
		case 72: // edge type
			// Code 72 appends a new edge of the given type, and the following values go to it
			// through currentEdge. Unknown type codes are rejected.
			EdgeType type = EdgeType.fromCode(value);
			if (type == null)
				return false;
			switch (type)
			{
			case Line:
				m_edges.add(new LineEdge());
				return true;

			case CircularArc:
				m_edges.add(new CircularArcEdge());
				return true;

			case EllipticalArc:
				m_edges.add(new EllipticalArcEdge());
				return true;

			case Spline:
				m_edges.add(new SplineEdge());
				return true;

			default:
				return false;
			}

		default:
			BoundedEntity e = currentEdge(ctx);
			if (e != null)
			{
				if (!e.onShort(code, value, ctx) && m_edges.size() >= m_expectedEdgeCount)
				{
					markFinished(ctx);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 * @return {@code true} iff the value was accepted.
	 */
	@Override
	public boolean onInt(final short code, final int value, ReadContext ctx)
	{
		switch (code)
		{
		case 93: // Number of edges in boundary
			// A positive count replaces the list, dropping any edges added before code 93. Zero or
			// a negative count keeps the current list.
			m_expectedEdgeCount = value;
			if (value > 0)
				m_edges = new ArrayList<HatchEdge>();
			return true;

		case 97: // ends the edge list
			BoundedEntity e = currentEdge(ctx);
			if (e != null)
			{
				// Code 97 stays inside the edge list while the current edge accepts it or edges
				// are still missing.
				if (e.onInt(code, value, ctx) || m_edges.size() < m_expectedEdgeCount)
				{
					return true;
				}
				markFinished(ctx);
			}
			// Also reached when there is no current edge, for example before any code 72.
			markFinished(ctx);
			return super.onInt(code, value, ctx);

		default:
			e = currentEdge(ctx);
			if (e != null)
			{
				if (!e.onInt(code, value, ctx) && m_edges.size() >= m_expectedEdgeCount)
				{
					markFinished(ctx);
				}
				return true;
			}
			// Without a current edge, int values are handled by the superclass.
			return super.onInt(code, value, ctx);
		}
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 * @return always {@code false}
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
	 * @return {@code true} iff the value was accepted.
	 */
	@Override
	public boolean onString(final short code, final String value, ReadContext ctx)
	{
		switch (code)
		{
		default:
			BoundedEntity e = currentEdge(ctx);
			if (e != null)
			{
				if (!e.onString(code, value, ctx) && m_edges.size() >= m_expectedEdgeCount)
				{
					markFinished(ctx);
				}
				return true;
			}
			return super.onString(code, value, ctx);
		}
	}

	/**
	 * Set a single value with the given symbolic value code.
	 *
	 * @param code  the symbolic value code.
	 * @param value the value to use.
	 * @param ctx   the read context providing any context relevant for this operation.
	 * @return {@code true} iff the value was accepted.
	 */
	@Override
	public boolean onBytes(final short code, final byte[] value, ReadContext ctx)
	{
		BoundedEntity e = currentEdge(ctx);
		if (e != null)
		{
			if (!e.onBytes(code, value, ctx) && m_edges.size() >= m_expectedEdgeCount)
			{
				markFinished(ctx);
			}
			return true;
		}
		return false;
	}

	/**
	 * Normalize the vector values of all edges.
	 *
	 * @param ctx for logging purposes
	 * @return {@code true} if all edges succeeded
	 */
	@Override
	public boolean onEnd(final ReadContext ctx)
	{
		boolean result = true;
		for (BoundedEntity z : m_edges)
			if (!z.onEnd(ctx))
				result = false;
		return result;
	}

	/**
	 * Perform all actions necessary after loading, for this boundary and all its edges.
	 *
	 * @param changer change listener
	 */
	@Override
	public void visitEntity(ChangeListener changer)
	{
		super.visitEntity(changer);
		for (BoundedEntity m_edge : m_edges)
			m_edge.visitEntity(changer);
	}

	/**
	 * Write all fields of this object to the file.
	 *
	 * @param fw the file writer
	 */
	@Override
	public void visitTable(CountingWriter fw)
	{
		// Order is boundary type, count 93, each edge's fields, then source entities. Reading
		// needs the count before the edges.
		writeBoundaryType(fw);
		if (!m_edges.isEmpty())
		{
			fw.addInt(93, m_edges.size());
			for (BoundedEntity z : m_edges)
			{
				z.visitTable(fw);
			}
		}
		else
		{
			// An empty boundary still writes an explicit count of 0.
			fw.addInt(93, 0);
		}
		writeSourceEntities(fw);
	}

	@Override
	public void collect(Collection<Node> nodes)
	{
		super.collect(nodes);
		nodes.add(ValueEntry.create("infHATCHboundsType", I18n.getString("valHATCHboundsCompound")));
		nodes.add(ValueEntry.create("infHATCHboundsNrEdges", Integer.valueOf(m_edges.size()), new int[]{93}));
		for (BoundedEntity edge : m_edges)
			edge.collect(nodes);
	}

	/**
	 * Get a deep copy of this.
	 */
	@Override
	public BoundedEntity copyWith(CopyContext ctx)
	{
		return new HatchBoundsCompound(this, ctx);
	}

	/**
	 * Returns a shape combining the shapes of all edges,
	 * closed unless the boundary is flagged as open.
	 * Can be null if no edge provides a shape.
	 */
	@Override
	public Shape getShape()
	{
		if (!m_edges.isEmpty())
		{
			// The open flag decides both how each edge shape is appended and whether the path is
			// closed at the end.
			boolean closed = !getBoundaryType().contains(BoundaryPathFlag.Open);
			Path2D area = ClipUtils.newPath(WindingRule.EvenOdd);
			for (BoundedEntity e : m_edges)
			{
				Shape s = e.getShape();
				if (s != null)
					area.append(s, closed);
			}
			// If no edge yields a shape, the result is null.
			if (!area.isEmpty())
			{
				if (closed)
					area.closePath();
				return area;
			}
		}
		return null;
	}

	/**
	 * Add all edges to the bounding box.
	 *
	 * @param box used to record the dimensions, which define the box
	 * @param transform transformation applied to the edges
	 */
	@Override
	public void drawBoundary(BoundingBox box, Transform3D transform)
	{
		for (BoundedEntity e : m_edges)
			e.drawBoundary(box, transform);
	}

	public List<HatchEdge> getEdges()
	{
		// Returns the stored list itself, so changes made by callers affect this boundary.
		return m_edges;
	}
}
