/*
 * Models a block definition: a named container of entities with a base point, flags, optional type
 * name, external path and description, plus a separately held ENDBLK entity and, in new-format
 * documents, a linked block table record. The onString, onDouble and onShort callbacks fill the
 * fields while reading. onEnd then pushes a non-zero base-point Z onto the entities, makes sure
 * the end block exists and resolves or creates the block record. add and removeEntity redirect
 * model- and paper-space layout blocks to the document's entity section and keep the
 * attribute-definition map in step. The block listens to its own entity group, so each member's
 * block pointer follows additions, removals and replacements, while activation opens and
 * deactivation releases an external drawing reference for XRef blocks.
 */
package de.torrino.ac.database;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.DrawingReference;
import de.torrino.autocad.LoadState;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.CollectionUtil;
import unnamed.Collections2;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;

/**
 * A block.
 */
public class Block extends AcadEntity<Block> implements EntityHost, ObjectSetListener<AcadEntity<?>>, Clashable
{
  /**
   * 16-bit flag set holding the two XRef flags, plain and overlay.
   */
  public static final EnumFlags<TableFlags> xrefTypes = EnumFlags.ofElements16(TableFlags.BlockXRef, TableFlags.BlockXRefOverlay);

  /**
   * Flags handed to EnumBitMaskPropertyInfoProvider in collect: anonymous, variable attributes,
   * both XRef kinds, followed by the shared frozen properties of symbol table records.
   */
  private static final Iterable<TableFlags> variableBlockTypes = CollectionUtil.concat(Collections2.listOf(
     TableFlags.BlockAnonymous,
     TableFlags.BlockHasVariableAttributes,
     TableFlags.BlockXRef,
     TableFlags.BlockXRefOverlay),
     SymbolTableRecord.SHARED_FROZEN_PROPERTIES);

  /**
   * Name of the block.
   */
  protected String blockName;

  /**
   * Name of the type. This can be different from the block name.
   */
  protected String typeName;

  /**
   * If not null, external path of this block.
   */
  protected String externalPath;

  /**
   * Optional description of this block.
   */
  protected String description;

  /**
   * Flags of this block.
   */
  protected EnumFlags<TableFlags> blockFlags;

  /**
   * The block's base point.
   */
  protected Vector3 basePoint = new Vector3();

  /**
   * Entities of this block.
   */
  protected final DefaultEntityGroup<AcadEntity<?>> entities;

  /**
   * Attribute definitions keyed by tag. It stays null until the first definition is added through
   * add or copied in copyFrom.
   */
  protected SelectionSet<AttributeDefinition> attributeDefinitions = null;

  /**
   * The ENDBLK entity.
   */
  protected BlockEnd endBlock;

  /**
   * Set by the record constructor, setBlockRecord, BlockRecordBinder during copyFrom, and onEnd in
   * new-format documents; otherwise null, which getEntities, collect and the record helpers check
   * for.
   */
  protected BlockTableRecord blockRecord;

  /**
   * In case this is an XRef, the XRef state of the xref'd drawing.
   */
  private DrawingReference xrefState;

  /**
   * Constructs a block with no name.
   * @param document document of this block
   */
  protected Block(de.torrino.autocad.Document document)
  {
    super(document);
    // Every flag is set at first; code 70 or the record constructor replaces the set.
    blockFlags = TableFlags.ALL_FLAGS;
    this.blockName = "";
    this.entities = new DefaultEntityGroup<>(document, "ENDBLK");
    this.colorIndex = 0;
    // Registering itself as listener makes onAdded, onRemoved and onReplaced keep each entity's
    // block pointer on this block.
    entities.addListener(this);
  }

  /**
   * Constructs a block with a name.
   * @param name block name
   * @param document document of this block
   */
  protected Block(String name, de.torrino.autocad.Document document)
  {
    this(document);
    this.blockName = name;
    // The type name follows the block name until it is set separately.
    setTypeName(name);
  }

  /**
   * Builds a block from an existing table record: name and flags are taken from the record, which
   * also becomes owner and linked record.
   */
  Block(BlockTableRecord blockRecord)
  {
    this(blockRecord.getDocument());
    this.blockName = blockRecord.getEntryName();
    this.blockFlags = blockRecord.getFlags();
    setOwner(blockRecord);
    this.blockRecord = blockRecord;
  }

