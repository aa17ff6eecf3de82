package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Entry of the block table. While a Block is attached, flags are read from and written to the
 * block, and name changes are passed on to it.
 */
public class BlockTableRecord
    extends SymbolTableRecord<BlockTableRecord>
{
  /** The layout associated with this block reference. */
  /*package*/ Layout layout;

  /** The insertion units. */
  private DrawingUnit insertUnits;

  /** The explodability. */
  private boolean explodable = true;

  /** The scalability. */
  private ShadeRestriction scalability;

  /** The preview image data. */
  private byte[] previewBytes;

  /** The list of block inserts. */
  /*package*/ List<Handle> blockRefs = null;

  /** The associated block. */
  /*package*/ Block block;

  /**
   * The block's name must not be null, because setName compares with equals. The block record link
   * is set last, after owner, name and block are in place.
   */
  public BlockTableRecord(Block block) {
    this(block.getDocument());
    block.setOwner((DbObject)this);
    // The block field is still null here, so the name is not forwarded back to the block. The
    // setName inside setBlock then finds the same name and does nothing.
    setName(block.getEntryName());
    setBlock(block);
    block.setBlockRecord(this);
  }

  /*package*/ BlockTableRecord(String name, Document document) {
    this(document);
    setName(name);
  }

  /*package*/ BlockTableRecord(Document document) {
    super(document);

    // These defaults are also the fallback passed to fromCode when codes 70 and 281 are read.
    insertUnits = DrawingUnit.Unitless;
    scalability = ShadeRestriction.Unrestricted;
  }

  @Override
  protected void copyFrom(DbObject source, CopyContext context) {
    super.copyFrom(source, context);

    BlockTableRecord other = (BlockTableRecord)source;

    layout = resolveCopyOf(other.layout, context, CreateMode.SeparateCreate, new LayoutSetter(this));
    insertUnits = other.insertUnits;
    explodable = other.explodable;
    scalability = other.scalability;
    previewBytes = copyBytes(other.previewBytes);

    if (other.blockRefs != null) {
      // The list starts empty and is filled only by BlockRefCopier callbacks, so it holds handles
      // from the copy side.
      blockRefs = new ArrayList<>(other.blockRefs.size());
      for (Handle handle : other.blockRefs) {
        context.copyObject(handle, CreateMode.DontCreate, new BlockRefCopier(this));
      }
    }

    block = resolveCopyOf(other.block, context, CreateMode.SharedCreate, new BlockSetter(this));
  }

  public BlockTableRecord findEquivalentIn(Document document) {
    if (document == getDocument()) {
      return this;
    }

    // model space and paper space blocks get forwarded to the equivalent table in the other document
    if (isModelSpace()) {
      // The lookup uses the exact spelling *Model_Space, while isModelSpace ignores case.
      return document.getBlockRecord("*Model_Space");
    }
    if (isPaperSpace()) {
      return document.getBlockRecord("*Paper_Space");
    }
    // Only model space and paper space records have a counterpart in another document. Every other
    // record yields null.
    return null;
  }

  protected BlockTableRecord createInDatabase(Document document) {
    return new BlockTableRecord(document);
  }


  /**
   * Returns the primary value of this entry's flags. These flags determine several
   * aspects of the element.
   * <p/>
   * If this object is associated with a block, the request is forwarded to it.
   *
   * @return An {@link EnumFlags} instance containing the flags.
   */
  @Override
  public EnumFlags<TableFlags> getFlags() {
    return block != null ? block.getBlockFlags() : super.getFlags();
  }

  /**
   * Sets all the flags of this entry. These flags determine several
   * aspects of the element.
   * <p/>
   * If this object is associated with a block, the request is forwarded to it.
   *
   * @param flags The new flags.
   */
  @Override
  public void setFlags(EnumFlags flags) {
    if (block != null) {
      block.setBlockFlags(flags);
    }
    else {
      super.setFlags(flags);
    }
  }

  @Override
  public boolean onShort(short code, short value, ReadContext ctx) {
    switch (code) {
      case 70:
        insertUnits = DrawingUnit.fromCode(value, insertUnits);
        return true;
      case 280:
        // Any nonzero value counts as explodable.
        explodable = (value != 0);
        return true;
      case 281:
        scalability = ShadeRestriction.fromCode(value, scalability);
        return true;
      default:
        return super.onShort(code, value, ctx);
    }
  }

  @Override
  public boolean onBytes(short code, byte[] bytes, ReadContext ctx) {
    switch (code) {
      case 310:
        // A preview can span several 310 tags. They are joined in read order.
        previewBytes = appendBytes(previewBytes, bytes);
        return true;
      default:
        return super.onBytes(code, bytes, ctx);

    }
  }

  @Override
  public boolean onString(short code, String value, ReadContext ctx) {
    switch (code) {
      // The section name is both checked and changed here. Without a closing "}", it stays
      // InBlockRefs, and later 331 codes keep going to blockRefs.
      case 102:
        // The BLKREFS group is recognized only inside the AcDbBlockTableRecord subclass. The
        // context section name is switched so that the closing "}" and the 331 handles inside can
        // be told apart. Each opening replaces the list.
        if ("AcDbBlockTableRecord".equals(ctx.getSectionName()) && "{BLKREFS".equals(value)) {
          ctx.setSectionName("InBlockRefs");
          blockRefs = new ArrayList<>();
          return true;
        }
        if ("InBlockRefs".equals(ctx.getSectionName()) && "}".equals(value)) {
          ctx.setSectionName("AcDbBlockTableRecord");
          return true;
        }
        break;
      case 331:
        // A 331 handle outside a BLKREFS group is left to the superclass. A zero handle is
        // consumed but not recorded.
        if ("InBlockRefs".equals(ctx.getSectionName())) {
          Long ref = Handle.parse(value);
          if (ref != 0) {
            // Resolution is deferred, so handles join blockRefs in resolution order, not tag
            // order.
            ctx.awaitObject(ref, new BlockRefResolver(this));
          }
          return true;
        }
        break;
      case 340:
        Long ref = Handle.parse(value);
        // Code 340 is consumed in any section. A zero handle leaves the layout unchanged.
        if (ref != 0) {
          ctx.awaitObject(ref, new LayoutResolver(this));
        }
        return true;
    }

    // Group 102 and 331 values that match none of the cases above reach the superclass.
    return super.onString(code, value, ctx);
  }

  @Override
  public void visitTable(CountingWriter writer) {
    writeHeader(writer, false);

    // Code 340 is the code onString resolves the layout from.
    writer.writeEntityRefOptional(340, layout, false);

    // Codes 70, 280 and 281 are written only from BLOCK_RECORD_EXTENSION on. Older output leaves
    // them out, and reading then keeps the constructor defaults.
    if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.BLOCK_RECORD_EXTENSION)) {
      // The enum ordinals are written, so the constant order of DrawingUnit and ShadeRestriction
      // must match the numeric codes fromCode reads back.
      writer.addShort(70, insertUnits.ordinal());
      writer.addBoolean(280, explodable);
      writer.addShort(281, scalability.ordinal());
    }

    // Code 310 is the code onBytes joins preview chunks from.
    writer.writeBytesIfChanged(310, previewBytes, null);

    // A non-null but empty list still writes an empty BLKREFS group, which reads back as an empty
    // list.
    if (blockRefs != null) {
      writer.addString(102, "{BLKREFS");
      for (Handle h : blockRefs) {
        writer.writeReference(331, h);
      }
      writer.addString(102, "}");
    }

    writeExtras(writer);
  }

  /**
   * Returns the associated layout. May be null.
   */
  public Layout getLayout() {
    return layout;
  }

  public void setLayout(Layout layout) {
    // The same instance fires no event. The dictionary registration happens only once the object
    // is activated.
    if (layout != this.layout) {
      final Layout oldLayout = this.layout;
      this.layout = layout;
      // The event fires before the layout is added to the document's layouts. Setting null fires
      // the event but adds nothing.
      firePropertyChange("AC.LAYOUT", oldLayout, layout);
      if (layout != null) {
        // Fix the new link
        if (isActivated()) {
          getDocument().getLayouts().add(layout);
        }
      }
    }
  }

  @Override
  public void setName(String name) {
    // The name must not be null. An unchanged name neither calls the superclass nor touches the
    // block.
    if (!name.equals(getEntryName())) {
      super.setName(name);
      Block block = getBlock();
      if (block != null) {
        block.setName2(name);
      }
    }
  }

  /**
   * Returns the preview image for this block reference, if available.
   */
  public BufferedImage getPreviewImage() {
    if (previewBytes == null) {
      return null;
    }

    // The first 14 bytes need to be OK for ImageIO to read the bytes. So we fill in
    // the bare minimum.
    final byte[] bmp = new byte[previewBytes.length + 14];

    // Header field ('BM')
    bmp[0] = 'B';
    bmp[1] = 'M';

    // File size
    final int length = bmp.length;
    // Little-endian total size. For example, 40 header bytes + 1024 palette bytes + 1024 pixel
    // bytes = 2088 bytes of data. Plus 14 that gives 2102 = 0x836, written as 36 08 00 00.
    bmp[2] = (byte)(length & 0xff);
    bmp[3] = (byte)((length >>> 8) & 0xff);
    bmp[4] = (byte)((length >>> 16) & 0xff);
    bmp[5] = (byte)((length >>> 24) & 0xff);

    // Reserved bytes...
    bmp[6] = 0;
    bmp[7] = 0;
    bmp[8] = 0;
    bmp[9] = 0;

    // Real data offset = 14 bytes + 40 bytes info header + 256 palette entries
    final int realHeaderLength = 0x436;
    // 0x436 = 1078 = 14 + 40 + 256 * 4 palette bytes, so pixel data is expected right after a
    // 256-entry palette.
    bmp[10] = (byte)(realHeaderLength & 0xff);
    bmp[11] = (byte)((realHeaderLength >>> 8) & 0xff);
    bmp[12] = (byte)((realHeaderLength >>> 16) & 0xff);
    bmp[13] = (byte)((realHeaderLength >>> 24) & 0xff);

    // The preview bytes follow the 14-byte file header unchanged.
    System.arraycopy(previewBytes, 0, bmp, 14, previewBytes.length);
    try {
      // ImageIO.read also returns null when no reader accepts the data.
      return ImageIO.read(new ByteArrayInputStream(bmp));
    }
    catch (IOException e) {
      Debug.d("Couldn't read BMP data!");
      Debug.d(e);
      return null;
    }
  }

  /**
   * Sets the preview bytes. The bytes are copied.
   */
  public void setPreviewBytes(byte[] bytes) {
    // Null clears the preview, so getPreviewImage then returns null.
    if (bytes == null) {
      previewBytes = null;
    }
    else {
      previewBytes = new byte[bytes.length];
      System.arraycopy(bytes, 0, previewBytes, 0, bytes.length);
    }
  }

  /**
   * Returns the insertion units.
   *
   * @return the insertion units
   */
  public DrawingUnit getInsertionUnits() {
    return insertUnits;
  }

  /**
   * Sets the insertion units.
   *
   * @param insertUnits the insertion units
   */
  public void setInsertionUnits(DrawingUnit insertUnits) {
    this.insertUnits = insertUnits;
  }

  /**
   * Sets the explodability.
   *
   * @param explodable the explodability
   */
  public void setExplodable(boolean explodable) {
    this.explodable = explodable;
  }

  /**
   * Returns the scalability.
   *
   * @return the scalability
   */
  public ShadeRestriction getScalability() {
    return scalability;
  }

  /**
   * Sets the scalability.
   *
   * @param scalability the scalability
   */
  public void setScalability(ShadeRestriction scalability) {
    this.scalability = scalability;
  }

  @Override
  public String getTypeName() {
    return "BLOCK_RECORD";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbBlockTableRecord";
  }

  @Override
  protected BlockTableRecord newCopyIn(final CopyContext context, final Document document) {
    // The first call copies the record and adds it to the target document. Later calls return the
    // copy already registered in the context.
    if (context.getOrCreate(this) == null) {
      document.addTableEntry((SymbolTableRecord)cloneFor(context));
    }
    return context.getOrCreate(this);
  }

  // --- ACCEPTING VISITORS ------------------------------------------------------------

  /**
   * Accepts the visitor. This calls the visitor with the proper entity class as parameter.
   *
   * @param visitor the visitor
   */
  @Override
  public void accept(TableRecordVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Visits the element.
   *
   * @param visitor the visitor
   * @return the visitor's result
   */
  @Override
  public boolean visit(TableRecordVisitor visitor) {
    return visitor.tryVisit(this);
  }

  /**
   * Returns {@code true} if this block reference describes the model space.
   */
  public boolean isModelSpace() {
    // Case is ignored, so *MODEL_SPACE also counts as model space.
    return "*Model_Space".equalsIgnoreCase(getEntryName());
  }

  /**
   * Returns {@code true} if this block reference describes the paper space.
   */
  public boolean isPaperSpace() {
    return "*Paper_Space".equalsIgnoreCase(getEntryName());
  }

  /**
   * Returns the block of this record.
   */
  public Block getBlock() {
    return block;
  }

  /*package*/ final void setBlock(Block block) {
    this.block = block;
    // The block field is set before setName, so a differing name is passed to the block. Each call
    // adds one more name listener to the block.
    setName(block.getEntryName());
    block.addNameListener(new NameChangeForwarder(this));
  }

  public SortEntsTable getSortEntsTable() {
    Dictionary d = getXDictionary();
    // Null when there is no extension dictionary or it has no ACAD_SORTENTS entry.
    return (d == null) ? null : d.getEntryObjectAs("ACAD_SORTENTS", SortEntsTable.class);
  }

  @Override
  public void collect(Collection<Node> list) {
    super.collect(list);

    // The block is looked up by name in the document, not taken from the block field.
    Block b = getDocument().getBlock(getEntryName());
    if (b != null) {
      list.add(ValueEntry.create("infBLOCK_RECORDassocBlock", b, b));
    }

    if (layout != null) {
      list.add(ValueEntry.create("infBLOCK_RECORDlayout", layout.getName(), layout, 340));
    }

    // The preview is decoded anew on every call.
    final BufferedImage previewImage = getPreviewImage();
    if (previewImage != null) {
      list.add(ValueEntry.create("infBLOCK_RECORDpreview", previewImage, new int[]{310}));
    }

    if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.BLOCK_RECORD_EXTENSION)) {
      list.add(ValueEntry.create("infBLOCK_RECORDinsertionUnits", insertUnits, new int[]{70}));
      list.add(ValueEntry.create("infBLOCK_RECORDexplodability", explodable, 280));
      list.add(ValueEntry.create("infBLOCK_RECORDscalability", scalability, new int[]{281}));
    }

    if (blockRefs != null) {
      int i = 0;
      for (Handle h : blockRefs) {
        // The index numbers the references in list order, starting at 0.
        list.add(ValueEntry.create("infBLOCK_RECORDblockRef", new Object[]{i++}, h, h.getObject(), new int[]{331}));
      }
    }
  }

  /**
   * Returns a description of the clash mode of this object.
   *
   * @return the clash mode
   */
  @Override
  public ClashMode getClashMode() {
    // A name already present in the tables' name index is a forbidden clash.
    if (checkName(getEntryName())) {
      return ClashMode.ForbiddenClash;
    }
    else {
      return ClashMode.NoClash;
    }
  }

  @Override
  public boolean checkName(String name) {
    // Looks only in this document's block record table. True means the name is already taken.
    return getDocument().getTables().getBlockRecordTable().hasEntry(name);
  }


  // --- UTILITY METHODS ------------------------------------------------------------

  /**
   * Returns the associated block that represents the content of this block reference.
   * If not already existing, it will be created.
   *
   * @return the associated block
   */
  /*package*/ Block getOrCreateBlock() {
    if (block != null) {
      if (!isModelSpace() && !isPaperSpace()) {
        throw new de.torrino.autocad.CadRuntimeException("Don't call this method on model or paper space block!");
      }
      return block;
    }
    else {
      // The new block is added to the document's blocks, so later calls return the same instance.
      block = new Block(this);
      getDocument().ensureBlocks().addBlock(block);
      return block;
    }
  }

  /**
   * Returns the purgeability of the object.
   *
   * @return the purgeability
   */
  @Override
  public Severity getPersistence() {
    return Severity.Substantial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return getDefaultKeys();
  }

  @Override
  protected BlockTableRecord newCopy(Document document) {
    return createInDatabase(document);
  }

  @Override
  public BlockTableRecord newObject(Document document) {
    // Returns null for records other than model and paper space when the target is another
    // document.
    return findEquivalentIn(document);
  }
}
