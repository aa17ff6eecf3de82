/*
 * Models a blend curve record that adds one flag to its parent's data and tries several ways to
 * produce a NURBS curve. Reading and writing call the parent first, then handle the flag only when
 * the file version is at least PARCUR_VERSION, which keeps both sides in step. toNurbsCurve tries
 * three sources in order: the parent's approximation, a parametric curve on the surface the flag
 * selects, and finally a support curve mapped onto a blend's support surface. mapCurve does that
 * last step and returns a polyline through fitted points.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBlendSupport;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.AcisVertex;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisBlendSplineSubSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSplineSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSubSurfacePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;

/**
 * A blend subcurve primitive.
 * <p>
 * Tag: {@value #TAG_NAME}, {@value #OLD_TAG_NAME}
 */
public class AcisBlendSubCurvePrimitive extends AcisSubCurvePrimitive {
   /**
    * getTag always returns TAG_NAME, whatever the version; OLD_TAG_NAME is only exposed as a
    * constant.
    */
   public static final String TAG_NAME = "blend_int_cur";
   public static final String OLD_TAG_NAME = "bldcur";

   @Override
   public @NotNull String getTag(int fileFormatVersion) {
      return TAG_NAME;
   }

   /**
    * When true, surface1 and parametricCurve1 are used; when false, surface2 and parametricCurve2.
    * It stays false for files older than PARCUR_VERSION, because it is not read for them.
    */
   private boolean firstSurface;

   @Override
   public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      super.readDataFrom(reader);
      if (reader.getFileFormatVersion() >= PARCUR_VERSION) {
         firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
      }
   }

   @Override
   public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
      super.writeDataTo(writer);
      if (writer.getFileFormatVersion() >= PARCUR_VERSION) {
         writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
      }
   }


   @Override
   public @Nullable NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge edge, @NotNull Interval range, boolean forward) {
      // Each stage runs only if the previous one returned null, and the first non-null result is
      // returned.
      NurbsCurve<?, ?, ?, IPoint3D, IVector3D> result = fromApproximation(forward);
      if (result != null) return result;

      result = fromParametric(firstSurface ? surface1 : surface2, firstSurface ? parametricCurve1 : parametricCurve2, forward);
      if (result != null) return result;

      // The fallback needs the edge's start vertex as a reference point. It also needs a spline
      // surface whose subsurface is a blend spline subsurface with a support curve. If any of
      // these is missing, result stays null.
      if (edge != null) {
         AcisVertex startOfEdge = edge.getStartVertex();
         if (startOfEdge != null) {
            IPoint3D location = startOfEdge.getPoint().getLocation();
            final AcisSurfacePrimitive surf = firstSurface ? surface1 : surface2;
            if (surf instanceof AcisSplineSurfacePrimitive) {
               AcisSubSurfacePrimitive sss = ((AcisSplineSurfacePrimitive) surf).getSubSurfacePrimitive();
               if (sss instanceof AcisBlendSplineSubSurfacePrimitive) {
                  AcisBlendSplineSubSurfacePrimitive bss = (AcisBlendSplineSubSurfacePrimitive) sss;
                  AcisCurvePrimitive supportCurve = bss.getCurvePrimitive();
                  if (supportCurve != null) {
                     NurbsCurve<?, ?, ?, IPoint3D, IVector3D> shape = supportCurve.toNurbsCurve3D(range, forward);
                     result = mapCurve(bss, location, shape);
                     // The mapped polyline is turned into a basic curve whose knots are adapted to
                     // the requested range, so its parameters match the caller's interval.
                     if (result != null)
                        result = result.toBasicCurve().withAdaptedKnotRange(range);
                  }
               }
            }
         }
      }
      return result;
   }

   /**
    * Returns null when the shape is null, when either support surface cannot be converted to
    * NURBS, or when the mapping fails.
    */
   @Nullable
   private NurbsCurve<?, ?, ?, IPoint3D, IVector3D> mapCurve(@NotNull AcisBlendSplineSubSurfacePrimitive bss, @NotNull IPoint3D location, @Nullable NurbsCurve<?, ?, ?, IPoint3D, IVector3D> shape) {
      if (shape == null) return null;
      AcisBlendSupport leftSupport = bss.getLeftSupport();
      AcisBlendSupport rightSupport = bss.getRightSupport();

      NurbsSurface leftSrf = leftSupport.getSurface().toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
      if (leftSrf == null) return null;
      NurbsSurface rightSrf = rightSupport.getSurface().toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND);
      if (rightSrf == null) return null;

      BasicNurbsSurface srf;
      double off;
      // Both supports are converted to basic surfaces so the location can be projected onto each.
      // The left support is chosen only when its projection compares strictly less, so a tie picks
      // the right support and the right offset.
      BasicNurbsSurface ls = leftSrf.toBasicSurface();
      BasicNurbsSurface rs = rightSrf.toBasicSurface();
      // use the support surface which is closer to the location
      if (ls.project(location).compareTo(rs.project(location)) < 0) {
         srf = ls;
         off = bss.getLeftOffset();
      } else {
         srf = rs;
         off = bss.getRightOffset();
      }
      // The shape is mapped onto the chosen surface, shifted by that side's offset, at 1% relative
      // accuracy.
      NurbsCurve mapped = srf.mapCurve(shape.toBasicCurve(), off, Accuracy.relative(0.01));
      if (mapped == null) {
         Debug.error("Blend spline rail curve mapping failed!");
         return null;
      }
      // The mapped curve is sampled into 2D fit points at 1% relative accuracy. Each point is
      // lifted to 3D by evaluating the surface, and the points are joined into a 3D polyline.
      return NurbsCurve.createPolyline3D(Types.map(
            mapped.toBasicCurve().calcFitPoints2D(Accuracy.relative(0.01), Accuracy.relative(0.01)),
            srf::calcPoint3D
      ));
   }

   /**
    * Returns the shared empty collection, so no sub-objects are reported as owned.
    */
   @Override
   public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
      return NO_OWNED_SUB_OBJECTS;
   }

   /**
    * The flag is added to the parent's properties only for versions that actually store it.
    */
   @Override
   public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
      return super.dumpProperties(fileFormatVersion)
            .addIf(fileFormatVersion >= PARCUR_VERSION, "First surface", firstSurface);
   }
}
