/*
 * Maps a 2D parameter curve onto a NURBS surface so that the composition acts as a 3D
 * ParametricCurve. A point at t is found by evaluating the parameter curve and feeding its (u,v)
 * into the surface. Derivatives combine surface partials with the parameter curve's derivatives by
 * the chain rule, computing a separate outgoing value where the parameter derivative jumps.
 * Interval, segment boundaries, periodicity and point status come from the parameter curve, while
 * transformation, reversal and sub-curves rebuild a curve on the transformed or same surface. It
 * writes itself as XML and is read back by fromXmlElement.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A curve on a surface consisting of a {@link NurbsSurface} and a curve
 * with 2D parameters.
 */
public class CurveOnSurface<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> implements ParametricCurve<P, MP, D, IPoint3D, IVector3D> {
   /**
    * Written by storeInnerXml and checked by fromXmlElement, both with version 1.
    */
   public static final String XML_TAG = "curve_on_surface";

   @NotNull
   protected final NurbsSurface<P, MP, D> surface;
   /**
    * Its 2D points are (u,v) parameters of the surface, not positions in space.
    */
   @NotNull
   protected final ParametricCurve<?,?,?,IPoint2D,IVector2D> paramCurve;
   
   public CurveOnSurface(@NotNull NurbsSurface<P, MP, D> surface, @NotNull ParametricCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve) {
      this.surface = surface;
      this.paramCurve = paramCurve;
   }

   @Override
   @NotNull
   public Interval getParameterInterval() {
      return paramCurve.getParameterInterval();
   }

   @Override
   @NotNull
   public P calcPoint(double t) {
      // C(t) = S(c(t)): the parameter curve's point is used as surface coordinates.
      return surface.calcPoint(paramCurve.calcPoint2D(t));
   }

   @Override
   @NotNull
   @SuppressWarnings("unchecked")
   public Derivative<D> calcDerivative1(double t) {
      // First derivative by the chain rule, C' = S_u*u' + S_v*v', with surface partials up to
      // order 1 taken at (u,v); e.g. u' = 2, v' = 0 gives 2*S_u.
      ITuple3<IPoint2D, Derivative<IVector2D>, ?> th = paramCurve.calcPointAndDerivativeEuclid(t);
      IPoint2D tp = th._1();
      NurbsSurface.PointAndDerivatives surfaceDerivatives = surface.calcDerivatives(tp.getX(), tp.getY(), 1);
      // Raw PointAccess is used so the combined derivative can be cast to D without checks.
      PointAccess pointAccess = getPointAccess();
      Derivative<IVector2D> tD = th._2();
      Coordinates du = surfaceDerivatives.getDerivative(1, 0);
      Coordinates dv = surfaceDerivatives.getDerivative(0, 1);
      D r1 = (D) pointAccess.addDerivatives(pointAccess.multDerivative(du, tD.getIncoming().getX()),
                                            pointAccess.multDerivative(dv, tD.getIncoming().getY()));

      // At a jump of the parameter derivative the surface partials stay the same (same point), so
      // only u' and v' change for the outgoing side.
      if (tD.isJumping())
         return Derivative.create(r1,
                                  (D) pointAccess.addDerivatives(pointAccess.multDerivative(du, tD.getOutgoing().getX()),
                                                                 pointAccess.multDerivative(dv, tD.getOutgoing().getY())));
      return Derivative.create(r1);
   }

