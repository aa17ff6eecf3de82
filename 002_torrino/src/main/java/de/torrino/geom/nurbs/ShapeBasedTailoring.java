/*
 * Restricts a NURBS surface's parameter space by a 2D shape, optionally wrapped into u and v
 * periods. The constructor keeps the shape's own contours and also folds the shape into the period
 * rectangle with toBoundArea. The membership and clipping queries work on that folded area, and
 * the outside flag inverts which side counts. calcBoundaryFitPoints3D maps the unfolded contours
 * onto a surface and refines them recursively through insertFitPoints until neighbouring 3D points
 * lie within tolerance. storeInnerXML and fromInnerXml write and read the contours as hex bytes,
 * plus both period intervals.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ByteIndexable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.ShapeAnalyzer;
import de.torrino.geom.curve.Curve;
import de.torrino.geom.curve.Segment;
import de.torrino.geom.curve.SegmentFlags;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Surface tailoring which is solely based on a shape.
 */
public class ShapeBasedTailoring extends SurfaceTailoring
{
	public static final String XML_TAG_SHAPE = "shape";
	public static final String XML_ATTR_OUTSIDE = "outside";
	public static final String XML_ATTR_SERIALIZATION = "serialization";
	public static final String XML_ATTR_INTERVAL_U = "interval_u";
	public static final String XML_ATTR_START = "start";
	public static final String XML_ATTR_END = "end";
	public static final String XML_ATTR_INTERVAL_V = "interval_v";
	/**
	 * The unfolded contours of the input shape, used for the extent, the boundary fit points and
	 * the XML output.
	 */
	private final Curve innerConturs;
	@NotNull
	private final Interval uPeriod;
	@NotNull
	private final Interval vPeriod;
	/**
	 * True only when both periods are unbound, which lets clipToSurface clip a line once without
	 * tiling.
	 */
	private final boolean nonPeriodic;
	/**
	 * The shape folded into the period rectangle, as produced by toBoundArea. Queries with
	 * isOnSurface and restrictedTo go against this area.
	 */
	@NotNull
	private final Area area;
	/**
	 * The folded area as a Curve, used as the clipping contour in clipToSurface.
	 */
	@NotNull
	private final Curve curve;
	private final boolean outside;
	/**
	 * The tolerance below which a clipped segment counts as degenerate: one millionth of the
	 * largest extent of the folded curve's bounds. A curve 200 wide gives 2e-4.
	 */
	private final double eps;


	/**
	 * @param shape the shape which describes the tailoring
	 * @param uPeriod possible period in u
	 * @param vPeriod possible period in v
	 * @param outside whether is it clipping stuff outside the shape?
	 */
	public ShapeBasedTailoring(@NotNull Shape shape, @NotNull Interval uPeriod, @NotNull Interval vPeriod, boolean outside)
	{
		// The order matters here: area needs both periods, curve is built from area, and eps from
		// curve.
		this.innerConturs = new Curve(shape);
		this.uPeriod = uPeriod;
		this.vPeriod = vPeriod;
		this.nonPeriodic = uPeriod.isUnbound() && vPeriod.isUnbound();
		this.area = toBoundArea(shape, uPeriod, vPeriod);
		this.curve = Curve.fromShape(area);
		this.outside = outside;

		eps = curve.getExactBounds().getMaximumExtent() * 1e-6;
	}