  @Override
  protected void copyFrom(DbObject e, CopyContext context)
  {
    super.copyFrom(e, context);
    final Block source = (Block) e;

    this.blockName = source.blockName;
    this.typeName = source.typeName;
    this.externalPath = source.externalPath;
    this.description = source.description;
    this.blockFlags = source.blockFlags;
    this.basePoint = new Vector3(source.basePoint);
    // Entities are cloned through the copy context; the loop further down then sets each clone's
    // block to this one.
    this.entities.addAll(source.entities, context);
    if (source.attributeDefinitions != null)
    {
      this.attributeDefinitions = new SelectionSet<>();
      // Each definition is cloned through the context and indexed again by its tag.
      for (AttributeDefinition attributeDefinition: source.attributeDefinitions.values()) this.attributeDefinitions.put(attributeDefinition.getTag(), attributeDefinition.cloneFor(context));
    }

    // The source is expected to have an end block already; a null one throws NullPointerException
    // here.
    this.endBlock = source.endBlock.cloneFor(context);
    for (AcadEntity entity: this.entities) entity.setBlock(this);

    // Only new-format documents have block records; the BlockRecordBinder given to resolveCopyOf
    // can also set blockRecord on this block through its receive callback.
    if (getDocument().isNewFormat())
    {
      // copy the block record along with the block
      this.blockRecord = resolveCopyOf(source.blockRecord, context, CreateMode.SharedCreate, new BlockRecordBinder(this));
    }

    this.entities.addListener(this);
  }

  protected Block createBlock(de.torrino.autocad.Document document)
  {
    return new Block(document);
  }

  @Override
  public Block newObject(de.torrino.autocad.Document document)
  {
    // Within the same document the block itself is returned. Model and paper space are only looked
    // up by name in the target document, never created. Any other block goes to the superclass
    // create, because this class's create calls back into newObject.
    if (document == getDocument()) return this;
 
    if (isModelSpace())
    {
      return document.getBlock("*Model_Space"); // only return existing ones
    }
    else if (isPaperSpace2())
    {
      return document.getBlock("*Paper_Space"); // only return existing ones
    }
    else return super.create(document);
  }

  @Override
  public ObjectLookup getEntityFactory()
  {
    return getDocument().getPropertyProvider();
  }

  public void onAdded(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> entity)
  {
    // These three callbacks come from the entity group listener registered in the constructors and
    // copyFrom.
    entity.setBlock(this);
  }

  public void onRemoved(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> entity)
  {
    entity.setBlock((Block) null);
  }

  public void onReplaced(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> current, AcadEntity<?> replacement)
  {
    current.setBlock((Block) null);
    replacement.setBlock(this);
  }

  @Override
  public Object getKey()
  {
    // The block object itself serves as its key, so keys compare by identity unless equals is
    // overridden.
    return this;
  }

  public BlockTableRecord getBlockRecord()
  {
    return this.blockRecord;
  }

  public void setBlockRecord(BlockTableRecord blockRecord)
  {
    this.blockRecord = blockRecord;
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion registration)
  {
    // Reports no drawing version as supported, whatever the argument.
    return false;
  }

  //<editor-fold defaultstate="collapsed" desc="setters">
  @Override
  public boolean onString(short code, String value, ReadContext context)
  {
    switch (code)
    {
      case 1:
        // A blank or whitespace-only code 1 leaves any earlier external path untouched, yet the
        // code still counts as consumed.
        if (!value.trim().isEmpty())
        {
          this.externalPath = value;
        }
        return true;
      case  2: this.blockName = value; return true;
      // Codes 3 and 4 set the fields directly, with no property change event, unlike setTypeName
      // and setDescription.
      case  3: this.typeName = value; return true;
      case  4: this.description = value; return true;
      default: return super.onString(code, value, context);
    }
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context)
  {
    switch (code)
    {
      case 10: case 20: case 30:
        // Each of codes 10, 20 and 30 updates one coordinate of basePoint in place.
        setCodeValue(basePoint, code, value);
        return true;
      default:
        return super.onDouble(code, value, context);
    }
  }


  @Override
  public boolean onShort(short code, short value, ReadContext context)
  {
    switch (code)
    {
      // The 16-bit mask from code 70 replaces all flags at once.
      case 70: this.blockFlags = TableFlags.fromMask(value); return true;
      default:
        return super.onShort(code, value, context);
    }
  }

