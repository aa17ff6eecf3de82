/*
 * Decodes single objects from a DWG object stream. readObject reads the object's size header and
 * type code, then picks a reader: codes below MAGIC_OBJECT_TYPE_BORDER come from a fixed table,
 * and higher codes go through the file's class list by C++ class name. Objects whose reader has
 * Highest priority are read at once; all others are queued for the caller. The shared helpers
 * decode the prefix that objects and entities carry, in the exact bit order that each file version
 * uses. References to other objects are registered as resolver callbacks on the DwgReader, keyed
 * by handle, and are applied once the target object exists.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcAcisBasedEntity;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.LineTypeUser;
import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.db.TextStyleUser;
import de.torrino.ac.db.eed.ExtendedDataEntryList;
import de.torrino.ac.db.eed.ExtendedEntityDataEntryList;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.ExtraClassInfo;
import de.torrino.ac.io.dwg.ExtraLocationInfo;
import de.torrino.ac.io.dwg.ExtraTypeInfo;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.function.Procedure1;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Holds only static members. The private constructor blocks instances, and the reader tables below
 * are built once in static initializers, so each reader instance in them serves every object that
 * maps to it.
 */
public final class ReadHelper {
    /**
     * Maps the fixed object type codes read by readObjectType to their readers. getObjectReader
     * only looks here for codes below MAGIC_OBJECT_TYPE_BORDER.
     */
    private static final Map<Integer, DwgFileObjectReader> FIX_OBJECT_READERS;

    static {
        FIX_OBJECT_READERS = new HashMap<>();

        FIX_OBJECT_READERS.put(0x01, new DwgTextReader());
        FIX_OBJECT_READERS.put(0x02, new DwgAttribReader());
        FIX_OBJECT_READERS.put(0x03, new DwgAttDefReader());
        FIX_OBJECT_READERS.put(0x04, new DwgBlockReader());
        FIX_OBJECT_READERS.put(0x05, new DwgEndBlockReader());
        FIX_OBJECT_READERS.put(0x06, new DwgSeqEndReader());
        FIX_OBJECT_READERS.put(0x07, new DwgInsertReader());
        FIX_OBJECT_READERS.put(0x08, new DwgMInsertReader());
        FIX_OBJECT_READERS.put(0x0A, new DwgPolyline2DVertexReader());
        FIX_OBJECT_READERS.put(0x0B, new DwgPolyline3DVertexReader());
        FIX_OBJECT_READERS.put(0x0C, new DwgPolyMeshVertexReader());
        FIX_OBJECT_READERS.put(0x0D, new DwgPolyFaceMeshVertexReader());
        FIX_OBJECT_READERS.put(0x0E, new DwgPolyFaceMeshFaceReader());
        FIX_OBJECT_READERS.put(0x0F, new DwgPolyline2DReader());
        FIX_OBJECT_READERS.put(0x10, new DwgPolyline3DReader());
        FIX_OBJECT_READERS.put(0x11, new DwgArcReader());
        FIX_OBJECT_READERS.put(0x12, new DwgCircleReader());
        FIX_OBJECT_READERS.put(0x13, new DwgLineReader());
        FIX_OBJECT_READERS.put(0x14, new DwgOrdinateDimensionReader());
        FIX_OBJECT_READERS.put(0x15, new DwgLinearDimensionReader());
        FIX_OBJECT_READERS.put(0x16, new DwgAlignedDimensionReader());
        FIX_OBJECT_READERS.put(0x17, new DwgAngular3PointDimensionReader());
        FIX_OBJECT_READERS.put(0x18, new Dwg2LineAngularDimensionReader());
        FIX_OBJECT_READERS.put(0x19, new DwgRadiusDimensionReader());
        FIX_OBJECT_READERS.put(0x1A, new DwgDiameterDimensionReader());
        FIX_OBJECT_READERS.put(0x1B, new DwgPointReader());
        FIX_OBJECT_READERS.put(0x1C, new Dwg3dFaceReader());
        FIX_OBJECT_READERS.put(0x1D, new DwgPolyFaceMeshReader());
        FIX_OBJECT_READERS.put(0x1E, new DwgPolyMeshReader());
        FIX_OBJECT_READERS.put(0x1F, new DwgSolidReader());
        FIX_OBJECT_READERS.put(0x20, new DwgTraceReader());
        FIX_OBJECT_READERS.put(0x21, new DwgShapeReader());
        FIX_OBJECT_READERS.put(0x22, new DwgViewportReader());
        FIX_OBJECT_READERS.put(0x23, new DwgEllipseReader());
        FIX_OBJECT_READERS.put(0x24, new DwgSplineReader());
        FIX_OBJECT_READERS.put(0x25, new DwgRegionReader());
        FIX_OBJECT_READERS.put(0x26, new Dwg3dSolidReader());
        FIX_OBJECT_READERS.put(0x27, new DwgBodyReader());
        FIX_OBJECT_READERS.put(0x28, new DwgRayReader());
        FIX_OBJECT_READERS.put(0x29, new DwgXLineReader());
        FIX_OBJECT_READERS.put(0x2A, new DwgDictionaryReader());
        FIX_OBJECT_READERS.put(0x2B, new DwgOleFrameReader());
        FIX_OBJECT_READERS.put(0x2C, new DwgMTextReader());
        FIX_OBJECT_READERS.put(0x2D, new DwgLeaderReader());
        FIX_OBJECT_READERS.put(0x2E, new DwgToleranceReader());
        FIX_OBJECT_READERS.put(0x2F, new DwgMLineReader());
        FIX_OBJECT_READERS.put(0x30, new DwgBlockRecordControlReader());
        FIX_OBJECT_READERS.put(0x31, new DwgBlockRecordEntryReader());
        FIX_OBJECT_READERS.put(0x32, new DwgLayerTableControlReader());
        FIX_OBJECT_READERS.put(0x33, new DwgLayerEntryReader());
        FIX_OBJECT_READERS.put(0x34, new DwgTextStyleControlReader());
        FIX_OBJECT_READERS.put(0x35, new DwgTextStyleEntryReader());
        FIX_OBJECT_READERS.put(0x38, new DwgLineTypeTableControlReader());
        FIX_OBJECT_READERS.put(0x39, new DwgLineTypeEntryReader());
        FIX_OBJECT_READERS.put(0x3C, new DwgViewTableControlReader());
        FIX_OBJECT_READERS.put(0x3D, new DwgViewEntryReader());
        FIX_OBJECT_READERS.put(0x3E, new DwgUcsTableControlReader());
        FIX_OBJECT_READERS.put(0x3F, new DwgUcsEntryReader());
        FIX_OBJECT_READERS.put(0x40, new DwgVPortTableControlReader());
        FIX_OBJECT_READERS.put(0x41, new DwgVPortEntryReader());
        FIX_OBJECT_READERS.put(0x42, new DwgApplicationIdTableControlReader());
        FIX_OBJECT_READERS.put(0x43, new DwgApplicationIdEntryReader());
        FIX_OBJECT_READERS.put(0x44, new DwgDimStyleControlReader());
        FIX_OBJECT_READERS.put(0x45, new DwgDimStyleEntryReader());
        FIX_OBJECT_READERS.put(0x46, new DwgViewportTableControlReader());
        FIX_OBJECT_READERS.put(0x47, new DwgViewportEntryReader());
        FIX_OBJECT_READERS.put(0x48, new DwgGroupReader());
        FIX_OBJECT_READERS.put(0x49, new DwgMLineStyleReader());
        FIX_OBJECT_READERS.put(0x4A, new DwgOle2FrameReader());
        FIX_OBJECT_READERS.put(0x4C, new DwgLongTransactionReader());
        FIX_OBJECT_READERS.put(0x4D, new DwgLwPolylineReader());
        FIX_OBJECT_READERS.put(0x4E, new DwgHatchReader());
        FIX_OBJECT_READERS.put(0x4F, new DwgXRecordReader());
        FIX_OBJECT_READERS.put(0x50, new DwgPlaceHolderReader());
        FIX_OBJECT_READERS.put(0x51, new DwgVbaProjectReader());
        FIX_OBJECT_READERS.put(0x52, new DwgLayoutReader());

        // 0x01f2 is 498, which is still below the border of 500, so this entry is reached through
        // the fixed lookup and not through the class list.
        FIX_OBJECT_READERS.put(0x01f2, new DwgProxyEntityReader());
    }