	/**
	 * Folds the shape into the rectangle spanned by the periods. Each period-sized tile that the
	 * shape's bounds touch is shifted back onto the base rectangle and intersected with it, and
	 * all pieces are united. With both periods unbound, the shape is returned unchanged as an
	 * Area.
	 */
	@NotNull
	public static Area toBoundArea(@NotNull Shape shape, @NotNull Interval uPeriod, @NotNull Interval vPeriod)
	{
		if (uPeriod.isUnbound() && vPeriod.isUnbound())
		{
			return new Area(shape);
		}

		Bounds2D bounds2D = GeometryTool.getExactBounds(shape);
		// A shape without valid bounds yields an empty area.
		if (!bounds2D.isValid())
		{
			return new Area();
		}
		Area originalArea = new Area(shape);
		Area returnValue = null;

		Interval shapeU = bounds2D.getXInterval();
		Interval shapeV = bounds2D.getYInterval();
		// Now we determine the coverage of the bounds of the shape by the u/v-period
		if (uPeriod.contains(shapeU) && vPeriod.contains(shapeV))
		{
			returnValue = originalArea;
		}
		else
		{
			// An axis whose period already holds the shape uses the shape's own range, so only the
			// other axis gets tiled.
			Interval effectiveU = uPeriod.contains(shapeU) ? shapeU : uPeriod;
			Interval effectiveV = vPeriod.contains(shapeV) ? shapeV : vPeriod;

			Rectangle2D.Double r = new Rectangle2D.Double(
					effectiveU.getStart(), effectiveV.getStart(),
					effectiveU.getExtent(), effectiveV.getExtent());
			Area clipArea = new Area(r);

			// Tile indices. With shapeU [-0.5, 1.5] and period [0, 1], uMin = floor(-0.5) = -1 and
			// uMax = ceil(1.5) = 2, so i runs -1, 0, 1. An axis using the shape's own range gives
			// floor(0) = 0 and ceil(1) = 1, which is a single tile.
			int uMin = (int) Math.floor((shapeU.getStart() - effectiveU.getStart()) / effectiveU.getExtent());
			int uMax = (int) Math.ceil((shapeU.getEnd() - effectiveU.getStart()) / effectiveU.getExtent());
			int vMin = (int) Math.floor((shapeV.getStart() - effectiveV.getStart()) / effectiveV.getExtent());
			int vMax = (int) Math.ceil((shapeV.getEnd() - effectiveV.getStart()) / effectiveV.getExtent());

			for (int i = uMin; i < uMax; ++i)
			{
				for (int j = vMin; j < vMax; ++j)
				{
					Area area = originalArea.createTransformedArea(AffineTransform.getTranslateInstance(-i*effectiveU.getExtent(), -j*effectiveV.getExtent()));
					area.intersect(clipArea);
					if (returnValue == null)
					{
						returnValue = new Area(area);
					}
					else
					{
						returnValue.add(area);
					}
				}
			}
		}

		// If no tile was visited, the result is an empty area rather than null.
		return returnValue != null ? returnValue : new Area();
	}

	@Override
	public boolean isOnSurface(double paramU, double paramV)
	{
		// Gives area.contains when outside is false and its negation when outside is true. Raw
		// parameters are tested against the folded area.
		return outside ^ area.contains(paramU, paramV);
	}

	/**
	 * Cuts a line in parameter space against the folded curve and returns the pieces as Line2D
	 * objects. A line reaching beyond the periods is cut per tile after shifting it into the base
	 * rectangle.
	 */
	@Override
	@NotNull
	public List<Line2D> clipToSurface(@NotNull Line2D line)
	{
		Curve cuttingLine = Curve.fromLine(line);
		Collection<Curve.IndexedSegment> parts;
		if (nonPeriodic)
		{
			Curve clippedLine = cuttingLine.clipTo(curve, outside);
			if (clippedLine == null)
			{
				return Collections.emptyList();
			}
			// a clipped line consists of straight segments only
			assert !clippedLine.getCurveType().isSetAny(Segment.Type.NON_LINEAR);
			parts = clippedLine.getSegments();
		}
		else
		{
			Bounds2D bounds2D = cuttingLine.getExactBounds();
			Interval lineU = bounds2D.getXInterval();
			Interval lineV = bounds2D.getYInterval();
			// A line lying inside both periods needs no tiling, just as in the non-periodic case.
			if (uPeriod.contains(lineU) && vPeriod.contains(lineV))
			{
				Curve clippedLine = cuttingLine.clipTo(curve, outside);
				if (clippedLine == null)
				{
					return Collections.emptyList();
				}
				// a clipped line consists of straight segments only
				assert !clippedLine.getCurveType().isSetAny(Segment.Type.NON_LINEAR);
				parts = clippedLine.getSegments();
			}
			else
			{
				parts = new LinkedList<>();

				// As in toBoundArea, an axis whose period contains the line's range uses that
				// range itself.
				Interval effectiveU = uPeriod.contains(lineU) ? lineU : uPeriod;
				Interval effectiveV = vPeriod.contains(lineV) ? lineV : vPeriod;

				Rectangle2D.Double r = new Rectangle2D.Double(
						effectiveU.getStart(), effectiveV.getStart(),
						effectiveU.getExtent(), effectiveV.getExtent());
				Curve clipCurve = new Curve(r);

				int uMin;
				int uMax;
				int vMin;
				int vMax;

				// A singular interval has no extent to divide by, so a single tile index 0 is used
				// on that axis.
				if (effectiveU.isSingular())
				{
					uMin = 0;
					uMax = 1;
				}
				else
				{
					uMin = (int) Math.floor((lineU.getStart() - effectiveU.getStart()) / effectiveU.getExtent());
					uMax = (int) Math.ceil((lineU.getEnd() - effectiveU.getStart()) / effectiveU.getExtent());
				}

				if (effectiveV.isSingular())
				{
					vMin = 0;
					vMax = 1;
				}
				else
				{
					vMin = (int) Math.floor((lineV.getStart() - effectiveV.getStart()) / effectiveV.getExtent());
					vMax = (int) Math.ceil((lineV.getEnd() - effectiveV.getStart()) / effectiveV.getExtent());
				}

				for (int i = uMin; i < uMax; ++i)
				{
					for (int j = vMin; j < vMax; ++j)
					{
						Curve translated = cuttingLine.transformed(Transformation2D.createTranslation(-i*effectiveU.getExtent(), -j*effectiveV.getExtent()));
						// With outside false, the shifted line is clipped straight against the
						// curve. With outside true, it is first cut to the base rectangle and the
						// tile is skipped if nothing remains. The assignment inside the condition
						// replaces translated with that cut result.
						if (!outside || (translated = translated.clipTo(clipCurve)) != null)
						{
							Curve clippedLine = translated.clipTo(curve, outside);
							if (clippedLine != null)
							{
								parts.addAll(clippedLine.getSegments());
							}
						}
					}
				}
			}
		}

		// Segments whose start and end coincide within eps map to null instead of a Line2D.
		return Types.map(
				new ArrayList<>(parts.size()),
				parts,
				indexedSegment -> {
					Segment segment = indexedSegment.getSegment();
					return TrafoUtil.equals(segment.getStartPoint(), segment.getEndPoint(), eps)
							? null
							: new Line2D.Double(segment.getStartPoint().toAwtPoint(), segment.getEndPoint().toAwtPoint());
				},
				null
		);
	}

