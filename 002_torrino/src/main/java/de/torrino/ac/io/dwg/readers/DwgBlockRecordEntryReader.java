/*
 * Reads a block table record from a DWG stream and sets up what the drawing needs to resolve its
 * contents later. create() first picks or makes the record, and names may be made unique.
 * readInternalData() then reads the fields in stream order. The layout of the stream depends on
 * the file version and on the xref flags. Base point, xref path and description go into a
 * BlockCache, which is registered with the reader under the block entity handle. Owned-entity
 * handles and the layout link are registered for later resolution.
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
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reader for {@link AcBlockRecord}.
 */
class DwgBlockRecordEntryReader extends DwgTableEntryReader<AcBlockRecord> {

    /**
     * Shared by every instance in the JVM, so prefixes keep growing across drawings. Duplicate
     * names get "<0>", "<1>", … in the order they are met.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /**
     * This is the binary object ID of this object data.
     */
    public static final int DWG_OBJECT_TYPE = 0x31;

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCK_RECORD";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockTableRecord";
    }

    @Override
    @NotNull
    protected AcBlockRecord create(@NotNull final DwgReader reader, final long handleValue, @NotNull String text) {
        // A record with the same name may already exist in the drawing, for example a predefined
        // model or paper space record.
        final AcBlockRecord blockRecord = reader.getDrawing().getBlockRecord(text);
        if (blockRecord != null) {
            // Parsed as model space OR (paper space AND matching handle). The model space record
            // is always reused. A paper space record is reused only when this entry's handle
            // equals the reader's paper space handle. Other paper space layouts get a renamed
            // record.
            if (blockRecord.isModelSpaceBlockRecord() ||
                   blockRecord.isPaperSpaceBlockRecord() && handleValue == reader.getPaperSpaceHandle().getValue()) {
                // *Model_space and *Paper_space must be handled as before
                return blockRecord;
            } else {
                // The name is already in use, so we create a new name
                //noinspection AssignmentToMethodParameter
                text = String.format("<%d>%s", COUNTER.getAndIncrement(), text);
            }
        }
        // Reached for new names and renamed duplicates. For example, a second "Door" with the
        // counter at 0 becomes "<0>Door".
        return reader.createBlockRecord(text);
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcBlockRecord object) throws IOException {
        // From DwgSpec
        if (reader.readBool()) object.setFlag(TableFlags.BlockAnonymous);                                               // anonymous
        // The four flag bits are read in this fixed order. Each true bit adds its flag to the
        // record.
        if (reader.readBool()) object.setFlag(TableFlags.BlockHasVariableAttributes);                                   // hasAtts
        if (reader.readBool()) object.setFlags(TableFlags.BlockXRef);                                                   // blkisxref
        if (reader.readBool()) object.setFlags(TableFlags.BlockXRefOverlay);                                            // xrefoverlaid

        // Xref blocks are presumed to have no inserts
        final boolean noInserts = !object.getFlags().isSetAny(TableFlags.ANY_BLOCK_XREF);

        // Stays 0 unless read below. It is later passed as the count to readAndRegisterSequence.
        int numReactors = 0;
        if (reader.isR2000AndNewer()) {
            reader.readBool();                                  // owned object count present
            if (reader.isR2004AndNewer() && noInserts) {
                // Present only for R2004+ and only when the record has no xref flag. For xrefs the
                // field is absent, so nothing is read.
                numReactors = reader.readBitLong();             // number of reactors
            }
        }
        // Collects the block's header data for the reader. It is handed over once the block entity
        // handle is known.
        final BlockCache blockCache = new BlockCache(object);
        blockCache.setBasePoint(reader.readBitPoint3D());    // Base point
        blockCache.setXrefName(reader.readVariableText());   // Xref path name

        // Counts the non-zero raw chars up to the zero terminator. The same number of optional
        // handles is skipped later, after the end handle.
        int strings = 0;
        if (reader.isR2000AndNewer()) {
            for (char c; (c = reader.readRawChar()) != 0; ) strings++;
            blockCache.setDescription(reader.readVariableText());           // Block Description
            final short preview = reader.readBitShort();                    // preview size
            // A size of zero or less means there is no preview. No bytes are read and the previous
            // preview is left unchanged.
            if (preview > 0) {
                final byte[] previewBits = new byte[preview];
                reader.readBytes(previewBits);          // preview data
                object.setPreview(previewBits);
            }
            if (reader.isR2007AndNewer()) {
                // Units, explodability and scalability exist only from R2007 on. The current
                // values serve as fallbacks for unknown codes. Only bit 0 of the raw char is used
                // for scalability.
                object.setInsertionUnits(BlockUnits.fromInternal(reader.readBitShort(), object.getInsertionUnits()));
                object.setExplodable(reader.readBool());
                object.setScalability(BlockScalability.fromInternal(reader.readRawChar() & 0x01, object.getScalability()));
            }
        }

        // Handles in the handle stream are read relative to this object's own handle.
        long objectHandle = object.getHandle().getValue();
        reader.readHandle(objectHandle);                        // Null handle

        final long blockEntity = reader.readHandle(objectHandle).getValue();
        // Links the block entity handle to the cached header data so the block can be assembled
        // later.
        reader.cacheBlock(blockEntity, blockCache); // Add block

        // Files in the R13 to R2000 interval store owned entities as a start/end handle pair, and
        // only for non-xrefs. Other versions store a counted sequence sized by numReactors.
        if (reader.getAcadVersion().isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000)) {
            if (noInserts) {
                // Only if this is not an xref
                ReadHelper.readAndRegisterSequenceStartEnd(objectHandle, reader);
            }
        } else {
            ReadHelper.readAndRegisterSequence(objectHandle, reader, numReactors);
        }

        // This read must stay before the optional handles. It keeps the handle stream aligned for
        // the layout handle read last.
        reader.readHandle(objectHandle); // End handle

        if (reader.isR2000AndNewer()) {
            for (int i = 0; i < strings; i++) {
                reader.readHandle(objectHandle); // Optional handles
            }
            // Runs once the handle resolves. If the target is not a layout, a warning names
            // "LAYOUT" and the record keeps no layout.
            reader.readHandleAndAddResolver(objectHandle, handle -> {
                final AcLayout layout = handle.getObjectAs(AcLayout.class);
                if (layout == null) {
                    reader.showHandleReferenceWarning(handle, "LAYOUT");
                } else {
                    object.setLayout(layout);
                }
            });
        }
    }

    @Override
    @NotNull
    public Class<AcBlockRecord> getDecaffClass() {
        return AcBlockRecord.class;
    }
}
