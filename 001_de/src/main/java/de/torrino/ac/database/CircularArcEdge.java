package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.util.Collection;

import de.torrino.i18n.I18n;
import unnamed.Angle;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.ReadContext;
import unnamed.Transform3D;

/**
 * Defines a circular arc hatch boundary edge.
 */
public class CircularArcEdge implements HatchEdge
{
	private final AwtPoint2D m_center;
	private double m_radius;
	private Angle m_startAngle;
	private Angle m_endAngle;
	/**
	 * Set from code 73, where any nonzero value means true. True selects the counterclockwise
	 * branch in getShape.
	 */
	private boolean m_countClockwise;

	/**
	 * Create an empty arc edge.
	 */
	CircularArcEdge()
	{
		m_center = new AwtPoint2D();
		// An empty edge has its center at the origin, radius 0 and both angles 0 until the codes
		// arrive.
		m_startAngle = m_endAngle = Angle.ZERO_DEGREES;
	}

	/**
	 * Create an arc edge with the given values.
	 */
	public CircularArcEdge(ModelEvent center, double radius, Angle startAngle, Angle endAngle, boolean countClockwise)
	{
		m_center = new AwtPoint2D(center);
		m_radius = radius;
		m_startAngle = startAngle;
		m_endAngle = endAngle;
		m_countClockwise = countClockwise;
	}

	/**
	 * Create a deep copy of the argument.
	 */
	public CircularArcEdge(CircularArcEdge source)
	{
		m_center = new AwtPoint2D(source.m_center);
		m_radius = source.m_radius;
		m_startAngle = source.m_startAngle;
		m_endAngle = source.m_endAngle;
		m_countClockwise = source.m_countClockwise;
	}

	/**
	 * Get the start angle. Can be compared to {@link #getEndAngle()}. 
	 */
	public Angle getStartAngle()
	{
		return m_startAngle;
	}

	/**
	 * Get the end angle. Can be compared to {@link #getStartAngle()}. 
	 */
	public Angle getEndAngle()
	{
		return m_endAngle;
	}

	/**
	 * Set a single double value with the given symbolic value code.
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
		case 10: // center x value
			m_center.x = value;
			return true;
		case 20: // center y value
			m_center.y = value;
			return true;
		case 40: // radius
			m_radius = value;
			return true;
		case 50: // start angle
			m_startAngle = Angle.fromDegrees(value);
			return true;
		case 51: // end angle
			m_endAngle = Angle.fromDegrees(value);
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
	 * @return {@code true} iff the value was accepted and stored in a field.
	 */
	@Override
	public boolean onShort(final short code, final short value, ReadContext ctx)
	{
		switch (code)
		{
		case 73: // Is counter clockwise?
			m_countClockwise = value != 0;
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
	 * @return always {@code false}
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
	 * @return always {@code false}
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
	 * @return always {@code false}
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
		// Type code 72 comes first, because the reader creates the edge on 72 before any of its
		// fields can be stored.
		fw.addShort(72, EdgeType.CircularArc.code);
		fw.writePoint(10, m_center);
		fw.addDouble(40, m_radius);
		fw.writeValue(50, m_startAngle);
		fw.writeValue(51, m_endAngle);
		fw.addBoolean(73, m_countClockwise);
	}

	@Override
	public void collect(Collection<Node> nodes)
	{
		nodes.add(ValueEntry.create(
				"infHATCHboundsEdgeType",
				I18n.getString("valHATCHboundsCircArc"),
				new int[]{72}
		));

		nodes.add(ValueEntry.create("infHATCHboundsArcCenter", m_center, 10));
		nodes.add(ValueEntry.create("infHATCHboundsArcRadius", Double.valueOf(m_radius), new int[]{40}));
		nodes.add(ValueEntry.create("infHATCHboundsArcStartAngle", m_startAngle, new int[]{50}));
		nodes.add(ValueEntry.create("infHATCHboundsArcEndAngle", m_endAngle, new int[]{51}));
		nodes.add(ValueEntry.create("infHATCHboundsArcCCW", m_countClockwise, 73));
	}

	/**
	 * Get a deep copy of this.
	 */
	@Override
	public CircularArcEdge copyWith(CopyContext ctx)
	{
		return new CircularArcEdge(this);
	}

	/**
	 * Returns the arc as an AWT shape.
	 */
	@Override
	public Shape getShape()
	{
		double start = getStartAngle().getDegrees();
		double extent = getEndAngle().getDegrees() - start;
		if (m_countClockwise)
		{
			// The extent is end minus start. A difference within 1e-8 of 360 is kept as a full
			// circle instead of being reduced.
			if (Math.abs(extent - 360.) < 1e-8)
			{
				extent = 360.;
			}
			else
			{
				// Otherwise the extent is brought into 0..360. Example: start 350, end 10 gives
				// -340, then 20. Equal angles give 0, an empty arc, not a full circle.
				while (extent < 0.)
					extent += 360.;
				while (extent > 360.)
					extent -= 360.;
			}
		}
		else
		{
			// Clockwise arcs negate start and extent so the extent lies in -360..0. Example: start
			// 10, end 350 gives start -10, extent -340.
			start = -start;
			extent = -extent;
			if (Math.abs(extent + 360.) < 1e-8)
			{
				extent = -360.;
			}
			else
			{
				while (extent > 0.)
					extent -= 360.;
				while (extent < -360.)
					extent += 360.;
			}
		}
		// The frame is the 2r square around the center. Arc2D angles run clockwise in these y-up
		// coordinates, hence the negation.
		return new Arc2D.Double(
				m_center.x - m_radius,
				m_center.y - m_radius,
				2. * m_radius,
				2. * m_radius,
				-start,
				-extent,
				Arc2D.OPEN
		);
	}

	/**
	 * Add the arc's shape to the bounding box.
	 */
	@Override
	public void drawBoundary(BoundingBox box, Transform3D transform)
	{
		// Unlike LineEdge, the whole arc shape goes to the box, not just the endpoints.
		Hatch.emitPath(box, getShape(), transform);
	}
}