    /**
     * Maps C++ class names from the file's class section (AcClass.getCppClassName) to readers, for
     * type codes of 500 and above. Several readers, such as the group, hatch, layout and XRecord
     * readers, are also in the fixed table, so either path reaches them.
     */
    private static final Map<String, DwgFileObjectReader> VAR_OBJECT_READERS;

    static {
        VAR_OBJECT_READERS = new HashMap<>();

        VAR_OBJECT_READERS.put("AcDbDictionaryWithDefault", new DwgDictionaryWithDefaultReader());
        VAR_OBJECT_READERS.put("AcDbTable", new DwgAcadTableReader());
        VAR_OBJECT_READERS.put("AcDbColor", new DwgDbColorReader());
        VAR_OBJECT_READERS.put("AcDbCellStyleMap", new DwgCellStyleMapReader());
        VAR_OBJECT_READERS.put("AcDbDictionaryVar", new DwgDictionaryVarReader());
        VAR_OBJECT_READERS.put("AcDbDimAssoc", new DwgDimAssocReader());
        VAR_OBJECT_READERS.put("AcDbExtrudedSurface", new DwgExtrudedSurfaceReader());
        VAR_OBJECT_READERS.put("AcDbField", new DwgFieldReader());
        VAR_OBJECT_READERS.put("AcDbFieldList", new DwgFieldListReader());
        VAR_OBJECT_READERS.put("AcDbGroup", new DwgGroupReader());
        VAR_OBJECT_READERS.put("AcDbHatch", new DwgHatchReader());
        VAR_OBJECT_READERS.put("AcDbHelix", new DwgHelixReader());
        VAR_OBJECT_READERS.put("AcIdBlockReference", new DwgIdBlockReferenceReader());
        VAR_OBJECT_READERS.put("", new DwgIdBufferReader());
        VAR_OBJECT_READERS.put("AcDbRasterImage", new DwgImageReader());
        VAR_OBJECT_READERS.put("AcDbRasterImageDef", new DwgImageDefReader());
        VAR_OBJECT_READERS.put("AcDbRasterImageDefReactor", new DwgImageDefReactorReader());
        VAR_OBJECT_READERS.put("AcDbLayout", new DwgLayoutReader());
        // This entry is added only while AcAcisBasedEntity.EARLY_SUPPORT is set. Otherwise such
        // objects find no entry here, and getObjectReader falls back to the unknown-entity path if
        // their class is an entity.
        if (AcAcisBasedEntity.EARLY_SUPPORT) VAR_OBJECT_READERS.put("AcDbLoftedSurface", new DwgLoftedSurfaceReader());
        VAR_OBJECT_READERS.put("AcDbOle2Frame", new DwgOle2FrameReader());
        VAR_OBJECT_READERS.put("AcDbPolyline", new DwgLwPolylineReader());
        VAR_OBJECT_READERS.put("AcDbMaterial", new DwgMaterialReader());
        VAR_OBJECT_READERS.put("AcDbSubDMesh", new DwgMeshReader());
        // The key comes from the reader's own constant rather than a literal, so the table and the
        // reader cannot disagree on the class name.
        VAR_OBJECT_READERS.put(DwgMLeaderStyleReader.AC_CLASS, new DwgMLeaderStyleReader());
        VAR_OBJECT_READERS.put("AcDbMLeader", new DwgMLeaderReader());
        VAR_OBJECT_READERS.put("AcDbPlaneSurface", new DwgPlaneSurfaceReader());
        VAR_OBJECT_READERS.put("AcDbPlotSettings", new DwgPlotSettingsReader());
        VAR_OBJECT_READERS.put("AcDbRasterVariables", new DwgRasterVariablesReader());
        VAR_OBJECT_READERS.put("AcDbRevolvedSurface", new DwgRevolvedSurfaceReader());
        VAR_OBJECT_READERS.put("AcDbScale", new DwgScaleReader());
        VAR_OBJECT_READERS.put("AcDbSortentsTable", new DwgSortEntsTableReader());
        VAR_OBJECT_READERS.put("AcDbSpatialIndex", new DwgSpatialIndexReader());
        VAR_OBJECT_READERS.put("AcDbSpatialFilter", new DwgSpatialFilterReader());
        VAR_OBJECT_READERS.put("AcDbSurface", new DwgSurfaceReader());
        VAR_OBJECT_READERS.put("AcDbSweptSurface", new DwgSweptSurfaceReader());
        VAR_OBJECT_READERS.put("AcDbTableStyle", new DwgTableStyleReader());
        VAR_OBJECT_READERS.put("AcDbVisualStyle", new DwgVisualStyleReader());
        VAR_OBJECT_READERS.put("AcDbWipeout", new DwgWipeoutReader());
        VAR_OBJECT_READERS.put("AcDbWipeoutVariables", new DwgWipeoutVariablesReader());
        VAR_OBJECT_READERS.put("AcDbXrecord", new DwgXRecordReader());
    }

