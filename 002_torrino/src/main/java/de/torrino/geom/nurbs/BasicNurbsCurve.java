package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Define a NURBS curve with control points and a knot vector.
 */
public interface BasicNurbsCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> extends NurbsCurve<P, MP, D, PE, DE> {
  /**
   * Transform the curve with a 2D transformation.
   *
   * @param trafo transformation to apply, must not be `null`
   * @return transformed curve
   */
  @Override
  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> transformed(final@NotNull Transformation2D trafo);

  /**
   * Transform the curve with a 3D transformation.
   *
   * @param trafo transformation to apply, must not be `null`
   * @return transformed curve
   */
  @Override
  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> transformed(final@NotNull Transformation3D trafo);

  @Override
  @NotNull
  BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(final@NotNull Transformation3D trafo);

  @Override
  @NotNull
  BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(final@NotNull Transformation3D viewTrafo);

  @Override
  @NotNull
  BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D();

  @Override
  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> performKnotInsertion(final double uBar, final int r);


// --------------------------------------- Basic Curve access methods ---------------------------------------

  /**
   * Return the control points.
   *
   * @return control points
   */
  @NotNull
  Indexable<P> getControlPoints();

  /**
   * Return the number of control points.
   *
   * @return number of control points
   */
  int getNumControlPoints();

  /**
   * Return the Euclidean control points.
   * For Cartesian control points, these are the same points as those returned by {@link #getControlPoints()}.
   * For other control point types, the Euclidean control points are the division of the first coordinates by
   * the last coordinate for each control point.
   *
   * @return list of control points
   */
  @NotNull
  List<PE> getEuclideanControlPoints();

  /**
   * Return the bounds of the control polygon.
   * This is the bounds of all the control points (only for Euclidean control points)
   *
   * @return non-{@code null} control polygon bounds
   */
  @NotNull
  Bounds3D getControlPolygonBounds();

  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> withNonPeriodicKnots();

  /**
   * Create another NURBS curve with adapted knot range.
   *
   * @param start new start
   * @param end   new end (must be greater than or equal to <var>start</var>)
   * @return NURBS curve with indexes <var>i</var> between <var>start</var> and <var>end</var>, unclamped at the new range ends
   */
  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(double start, double end);

  /**
   * Create another NURBS curve with adapted knot range.
   *
   * @param range new interval range
   * @return NURBS curve with indexes <var>i</var> between <var>start</var> and <var>end</var>, unclamped at the new range ends
   */
  @NotNull
  default BasicNurbsCurve<P, MP, D, PE, DE> withAdaptedKnotRange(final@NotNull Interval range) {
    return withAdaptedKnotRange(range.getStart(), range.getEnd());
  }

  @Override
  @NotNull
  default ParametricCurve<P, MP, D, PE, DE> subCurve(final double firstU, final double lastU) {
    // A sub curve is the same curve restricted to the new knot range, so firstU must not exceed
    // lastU.
    return withAdaptedKnotRange(firstU, lastU);
  }

  void addControlPolygonBounds(@NotNull final VariableBounds2D bounds);

  void addControlPolygonBounds(@NotNull final VariableBounds2D bounds, @NotNull final Transformation2D trafo);

  void addControlPolygonBounds(@NotNull final VariableBounds3D bounds);

