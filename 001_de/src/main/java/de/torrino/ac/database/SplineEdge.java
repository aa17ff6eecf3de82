package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.torrino.autocad.DrawingVersion;
import de.torrino.i18n.I18n;
import unnamed.AwtPoint2D;
import unnamed.BSplineCurve;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.HomogeneousPoint2D;
import unnamed.ModelEvent;
import unnamed.Point22;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.ShapeData;
import unnamed.NumericTolerance;
import unnamed.Transform3D;

/**
 * Defines a spline hatch boundary edge: degree, knots, homogeneous control points and the optional
 * fit data (fit points and start and end tangent).
 */
public class SplineEdge implements HatchEdge
{
	private int m_degree;
	private boolean m_rational;
	private boolean m_periodic;
	/** Null until the knot count (95) arrives. */
	private List<Double> m_knots;
	/** The control points, weighted: x and y are multiplied by the weight w. Null until 96 arrives. */
	private List<HomogeneousPoint2D> m_controlPoints;
	/** Null without fit data. */
	private HatchBoundsSnapshot m_fitData;

	/**
	 * Create an empty spline edge.
	 */
	SplineEdge()
	{
	}

	/**
	 * Create a spline edge with the given values.
	 *
	 * @param degree        the degree
	 * @param rational      whether the control points carry weights
	 * @param periodic      whether the spline is periodic
	 * @param knots         the knot vector
	 * @param controlPoints the weighted control points, copied
	 * @param fitData       the fit data, or {@code null}
	 */
	public SplineEdge(int degree, boolean rational, boolean periodic, double[] knots,
			Collection<HomogeneousPoint2D> controlPoints, HatchBoundsSnapshot fitData)
	{
		m_degree = degree;
		m_rational = rational;
		m_periodic = periodic;
		// The knots and control points are copied into new lists. fitData is stored as passed.
		m_knots = new ArrayList<Double>(knots.length);
		for (double knot : knots)
		{
			m_knots.add(knot);
		}
		m_controlPoints = new ArrayList<HomogeneousPoint2D>(controlPoints.size());
		for (HomogeneousPoint2D cp : controlPoints)
		{
			m_controlPoints.add(new HomogeneousPoint2D(cp));
		}
		m_fitData = fitData;
	}

	/**
	 * Create a deep copy of the argument.
	 */
	public SplineEdge(SplineEdge source)
	{
		m_degree = source.m_degree;
		m_rational = source.m_rational;
		m_periodic = source.m_periodic;
		if (source.m_knots != null)
		{
			// Double values are immutable, so copying the list is enough.
			m_knots = new ArrayList<Double>(source.m_knots);
		}
		if (source.m_controlPoints != null)
		{
			m_controlPoints = new ArrayList<HomogeneousPoint2D>(source.m_controlPoints.size());
			for (HomogeneousPoint2D cp : source.m_controlPoints)
			{
				m_controlPoints.add(new HomogeneousPoint2D(cp));
			}
		}
		if (source.m_fitData != null)
		{
			// Copied through its own copy constructor, so the two edges do not share fit data.
			m_fitData = new HatchBoundsSnapshot(source.m_fitData);
		}
	}

