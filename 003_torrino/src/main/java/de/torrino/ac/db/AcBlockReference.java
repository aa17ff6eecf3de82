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
import java.util.function.Consumer;

/**
 * A block reference is used to place a {@link AcBlock block} inside a drawing at a specific position.
 * If {@link #attributesFollowing() attributes are following}, the subsequent
 * {@link de.torrino.ac.db.AcAttribute}s are collected until a "SEQEND" entity.
 *
 * @param <T> the actual type of the entity
 */
public abstract class AcBlockReference<T extends AcBlockReference<T>> extends AcEntity<T> implements AcEntityCollector {
    static final String I18N_ERR_UNEXPECTED_ENTITY = "err!UnexpectedEntity4Insert";

    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockReference";

    public static final String PROPRTY_INSERT_POINT = "BlockRef.insertPoint";
    public static final String PROPERY_SCALE_X = "BlockRef.scaleX";
    public static final String PROPERY_SCALE_Y = "BlockRef.scaleY";
    public static final String PROPERY_SCALE_Z = "BlockRef.scaleZ";
    public static final String PROPERY_ROTATION = "BlockRef.rotation";

    /**
     * Factory for the entities that may follow a block reference inside its attribute sequence;
     * any type other than ATTRIB or SEQEND is rejected with an exception.
     */
    private static final EntityFactory FACTORY = new EntityFactory() {
        @Override
        @NotNull
        public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String entityType) {
            switch (entityType) {
                case "ATTRIB":
                case "SEQEND":
                    return drawing.getObjectFactory().createEntity(drawing, entityType);
                default:
                    throw new AcRuntimeException(I18N_ERR_UNEXPECTED_ENTITY, entityType);
            }
        }