    /**
     * Type codes from this value upward are looked up through the file's class list. Codes below
     * it use FIX_OBJECT_READERS.
     */
    private static final int MAGIC_OBJECT_TYPE_BORDER = 500;

    private ReadHelper() {
    }

    /**
     * Reads the object header at a byte offset and dispatches it. An object with a
     * Highest-priority reader is read now and advances the progress once. Any other object with a
     * reader is appended to deferredObjects without advancing progress. An object with no reader
     * is skipped, but it still advances the progress.
     */
    public static void readObject(@NotNull DwgReader reader, long offset, @NotNull Collection<OrderedPair<DwgFileObjectReader, ObjectInfo>> deferredObjects, @NotNull DwgReader.ProgressHelper progressHelper) throws IOException {
        // The byte offset becomes a bit-addressed position. It is kept in ObjectInfo, so on an
        // error the whole object, size header included, can be copied again from here.
        DwgFilePosition initPosition = DwgFilePosition.fromBytes(offset);
        reader.setPosition(initPosition);

        long objectSize = reader.readModularShorts();
        final int endBits;
        final DwgFilePosition startPosition;
        // Only R2010+ headers carry the extra modular-char value after the size. Older files get
        // endBits 0, and their type code follows the size directly.
        if (reader.isR2010AndNewer() ) {
            endBits = reader.readModularChars(false);
            startPosition = reader.getPosition();
        } else {
            endBits = 0;
            startPosition = reader.getPosition();
        }
        // startPosition is taken before the type code is read. readObjectSizeInBitsAndSetupStreams
        // measures the bit size from it, so the type code counts as part of the data.
        short objectType = reader.readObjectType();
        final DwgFileObjectReader objectReader = getObjectReader(reader, objectType);
        if (objectReader != null) {
            // The third position, taken after the type code, is where the specific reader's own
            // data begins.
            ObjectInfo objectInfo = new ObjectInfo(objectType, initPosition, startPosition, reader.getPosition(), objectSize, endBits);
            if (objectReader.getPriority() == ObjectReadPriority.Highest) {
                readObject(reader, objectReader, objectInfo);
                progressHelper.advance();
            } else {
                // Queued objects are not read here. The pair keeps the chosen reader together with
                // the header positions, so the other readObject overload can handle the object
                // later.
                deferredObjects.add(OrderedPair.create(objectReader, objectInfo));
            }
        } else {
            progressHelper.advance();
        }
    }

    /**
     * Reads one object whose header was already decoded. It sets up the streams and delegates to
     * the specific reader. On any failure with a ReadErrorHandler present, it copies the object's
     * raw bytes and offers them with context to the handler. If the handler accepts, the method
     * returns normally. Otherwise the original failure is rethrown.
     */
    public static void readObject(final @NotNull DwgReader reader, @NotNull DwgFileObjectReader objectReader, @NotNull ObjectInfo objectInfo) throws IOException {
        if (reader.isLogging()) {
            reader.log(String.format("<OBJECT %s>", objectReader.getDxfObjectType()));
            // Dumps only the header bits between the initial and start positions, that is, the
            // size fields read by the first readObject.
            reader.dumpDataBits(objectInfo.initPosition, (int) (objectInfo.startPosition.getBitPosition() - objectInfo.initPosition.getBitPosition()));
        }

        objectInfo.setupStreams(reader);

        try {
            objectReader.read(reader, objectInfo);
        } catch (Throwable t) {
            // Without a handler, or when no report can be built, control reaches the rethrow below
            // unchanged.
            ReadErrorHandler readErrorHandler = reader.getReadErrorHandler();
            if (readErrorHandler != null) {
                DwgFilePosition startPosition = objectInfo.initPosition;
                DwgFilePosition endPosition = objectInfo.getObjectEndPosition();
                // With no object end beyond the start, there are no bytes to copy, so the failure
                // just propagates.
                if (endPosition.compareTo(startPosition) > 0) {
                    AcFileObject fileObject = objectInfo.getObject();
                    // A reader that failed before creating its file object leaves this null. No
                    // report is made in that case.
                    if (fileObject != null) {
                        // Rounds the bit span up to whole bytes. For example, 20 bits give (20 +
                        // 7) / 8 = 3 bytes.
                        byte[] rawData = new byte[(int) ((endPosition.getBitPosition() - startPosition.getBitPosition() + 7) / 8)];
                        try {
                            // Moves the reader back to the very start of the object, size header
                            // included. The position afterwards is wherever readBytes stopped.
                            reader.setPosition(startPosition);
                            reader.readBytes(rawData);

                            List extraFormatInfoList = new ArrayList<>(4);
                            extraFormatInfoList.add(new ExtraTypeInfo(fileObject.getObjectType()));
                            extraFormatInfoList.add(new ExtraLocationInfo("AcDb:AcDbObjects"));
                            extraFormatInfoList.add(new ExtraClassInfo(objectInfo.objectType, objectReader.getAcClass()));
                            // String-stream details are added only for files of AutoCAD 2007 or
                            // newer.
                            if (fileObject.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
                                ExtraStringStreamInfo.extractTo(extraFormatInfoList, reader, objectInfo);
                            }

                            // A true result from the handler swallows the failure. The method then
                            // returns without writing the closing log tag.
                            if (readErrorHandler.handleReadError(new ReadErrorHandler.ErrorInfo(t, FileFormat.Dwg, reader.getVersionShortcut(), fileObject.getMissingSeverity(), fileObject.getPrivacyLeakFlagsDwg(), fileObject, rawData, extraFormatInfoList))) return;
                        } catch (Throwable t0) {
                            // A failure while building the report is only logged. The original
                            // throwable is still rethrown below.
                            Debug.error(t0);
                        }
                    }
                }
            }
            // Rethrows the original failure. This happens with no handler, with no report built,
            // or when the handler declined.
            throw t;
        }

        // Reached only when the specific reader finished without throwing.
        reader.log("<OBJECT/>");
    }