  void addControlPolygonBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo);

  @Override
  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> reversed();

  /**
   * Both reversed and inverse return a curve of the same type parameters.
   */
  @NotNull
  BasicNurbsCurve<P, MP, D, PE, DE> inverse();

  @Override
  @NotNull
  default Indexable<IPoint3D> viewFitPoints3D(final int segsPerKnotSpan) {
    // The fit points are mapped lazily to 3D points through a view.
    return calcFitPoints(segsPerKnotSpan).view(this.getPointAccess()::toPoint3D);
  }

  @Override
  @NotNull
  default Indexable<IPoint2D> viewFitPoints2D(final int segsPerKnotSpan) {
    return calcFitPoints(segsPerKnotSpan).view(this.getPointAccess()::toPoint2D);
  }

  @NotNull
  default BasicNurbsCurve<P, MP, D, PE, DE> canonized() {
    // Flat curves get the 2D canonized form, all others the 3D one.
    @SuppressWarnings({"unchecked", "rawtypes"})
    final BasicNurbsCurve<P, MP, D, PE, DE> result = this.getPointAccess().isFlat() ?
        new CanonizedNurbsCurve2D(this)
        :
        new CanonizedNurbsCurve3D(this);
    return result;
  }

  /**
   * Clamp the curve at both ends.
   * If the curve already is clamped, just return it,
   * otherwise return an equivalent, <em>clamped</em> curve.
   *
   * @return {@code this} if already clamped, or a clamped curve
   */
  @NotNull
  default BasicNurbsCurve<P, MP, D, PE, DE> clamped() {
    // makeClamped returns null when the curve already is clamped, which is why this is returned
    // unchanged then.
    final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> pair = this.getKnotVector().makeClamped(this.getControlPolygon());
    return pair == null ? this : new ConcreteNurbsCurve<>(pair.first, pair.second);
  }

  /**
   * Clamp the curve at the start.
   * If the curve already is clamped at this end, just return it,
   * otherwise return an equivalent, <em>clamped</em> curve.
   *
   * @return {@code this} if already clamped at the start, or a clamped curve
   */
  @NotNull
  default BasicNurbsCurve<P, MP, D, PE, DE> clampedAtStart() {
    final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> pair = this.getKnotVector().makeClampedAtStart(this.getControlPolygon());
    return pair == null ? this : new ConcreteNurbsCurve<>(pair.first, pair.second);
  }

  /**
   * Clamp the curve at the end.
   * If the curve already is clamped at this end, just return it,
   * otherwise return an equivalent, <em>clamped</em> curve.
   *
   * @return {@code this} if already clamped at the end, or a clamped curve
   */
  @NotNull
  default BasicNurbsCurve<P, MP, D, PE, DE> clampedAtEnd() {
    final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> pair = this.getKnotVector().makeClampedAtEnd(this.getControlPolygon());
    return pair == null ? this : new ConcreteNurbsCurve<>(pair.first, pair.second);
  }

  /**
   * Represent the curve in a sequence of Bezier curves.
   * This will split up the curve at all knots, so generally this operation is only useful for short curves or
   * curves with very few knots.
   *
   * @return sequence of Bezier curves, starting with the one starting at (clamped) curve start,
   * and ending with the one ending at (clamped) curve end.
   * If the curve already is a Bezier curve, a list containing only that Bezier
   * curve is returned.
   */
  @NotNull
  default List<BezierSegment<P, MP, D, PE, DE>> decompose() {
    // A curve that already is a single Bezier is returned as is without splitting.
    if (this.getKnotVector().isBezier()) {
      return Collections.singletonList(new BezierSegment<>(getPointAccess(), getControlPoints()));
    }

    // The loop expects full multiplicity at both ends, so an unclamped curve is clamped first.
    final BasicNurbsCurve<P, MP, D, PE, DE> clamped = this.clamped();
    final ControlPolygon<P, MP, D, PE, DE> cp = clamped.getControlPolygon();
    final KnotVector knotVector = clamped.getKnotVector();

    final PointAccess<P, MP, D, PE, DE> pa = cp.getPointAccess();
    final int p = knotVector.getDegree();
    final double[] U = knotVector.knots;

    final int an = cp.size() - 1;

    final Indexable allCoordinates = pa.getAllCoordinates();

    // a is the index of the first knot of the current Bezier span and b scans forward for its end;
    // both start just past the clamped start knots of multiplicity p+1.
    int a = p;
    int b = p + 1;

    // m is the index of the last knot, one less than the knot count of an+p+2.
    final int m = an + p + 1;
    // Starts empty and is filled from the first p+1 control points below.
    final MP[] bezAlphas = pa.makeMutPointArray(p + 1);    // Bezier point array, size is degree+1 (control points)
    // Holds at most p-1 points, since at most p-1 insertions happen per knot; with degree 1 the
    // array is empty.
    final MP[] nextBezAlphas = pa.makeZeroedMutPointArray(p - 1);  // Temp. Points (size = degree-1)
    final List<BezierSegment<P, MP, D, PE, DE>> result = new LinkedList<>();

    // Init the Bezier points from the first <degree+1> control points:
    for (int i = 0; i <= p; i++) {
      bezAlphas[i] = pa.toMutable(cp.get(i));
    }

    final double[] alphas = new double[p];

    while (b < m) {
      int i = b;
      // Skip over repeated knots so that b ends on the last copy of the knot value; mult then
      // counts how often it occurs.
      while (b < (m - 1) && (U[b + 1] == U[b])) {
        b++;
      }

      final int mult = b - i + 1;
      // A knot of multiplicity p or more already splits the curve, so only lower multiplicities
      // need p - mult insertions to reach full multiplicity.
      if (mult < p) {
        final double numer = U[b] - U[a];    // Numerator of alpha

        // Compute the alphas:
        for (int j = p; j > mult; j--) {
          // Alphas are the knot insertion ratios for the current span, e.g. with U[a]=0, U[b]=1,
          // U[a+j]=2 the alpha is 0.5.
          alphas[j - mult - 1] = numer / (U[a + j] - U[a]);
        }

        final int r = p - mult;
        for (int j = 1; j <= r; j++) {
          final int save = r - j;
          final int s = mult + j;

          // Runs from p down to s so that bezAlphas[k-1] is still the old value when combined into
          // bezAlphas[k].
          for (int k = p; k >= s; k--) {
            final double alpha = alphas[k - s];
            final double oneMinusAlpha = 1.0 - alpha;
            MutableCoordinates.applyBinary((l, r1) -> alpha * l + oneMinusAlpha * r1, allCoordinates, bezAlphas[k], bezAlphas[k], bezAlphas[k - 1]);
          }
          // The last control point after each insertion step becomes a start point of the
          // following Bezier segment, stored at index r-j.
          if (b < m) {   // is this the last knot ?
            nextBezAlphas[save].setFrom(bezAlphas[p]);
          }
        }
      }
      // End of knot insertion loop
      result.add(pa.makeBezier(Indexable.mapArray(pa::toElement, bezAlphas)));

      // Prepare for next step
      if (b < m) {
        // Copies the saved points into the head of the next segment; setFrom keeps the existing
        // mutable objects.
        for (int j = 0; j < nextBezAlphas.length; j++) {
          bezAlphas[j].setFrom(nextBezAlphas[j]); // bring next bezier curves Q to current
        }
        if (b < m - 1) {
          // Only the tail starting at p-nb is refilled from the original control points; the head
          // came from the saved points.
          final int nb = Math.min(mult, p);
          for (int j = p - nb; j <= p; j++) {
            // Index b-p+j maps segment slot j to control point index in the clamped polygon.
            bezAlphas[j] = pa.toMutable(cp.get(b - p + j));
          }
        }
        a = b;
        b = b + 1;
      }
    }

    return result;
  }

  @NotNull
  default BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> flatten() {
    final PointAccess<P, MP, D, PE, DE> pa = this.getPointAccess();

    //noinspection unchecked
    return pa.isFlat() ? (BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D>) this : new ConcreteNurbsCurve<>(this.getKnotVector(), pa.flatten(this.getControlPolygon()), false);
  }