   @Override
   @NotNull
   @SuppressWarnings("unchecked")
   public Derivative<D> calcDerivative2(double t) {
      // Second derivative needs surface partials up to order 2: C'' = S_uu*u'^2 + 2*S_uv*u'*v' +
      // S_vv*v'^2 + S_u*u'' + S_v*v''.
      ITuple3<IPoint2D, Derivative<IVector2D>, Derivative<IVector2D>> th = paramCurve.calcPointAndDerivativeEuclid(t);
      IPoint2D tp = th._1();
      NurbsSurface.PointAndDerivatives surfaceDerivatives = surface.calcDerivatives(tp.getX(), tp.getY(), 2);
      PointAccess pointAccess = getPointAccess();
      Derivative<IVector2D> tD1 = th._2();
      Derivative<IVector2D> tD2 = th._3();
      Coordinates du = surfaceDerivatives.getDerivative(1, 0);
      Coordinates dv = surfaceDerivatives.getDerivative(0, 1);
      Coordinates duu = surfaceDerivatives.getDerivative(2, 0);
      Coordinates dvv = surfaceDerivatives.getDerivative(0, 2);
      Coordinates duv = surfaceDerivatives.getDerivative(1, 1);
      // Grouped as (S_uu*u'^2 + S_u*u'') + (S_vv*v'^2 + S_v*v'') plus the mixed term 2*S_uv*u'*v'.
      D r2 = (D) pointAccess.addDerivatives(pointAccess.addDerivatives(pointAccess.addDerivatives(pointAccess.multDerivative(duu, MathUtil.square(tD1.getIncoming().getX())),
                                                                                                  pointAccess.multDerivative(du, tD2.getIncoming().getX())),
                                                                       pointAccess.addDerivatives(pointAccess.multDerivative(dvv, MathUtil.square(tD1.getIncoming().getY())),
                                                                                                  pointAccess.multDerivative(dv, tD2.getIncoming().getY()))),
                                            pointAccess.multDerivative(duv, 2 * tD1.getIncoming().getX() * tD1.getIncoming().getY()));

      // A jump in either the first or the second parameter derivative changes the result, so the
      // outgoing side uses outgoing values of both.
      if (tD1.isJumping() || tD2.isJumping())
         // TODO: save some calculation time ...
         return Derivative.create(r2,
                                  (D) pointAccess.addDerivatives(pointAccess.addDerivatives(pointAccess.addDerivatives(pointAccess.multDerivative(duu, MathUtil.square(tD1.getOutgoing().getX())),
                                                                                                                       pointAccess.multDerivative(du, tD2.getOutgoing().getX())),
                                                                                            pointAccess.addDerivatives(pointAccess.multDerivative(dvv, MathUtil.square(tD1.getOutgoing().getY())),
                                                                                                                       pointAccess.multDerivative(dv, tD2.getOutgoing().getY()))),
                                                                 pointAccess.multDerivative(duv, 2 * tD1.getOutgoing().getX() * tD1.getOutgoing().getY())));
      return Derivative.create(r2);
   }

