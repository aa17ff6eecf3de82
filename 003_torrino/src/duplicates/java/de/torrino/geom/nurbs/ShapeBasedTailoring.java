/*
 * Trims a NURBS surface in parameter space with an AWT shape, optionally repeated over finite u
 * and v periods. The constructor folds every periodic copy of the shape into one period tile as an
 * Area and keeps that area's outline as a Curve. isOnSurface tests points against the Area, and
 * clipToSurface clips lines against the outline, tiling lines that span more than one period.
 * calcBoundaryFitPoints3D samples the unfolded original outline onto the surface and refines it
 * recursively through insertFitPoints. The outside flag inverts which side counts as surface in
 * all of these, and transformed and restrictedTo build new non-periodic instances.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.curve.Curve;
import de.torrino.geom.curve.Segment;
import de.torrino.geom.curve.SegmentFlags;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Complex tailoring (trimming) implementation based on
 * {@link Shape} objects in parameter space.
 * For complex eventually periodic shapes (like perforated planes)
 * that can be tiled a single encompassing trimming curve is not suitable.
 */
public class ShapeBasedTailoring implements SurfaceTailoring
{
	/**
	 * Outline of the shape as given, before folding; getExtent and the boundary fit points use it,
	 * not the folded curve.
	 */
	private final Curve originalCurve;
	@NotNull
	private final Interval uPeriod;
	@NotNull
	private final Interval vPeriod;

	/**
	 * True only when both periods are unbound; the area is then the shape itself and clipToSurface
	 * needs no tiling.
	 */
	private final boolean nonPeriodic;
	@NotNull
	private final Area area;
	@NotNull
	private final Curve curve;

	/**
	 * When true the surface is the complement of the area.
	 */
	private final boolean outside;

	/**
	 * Length tolerance for dropping degenerate clipped segments.
	 */
	private final double eps;


	public ShapeBasedTailoring(@NotNull Shape shape, @NotNull Interval uPeriod, @NotNull Interval vPeriod, final boolean outside)
	{
		this.originalCurve = new Curve(shape);
		this.uPeriod = uPeriod;
		this.vPeriod = vPeriod;
		this.nonPeriodic = uPeriod.isUnbound() && vPeriod.isUnbound();
		this.area = toBoundArea(shape, uPeriod, vPeriod);
		this.curve = Curve.fromShape(this.area);
		this.outside = outside;
		// One millionth of the folded outline's largest extent, e.g. an extent of 10 gives 1E-5.
		this.eps = this.curve.getExactBounds().getMaximumExtent() * 1E-6;
	}

	/* *************** implementation *********************************************************** */

	@NotNull
	public static Area toBoundArea(@NotNull Shape shape, @NotNull Interval uInterval, @NotNull Interval vInterval)
	{
		if (uInterval.isUnbound() && vInterval.isUnbound())
		{
			// simple case
			return new Area(shape);
		}

		// the image of the area is the two dimensional space! Convert to a simpler shape ...
		final Bounds2D shapeBounds = GeometryTool.getExactBounds(shape);
		// Invalid bounds yield an empty area before the tile-index divisions below are reached.
		if (!shapeBounds.isValid())
		{
			return new Area();
		}

		final Area shapeArea = new Area(shape);
		Area result = null;

		final Interval xInterval = shapeBounds.getXInterval();
		final Interval yInterval = shapeBounds.getYInterval();

		if (
			uInterval.contains(xInterval) && vInterval.contains(yInterval)
		)
		{
			// shape inside Interval - nothing to to
			result = shapeArea;
		}
		else
		{
			// clip range
			Interval uClip = uInterval.contains(xInterval) ? xInterval : uInterval;
			Interval vClip = vInterval.contains(yInterval) ? yInterval : vInterval;

			Rectangle2D.Double clipRect = new Rectangle2D.Double(
				uClip.getStart(), vClip.getStart(),
				uClip.getExtent(), vClip.getExtent()
			);
			Area clipArea = new Area(clipRect);

			// Tile index range covering the shape, e.g. period [0,1] and shape x-range [-0.5, 2.2]
			// give uStart = -1 and uEnd = 3, i.e. tiles -1, 0, 1, 2.
			int uStart = (int) Math.floor((xInterval.getStart() - uClip.getStart()) / uClip.getExtent());
			int uEnd   = (int) Math.ceil( (xInterval.getEnd()   - uClip.getStart()) / uClip.getExtent());
			int vStart = (int) Math.floor((yInterval.getStart() - vClip.getStart()) / vClip.getExtent());
			int vEnd   = (int) Math.ceil( (yInterval.getEnd()   - vClip.getStart()) / vClip.getExtent());

			for (int u = uStart; u < uEnd; u++)
			{
				for (int v = vStart; v < vEnd; v++)
				{
					// Shifting by the negative tile offset moves that tile's part of the shape
					// onto the base tile; intersecting with the clip rectangle and taking the
					// union over all tiles gives the folded area.
					Area centered = shapeArea.createTransformedArea(
						AffineTransform.getTranslateInstance(-u * uClip.getExtent(), -v * vClip.getExtent())
					);
					centered.intersect(clipArea);
					if (result == null)
					{
						result = new Area(centered);
					}
					else
					{
						result.add(centered);
					}
				}
			}
		}

		// result stays null only when the loops did not run, which gives an empty area.
		return result != null ? result : new Area();
	}


