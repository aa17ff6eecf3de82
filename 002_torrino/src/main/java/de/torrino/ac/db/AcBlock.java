/*
 * Models a block definition in a drawing. It holds the block's name, type name, external file
 * name, description, flag mask and base point, plus its member entities, which are closed by a
 * lazily created ENDBLK entity. Attribute definitions are indexed by tag. For the model space and
 * paper space blocks, entity calls are routed to the drawing's shared model or paper space sets
 * instead of the block's own set. DXF reading fills fields through the setGroup overloads and then
 * finishRead. Activation attaches members, registers any external reference and links a block
 * record. Writing needs prepareWrite first, then write.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.XRef;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * Acts as the listener of its own entity collection, so that every member's enclosing-block back
 * link follows additions, removals and replacements.
 */
public class AcBlock extends AcEntity<AcBlock> implements AcEntityCollector, AcObjectCollectionListener<AcEntity<?>>, NamedObject
{
    public static final String ENTITY_TYPE = "BLOCK";

    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockBegin";

    public static final String PREFIX_ANONYMOUS = "*";
    public static final String PREFIX_DIMENSION = "*D";
    public static final String PREFIX_TABLE = "*T";

    public static final String PROPERTY_BLOCK = "AcBlock.block";
    public static final String PROPERTY_TYPENAME = "AcBlock.typename";
    public static final String PROPERTY_EXTERNAL = "AcBlock.external";
    public static final String PROPERTY_DESCRIPTION = "AcBlock.description";
    public static final String PROPERTY_TYPE = "AcBlock.type";
    public static final String PROPERTY_BASE_POINT = "AcBlock.basePoint";


    /**
     * The special block name for the model space.
     */
    public static final String BLOCK_MODEL_SPACE = "*Model_Space";

    /**
     * The special block name for the paper space.
     */
    public static final String BLOCK_PAPER_SPACE = "*Paper_Space";

    /**
     * Matches a block that is an external reference of either kind, attached or overlay.
     */
    public static final EnumBitMask<TableFlags> ANY_XREF =
            EnumBitMask.combine(TableFlags.BlockXRef, TableFlags.BlockXRefOverlay);

    /**
     * Lists the flags offered for group 70 in collectProperties: the four block-specific flags
     * plus the standard table flags.
     */
    private static final Iterable<TableFlags> ALLOWED_FLAGS =
            Types.concat(Types.asList(TableFlags.BlockAnonymous, TableFlags.BlockHasVariableAttributes, TableFlags.BlockXRef, TableFlags.BlockXRefOverlay),
                    AcFlaggedTable.STANDARD_ALLOWED_FLAGS);

    /**
     * Name of this block.
     */
    @NotNull
    protected String blockName;

    /**
     * Type name of this block.
     * Usually {@code blockName}.
     */
    protected String typeName;

    /**
     * External (file) name of an external referenced block.
     */
    protected String external;

    /**
     * Description string
     */
    protected String description;

    /**
     * Holds the flags read from group 70; write emits only the low 32 bits of the mask.
     */
    @NotNull
    protected EnumBitMask<TableFlags> type = TableFlags.NONE;

    /**
     * Is mutable: translate changes this object in place, while setBasePoint replaces it with a
     * new Point3D.
     */
    @NotNull
    protected Point3D basePoint = new Point3D();

    /**
     * Holds the block's own members; the model and paper space blocks bypass it in favour of the
     * drawing's sets.
     */
    @NotNull
    protected final AcEntityCollection<AcEntity<?>> entitySet;

    /**
     * A mapping from attribute tags to attribute definitions
     */
    protected KeywordMapping<AcAttributeDefinition> attdefMap = null;

    /**
     * The ENDBLK entity
     */
    protected AcEndBlock endblk;

    /**
     * The associated block record
     */
    protected AcBlockRecord associatedBlockRecord;

    /**
     * Is set in onActivation only when an external name and an xref flag are both present, and is
     * cleared again in onDeactivation.
     */
    private XRef xref;

    protected AcBlock(@NotNull Drawing drawing)
    {
        super(drawing);
        blockName = "";
        // Creates the collection with "ENDBLK" as its terminator type, matching
        // getSubEntityTerminatorType.
        entitySet = new AcEntityCollection<>(drawing, "ENDBLK");
        colorIndex = 0;    // BYBLOCK
        // Registers before any entity can be added, so every later member gets its enclosing block
        // set by objectAdded.
        entitySet.addObjectCollectionListener(this);
    }

    protected AcBlock(@NotNull String blockName, @NotNull Drawing drawing)
    {
        this(drawing);
        this.blockName = blockName;
        // Goes through setTypeName so that a property change is fired and the type name starts out
        // equal to the block name.
        setTypeName(blockName);
    }