  /**
   * Checks if this entity has the given name.
   * @param name name
   * @return {@code true} if the name matches
   */
  public boolean hasName(String name)
  {
    // Case-insensitive, so "*MODEL_SPACE" matches "*Model_Space"; isModelSpace, isPaperSpace2 and
    // isLayout depend on this.
    return this.blockName.equalsIgnoreCase(name);
  }

  @Override
  public boolean add(AcadEntity<?> e)
  {
    checkSameDocument(getDocument(), e);

    if (e instanceof Block)
    {
      // Nesting a block definition in another is rejected: a debug message is logged, then an
      // exception is thrown.
      Debug.d("Adding BLOCK %2 (%3) to BLOCK %0 (%1)!", this, blockName, e, ((Block) e).getBlockName());
      throw new AcRuntimeException("err!Nested");
    }

    if (e instanceof BlockEnd)
    {
      // The ENDBLK entity is managed separately.
      this.endBlock = (BlockEnd) e;
      // The end block is recorded, but false is returned and it never enters the entity list.
      return false;
    }

    // Layout blocks hold no entities themselves: the entity goes to the model- or paper-space host
    // of the section from DatabaseHandler.VISITOR. If that section is null, a warning is issued
    // and the entity falls through to this block's own list.
    if (isLayout())
    {
      final de.torrino.autocad.Document doc = getDocument();
      final EntitiesSection layoutInfo = de.torrino.autocad.DatabaseHandler.VISITOR.createStandardObject(doc);
      if (layoutInfo != null)
      {
        if (isModelSpace()) return ((EntityHost) layoutInfo.getModelSpace()).add(e);
        else return ((EntityHost) layoutInfo.getPaperSpace()).add(e);
      }
      else
      {
        doc.warn("warnEntitiesForSpecialBlock", getBlockName());
      }
    }

    if (e instanceof AttributeDefinition)
    {
      // A later definition with the same tag replaces the earlier one in the map, and prompting is
      // switched on for the new one.
      if (this.attributeDefinitions == null) this.attributeDefinitions = new SelectionSet<>();
      final AttributeDefinition attributeDefinition = (AttributeDefinition) e;
      attributeDefinitions.put(attributeDefinition.getTag(), attributeDefinition);
      attributeDefinition.setPromptEnabled(true);
    }

    ((EntityHost) this.entities).add(e);
    return true;
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public boolean removeEntity(AcadEntity<?> e)
  {
    if (e instanceof BlockEnd) return false; // do not remove ENDBLK!
    
    // Layout blocks delegate removal to the model- or paper-space list of the document's entity
    // section.
    if (isLayout())
    {
      final EntitiesSection layoutInfo = getDocument().getEntities();
      if (isModelSpace()) return layoutInfo.getModelSpace().removeEntity(e);
      else return layoutInfo.getPaperSpace().removeEntity(e);
    }

    final boolean removed = entities.remove(e);
    // Only when the group actually removed the entity is the definition dropped from the tag map
    // and its prompt switched off.
    if (removed && e instanceof AttributeDefinition)
    {
      final AttributeDefinition attributeDefinition = (AttributeDefinition) e;
      attributeDefinition.setPromptEnabled(false);
      this.attributeDefinitions.remove(attributeDefinition.getTag());
    }
    return removed;
  }

  @Override
  public EntityHost getPickInfo()
  {
    return this;
  }

  @Override
  public de.torrino.autocad.Document getContext()
  {
    return getDocument();
  }

  //</editor-fold>


  @Override
  public void accept(EntityTypes visitor, Object userData)
  {
    visitor.visit(this, userData);
  }

  /**
   * The color accessors are fixed: index 0, true color Integer.MIN_VALUE, no color name, and
   * Colour.byBlock for both plain and resolved color, whatever setColor stored.
   */
  @Override
  public short getColorIndex()
  {
    return 0; // well, that's sure, ain't it?
  }

  @Override
  public int getTrueColor()
  {
    return Integer.MIN_VALUE;
  }

  @Override
  public String getColorName()
  {
    return null;
  }

  @Override
  public Colour getColor()
  {
    return Colour.byBlock;
  }

  @Override
  public Colour getResolvedColor()
  {
    return Colour.byBlock;
  }

  @Override
  public void render(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  //<editor-fold defaultstate="collapsed" desc="getters">
  /**
   * Returns the block's name.
   *
   * @return block's name
   */
  public final String getBlockName()
  {
    // Returns the same value as getEntryName, the blockName field.
    return getEntryName();
  }

  /**
   * Returns the type name.
   *
   * @return type name
   */
  public final String getTypeName2()
  {
    // Falls back to the block name when no type name is set; for example, typeName null and name
    // "DOOR" gives "DOOR".
    return typeName == null ? getBlockName() : typeName;
  }

  /**
   * Returns the external path.
   *
   * @return external path
   */
  public final String getExternalPath()
  {
    return externalPath;
  }

  /**
   * Returns the description.
   *
   * @return description
   */
  public String getDescription3()
  {
    return description;
  }

  /**
   * Returns the block flags.
   *
   * @return block flags
   */
  public final EnumFlags<TableFlags> getBlockFlags()
  {
    return blockFlags;
  }

  /**
   * Returns the block's base point.
   *
   * @return base point
   */
  public final Point2 getBasePoint()
  {
    // Names starting with "*D" (case-sensitive) always report the origin, so visitTable and
    // collect show the origin for them as well; otherwise the live basePoint object is returned.
    if (this.blockName.startsWith("*D"))
      // special block
      return Point2.ORIGIN;
    else
      return basePoint;
  }
  
  public final EntityGroup<AcadEntity<?>> getEntityContainer()
  {
    // Layout blocks return the document's model- or paper-space group instead of their own.
    if (isLayout())
    {
      final de.torrino.autocad.Document doc = getDocument();
      return isModelSpace() ? doc.getEntities().getModelSpace() : doc.getEntities().getPaperSpace();
    }
    else return entities;
  }
  
  /**
   * Returns the block's entities.
   *
   * @param ordered If {@code true}, the entities will be returned in proper rendering order.
   *
   * @return entities
   */
  public Collection<AcadEntity<?>> getEntities(boolean ordered)
  {
    final Collection<AcadEntity<?>> all = getEntityContainer().getReadOnlyItems();
    // Unordered requests and empty lists return the read-only items as they are. Sorting needs
    // both a block record and its sort-entities table; without either, the unsorted collection is
    // returned.
    if (!ordered || all.isEmpty()) return all;

    final BlockTableRecord record = getBlockRecord();
    if (record == null) return all;

    final SortEntsTable sortTable = record.getSortEntsTable();
    if (sortTable == null) return all;
    else return sortTable.sortByKeys(all);
  }
  //</editor-fold>


  //<editor-fold defaultstate="open" desc="normalization code">

  @Override
  public boolean onEnd(ReadContext context)
  {
    // A non-zero base-point Z is passed to setElevationIfUnlocked of every entity in the block.
    if (this.basePoint.z != 0)
    {
      for (AcadEntity entity: entities.getReadOnlyItems()) entity.setElevationIfUnlocked(this.basePoint.z);
    }
    // The end block has to exist before onEnd is forwarded to it.
    getOrCreateEndBlock();
    endBlock.onEnd(context);
    final de.torrino.autocad.Document doc = getDocument();

    // The record is looked up first through the owner handle, then by this block's name in the
    // document, and as a last resort a new record is made for this block with its owner synced.
    // The record and block are then linked both ways.
    if (doc.isNewFormat())
    {
      this.blockRecord = Handle.resolve(getOwnerHandle(), BlockTableRecord.class);
      if (this.blockRecord == null)
      {
        this.blockRecord = doc.getBlockRecord(blockName);
        if (this.blockRecord == null)
        {
          this.blockRecord = new BlockTableRecord(this);
          this.blockRecord.syncOwner();
        }
      }
      this.blockRecord.setBlock(this);
      setOwner(blockRecord);
    }
    
    return super.onEnd(context);
  }

  //</editor-fold>

  @Override
  public void collect(Collection collection)
  {
    super.collect(collection);
    // The external path and description are added only when non-null, and the block record entry
    // only in new-format documents that have a record.
    collection.add(ValueEntry.create("infBLOCKname", getBlockName(), 2));
    collection.add(ValueEntry.create("infBLOCKtype", getTypeName2(), 1));
    if (getExternalPath() != null) collection.add(ValueEntry.create("infBLOCKexternal", getExternalPath(), 3));
    collection.add(ValueEntry.create("infBLOCKrefPoint", getBasePoint(), 10));
    if (getDescription3() != null) collection.add(ValueEntry.create("infBLOCKdescription", getDescription3(), 4));
    collection.add(ValueEntry.create("infBLOCKflags", blockFlags, new EnumBitMaskPropertyInfoProvider<>(variableBlockTypes, blockFlags), 70));
    if (getDocument().isNewFormat() && this.blockRecord != null) collection.add(ValueEntry.create("infBLOCKblockRecord", blockName, blockRecord));
  }

  //<editor-fold defaultstate="collapsed" desc="additional super method implementations">

  @Override
  public String getSubclassMarker()
  {
    return "AcDbBlockBegin";
  }

  /**
   * Sets the owner of the <code>ENDBLK</code> as well.
   */
  @Override
  void setOwner(DbObject list)
  {
    super.setOwner(list);
    if (endBlock != null) endBlock.setOwner(list);
  }

  /**
   * Sets the <code>ENDBLK</code> layer as well.
   */
  @Override
  public void setLayer(LayerRecord layer)
  {
    super.setLayer(layer);

    if (endBlock != null) endBlock.setLayer(layer);
  }

  /**
   * Sets the <code>ENDBLK</code> color as well.
   */
  @Override
  public void setColor(Colour newColor)
  {
    super.setColor(newColor);
    if (endBlock != null) endBlock.setColor(newColor);
  }

  /**
   * Sets the <code>ENDBLK</code> paperspace as well.
   */
  @Override
  public void setPaperSpace(boolean paper)
  {
    super.setPaperSpace(paper);
    if (endBlock != null) endBlock.setPaperSpace(paper);
  }

  //</editor-fold>

  //<editor-fold defaultstate="open" desc="facility code">


  /**
   * Gets the end block instance. If none exists, a new one is constructed and returned.
   *
   * @return the end block.
   */
  protected BlockEnd getOrCreateEndBlock()
  {
    // A new end block copies layer, paper-space flag, color (always Colour.byBlock here) and line
    // type from this block, and is then passed to DatabaseHandler.VISITOR.beginRecord.
    if (endBlock == null)
    {
      endBlock = new BlockEnd(getDocument());
      endBlock.setLayer(this.getLayer());
      endBlock.setPaperSpace(isPaperSpace());
      endBlock.setColor(getColor());
      endBlock.setLineType(getLineType());
      de.torrino.autocad.DatabaseHandler.VISITOR.beginRecord(endBlock);
    }

    return endBlock;
  }

  @Override
  public void visitEntity(ChangeListener listener)
  {
    // Visits the block, then its entities, then the end block, creating it if needed.
    super.visitEntity(listener);
    entities.visitEntity(listener);
    getOrCreateEndBlock().visitEntity(listener);
  }
  //</editor-fold>

  @Override
  public void visitTable(CountingWriter writer)
  {
    // Output order is header, name (2), flags (70), base point (10) and type name (3). Then the
    // format decides: new format always writes code 1 and writes code 4 only if it differs from
    // null, while old format writes code 1 only if it differs from null and no description. The
    // extras, the entities and finally ENDBLK follow.
    writeNamedEntity(writer, true);
    writer.addString(2, getBlockName());
    writer.addShort(70, getBlockFlags().getBits().toInt());
    writer.writePoint3d(10, getBasePoint());
    writer.addString(3, getTypeName2());
    if (getDocument().isNewFormat())
    {
      writer.addString(1, getExternalPath());
      writer.writeStringIfChanged(4, getDescription3(), null);
    }
    else
    {
      writer.writeStringIfChanged(1, getExternalPath(), null);
    }

    writeUpwardDir(writer);
    
    writeExtras(writer);

    entities.visitTable(writer);

    // write ENDBLK entity
    getOrCreateEndBlock().visitTable(writer);
  }

  //<editor-fold defaultstate="open" desc="setters">

  public void setName2(String name)
  {
    setName(name);
  }

  public void setTypeName(String typeName)
  {
    // Fires only on change, but a null argument always passes the test, so setting null fires an
    // event even when the value is already null; the same holds for setExternalPath and
    // setDescription.
    if (typeName == null || !typeName.equals(this.typeName))
    {
      final String old = this.typeName;
      this.typeName = typeName;
      firePropertyChange("AcBlock.typename", old, typeName);
    }
  }

  public void setExternalPath(String path)
  {
    if (path == null || !path.equals(this.externalPath))
    {
      final String old = this.externalPath;
      this.externalPath = path;
      firePropertyChange("AcBlock.external", old, path);
    }
  }

  public void setDescription(String description)
  {
    if (description == null || !description.equals(this.description))
    {
      final String old = this.description;
      this.description = description;
      firePropertyChange("AcBlock.description", old, description);
    }
  }

  public void setBlockFlags(EnumFlags<TableFlags> flags)
  {
    // flags must not be null, and equal flags fire nothing.
    if (!flags.equals(blockFlags))
    {
      final EnumFlags<TableFlags> old = this.blockFlags;
      this.blockFlags = flags;
      firePropertyChange("AcBlock.type", old, flags);
    }
  }

  /**
   * Sets the base point of this block.
   * @param basePoint new base point
   */
  public void setBasePoint(Point2 basePoint)
  {
    // Compares all three coordinates. A fresh Vector3 is stored, and the event carries the old
    // Vector3 and the caller's point.
    if (!Transforms.equals3D(basePoint, this.basePoint))
    {
      final Vector3 old = this.basePoint;
      this.basePoint = new Vector3(basePoint);
      firePropertyChange("AcBlock.basePoint", old, basePoint);
    }
  }
  //</editor-fold>

  @Override
  public void drawWithMode(BoundingBox area, Transform3D coords, ReferenceLoadMode mode)
  {
    // Entities are drawn with the given transform combined with the translation by minus the base
    // point.
    entities.applyTo(area, coords.multiply(getBasePointCoords()), mode);
  }

  /**
   * The transformation moving the base point to the origin (library getBasePointTransformation).
   */
  public Transform3D getBasePointCoords()
  {
    // For a base point (5, 2, 0) this is a translation by (-5, -2, 0).
    return Transforms.inverseTranslation3D(this.basePoint);
  }

  @Override
  public Collection<AcadEntity<?>> getChildren()
  {
    if (isLayout())
    {
      if (isModelSpace()) return getDocument().getEntities().getModelSpaceEntities();
      else return getDocument().getEntities().getPaperSpaceEntities();
    }
    else
    {
      // A null or Unavailable XRef state means the block's own entities. Otherwise the call waits
      // for the referenced drawing and returns its model-space entities, falling back to the own
      // entities if the wait is interrupted or the load failed.
      if (xrefState == null || xrefState.getState() == LoadState.Unavailable)
      {
        // normal blocks and XRef blocks
        return entities.getReadOnlyItems();
      }
      else
      {
        // loaded XRef blocks
        try
        {
          return xrefState.getFuture().get().getEntities().getModelSpaceEntities();
        }
        catch (InterruptedException | ExecutionException e)
        {
          Debug.d(e);
          return entities.getReadOnlyItems();
        }
      }
    }
  }

  @Override
  protected String getChildNodeName()
  {
    return "ENDBLK";
  }

  @Override
  public EntityGroup<?> createChildrenNode()
  {
    if (isLayout())
    {
      return isModelSpace() ? getDocument().getEntities().getModelSpace() : getDocument().getEntities().getPaperSpace();
    }
    else
    {
      // Same choice as getChildren, but it returns the group instead of its items.
      if (xrefState == null || xrefState.getState() == LoadState.Unavailable)
      {
        // normal blocks and XRef blocks
        return entities;
      }
      else
      {
        // loaded XRef blocks
        try
        {
          return xrefState.getFuture().get().getEntities().getModelSpace();
        }
        catch (InterruptedException | ExecutionException e)
        {
          Debug.d(e);
          return entities;
        }
      }
    }
  }

  @Override
  public EntityType getEntityType()
  {
    return EntityTypes.BLOCK;
  }

  @Override
  public String getTypeName()
  {
    return "BLOCK";
  }

  @Override
  protected Block newCopyIn(CopyContext context, de.torrino.autocad.Document document)
  {
    // The copy is the context's entry for this block, registered in the target document before it
    // is returned.
    final Block copy = context.getEntry(this);
    document.addBlock(copy);
    return copy;
  }

  public boolean isModelSpace()
  {
    // All three checks require an owner handle, so an unowned block named "*Model_Space" is not
    // treated as a layout.
    return getOwnerHandle() != null && hasName("*Model_Space");
  }

  public boolean isPaperSpace2()
  {
    return getOwnerHandle() != null && hasName("*Paper_Space");
  }

  public boolean isLayout()
  {
    return getOwnerHandle() != null && (hasName("*Model_Space") || hasName("*Paper_Space"));
  }

  @Override
  protected short getDefaultColorIndex()
  {
    return 0;
  }

  //<editor-fold defaultstate="open" desc="activate/deactivate">

  @Override
  protected void onActivate()
  {
    super.onActivate();
    entities.activate();
    getOrCreateEndBlock().activate();
    // A drawing reference is requested only with a non-empty external path and at least one XRef
    // flag; whether the overlay flag is set is passed along.
    if (externalPath != null && !externalPath.isEmpty() && getBlockFlags().intersects(TableFlags.BLOCK_XREF_PAIR))
    {
      // load the referenced drawing
      xrefState = getDocument().getDrawingReference(blockName, externalPath, getBlockFlags().contains(TableFlags.BlockXRefOverlay));
    }
  }

  @Override
  protected void onDeactivate()
  {
    if (xrefState != null)
    {
      // It is released with the same overlay flag and then cleared, so a second deactivate skips
      // this step.
      getDocument().releaseDrawingReference(xrefState, getBlockFlags().contains(TableFlags.BlockXRefOverlay));
      xrefState = null;
    }
    entities.deactivate();
    if (endBlock != null) endBlock.deactivate();
    // The end block and record are touched only if they exist, because deactivation may come
    // before onEnd created them.
    if (blockRecord != null) blockRecord.refreshOwner();
    super.onDeactivate();
  }
  //</editor-fold>

  void openRecord()
  {
    final BlockTableRecord record = getBlockRecord();
    // openRecord and closeRecord do nothing when no record is linked.
    if (record != null) record.addReference();
  }

  void closeRecord()
  {
    final BlockTableRecord record = getBlockRecord();
    if (record != null) record.checkReferenceBalance();
  }

  public int getRecordHandle()
  {
    final BlockTableRecord record = getBlockRecord();
    // Returns the record's reference count, or -1 when no record is linked.
    return record == null ? -1 : record.getReferenceCount();
  }


  @Override
  public final String getEntryName()
  {
    return blockName;
  }

  @Override
  public final void setName(String name)
  {
    // Case-sensitive, unlike hasName. A null name throws NullPointerException, and a rename fires
    // a name event and then resets the type name to the new name.
    if (!name.equals(this.blockName))
    {
      final String old = this.blockName;
      this.blockName = name;
      firePropertyChange("ac.namedObject.name", old, this.blockName);

      setTypeName(name);
    }
  }

  @Override
  public ClashMode getClashMode()
  {
    // The result is ForbiddenClash whenever checkName finds a block under this name in the
    // document.
    return checkName(this.blockName) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
  }

  @Override
  public boolean checkName(String name)
  {
    return getDocument().getBlock(name) != null;
  }

  public void addNameListener(PropertyChangeListener listener)
  {
    // Only name changes fired by setName reach this listener.
    getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
  }

  /**
   * Returns the XRef state of this block.
   *
   * @return XRef state of this block.
   */
  public DrawingReference getXrefState()
  {
    return xrefState;
  }

  @Override
  public Severity getPersistence()
  {
    return Severity.Substantial;
  }

  @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
  {
    // Extends the default keys with the Name and Path flags.
    return getDefaultKeys().withAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
  }

  @Override
  public String toString()
  {
    return String.format("%s \"%s\"", super.toString(), this.blockName);
  }

  /**
   * Returns the block of a handle.
   *
   * @param handle handle to block/block table record
   * @return the block or {@code null} if none
   */
  public static Block findBlock(Handle handle)
  {
    if (handle == null) return null;

    // The handle may point to a record or to a block directly: a record yields its block,
    // otherwise the handle is looked up as a Block.
    final BlockTableRecord record = handle.getObject(BlockTableRecord.class);

    if (record != null) return record.getBlock();
    else return handle.getObject(Block.class);
  }

  @Override
  public Block create(de.torrino.autocad.Document doc)
  {
    // Goes through newObject, so its same-document, model-space and paper-space rules apply.
    return newObject(doc);
  }

  @Override
  protected Block newCopy(de.torrino.autocad.Document newDocument)
  {
    // Builds the copy through the overridable createBlock, in the new document.
    return createBlock(newDocument);
  }

}
