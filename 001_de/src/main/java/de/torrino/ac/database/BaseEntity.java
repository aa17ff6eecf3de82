/*
 * Holds the shared state of entities that reference a block: insertion point, referenced block,
 * three scales, rotation, and an optional attribute group ended by a sequence-end entity. Values
 * arrive while reading through onDouble, onShort and onString. A block name that cannot be
 * resolved yet is handed to a BlockLookupTask registered as a read finalizer. Activation opens the
 * referenced block's record and registers an InsertBlockWatcher on the block table; deactivation
 * closes the record and has the table drop listeners keyed on this entity.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.LinkedList;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Document;
import unnamed.Angle;
import unnamed.Coords3D;
import unnamed.EnumFlags;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * Abstract base class for entities referencing a block.
 *
 * @param <T>   Type of this base entity
 */
public abstract class BaseEntity<T extends BaseEntity<T>> extends AcadEntity<T> implements EntityHost {
    //region Fields
    private static final ObjectLookup entityFactory = new InsertChildFactory();

    /**
     * The vector is final and changed in place through set, so getInsertPoint returns the live
     * object, and callers holding it see later changes.
     */
    private final Vector3 insertPoint;
    /**
     * BlockLookupTask, InsertBlockSetter and InsertBlockWatcher also assign this field directly,
     * without firing a property change.
     */
    protected Block block2;
    private double scaleX, scaleY, scaleZ;
    private Angle rotation;
    /**
     * Stays null until a nonzero code 66 is read or addAttribute is called. Whether it is null
     * decides if add accepts children and if getPickInfo returns this entity.
     */
    protected DefaultEntityGroup<Attribute> attributes;
    protected SeqEnd attributeBlock;
    //endregion

    protected BaseEntity(Document document) {
        super(document);
        insertPoint = new Vector3();
        // Defaults of scale 1 and rotation zero apply to any value whose group code never appears.
        scaleX = 1;
        scaleY = 1;
        scaleZ = 1;
        rotation = Angle.ZERO_DEGREES;
    }

    @Override
    protected void copyFrom(DbObject<?> source, CopyContext copyContext) {
        super.copyFrom(source, copyContext);
        // The cast requires a BaseEntity source. The block is resolved through the copy context
        // with an InsertBlockSetter as receiver. Attributes and the sequence end are copied only
        // when the source has them.
        BaseEntity<?> other = (BaseEntity<?>) source;
        insertPoint.set((Coords3D) other.insertPoint);
        block2 = resolveCopyOf(other.block2, copyContext, CreateMode.SharedCreate, new InsertBlockSetter(this));
        scaleX = other.scaleX;
        scaleZ = other.scaleZ;
        rotation = other.rotation;
        scaleY = other.scaleY;
        if (other.attributes != null) {
            attributes = new DefaultEntityGroup<>(other.attributes, entityFactory, copyContext);
        }
        if (other.attributeBlock != null) {
            attributeBlock = other.attributeBlock.cloneFor(copyContext);
        }
    }

    public SeqEnd getAttributeBlock() {
        // Created on first use and owned by this entity's handle. It is activated at once if this
        // entity is already active, so both share the same activation state.
        if (attributeBlock == null) {
            attributeBlock = new SeqEnd(getContext());
            attributeBlock.setOwnerHandle(getHandle());
            if (isActivated()) {
                attributeBlock.activate();
            }
        }
        return attributeBlock;
    }

    @Override
    public Document getContext() {
        return getDocument();
    }

    @Override
    public ObjectLookup getEntityFactory() {
        return getContext().getPropertyProvider();
    }

    //region Properties
    public final Point2 getInsertPoint() {
        return insertPoint;
    }

    public void setInsertPoint(Point2 point) {
        // The old point is copied into a new Point3 before insertPoint is overwritten in place;
        // otherwise the event's old and new values would be the same object.
        if (!Transforms.equals3D(point, insertPoint)) {
            Point3 oldPoint = new Point3(insertPoint);
            insertPoint.set((Coords3D) point);
            firePropertyChange("BlockRef.insertPoint", oldPoint, point);
        }
    }

    public final Block getReferencedBlock() {
        return block2;
    }

    public void setReferencedBlock(Block block) {
        // Blocks are compared by reference. The old block is unsubscribed before the new one is
        // subscribed, and either of them may be null.
        if (block2 != block) {
            if (block2 != null) {
                unsubscribeFrom(block2);
            }
            Block oldBlock = block2;
            block2 = block;
            if (block != null) {
                subscribeTo(block);
            }
            firePropertyChange("AcBlock.block", oldBlock, block);
        }
    }