    /**
     * Returns null when no reader applies, which readObject treats as an object to skip. An
     * unknown class that is an entity gets a fresh partial reader per object. An unknown
     * non-entity class, or a type code with no class, gets null.
     */
    @Nullable
    private static DwgFileObjectReader getObjectReader(final @NotNull DwgReader reader, final short objectType) {
        DwgFileObjectReader objectReader;

        // Get the class for this object to use if we are not a fixed reader.
        AcClass fileClass = null;

        if (objectType < MAGIC_OBJECT_TYPE_BORDER)
            // Initialize the fixed reader based on the object type.
        {
            // The cast to int matters. The map keys are Integer, and a short would autobox to
            // Short, which never equals an Integer key.
            objectReader = FIX_OBJECT_READERS.get((int) objectType);
            if (objectReader == null) {
                Debug.warn("No reader for fix object type %0!", objectType);
            }
        } else {
            // Get the file class for this object
            fileClass = reader.getAcClassFor(objectType);
            if (fileClass != null)
                // Check if the class has a reader, otherwise fall back to
                // a partial reader for unknown entities.
            {
                // Only the C++ class name selects the reader. The DXF record name appears just in
                // the warning below.
                objectReader = VAR_OBJECT_READERS.get(fileClass.getCppClassName());
                if (objectReader == null) {
                    // Only entity classes get the fallback reader, which is not stored in the
                    // table. A new instance is built each time such an object is met.
                    if (fileClass.isAnEntity()) {
                        Debug.warn("Partially reading unknown entity of type %0 (%1)!", fileClass.getClassDxfRecordName(), fileClass.getCppClassName());
                        objectReader = new DwgUnknownEntityReader(fileClass);
                    } else {
                        Debug.warn("No reader for var object class %0 (%1)!", fileClass.getCppClassName(), objectType);
                    }
                }
            } else {
                // A code of 500 or above with no matching class cannot be dispatched at all, so it
                // is logged as an error rather than a warning.
                Debug.error("No class for var object type %0!", objectType);
                objectReader = null;
            }
        }
        return objectReader;
    }

    /**
     * Reads the 32-bit object size in bits, counted from startPosition. From it, this method fixes
     * where the data ends and where the handle stream begins. The handle stream runs from start
     * plus size up to the CRC. For example, start at bit 100, size 900 and CRC at bit 1200 give a
     * handle stream of 200 bits.
     */
    private static int readObjectSizeInBitsAndSetupStreams(final @NotNull DwgReader reader, @NotNull ObjectInfo objectInfo) throws IOException {
        int sizeInBits = reader.readRawLong();
        // The size is stored in ObjectInfo, so later code can derive positions from it.
        objectInfo.setSizeInBits(sizeInBits);
        DwgFilePosition sizeEndPosition = objectInfo.startPosition.withBitOffset(sizeInBits);

        // Setup the string stream that we are storing
        if (reader.isR2007AndNewer())
            objectInfo.setEndDataPosition(reader.setupStringStream(objectInfo.startPosition, sizeInBits).first);
        else {
            // Files older than R2007 have no string stream. Their data simply ends at start plus
            // size, and those bits are dumped when logging is on.
            reader.dumpDataBits(objectInfo.startPosition, sizeInBits);
            objectInfo.setEndDataPosition(sizeEndPosition);
        }

        // Setup the handle stream, which reaches from the end of the data up to the CRC
        reader.setupHandleStream(sizeEndPosition, objectInfo.getCrcPosition().getBitPosition() - sizeEndPosition.getBitPosition());
        return sizeInBits;
    }

    /**
     * Reads the reactor handles, the optional extension dictionary handle and, for R2013+, a
     * trailing flag, which is returned. Older files return false. Every handle is resolved later
     * through a callback, not read into the object right away.
     */
    private static boolean readCommonObjectHandles(final @NotNull DwgReader reader, final @NotNull ObjectAccessor objectAccessor) throws IOException {
        long objectHandle = objectAccessor.getHandleValue();

        // Reactor handles
        for (int refs = reader.readBitLong() - 1; refs >= 0; refs--) {
            // Runs count times. For example, a count of 3 gives refs 2, 1, 0, and a count of 0
            // reads nothing. Each reactor handle is passed to addSoftHandleToOwnerDict once
            // resolved.
            reader.readHandleAndAddResolver(objectHandle, objectAccessor::addSoftHandleToOwnerDict);
        }

        boolean readDicAndFlag = true;
        if (reader.isR2004AndNewer()) {
            // From R2004, a true bit means no extension dictionary handle is stored. Before R2004
            // the handle is always present.
            readDicAndFlag = !reader.readBool();
        }

        // Extension dictionary handle
        if (readDicAndFlag) {
            reader.readHandleAndAddResolver(objectHandle, (dictHandle) -> {
                AcDictionary dictionary = dictHandle.getObjectAs(AcDictionary.class);
                if (dictionary == null) {
                    reader.showHandleReferenceWarning(dictHandle, "DICTIONARY");
                } else {
                    objectAccessor.setExtensionDictionary(dictionary);
                }
            });
        }

        if (reader.isR2013AndNewer()) {
            // readCommonObjectData stores this R2013+ bit as hasDsData. readCommonEntityData
            // discards it.
            return reader.readBool();
        }

        return false;
    }

    /**
     * Same layout as readCommonObjectHandles, but for an entity embedded in another object.
     * Reactor handles become persistent reactors through the reader, the dictionary is set on the
     * entity itself, and handles are decoded against the given entityHandle.
     */
    private static boolean readCommonEmbeddedEntityHandles(final @NotNull DwgReader reader, final @NotNull AcEntity<?> entity, final long entityHandle) throws IOException {

        // Reactor handles
        for (int refs = reader.readBitLong() - 1; refs >= 0; refs--) {
            reader.readHandleAndAddResolver(entityHandle, (handle) -> reader.addPersitentReactor(entity, handle));
        }

        boolean readDicAndFlag = true;
        if (reader.isR2004AndNewer()) {
            readDicAndFlag = !reader.readBool();
        }

        // Extension dictionary handle
        if (readDicAndFlag) {
            reader.readHandleAndAddResolver(entityHandle, (dictHandle) -> {
                AcDictionary dictionary = dictHandle.getObjectAs(AcDictionary.class);
                if (dictionary == null) {
                    reader.showHandleReferenceWarning(dictHandle, "DICTIONARY");
                } else {
                    entity.setExtensionDictionary(dictionary);
                }
            });
        }

        if (reader.isR2013AndNewer()) {
            return reader.readBool();
        }

        return false;
    }

    /**
     * Reads one layer handle. The resolver assigns the layer only if the handle leads to an
     * AcLayer. Any other target produces a reference warning and leaves the layer unchanged.
     */
    private static void readEntityLayer(final @NotNull DwgReader reader, final @NotNull EntityAccessor entityAccessor) throws IOException {
        reader.readHandleAndAddResolver(entityAccessor.getHandleValue(), (layerHandle) -> {
            AcLayer layer = layerHandle.getObjectAs(AcLayer.class);
            if (layer == null) {
                reader.showHandleReferenceWarning(layerHandle, "LAYER");
            } else {
                entityAccessor.setLayer(layer);
            }
        });
    }

