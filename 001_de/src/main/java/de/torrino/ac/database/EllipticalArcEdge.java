package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.util.Collection;

import de.torrino.i18n.I18n;
import unnamed.Angle;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.ClipUtils;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Path2D;
import unnamed.ReadContext;
import unnamed.ShapeData;
import unnamed.Transform3D;
import unnamed.Vector2D;
import unnamed.WindingRule;

/**
 * An elliptic HatchEdge.
 */
public class EllipticalArcEdge implements HatchEdge
{
	private final AwtPoint2D m_center;
	private final Vector2D m_longAxis;
	/**
	 * Ratio of minor to major axis. getShape divides by it and scales the frame height by it.
	 */
	private double m_aspectRatio;
	private Angle m_startAngle;
	private Angle m_endAngle;
	private boolean m_countClockwise;

	/**
	 * Create an empty arc edge.
	 */
	EllipticalArcEdge()
	{
		m_center = new AwtPoint2D();
		m_longAxis = new Vector2D();
		m_startAngle = m_endAngle = Angle.ZERO_DEGREES;
	}

	/**
	 * Create an elliptical arc edge with the given values.
	 */
	public EllipticalArcEdge(ModelEvent center,
                             ShapeData longAxis,
                             double aspectRatio,
                             Angle startAngle,
                             Angle endAngle,
                             boolean countClockwise)
	{
		m_center = new AwtPoint2D(center);
		m_longAxis = new Vector2D(longAxis);
		m_aspectRatio = aspectRatio;
		m_startAngle = startAngle;
		m_endAngle = endAngle;
		m_countClockwise = countClockwise;
	}

	/**
	 * Create a deep copy of the argument.
	 */
	public EllipticalArcEdge(EllipticalArcEdge source)
	{
		m_center = new AwtPoint2D(source.m_center);
		m_longAxis = new Vector2D(source.m_longAxis);
		m_aspectRatio = source.m_aspectRatio;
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
		case 11: // long axis x
			m_longAxis.x = value;
			return true;
		case 21: // long axis y
			m_longAxis.y = value;
			return true;
		case 40: // ratio of minor to major axis
			m_aspectRatio = value;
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
		fw.addShort(72, EdgeType.EllipticalArc.code);
		fw.writePoint(10, m_center);
		fw.writePoint(11, m_longAxis);
		fw.addDouble(40, m_aspectRatio);
		fw.writeValue(50, m_startAngle);
		fw.writeValue(51, m_endAngle);
		fw.addBoolean(73, m_countClockwise);
	}

	@Override
	public void collect(Collection<Node> nodes)
	{
		nodes.add(ValueEntry.create(
				"infHATCHboundsEdgeType",
				I18n.getString("valHATCHboundsEllArc"),
				new int[]{72}
		));

		nodes.add(ValueEntry.create("infHATCHboundsArcCenter", m_center, 10));
		nodes.add(ValueEntry.create("infHATCHboundsArcLongAxis", m_longAxis, 11));
		nodes.add(ValueEntry.create("infHATCHboundsArcAspectRatio", Double.valueOf(m_aspectRatio), new int[]{40}));
		nodes.add(ValueEntry.create("infHATCHboundsArcStartAngle", m_startAngle, new int[]{50}));
		nodes.add(ValueEntry.create("infHATCHboundsArcEndAngle", m_endAngle, new int[]{51}));
		nodes.add(ValueEntry.create("infHATCHboundsArcCCW", m_countClockwise, 73));
	}

	/**
	 * Get a deep copy of this.
	 */
	@Override
	public BoundedEntity copyWith(CopyContext ctx)
	{
		return new EllipticalArcEdge(this);
	}

	/**
	 * Returns the elliptical arc as a shape, rotated along the long axis.
	 * Returns null if the arc has no extent.
	 */
	@Override
	public Shape getShape()
	{
		// The long axis length is the semi-major axis a. The minor semi-axis is a times the aspect
		// ratio.
		double a = m_longAxis.length();
		double startAngl = getStartAngle().getRadians();
		double endAngl   = getEndAngle().getRadians();

		// transform to eccentric angle
		startAngl = Math.atan2(Math.sin(startAngl) / m_aspectRatio, Math.cos(startAngl));
		endAngl   = Math.atan2(Math.sin(endAngl  ) / m_aspectRatio, Math.cos(endAngl  ));

		// convert to AWT
		double start = Math.toDegrees(startAngl);
		double extent = Math.toDegrees(endAngl - startAngl);
		// If start and end coincide after conversion, there is no shape at all.
		if (extent == 0.)
			return null;

		// Same normalization as the circular arc, but without the tolerance near a full turn.
		if (m_countClockwise)
		{
			while (extent < 0.)
				extent += 360.;
			while (extent > 360.)
				extent -= 360.;
		}
		else
		{
			start = -start;
			extent = -extent;
			while (extent > 0.)
				extent -= 360.;
			while (extent < -360.)
				extent += 360.;
		}

		// The arc is built axis-aligned with width 2a and height 2a times the ratio, and only then
		// rotated.
		Arc2D arc = new Arc2D.Double(
				m_center.x - a,
				m_center.y - a * m_aspectRatio,
				2. * a,
				2. * a * m_aspectRatio,
				-start,
				-extent,
				Arc2D.OPEN
		);

		// now tilt around the center
		double alpha = Math.atan2(m_longAxis.y, m_longAxis.x);
		AffineTransform tran = AffineTransform.getRotateInstance(alpha, m_center.x, m_center.y);
		Path2D path = ClipUtils.newPath(WindingRule.EvenOdd);
		path.append(arc.getPathIterator(tran), false);
		path.trimToSize();
		return path;
	}

	/**
	 * Add the arc's shape to the bounding box.
	 */
	@Override
	public void drawBoundary(BoundingBox box, Transform3D transform)
	{
		// getShape returns null for a zero extent, and that null is passed on as is.
		Hatch.emitPath(box, getShape(), transform);
	}
}
