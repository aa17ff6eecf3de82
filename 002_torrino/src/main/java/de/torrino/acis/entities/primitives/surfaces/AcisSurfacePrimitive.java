/*
 * Provides the behaviour shared by ACIS surface primitives: reading and writing optional U/V
 * parameter bounds, a keyword-driven factory for surface types, property dumps, equality on the
 * bounds, and turning a face's loops into wireframe polylines. read looks up the surface keyword
 * in a lazily filled registry, creates the instance and lets it read its own data. write emits the
 * version-specific tag before the data. collectWireframes relies on hooks (getPointParamMapper,
 * getParameterPolygon, addIsoLines) that return null or do nothing here, so its parametric path
 * only runs for surfaces that supply a mapper.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisReportingException;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.PointParamMapper;
import de.torrino.acis.entities.AcisChainedEntity;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.AcisLoop;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.ApproximatedCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base class of ACIS surface primitives.
 */
public abstract class AcisSurfacePrimitive implements AcisTaggedObject, AcisPrimitive {

  /**
   * Keyword pair for a V direction flag, available to subclasses.
   */
  protected static final AcisBooleanEnum V_DIRECTION_REVERSED_BOOL = new BasicAcisBooleanEnum("forward_v", "reverse_v");
  /**
   * Maps a file keyword to a factory. It is filled on the first read while holding the map's own
   * lock, so concurrent first reads cannot see a partly filled map.
   */
  private static final Map<String, Function0<AcisSurfacePrimitive>> SURFACE_PRIMITIVE_CREATOR_BY_NAME = new HashMap<>();
  private static final Shape[] EMPTY_SHAPE_ARRAY = new Shape[0];

  /**
   * Both bounds stay UNBOUND unless they are read from a file at or above BNDSUR_VERSION.
   */
  private Interval intervalU = Interval.UNBOUND;
  private Interval intervalV = Interval.UNBOUND;

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Older formats have no bounds in the stream, so the fields are reset to UNBOUND rather than
    // keeping values from an earlier read.
    if (reader.getFileFormatVersion() >= BNDSUR_VERSION) {
      intervalU = new BasicAcisInterval(reader);
      intervalV = new BasicAcisInterval(reader);
    } else {
      intervalU = Interval.UNBOUND;
      intervalV = Interval.UNBOUND;
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Nothing is written below BNDSUR_VERSION, matching readDataFrom, so bounds held by this
    // object do not reach such files.
    if (writer.getFileFormatVersion() >= BNDSUR_VERSION) {
      BasicAcisInterval.writeInterval(writer, intervalU);
      BasicAcisInterval.writeInterval(writer, intervalV);
    }
  }

  public Interval getIntervalU() {
    return intervalU;
  }

  public Interval getIntervalV() {
    return intervalV;
  }

  /**
   * These return fresh wrappers on each call; collectWireframes passes them to the clipping step
   * as the parameter rectangle.
   */
  protected ExtendedInterval getExtendedIntervalU() {
    return new BasicExtendedInterval(getIntervalU());
  }

  protected ExtendedInterval getExtendedIntervalV() {
    return new BasicExtendedInterval(getIntervalV());
  }

  /**
   * Subclass hook for drawing iso-parameter lines inside the clipped face shape. It is called only
   * after a non-null shape was produced.
   */
  protected void addIsoLines(@NotNull IndexedWireframeCollection wireframeCollection, @NotNull Shape surfaceFace,
                             @NotNull PointParamMapper pointParamMapper, @NotNull AcColor lineColor) {
  }

