/*
 * Holds a curve-on-surface record: a list of partial curves, plus an overall curve, an optional
 * spline approximation and a trailing integer. Each partial curve pairs a 3D curve with optional
 * surfaces and 2D parameter curves. Reading and writing branch on the file format version at the
 * same points and in the same order, so what readDataFrom consumes matches what writeDataTo emits
 * for that version. Before VERSION_21200 no part count is stored and exactly one part is assumed.
 * getOwnedPrimitives and dumpProperties expose the parts with "Part n: " prefixes, numbered from
 * 1.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.ImmutablePoint2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A curve on surface. Represents 3D curve and UV curve on surface.
 */
public class AcisCurveOnSurface implements AcisObject, AcisSubObject {

   /**
    * From this format version on, each part stores its own version, a first surface, a first
    * parameter curve and a flag, and the record stores the trailing integer.
    */
   private static final int VERSION2_VERSION = AcisTool.PORTMANTEAU(215, 0);
   /**
    * This is compared with each part's stored data major version, not with the file version. At or
    * above it, a part stores two point lists; below it, four plain doubles.
    */
   private static final int ADDITIONAL_POINTS_MAJOR = 212;

   /**
    * Reads num pairs of doubles as 2D points, x before y. A negative count aborts and zero gives
    * an empty list; for example, num 2 consumes four doubles.
    */
   @NotNull
   private static List<IPoint2D> readPoints(@NotNull AcisReader reader, int num) throws AcisException {
      if (num < 0) {
         throw new AcisException("Invalid number of points: " + num);
      }
      List<IPoint2D> result = new ArrayList<>();
      int i = 0;
      while (i++ < num) {
         result.add(new ImmutablePoint2D(reader.readDouble(), reader.readDouble()));
      }
      return result;
   }

   /**
    * Writes only the coordinates; the caller writes the counts first, as readPoints receives its
    * count in advance.
    */
   private static void writePoints(@NotNull AcisWriter writer, @NotNull List<IPoint2D> points) {
      for (IPoint2D point : points) {
         writer.writeDouble(point.getX());
         writer.writeDouble(point.getY());
      }
   }

   /**
    * One entry per stored part; null until readDataFrom runs.
    */
   private List<PartialCurve> partialCurves;

   protected AcisCurvePrimitive curve;
   private AcisSpline3DCurvePrimitive approx;
   private int unknown5;


   @Override
   public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      // Older files carry no count, so exactly one part is read.
      int num = reader.getFileFormatVersion() >= VERSION_21200 ? reader.readInt() : 1;
      if (num < 0) {
         throw new AcisException("Invalid number of partial curves: " + num);
      }
      partialCurves = new ArrayList<>();

      for (int i = 0; i < num; ++i) {
         partialCurves.add(new PartialCurve(reader));
      }