	@NotNull
	@Override
	public Bounds2D getExtent()
	{
		// Bounds of the unfolded contours, not of the folded area.
		return innerConturs.getExactBounds();
	}

	/**
	 * Return the original curve of this tailoring.
	 * The original curve does not take the periodicity of the input parameters into consideration.
	 * @return the original curve. Never null. Note that there may be more than one curve.
	 */
	@NotNull
	public Curve getOriginalCurve()
	{
		return innerConturs;
	}

	/**
	 * The parametric curve which describes the tailoring.
	 *
	 * @return the parametric curve which describes the tailoring. Will not be null.
	 */
	@NotNull
	public Curve getCurve()
	{
		return curve;
	}

	/**
	 * States whether it is deleting everything outside the contour(s) or within the contour(s).
	 *
	 * @return {@code true} if everything outside the contour is deleted.
	 */
	public boolean isOutside()
	{
		return outside;
	}

	/**
	 * Samples each contour segment onto the surface. Points are gathered into one list per closed
	 * contour.
	 */
	@NotNull
	@Override
	public List<List<IPoint3D>> calcBoundaryFitPoints3D(@NotNull NurbsSurface<?, ?, ?> surface, @NotNull FitAccuracy accuracy)
	{
		// Squared 3D tolerance, derived from the diagonal length of the control mesh's bounding
		// box.
		double square = MathUtil.square(accuracy.getEpsilon(surface.getControlMesh().getBounds3D().getExtent().length()));
		Accuracy knotAccuracy = accuracy.getKnotAccuracy();
		// Parameter-space tolerances per direction, used to detect segments too small to
		// subdivide.
		double epsU = knotAccuracy.getEpsilon(surface.getParameterIntervalU().getExtent());
		double epsV = knotAccuracy.getEpsilon(surface.getParameterIntervalV().getExtent());

		List<List<IPoint3D>> returnValue = new LinkedList<>();

		int maxDegree = Math.max(surface.getDegreeU(), surface.getDegreeV());
		// Initial sample count per segment: degrees 3 and 2 give step 6, so t = 1/6, 2/6, ..., 1.
		int step = 2 * maxDegree;
		double interval = 1./step;

		List<IPoint3D> pointList = new LinkedList<>();
		for (Curve.IndexedSegment indexedSegment : innerConturs.getSegments())
		{
			Segment segment = indexedSegment.getSegment();
			IPoint2D pt0 = segment.getStartPoint();
			// The linked list starts at t = 0. insertFitPoints later splices midpoints into it.
			KnotVector.SingleLinkedPoint<IPoint3D> curPoint = new KnotVector.SingleLinkedPoint<IPoint3D>(0, surface.calcPoint3D(pt0));
			KnotVector.SingleLinkedPoint<IPoint3D> head = curPoint;


			Bounds2D exactBounds = segment.getExactBounds();
			boolean smallSegment = exactBounds.getWidth() <= epsU && exactBounds.getHeight() <= epsV;

			// Tiny segments, and linear segments on a surface of degree 1 in both directions,
			// contribute only their end points.
			if (smallSegment || (maxDegree == 1 && segment.getType() == Segment.Type.Linear))
			{
				// The start point is added only when the list is empty. Otherwise the previous
				// segment's last point stands in for it.
				if (pointList.isEmpty())
				{
					pointList.add(curPoint.point);
				}
				pointList.add(surface.calcPoint3D(segment.getEndPoint()));
			}
			else
			{
				for (int i = 1; i <= step; ++i)
				{
					double t = i*interval;
					IPoint2D pt = segment.getPoint(t);
					KnotVector.SingleLinkedPoint<IPoint3D> newPoint = new KnotVector.SingleLinkedPoint<IPoint3D>(t, surface.calcPoint3D(pt));
					// The new point is linked first, so the refinement sees the span from curPoint
					// to newPoint before the walk advances.
					curPoint.next = newPoint;
					insertFitPoints(surface, segment, curPoint, square);
					curPoint = newPoint;
				}
				if (pointList.isEmpty())
				{
					head.consumeAllPoints(pointList::add);
				}
				else
				{
					// Skips the t = 0 point, which the previous segment already supplied.
					assert head.next != null;
					head.next.consumeAllPoints(pointList::add);
				}
			}
			// A Close flag ends the current contour and starts a fresh point list.
			if (indexedSegment.isFlagSet(SegmentFlags.Close))
			{
				returnValue.add(new ArrayList<>(pointList));
				pointList.clear();
			}
		}
		// Points after the last Close flag form a final, unclosed list.
		if (!pointList.isEmpty())
		{
			returnValue.add(new ArrayList<>(pointList));
		}
		return returnValue;
	}