    public final double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        // The test uses !=, so setting NaN always counts as a change, because NaN != NaN.
        if (scaleX != this.scaleX) {
            double oldScaleX = this.scaleX;
            this.scaleX = scaleX;
            firePropertyChange("BlockRef.scaleX", oldScaleX, scaleX);
        }
    }

    public final double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        if (scaleY != this.scaleY) {
            double oldScaleY = this.scaleY;
            this.scaleY = scaleY;
            firePropertyChange("BlockRef.scaleY", oldScaleY, scaleY);
        }
    }

    public final double getScaleZ() {
        return scaleZ;
    }

    public void setScaleZ(double scaleZ) {
        if (scaleZ != this.scaleZ) {
            double oldScaleZ = this.scaleZ;
            this.scaleZ = scaleZ;
            firePropertyChange("BlockRef.scaleZ", oldScaleZ, scaleZ);
        }
    }

    public final Angle getRotation() {
        return rotation;
    }

    public void setRotation(Angle rotation) {
        // equals is called on the argument, so a null rotation throws NullPointerException.
        if (!rotation.equals(this.rotation)) {
            Angle oldRotation = this.rotation;
            this.rotation = rotation;
            firePropertyChange("BlockRef.rotation", oldRotation, rotation);
        }
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            // Codes 10, 20 and 30 go to setCodeValue with the insertion point. Codes 41 to 43 are
            // the scales and 50 is the rotation in degrees. None of these assignments fires a
            // property change.
            case 10: case 20: case 30:
                setCodeValue(insertPoint, code, value);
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
                rotation = Angle.fromDegrees(value);
                return true;
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 66:
                // A nonzero value creates a new, empty group ended by SEQEND, replacing any
                // earlier one. A zero value leaves attributes unchanged.
                boolean attributeFollow = (value != 0);
                if (attributeFollow) {
                    attributes = new DefaultEntityGroup<>(getContext(), "SEQEND", entityFactory);
                }
                return true;
        }
        return super.onShort(code, value, context);
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 2:
                // The name is trimmed before lookup. If no block has that name yet, the lookup is
                // retried by a finalizer on the read context, so a block read later can still be
                // found.
                String blockName = value.trim();
                block2 = getContext().getBlock(blockName);
                if (block2 == null) {
                    context.addFinalizer(new BlockLookupTask(this, blockName));
                }
                return true;
        }
        return super.onString(code, value, context);
    }
    //endregion

    public final boolean hasAttributes() {
        return attributes != null;
    }

    public void addAttribute(Attribute attribute) {
        // The group is created on demand, so adding an attribute also makes hasAttributes return
        // true.
        if (attributes == null) {
            attributes = new DefaultEntityGroup<>(getContext(), "SEQEND", entityFactory);
        }
        attributes.addEntity(attribute);
    }

    @Override
    public boolean add(AcadEntity<?> entity) {
        // Children are accepted only once a group exists. An Attribute joins the group and returns
        // true. Any other entity must be a SeqEnd, which becomes the sequence end and returns
        // false; otherwise an AcRuntimeException wraps the ClassCastException.
        if (attributes != null) {
            if (entity instanceof Attribute) {
                attributes.add(entity);
                return true;
            }
            try {
                attributeBlock = (SeqEnd) entity;
            } catch (ClassCastException see) {
                throw new AcRuntimeException(
                        see,
                        "err!EntityNotAllowedHere", entity.getTypeName());
            }
        }
        return false;
    }

    @Override
    public EntityHost getPickInfo() {
        return (attributes != null) ? this : null;
    }

    public EntityGroup<Attribute> getAttributes() {
        return attributes;
    }

    @Override
    public void collect(Collection<Node> nodes) {
        super.collect(nodes);
        if (block2 != null) {
            nodes.add(ValueEntry.create("infINSERTblock", block2.getEntryName(), block2, 2));
        }
        nodes.add(ValueEntry.create("infINSERTinsertPos", insertPoint, 10));
        nodes.add(ValueEntry.create("infINSERTscaleX", scaleX, new int[]{41}));
        nodes.add(ValueEntry.create("infINSERTscaleY", scaleY, new int[]{42}));
        nodes.add(ValueEntry.create("infINSERTscaleZ", scaleZ, new int[]{43}));
        nodes.add(ValueEntry.create("infINSERTrotation", rotation, new int[]{50}));
    }

    @Override
    public Collection<AcadEntity<?>> getChildren() {
        // Returns a new list holding the referenced block, or an empty list when none is set.
        Collection<AcadEntity<?>> result = new LinkedList<>();
        if (block2 != null) {
            result.add(block2);
        }
        return result;
    }

    /**
     * Computes the transform the block is drawn with.
     * The returned matrix is a combination of {@link #getScaleX()},
     * {@link #getScaleY()}, {@link #getScaleZ()}, {@link #getRotation()} and {@link #getInsertPoint()}.
     *
     * @return the transformation
     */
    public Transform3D getBlockTransform() {
        return computeTransform(scaleX, scaleY, scaleZ, rotation, getUpwardDir(), insertPoint);
    }

    /**
     * Computes the local transform based on scales, rotation and location offset
     * of a block reference.
     *
     * @param scaleX    X scale of block
     * @param scaleY    Y scale of block
     * @param scaleZ    Z scale of block
     * @param rotation  rotation of insert
     * @param upwardDir normal of "upward" plane
     * @param insertPos location in object's local coordinates
     *
     * @return stage transform
     */
    public static Transform3D computeTransform(double scaleX, double scaleY, double scaleZ, Angle rotation, Vec3 upwardDir, Point2 insertPos) {
        Transform3D scale = Transforms.scale3D(scaleX, scaleY, scaleZ);
        Transform3D axis = Transforms.fromQuaternion(rotation);
        // The product is built as upward transform × translation to the insertion point × rotation
        // × scale, in that left-to-right order.
        return zeroElevationTransform(upwardDir).multiply(Transforms.translation3DOf(insertPos).multiply(axis.multiply(scale)));
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        if (block2 != null) {
            // Registers a watcher so that removing or replacing this block in the table reaches
            // this entity, and opens the block's record before the children are activated.
            getContext().ensureBlocks().addBlockListener(new InsertBlockWatcher(this));
            block2.openRecord();
        }
        if (attributes != null) {
            attributes.activate();
        }
        if (attributeBlock != null) {
            attributeBlock.activate();
        }
    }

    @Override
    protected void onDeactivate() {
        // Children are deactivated first. Then the block's record is closed, and this entity is
        // passed to notifyObject, matching the key that its InsertBlockWatcher reports.
        if(attributes != null) {
            attributes.deactivate();
        }
        if (attributeBlock != null) {
            attributeBlock.deactivate();
        }
        if (block2 != null) {
            block2.closeRecord();
            getContext().ensureBlocks().notifyObject(this);
        }

        super.onDeactivate();
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }
}