    /**
     * Same resolver pattern as readEntityLayer, for a line type handle, with objectHandle as the
     * reference base. It is package-visible so that specific readers can use it too.
     */
    static void readLineType(final @NotNull DwgReader reader, final long objectHandle, final @NotNull LineTypeUser lineTypeUser) throws IOException {
        reader.readHandleAndAddResolver(objectHandle, (ltypeHandle) -> {
            AcLineType lineType = ltypeHandle.getObjectAs(AcLineType.class);
            if (lineType == null) {
                reader.showHandleReferenceWarning(ltypeHandle, "LTYPE");
            } else {
                lineTypeUser.setLineType(lineType);
            }
        });
    }

    /**
     * Text style counterpart of readLineType. A target that is not an AcTextStyle only produces a
     * warning.
     */
    static void readTextStyle(final @NotNull DwgReader reader, final long objectHandle, final @NotNull TextStyleUser textStyleUser) throws IOException {
        reader.readHandleAndAddResolver(objectHandle, (styleHandle) -> {
            AcTextStyle textStyle = styleHandle.getObjectAs(AcTextStyle.class);
            if (textStyle == null) {
                reader.showHandleReferenceWarning(styleHandle, "STYLE");
            } else {
                textStyleUser.setTextStyle(textStyle);
            }
        });
    }

    /**
     * Reads the start shared by objects and entities: the object's own handle, then its extended
     * data. It returns that handle value. From R2000 up to, but not including, R2010, the bit size
     * comes first. R13/R14 callers read the size after this method returns, and R2010+ files get
     * no size here.
     */
    private static long readCommonObjectDataStart(final @NotNull DwgReader reader, final @NotNull ObjectAccessor objectAccessor, final @NotNull ObjectInfo objectInfo) throws IOException {
        if (reader.isR2000AndNewer() && !reader.isR2010AndNewer()) {
            readObjectSizeInBitsAndSetupStreams(reader, objectInfo);
        }

        // The object's own handle is stored in the accessor before the EED is read. Later steps
        // read it back with getHandleValue to use as their base.
        DwgHandle xtendHandle = reader.readHandleFromDataStream();
        objectAccessor.setHandleValue(xtendHandle.getValue());

        readExtendedData(reader, objectAccessor);

        return xtendHandle.getValue();
    }

    private static void readExtendedData(final @NotNull DwgReader reader, final @NotNull ObjectAccessor objectAccessor) throws IOException {
        // Each EED block begins with its size in bytes. A size of zero ends the EED, and so does a
        // negative one, since the loop runs only while the size is above zero.
        short eed = reader.readBitShort();
        if (eed == 0) return;

        for (; eed > 0; eed = reader.readBitShort()) {
            DwgHandle xtendHandle = reader.readHandleFromDataStream();
            // The block ends 8 bits per byte after the application handle. For example, eed = 12
            // gives an end 96 bits past the current position.
            ExtendedDataEntryList dataList = readExtendedDataEntries(reader, reader.getPosition().withBitOffset(8*eed));
            // A null list means an unknown code was met. readExtendedDataEntries has already moved
            // to the block end, so the next size is read from the right place and only this block
            // is lost.
            if (dataList != null) {
                // The EED is attached only once the application handle resolves to an AcAppId.
                // That application's name becomes the name of the root entry.
                reader.addHandleResolver(xtendHandle.getValue(), (handle) -> {
                    AcAppId appId = handle.getObjectAs(AcAppId.class);
                    if (appId == null) {
                        reader.showHandleReferenceWarning(handle, "APPID");
                    } else {
                        objectAccessor.setExtendedEntityData(new RootExtendedDataEntry(appId.getName(), dataList.getSubEntries()));
                    }
                });
            }
        }
    }