   @Override
   @NotNull
   public PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
      // The derivative and point types therefore are those of the surface.
      return surface.getPointAccess();
   }

   @Override
   @NotNull
   public DoubleIndexable getSegmentBoundaries() {
      // Only the parameter curve's boundaries are used; surface knot lines do not add boundaries
      // here.
      return paramCurve.getSegmentBoundaries();
   }

   /**
    * E.g. parameter complexity 1 and surface degrees 3 and 2 give 3.
    */
   @Override
   public int getSegmentComplexity() {
      // ensure that we cover the complexity of the surface:
      return Math.max(paramCurve.getSegmentComplexity(), Math.max(surface.getDegreeU(), surface.getDegreeV()));
   }

   @Override
   @NotNull
   public Bounds2D getFastBounds2D() {
      // Projects the sampled 3D box to 2D, so it shares its approximation.
      return getFastBounds3D().asBounds2D();
   }

   @Override
   @NotNull
   public Bounds3D getFastBounds3D() {
      // The box only holds sampled curve points, so parts of the curve between samples can lie
      // outside it.
      BoundingBox3D result = new BoundingBox3D();
      // TODO: this is a very hacky way to calculate the bounds:
      // TODO: approximate while working on paramCurve ...

      int cc = getSegmentComplexity();
      DoubleIndexable tBoundaries = getSegmentBoundaries();
      DoubleIndexable tLengths = tBoundaries.deltas();

      result.add(calcPoint3D(tBoundaries.gyt(-1)));
      // Segments are sampled from last to first; the end of segment i is the start of segment i+1,
      // so each segment adds its start and cc-1 inner points.
      for (int i = tLengths.size() - 1; i >= 0; i--) {
         // E.g. a segment of length 1 with cc = 4 gives steps of 0.25 and samples at start, +0.25,
         // +0.5, +0.75.
         double tStep = tLengths.get(i) / cc;
         double tCurrent = tBoundaries.get(i);
         result.add(calcPoint3D(tCurrent));
         for (int j = 1; j < cc; j++) {
            tCurrent += tStep;
            result.add(calcPoint3D(tCurrent));
         }
      }
      return result;
   }

   @Override
   public boolean isPeriodic() {
      return paramCurve.isPeriodic();
   }

   @Override
   public @NotNull ParametricCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull Transformation3D trafo) {
      // Only the surface is transformed; the parameter curve stays valid since it lives in the
      // surface's parameter space.
      return surface.transformed(trafo).paramCurve(paramCurve);
   }

   @Override
   public @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D trafo) {
      return transformed(trafo);
   }

   @Override
   public @NotNull ParametricCurve<P, MP, D, IPoint3D, IVector3D> transformed(@NotNull Transformation2D trafo) {
      // The 2D transformation is lifted to 3D via as3D.
      return transformed(trafo.as3D());
   }

   @Override
   public @NotNull ParametricCurve<P, MP, D, IPoint3D, IVector3D> reversed() {
      // Reversing the parameter curve alone reverses the direction of the composed curve.
      return surface.paramCurve(paramCurve.reversed());
   }

   @Override
   @NotNull
   public Indexable<P> calcFitPoints(@NotNull FitAccuracy fitAccuracy) {
      // The accuracy is applied to the 2D parameter curve, and its points are then mapped through
      // surface::calcPoint, so the 3D deviation is not measured.
      return paramCurve.calcFitPoints2D(fitAccuracy).view(surface::calcPoint);
   }

   @Override
   public boolean isLinear() {
      // Requires both a linear parameter curve and a simple planar surface.
      return paramCurve.isLinear() && surface.isSimplePlanar();
   }

   @Override
   public void storeInnerXml(@NotNull SimpleXmlWriter xmlWriter) {
      xmlWriter.begin(XML_TAG, "version", 1);

      // The surface is stored as its basic form, so reading it back yields a BasicNurbsSurface.
      surface.toBasicSurface().storeXml(xmlWriter);
      paramCurve.storeXml(xmlWriter);

      xmlWriter.end(XML_TAG);
   }

   @NotNull
   public static CurveOnSurface<?, ?, ?> fromXmlElement(@NotNull Element e) throws SAXException {
      // Children are found by tag name, "nurbssurface" and "paramCurve".
      XmlTool.checkTagAndVersion(e, XML_TAG, 1);
      BasicNurbsSurface surface = BasicNurbsSurface.fromXmlElement(XmlTool.getSingleChild(e, "nurbssurface"));
      ParametricCurve<?,?,?,IPoint2D,IVector2D> paramCurve = ParametricCurve.fromXmlElement2D(XmlTool.getSingleChild(e, "paramCurve"));

      return new CurveOnSurface<>(surface, paramCurve);
   }

   @Override
   @NotNull
   public String getXmlReaderMethod() {
      // Names this class and fromXmlElement as text, so renaming either requires changing this
      // string.
      return "de.torrino.geom.nurbs.CurveOnSurface#fromXmlElement";
   }

   @Override
   public boolean isPoint() {
      return paramCurve.isPoint();
   }

   @Override
   @NotNull
   public ParametricCurve<P, MP, D, IPoint3D, IVector3D> subCurve(double tMin, double tMax) {
      // The restriction is applied to the parameter curve; the surface is shared.
      return new CurveOnSurface<>(surface, paramCurve.subCurve(tMin, tMax));
   }

   @Override
   @NotNull
   public BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> toBasicNurbsCurve(@NotNull Accuracy accuracy) {
      // The result is a polyline through fit points, not an exact NURBS of the composition.
      Indexable<IPoint3D> points = calcFitPoints3D(new FitAccuracy(accuracy, FitAccuracy.DEFAULT_KNOT_ACCURACY));
      return NurbsCurve.createPolyline3D(points);
   }

   @Override
   @NotNull
   public Shape toShape(@NotNull Accuracy accuracy) {
      // A relative accuracy becomes absolute using the radius of the sampled 2D bounds, supplied
      // lazily as a lambda.
      Accuracy absolute = accuracy.toAbsolute(() -> getFastBounds2D().getRadius());
      return GeometryTool.createPolyline(calcFitPoints3D(new FitAccuracy(absolute, FitAccuracy.DEFAULT_KNOT_ACCURACY)));
   }

   @NotNull
   public static ParametricCurve<?,?,?,IPoint3D,IVector3D> create(@NotNull NurbsSurface<?,?,?> surface, @NotNull ParametricCurve<?,?,?,IPoint2D,IVector2D> paramCurve) {
      // On a simple planar surface the composition reduces to transforming the 2D curve into 3D,
      // avoiding surface evaluation.
      if (surface.isSimplePlanar())
         return paramCurve.transformed3D(surface.getToAndFromPlanarSurfaceTransformation().second);

      if (paramCurve.isLinear() && surface.getDegreeU() == 1 && surface.getDegreeV() == 1) {
         // TODO: return Polyline...
      }

      //noinspection unchecked
      return new CurveOnSurface(surface, paramCurve);
   }
}