    /**
     * Creates a new AcBlock.
     * This constructor is intended to be used when creating an AcBlock from a block record.
     * @param associatedBlockRecord the block record
     */
    AcBlock(@NotNull AcBlockRecord associatedBlockRecord)
    {
        this(associatedBlockRecord.getDrawing());
        this.blockName = associatedBlockRecord.getName();
        // Copies the flags from the record. Because endblk is still null here, the following
        // setOwner changes only this block.
        this.type = associatedBlockRecord.getFlags();
        setOwner(associatedBlockRecord);
        this.associatedBlockRecord = associatedBlockRecord;
    }

    /**
     * Copies the plain fields and the member set, rebuilds the attribute map from clones keyed by
     * tag, clones ENDBLK and re-points each copied member's back link to this block. For R13 or
     * newer, it then takes the shared clone of the block record.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
    {
        super.deepCopyFrom(source, context);
        AcBlock from = (AcBlock)source;
        this.blockName = from.blockName;
        this.typeName = from.typeName;
        this.external = from.external;
        this.description = from.description;
        this.type = from.type;
        // Copies the point so that a later translate on either block does not move the other's
        // base point.
        this.basePoint = copy(from.basePoint);

        this.entitySet.deepCopyFrom(from.entitySet, context);
        if (from.attdefMap != null)
        {
            this.attdefMap = new KeywordMapping<>();
            for (AcAttributeDefinition attdef : from.attdefMap.elements())
            {
                this.attdefMap.put(attdef.getAttributeTag(), attdef.createDeepClone(context));
            }
        }
        this.endblk = from.endblk.getDeepClone(context);
        // update back links
        for (AcEntity entity : this.entitySet)
        {
            entity.setEnclosingBlock(this);
        }

        if (getVersion().isR13orNewer())
        {
            // The callback assigns the record again when the clone context supplies it through
            // that path.
            this.associatedBlockRecord = getDeepCloneOf(from.associatedBlockRecord, context, CloneContext.CloneCreation.SharedCreate, rec -> this.associatedBlockRecord = rec);
        }
        this.entitySet.addObjectCollectionListener(this);

    }

    @NotNull
    @Override
    protected AcBlock create(@NotNull Drawing drawing)
    {
        return new AcBlock(drawing);
    }

    /**
     * Returns this block inside its own drawing. The model and paper space blocks are matched by
     * their special names in the target drawing, and every other block is left to the generic
     * lookup.
     */
    @Override
    @Nullable
    public AcBlock getSameObject(@NotNull Drawing targetDrawing)
    {
        if (targetDrawing == getDrawing())
        {
            return this;
        }
        if (isModelSpaceBlock())
        {
            return targetDrawing.getBlock(BLOCK_MODEL_SPACE);
        }
        if (isPaperSpaceBlock())
        {
            return targetDrawing.getBlock(BLOCK_PAPER_SPACE);
        }
        return super.getSameObject(targetDrawing);
    }

    @Override
    @NotNull
    public EntityFactory getEntityFactory()
    {
        return getDrawing().getObjectFactory();
    }

    /**
     * Runs for each entity added to entitySet and links the entity back to this block.
     */
    @Override
    public void objectAdded(@NotNull AcObjectSet<? extends AcEntity<?>> set, @NotNull AcEntity<?> entity)
    {
        entity.setEnclosingBlock(this);
    }

    /**
     * Clears the back link so that a removed entity no longer claims this block.
     */
    @Override
    public void objectRemoved(@NotNull AcObjectSet<? extends AcEntity<?>> set, @NotNull AcEntity<?> entity)
    {
        entity.setEnclosingBlock(null);
    }

    /**
     * Moves the back link from the replaced entity to its replacement in a single step.
     */
    @Override
    public void objectReplaced(@NotNull AcObjectSet<? extends AcEntity<?>> set, @NotNull AcEntity<?> oldObject, @NotNull AcEntity<?> newObject)
    {
        oldObject.setEnclosingBlock(null);
        newObject.setEnclosingBlock(this);
    }

    @Override
    @NotNull
    public Object getMarker()
    {
        return this;
    }

    @Nullable
    public AcBlockRecord getAssociatedBlockRecord()
    {
        return associatedBlockRecord;
    }

    void setAssociatedBlockRecord(@NotNull AcBlockRecord associatedBlockRecord)
    {
        this.associatedBlockRecord = associatedBlockRecord;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version)
    {
        return false;
    }

