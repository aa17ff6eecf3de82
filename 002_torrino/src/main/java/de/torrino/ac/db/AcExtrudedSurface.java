/*
 * Models an extruded surface entity: an ACIS entity reference, a sweep vector and a 4x4 transform
 * for the extruded entity, on top of the inherited swept-surface data. When DXF is read, each
 * typed setGroup overload first sends codes to a pending ClassData object kept under a temporary
 * tag in the read state, for as long as that object accepts them. The first code it rejects
 * removes it, and normal handling of that code resumes. finishRead completes the reference and
 * then the base class. writeSurfaceData emits groups 100, 90, 10 and 40 in the same order the
 * reader expects them, followed by the inherited data.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

/**
 * AcExtrudedSurface extruded surface
 *
 */
public class AcExtrudedSurface extends AcBasicSweptSurface<AcExtrudedSurface> {

  /** DXF name of this object */
  public static final String ENTITY_TYPE = "EXTRUDEDSURFACE";

  /** The autocad class name. */
  public static final String AUTOCAD_CLASS_NAME = "AcDbExtrudedSurface";

  /** Temporary data tag used while reading the extruded entity transform. */
  private static final String TAG_EXTRUDED_ENTITY_TRANSFORM = "EXTRUDED_ENTITY_TRANSFORM";

  /** Temporary data tag used while reading class data. */
  private static final String TAG_CLASS_DATA = "EXTRUDED_SURFACE.CLASS_DATA";

  /** The extruded surface. */
  @NotNull
  private final AcSurfaceBase.AcisEntityReference extrudedSurface =
      new AcSurfaceBase.AcisEntityReference();

  /** The sweep vector. */
  @NotNull
  private final Vector3D sweepVector = new Vector3D();

  /** The transformation used for the extruded entity. */
  @NotNull
  private final Matrix4X4 extrudedEntityTransform = new Matrix4X4();

  /**
   * Create the object.
   * @param drawing the drawing this entity belongs to
   */
  public AcExtrudedSurface(@NotNull Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> o, @NotNull CloneContext context) {
    super.deepCopyFrom(o, context);
    // extrudedSurface
    AcExtrudedSurface src = (AcExtrudedSurface) o;
    // The fields are final, so their values are copied into this entity's own instances rather
    // than the fields being reassigned.
    extrudedSurface.setFrom(src.extrudedSurface);
    // sweepVector
    sweepVector.setFrom(src.sweepVector);
    // extrudedEntityTransform
    extrudedEntityTransform.setFrom(src.extrudedEntityTransform);
  }

  /**
   * Returns the extruded surface.
   *
   * @return the extruded surface
   */
  @NotNull
  public AcSurfaceBase.AcisEntityReference getExtrudedSurface() {
    // Unlike the other getters, this returns the live field, so changes made through it act on
    // this entity directly.
    return extrudedSurface;
  }

  /**
   * Returns a copy of the sweep vector.
   *
   * @return the sweep vector
   */
  @NotNull
  public IVector3D getSweepVector() {
    return sweepVector.getCopy();
  }

  /**
   * Sets the sweep vector.
   *
   * @param sweepVector the new sweep vector
   */
  public void setSweepVector(@NotNull IVector3D sweepVector) {
    this.sweepVector.setFrom(sweepVector);
  }

  /**
   * Returns a copy of the extruded entity transform.
   *
   * @return the extruded entity transform
   */
  @NotNull
  public Transformation3D getExtrudedEntityTransform() {
    return extrudedEntityTransform.getCopy();
  }

  /**
   * Sets the extruded entity transform.
   *
   * @param extrudedEntityTransform the new extruded entity transform
   */
  public void setExtrudedEntityTransform(@NotNull Transformation3D extrudedEntityTransform) {
    this.extrudedEntityTransform.setFrom(extrudedEntityTransform);
  }

  //****************************
  //      DxfReader   /   DxfWriter
  //*****************************

  @Override
  public boolean setGroup(short code, @NotNull final String value, @NotNull DxfReadState state) {
    // A non-null ClassData means a class-ID group 90 started a class-data block earlier; groups it
    // accepts bypass all of this entity's own handling.
    final AcSurfaceBase.ClassData classData =
        state.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
    if (null != classData) {
      if (classData.acceptsGroup(code)) {
        return classData.setGroup(code, value, state);
      }
      // The block is removed before the switch, so the code that ended the block is still handled
      // normally below.
      state.removeTemporaryData(TAG_CLASS_DATA);
    }
    switch (code) {
      case 100:
        if (AUTOCAD_CLASS_NAME.equals(value)) {
          // Only this class's own subclass marker prepares the reference; every 100 group,
          // matching or not, still reaches super after the break.
          extrudedSurface.prepareDxfRead();
        }
        break;
    }
    return super.setGroup(code, value, state);
  }