	/* ************* API *********************************************** */

	@Override
	public boolean isOnSurface(final double u, final double v)
	{
		// XOR: with outside false, points inside the area are on the surface; with outside true,
		// points outside it are.
		return this.outside ^ this.area.contains(u, v);
	}

	@Override
	@NotNull
	public List<Line2D> clipToSurface(@NotNull Line2D line)
	{
		// This is a bit messy ...
		// we convert the line into a short Curve
		// ands clip this curve to the internal curve representing the outline of the clip area
		Curve lineCurve = Curve.fromLine(line);
		final Collection<Curve.IndexedSegment> clippedSegments;
		if (this.nonPeriodic)
		{
			// A null result means no part of the line lies on the surface.
			final Curve clippedCurve = lineCurve.clipTo(this.curve, this.outside);
			if (clippedCurve == null)
			{
				return Collections.emptyList();
			}

			// Only linear segments may come back, since each one becomes a Line2D below.
			assert !clippedCurve.getCurveType().isSetAny(Segment.Type.Quadratic, Segment.Type.Cubic);
			clippedSegments = clippedCurve.getSegments();
		}
		else
		{
			final Bounds2D shapeBounds = lineCurve.getExactBounds();
			final Interval xInterval = shapeBounds.getXInterval();
			final Interval yInterval = shapeBounds.getYInterval();

			if (this.uPeriod.contains(xInterval) && this.vPeriod.contains(yInterval))
			{
				// short distance on one tile - simple case, see above ...
				final Curve clippedCurve = lineCurve.clipTo(this.curve, this.outside);
				if (clippedCurve == null)
				{
					return Collections.emptyList();
				}

				assert !clippedCurve.getCurveType().isSetAny(Segment.Type.Quadratic, Segment.Type.Cubic);
				clippedSegments = clippedCurve.getSegments();
			}
			else
			{
				// we must crop the Line to all bounding boxes that it intersects
				clippedSegments = new LinkedList<>();

				// essentially get minimal bounding box
				final Interval xClip = this.uPeriod.contains(xInterval) ? xInterval : this.uPeriod;
				final Interval yClip = this.vPeriod.contains(yInterval) ? yInterval : this.vPeriod;

				// create tile curves and clip against it
				Rectangle2D rect = new Rectangle2D.Double(xClip.getStart(), yClip.getStart(), xClip.getExtent(), yClip.getExtent());
				Curve rectCurve = new Curve(rect);

				int uStart, uEnd;
				// A singular clip interval has zero extent and would divide by zero, so that axis
				// gets the single index 0.
				if (xClip.isSingular())
				{
					uStart = 0;
					uEnd = 1;
				}
				else
				{
					uStart = (int) Math.floor((xInterval.getStart() - xClip.getStart()) / xClip.getExtent());
					uEnd   = (int) Math.ceil( (xInterval.getEnd() - xClip.getStart()) / xClip.getExtent());

				}

				int vStart, vEnd;
				if (yClip.isSingular())
				{
					vStart = 0;
					vEnd = 1;
				}
				else
				{
					vStart = (int) Math.floor((yInterval.getStart() - yClip.getStart()) / yClip.getExtent());
					vEnd   = (int) Math.ceil( (yInterval.getEnd() - yClip.getStart()) / yClip.getExtent());
				}

				// Each tile index translates the line back onto the base tile before clipping.
				for (int uIndex = uStart; uIndex < uEnd; uIndex++)
				{
					for (int vIndex = vStart; vIndex < vEnd; vIndex++)
					{
						Curve composed = lineCurve.transformed(Transformation2D.createTranslation(
							-uIndex * xClip.getExtent(),
							-vIndex * yClip.getExtent()
						));
						// For outside trimming the complement reaches beyond the tile, so the line
						// is first cut to the tile rectangle; tiles it misses are skipped.
						if (this.outside)
						{
							composed = composed.clipTo(rectCurve);
							if (composed == null)
							{
								continue;
							}
						}

						// clip against shape curve
						Curve parsCurve = composed.clipTo(this.curve, this.outside);

						if (parsCurve != null)
						{
							clippedSegments.addAll(parsCurve.getSegments());
						}
					}
				}
			}
		}

		// now convert clipped lines

		return Types.map(
			new ArrayList<>(clippedSegments.size()),
			clippedSegments,
			clipped -> {
				Segment seg = clipped.getSegment();
				// Segments whose endpoints coincide within eps are mapped to null instead of
				// becoming zero-length lines.
				if (TrafoUtil.equals(seg.getStartPoint(), seg.getEndPoint(), this.eps))
				{
					// too short - that hurts
					return null;
				}
				return new Line2D.Double(seg.getStartPoint().toAwtPoint(), seg.getEndPoint().toAwtPoint());
			},
			null
		);
	}