    /**
     * Maps string group codes: 1 is the external file name, 2 the block name, 3 the type name and
     * 4 the description. A blank external value such as "  " leaves the field unchanged. Code 2
     * writes the field directly, so no event fires and the type name is not updated, unlike
     * setName. Other codes fall to the superclass.
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state)
    {
        switch (groupCode)
        {
            case 1:
                if (!value.trim().isEmpty())
                {
                    this.external = value;
                }
                return true;

            case 2:
                this.blockName = value;
                return true;

            case 3:
                this.typeName = value;
                return true;

            case 4:
                this.description = value;
                return true;

            default:
                return super.setGroup(groupCode, value, state);
        }
    }

    /**
     * Codes 10, 20 and 30 each set one axis of the base point; setCoordinate picks the axis from
     * the code.
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
    {
        switch (groupCode)
        {
            case 10:
            case 20:
            case 30:
                setCoordinate(this.basePoint, groupCode, value);
                return true;

            default:
                return super.setGroup(groupCode, value, state);
        }
    }

    /**
     * Code 70 replaces the whole flag mask, converted from its stored short form.
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
    {
        switch (groupCode)
        {
            case 70:
                this.type = TableFlags.fromInternal(value);
                return true;

            default:
                return super.setGroup(groupCode, value, state);
        }
    }


    /**
     * Determines if this block has a certain name.
     * The name check uses {@code String#equalsIgnoreCase}
     * @param blockName the name to check
     * @return {@code true} if this block has the given name
     */
    public boolean isBlockNamed(@NotNull String blockName)
    {
        // Compares case-insensitively, so "*MODEL_SPACE" counts as "*Model_Space".
        return this.blockName.equalsIgnoreCase(blockName);
    }

    /**
     * The order of checks matters. Nested blocks throw. An ENDBLK is kept as the terminator but
     * returns false because it is not a member. Model and paper space blocks forward to the
     * drawing's sets, but fall through to the own set with a warning when the drawing has no
     * entities container yet. Attribute definitions are indexed by tag and marked as in a block
     * before they join the set.
     */
    @Override
    public boolean addEntity(@NotNull AcEntity<?> entity)
    {
        checkSameDrawing(entity);
        if (entity instanceof AcBlock)
        {
            Debug.error("Adding BLOCK %2 (%3) to BLOCK %0 (%1)!", this, blockName, entity, ((AcBlock)entity).getBlockName());
            throw new AcRuntimeException("err!Nested");
        }

        if (entity instanceof AcEndBlock)
        {
            this.endblk = (AcEndBlock)entity;
            return false;
        }

        if (isModelOrPaperSpaceBlock())
        {
            Drawing drawing = getDrawing();
            AcEntities entities = AcDbBridge.BRIDGE.getEntitiesInternally(drawing);
            if (entities == null)
            {
                drawing.getWrappedReporter().showWarningRes("warnEntitiesForSpecialBlock", getBlockName());
            }
            else
            {
                return isModelSpaceBlock() ? entities.getModelSpaceEntitySet().addEntity(entity)
                        : entities.getPaperSpaceEntitySet().addEntity(entity);
            }
        }

        if (entity instanceof AcAttributeDefinition)
        {
            if (this.attdefMap == null)
            {
                this.attdefMap = new KeywordMapping<>();
            }
            AcAttributeDefinition attdef = (AcAttributeDefinition)entity;
            this.attdefMap.put(attdef.getAttributeTag(), attdef);
            attdef.setInBlock(true);
        }
        this.entitySet.addEntity(entity);
        return true;
    }