	@Override
	public boolean onDouble(final short code, final double value, ReadContext ctx)
	{
		switch (code)
		{
		// Group 96 must come first. Before it the list is null and a control point group throws.
		case 10:
			// A control point arrives as 10 (x), 20 (y) and an optional 42 (weight); each group
			// changes the point added last.
			m_controlPoints.add(new HomogeneousPoint2D(value, 0));
			return true;
		case 20:
			// Sets y on the point from the last 10. A 20 with no earlier point throws.
			m_controlPoints.get(m_controlPoints.size() - 1).y = value;
			return true;
		// The weight must follow 20, or y stays unweighted. For example, (2, 3) with weight 0.5 is
		// kept as (1, 1.5, 0.5).
		case 42:
		{
			// Weighted points are kept homogeneous, with x and y multiplied by the weight.
			final HomogeneousPoint2D last = m_controlPoints.get(m_controlPoints.size() - 1);
			last.x *= value;
			last.y *= value;
			last.w = value;
			return true;
		}
		// Group 95 must come first, since it creates the list.
		case 40:
			m_knots.add(value);
			return true;
		// Fit points are taken only after group 97 has created the fit data. Otherwise the group
		// is reported as not handled.
		case 11:
			if (m_fitData != null)
			{
				m_fitData.points.add(new Point22(value, 0));
				return true;
			}
			return false;
		case 21:
			if (m_fitData != null)
			{
				final int lastIndex = m_fitData.points.size() - 1;
				// The Point22 is replaced rather than changed, keeping the x from the last 11.
				m_fitData.points.set(lastIndex, new Point22(m_fitData.points.get(lastIndex).getX(), value));
				return true;
			}
			return false;
		case 12:
		case 22:
			// x and y of the start tangent
			if (m_fitData != null)
			{
				m_fitData.firstOffset = Coords.withVector2DCoordinate(m_fitData.firstOffset, code, value);
				return true;
			}
			return false;
		case 13:
		case 23:
			// x and y of the end tangent
			if (m_fitData != null)
			{
				m_fitData.secondOffset = Coords.withVector2DCoordinate(m_fitData.secondOffset, code, value);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onShort(final short code, final short value, ReadContext ctx)
	{
		switch (code)
		{
		case 73:
			// Any non-zero value counts as true.
			m_rational = value != 0;
			return true;
		case 74:
			m_periodic = value != 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInt(final short code, final int value, ReadContext ctx)
	{
		switch (code)
		{
		case 94:
			m_degree = value;
			return true;
		case 95:
			// A count of zero or less leaves the list unset.
			if (value > 0)
			{
				// Only the capacity is set here; the knots themselves come from group 40.
				m_knots = new ArrayList<Double>(value);
			}
			return true;
		case 96:
			if (value > 0)
			{
				m_controlPoints = new ArrayList<HomogeneousPoint2D>(value);
			}
			return true;
		case 97:
			if (value > 0)
			{
				// Both tangents start as NaN vectors until groups 12/22 and 13/23 set them.
				m_fitData = new HatchBoundsSnapshot(new ArrayList<ModelEvent>(value), ShapeData.NAN_VECTOR, ShapeData.NAN_VECTOR);
			}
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
	public boolean onString(final short code, final String value, ReadContext ctx)
	{
		return false;
	}

	@Override
	public boolean onBytes(final short code, final byte[] value, ReadContext ctx)
	{
		return false;
	}

	@Override
	public boolean onEnd(ReadContext ctx)
	{
		return true;
	}

	@Override
	public EnumFlags<BoundaryPathFlag> getBoundaryType()
	{
		return BoundaryPathFlag.bit15Set;
	}

	@Override
	public void visitEntity(ChangeListener changer)
	{
	}

	@Override
	public void visitTable(CountingWriter fw)
	{
		// Each count is written before its list. A null list writes count 0 and no entries.
		fw.addShort(72, EdgeType.Spline.code);
		fw.addInt(94, m_degree);
		fw.addBoolean(73, m_rational);
		fw.addBoolean(74, m_periodic);
		fw.addInt(95, m_knots != null ? m_knots.size() : 0);
		fw.addInt(96, m_controlPoints != null ? m_controlPoints.size() : 0);
		if (m_knots != null)
		{
			for (Double knot : m_knots)
			{
				fw.addDouble(40, knot);
			}
		}
		if (m_controlPoints != null)
		{
			for (HomogeneousPoint2D cp : m_controlPoints)
			{
				if (m_rational)
				{
					// The weights are divided out again. For example, stored (1, 1.5, 0.5) writes
					// 10 = 2, 20 = 3 and 42 = 0.5.
					fw.addDouble(10, cp.x / cp.w);
					fw.addDouble(20, cp.y / cp.w);
					fw.addDouble(42, cp.w);
				}
				else
				{
					// Non-rational points are written as stored, with no group 42.
					fw.addDouble(10, cp.x);
					fw.addDouble(20, cp.y);
				}
			}
		}
		// The fit data is written for 2010 and later only.
		if (fw.getTarget().isAtLeast(DrawingVersion.R2010))
		{
			if (m_fitData == null)
			{
				// Without fit data, group 97 is still written with count 0.
				fw.addInt(97, 0);
			}
			else
			{
				fw.addInt(97, m_fitData.points.size());
				for (ModelEvent fp : m_fitData.points)
				{
					fw.writePoint(11, fp);
				}
				fw.writePoint(12, m_fitData.firstOffset);
				fw.writePoint(13, m_fitData.secondOffset);
			}
		}
	}

	@Override
	public void collect(Collection<Node> nodes)
	{
		nodes.add(ValueEntry.create("infHATCHboundsEdgeType", I18n.getString("valHATCHboundsSpline"), new int[]{72}));
		nodes.add(ValueEntry.create("infHATCHboundsSplineDegree", Integer.valueOf(m_degree), new int[]{94}));
		nodes.add(ValueEntry.create("infHATCHboundsSplineRational", m_rational, 73));
		nodes.add(ValueEntry.create("infHATCHboundsSplinePeriodic", m_periodic, 74));
		nodes.add(ValueEntry.create("infHATCHboundsSplineNrKnots", Integer.valueOf(m_knots != null ? m_knots.size() : 0), new int[]{95}));
		nodes.add(ValueEntry.create("infHATCHboundsSplineNrCP", Integer.valueOf(m_controlPoints != null ? m_controlPoints.size() : 0), new int[]{96}));
	}

	@Override
	public SplineEdge copyWith(CopyContext ctx)
	{
		// A plain deep copy; the edge keeps no handles for the context to remap.
		return new SplineEdge(this);
	}

	/**
	 * Returns the spline as an AWT shape; a spline whose knots do not fit its control points is
	 * drawn as its control polygon.
	 *
	 * @return the shape, or {@code null} without knots or control points
	 */
	@Override
	public Shape getShape()
	{
		if (m_knots == null || m_controlPoints == null)
		{
			return null;
		}
		final BSplineCurve curve = new BSplineCurve(m_degree);
		final double[] knots = new double[m_knots.size()];
		for (int i = 0; i < knots.length; i++)
		{
			knots[i] = m_knots.get(i);
		}
		curve.setKnots(knots);
		for (HomogeneousPoint2D cp : m_controlPoints)
		{
			curve.addControlPoint(cp);
		}
		final Shape shape = curve.toShape(false, NumericTolerance.forArcSegments(Protoline.CIRCLE_SEGMENTS));
		if (shape != null)
		{
			return shape;
		}
		final Path2D.Double polygon = new Path2D.Double();
		for (HomogeneousPoint2D cp : m_controlPoints)
		{
			final AwtPoint2D p = cp.toCartesian();
			// The first point starts the path, and the rest are joined by straight lines.
			if (polygon.getCurrentPoint() == null)
			{
				polygon.moveTo(p.x, p.y);
			}
			else
			{
				polygon.lineTo(p.x, p.y);
			}
		}
		polygon.closePath();
		return polygon;
	}

	/**
	 * Adds the control points to the box: the curve lies inside their hull.
	 */
	@Override
	public void drawBoundary(BoundingBox box, Transform3D transform)
	{
		// Without control points the box is left as it was.
		if (m_controlPoints != null)
		{
			for (HomogeneousPoint2D cp : m_controlPoints)
			{
				// Each point is made Cartesian and placed at z 0 before it is transformed.
				box.add(transform.transform(new Point3(cp.toCartesian(), 0.0)));
			}
		}
	}
}
