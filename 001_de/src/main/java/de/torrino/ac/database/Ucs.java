package de.torrino.ac.database;

import unnamed.ObjectVisitor;

import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.Map;

import unnamed.Coords3D;
import unnamed.EnumFlags;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.Transforms;
import unnamed.Vec3;

/**
 * UCS table record.
 */
@SuppressWarnings("WeakerAccess")
public class Ucs extends SymbolTableRecord<Ucs> {
  // Group 10, 20, 30 -- point --------------------------------------------------------------------------------------
  private Point2 origin = Point2.ORIGIN;
  // Group 11, 21, 31 -- vector -------------------------------------------------------------------------------------
  private Vec3 xAxis = Vec3.UNIT_X;
  // Group 12, 22, 32 -- vector -------------------------------------------------------------------------------------
  private Vec3 yAxis = Vec3.UNIT_Y;
  // Group 146 -- number ---------------------------------------------------------------------------------------------
  private double elevation = 0.0;
  // Group 346 -- entity reference -----------------------------------------------------------------------------------
  Ucs baseUcs = null;
  /**
   * Filled by copyFrom and by setOrthoBaseUcs, but never read from a DXF group and never written
   * by writeTo.
   */
  Ucs orthoBaseUcs = null;
  // Group 13, 23, 33 -- vector, dependent on 71 Group ---------------------------------------------------------------
  private Map<OrthoType, Vec3> orthoAxes;

  /**
   * Constructor with no name.
   */
  protected Ucs(Document document) {
    // The empty name is a placeholder, meant to be overwritten by copyFrom or by loading.
    this("", document);
  }

  /**
   * Constructor.
   */
  public Ucs(String name, Document document) {
    super(name, document);
  }

  @Override
  protected void copyFrom(DbObject e, CopyContext k) {
    super.copyFrom(e, k);
    // The cast assumes the source is a Ucs; any other DbObject throws ClassCastException.
    Ucs src = (Ucs) e;
    // Copy the values
    origin = src.origin;
    xAxis = src.xAxis;
    yAxis = src.yAxis;
    elevation = src.elevation;
    // The setter callback lets the copied reference be set later, once the referenced UCS exists
    // in the target context.
    baseUcs = resolveCopyOf(src.baseUcs, k, CreateMode.SharedCreate, new UcsBaseUcsSetter(this));
    orthoBaseUcs = resolveCopyOf(src.orthoBaseUcs, k, CreateMode.SharedCreate, new OrthoBaseUcsSetter(this));
    if (src.orthoAxes != null) {
      // The map is copied so that changes to this record's ortho axes do not alter the source
      // record.
      orthoAxes = new EnumMap<>(src.orthoAxes);
    }
  }

  public Ucs emptyCopy(Document g) {
    // This returns the target document's UCS with the same name instead of a fresh object, so
    // duplicate reuses an existing record.
    return g.createUcs(getEntryName());
  }

  /**
   * Create a target specific instance.
   */
  protected Ucs newInstance(Document targetDocument) {
    return new Ucs(targetDocument);
  }

  /**
   * Set the origin.
   * @param origin the new origin value
   */
  public void setOrigin(Point2 origin) {
    this.origin = origin.getCopy();
  }

  /**
   * Set the x axis.
   * @param axis the new x axis; non-normalized values are normalized
   * @throws IllegalArgumentException if {@code axis} is zero or otherwise cannot get normalized
   */
  public void setXAxis(Vec3 axis) {
    // The axis is normalized before it is checked, so a zero or degenerate input ends up as ZERO
    // and is rejected below.
    Vec3 val = axis.normalize();
    if (Transforms.equals3D((Coords3D) val, (Coords3D) Vec3.ZERO)) {
      throw new IllegalArgumentException("xAxis cannot be normalized!");
    }
    this.xAxis = val;
  }

  /**
   * Set the y axis.
   * @param axis the new y axis; non-normalized values are normalized
   * @throws IllegalArgumentException if {@code axis} is zero or otherwise cannot get normalized
   */
  public void setYAxis(Vec3 axis) {
    Vec3 val = axis.normalize();
    if (Transforms.equals3D((Coords3D) val, (Coords3D) Vec3.ZERO)) {
      throw new IllegalArgumentException("yAxis cannot be normalized!");
    }
    this.yAxis = val;
  }

  /**
   * Set the elevation.
   * @param elevation the new elevation
   */
  public void setElevation(double elevation) {
    this.elevation = elevation;
  }

  /**
   * Set the base UCS
   * @param baseUcs the new base UCS
   */
  public void setBaseUcs(Ucs baseUcs) {
    this.baseUcs = baseUcs;
  }

  /**
   * Set the ortho base UCS
   * @param orthoBaseUcs the new ortho base UCS
   */
  public void setOrthoBaseUcs(Ucs orthoBaseUcs) {
    this.orthoBaseUcs = orthoBaseUcs;
  }

  /**
   * Get the ortho axis for a specific type.
   * @param type the type for which to get the ortho axis
   * @return the type ortho axis; not {@code null}
   */
  public Vec3 getOrthoAxis(OrthoType type) {
    // A missing map or a missing entry both give ZERO, so callers never receive null.
    if (orthoAxes != null) {
      Vec3 result = orthoAxes.get(type);
      if (result != null) {
        return result;
      }
    }
    return Vec3.ZERO;
  }