    /**
     * Parses one EED block into a tree of entries. Each entry begins with a one-byte code and
     * becomes a group numbered 1000 + code. Reading stops when the position reaches endPosition.
     * It returns null on an unknown code.
     */
    private static ExtendedDataEntryList readExtendedDataEntries(final @NotNull DwgReader reader, final @NotNull DwgFilePosition endPosition) throws IOException {
        // This is a series of EED data values that are in the order of their
        // codes and their group code values.
        // First dataEntry entry is always a root level one
        ExtendedDataEntryList rootDataList = new ExtendedEntityDataEntryList();
        // Entries go into this list. Nesting codes switch it to a child list and back.
        ExtendedDataEntryList currentDataList = rootDataList;
        Stack<ExtendedDataEntryList> stack = new Stack<>();

        // Loop for all the entries in the entity until we reach the end
        char code;
        // The end is checked only before each code, so an entry that starts before endPosition is
        // read in full, even past it.
        while (reader.getPosition().compareTo(endPosition) < 0) {
            code = reader.readRawChar();

            // For each of the possible codes in this section, read and
            // construct using the correct dataEntry type and add to the current list.
            switch (code) {
                case 0:
                    // Code 0 is a raw string, stored as group 1000.
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfStringGroup((short) (1000 + code), reader.readRawString())));
                    break;

                case 2:
                    // 0 opens a new level, anything else closes the current level
                    if (reader.readRawChar() == 0) {
                        // Create a new child and update the parent to the
                        // newly created child dataEntry list.
                        stack.push(currentDataList);
                        // The child list is added to its parent as soon as it opens. A level that
                        // is never closed stays in the tree under its parent.
                        currentDataList = new ExtendedEntityDataEntryList();
                        stack.peek().addSubEntry(currentDataList);
                    } else {
                        // Leaving a level restores the list that was current before it was opened.
                        currentDataList = stack.pop();
                    }
                    break;

                case 3:
                case 5:
                    // Convert to String
                    long handle = 0;
                    // Eight raw bytes, most significant first; e.g. last two bytes 0x01 and 0x2A
                    // with zeros before give 0x12A. Codes 3 and 5 are stored as groups 1003 and 1005.
                    for (int count = 0; count < 8; count++) {
                        handle <<= 8;
                        // Shifting left by 8 before each OR puts earlier bytes in higher
                        // positions. After 8 bytes, all 64 bits are filled.
                        handle |= reader.readRawChar();
                    }
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfStringGroup((short) (1000 + code), AcHandle.toString(handle))));
                    break;

                case 4:
                    // A byte count comes first, then exactly that many bytes, stored as binary
                    // group 1004.
                    int length = reader.readRawChar();
                    byte[] bytes = new byte[length];
                    reader.readBytes(bytes);
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfByteArrayGroup((short) (1000 + 4), bytes)));
                    break;


                case 10:
                case 11:
                case 12:
                case 13:
                    IPoint3D pt3d = reader.readRawPoint3D();
                    // Each point becomes three float groups: X at 1000 + code, Y at 10 more and Z
                    // at 20 more. For example, code 10 gives 1010, 1020 and 1030, and code 13
                    // gives 1013, 1023 and 1033.
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code), pt3d.getX())));
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code + 10), pt3d.getY())));
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code + 20), pt3d.getZ())));
                    break;

                case 40:
                case 41:
                case 42:
                    // Codes 40 to 42 each hold one raw double, stored as groups 1040 to 1042.
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfFloatGroup((short) (1000 + code), reader.readRawDouble())));
                    break;


                case 70:
                    // Code 70 holds a raw 16-bit value, and code 71 below holds a raw 32-bit
                    // value. They become groups 1070 and 1071.
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfInt16Group((short) (1000 + 70), reader.readRawShort())));
                    break;

                case 71:
                    currentDataList.addSubEntry(new SimpleExtendedDataEntry(new DxfInt32Group((short) (1000 + 71), reader.readRawLong())));
                    break;

                default:
                    Debug.error("Unknown EED code; %0", code);
                    // After an unknown code, the remaining bytes cannot be parsed. The reader
                    // jumps to the block end, and the entries read so far in this block are
                    // discarded with the null result.
                    reader.setPosition(endPosition);
                    return null;
            }
        }

        // The root list holds the top-level entries, and any nested levels hang beneath them.
        return rootDataList;
    }

    /**
     * Reads the common prefix of a non-entity object in file order: own handle and EED, the bit
     * size (whose place depends on version), the owner handle, then reactors and the extension
     * dictionary. The R2013+ flag ends up in objectInfo.
     */
    static void readCommonObjectData(final @NotNull DwgReader reader, final @NotNull ObjectAccessor objectAccessor, final @NotNull ObjectInfo objectInfo) throws IOException {
        long objectHandle = readCommonObjectDataStart(reader, objectAccessor, objectInfo);

        // For R13/R14 the bit size sits after the EED and before the owner handle, so it must be
        // read exactly here.
        if (reader.isR13R14()) {
            readObjectSizeInBitsAndSetupStreams(reader, objectInfo);
        }

        // Owner
        reader.readHandleAndAddResolver(objectHandle, objectAccessor::acceptOwner);

        // Common object(+entity) handles
        boolean hasDs = readCommonObjectHandles(reader, objectAccessor);
        // Always false for files before R2013, since readCommonObjectHandles returns false for
        // them.
        objectInfo.setHasDsData(hasDs);
    }

    /**
     * Reads the common prefix of an entity in its file order. This covers handle and EED, optional
     * proxy graphics, the owning block, reactors and dictionary, and the previous/next links
     * before R2004. Then come color, line type scale and, from R2000, layer, line type, plot
     * style, material, visibility and line weight. R13/R14 puts layer and line type earlier and
     * skips the later flags.
     */
    static void readCommonEntityData(final @NotNull DwgReader reader, final @NotNull EntityAccessor entityAccessor, final @NotNull ObjectInfo objectInfo) throws IOException {
        // The returned handle is not used. The next line reads the same value back from the
        // accessor.
        readCommonObjectDataStart(reader, entityAccessor, objectInfo);

        long entityHandle = entityAccessor.getHandleValue();

        AcVersion version = reader.getAcadVersion() ;

        // A set bit means proxy graphics data follows: a size, then that many bytes.
        if (reader.readBool()) {
            long proxyGraphicsDataSize ;
            // Within the R13 to 2007 interval, as isInInterval defines it, the size is a raw
            // 32-bit value read as unsigned. Other versions store it as a bit long long.
            if (version.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2007)) {
                proxyGraphicsDataSize = Primitives.unsigned(reader.readRawLong());
            } else {
                proxyGraphicsDataSize = reader.readBitLongLong();
            }

            // Bytes left before the object end, rounded up. For example, an end at bit 1000 and a
            // position at bit 900 give (100 + 7) / 8 = 13 bytes.
            final long availableBytes = (objectInfo.getObjectEndPosition().getBitPosition() - reader.getPosition().getBitPosition() + 7) / 8;

            // The checks run in order. A negative size aborts, a size above Integer.MAX_VALUE is
            // skipped, a size above the bytes left aborts, and only the rest is stored.
            if (proxyGraphicsDataSize < 0) {
                throw new InternalError(String.format("Proxy Graphics much too large: %s bytes!", proxyGraphicsDataSize));
            } else if (proxyGraphicsDataSize > Integer.MAX_VALUE) {
                Debug.error("Proxy Graphics size too large: %0", proxyGraphicsDataSize);
                // A size too big for one array is not kept. The bytes are still skipped, so the
                // reads that follow stay aligned.
                reader.skipBytes(proxyGraphicsDataSize);
            } else if (proxyGraphicsDataSize > availableBytes) {
                throw new AcInternalException(String.format("Proxy Graphics size of %s bytes exceeds object size!", proxyGraphicsDataSize));
            } else {
                // The cast cannot overflow, since the earlier branches caught every size above
                // Integer.MAX_VALUE.
                byte[] proxyGraphicsData = new byte[(int) proxyGraphicsDataSize];
                reader.readBytes(proxyGraphicsData);
                entityAccessor.setProxyGraphics(proxyGraphicsData);
            }
        }

        boolean r13R14ObjectSize = reader.isR13R14();
        // For R13/R14 the bit size sits after the proxy graphics and before the entity mode bits.
        if (r13R14ObjectSize) {
            readObjectSizeInBitsAndSetupStreams(reader, objectInfo);
        }
        long blockHandle = 0;

        // Entity Mode + Owner Handle
        int entityMode = reader.readBits(2);
        // The two mode bits hold 0 to 3. Only mode 0 stores an explicit owner handle. Modes 1 and
        // 2 take paper space and model space from the reader, and 3 is rejected.
        switch (entityMode) {
            case 0:
                // The value returned by readHandleAndAddResolver is used at once as the block
                // handle for registerEntity. The connector itself is set only when the handle
                // resolves.
                blockHandle = reader.readHandleAndAddResolver(entityHandle, (blockHandle0) -> entityAccessor.setConnector(new BlockEntityConnector(blockHandle0)));
                break;
            case 1:
                AcHandle psHandle0 = reader.getPaperSpaceHandle();
                // The paper space handle is already known, so the connector is set at once, with
                // no resolver.
                entityAccessor.setConnector(new BlockEntityConnector(psHandle0));
                blockHandle = psHandle0.getValue();
                break;
            case 2:
                AcHandle msHandle0 = reader.getModelSpaceHandle();
                entityAccessor.setConnector(new BlockEntityConnector(msHandle0));
                blockHandle = msHandle0.getValue();
                break;
            default:
                throw new AcInternalException("Unsupported value for entity mode: " + entityMode);
        }

        // Common object(+entity) handles
        readCommonObjectHandles(reader, entityAccessor);

        // R13/R14 stores the layer handle and an optional line type handle here, after the common
        // handles. Later versions read the layer after the line type scale instead.
        if (r13R14ObjectSize) {
            readEntityLayer(reader, entityAccessor);
            // A false bit means an explicit line type handle follows. A true bit reads nothing
            // more and leaves the line type as it is.
            if (!reader.readBool()) {
                readLineType(reader, entityHandle, entityAccessor);
            }
        }

        // Before R2004 a flag tells whether previous/next entity handles follow
        boolean noLinks = true;
        if (!reader.isR2004AndNewer()) {
            noLinks = reader.readBool();
        }

        // The previous and next handles are read as plain values, without resolvers, and
        // registered with the owning block. Without them, only the block handle is registered.
        if (!noLinks) {
            long reactorHandle = reader.readHandle(entityHandle).getValue();
            long lastReactorHandle = reader.readHandle(entityHandle).getValue();
            reader.registerEntity(entityAccessor, blockHandle, reactorHandle, lastReactorHandle);
        } else {
            reader.registerEntity(entityAccessor, blockHandle);
        }

        // A color with a name is followed by a DBCOLOR handle. Colors without a name read no
        // handle.
        final AcColor color = reader.readEntityColor();
        entityAccessor.setColor(color);
        if (color.getColorName() != null) {
            reader.readHandleAndAddResolver(entityHandle, (dbColorHandle) -> {
                AcDbColor dbColor = dbColorHandle.getObjectAs(AcDbColor.class);
                if (dbColor == null) {
                    Debug.error("Not a DBCOLOR: %0", dbColorHandle.getObject());
                    return;
                }
                // The DBCOLOR's color replaces the one just read, but keeps the transparency from
                // the stream. A handle that does not lead to an AcDbColor is logged, and the plain
                // color stays.
                entityAccessor.setColor(dbColor.getColor().withTransparency(color.getTransparency()));
            });
        }

        // The line type scale sits at the same point for every version. Only what follows it
        // differs.
        entityAccessor.setLineTypeScale(reader.readBitDouble());

        if (r13R14ObjectSize) {
            // Only bit 0 of the value counts. For example, 1 and 3 both make the entity invisible.
            short invisible = reader.readBitShort();
            entityAccessor.setInvisible((invisible & 1) != 0);
        } else {
            // From R2000, the layer handle comes right after the line type scale.
            readEntityLayer(reader, entityAccessor);

            // Line type flags bits
            int type = reader.readBits(2);
            // The two flag bits select: 0 by layer, 1 by block, 2 the drawing's "Continuous" line
            // type, and 3 an explicit handle. Only 3 reads anything more from the stream.
            switch (type) {
                case 0:
                    entityAccessor.setLineType(reader.getDrawing().getByLayerLineType());
                    break;
                case 1:
                    entityAccessor.setLineType(reader.getDrawing().getByBlockLineType());
                    break;
                case 2:
                    entityAccessor.setLineType(reader.getDrawing().requireLineType("Continuous"));
                    break;
                case 3:
                    readLineType(reader, entityHandle, entityAccessor);
                    break;
                default:
            }

            // Plot style flags: only 3 is followed by a handle, which is kept as a raw handle
            // through setPlotStyleHandle. The values 0 to 2 read nothing more.
            type = reader.readBits(2);
            switch (type) {
                case 3:
                    reader.readHandleAndAddResolver(entityHandle, entityAccessor::setPlotStyleHandle);
                    break;
                default:
            }

            // From 2007, a material flag follows, where only 3 carries a handle. Then comes a
            // one-byte field that must be consumed, or every later field would be read one byte
            // off.
            if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
                type = reader.readBits(2);
                switch (type) {
                    case 3:
                        reader.readHandleAndAddResolver(entityHandle, (materialHandle) -> {
                            AcMaterial material = materialHandle.getObjectAs(AcMaterial.class);
                            if (material == null) {
                                reader.showHandleReferenceWarning(materialHandle, "MATERIAL");
                            } else {
                                entityAccessor.setMaterial(material);
                            }
                        });
                        break;
                    default:
                }

                // skipped byte
                reader.readRawChar();
            }

            // From 2010, three flag bits each announce an optional handle. These handles are read
            // only to advance the stream, and their values are dropped.
            if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                if ( reader.readBool() ) {
                    reader.readHandle(entityHandle) ;
                }
                if ( reader.readBool() ) {
                    reader.readHandle(entityHandle) ;
                }
                if ( reader.readBool() ) {
                    reader.readHandle(entityHandle) ;
                }
            }

            // As in the R13/R14 branch, only bit 0 decides visibility.
            short invisible = reader.readBitShort();
            entityAccessor.setInvisible((invisible & 1) != 0);

            if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
                // The raw byte is passed on as an index to LineWeight.byIndex. Files before 2000
                // have no line weight here.
                entityAccessor.setLineWeightEnum(LineWeight.byIndex((short) reader.readRawChar()));
            }
        }
    }

    /**
     * Reads the common data of an entity embedded in another object, for R2018+ files. Unlike
     * readCommonEntityData, this data has no own handle, EED, proxy graphics or entity
     * registration. Every handle is decoded against handleBase, and the fields after the color
     * follow the same order as the non-R13/R14 branch of readCommonEntityData.
     */
    static void readCommonEmbeddedEntityData(final @NotNull DwgReader reader, final @NotNull AcEntity<?> entity, final long handleBase) throws IOException {
        // The assertion is checked only when the JVM runs with assertions enabled. Otherwise an
        // older reader passes unchecked.
        assert reader.isR2018AndNewer();

        AcVersion version = reader.getAcadVersion() ;

        // Entity Mode + Owner Handle
        int entityMode = reader.readBits(2);
        // Mode 0 reads an owner handle and drops it. Any other mode reads nothing here and, unlike
        // readCommonEntityData, is not rejected.
        switch (entityMode) {
            case 0:
                reader.readHandle(handleBase);
                break;
            default:
        }

        // Common object(+entity) handles
        readCommonEmbeddedEntityHandles(reader, entity, handleBase);

        // The color is set on the entity directly. A named color adds a DBCOLOR handle, treated as
        // in readCommonEntityData.
        final AcColor color = reader.readEntityColor();
        entity.setAcColor(color);
        if (color.getColorName() != null) {
            reader.readHandleAndAddResolver(handleBase, (dbColorHandle) -> {
                AcDbColor dbColor = dbColorHandle.getObjectAs(AcDbColor.class);
                if (dbColor == null) {
                    Debug.error("Not a DBCOLOR: %0", dbColorHandle.getObject());
                    return;
                }
                entity.setAcColor(dbColor.getColor().withTransparency(color.getTransparency()));
            });
        }

        entity.setLineTypeScale(reader.readBitDouble());

        // The wrapper gives the plain entity the EntityAccessor interface, so the layer, line type
        // and material helpers can be reused.
        EntityWrapperAccessor entityAccessor = new EntityWrapperAccessor(reader, entity);

        readEntityLayer(reader, entityAccessor);

        // Line type flags bits
        int type = reader.readBits(2);
        // Same flag meanings as in readCommonEntityData: 0 by layer, 1 by block, 2 "Continuous",
        // and only 3 reads a handle.
        switch (type) {
            case 0:
                entity.setLineType(reader.getDrawing().getByLayerLineType());
                break;
            case 1:
                entity.setLineType(reader.getDrawing().getByBlockLineType());
                break;
            case 2:
                entity.setLineType(reader.getDrawing().requireLineType("Continuous"));
                break;
            case 3:
                readLineType(reader, handleBase, entityAccessor);
                break;
            default:
        }

        // Only flag 3 carries a plot style handle. The other values read nothing more.
        type = reader.readBits(2);
        switch (type) {
            case 3:
                reader.readHandleAndAddResolver(handleBase, entityAccessor::setPlotStyleHandle);
                break;
            default:
        }

        // As for regular entities, a material flag comes first, and the trailing byte is always
        // consumed for 2007+.
        if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            type = reader.readBits(2);
            switch (type) {
                case 3:
                    reader.readHandleAndAddResolver(handleBase, (materialHandle) -> {
                        AcMaterial material = materialHandle.getObjectAs(AcMaterial.class);
                        if (material == null) {
                            reader.showHandleReferenceWarning(materialHandle, "MATERIAL");
                        } else {
                            entityAccessor.setMaterial(material);
                        }
                    });
                    break;
                default:
            }

            // skipped byte
            reader.readRawChar();
        }

        // The three optional handles are consumed and dropped, so the fields after them stay
        // aligned.
        if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
            if ( reader.readBool() ) {
                reader.readHandle(handleBase) ;
            }
            if ( reader.readBool() ) {
                reader.readHandle(handleBase) ;
            }
            if ( reader.readBool() ) {
                reader.readHandle(handleBase) ;
            }
        }

        // Only bit 0 sets invisibility, here through the wrapper.
        short invisible = reader.readBitShort();
        entityAccessor.setInvisible((invisible & 1) != 0);

        // One raw byte is read as a LineWeight index.
        if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            entityAccessor.setLineWeightEnum(LineWeight.byIndex((short) reader.readRawChar()));
        }
    }

    /**
     * Reads one handle against handleBase. When it resolves, setBlockFromHandle passes the
     * matching AcBlock to setBlock.
     */
    public static void readHandleAndSetBlock(long handleBase, final @NotNull DwgReader reader, final @NotNull Procedure1<AcBlock> setBlock) throws IOException {
        reader.readHandleAndAddResolver(handleBase, (blockHandle) -> setBlockFromHandle(reader, blockHandle, setBlock));
    }

    /**
     * Reads two consecutive handles against handleBase and registers them, in that order, as the
     * start and end of the sequence owned by handleBase.
     */
    public static void readAndRegisterSequenceStartEnd(long handleBase, final @NotNull DwgReader reader) throws IOException {
        DwgHandle h1 = reader.readHandle(handleBase);
        DwgHandle h2 = reader.readHandle(handleBase);

        // then register the sequence start / end handles
        reader.registerSequenceStartEnd(handleBase, h1, h2);
    }

    /**
     * Reads exactly count handles, none if count is zero or negative. They are registered
     * together, in file order, as the sequence owned by handleBase.
     */
    public static void readAndRegisterSequence(long handleBase, final @NotNull DwgReader reader, int count) throws IOException {
        // read the record (i.e. the *objects* like DIMSTYLEs)
        // hence the *handles* of the DIMSTYLE objects
        ArrayList<DwgHandle> sequenceHandles = new ArrayList<>();
        while (count-- > 0) {
            DwgHandle sequenceHandle = reader.readHandle(handleBase);
            sequenceHandles.add(sequenceHandle);
        }

        // then register the sequence handles
        reader.registerSequence(handleBase, sequenceHandles);
    }

    /**
     * Passes the AcBlock for a resolved handle to setBlock. A BLOCK handle is used directly. A
     * BLOCK_RECORD gives its associated block, or, if none is set yet, waits for the block handle
     * the reader knows for that record. Any other target is logged, and setBlock is not called.
     */
    public static void setBlockFromHandle(final @NotNull DwgReader reader, final @NotNull AcHandle blockHandle, final @NotNull Procedure1<AcBlock> setBlock) {
        AcBlock block = blockHandle.getObjectAs(AcBlock.class);
        if (block == null) {
            AcBlockRecord blockRecord = blockHandle.getObjectAs(AcBlockRecord.class);
            if (blockRecord == null) {
                Debug.error("Handle %0 does not refer to BLOCK or BLOCK_RECORD, but to %1", blockHandle, blockHandle.getObject());
                return;
            }

            block = blockRecord.getAssociatedBlock();
            if (block == null) {
                long blockHandleValue = reader.getBlockHandle(blockRecord);
                // A zero handle value means the reader knows no block for this record, so there is
                // nothing to wait for.
                if (blockHandleValue == 0) {
                    throw new AcInternalException(String.format("BLOCK_RECORD %s has no associated BLOCK!", blockRecord));
                }

                // The block is delivered later. If this handle resolves to something other than an
                // AcBlock, the resolver throws an AcRuntimeException instead of calling setBlock.
                reader.addHandleResolver(blockHandleValue, (blockHandle1) -> {
                    AcBlock block1 = blockHandle1.getObjectAs(AcBlock.class);
                    if (block1 == null) {
                        throw new AcRuntimeException("warn!Handle", "BLOCK", blockHandle1.getObject());
                    }

                    setBlock.apply(block1);
                });

                return;
            }
        }

        // Reached only with a BLOCK handle or a record that already has its block, so setBlock is
        // called synchronously here.
        setBlock.apply(block);
    }

}