  /**
   * Same class-data routing as the string overload; only the int group 90 is handled locally.
   */
  @Override
  public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
    final AcSurfaceBase.ClassData classData =
        state.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
    if (null != classData) {
      if (classData.acceptsGroup(code)) {
        return classData.setGroup(code, value, state);
      }
      state.removeTemporaryData(TAG_CLASS_DATA);
    }
    switch (code) {
      case 90:
        // Group 90 is consumed here and never reaches super; a new class-data block opens only
        // when a non-null ClassData is returned.
        final AcSurfaceBase.ClassData newClassData = extrudedSurface.setClassIDDxfRead(value);
        if (null != newClassData) {
          state.setTemporaryData(TAG_CLASS_DATA, newClassData);
        }
        return true;
    }
    return super.setGroup(code, value, state);
  }

  /**
   * Same class-data routing as the string overload, then the sweep vector and matrix groups are
   * handled.
   */
  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
    final AcSurfaceBase.ClassData classData =
        state.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
    if (null != classData) {
      if (classData.acceptsGroup(code)) {
        return classData.setGroup(code, value, state);
      }
      state.removeTemporaryData(TAG_CLASS_DATA);
    }
    switch (code) {
      case 10:
      case 20:
      case 30:
        // Codes 10, 20 and 30 feed one point; setCoordinate picks the component from the code, so
        // they may arrive in any order.
        setCoordinate(sweepVector, code, value);
        return true;
      case 40:
        // Repeated 40 groups all feed extrudedEntityTransform; the tag names the read-state slot
        // that updateMatrix uses for this matrix.
        updateMatrix(state, TAG_EXTRUDED_ENTITY_TRANSFORM, extrudedEntityTransform, value);
        return true;
    }
    return super.setGroup(code, value, state);
  }

  /**
   * The short, long and byte[] overloads only do the class-data routing and leave every other code
   * to super.
   */
  @Override
  public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
    final AcSurfaceBase.ClassData classData =
        state.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
    if (null != classData) {
      if (classData.acceptsGroup(code)) {
        return classData.setGroup(code, value, state);
      }
      state.removeTemporaryData(TAG_CLASS_DATA);
    }
    return super.setGroup(code, value, state);
  }

  @Override
  public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
    final AcSurfaceBase.ClassData classData =
        state.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
    if (null != classData) {
      if (classData.acceptsGroup(code)) {
        return classData.setGroup(code, value, state);
      }
      state.removeTemporaryData(TAG_CLASS_DATA);
    }
    return super.setGroup(code, value, state);
  }

  @Override
  public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
    final AcSurfaceBase.ClassData classData =
        state.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
    if (null != classData) {
      if (classData.acceptsGroup(code)) {
        return classData.setGroup(code, value, state);
      }
      state.removeTemporaryData(TAG_CLASS_DATA);
    }
    return super.setGroup(code, value, state);
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState doc) {
    // The non-short-circuit & runs super.finishRead even when the reference fails to finish; the
    // result is true only if both calls succeed.
    return extrudedSurface.finishRead(doc) & super.finishRead(doc);
  }

  @Override
  protected void writeSurfaceData(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The subclass marker goes first so a reader sees it and prepares the reference before group
    // 90 arrives.
    writer.write(100, AUTOCAD_CLASS_NAME);
    extrudedSurface.write(writer, 90);
    writer.write(10, sweepVector);
    // Written under code 40, the code setGroup feeds back into updateMatrix when reading.
    writeMatrix(writer, 40, extrudedEntityTransform);
    super.writeSurfaceData(writer);
  }

  @Override
  @Nullable
  public String getMainAutocadClassName() {
    // This delegates to the base class and does not return AUTOCAD_CLASS_NAME, which
    // getAutocadClassName returns instead.
    return super.getMainAutocadClassName();
  }

  @NotNull
  @Override
  protected AcExtrudedSurface create(@NotNull Drawing drawing) {
    // This factory returns an empty instance of the same type bound to the given drawing.
    return new AcExtrudedSurface(drawing);
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    // Double dispatch: the call selects the visitor overload for this exact type.
    visitor.visit(this);
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D modelTransform, @NotNull RayBoundsHandling rayBoundsHandling, boolean addEndPoint) {
    // no bounds are added for extruded surfaces
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    // Translation always fails, with a message key and the entity type, so callers that move
    // entities must handle AcException.
    throw new AcException("err!NoTranslation", ENTITY_TYPE);
  }

  @NotNull
  @Override
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @Nullable
  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum() {
    return AcConverter.ENTITY_TYPE_EXTRUDEDSURFACE;
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S target) {
    // The converter overload for this type is selected at compile time, and the target passes
    // through unchanged.
    converter.convert(this, target);
  }

  @Override
  @Nullable
  public String getAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }
}
