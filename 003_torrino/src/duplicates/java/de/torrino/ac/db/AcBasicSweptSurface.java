/*
 * Keeps the settings of a swept surface entity and moves them between DXF groups and fields. The
 * two setGroup overloads take short and double group values, one group code at a time, and hand
 * any code they do not claim to the superclass. writeSurfaceData writes the same fields back under
 * the same codes. deepCopyFrom copies every field from another instance. The vector and the two
 * matrices are final objects that are changed in place: setters copy values into them, and getters
 * hand out copies, so callers never hold the live objects.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.Enums;

public abstract class AcBasicSweptSurface<T extends AcBasicSweptSurface<T>> extends AcSurfaceBase<T>
{
  /**
   * Passed to updateMatrix with group 46 values, so the sweep matrix values are kept apart from
   * the path matrix values that arrive under group 47.
   */
  private static final String TAG_SWEEP_ENTITY_TRANSFORM = "SWEEP_ENTITY_TRANSFORM";
  private static final String TAG_PATH_ENTITY_TRANSFORM = "PATH_ENTITY_TRANSFORM";

  /**
   * Final and changed in place; getDraftInfo returns this live object, so a caller's changes to it
   * change this entity.
   */
  @NotNull
  private final DraftInfo draftInfo = new DraftInfo();
  /**
   * Read from and written to group 48; 1 is its value until a file or a setter changes it.
   */
  private double scaleFactor = 1;
  @NotNull
  private Angle alignAngle = Angle.ZERO_RADIANS;

  private boolean solid;

  @NotNull
  private SweepAlignmentOption sweepAlignmentOption = SweepAlignmentOption.Unaligned;

  /**
   * Only set from group 71 while the reader is inside the AcDbSurface subclass section.
   */
  private short unknown71;

  private boolean alignStart;
  private boolean bank;
  private boolean basePointSet;
  private boolean sweepEntityTransformComputed;
  private boolean pathEntityTransformComputed;
  /**
   * Read as separate X, Y and Z groups 11, 21 and 31, and written back as one point under group
   * 11.
   */
  @NotNull
  private final Vector3D twistControl = new Vector3D();
  /**
   * Both matrices are built from single values: group 46 fills the sweep matrix and group 47 fills
   * the path matrix.
   */
  @NotNull
  private final Matrix4X4 sweepEntityTransform = new Matrix4X4();
  @NotNull
  private final Matrix4X4 pathEntityTransform = new Matrix4X4();

  protected AcBasicSweptSurface(@NotNull Drawing target)
  {
    super(target);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
  {
    super.deepCopyFrom(source, context);
    // Raw cast: the source must be an AcBasicSweptSurface, or this throws ClassCastException.
    AcBasicSweptSurface a = (AcBasicSweptSurface)source;

    // setFrom copies the values, so the copy and the source never share the draft info, vector or
    // matrix objects.
    draftInfo.setFrom(a.draftInfo);
    scaleFactor = a.scaleFactor;
    alignAngle = a.alignAngle;
    solid = a.solid;
    sweepAlignmentOption = a.sweepAlignmentOption;
    unknown71 = a.unknown71;
    alignStart = a.alignStart;
    bank = a.bank;
    basePointSet = a.basePointSet;
    sweepEntityTransformComputed = a.sweepEntityTransformComputed;
    pathEntityTransformComputed = a.pathEntityTransformComputed;
    twistControl.setFrom(a.twistControl);
    sweepEntityTransform.setFrom(a.sweepEntityTransform);
    pathEntityTransform.setFrom(a.pathEntityTransform);
  }

  @Override
  public boolean setGroup(short code, short value, @NotNull DxfReadState state)
  {
    switch (code)
    {
      case 70:
        // The current value is the fallback, so an ordinal with no constant leaves the option
        // unchanged; for example, 7 has no match among ordinals 0 to 3.
        sweepAlignmentOption = SweepAlignmentOption.fromInternal(value, sweepAlignmentOption);
        return true;
      case 71:
        // Outside the AcDbSurface section the code breaks out of the switch, and group 71 goes to
        // the superclass instead.
        if ("AcDbSurface".equals(state.getCurrentAutocadClass()))
        {
          unknown71 = value;
          return true;
        }
        break;
      case 290:
        // Any nonzero value counts as true; for example, 2 gives true and 0 gives false.
        solid = value != 0;
        return true;
      case 292:
        alignStart = value != 0;
        return true;
      case 293:
        bank = value != 0;
        return true;
      case 294:
        basePointSet = value != 0;
        return true;
      case 295:
        sweepEntityTransformComputed = value != 0;
        return true;
      case 296:
        pathEntityTransformComputed = value != 0;
        return true;
    }
    // Codes not handled above, or group 71 outside AcDbSurface, are left to the superclass.
    return super.setGroup(code, value, state);
  }

  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState state)
  {
    switch (code)
    {
      case 11:
      case 21:
      case 31:
        // setCoordinate picks the component from the code, so the three groups may come one at a
        // time.
        setCoordinate(twistControl, code, value);
        return true;
      case 42:
        // The draft angles in groups 42 and 45 are read as radians.
        draftInfo.setAngle(Angle.radians(value));
        return true;
      case 43:
        draftInfo.setStartDistance(value);
        return true;
      case 44:
        draftInfo.setEndDistance(value);
        return true;
      case 45:
        draftInfo.setTwistAngle(Angle.radians(value));
        return true;
      case 46:
        // Each group 46 value is handed to updateMatrix, with the sweep tag to show which matrix
        // it belongs to.
        updateMatrix(state, TAG_SWEEP_ENTITY_TRANSFORM, sweepEntityTransform, value);
        return true;
      case 47:
        updateMatrix(state, TAG_PATH_ENTITY_TRANSFORM, pathEntityTransform, value);
        return true;
      case 48:
        scaleFactor = value;
        return true;
      case 49:
        alignAngle = Angle.radians(value);
        return true;
    }
    return super.setGroup(code, value, state);
  }

  @Override
  protected void writeSurfaceData(@NotNull final ExtendedDxfWriter w) throws AcException
  {
    // The draft info is written from base code 42; on reading, groups 42 to 45 map to angle, start
    // distance, end distance and twist angle.
    draftInfo.write(w, 42);
    w.writeFloat(48, scaleFactor);
    w.writeFloat(49, alignAngle.radians());
    writeMatrix(w, 46, sweepEntityTransform);
    writeMatrix(w, 47, pathEntityTransform);
    w.write(290, solid);
    // The ordinal is written, and fromInternal reads it back, so reordering the enum constants
    // would change what existing files mean.
    w.writeInt16(70, sweepAlignmentOption.ordinal());
    w.writeInt16(71, unknown71);
    w.write(292, alignStart);
    w.write(293, bank);
    w.write(294, basePointSet);
    w.write(295, sweepEntityTransformComputed);
    w.write(296, pathEntityTransformComputed);
    w.write(11, twistControl);
  }

  @NotNull
  public DraftInfo getDraftInfo()
  {
    return draftInfo;
  }

  public double getScaleFactor()
  {
    return scaleFactor;
  }

  public void setScaleFactor(double scaleFactor)
  {
    this.scaleFactor = scaleFactor;
  }

  @NotNull
  public Angle getAlignAngle()
  {
    return alignAngle;
  }

  public void setAlignAngle(@NotNull Angle alignAngle)
  {
    this.alignAngle = alignAngle;
  }

  public boolean isSolid()
  {
    return solid;
  }

  public void setSolid(boolean solid)
  {
    this.solid = solid;
  }

  @NotNull
  public SweepAlignmentOption getSweepAlignmentOption()
  {
    return sweepAlignmentOption;
  }

  public void setSweepAlignmentOption(@NotNull SweepAlignmentOption sweepAlignmentOption)
  {
    this.sweepAlignmentOption = sweepAlignmentOption;
  }

  public short getUnknown71()
  {
    return unknown71;
  }

  public void setUnknown71(short unknown71)
  {
    this.unknown71 = unknown71;
  }

  public boolean isAlignStart()
  {
    return alignStart;
  }

  public void setAlignStart(boolean alignStart)
  {
    this.alignStart = alignStart;
  }

  public boolean isBank()
  {
    return bank;
  }

  public void setBank(boolean bank)
  {
    this.bank = bank;
  }

  public boolean isBasePointSet()
  {
    return basePointSet;
  }

  public void setBasePointSet(boolean basePointSet)
  {
    this.basePointSet = basePointSet;
  }

  public boolean isSweepEntityTransformComputed()
  {
    return sweepEntityTransformComputed;
  }

  public void setSweepEntityTransformComputed(boolean sweepEntityTransformComputed)
  {
    this.sweepEntityTransformComputed = sweepEntityTransformComputed;
  }

  public boolean isPathEntityTransformComputed()
  {
    return pathEntityTransformComputed;
  }

  public void setPathEntityTransformComputed(boolean pathEntityTransformComputed)
  {
    this.pathEntityTransformComputed = pathEntityTransformComputed;
  }

  @NotNull
  public IVector3D getTwistControl()
  {
    // Returns a copy, so changing the result does not change this entity.
    return twistControl.getCopy();
  }

  public void setTwistControl(@NotNull IVector3D twistControl)
  {
    // Copies the components, so the caller's vector is not kept.
    this.twistControl.setFrom(twistControl);
  }

  @NotNull
  public Transformation3D getSweepEntityTransform()
  {
    // Returns a copy of the matrix, not the field itself.
    return sweepEntityTransform.getCopy();
  }

  public void setSweepEntityTransform(@NotNull Transformation3D sweepEntityTransform)
  {
    this.sweepEntityTransform.setFrom(sweepEntityTransform);
  }

  @NotNull
  public Transformation3D getPathEntityTransform()
  {
    return pathEntityTransform.getCopy();
  }

  public void setPathEntityTransform(@NotNull Transformation3D pathEntityTransform)
  {
    this.pathEntityTransform.setFrom(pathEntityTransform);
  }

  /**
   * Each constant's ordinal is its group 70 value, so the order of declaration matters.
   */
  public enum SweepAlignmentOption
  {
    Unaligned,
    AlignSweepEntityToPath,
    TranslateSweepEntityToPath,
    TranslatePathToSweepEntity;

    /**
     * Cached once, because values() builds a new array on every call.
     */
    private static final SweepAlignmentOption[] VALUES = values();

    /**
     * Returns the Enum constant with the specified ordinal
     *
     * @param i the internal value
     * @return the Enum constant with the specified ordinal, or <code>null</code>, if there is none
     */
    @Nullable
    public static SweepAlignmentOption fromInternal(int i)
    {
      return Enums.getEnumFromOrdinal(VALUES, i);
    }

    /**
     * Returns the Enum constant with the specified ordinal
     *
     * @param i    the internal value
     * @param dflt the default value, if there is no constant with this ordinal
     * @return the Enum constant with the specified ordinal
     */
    @NotNull
    public static SweepAlignmentOption fromInternal(int i, @NotNull SweepAlignmentOption dflt)
    {
      return Enums.getEnumFromOrdinal(VALUES, i, dflt);
    }

  }
}