	@Override
	@NotNull
	public Bounds2D getExtent()
	{
		return this.originalCurve.getExactBounds();
	}

	@NotNull
	public Curve getOriginalCurve()
	{
		return originalCurve;
	}

	@NotNull
	public Curve getCurve()
	{
		return this.curve;
	}

	public boolean isOutside()
	{
		return outside;
	}

	@Override
	@NotNull
	public List<List<IPoint3D>> calcBoundaryFitPoints3D(
		@NotNull NurbsSurface<?, ?, ?> nurbsSurface,
		@NotNull Accuracy interpolationAccuracy,
		@NotNull Accuracy parameterAccuracy
	)
	{
		// Squared 3D tolerance scaled by the diagonal of the control mesh bounds, so comparisons
		// can use squared lengths.
		final double squareEps = MathUtil.square(
			interpolationAccuracy.getEpsilon(nurbsSurface.getControlMesh().getBounds3D().getExtent().length())
		);
		// Parameter tolerances are scaled to each parameter range.
		final double uEps = parameterAccuracy.getEpsilon(nurbsSurface.getParameterIntervalU().getExtent());
		final double vEps = parameterAccuracy.getEpsilon(nurbsSurface.getParameterIntervalV().getExtent());

		final List<List<IPoint3D>> result = new LinkedList<>();
		final int degree = Math.max(nurbsSurface.getDegreeU(), nurbsSurface.getDegreeV());
		// Initial sampling of each segment, e.g. maximum degree 3 gives 6 slices of 1/6.
		final int slices = 2 * degree;
		final double delta = 1 / (double) slices;
		// Points of the current subpath; it is emitted and cleared at each Close flag.
		final LinkedList<IPoint3D> boundaryPointList = new LinkedList<>();

		for (Curve.IndexedSegment indexedSegment: this.originalCurve.getSegments())
		{
			final Segment sourceSegment = indexedSegment.getSegment();
			from:
			{
				boolean straightLine;
				KnotVector.LinkedPoint<IPoint3D> fromPoint;

				// Later segments start from the last stored point, so joints are not computed
				// twice.
				if (boundaryPointList.isEmpty())
				{
					fromPoint = new KnotVector.LinkedPoint<> (0.0, nurbsSurface.calcPoint3D(sourceSegment.getStartPoint()));
				}
				else
				{
					// start by adapting the existing fromPoint
					fromPoint = new KnotVector.LinkedPoint<>(0.0, boundaryPointList.getLast());
				}

				final Bounds2D curveBounds = sourceSegment.getExactBounds();
				// check for very small curves and for linear curves
				straightLine = curveBounds.getWidth() <= uEps && curveBounds.getHeight() <= vEps || (degree == 1 && sourceSegment.getType() == Segment.Type.Linear);

				if (straightLine)
				{
					if (boundaryPointList.isEmpty())
					{
						boundaryPointList.add(fromPoint.point);
					}
					boundaryPointList.add(nurbsSurface.calcPoint3D(sourceSegment.getEndPoint()));
					break from;
				}

				KnotVector.LinkedPoint<IPoint3D> lastPoint = fromPoint;

				// Each new slice node is linked after lastPoint and the gap is refined before
				// moving on; refinement inserts nodes between the two, so lastPoint = node skips
				// past them.
				for (int i = 1; i <= slices; i++)
				{
					double factor = i * delta;
					IPoint2D current = sourceSegment.getPoint(factor);
					KnotVector.LinkedPoint<IPoint3D> node = new KnotVector.LinkedPoint<>(factor, nurbsSurface.calcPoint3D(current));

					lastPoint.next = node;

					insertFitPoints(nurbsSurface, sourceSegment, lastPoint, squareEps);

					lastPoint = node;
				}

				if (boundaryPointList.isEmpty())
				{
					fromPoint.consumeAllPoints(boundaryPointList::add);
				}
				else
				{
					// skip first
					KnotVector.LinkedPoint<IPoint3D> node = fromPoint.next;
					assert node != null;
					node.consumeAllPoints(boundaryPointList::add);
				}
			}
			// A Close flag ends the subpath: a copy is stored and the accumulator reset.
			if (indexedSegment.isFlagSet(SegmentFlags.Close))
			{
				// close last curve
				result.add(new ArrayList<>(boundaryPointList));
				boundaryPointList.clear();
			}
		}

		// A trailing subpath without Close is emitted as well.
		if (!boundaryPointList.isEmpty())
		{
			result.add(new ArrayList<>(boundaryPointList));
		}

		return result;
	}