	/**
	 * Add additional fit points
	 *
	 * @param surface the NURBS surface
	 * @param segment the segment to calculate the fit points for
	 * @param point a point of the segment, the maximum parameter range of this point will be checked
	 * @param square the squared allowed distance
	 */
	private static void insertFitPoints(@NotNull NurbsSurface<?,?,?> surface, @NotNull Segment segment, @NotNull KnotVector.SingleLinkedPoint<IPoint3D> point, double square)
	{
		// Recursively bisects the parameter span between point and point.next. Midpoints are
		// spliced into the list until the 3D gap or the deviation is within tolerance.
		KnotVector.SingleLinkedPoint<IPoint3D> nextPoint = point.next;
		if (nextPoint == null)
		{
			return;
		}

		// stop if the neighboring points are close enough
		IVector3D vec = nextPoint.point.minus(point.point);
		if (vec.lengthSquared() <= square)
		{
			return;
		}

		double midParam = (point.uValue + nextPoint.uValue) * 0.5;
		// Stops once halving no longer yields a new double, so the recursion cannot run forever on
		// a span that will not shrink.
		if (midParam != point.uValue && midParam != nextPoint.uValue)
		{
			IPoint2D midControlPoint = segment.getPoint(midParam);
			IPoint3D midPoint = surface.calcPoint3D(midControlPoint.getX(), midControlPoint.getY());
			KnotVector.SingleLinkedPoint<IPoint3D> midKnotPoint = new KnotVector.SingleLinkedPoint<IPoint3D>(midParam, midPoint);
			point.next = midKnotPoint;
			midKnotPoint.next = nextPoint;
			IVector3D vec0 = midPoint.minus(point.point);
			IVector3D vec1 = midPoint.minus(nextPoint.point);
			// vec2 = 2·(mid − chord midpoint), so the test below passes when the midpoint lies
			// within sqrt(square) of the chord. For square 0.01, |vec2| ≤ 0.2 means a deviation ≤
			// 0.1.
			IVector3D vec2 = vec0.plus(vec1);
			if (vec2.lengthSquared() <= square * 4)
			{
				return;
			}
			// point.next is now the midpoint, so this call refines the first half and the next
			// call refines the second half.
			insertFitPoints(surface, segment, point, square);
			insertFitPoints(surface, segment, midKnotPoint, square);
		}
	}