  /**
   * Draws a face boundary in parameter space and maps it back to 3D. Each loop in the chain
   * starting at loop becomes one parameter-space polygon: a positive signed area marks it as
   * outer, any other value as a hole. The polygons are clipped against the U/V rectangle and the
   * resulting path is turned back into 3D wires. Without a mapper, or after a ClassCastException,
   * the method falls back to AcisEntity.collectWiresForList with the original loop.
   */
  public void collectWireframes(@Nullable AcisLoop loop, @NotNull IndexedWireframeCollection wireframeCollection,
                                @NotNull AcColor coedgeColor, @NotNull AcColor poicurvColor) {
    PointParamMapper pointParamMapper = getPointParamMapper();
    if (pointParamMapper != null) {
      try {
        List<Shape> positiveLoops = new LinkedList<Shape>();
        List<Shape> negativeLoops = new LinkedList<Shape>();
        List<IPoint3D> currentWire = new LinkedList<IPoint3D>();
        // One ApproximatedCurve collects all coedges of a loop, so the whole loop becomes a single
        // polygon.
        for (AcisLoop anyLoop : AcisChainedEntity.chainAsList(loop)) {
          ApproximatedCurve approximatedCurve = new ApproximatedCurve();
          for (AcisCoedge coedge : anyLoop.getCoedges()) {
            AcisCurve curve = coedge.getEdge().getCurve();
            // Such a polygon is sorted by its own area, separately from the loop polygon. In this
            // base class getParameterPolygon returns null, so these coedges add nothing.
            if (curve == null) {
              // edge without curve: use the parameter polygon
              PolylineShape parameterPolygon = getParameterPolygon(coedge);
              if (parameterPolygon != null) {
                if (parameterPolygon.getArea() > 0) {
                  positiveLoops.add(parameterPolygon);
                } else {
                  negativeLoops.add(parameterPolygon);
                }
              }
            } else {
              AcisCurvePrimitive curvePrimitive = curve.getCurvePrimitive();
              curvePrimitive.addToApproximation(curve, coedge, approximatedCurve, wireframeCollection.getAccuracy());
            }
          }
          // The approximated 3D points are projected into parameter space one by one. An empty
          // approximation, for example a loop whose coedges all lack curves, yields no polygon.
          List<Point3D> polygon = approximatedCurve.getPoints();
          if (!polygon.isEmpty()) {
            PolylineShape paramPolygon = GeometryTool.createPolyline(polygon.size());
            for (final Point3D curvePoint : polygon) {
              paramPolygon.addVertex(pointParamMapper.mapPoint(curvePoint));
            }
            if (paramPolygon.getArea() > 0) {
              positiveLoops.add(paramPolygon);
            } else {
              negativeLoops.add(paramPolygon);
            }
          }
        }
        // If no polygon has positive area, all of them are treated as outer boundaries instead of
        // as holes with nothing to cut from.
        if (positiveLoops.isEmpty() && !negativeLoops.isEmpty()) {
          positiveLoops.addAll(negativeLoops);
          negativeLoops.clear();
        }
        // Clips the outer polygons minus the holes to the surface's extended U/V bounds.
        // Handedness and the accuracy epsilon are passed through to GeometryTool.
        Shape wireShape = GeometryTool.getIntersection(getExtendedIntervalU(), getExtendedIntervalV(),
                positiveLoops.toArray(EMPTY_SHAPE_ARRAY), negativeLoops.toArray(EMPTY_SHAPE_ARRAY),
                pointParamMapper.isRightHandedParametric(), wireframeCollection.getAccuracy().getEpsilon());
        // A null result adds nothing, and the method still returns without using the fallback.
        if (wireShape != null) {
          double[] coords = new double[2];
          currentWire.clear();
          // Flatness used when turning curved path segments into line segments, measured in
          // parameter space.
          final double ISO_FLATNESS = 1e-6;
          for (PathIterator pathIterator = wireShape.getPathIterator(null, ISO_FLATNESS); !pathIterator.isDone(); pathIterator.next()) {
            switch (pathIterator.currentSegment(coords)) {
              // A new subpath starts here; points left over from an unclosed subpath are first
              // emitted as an open wire.
              case PathIterator.SEG_MOVETO:
                if (!currentWire.isEmpty()) {
                  // previous wire not closed
                  wireframeCollection.addLoop(currentWire.toArray(EMPTY_POINT_ARRAY), false, coedgeColor);
                  currentWire.clear();
                }
                currentWire.add(pointParamMapper.mapParametricPoint(coords[0], coords[1]));
                break;
              case PathIterator.SEG_LINETO:
                currentWire.add(pointParamMapper.mapParametricPoint(coords[0], coords[1]));
                break;
              // A close emits the pending points as a closed loop; an empty list, as when a close
              // directly follows another close, emits nothing.
              case PathIterator.SEG_CLOSE:
                if (!currentWire.isEmpty()) {
                  wireframeCollection.addLoop(currentWire.toArray(EMPTY_POINT_ARRAY), true, coedgeColor);
                  currentWire.clear();
                }
                break;
            }
          }
          // A final subpath without a close segment is emitted as an open wire.
          if (!currentWire.isEmpty()) {
            wireframeCollection.addLoop(currentWire.toArray(EMPTY_POINT_ARRAY), false, coedgeColor);
            currentWire.clear();
          }
          addIsoLines(wireframeCollection, wireShape, pointParamMapper, coedgeColor);
        }
        return;
      } catch (ClassCastException e) {
        Debug.warn(e);
      }
    }
    AcisEntity.collectWiresForList(loop, wireframeCollection, coedgeColor, poicurvColor);
  }