  /**
   * Set the ortho axis for a specific type.
   * @param type the type for which to set the ortho axis
   * @param axis the new ortho axis
   */
  public void setOrthoAxis(OrthoType type, Vec3 axis) {
    // A zero axis means "unset": the entry is removed, and the map is dropped once empty, so
    // writeTo emits nothing for that type.
    if (Transforms.equals3D((Coords3D) axis, (Coords3D) Vec3.ZERO)) {
      if (orthoAxes != null) {
        orthoAxes.remove(type);
        if (orthoAxes.isEmpty()) {
          orthoAxes = null;
        }
      }
    } else {
      if (orthoAxes == null) {
        orthoAxes = new EnumMap<>(OrthoType.class);
      }
      // The axis is copied so the caller cannot later mutate the stored value.
      orthoAxes.put(type, axis.getCopy());
    }
  }


  @Override
  public boolean onShort(short pGpCode, short pValue, ReadContext s) {
    switch (pGpCode) {
      case 71: {
        // Group 71 only records the current ortho type in the read context; the 13/23/33 groups
        // that follow use it.
        OrthoType orthoType = OrthoType.fromIndex(pValue);
        if (orthoType != null) {
          s.putAttribute("UCS.orthoType", orthoType);
        } else {
          s.removeAttribute("UCS.orthoType");
        }
        return true;
      }
      case 79: {
        // Only the value 0 is expected; other values are logged and then ignored.
        if (pValue != 0) {
          Debug.warn("Group 79 of UCS is not 0 but %0!", pValue);
        }
        return true;
      }
      default:
        return super.onShort(pGpCode, pValue, s);
    }
  }

  @Override
  public boolean onDouble(short pGpCode, double pValue, ReadContext s) {
    switch (pGpCode) {
      case 10:  // Origin point
      case 20:
      case 30:
        // Each of the three group codes sets one coordinate, so the coordinates can arrive in any
        // order and build up the point step by step.
        origin = Coords.withPoint3DCoordinate(origin, pGpCode, pValue);
        return true;
      case 11:  // X axis
      case 21:
      case 31:
        xAxis = Coords.withVector3DCoordinate(xAxis, pGpCode, pValue);
        return true;
      case 12:   // Y axis
      case 22:
      case 32:
        yAxis = Coords.withVector3DCoordinate(yAxis, pGpCode, pValue);
        return true;
      case 13:  // Ortho axes
      case 23:
      case 33: {
        OrthoType orthoType = (OrthoType) s.getAttribute("UCS.orthoType");
        // Without a preceding 71 group naming a real type, the axis groups are not consumed here.
        if (orthoType == null || orthoType == OrthoType.None) {
          // No type set for Group 13/23/33, return false if Group 71 is not set!
          return false;
        }
        // The current axis is read, one coordinate is changed, and the result is stored back.
        // While the partial axis is still all zero, setOrthoAxis removes it; because of that, only
        // non-zero partial axes persist between groups.
        setOrthoAxis(orthoType, Coords.withVector3DCoordinate(getOrthoAxis(orthoType), pGpCode, pValue));
        return true;
      }
      case 146: {
        elevation = pValue;
        return true;
      }
      default:
        return super.onDouble(pGpCode, pValue, s);
    }
  }

  @Override
  public boolean onString(short pGpCode, String pValue, ReadContext s) {
    switch (pGpCode) {
      case 346: {
        // The handle may point to an object not read yet, so the base UCS is set through a
        // callback once it resolves.
        s.awaitObject(Handle.parse(pValue), new BaseUcsHandleSetter(this));
        return true;
      }
      default:
        return super.onString(pGpCode, pValue, s);
    }
  }

  @Override
  public void visitTable(CountingWriter v) {
    writeHeader(v);
    v.writePoint(10, origin);
    v.writePoint3d(11, xAxis);
    v.writePoint3d(12, yAxis);
    DrawingVersion targetVersion = v.getTarget();
    // Elevation, base UCS and ortho axes are written only for targets that support the extended
    // UCS format.
    if (targetVersion.isAtLeast(DrawingVersion.EXTENDED_UCS_VERSION)) {
      v.addShort(79, 0);
      v.addDouble(146, elevation);
      v.writeEntityRefOptional(346, baseUcs, false);
      if (orthoAxes != null) {
        // Looping over values() instead of the map writes the types in declaration order. Each 71
        // group comes just before its 13 group, the same pairing the reader relies on.
        for (OrthoType type : OrthoType.values()) {
          Vec3 axis = orthoAxes.get(type);
          if (axis != null) {
            v.addShort(71, type.ordinal());
            v.writePoint3d(13, axis);
          }
        }
      }
    }
  }

  @Override
  public String getTypeName() {
    return "UCS";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbUCSTableRecord";
  }

  @Override
  public void accept(TableRecordVisitor e) {
    e.visit(this);
  }

  @Override
  public boolean visit(TableRecordVisitor e) {
    return e.tryVisit(this);
  }

  @Override
  public ClashMode getClashMode() {
    // Any existing UCS with this name counts as a forbidden clash.
    return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
  }

  @Override
  public boolean checkName(String name) {
    return getDocument()
        .getTables()
        .getUcsTable()
        .hasEntry(name);
  }

  @Override
  public Severity getPersistence() {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return getDefaultKeys();
  }

  @Override
  protected Ucs newCopy(Document targetDocument) {
    return newInstance(targetDocument);
  }

  @Override
  public Ucs newObject(Document targetDocument) {
    return emptyCopy(targetDocument);
  }
}