        @Override
        public boolean isSupportedEntity(@NotNull String entityType) {
            switch (entityType) {
                case "ATTRIB":
                case "SEQEND":
                    return true;
                default:
                    return false;
            }
        }
    };
    protected AcBlock block;
    @NotNull
    private final Point3D insertPoint = new Point3D();
    private double scaleX = 1d;
    private double scaleY = 1d;
    private double scaleZ = 1d;
    @NotNull
    private Angle rotAngle = Angle.ZERO_DEGREES;
    // May be null, null is interpreted with flag66Set = false!
    protected AcEntityCollection<AcAttribute> attribSet;
    /**
     * Terminator of the attribute sequence; it is created lazily by requireSeqEnd or taken from
     * the reader through addEntity.
     */
    protected AcSeqEnd seqend;

    /**
     * Constructor.
     *
     * @param block the referenced block
     */
    protected AcBlockReference(@NotNull AcBlock block) {
        super(block.getDrawing());
        this.block = block;
        rotAngle = Angle.ZERO_DEGREES;
    }

    /**
     * Constructor.
     *
     * @param drawing the drawing, must not be <code>null</code>.
     */
    protected AcBlockReference(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcBlockReference<?> src = (AcBlockReference<?>) source;
        this.insertPoint.setFrom(src.insertPoint);
        // The block is cloned in shared mode, and the callback stores it once it exists, so all
        // references to one source block end up on the same cloned block.
        this.block = getDeepCloneOf(src.block, cloneContext, CloneContext.CloneCreation.SharedCreate, (b) -> this.block=b);
        this.scaleX = src.scaleX;
        this.scaleZ = src.scaleZ;
        this.rotAngle = src.rotAngle;
        this.scaleY = src.scaleY;
        if (src.attribSet != null) {
            // The attributes are deep-copied only when the source had a collection, which keeps
            // attributesFollowing unchanged in the clone.
            this.attribSet = new AcEntityCollection<>(src.attribSet, FACTORY, cloneContext);
        }
        if (src.seqend != null) {
            this.seqend = src.seqend.createDeepClone(cloneContext);
        }
    }

    // -----------  < subentities support > ----------------------------

    @NotNull
    public AcSeqEnd requireSeqEnd() {
        // Creates the terminator on first use, owned by this entity, and activates it only if this
        // entity is already active, so its activation state matches.
        if (this.seqend == null) {
            this.seqend = new AcSeqEnd(getDrawing());
            this.seqend.setSoftHandleToOwnerObject(getHandle());
            if (isActive()) {
                this.seqend.activate();
            }
        }
        return this.seqend;
    }

    /**
     * Returns the entity factory of the drawing.
     *
     * @return the entity factory
     */
    @NotNull
    @Override
    public EntityFactory getEntityFactory() {
        return getDrawing().getObjectFactory();
    }
    // -----------  < access > ----------------------------------------

    /**
     * @return the value of the insertPos for this DrawingInsert.
     */
    @NotNull
    public final IPoint3D getInsertPoint() {
        return insertPoint;
    }

    /**
     * Sets the value of the insertPos for this DrawingInsert.
     *
     * @param point the value to set.
     */
    public void setInsertPoint(@NotNull final IPoint3D point) {
        // An equal point fires no event; the old value is copied first because insertPoint is
        // changed in place below.
        if (!TrafoUtil.equals(point, insertPoint)) {
            final ImmutablePoint3D oldPoint = new ImmutablePoint3D(insertPoint);
            insertPoint.setFrom(point);
            firePropertyChange(PROPRTY_INSERT_POINT, oldPoint, point);
        }
    }

    /**
     * Shortcut for {@link #setInsertPoint(IPoint3D) setInsertPoint(new ImmutablePoint3D(x, y, 0))}.
     *
     * @param x x value of point
     * @param y y value of point
     */
    public void setInsertPoint(final double x, final double y) {
        setInsertPoint(x, y, 0d);
    }

    /**
     * Shortcut for {@link #setInsertPoint(IPoint3D) setInsertPoint(new ImmutablePoint3D(x, y, z))}.
     *
     * @param x x value of point
     * @param y y value of point
     * @param z z value of point
     */
    public void setInsertPoint(final double x, final double y, final double z) {
        setInsertPoint(new ImmutablePoint3D(x, y, z));
    }

    /**
     * @return reference to the referenced block.
     */
    @Nullable
    public final AcBlock getBlock() {
        return block;
    }

    /**
     * Sets the reference of this block reference to another block.
     *
     * @param block the new referenced block, <code>null</code> is allowed
     */
    public void setBlock(@Nullable final AcBlock block) {
        // Compares by identity. The dependency on the old block is dropped before the new one is
        // registered, so this entity never depends on both blocks at once.
        if (this.block != block) {
            if (this.block != null) {
                unregisterDependency(this.block);
                if (isActive()) {
                    this.block.unReference();
                }
            }
            final AcBlock b = this.block;
            this.block = block;
            if (block != null) {
                registerDependency(block);
                if (isActive()) {
                    block.reference();
                }
            }
            firePropertyChange("AcBlock.block", b, block);
        }
    }

    /**
     * @return the value of the scaleX for this DrawingInsert.
     */
    public final double getScaleX() {
        return scaleX;
    }

    /**
     * Sets the value of the scaleX for this DrawingInsert.
     *
     * @param scaleX the value to set.
     */
    public void setScaleX(double scaleX) {
        if (scaleX != this.scaleX) {
            final double s = this.scaleX;
            this.scaleX = scaleX;
            firePropertyChange(PROPERY_SCALE_X, s, scaleX);
        }
    }

    /**
     * @return the value of the scaleY for this DrawingInsert.
     */
    public final double getScaleY() {
        return scaleY;
    }

    /**
     * Sets the value of the scaleY for this DrawingInsert.
     *
     * @param scaleY the value to set.
     */
    public void setScaleY(double scaleY) {
        if (scaleY != this.scaleY) {
            final double s = this.scaleY;
            this.scaleY = scaleY;
            firePropertyChange(PROPERY_SCALE_Y, s, scaleY);
        }
    }

    /**
     * @return the value of the scaleZ for this DrawingInsert.
     */
    public final double getScaleZ() {
        return scaleZ;
    }

    /**
     * Sets the value of the scaleZ for this DrawingInsert.
     *
     * @param scaleZ the value to set.
     */
    public void setScaleZ(double scaleZ) {
        if (scaleZ != this.scaleZ) {
            final double s = this.scaleZ;
            this.scaleZ = scaleZ;
            firePropertyChange(PROPERY_SCALE_Z, s, scaleZ);
        }
    }

    /**
     * @return the value of the rotAngle for this DrawingInsert.
     */
    @NotNull
    public final Angle getRotation() {
        return rotAngle;
    }

    /**
     * Sets the value of the rotAngle for this DrawingInsert.
     *
     * @param rotAngle the value to set.
     */
    public void setRotation(@NotNull Angle rotAngle) {
        if (!rotAngle.equals(this.rotAngle)) {
            final Angle r = this.rotAngle;
            this.rotAngle = rotAngle;
            firePropertyChange(PROPERY_ROTATION, r, rotAngle);
        }
    }

    // --------------------- Interface FrameworkDxfSetGroup ---------------------


    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState state) {
        // DXF group codes: 10/20/30 give the insertion point coordinates, 41 to 43 the axis
        // scales, and 50 the rotation in degrees. These set the fields directly, without firing
        // change events.
        switch(code) {
            case 10:
            case 20:
            case 30:
                setCoordinate(insertPoint, code, value);
                return true;
            case 41:
                scaleX = value;
                return true;
            case 42:
                scaleY = value;
                return true;
            case 43:
                scaleZ = value;
                return true;
            case 50:
                rotAngle = Angle.degrees(value);
                return true;
            default:
                return super.setGroup(code, value, state);
        }
    }

    /* ---------> 66 <--------- */
    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState state) {

        switch(code) {
            case 66:
                // Any nonzero value starts a fresh attribute collection ended by SEQEND. A zero
                // value leaves attribSet as it is, so a collection already present is kept.
                final boolean flag66Set = value != 0;
                if (flag66Set) {
                    attribSet = new AcEntityCollection<>(getDrawing(), "SEQEND", FACTORY);
                }
                return true;
            default:
                return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState state) {
        switch(code) {
            case 2:
                // The name is trimmed before lookup. When the name is not found yet, the
                // completion runner retries after reading, and the result may still be null.
                final String name = value.trim();
                block = getDrawing().getBlock(name);
                if (block == null) {
                    // block may be defined later, so resolve on completion
                    state.addCompletionRunner(()->block = getDrawing().getBlock(name));
                }
                return true;
            default:
                return super.setGroup(code, value, state);
        }
    }

    /**
     * This is true exactly while an attribute collection exists, whether it came from group 66 or
     * from addAttribute.
     */
    public final boolean attributesFollowing() {
        return (attribSet != null);
    }

    public void addAttribute(@NotNull final AcAttribute attribute) {
        // The collection is created lazily, so adding an attribute also turns on
        // attributesFollowing.
        if (attribSet == null) {
            attribSet = new AcEntityCollection<>(getDrawing(), "SEQEND", FACTORY);
        }
        attribSet.addEntity(attribute);
    }

    /**
     * Adds an entity if possible.
     * @param entity the entity, must not be <code>null</code>;
     *               must be a {@link de.torrino.ac.db.AcAttribute}
     *               or a {@link de.torrino.ac.db.AcSeqEnd}
     * @return <code>true</code> if the entity was added as an attribute
     * @throws AcRuntimeException if the entity could not be added
     */
    @Override
    public boolean addEntity(@NotNull AcEntity<?> entity) {
        // With no attribute collection nothing is accepted and false is returned. A non-attribute
        // entity must be the SEQEND; storing it returns false, and any other type throws.
        if (attribSet != null) {
            if (entity instanceof AcAttribute) {
                attribSet.addEntity(entity);
                return true;
            } else try {
                this.seqend = (AcSeqEnd) entity;
            } catch (ClassCastException cce) {
                throw new AcRuntimeException(cce, "err!EntityNotAllowedHere", entity.getEntityType());
            }
        }
        return false;
    }

    @Nullable
    @Override
    public AcEntityCollector getEntityCollector() {
        // This entity collects following entities only while attributes are expected.
        return attribSet != null ? this : null;
    }

    @Nullable
    public AcEntitySet<AcAttribute> getAttributes() {
        return attribSet;
    }

    // --------------------- Interface DrawingInfoCollector ---------------------

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        // Each number is the DXF group code of the property shown; the block entry appears only
        // when a block is set.
        if (null != block) consumer.accept(ObjectPropertyInfo.get("infINSERTblock", block.getName(), block, 2));
        consumer.accept(ObjectPropertyInfo.get("infINSERTinsertPos", insertPoint, 10));
        consumer.accept(ObjectPropertyInfo.get("infINSERTscaleX", scaleX, 41));
        consumer.accept(ObjectPropertyInfo.get("infINSERTscaleY", scaleY, 42));
        consumer.accept(ObjectPropertyInfo.get("infINSERTscaleZ", scaleZ, 43));
        consumer.accept(ObjectPropertyInfo.get("infINSERTrotation", rotAngle, 50));
    }

    /**
     * Collects the subentities, which is the referenced block if there is one.
     *
     * @return a collection of subentities, an empty collection if the entity has no subentities (never <code>null</code>)
     */
    @NotNull
    @Override
    public Collection<AcEntity<?>> getSubEntities() {
        final Collection<AcEntity<?>> entities = new LinkedList<>();
        if (null != block) entities.add(block);
        return entities;
    }

    // --------------------- /Interface DrawingInfoCollector ---------------------

    @Override
    public void translate(final double dX, final double dY, final double dZ) throws AcException {
        // A null translation means there is nothing to move; otherwise the move goes through
        // setInsertPoint so a change event is fired.
        final Vector3D translation = getLocalTranslation(dX, dY, dZ);
        if (translation != null) {
            setInsertPoint(insertPoint.plus(translation));
        }
    }

    // ------------- basic entity implementation ---------------------------

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }

    @Override
    public Collection<AcBlock> getReferencedBlocks() {
        // Capacity 1 because at most one block is ever added.
        final ArrayList<AcBlock> referencedBlocks = new ArrayList<>(1);
        if (null != block) referencedBlocks.add(block);
        return referencedBlocks;
    }

    /**
     * Returns the block insertion transformation.
     *
     * @return the insertion transformation
     */
    @NotNull
    public Transformation3D getBlockInsertionTransformation() {
        return getBlockInsertionTransformation(scaleX, scaleY, scaleZ, rotAngle, getUpwardDirection(), insertPoint);
    }

    /**
     * Returns the block insertion transformation for the given parameters.
     *
     * @param scaleX the X-scaling
     * @param scaleY the Y-scaling
     * @param scaleZ the Z-scaling
     * @param angle the rotation angle
     * @param upDir the up direction vector (= "Arbitrary Axis Algorithm")
     * @param insertPoint the insertion point
     *
     * @return the insertion transformation
     */
    @NotNull
    public static Transformation3D getBlockInsertionTransformation(final double scaleX, final double scaleY, final double scaleZ, @NotNull final Angle angle,
                                                                   @NotNull final IVector3D upDir, @NotNull final IPoint3D insertPoint) {
        final Transformation3D scaling = TrafoUtil.createScaling3D(scaleX, scaleY, scaleZ);
        final Transformation3D rotation = TrafoUtil.createZRotation3D(angle);
        final Transformation3D arbitraryAxis = AcEntity.getArbitraryAxisTransformation(upDir);
        final Transformation3D translation = TrafoUtil.createTranslation3D(insertPoint);
        // Applied right to left: scale, then rotate about Z, then move to the insertion point,
        // then map through the arbitrary axis. For example, scale 2, 90 degrees and insert
        // (10,0,0) take the local point (1,0,0) to (2,0,0), then to (0,2,0), then to (10,2,0),
        // before the arbitrary axis mapping.
        return arbitraryAxis.mult(translation.mult(rotation.mult(scaling)));
    }

    /**
     * Returns the block insertion transformations as a 2-dimensional array.
     *
     * @return the insertion transformations
     * (an array of size <code>1x1</code> by default)
     *
     * @see #getBlockInsertionTransformation()
     */
    @NotNull
    public Transformation3D[][] getBlockInsertionTransformations() {
        // Subclasses may return more transformations; the base class has only one.
        return new Transformation3D[][]{{getBlockInsertionTransformation()}};
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // The listener is registered even without a block, since the block may be set later. It is
        // identified by this entity as its marker, so onDeactivation can remove it again.
        {

            // prepare deactivation
            getDrawing().requireBlocks().addBlockCollectionListener(new AcObjectCollectionListener<AcBlock>() {
                @Override
                public void objectAdded(@NotNull AcObjectSet<? extends AcBlock> ownerCollection, @NotNull AcBlock addedObject) {
                }

                @Override
                public void objectRemoved(@NotNull AcObjectSet<? extends AcBlock> ownerCollection, @NotNull AcBlock removedObject) {
                    // When the referenced block is removed from the drawing, this reference drops
                    // its count on the block and removes itself.
                    if (removedObject == block) {
                        block.unReference();
                        removeMe();
                    }
                }

                @Override
                public void objectReplaced(@NotNull AcObjectSet<? extends AcBlock> ownerCollection, @NotNull AcBlock oldObject, @NotNull AcBlock newObject) {
                    if (oldObject == block) {
                        oldObject.unReference(); // must be done BEFORE reference is replaced
                        block = newObject;
                        block.reference();
                    }
                }

                @NotNull
                @Override
                public Object getMarker() {
                    return AcBlockReference.this;
                }
            });

            // inform block
            if (null != block) {
                block.reference();
            }
        }
        if (attribSet != null) {
            attribSet.attach();
        }
        // Sub-entities are attached and activated after the block has been referenced;
        // onDeactivation undoes these steps in the reverse order.
        if (seqend != null) seqend.activate();
    }

    @Override
    protected void onDeactivation() {
        if (attribSet != null) {
            attribSet.detach();
        }
        if (seqend != null) seqend.deactivate();
        // Releases the block reference and the listener registered in onActivation; the listener
        // is found through this entity as its marker.
        if (null != block) {
            block.unReference();
        }
        getDrawing().requireBlocks().removeBlockCollectionListenerByMarker(this);
        super.onDeactivation();
    }

}