  /**
   * Converts this surface to a NURBS surface.
   *
   * @param intervalU the U interval
   * @param intervalV the V interval
   * @return the nurbs surface. May return null if the conversion is not supported
   */
  @Nullable
  public abstract NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval intervalU, @NotNull Interval intervalV);

  /**
   * The base version returns null, so coedges without a curve contribute no polygon unless a
   * subclass overrides this.
   */
  protected PolylineShape getParameterPolygon(@NotNull AcisCoedge coedge) {
    return null; // no default implementation!
  }

  /**
   * Returns the point param mapper for this surface.
   *
   * @return the point param mapper or <code>null</code> if no mapping exists
   */
  public PointParamMapper getPointParamMapper() {
    return null;
  }

  /**
   * Translates this surface in direct modeling.
   *
   * @param dx the x translation
   * @param dy the y translation
   * @param dz the z translation
   */
  public void translateDirect(double dx, double dy, double dz) {
  }

  /**
   * Reads a surface primitive definition from the reader.
   *
   * @param reader the reader
   * @return the surface
   * @throws AcisException on read errors
   */
  @NotNull
  public static AcisSurfacePrimitive read(@NotNull AcisReader reader) throws AcisException {
    // The keyword selects the surface type. For example, "plane" creates a new AcisPlanePrimitive,
    // which then reads its own fields from the stream.
    String primitiveType = reader.readKeyword();

    Function0<AcisSurfacePrimitive> creator;
    synchronized (SURFACE_PRIMITIVE_CREATOR_BY_NAME) {
      if (SURFACE_PRIMITIVE_CREATOR_BY_NAME.isEmpty()) {
        // null_surface hands back a shared instance rather than a new one, and readDataFrom is
        // still called on it.
        SURFACE_PRIMITIVE_CREATOR_BY_NAME.put("null_surface", () -> AcisNullSurfacePrimitive.NULL_SURFACE);
        SURFACE_PRIMITIVE_CREATOR_BY_NAME.put("cone", AcisConePrimitive::new);
        SURFACE_PRIMITIVE_CREATOR_BY_NAME.put("plane", AcisPlanePrimitive::new);
        SURFACE_PRIMITIVE_CREATOR_BY_NAME.put("torus", AcisTorusPrimitive::new);
        SURFACE_PRIMITIVE_CREATOR_BY_NAME.put("sphere", AcisSpherePrimitive::new);
        SURFACE_PRIMITIVE_CREATOR_BY_NAME.put("spline", AcisSplineSurfacePrimitive::new);
      }
      creator = SURFACE_PRIMITIVE_CREATOR_BY_NAME.get(primitiveType);
    }
    // An unknown keyword raises a reporting exception naming it, and nothing more is read from the
    // stream.
    if (creator == null) {
      throw new AcisReportingException(AcisReportingException.ProblemType.UnsupportedSurfacePrimitive, primitiveType);
    } else {
      AcisSurfacePrimitive surface = creator.apply();
      surface.readDataFrom(reader);
      return surface;
    }
  }

  public static void write(@NotNull AcisWriter writer, @NotNull AcisSurfacePrimitive surface) throws AcisException {
    // The tag goes first and the data second, the order read expects.
    writer.writeKeyword(surface.getTag(writer.getFileFormatVersion()));
    surface.writeDataTo(writer);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int version) {
    // Only the tag and, from BNDSUR_VERSION on, the bounds are listed; subclasses append their own
    // entries.
    NamedPropertyList result = new NamedPropertyList(this.getClass(), "Primitive");
    result.add("Tag", getTag(version));
    if (version >= BNDSUR_VERSION) {
      result.add("U Interval", intervalU);
      result.add("V Interval", intervalV);
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisSurfacePrimitive)) return false;
    AcisSurfacePrimitive that = (AcisSurfacePrimitive) o;
    // Equality and hashCode here look only at the bounds; the subclasses shown call super and add
    // their own fields.
    return Objects.equals(intervalU, that.intervalU) && Objects.equals(intervalV, that.intervalV);
  }

  /**
   * Returns true if the two surface primitive define the very same surface,
   * i.e. they are essentially equal, except they may differ in the
   * direct/reverse flag.
   *
   * @param that the other surface primitive
   * @return <code>true</code> if the two surfaces definitions are the same
   */
  public boolean definesSameSurface(@NotNull AcisSurfacePrimitive that) {
    // Compares only the bounds here and, unlike equals, checks neither the runtime type nor any
    // subclass fields.
    return Objects.equals(intervalU, that.intervalU) && Objects.equals(intervalV, that.intervalV);
  }

  @Override
  public int hashCode() {
    return Objects.hash(intervalU, intervalV);
  }
}
