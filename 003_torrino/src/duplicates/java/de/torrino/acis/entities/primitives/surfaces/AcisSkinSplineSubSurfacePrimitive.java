/*
 * Models a skinned sub-surface built from a list of skin curves, optional path curves and three
 * option flags. The stream order is the flags (from ARCWISE_SKIN_VERSION), a count plus the skin
 * curves, a count plus the path curves (from LOFT_LAW_VERSION), and finally the parent's block.
 * Reading and writing keep this order. The skin curves are reported as owned sub-objects and the
 * path curves as owned primitives.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSkinCurveOnSurface;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AcisSkinSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
  public final static String TAG_NAME = "skin_spl_sur";
  public final static String OLD_TAG_NAME = "skinsur";

  /**
   * These two-token boolean encodings are used by readBool and writeBool for the arc-length and
   * perpendicular flags.
   */
  private final static AcisBooleanEnum ARC_LENGTH = new BasicAcisBooleanEnum("ISO", "ARC");
  private final static AcisBooleanEnum PERP_OPTION = new BasicAcisBooleanEnum("SKIN", "PERPENDICULAR");

  private boolean skin2p1Surface;
  private boolean arcLengthParametrization;
  private boolean perpendicularOption;
  private List<AcisSkinCurveOnSurface> skinCurves;
  private List<AcisCurvePrimitive> pathCurves;


  @Override
  public int getDefaultDataVersion(@NotNull AcisReader reader) {
    return DEFAULT_DATA_VERSION;
  }

  @Override
  @NotNull
  public String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Older files lack the three flags, so they keep their current values, which are false on a
    // new object.
    if (reader.getFileFormatVersion()>=ARCWISE_SKIN_VERSION) {
      skin2p1Surface = reader.readBool(AcisBooleanEnum.LONG_BOOL);
      arcLengthParametrization = reader.readBool(ARC_LENGTH);
      perpendicularOption = reader.readBool(PERP_OPTION);
    }

    // The count comes before the curves. A count of zero or less leaves skinCurves empty.
    int skinCurveCount = reader.readInt();
    skinCurves = new ArrayList<AcisSkinCurveOnSurface>();
    for (int i = 0; i<skinCurveCount; i++) {
      // Each skin curve reads its own data directly rather than through AcisCurvePrimitive.read.
      AcisSkinCurveOnSurface skinCurve = new AcisSkinCurveOnSurface();
      skinCurve.readDataFrom(reader);
      skinCurves.add(skinCurve);
    }

    // Before LOFT_LAW_VERSION pathCurves stays null. Writing at a newer version then writes a
    // count of 0, and getOwnedPrimitives checks for null.
    if (reader.getFileFormatVersion()>=LOFT_LAW_VERSION) {
      int pathCurveCount = reader.readInt();
      pathCurves = new ArrayList<AcisCurvePrimitive>();
      for (int i = 0; i<pathCurveCount; i++)
        pathCurves.add(AcisCurvePrimitive.read(reader));
    }

    // The parent's data comes last, matching the super call at the end of writeSubSurfaceDataTo.
    super.readSubSurfaceDataFrom(reader);
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    if (writer.getFileFormatVersion()>=ARCWISE_SKIN_VERSION) {
      writer.writeBool(AcisBooleanEnum.LONG_BOOL, skin2p1Surface);
      writer.writeBool(ARC_LENGTH, arcLengthParametrization);
      writer.writeBool(PERP_OPTION, perpendicularOption);
    }

    writer.writeInt(skinCurves.size());
    for (AcisSkinCurveOnSurface skinCurve : skinCurves)
      skinCurve.writeDataTo(writer);

    if (writer.getFileFormatVersion()>=LOFT_LAW_VERSION) {
      writer.writeInt(pathCurves==null ? 0 : pathCurves.size());
      if (pathCurves!=null)
        for (AcisCurvePrimitive curve : pathCurves)
          AcisCurvePrimitive.write(writer, curve);
    }

    super.writeSubSurfaceDataTo(writer);
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // Each path curve is named by its index, for example "Path Curve #0".
    if (pathCurves==null) return NO_OWNED_PRIMITIVES;
    else {
      Collection<NamedReference<AcisPrimitive>> result =
        new ArrayList<NamedReference<AcisPrimitive>>(pathCurves.size());
      for (int i=0; i<pathCurves.size(); i++)
        result.add(
          (NamedReference<AcisPrimitive>) (NamedReference<?>)
          NamedReference.make("Path Curve #"+i, (AcisPrimitive)pathCurves.get(i)));
      return result;
    }
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    // The skin curves are appended to the parent's collection, after its entries, under the names
    // "Skin Curve 0", "Skin Curve 1" and so on.
    final Collection<NamedReference<AcisSubObject>> result = super.getOwnedSubObjects();

    int i = 0;
    for (AcisSkinCurveOnSurface skinCurve : skinCurves)
      result.add(NamedReference.make(String.format("Skin Curve %d", i++), (AcisSubObject)skinCurve));

    return result;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList result = super.dumpProperties(version);

    // Only the flags are dumped. The curves are exposed through the owned-primitive and sub-object
    // lists instead.
    if (version>=ARCWISE_SKIN_VERSION) {
      result.add("Skin 2P1 Surface", skin2p1Surface);
      result.add("Use Arc Length", arcLengthParametrization);
      result.add("Perpendicular Option", perpendicularOption);
    }

    return result;
  }

}