// --------------------------------------- XML methods ---------------------------------------

  String XML_TAG_CURVE = "nurbscurve";

  @Override
  default void storeInnerXml(@NotNull final SimpleXmlWriter out) {
    // Version 1 must match the version checked in fromXmlElement, otherwise stored curves cannot
    // be read back.
    out.begin(XML_TAG_CURVE, "version", 1);
    // The knot vector is written before the control polygon; reading looks up both by tag name.
    this.getKnotVector().storeXml(out);
    this.getControlPolygon().storeXml(out);
    out.end(XML_TAG_CURVE);
  }

  @NotNull
  static BasicNurbsCurve<?, ?, ?, ?, ?> fromXmlElement(@NotNull final Element el) throws SAXException {
    XmlTool.checkTagAndVersion(el, XML_TAG_CURVE, 1);
    final KnotVector knotVector = KnotVector.fromXmlElement(XmlTool.getSingleChild(el, "knotvector"));
    final ControlPolygon<?, ?, ?, ?, ?> cp = ControlPolygon.fromXmlElement(XmlTool.getSingleChild(el, "ctrlpoly"));

    return new ConcreteNurbsCurve<>(knotVector, cp, false);
  }

  @NotNull
  static BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> fromXmlElement3D(@NotNull final Element el) throws SAXException {
    final BasicNurbsCurve<?, ?, ?, ?, ?> curve = fromXmlElement(el);
    // Reading accepts any dimension, so the dimension is checked here before the unchecked cast.
    if (curve.getPointAccess().isFlat()) {
      throw new SAXException("Expected a 3D curve, but got a 2D!");
    }

    //noinspection unchecked
    return (BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D>) curve;
  }

  @NotNull
  static BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> fromXmlElement2D(@NotNull final Element el) throws SAXException {
    final BasicNurbsCurve<?, ?, ?, ?, ?> curve = fromXmlElement(el);
    // Rejects 3D data so that the unchecked cast to 2D point types holds.
    if (!curve.getPointAccess().isFlat()) {
      throw new SAXException("Expected a 2D curve, but got a 3D!");
    }

    //noinspection unchecked
    return (BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D>) curve;
  }
}