	@NotNull
	@Override
	public SurfaceTailoring transformed(@NotNull Transformation2D trafo)
	{
		if (trafo.isIdentity())
		{
			return this;
		}

		// The result uses the transformed folded area with unbound periods, so it no longer tiles.
		return new ShapeBasedTailoring(GeometryTool.createGeneralShape(area, trafo), Interval.UNBOUND, Interval.UNBOUND, outside);
	}

	@Override
	public boolean clipsToOutside()
	{
		return outside;
	}

	/**
	 * Returns null when the area covers the rectangle and outside is true, or when the rectangle
	 * covers the area's bounds and outside is false. Otherwise it returns either this or a
	 * tailoring whose shape is the area intersected with the rectangle.
	 */
	@Override
	@Nullable
	public SurfaceTailoring restrictedTo(@NotNull Interval inU, @NotNull Interval inV)
	{
		Rectangle2D rect = new Rectangle2D.Double(inU.getStart(), inV.getStart(), inU.getExtent(), inV.getExtent());
		if (this.area.contains(rect))
		{
			return this.outside ? null : this;
		}
		else if (rect.contains(this.area.getBounds2D()))
		{
			return this.outside ? this : null;
		}
		Area clippedArea = new Area(rect);
		clippedArea.intersect(this.area);
		return new ShapeBasedTailoring(clippedArea, Interval.UNBOUND, Interval.UNBOUND, outside);
	}

	/**
	 * Writes a shape element whose attributes are the outside flag and the serialization id and
	 * whose text is the hex-encoded contour bytes. Two elements holding the u and v periods follow
	 * it.
	 */
	@Override
	public void storeInnerXML(@NotNull SimpleXmlWriter xml)
	{
		String serialization = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			serialization = ShapeAnalyzer.writeShape(bytes, innerConturs);
		}
		catch (IOException e)
		{
			// IOException is rethrown unchecked, because the method declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
		xml
				.begin(XML_TAG_SHAPE, XML_ATTR_OUTSIDE, outside, XML_ATTR_SERIALIZATION, serialization)
				.text(ByteIndexable.viewArray(bytes.toByteArray()).toHexString())
				.end();

		// The shape does not contain the intervals, so we have to do that separately
		xml
				.element(XML_ATTR_INTERVAL_U, XML_ATTR_START, uPeriod.getStart(), XML_ATTR_END, uPeriod.getEnd())
		;
		xml
				.element(XML_ATTR_INTERVAL_V, XML_ATTR_START, vPeriod.getStart(), XML_ATTR_END, vPeriod.getEnd())
		;
	}

	/**
	 * Rebuilds a tailoring from the shape, interval_u and interval_v child elements.
	 */
	@NotNull
	public static ShapeBasedTailoring fromInnerXml(@NotNull Element top) throws SAXException
	{
		Element eShape = XmlTool.getSingleChild(top, XML_TAG_SHAPE);
		Element eParamUInterval = XmlTool.getSingleChild(top, XML_ATTR_INTERVAL_U);
		Element eParamVInterval = XmlTool.getSingleChild(top, XML_ATTR_INTERVAL_V);

		boolean outside = XmlTool.getBooleanValue(eShape, XML_ATTR_OUTSIDE);
		String serialization = XmlTool.getValue(eShape, XML_ATTR_SERIALIZATION);
		String shapeString = XmlTool.getContent(top, true);

		Shape shape;
		try
		{
			shape = ShapeAnalyzer.readShape(new ByteArrayInputStream(ByteIndexable.bytesFromHexString(shapeString)), serialization);
		}
		catch (IOException e)
		{
			// A failure to decode the shape is reported as a SAXException that keeps the cause.
			throw new SAXException("Cannot recreate shape!", e);
		}

		Interval uInterval = Interval.create(XmlTool.getDoubleValue(eParamUInterval, XML_ATTR_START), XmlTool.getDoubleValue(eParamUInterval, XML_ATTR_END));
		Interval vInterval = Interval.create(XmlTool.getDoubleValue(eParamVInterval, XML_ATTR_START), XmlTool.getDoubleValue(eParamVInterval, XML_ATTR_END));

		return new ShapeBasedTailoring(shape, uInterval, vInterval, outside);
	}
}