    /**
     * Returns false for ENDBLK, which cannot be removed this way. Model and paper space blocks
     * forward to the drawing's sets. Attribute bookkeeping is undone only when the entity really
     * left the set.
     */
    public boolean removeEntity(@NotNull AcEntity<?> entity)
    {
        if (entity instanceof AcEndBlock)
        {
            return false;
        }
        if (isModelOrPaperSpaceBlock())
        {
            AcEntities entities = getDrawing().getEntities();
            return isModelSpaceBlock() ? entities.getModelSpaceEntitySet().removeEntity(entity)
                    : entities.getPaperSpaceEntitySet().removeEntity(entity);
        }
        if (this.entitySet.removeEntity(entity))
        {
            if (entity instanceof AcAttributeDefinition)
            {
                AcAttributeDefinition attdef = (AcAttributeDefinition)entity;
                attdef.setInBlock(false);
                // The map exists here whenever the definition was added through addEntity, which
                // creates the map on the first definition.
                this.attdefMap.remove(attdef.getAttributeTag());
            }
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public AcEntityCollector getEntityCollector()
    {
        return this;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state)
    {
        converter.convert(this, state);
    }

    /**
     * The block itself always reports BYBLOCK, whatever colour has been stored, so members that
     * use BYBLOCK take the colour of the referencing insert.
     */
    @Override
    public short getColorIndex()
    {
        return 0;
    }

    @Override
    public int getTrueColor()
    {
        return Integer.MIN_VALUE;
    }

    @Nullable
    @Override
    public String getColorName()
    {
        return null;
    }

    @Override
    @NotNull
    public AcColor getAcColor()
    {
        return AcColor.BYBLOCK_COLOR;
    }

    @Override
    @NotNull
    public AcColor getDrawColor()
    {
        return AcColor.BYBLOCK_COLOR;
    }

    @Override
    public short getColorIndex(@Nullable AcLayer enclosingLayer, short alternativeBackgroundColor)
    {
        return 0;
    }

    @Override
    @NotNull
    public AcColor getAcColor(@NotNull AcColor backgroundColor, @NotNull AcLayer enclosingLayer)
    {
        // Hands back the given background colour unchanged, since a block has no colour of its
        // own.
        return backgroundColor;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Delegates to getName, which returns the blockName field.
     */
    public final String getBlockName()
    {
        return getName();
    }

    /**
     * Returns the type name of this block, falling back to the block name if no type name is set.
     * @return the type name of this block
     */
    @NotNull
    public final String getTypeName()
    {
        return typeName == null ? getBlockName() : typeName;
    }

    public final String getExternal()
    {
        return external;
    }

    public String getDescription()
    {
        return description;
    }

    @NotNull
    public final EnumBitMask<TableFlags> getType()
    {
        return type;
    }

    /**
     * Returns the base point of this block.
     * The base point is the origin within the block definition that corresponds
     * to the insertion point when the block reference is added to a drawing.
     * For dimension blocks the origin is returned.
     * @return the base point of this block
     */
    @NotNull
    public final IPoint3D getBasePoint()
    {
        // A name starting with "*D", such as "*D12", yields the origin whatever base point was
        // stored. Because write uses this getter, such blocks are written with base point 0,0,0.
        // getBasePointTransformation reads the field directly.
        if (blockName.startsWith(PREFIX_DIMENSION))
        {
            return IPoint3D.ZERO;
        }
        return this.basePoint;
    }

    @NotNull
    public final AcEntitySet<AcEntity<?>> getEntities()
    {
        // Returns the drawing's shared set for the special blocks, so changes made through it
        // affect the drawing's model or paper space.
        if (isModelOrPaperSpaceBlock())
        {
            Drawing drawing = getDrawing();
            return isModelSpaceBlock() ? drawing.getEntities().getModelSpaceEntitySet() : drawing.getEntities().getPaperSpaceEntitySet();
        }
        return this.entitySet;
    }

    /**
     * Get the entities of this block.
     * If sorting is requested and the associated block record has a sort table,
     * the entities are returned in the order given by that table.
     * @param sorted determines if the entities should be sorted
     * @return the entities (can be empty, never {@code null})
     */
    @NotNull
    public Collection<AcEntity<?>> getEntities(boolean sorted)
    {
        // Sorts only when asked and the list is non-empty. A missing block record or sort table
        // leaves the set's own order.
        Collection<AcEntity<?>> entities = getEntities().getEntities();
        if (sorted && !entities.isEmpty())
        {
            AcBlockRecord associatedBlockRecord = getAssociatedBlockRecord();
            if (associatedBlockRecord != null)
            {
                AcSortentsTable sortentsTable = associatedBlockRecord.getSortedEntitiesTable();
                if (sortentsTable != null)
                {
                    entities = sortentsTable.getSortedEntities(entities);
                }
            }
        }
        return entities;
    }

    /**
     * Returns all entities belonging to this block sorted correctly over
     * the {@code z} coordinate (which is more or less the same as the
     * stacking order).
     * Convenience method for {@code getEntities(true)}.
     * @return a list of the entities sorted over {@code z}
     */
    @NotNull
    public Collection<AcEntity<?>> getSortedEntities()
    {
        return getEntities(true);
    }

    public KeywordMapping<AcAttributeDefinition> getAttdefMap()
    {
        // Returns a fresh mapping object on each call: an empty one when no definitions exist,
        // otherwise one built from the internal map.
        return this.attdefMap == null ? new KeywordMapping<AcAttributeDefinition>() : new KeywordMapping<AcAttributeDefinition>(this.attdefMap);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state)
    {
        // A non-zero base z is handed to every member as its external z before ENDBLK and the
        // superclass finish reading. With z = 0.0 the members are left untouched.
        if (basePoint.z != 0.0)
        {
            for (AcEntity entity : entitySet.getEntities())
            {
                entity.setExternalZ(basePoint.z);
            }
        }

        if (endblk != null)
        {
            endblk.finishRead(state);
        }
        return super.finishRead(state);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer)
    {
        super.collectProperties(consumer);
        // The trailing numbers give the group code shown with each property.
        consumer.accept(ObjectPropertyInfo.get("infBLOCKname",
                getBlockName(), 2));
        consumer.accept(ObjectPropertyInfo.get("infBLOCKtype",
                        getTypeName(), 1));
        // The external name and the description are listed only when set. The block record entry
        // needs R13 or newer and an associated record.
        if (getExternal() != null)
        {
            consumer.accept(ObjectPropertyInfo.get("infBLOCKexternal",
                        getExternal(), 3));
        }
        consumer.accept(ObjectPropertyInfo.get("infBLOCKrefPoint",
                getBasePoint(), 10));
        if (getDescription() != null)
        {
            consumer.accept(ObjectPropertyInfo.get("infBLOCKdescription",
                    getDescription(), 4));
        }
        consumer.accept(ObjectPropertyInfo.get("infBLOCKflags",
                type, new EnumBitMaskPropertyInfoProvider(ALLOWED_FLAGS, type), 70));
        if (getDrawing().isR13orNewer() && associatedBlockRecord != null)
        {
            consumer.accept(ObjectPropertyInfo.get("infBLOCKblockRecord",
                    blockName, associatedBlockRecord));
        }
    }

    @Override
    @Nullable
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Forwards to ENDBLK when it exists, so the terminator keeps the same owner as the block; the
     * three setters below do the same.
     */
    @Override
    void setOwner(@Nullable AcHandledObject<?> owner)
    {
        super.setOwner(owner);
        if (this.endblk != null)
        {
            this.endblk.setOwner(owner);
        }
    }

    @Override
    public void setLayer(@NotNull AcLayer layer)
    {
        super.setLayer(layer);
        if (this.endblk != null)
        {
            this.endblk.setLayer(layer);
        }
    }

    @Override
    public void setAcColor(@NotNull AcColor colorValue)
    {
        super.setAcColor(colorValue);
        if (this.endblk != null)
        {
            this.endblk.setAcColor(colorValue);
        }
    }

    @Override
    public void setTile(boolean tile)
    {
        super.setTile(tile);
        if (this.endblk != null)
        {
            this.endblk.setTile(tile);
        }
    }

    /**
     * Creates ENDBLK on first use, copying layer, tile, colour and owner and registering its
     * handle. Because getAcColor always returns BYBLOCK, the new ENDBLK gets BYBLOCK.
     */
    @NotNull
    protected AcEndBlock requireEndblk()
    {
        if (this.endblk == null)
        {
            this.endblk = new AcEndBlock(getDrawing());
            this.endblk.setLayer(getLayer());
            this.endblk.setTile(getTile());
            this.endblk.setAcColor(getAcColor());
            this.endblk.setOwner(getOwner());
            AcDbBridge.BRIDGE.registerHandle(this.endblk);
        }
        return this.endblk;
    }

    /**
     * Prepares the block, then its members, then ENDBLK, creating ENDBLK if reading did not supply
     * one.
     */
    @Override
    public void prepareWrite(@NotNull WritePreparator preparator)
    {
        super.prepareWrite(preparator);
        this.entitySet.prepareWrite(preparator);
        this.requireEndblk().prepareWrite(preparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException
    {
        // Groups go out in a fixed order: name 2, flags 70, base point 10 and type name 3. For R13
        // or newer, external 1 and description 4 follow; older versions get only the external
        // name. Then come the upward data, extended data, the members and finally ENDBLK.
        writePreamble(writer, true);
        writer.write(2, getBlockName());
        writer.writeInt16(70, getType().getBitMask().low32());
        writer.write(10, getBasePoint());
        writer.write(3, getTypeName());
        if (getDrawing().isR13orNewer())
        {
            writer.write(1, getExternal());
            writer.write(4, getDescription(), null);
        } else
        {
            writer.write(1, getExternal(), null);
        }
        writeUpward(writer);
        writeEEDAndUnknownEmbeddedObjects(writer);
        this.entitySet.write(writer);
        this.requireEndblk().write(writer);
    }

    /**
     * Goes through setName, which also resets the type name to the new name.
     */
    public void setBlockName(@NotNull String blockName)
    {
        setName(blockName);
    }

    public void setTypeName(@Nullable String typeName)
    {
        // Fires an event whenever the new value is null, even if the old value was null too. A
        // non-null value that equals the current one is ignored.
        if (typeName == null || !typeName.equals(this.typeName))
        {
            String oldValue = this.typeName;
            this.typeName = typeName;
            firePropertyChange(PROPERTY_TYPENAME, oldValue, typeName);
        }
    }

    public void setExternal(@Nullable String external)
    {
        if (external == null || !external.equals(this.external))
        {
            String oldValue = this.external;
            this.external = external;
            firePropertyChange(PROPERTY_EXTERNAL, oldValue, external);
        }
    }

    public void setDescription(@Nullable String description)
    {
        if (description == null || !description.equals(this.description))
        {
            String oldValue = this.description;
            this.description = description;
            firePropertyChange(PROPERTY_DESCRIPTION, oldValue, description);
        }
    }

    public void setType(@NotNull EnumBitMask<TableFlags> type)
    {
        // Uses equals on the masks, so an equal mask fires no event.
        if (!type.equals(this.type))
        {
            EnumBitMask<TableFlags> oldValue = this.type;
            this.type = type;
            firePropertyChange(PROPERTY_TYPE, oldValue, type);
        }
    }

    /**
     * Builds a new mask from the current flags with the given flags added and passes it to
     * setType, so an event fires only on a real change. For example, {BlockAnonymous} plus
     * BlockXRef gives {BlockAnonymous, BlockXRef}.
     */
    public void setTypeFlags(@NotNull TableFlags... flags)
    {
        setType(this.type.setAll(flags));
    }

    /**
     * Works like setTypeFlags but removes the given flags; clearing flags that are not set fires
     * no event.
     */
    public void clearTypeFlags(@NotNull TableFlags... flags)
    {
        setType(this.type.clearAll(flags));
    }

    public void setBasePoint(@NotNull IPoint3D basePoint)
    {
        // Stores a new Point3D built from the argument; the event carries the argument itself as
        // the new value.
        if (!TrafoUtil.equals(basePoint, this.basePoint))
        {
            Point3D oldValue = this.basePoint;
            this.basePoint = new Point3D(basePoint);
            firePropertyChange(PROPERTY_BASE_POINT, oldValue, basePoint);
        }
    }

    /**
     * Returns null both when the block has no definitions and when the tag is unknown.
     */
    public AcAttributeDefinition getAttributeDefinition(String keyword)
    {
        return this.attdefMap == null ? null : this.attdefMap.get(keyword);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean resetAttributesFirst)
    {
        // Combines the caller's transformation with the base-point shift, so bounds are measured
        // relative to the base point. Model, paper space and loaded xref blocks take their
        // contents from getSubEntitySet.
        getSubEntitySet().addBounds(bounds, trafo.mult(getBasePointTransformation()), rayBoundsHandling, resetAttributesFirst);
    }

    /**
     * Returns a transformation that will translate the {@code basePoint} to (0,0,0).
     * @return a transformation according to the block's base point
     */
    @NotNull
    public Transformation3D getBasePointTransformation()
    {
        // Maps the base point to the origin. With a base point of (5,2,0), the point (7,2,0)
        // becomes (2,0,0).
        return Transformation3D.createInverseTranslation(basePoint);
    }

    @Override
    @NotNull
    public Transformation3D getBasicInsertionTransformation()
    {
        return getBasePointTransformation();
    }

    @Override
    @NotNull
    public Collection<AcEntity<?>> getSubEntities()
    {
        // Model and paper space blocks return the drawing's lists. An xref in any state other than
        // Unavailable, including Unknown unlike getSubEntitySet, returns the external drawing's
        // model space and may wait in get for loading. On interruption or a load error it logs and
        // falls back to the own members.
        if (isModelOrPaperSpaceBlock())
        {
            return isModelSpaceBlock() ? getDrawing().getEntities().getModelSpaceEntities() : getDrawing().getEntities().getPaperSpaceEntities();
        }
        if (this.xref != null && this.xref.getLoadState() != XRef.LoadState.Unavailable)
        {
            try
            {
                return this.xref.getFutureExternalDrawing().get().getEntities().getModelSpaceEntities();
            }
            catch (InterruptedException | ExecutionException e)
            {
                Debug.error(e);
            }
        }
        return this.entitySet.getEntities();
    }

    @Nullable
    @Override
    protected String getSubEntityTerminatorType()
    {
        return "ENDBLK";
    }

    @Override
    @NotNull
    public AcEntitySet<?> getSubEntitySet()
    {
        if (isModelOrPaperSpaceBlock())
        {
            return isModelSpaceBlock() ? getDrawing().getEntities().getModelSpaceEntitySet() : getDrawing().getEntities().getPaperSpaceEntitySet();
        }
        // Takes the xref path only for states other than Unknown and Unavailable; failures also
        // fall back to entitySet.
        if (this.xref != null && this.xref.getLoadState() != XRef.LoadState.Unknown && this.xref.getLoadState() != XRef.LoadState.Unavailable)
        {
            try
            {
                return this.xref.getFutureExternalDrawing().get().getEntities().getModelSpaceEntitySet();
            }
            catch (InterruptedException | ExecutionException e)
            {
                Debug.error(e);
            }
        }
        return this.entitySet;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum()
    {
        return AcConverter.ENTITY_TYPE_BLOCK;
    }

    @Override
    @NotNull
    public String getEntityType()
    {
        return ENTITY_TYPE;
    }

    public void clear()
    {
        // Unmarks every attribute definition and drops the map. Because it clears getSubEntitySet,
        // clearing a model space block empties the drawing's model space set, and a loaded xref
        // block clears the external drawing's set.
        if (this.attdefMap != null)
        {
            for (AcAttributeDefinition attdef : this.attdefMap.elements())
            {
                attdef.setInBlock(false);
            }
        }
        this.attdefMap = null;
        getSubEntitySet().clear();
    }

    @Override
    protected AcBlock createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing targetDrawing)
    {
        // Lets the clone context create the copy, then adds it to the target drawing's blocks.
        AcBlock clone = context.cloneBlock(this);
        targetDrawing.addBlock(clone);
        return clone;
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException
    {
        // Moving the contents by (dx,dy,dz) is expressed as moving the base point the opposite
        // way. With a base point of (5,0,0), translate(1,0,0) gives (4,0,0). The old value is
        // snapshot first because basePoint is changed in place, and a zero move fires no event.
        ImmutablePoint3D old = new ImmutablePoint3D(basePoint);
        basePoint.sub(dx, dy, dz);
        if (!TrafoUtil.equals(old, basePoint))
        {
            firePropertyChange(PROPERTY_BASE_POINT, old, basePoint);
        }
    }

    public boolean isModelSpaceBlock()
    {
        // A block named "*Model_Space" counts as the model space block only once it has an owner
        // handle; the two checks below use the same rule.
        return getSoftHandleToOwnerObject() != null && isBlockNamed(BLOCK_MODEL_SPACE);
    }

    public boolean isPaperSpaceBlock()
    {
        return getSoftHandleToOwnerObject() != null && isBlockNamed(BLOCK_PAPER_SPACE);
    }

    public boolean isModelOrPaperSpaceBlock()
    {
        return getSoftHandleToOwnerObject() != null && (isBlockNamed(BLOCK_MODEL_SPACE) || isBlockNamed(BLOCK_PAPER_SPACE));
    }

    @Override
    protected short getDefaultColor()
    {
        return 0;
    }

    @Override
    protected void onActivation()
    {
        // Attaches the members and activates ENDBLK, creating it if missing. An xref is registered
        // only when the external name is non-empty and an xref flag is set; the overlay flag
        // chooses the kind of registration. The block record is linked last.
        super.onActivation();
        this.entitySet.attach();
        this.requireEndblk().activate();
        if (this.external != null && !this.external.isEmpty() && getType().isSetAny(TableFlags.ANY_BLOCK_XREF))
        {
            this.xref = getDrawing().registerXRef(blockName, this.external, getType().isSet(TableFlags.BlockXRefOverlay));
        }
        associateBlockRecord();
    }

    void associateBlockRecord()
    {
        // Applies only to R13 or newer. The record is taken from the owner handle, or else looked
        // up by name, or else created and registered. Only in the last two cases does the block
        // adopt the record as its owner. Either way the record points back to this block.
        if (getDrawing().isR13orNewer())
        {
            this.associatedBlockRecord = AcHandle.getReferenceAs(getSoftHandleToOwnerObject(), AcBlockRecord.class);
            if (this.associatedBlockRecord == null)
            {
                this.associatedBlockRecord = getDrawing().getBlockRecord(this.blockName);
                if (this.associatedBlockRecord == null)
                {
                    this.associatedBlockRecord = new AcBlockRecord(this);
                    this.associatedBlockRecord.register();
                }
                setOwner(this.associatedBlockRecord);
            }
            this.associatedBlockRecord.setAssociatedBlock(this);
        }
    }

    @Override
    protected void onDeactivation()
    {
        // Undoes activation: it unregisters the xref with the same overlay flag, detaches the
        // members, deactivates ENDBLK and removes the record from the drawing's tables before the
        // superclass runs.
        if (xref != null)
        {
            getDrawing().unregisterXRef(xref, getType().isSet(TableFlags.BlockXRefOverlay));
            xref = null;
        }
        this.entitySet.detach();
        if (this.endblk != null)
        {
            this.endblk.deactivate();
        }
        if (this.associatedBlockRecord != null)
        {
            this.associatedBlockRecord.removeFromCollector(getDrawing().getTables());
        }
        super.onDeactivation();
    }

    @Override
    void resolveReferences()
    {
        super.resolveReferences();
        Drawing drawing = getDrawing();
        // When there is no owner handle, it finds the record by name or creates one and adds it as
        // a table entry, then stores that record's handle. Each sub-entity then gets the same
        // owner handle; for the special blocks that means the drawing's model or paper space
        // entities.
        if (drawing.isR13orNewer())
        {
            // AC V13 ff. persistence uses the embedded owner handle to
            // implement the block record.
            AcHandle blockRecordHandle = this.getSoftHandleToOwnerObject();
            if (blockRecordHandle == null)
            {
                AcBlockRecord blockRecord = drawing.getBlockRecord(this.getBlockName());
                if (blockRecord == null)
                {
                    blockRecord = new AcBlockRecord(this);
                    drawing.addTableEntry(blockRecord);
                }
                blockRecordHandle = blockRecord.getHandle();
                setSoftHandleToOwnerObject(blockRecordHandle);
            }
            for (AcHandledObject object : this.getSubEntitySet())
            {
                object.setSoftHandleToOwnerObject(blockRecordHandle);
            }
        }
    }

    /**
     * Forwards reference counting to the block record; without a record nothing is counted.
     */
    void reference()
    {
        AcBlockRecord blockRecord = getAssociatedBlockRecord();
        if (blockRecord != null)
        {
            blockRecord.reference();
        }
    }

    void unReference()
    {
        AcBlockRecord blockRecord = getAssociatedBlockRecord();
        if (blockRecord != null)
        {
            blockRecord.unReference();
        }
    }

    public int getReferenceCount()
    {
        AcBlockRecord blockRecord = getAssociatedBlockRecord();
        // Returns -1 when no block record is linked.
        return blockRecord == null ? -1 : blockRecord.getReferenceCount();
    }

    /**
     * Returns the name of this object.
     * @return the name of this object
     */
    @NotNull
    @Override
    public final String getName()
    {
        return blockName;
    }

    /**
     * Sets the name of this object.
     * Also updates the PROPERTY_TYPENAME property!
     * @param name the new name
     * @throws NullPointerException if {@code name} is {@code null}
     */
    @Override
    public final void setName(@NotNull String name)
    {
        // Fires the name event and then sets the type name to the new name, which overwrites any
        // separate type name. For example, with type name "X", setName("Door") makes the type name
        // "Door".
        if (!name.equals(blockName))
        {
            String oldName = blockName;
            this.blockName = name;
            firePropertyChange("ac.namedObject.name", oldName, this.blockName);
            setTypeName(name);
        }
    }

    @Override
    @NotNull
    public NamedObject.ClashStatus checkClash()
    {
        // Reports ForbiddenClash whenever the drawing's block lookup finds any block under this
        // block's name.
        return isClashing(blockName) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull String name)
    {
        return getDrawing().getBlock(name) != null;
    }

    @Override
    public void addNameChangeListener(@NotNull PropertyChangeListener listener)
    {
        // Listens under the same property name that setName fires.
        getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
    }

    @Override
    public void removeNameChangeListener(@NotNull PropertyChangeListener listener)
    {
        getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", listener);
    }

    @Nullable
    public XRef getXRef()
    {
        return this.xref;
    }

    @Override
    @NotNull
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver resolver)
    {
        return resolver.resolve(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        // DWG output adds the name and path flags to the basic set; DXF output reports all flags.
        return getBasicPrivacyLeakFlagsDwg().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return PrivacyLeakFlags.ALL;
    }

    /**
     * A human-readable description of this object.
     * @return a human-readable description of this object
     */
    @Override
    public String toString()
    {
        return String.format("%s \"%s\"", super.toString(), blockName);
    }

    /**
     * Tells if a block name is the name of a virtual block.
     * Virtual blocks are {@code Model_Space} and {@code Paper_Space}.
     * @param blockName the block name
     * @return {@code true} if the block name is the name of a virtual block.
     */
    public static boolean isVirtualBlockName(@NotNull String blockName)
    {
        // Compares case-insensitively and, unlike isModelSpaceBlock, does not need an owner
        // handle.
        return BLOCK_MODEL_SPACE.equalsIgnoreCase(blockName) || BLOCK_PAPER_SPACE.equalsIgnoreCase(blockName);
    }

    /**
     * Get the block referenced by a handle.
     * This method masks the fact that the handle may either reference
     * a block record (in which case its associated block is returned)
     * or a block directly.
     * @param object the handle (can be {@code null})
     * @return the AcBlock instance, or {@code null} if the given handle
     * was {@code null} or references neither a block record nor a block
     */
    @Nullable
    public static AcBlock asBlock(@Nullable AcHandle object)
    {
        if (object == null)
        {
            return null;
        }
        // Tries a block record first and returns its associated block; otherwise the handle's
        // object is taken as a block, or null.
        AcBlockRecord bl = object.getObjectAs(AcBlockRecord.class);
        if (bl != null)
        {
            return bl.getAssociatedBlock();
        }
        return object.getObjectAs(AcBlock.class);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector handleCollector)
    {
        // Adds the members, ENDBLK and the block record as references of this block.
        super.collectReferences(handleCollector);
        handleCollector.addObjects(this.entitySet);
        handleCollector.add(this.endblk);
        handleCollector.add(this.associatedBlockRecord);
    }

    @Nullable
    @Override
    public <S extends AcHandledObject<?>> S as(@NotNull Class<S> clazz, @NotNull EnumBitMask<LookupFlags> flags)
    {
        // The first lookups allow failure so that they do not warn. The block record is tried only
        // when the requested class is a supertype of AcBlockRecord; for example,
        // as(AcBlockRecord.class, ...) on a block yields its record. A warning is issued only if
        // the caller's flags did not allow failure.
        EnumBitMask<LookupFlags> failureAllowedFlags = flags.set(LookupFlags.AllowFailure);
        S result = super.as(clazz, failureAllowedFlags);
        if (result != null)
        {
            return result;
        }
        if (this.associatedBlockRecord != null && clazz.isAssignableFrom(AcBlockRecord.class))
        {
            result = this.associatedBlockRecord.as(clazz, failureAllowedFlags);
            if (result != null)
            {
                return result;
            }
        }
        if (!flags.isSet(LookupFlags.AllowFailure))
        {
            AcDbBridge.BRIDGE.warnFailedLookup(this.getHandle(), clazz);
        }
        return null;
    }
}
