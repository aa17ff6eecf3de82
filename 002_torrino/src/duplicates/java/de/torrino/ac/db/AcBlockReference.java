package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Insertion (instance) of a {@link AcBlock block definition}.
 * Insertions have an associated local coordinate system
 * starting at the {@link #getInsertPoint() insertion point} of
 * the instance, {@link #getRotation() rotated} accordingly.
 * <p>
 * Within this class the vector <tt>(1, 0, 0)</tt> is understood
 * to point in the direction of the local X axis <tt>X<sub>L</sub></tt>.
 * Also, the local Y axis <tt>Y<sub>L</sub></tt> of a block definition
 * is assumed to be the cross product
 * <tt><big><b>Z</b></big> × X<sub>L</sub></tt> of the global
 * <tt>+Z</tt> direction (or any other {@link #getUpwardDirection() upwards} direction in the 3D-Case)
 * and <tt>X<sub>L</sub></tt>.
 */
public abstract class AcBlockReference<T extends AcBlockReference<T>> extends AcEntity<T> implements AcEntityCollector {
  /**
   * Name under which this entity is identified as an AutoCAD class, in the same way the other
   * records here expose AUTOCAD_CLASS_NAME.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbBlockReference";

  static final String I18N_ERR_UNEXPECTED_ENTITY = "err!UnexpectedEntity4Insert";
  public static final String PROPRTY_INSERT_POINT = "BlockRef.insertPoint";
  public static final String PROPERY_SCALE_X = "BlockRef.scaleX";
  public static final String PROPERY_SCALE_Y = "BlockRef.scaleY";
  public static final String PROPERY_SCALE_Z = "BlockRef.scaleZ";
  public static final String PROPERY_ROTATION = "BlockRef.rotation";

  /**
   * Restricted factory for the attribute collection: only ATTRIB and SEQEND may follow an insert,
   * and any other entity type read in that position is rejected with an exception.
   */
  private static final EntityFactory FACTORY = new EntityFactory() {
    @Override
    public @NotNull AcEntity<?> createEntity(
        @NotNull Drawing drawing,
        @NotNull String entityType) {
      switch (entityType) {
        case "ATTRIB":
        case "SEQEND":
          // Creation is delegated to the drawing's object factory, so this factory only filters
          // which types are allowed and does not build them itself.
          return drawing.getObjectFactory().createEntity(drawing, entityType);
        default:
          throw new AcRuntimeException(I18N_ERR_UNEXPECTED_ENTITY, entityType);
      }
    }

    @Override
    public boolean isSupportedEntity(@NotNull String entityName) {
      switch (entityName) {
        case "ATTRIB":
        case "SEQEND":
          return true;
        default:
          return false;
      }
    }
  };

  /**
   * Final and mutated in place by setGroup and setInsertPoint, so the instance returned by
   * getInsertPoint reflects later changes.
   */
  private @NotNull
  final Point3D insertPoint = new Point3D();
  protected AcBlock block;
  private double scaleX = 1.;
  private double scaleY = 1.;
  private double scaleZ = 1.;
  private @NotNull
  Angle rotAngle;
  /**
   * Null means no attributes follow this insert; attributesFollowing and getEntityCollector both
   * depend on that meaning.
   */
  protected AcEntityCollection<AcAttribute> attribSet;
  protected AcSeqEnd seqend;

  protected AcBlockReference(@NotNull Drawing drawing) {
    super(drawing);
    this.rotAngle = Angle.ZERO_DEGREES;
  }

  protected AcBlockReference(@NotNull AcBlock block) {
    super(block.getDrawing());
    this.block = block;
    this.rotAngle = Angle.ZERO_DEGREES;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcBlockReference<?> sourceBlockRef = (AcBlockReference<?>) source;
    this.insertPoint.setFrom(sourceBlockRef.insertPoint);
    // The block is shared rather than copied per reference; the callback updates the field again
    // once the shared clone has been created.
    this.block = getDeepCloneOf(sourceBlockRef.block, context, CloneContext.CloneCreation.SharedCreate, block -> this.block = block);

    this.scaleX = sourceBlockRef.scaleX;
    this.scaleZ = sourceBlockRef.scaleZ;
    this.rotAngle = sourceBlockRef.rotAngle;
    this.scaleY = sourceBlockRef.scaleY;
    if (sourceBlockRef.attribSet != null) {
      this.attribSet = new AcEntityCollection<>(sourceBlockRef.attribSet, FACTORY, context);
    }
    if (sourceBlockRef.seqend != null) {
      this.seqend = sourceBlockRef.seqend.createDeepClone(context);
    }
  }

  /**
   * Returns the internal private instance of the
   * associated SeqEnd, creating one if necessary.
   *
   * @return the associated SeqEnd; never <code>null</code>
   */
  public @NotNull AcSeqEnd requireSeqEnd() {
    // Created lazily, owned by this reference through a soft handle, and activated right away if
    // this reference is already active, so its state matches the owner's.
    if (this.seqend == null) {
      this.seqend = new AcSeqEnd(getDrawing());
      this.seqend.setSoftHandleToOwnerObject(getHandle());
      if (isActive()) {
        this.seqend.activate();
      }
    }
    return this.seqend;
  }

  @Override
  public @NotNull EntityFactory getEntityFactory() {
    return getDrawing().getObjectFactory();
  }

  public final @NotNull IPoint3D getInsertPoint() {
    return this.insertPoint;
  }

  public void setInsertPoint(@NotNull IPoint3D newInsertPoint) {
    // Equal points are ignored, so no property change is fired when nothing changed.
    if (!TrafoUtil.equals(newInsertPoint, this.insertPoint)) {
      // The old value is copied first because insertPoint is changed in place, and without the
      // copy listeners would receive the new value as the old one.
      final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.insertPoint);
      this.insertPoint.setFrom(newInsertPoint);
      firePropertyChange(PROPRTY_INSERT_POINT, oldValue, newInsertPoint);
    }
  }

  public void setInsertPoint(double newPtX, double newPtY) {
    setInsertPoint(newPtX, newPtY, 0.);
  }

  public void setInsertPoint(double newPtX, double newPtY, double newPtZ) {
    setInsertPoint(new ImmutablePoint3D(newPtX, newPtY, newPtZ));
  }

  public final @Nullable
  AcBlock getBlock() {
    return this.block;
  }

  public void setBlock(@Nullable AcBlock newBlock) {
    if (this.block != newBlock) {
      // Dependencies are always moved from the old block to the new one, so a reference is never
      // registered on more than one block at a time.
      if (this.block != null) {
        unregisterDependency(this.block);
        if (isActive()) {
          this.block.unReference();
        }
      }
      final AcBlock oldValue = this.block;
      this.block = newBlock;
      if (newBlock != null) {
        registerDependency(newBlock);
        if (isActive()) {
          newBlock.reference();
        }
      }
      firePropertyChange("AcBlock.block", oldValue, newBlock);
    }
  }

  public final double getScaleX() {
    return this.scaleX;
  }

  public void setScaleX(double newScaleX) {
    // This is an exact double comparison, so a NaN scale fires a change on every call because NaN
    // never equals itself.
    if (newScaleX != this.scaleX) {
      final double oldValue = this.scaleX;
      this.scaleX = newScaleX;
      firePropertyChange(PROPERY_SCALE_X, oldValue, newScaleX);
    }
  }

  public final double getScaleY() {
    return this.scaleY;
  }

  public void setScaleY(double newScaleY) {
    if (newScaleY != this.scaleY) {
      final double oldValue = this.scaleY;
      this.scaleY = newScaleY;
      firePropertyChange(PROPERY_SCALE_Y, oldValue, newScaleY);
    }
  }

  public final double getScaleZ() {
    return this.scaleZ;
  }

  public void setScaleZ(double newScaleZ) {
    if (newScaleZ != this.scaleZ) {
      final double oldValue = this.scaleZ;
      this.scaleZ = newScaleZ;
      firePropertyChange(PROPERY_SCALE_Z, oldValue, newScaleZ);
    }
  }

  public final @NotNull Angle getRotation() {
    return this.rotAngle;
  }

  public void setRotation(@NotNull Angle newRotAngle) {
    if (!newRotAngle.equals(this.rotAngle)) {
      final Angle oldValue = this.rotAngle;
      this.rotAngle = newRotAngle;
      firePropertyChange(PROPERY_ROTATION, oldValue, this.rotAngle);
    }
  }

  @Override
  public boolean setGroup(short groupcode, double value,
                          @NotNull DxfReadState readState) {
    // These DXF read paths write the fields directly and skip the setters, so no property change
    // events are fired while a file is being read.
    switch (groupcode) {
      case 10:
      case 20:
      case 30:
        setCoordinate(this.insertPoint, groupcode, value);
        return true;
      case 41:
        this.scaleX = value;
        return true;
      case 42:
        this.scaleY = value;
        return true;
      case 43:
        this.scaleZ = value;
        return true;
      case 50:
        // Group 50 holds the rotation in degrees.
        this.rotAngle = Angle.degrees(value);
        return true;
      default:
        return super.setGroup(groupcode, value, readState);
    }
  }

  @Override
  public boolean setGroup(short groupcode, short value,
                          @NotNull DxfReadState readState) {
    switch (groupcode) {
      case 66: {
        // Any nonzero value for group 66 means attributes follow. A zero value leaves any existing
        // attribSet untouched instead of clearing it.
        final boolean attribsFollow = (value != 0);
        if (attribsFollow) {
          this.attribSet = new AcEntityCollection<>(getDrawing(), "SEQEND", FACTORY);
        }
        return true;
      }
      default:
        return super.setGroup(groupcode, value, readState);
    }
  }

  @Override
  public boolean setGroup(short groupcode, @NotNull String value,
                          @NotNull DxfReadState readState) {
    switch (groupcode) {
      case 2: {
        // A block that is not defined yet is looked up again after reading completes, because it
        // may appear later in the file. If it is still missing then, block stays null.
        final String blockName = value.trim();
        this.block = getDrawing().getBlock(blockName);
        if (this.block == null) {
          readState.addCompletionRunner(() -> {
            this.block = getDrawing().getBlock(blockName);
          });
        }
        return true;
      }
      default:
        return super.setGroup(groupcode, value, readState);
    }
  }

  public final boolean attributesFollowing() {
    return (this.attribSet != null);
  }

  public void addAttribute(@NotNull AcAttribute newAttribute) {
    if (this.attribSet == null) {
      this.attribSet = new AcEntityCollection<>(getDrawing(), "SEQEND", FACTORY);
    }
    this.attribSet.addEntity(newAttribute);
  }

  /**
   * Adds an entity to the internal entity collection.
   * Derived classes can override <code>addEntity</code>
   * for entities different from {@link AcAttribute}
   * and/or {@link AcSeqEnd}.<br/>
   * Always call <code>super.{@link #addEntity(AcEntity) addEntity(entity)}</code>
   * even if <code>entity</code> is an instance of <code>AcSeqEnd</code>.
   *
   * @param entity entity to be added
   * @return <code>true</code> if this instance has used <code>entity</code>,
   * <code>false</code> otherwise
   */
  @Override
  public boolean addEntity(@NotNull AcEntity<?> entity) {
    // Entities are taken only while an attribute set exists. Anything that is not an attribute is
    // expected to be the closing SEQEND, and any other type raises an error.
    if (this.attribSet != null) {
      if (entity instanceof AcAttribute) {
        this.attribSet.addEntity(entity);
        return true;
      }
      try {
        this.seqend = (AcSeqEnd) entity;
        this.seqend.setOwner(this);
      } catch (ClassCastException ex) {
        throw new AcRuntimeException(ex, "err!EntityNotAllowedHere", entity.getEntityType());
      }
    }
    // Returns false both for a SEQEND and when there is no attribute set, so the caller still sees
    // the SEQEND, as the method's contract requires.
    return false;
  }

  @Override
  public @Nullable
  AcEntityCollector getEntityCollector() {
    return (this.attribSet != null ? this : null);
  }

  public @Nullable
  AcEntitySet<AcAttribute> getAttributes() {
    return this.attribSet;
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
    super.collectProperties(consumer);
    if (this.block != null) {
      consumer.accept(ObjectPropertyInfo.get("infINSERTblock", this.block.getName(),
          this.block, 2));
    }
    consumer.accept(ObjectPropertyInfo.get("infINSERTinsertPos", this.insertPoint,
        10));
    consumer.accept(ObjectPropertyInfo.get("infINSERTscaleX", this.scaleX, 41));
    consumer.accept(ObjectPropertyInfo.get("infINSERTscaleY", this.scaleY, 42));
    consumer.accept(ObjectPropertyInfo.get("infINSERTscaleZ", this.scaleZ, 43));
    consumer.accept(ObjectPropertyInfo.get("infINSERTrotation", this.rotAngle, 50));
  }

  @Override
  public Collection<AcEntity<?>> getSubEntities() {
    Collection<AcEntity<?>> result = new LinkedList<>();
    if (this.block != null) {
      result.add(this.block);
    }
    return result;
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    final Vector3D vTrans = getLocalTranslation(dx, dy, dz);
    if (vTrans != null) {
      this.setInsertPoint(this.insertPoint.plus(vTrans));
    }
  }

  @Override
  public Collection<AcBlock> getReferencedBlocks() {
    final List<AcBlock> list = new ArrayList<>(1);
    if (this.block != null) {
      list.add(this.block);
    }
    return list;
  }

  /**
   * Returns the transformation used to map elements defined in this
   * reference's block definition onto their target position,
   * rotation, scaling etc.
   * The transformation returned applies <tt>scaling</tt> first,
   * then <tt>rotation</tt>, and then <tt>translation</tt>.
   *
   * @return the transformation of entities defined in this
   * reference's block definition onto their target position
   */
  public @NotNull
  Transformation3D getBlockInsertionTransformation() {
    return getBlockInsertionTransformation(this.scaleX, this.scaleY, this.scaleZ,
        this.rotAngle, getUpwardDirection(), this.insertPoint);
  }

  /**
   * Returns the transformation used to map elements defined in a
   * block definition onto their target position,
   * rotation, scaling etc.
   * The transformation returned applies <tt>scaling</tt> first,
   * then <tt>rotation</tt>, and then <tt>translation</tt>.
   *
   * @param scaleX          x scaling factor
   * @param scaleY          y scaling factor
   * @param scaleZ          z scaling factor
   * @param rotation        rotation around <tt>upwardDirection</tt>
   * @param upwardDirection upward direction defining the arbitrary axis system
   * @param insertPoint     translation vector
   * @return the transformation of entities defined in the
   * block definition onto their target position
   */
  public static @NotNull
  Transformation3D getBlockInsertionTransformation(
      final double scaleX, final double scaleY, final double scaleZ,
      @NotNull Angle rotation,
      @NotNull IVector3D upwardDirection,
      @NotNull IPoint3D insertPoint) {
    final Transformation3D scalingTrafo = TrafoUtil.createScaling3D(scaleX, scaleY, scaleZ);
    // The rotation is applied about local Z. The arbitrary-axis transformation then maps that
    // local system into world space using the upward direction.
    final Transformation3D rotationTrafo = TrafoUtil.createZRotation3D(rotation);
    // Composition is read right to left: scale, then rotate, then translate in the local system,
    // and finally the arbitrary-axis mapping. For example, scale 2, rotation 90° and insert point
    // (5,0,0) send the local point (1,0,0) to (2,0,0), then to (0,2,0), then to (5,2,0), assuming
    // +Z is up.
    return getArbitraryAxisTransformation(upwardDirection)
        .mult(TrafoUtil.createTranslation3D(insertPoint).mult(rotationTrafo.mult(scalingTrafo)));
  }

  /**
   * Returns the transformations used to map elements defined in this
   * reference's block instance onto their target position,
   * rotation, scaling etc. This method only needs to be overridden
   * for block referencing classes based on more than one block instance.
   *
   * @return the transformation of elements defined in this
   * reference's block instance onto their target position
   */
  public @NotNull
  Transformation3D[][] getBlockInsertionTransformations() {
    return new Transformation3D[][]{{getBlockInsertionTransformation()}};
  }

  @Override
  protected void onActivation() {
    super.onActivation();
    {
      // The listener carries this reference as its marker so that onDeactivation can remove it
      // again by marker.
      getDrawing().requireBlocks().addBlockCollectionListener(new AcObjectCollectionListener<AcBlock>() {

        @Override
        public void objectAdded(@NotNull AcObjectSet<? extends AcBlock> source, @NotNull AcBlock object) {
          // Nothing
        }

        @Override
        public void objectRemoved(@NotNull AcObjectSet<? extends AcBlock> source, @NotNull AcBlock object) {
          // When the referenced block is removed from the drawing, this reference gives up its use
          // of the block and removes itself.
          if (object == AcBlockReference.this.block) {
            AcBlockReference.this.block.unReference();
            AcBlockReference.this.removeMe();
          }
        }

        @Override
        public void objectReplaced(@NotNull AcObjectSet<? extends AcBlock> source, @NotNull AcBlock oldObject, @NotNull AcBlock newObject) {
          // A replaced block moves the use count from the old block to the new one, keeping
          // reference and unReference calls balanced.
          if (oldObject == AcBlockReference.this.block) {
            oldObject.unReference();
            AcBlockReference.this.block = newObject;
            AcBlockReference.this.block.reference();
          }
        }

        @Override
        public @NotNull
        Object getMarker() {
          return AcBlockReference.this;
        }
      });
      if (this.block != null) {
        this.block.reference();
      }
    }

    // Activation of attributes and enclosed seqend
    if (this.attribSet != null) {
      this.attribSet.attach();
    }
    if (this.seqend != null) {
      this.seqend.activate();
    }
  }

  @Override
  protected void onDeactivation() {
    // Teardown mirrors onActivation: children are deactivated first, then the block reference and
    // its listener are released, and the superclass is handled last.
    if (this.attribSet != null) {
      this.attribSet.detach();
    }
    if (this.seqend != null) {
      this.seqend.deactivate();
    }
    if (this.block != null) {
      this.block.unReference();
    }
    getDrawing().requireBlocks().removeBlockCollectionListenerByMarker(this);
    super.onDeactivation();
  }

  @Override
  public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlagsDwg();
  }

  @Override
  public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlagsDxf();
  }

  @Override
  protected void collectReferences(@NotNull HandleCollector collector) {
    super.collectReferences(collector);
    collector.add(this.block);
    collector.addObjects(this.attribSet);
    collector.add(this.seqend);
  }
}
