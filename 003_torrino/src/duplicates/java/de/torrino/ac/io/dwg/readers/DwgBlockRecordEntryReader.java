/*
 * Reads BLOCK_RECORD table entries from DWG. create reuses the drawing's model-space record, or
 * the paper-space record whose handle matches, and gives other duplicate names a counter prefix.
 * readInternalData reads flags, xref data, base point, description, preview and scaling info. It
 * caches base point, xref name and description in a BlockCache under a handle read from the
 * stream, and registers resolvers for the entity sequence and layout.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.BlockScalability;
import de.torrino.ac.db.BlockUnits;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.io.dwg.BlockCache;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BLOCK_RECORD table entry reader for DWG.
 *
 */
class DwgBlockRecordEntryReader extends DwgTableEntryReader<AcBlockRecord> {
  /**
   * To produce unique names for duplicate block records.
   */
  private static final AtomicInteger COUNTER = new AtomicInteger();

  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 49;

  @Override
  public @NotNull String getDxfObjectType() {
    return "BLOCK_RECORD";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbBlockTableRecord";
  }

  @Override
  protected @NotNull AcBlockRecord create(@NotNull final DwgReader reader, final long handleValue, @NotNull String tableEntryName) {
    AcBlockRecord br = reader.getDrawing().getBlockRecord(tableEntryName);
    if (br != null) {
      // Name is not unique.
      if (br.isModelSpaceBlockRecord() || br.isPaperSpaceBlockRecord() && handleValue == reader.getPaperSpaceHandle().getValue()) {
        // This is already the unique block record.
        return br;
      } else {
        // Try to handle the 'duplicate' block by generating unique name
        tableEntryName = String.format("<%d>%s", COUNTER.getAndIncrement(), tableEntryName);
      }
    }
    // Duplicate names arrive here with a counter prefix, e.g. the first duplicate of "A" becomes
    // "<0>A" and the next "<1>A"; the counter is static, so numbering carries on across all
    // readers in the process.
    return reader.createBlockRecord(tableEntryName);
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcBlockRecord blockRecord) throws IOException {
    if (reader.readBool()) {
      blockRecord.setFlag(TableFlags.BlockAnonymous);
    }
    if (reader.readBool()) {
      blockRecord.setFlag(TableFlags.BlockHasVariableAttributes);
    }

    if (reader.readBool()) {
      blockRecord.setFlags(TableFlags.BlockXRef);
    }
    if (reader.readBool()) {
      blockRecord.setFlags(TableFlags.BlockXRefOverlay);
    }

    boolean is_xref = blockRecord.getFlags().isSetAny(TableFlags.ANY_BLOCK_XREF);
    boolean is_first_xref = !is_xref;
    int num_inserts = 0;
    if (reader.isR2000AndNewer()) {
      reader.readBool();   // ignored
      if (reader.isR2004AndNewer() && is_first_xref) {
        num_inserts = reader.readBitLong();
      }
    }

    final BlockCache bc = new BlockCache(blockRecord);
    bc.setBasePoint(reader.readBitPoint3D());
    bc.setXrefName(reader.readVariableText());

    int num_block_appids  = 0;
    if (reader.isR2000AndNewer()) {
      // Block appids
      for (int i = 0;; i++) {
        // Raw bytes are read until a zero byte; num_block_appids ends as the count of non-zero
        // bytes, e.g. bytes 5, 7, 0 give 2, and that many handles are skipped further down.
        char u_ch = reader.readRawChar();
        if (u_ch == 0) {
          break;
        } else {
          num_block_appids = i + 1;
        }
      }

      bc.setDescription(reader.readVariableText());

      final short num_preview_bytes = reader.readBitShort();   // size of preview
      if (num_preview_bytes > 0) {
        byte[] preview = new byte[num_preview_bytes];
        reader.readBytes(preview);
        blockRecord.setPreview(preview);
      }


      if (reader.isR2007AndNewer()) {
        // Block Scaling info
        blockRecord.setInsertionUnits(BlockUnits.fromInternal(reader.readBitShort(), blockRecord.getInsertionUnits()));
        blockRecord.setExplodable(reader.readBool());
        blockRecord.setScalability(BlockScalability.fromInternal(reader.readRawChar() & 1, blockRecord.getScalability()));
      }
    }

    // h0 is the record's own handle value and is passed to every handle read; the first handle
    // read here is discarded but must still be consumed, and the second keys the cached block
    // data.
    long h0 = blockRecord.getHandle().getValue();
    reader.readHandle(h0);
    reader.cacheBlock(reader.readHandle(h0).getValue(), bc);
    // Releases R13 to 2000 read a start and end entry, and only for non-xref records; other
    // releases read a sequence of num_inserts entries, which stays 0 unless the R2004 branch above
    // set it.
    if (reader.getAcadVersion().isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000)) {
      if (is_first_xref) {
        ReadHelper.readAndRegisterSequenceStartEnd(h0, reader);
      }
    } else {
      ReadHelper.readAndRegisterSequence(h0, reader, num_inserts);
    }
    reader.readHandle(h0);

    if (reader.isR2000AndNewer()) {
      for (int i1 = 0; i1 < num_block_appids; i1++) {
        // ignored
        reader.readHandle(h0);
      }
      // LAYOUT
      reader.readHandleAndAddResolver(h0,
          ref -> {
            final AcLayout layout = ref.getObjectAs(AcLayout.class);
            if (layout == null) {
              reader.showHandleReferenceWarning(ref, "LAYOUT");
            } else {
              blockRecord.setLayout(layout);
            }
          });
    }
  }
}