	/**
	 * Recursive calculation of fit points (cloud points) for the boundary curves
	 */
	private static void insertFitPoints(
		@NotNull NurbsSurface<?,?,?> surface,
		@NotNull Segment segment,
		@NotNull KnotVector.LinkedPoint<IPoint3D> fromPoint,
		final double squareEps
	)
	{
		KnotVector.LinkedPoint<IPoint3D> nextPoint = fromPoint.next;
		if (nextPoint == null)
		{
			return;
		}

		// Recursion ends once the chord is within tolerance.
		if (nextPoint.point.minus(fromPoint.point).lengthSquared() <= squareEps)
		{
			// the points are very near each other - do nothing
			return;
		}

		// Midpoint in segment parameter, linked between the two nodes.
		final double p = (fromPoint.uValue + nextPoint.uValue) / 2.0;
		IPoint2D pp = segment.getPoint(p);
		IPoint3D point3D = surface.calcPoint3D(pp.getX(), pp.getY());
		KnotVector.LinkedPoint<IPoint3D> node = new KnotVector.LinkedPoint<>(p, point3D);

		fromPoint.next = node;
		node.next = nextPoint;

		// (m - a) + (m - b) = 2(m - (a + b)/2), so this tests whether the midpoint's deviation
		// from the chord centre is at most the tolerance, as the length is compared against 4 *
		// squareEps.
		if (point3D
			.minus(fromPoint.point)
			.plus(point3D.minus(nextPoint.point))
			.lengthSquared() <= 4 * squareEps
		)
		{
			// the "crease" - given by three extension points - is very small - do nothing
			return;
		}

		// recursive calls to refine this point list ...
		insertFitPoints(surface, segment, fromPoint, squareEps);
		insertFitPoints(surface, segment, node, squareEps);
	}

	@Override
	@NotNull
	public SurfaceTailoring transformed(@NotNull Transformation2D trafo)
	{
		if (trafo.isIdentity())
		{
			return this;
		}

		// The folded area is transformed and the new instance has unbound periods, so it is
		// non-periodic.
		return new ShapeBasedTailoring(
			GeometryTool.createGeneralShape(this.area, trafo),
			Interval.UNBOUND, Interval.UNBOUND,
			this.outside
		);
	}

	@Override
	public boolean clipsToOutside()
	{
		return this.outside;
	}

	@Override
	@Nullable
	public SurfaceTailoring restrictedTo(@NotNull Interval newUInterval, @NotNull Interval newVInterval)
	{
		Rectangle2D rect = new Rectangle2D.Double(newUInterval.getStart(), newVInterval.getStart(), newUInterval.getExtent(), newVInterval.getExtent());
		// The trimmed region covers the whole rectangle: inside trimming changes nothing and
		// outside trimming removes everything.
		if (this.area.contains(rect))
		{
			// trafo inside restricted domain
			return this.outside ? null : this;
		}
		else
		{
			// The rectangle holds the whole region: outside trimming stays as it is and inside
			// trimming removes everything.
			if (rect.contains(this.area.getBounds2D()))
			{
				// no trafo overlapping restricted domain
				return this.outside ? this : null;
			}
		}

		// we have to clip the area. create one that has the bounds of the new restricted area
		// usually this is broader than necessary
		Area result = new Area(rect);
		// Otherwise only the intersection is kept, as a new non-periodic instance.
		result.intersect(this.area);

		return new ShapeBasedTailoring(result, Interval.UNBOUND, Interval.UNBOUND, this.outside);
	}
}