      if (reader.getFileFormatVersion() >= VERSION_21200) {
         curve = AcisCurvePrimitive.read(reader);
         int v = reader.readInt();
         // A nonzero value marks an approximation as present. Its data is read through
         // readBasicDataFrom rather than AcisCurvePrimitive.read.
         if (v != 0) {
            approx = new AcisSpline3DCurvePrimitive();
            approx.readBasicDataFrom(reader);
         }
         if (reader.getFileFormatVersion() >= VERSION2_VERSION) {
            unknown5 = reader.readInt();
         }
      }
   }

   @Override
   public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
      // Older versions have no slot for the count. Anything other than exactly one part cannot be
      // represented, so it is rejected before any part is written.
      if (writer.getFileFormatVersion() >= VERSION_21200) {
         writer.writeInt(partialCurves.size());
      } else {
         if (partialCurves.size() != 1) {
            throw new AcisException("Cannot write multiple partial curves for curve on surface: target version too old!");
         }
      }

      for (PartialCurve part : partialCurves) {
         part.writeDataTo(writer);
      }

      if (writer.getFileFormatVersion() >= VERSION_21200) {
         AcisCurvePrimitive.write(writer, curve);
         // The 1 or 0 marker mirrors the nonzero test in readDataFrom.
         if (approx != null) {
            writer.writeInt(1);
            approx.writeBasicDataTo(writer);
         } else {
            writer.writeInt(0);
         }
         if (writer.getFileFormatVersion() >= VERSION2_VERSION) {
            writer.writeInt(unknown5);
         }
      }
   }

   /**
    * Each part's underlying curve is always listed, and its other members only when non-null; the
    * overall curve and approximation come after. For example, two parts give names starting "Part
    * 1: " and "Part 2: ".
    */
   @Override
   public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
      Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();

      for (int i = 0; i < partialCurves.size(); ++i) {
         PartialCurve part = partialCurves.get(i);
         String prefix = String.format("Part %d: ", i + 1);
         result.add(NamedReference.make(prefix + "Underlying Curve ", part.underlyingCurve));
         if (part.underlyingSurface != null)
            result.add(NamedReference.make(prefix + "Underlying Surface", part.underlyingSurface));
         if (part.surface1 != null)
            result.add(NamedReference.make(prefix + "Surface 1", part.surface1));
         if (part.parameterCurve1 != null)
            result.add(NamedReference.make(prefix + "Parameter Curve 1", part.parameterCurve1));
         if (part.parameterCurve2 != null)
            result.add(NamedReference.make(prefix + "Parameter Curve 2", part.parameterCurve2));
      }

      if (curve != null) result.add(NamedReference.make("Curve", curve));
      if (approx != null) result.add(NamedReference.make("Approximation", approx));

      return result;
   }

   @Override
   public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
      return NO_OWNED_SUB_OBJECTS;
   }

   @Override
   public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
      // The part count is shown only from VERSION_21200, where it is stored, and the trailing
      // integer only from VERSION2_VERSION.
      NamedPropertyList l = new NamedPropertyList(getClass(), "<curve-on-surface>");

      if (fileFormatVersion >= VERSION_21200) {
         l.add("# partial curves", partialCurves.size());
      }
      for (int i = 0; i < partialCurves.size(); ++i) {
         PartialCurve part = partialCurves.get(i);
         part.dumpProperties(l, fileFormatVersion, String.format("Part %d: ", i + 1));
      }

      if (fileFormatVersion >= VERSION2_VERSION) {
         l.add("Unknown 5", unknown5);
      }
      return l;
   }

   /**
    * One segment of the curve on surface. readDataFrom sets the fields, and writeDataTo writes
    * them back in the same order.
    */
   public static class PartialCurve {
      private AcisCurvePrimitive underlyingCurve;
      protected AcisSurfacePrimitive underlyingSurface;
      private AcisSpline2DCurvePrimitive parameterCurve2;
      private AcisSurfacePrimitive surface1;
      private AcisSpline2DCurvePrimitive parameterCurve1;

      /**
       * Start and end parameters, stored after the point-list or four-double block.
       */
      private double curveStartParam, curveEndParam;

      private boolean flag1;
      private int version;
      private int dataVersionMajor;


      private List<IPoint2D> additionalPoints1, additionalPoints2;
      private double unknown1, unknown2, unknown3, unknown4;

      PartialCurve(@NotNull AcisReader reader) throws AcisException {
         readDataFrom(reader);
      }

      public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
         if (reader.getFileFormatVersion() >= VERSION2_VERSION) {
            version = reader.readInt();
         }

         // The underlying curve is read for every file version.
         underlyingCurve = AcisCurvePrimitive.read(reader);

         if (reader.getFileFormatVersion() >= VERSION_21200) {
            if (reader.getFileFormatVersion() >= VERSION2_VERSION) {
               surface1 = AcisSurfacePrimitive.read(reader);

               parameterCurve1 = new AcisSpline2DCurvePrimitive();
               parameterCurve1.readBasicDataFrom(reader);

               flag1 = reader.readBool(AcisBooleanEnum.BOOL);
            }

            // This value, read from the stream, chooses the layout of the next block.
            dataVersionMajor = reader.readInt();
            if (dataVersionMajor >= ADDITIONAL_POINTS_MAJOR) {
               // Both counts come before both point lists. For example, counts 3 and 1 are
               // followed by eight doubles: three points, then one.
               int n1 = reader.readInt();
               int n2 = reader.readInt();
               additionalPoints1 = readPoints(reader, n1);
               additionalPoints2 = readPoints(reader, n2);
            } else {
               unknown1 = reader.readDouble();
               unknown2 = reader.readDouble();
               unknown3 = reader.readDouble();
               unknown4 = reader.readDouble();
            }

            curveStartParam = reader.readDouble();
            curveEndParam = reader.readDouble();

            // Newer files store the presence marker as a boolean; older ones store an int where
            // nonzero means present.
            final boolean hasProSurf = reader.getFileFormatVersion() >= VERSION2_VERSION ? reader.readBool(AcisBooleanEnum.BOOL) : reader.readInt() != 0;
            if (hasProSurf) {
               underlyingSurface = AcisSurfacePrimitive.read(reader);
               parameterCurve2 = new AcisSpline2DCurvePrimitive();
               parameterCurve2.readBasicDataFrom(reader);
            }
         }
      }

      public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
         if (writer.getFileFormatVersion() >= VERSION2_VERSION) {
            writer.writeInt(version);
         }

         AcisCurvePrimitive.write(writer, underlyingCurve);

         if (writer.getFileFormatVersion() >= VERSION_21200) {
            if (writer.getFileFormatVersion() >= VERSION2_VERSION) {
               // Surface, parameter curve and flag are written in the order readDataFrom reads
               // them.
               AcisSurfacePrimitive.write(writer, surface1);
               parameterCurve1.writeBasicDataTo(writer);
               writer.writeBool(AcisBooleanEnum.BOOL, flag1);
            }

            writer.writeInt(dataVersionMajor);
            if (dataVersionMajor >= ADDITIONAL_POINTS_MAJOR) {
               writer.writeInt(additionalPoints1.size());
               writer.writeInt(additionalPoints2.size());
               writePoints(writer, additionalPoints1);
               writePoints(writer, additionalPoints2);
            } else {
               writer.writeDouble(unknown1);
               writer.writeDouble(unknown2);
               writer.writeDouble(unknown3);
               writer.writeDouble(unknown4);
            }

            writer.writeDouble(curveStartParam);
            writer.writeDouble(curveEndParam);

            // The optional surface and second parameter curve are written only when both are
            // present, mirroring the marker the reader tests before reading both.
            final boolean hasProSurf = underlyingSurface != null && parameterCurve2 != null;
            if (writer.getFileFormatVersion() >= VERSION2_VERSION) {
               writer.writeBool(AcisBooleanEnum.BOOL, hasProSurf);
            } else {
               writer.writeInt(hasProSurf ? 1 : 0);
            }

            if (hasProSurf) {
               AcisSurfacePrimitive.write(writer, underlyingSurface);
               parameterCurve2.writeBasicDataTo(writer);
            }
         }
      }

      /**
       * Adds prefixed entries for the scalar fields the given version stores. The surfaces and
       * curves are exposed through getOwnedPrimitives instead.
       */
      public void dumpProperties(@NotNull NamedPropertyList l, int fileFormatVersion, @NotNull String prefix) {
         if (fileFormatVersion >= VERSION2_VERSION) {
            l.add(prefix + "Version 2", version);
         }

         if (fileFormatVersion >= VERSION_21200) {
            if (fileFormatVersion >= VERSION2_VERSION) {
               l.add(prefix + "Flag 1", flag1);
            }

            l.add(prefix + "Data Version Major", dataVersionMajor);
            if (dataVersionMajor >= ADDITIONAL_POINTS_MAJOR) {
               l.add(prefix + "Additional Points 1", additionalPoints1);
               l.add(prefix + "Additional Points 2", additionalPoints2);
            } else {
               l.add(prefix + "Unknown 1", unknown1);
               l.add(prefix + "Unknown 2", unknown2);
               l.add(prefix + "Unknown 3", unknown3);
               l.add(prefix + "Unknown 4", unknown4);
            }

            l.add(prefix + "Curve Start Parameter", curveStartParam);
            l.add(prefix + "Curve End Parameter", curveEndParam);

         }
      }
   }
}
