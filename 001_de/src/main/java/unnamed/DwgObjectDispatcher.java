/*
 * Decodes DWG object records. readObject reads a record header and picks a reader by type code: a
 * fixed table for codes below 500, or for larger codes the stream's class table followed by a
 * lookup by C++ class name. It then either decodes the record at once or queues it. The static
 * helpers decode parts that many readers share: the common entity and object data, extended entity
 * data, handle lists, block lookups and graphical properties. Handles are passed to resolver
 * callbacks through resolveReference or resolveOrDefer. Every read advances the one shared stream,
 * so the helpers must be called in the order the record stores its fields.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.database.DxfClass;
import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.TextStyleSink;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.ExtraClassProperty;
import de.torrino.ac.io.dwg.ExtraLocationProperty;
import de.torrino.ac.io.dwg.ExtraStringStreamInfo;
import de.torrino.ac.io.dwg.ExtraTypeProperty;
import de.torrino.ac.io.dwg.HandleRef;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class DwgObjectDispatcher {
    /**
     * Readers for fixed object type codes, which findReader uses for codes below 500. Some codes
     * in the range, such as 0x36 and 0x37, have no entry here.
     */
    private static final Map<Integer, DwgObjectReader> readersByCode = new HashMap<>();
    /**
     * Readers keyed by the C++ class name from the drawing's class table, used for type codes of
     * 500 and above. GroupReader, HatchReader, LayoutReader and a few others appear in both maps
     * as separate instances.
     */
    private static final Map<String, DwgObjectReader> readersByName;

    static {
        readersByCode.put(0x01, new TextReader());
        readersByCode.put(0x02, new AttributeReader());
        readersByCode.put(0x03, new AttributeDefinitionReader());
        readersByCode.put(0x04, new BlockBeginCodec());
        readersByCode.put(0x05, new BlockEndReader());
        readersByCode.put(0x06, new SeqEndReader());
        readersByCode.put(0x07, new InsertReader());
        readersByCode.put(0x08, new BlockReferenceMultiReader());
        readersByCode.put(0x0a, new Vertex2dReader());
        readersByCode.put(0x0b, new Vertex3dReader());
        readersByCode.put(0x0c, new PolygonMeshVertexReader());
        readersByCode.put(0x0d, new PolyFaceVertexReader());
        readersByCode.put(0x0e, new FaceRecordReader());
        readersByCode.put(0x0f, new Polyline2dReader());
        readersByCode.put(0x10, new Polyline3dReader());
        readersByCode.put(0x11, new ArcReader());
        readersByCode.put(0x12, new CircleReader());
        readersByCode.put(0x13, new LineReader());
        readersByCode.put(0x14, new OrdinateDimensionReader());
        readersByCode.put(0x15, new RotatedDimensionReader());
        readersByCode.put(0x16, new AlignedDimensionReader());
        readersByCode.put(0x17, new AngularThreePointDimensionReader());
        readersByCode.put(0x18, new AngularDimensionReader());
        readersByCode.put(0x19, new RadialDimensionReader());
        readersByCode.put(0x1a, new DiameterDimensionReader());
        readersByCode.put(0x1b, new PointReader());
        readersByCode.put(0x1c, new Face3dLoader());
        readersByCode.put(0x1d, new PolyFaceMeshReader());
        readersByCode.put(0x1e, new PolygonMeshReader());
        readersByCode.put(0x1f, new SolidReader());
        readersByCode.put(0x20, new TraceReader());
        readersByCode.put(0x21, new ShapeReader());
        readersByCode.put(0x22, new ViewportReader());
        readersByCode.put(0x23, new EllipseReader());
        readersByCode.put(0x24, new SplineReader());
        readersByCode.put(0x25, new RegionReader());
        readersByCode.put(0x26, new Solid3dLoader());
        readersByCode.put(0x27, new ModelerBodyReader());
        readersByCode.put(0x28, new RayReader());
        readersByCode.put(0x29, new XLineReader());
        readersByCode.put(0x2a, new DictionaryReader());
        readersByCode.put(0x2b, new OleFrameReader());
        readersByCode.put(0x2c, new MTextCodec());
        readersByCode.put(0x2d, new LeaderReader());
        readersByCode.put(0x2e, new ToleranceReader());
        readersByCode.put(0x2f, new MLineCodec());
        readersByCode.put(0x30, new BlockRecordTableCodec());
        readersByCode.put(0x31, new BlockRecordReader());
        readersByCode.put(0x32, new LayerTableReader());
        readersByCode.put(0x33, new LayerReader());
        readersByCode.put(0x34, new TextStyleTableReader());
        readersByCode.put(0x35, new TextStyleRecordReader());
        readersByCode.put(0x38, new LinetypeTableReader());
        readersByCode.put(0x39, new LinetypeRecordReader());
        readersByCode.put(0x3c, new ViewTableReader());
        readersByCode.put(0x3d, new ViewRecordReader());
        readersByCode.put(0x3e, new UcsTableReader());
        readersByCode.put(0x3f, new UcsTableRecordReader());
        readersByCode.put(0x40, new VportTableReader());
        readersByCode.put(0x41, new VportRecordReader());
        readersByCode.put(0x42, new AppIdTableReader());
        readersByCode.put(0x43, new AppIdRecordReader());
        readersByCode.put(0x44, new DimStyleTableReader());
        readersByCode.put(0x45, new DimStyleRecordReader());
        readersByCode.put(0x46, new ViewportTableHeaderReader());
        readersByCode.put(0x47, new ViewportSymbolTableEntry());
        readersByCode.put(0x48, new GroupReader());
        readersByCode.put(0x49, new MLineStyleCodec());
        readersByCode.put(0x4a, new Ole2FrameReader());
        readersByCode.put(0x4c, new LongTransactionReader());
        readersByCode.put(0x4d, new LwPolylineReader());
        readersByCode.put(0x4e, new HatchReader());
        readersByCode.put(0x4f, new XRecordReader());
        readersByCode.put(0x50, new PlaceHolderReader());
        readersByCode.put(0x51, new VbaProjectReader());
        readersByCode.put(0x52, new LayoutReader());

        readersByName = new HashMap<>();
        readersByName.put("AcDbDictionaryWithDefault", new DictionaryWdfltReader());
        readersByName.put("AcDbTable", new TableObjectReader());
        readersByName.put("AcDbColor", new DbColorReader());
        readersByName.put("AcDbCellStyleMap", new CellStyleMapReader());
        readersByName.put("AcDbDictionaryVar", new DictionaryVarReader());
        readersByName.put("AcDbDimAssoc", new DimAssocReader());
        readersByName.put("AcDbField", new FieldReader());
        readersByName.put("AcDbGroup", new GroupReader());
        readersByName.put("AcDbHatch", new HatchReader());
        readersByName.put("AcIdBlockReference", new BlockReferenceReader());
        readersByName.put("", new IdBufferReader());
        readersByName.put("AcDbRasterImage", new ImageReader());
        readersByName.put("AcDbRasterImageDef", new ImageDefReader());
        readersByName.put("AcDbRasterImageDefReactor", new ImageDefReactorReader());
        readersByName.put("AcDbLayout", new LayoutReader());
        readersByName.put("AcDbOle2Frame", new Ole2FrameReader());
        readersByName.put("AcDbPolyline", new LwPolylineReader());
        readersByName.put("AcDbMaterial", new MaterialCodec());
        readersByName.put("AcDbSubDMesh", new MeshObjectReader());
        readersByName.put(MLeaderStyleCodec.TYPE_NAME, new MLeaderStyleCodec());
        readersByName.put("AcDbMLeader", new MultiLeaderCodec());
        readersByName.put("AcDbPlotSettings", new PlotSettingsReader());
        readersByName.put("AcDbRasterVariables", new RasterVariablesReader());
        readersByName.put("AcDbScale", new ScaleReader());
        readersByName.put("AcDbSortentsTable", new SortEntsTableReader());
        readersByName.put("AcDbSpatialIndex", new SpatialIndexReader());
        readersByName.put("AcDbSpatialFilter", new SpatialFilterReader());
        readersByName.put("AcDbTableStyle", new TableStyleReader());
        readersByName.put("AcDbVisualStyle", new VisualStyleReader());
        readersByName.put("AcDbWipeout", new WipeoutReader());
        readersByName.put("AcDbWipeoutVariables", new WipeoutVariablesReader());
        readersByName.put("AcDbXrecord", new XRecordReader());
    }

    /**
     * Has only static members and cannot be instantiated.
     */
    private DwgObjectDispatcher() {
    }

    /**
     * Reads one object header at a byte offset and routes the record. A record with no reader only
     * advances progress. A Highest-priority record is decoded at once and then steps progress. Any
     * other record is appended to the queue together with its reader for the caller to process,
     * and progress is not stepped for it here.
     */
    public static void readObject(de.torrino.ac.io.dwg.DwgFormatReader stream,
                                  long startPos,
                                  Collection<SortPair<DwgObjectReader, ChunkRecord>> queue,
                                  de.torrino.ac.io.dwg.ProgressNotifier p) throws IOException {

        // startPos counts bytes. ofByte turns it into a bit position, which also becomes the
        // ChunkRecord's headerPos.
        BitPosition headerPos = BitPosition.ofByte(startPos);
        stream.seekTo(headerPos);

        // data size and handle
        long bitSize = stream.readBitLongRaw();
        int handleBits;
        BitPosition dataStart;
        // From R2010 on, a value stored as handleBits follows the data size and the data starts
        // after it. Earlier files have no such value, so handleBits is 0 and the data starts right
        // after the size.
        if (stream.isR2010OrLater()) {
            handleBits = stream.readBitSliceNamed(false);
            dataStart = stream.getStreamPosition();
        } else {
            handleBits = 0;
            dataStart = stream.getStreamPosition();
        }

        // type code
        short var = stream.readCompressedShort();

        // reader (using type code)
        final DwgObjectReader codec = findReader(stream, var);
        // A null reader means the type is unknown or unsupported, so the record is neither decoded
        // nor queued.
        if (codec != null) {
            // Keeps the type code, the header and data start positions, the position after the
            // type code, the bit size and handleBits, so the body can be decoded later without
            // reading the header again.
            ChunkRecord obj = new ChunkRecord(
                    var,
                    headerPos,
                    dataStart,
                    stream.getStreamPosition(),
                    bitSize,
                    handleBits);
            if (codec.getPriority() == Priority.Highest) {
                readObjectBody(stream, codec, obj);
                p.step();
            } else {
                queue.add(SortPair.of(codec, obj));
            }
        } else {
            p.step();
        }
    }

    /**
     * Decodes one routed record: it loads the record's data and then runs the reader. On failure,
     * the error and the record's raw bytes may be handed to the document's error handler. If the
     * handler accepts the report the error is dropped; otherwise the error is rethrown.
     */
    public static void readObjectBody(de.torrino.ac.io.dwg.DwgFormatReader stream, DwgObjectReader codec, ChunkRecord obj) throws IOException {
        if (stream.isDebugging()) {
            stream.debugLine(String.format("<OBJECT %s>", codec.getDxfName()));
            stream.writeDataRange(obj.dataStart, (int) (obj.headerPos.getRawBits() - obj.dataStart.getRawBits()));
        }

        // Runs outside the try block, so a failure while loading the data propagates directly and
        // is never reported to the handler.
        obj.readData(stream);
        try {
            codec.read(stream, obj);
        } catch (Throwable e) {
            // Without an error handler, the throwable is rethrown unchanged.
            DocumentSource eh = stream.getErrorHandler();
            if (eh != null) {
                BitPosition p0 = obj.dataStart;
                BitPosition p1 = obj.getEndPosition();
                // Only a record whose end lies after its data start has bytes to report.
                if (p1.compareBits(p0) > 0) {
                    // raw data of the failing object for the error report
                    DbObjectBase dbo = obj.getValue();
                    // The report needs the partly built object, so nothing is reported if the
                    // reader never created one.
                    if (dbo != null) {
                        // The bit length is rounded up to whole bytes: 13 bits give (13 + 7) / 8 =
                        // 2 bytes.
                        byte[] data = new byte[(int) ((p1.getRawBits() - p0.getRawBits() + 7) / 8)];
                        try {
                            // Seeks back to the data start so the record's bytes can be read again
                            // into data.
                            stream.seekTo(p0);
                            stream.readFully(data);

                            // Context for the report: the type name, a fixed location label, and
                            // the type code with the reader's subclass marker.
                            List extraData = new ArrayList<>(4);
                            extraData.add(new ExtraTypeProperty(dbo.getSimpleTypeName()));
                            extraData.add(new ExtraLocationProperty("AcDb:AcDbObjects"));
                            extraData.add(new ExtraClassProperty(obj.type, codec.getSubclassMarker()));
                            // String-stream details are added only for drawings at HAS_MATERIAL or
                            // later.
                            if (dbo.getVersion().isAtLeast(DrawingVersion.HAS_MATERIAL)) {
                                ExtraStringStreamInfo.addTo(extraData, stream, obj);
                            }
                            // An accepted report ends the method without a rethrow and without the
                            // closing debug line.
                            if (eh.accepts(new ErrorReport(e,
                                    FileFormat.Dwg,
                                    stream.versionString(),
                                    dbo.getPersistence(),
                                    dbo.getPropertyKeys(),
                                    dbo, data, extraData))) return;

                        } catch (Throwable inner) {
                            // A failure while building the report is only logged, and the original
                            // throwable is still rethrown below.
                            Debug.d(inner);
                        }
                    }
                }
            }
            // e is never reassigned, so Java's precise rethrow lets this compile under the
            // method's throws IOException clause.
            throw e;
        }
        // Reached only when the reader finished without an error.
        stream.debugLine("<OBJECT/>");
    }

    /**
     * Picks the reader for a type code. An unknown class that is an entity gets a
     * SimpleObjectReader built from its class entry, so it is read in part. An unknown non-entity
     * class, or a code that is missing from the class table, gives null.
     */
    private static DwgObjectReader findReader(de.torrino.ac.io.dwg.DwgFormatReader stream, short var) {
        // For example, 0x13 maps to LineReader, while an unregistered code such as 0x09 is logged
        // and null is returned.
        if (var < 500) {
            DwgObjectReader handler = readersByCode.get((int) var);
            if (handler == null) {
                Debug.c("No reader for fix object type %0!", var);
            }
            return handler;
        } else {
            DxfClass entry = stream.getEntryByCode(var);
            if (entry == null) {
                Debug.d("No class for var object type %0!", var);
                return null;
            }
            DwgObjectReader reader = readersByName.get(entry.getCppClassName());
            if (reader == null) {
                if (entry.isEntity()) {
                    Debug.c("Partially reading unknown entity of type %0 (%1)!", entry.getDxfRecordName(), entry.getCppClassName());
                    reader = new SimpleObjectReader(entry);
                } else {
                    Debug.c("No reader for var object class %0 (%1)!", entry.getCppClassName(), var);
                }
            }
            return reader;
        }
    }

    /**
     * Reads the object's data size in bits and stores it on the chunk. The owner position is
     * headerPos plus that size; for example, headerPos at bit 800 with a size of 1200 gives bit
     * 2000. From R2007 the stream reads the chunk and reports where reading resumes. Earlier
     * versions pass the range to writeDataRange and resume at the owner position. Finally,
     * seekHandle is given the owner position and the bit distance from there to the chunk's data
     * end.
     */
    private static int readDataBitSize(de.torrino.ac.io.dwg.DwgFormatReader stream, ChunkRecord obj) throws EOFException {

        int bitSize = stream.readUnsignedInt();
        obj.setBitSize(bitSize);
        BitPosition ownerPos = obj.headerPos.plusBits(bitSize);
        if (stream.isR2007OrLater()) {
            BitPosition nextPos = stream.readChunk(obj.headerPos, bitSize);
            obj.setResolvedPos(nextPos);
        } else {
            stream.writeDataRange(obj.headerPos, bitSize);
            obj.setResolvedPos(ownerPos);
        }
        stream.seekHandle(ownerPos, obj.getDataEnd().getRawBits()-ownerPos.getRawBits());
        return bitSize;
    }

    /**
     * Resolves the next linetype reference against handlePos through a LinetypeCallback that holds
     * the stream and the setter.
     */
    private static void readLinetypeHandle(de.torrino.ac.io.dwg.DwgFormatReader stream, long handlePos, PropertySink setter) throws IOException {
        stream.resolveReference(handlePos, new LinetypeCallback(stream, setter));
    }

    /**
     * Reads the reactor count and the reactor handles, then the extension dictionary handle, all
     * resolved against the sink's long value. Returns the extra flag present from R2013 on, or
     * false for older files.
     */
    private static boolean readObjectHandles(de.torrino.ac.io.dwg.DwgFormatReader stream, ValueSink sink) throws IOException {
        long handle = sink.getLongValue();
        int numHardOwners = stream.readSignedInt();
        // The pre-decrement loop runs exactly numHardOwners times: a count of 3 gives three
        // resolutions, and 0 or a negative count gives none. Each resolved handle goes to the
        // sink's setReference.
        while (--numHardOwners>=0) {
            stream.resolveReference(handle, new ReactorHandleForwarder(sink));
        }
        boolean hasDictionaryOwner = true;
        // From R2004 on, a set bit means no dictionary handle follows. Older files always have
        // one.
        if (stream.isR2004OrLater()) {
            hasDictionaryOwner = !stream.readBit();
        }
        if (hasDictionaryOwner) {
            stream.resolveReference(handle, new DictionaryHandler(stream, sink));
        }
        // This bit exists only from R2013 on. Reading it for older files would consume a bit that
        // belongs to the next field.
        if (stream.isR2013OrLater()) {
            return stream.readBit();
        } else {
            return false;
        }
    }

    /**
     * Same layout as readObjectHandles, but for an AcadEntity: reactor handles go to
     * ReferenceHandler and the dictionary handle goes to DictionaryEntryHandler, all resolved
     * against handlePos.
     */
    private static boolean readTableHandles(de.torrino.ac.io.dwg.DwgFormatReader stream, AcadEntity<?> appearance, long handlePos) throws IOException {
        int numReactors = stream.readSignedInt();
        while (--numReactors >= 0) {
            stream.resolveReference(handlePos, new ReferenceHandler(stream, appearance));
        }
        boolean hasDictionaryOwner = true;
        if (stream.isR2004OrLater()) {
            hasDictionaryOwner = !stream.readBit();
        }
        if (hasDictionaryOwner) {
            stream.resolveReference(handlePos, new DictionaryEntryHandler(stream, appearance));
        }
        if (stream.isR2013OrLater()) {
            return stream.readBit();
        } else {
            return false;
        }
    }

    /**
     * Entity references; layer
     */
    private static void readLayerHandle(de.torrino.ac.io.dwg.DwgFormatReader stream, PropertySink sink) throws IOException {
        // Resolved against the sink's current long value, so the sink must already hold its handle
        // value.
        stream.resolveReference(sink.getLongValue(), new LayerCallback(stream, sink));
    }

    /**
     * Reads the part shared by entities and other objects. For R2000 up to, but not including,
     * R2010 it first reads the data bit size. It then stores the object's handle on the sink with
     * setLongValue before reading the extended data. Returns that handle value for use as the
     * reference base. For R13 and R14 the callers read the bit size themselves after this method
     * returns.
     */
    private static long readEntityCommon(de.torrino.ac.io.dwg.DwgFormatReader stream, ValueSink valueSink, ChunkRecord obj) throws IOException {
        stream.getVersion();

        if (stream.isR2000OrLater() && !stream.isR2010OrLater())
            readDataBitSize(stream, obj);

        HandleRef headerPosition = stream.getHeaderPosition();
        valueSink.setLongValue(headerPosition.getHandle());

        readExtendedDataBlocks(stream, valueSink);

        return headerPosition.getHandle();
    }

    /**
     * Reads the extended data blocks of an object.
     */
    private static void readExtendedDataBlocks(de.torrino.ac.io.dwg.DwgFormatReader stream, ValueSink valueObject) throws IOException {
        // The blocks form a sequence of size-prefixed chunks that ends with a size of 0. A
        // negative size also ends it, because the loop runs only while the size is positive.
        short val = stream.readShort();
        if (val != 0) {
            while (val > 0) {
                // Each block's application id handle is read before its payload.
                long handlePos = stream.getHeaderPosition().getHandle();
                // The size counts bytes: a size of 12 sets the limit 96 bits past the current
                // position.
                EedContainer eed = readExtendedData(stream, stream.getStreamPosition().plusBits(8 * val));
                // A block that failed to parse gets no application id callback, although its
                // handle was already consumed.
                if (eed != null) {
                    stream.resolveOrDefer(handlePos, new AppIdCallback(stream, valueObject, eed));
                }
                val = stream.readShort();
            }
        }
    }

    /**
     * Extended Entity Data
     */
    private static EedContainer readExtendedData(de.torrino.ac.io.dwg.DwgFormatReader stream, BitPosition limit) throws IOException {
        // Parses one extended-data block into a tree of group values until limit is reached. Each
        // code maps to group code 1000 plus the code, and code 2 opens or closes a nested list. An
        // unknown code discards the whole block: the stream jumps to limit and null is returned.
        EedContainer root = new EedListGroup(), parent = root;
        Stack<EedContainer> parentStack = new Stack<>();
        // The loop stops once the position reaches limit. Any lists still open at that point stay
        // attached to their parents, and the root is returned.
        while (stream.getStreamPosition().compareBits(limit) < 0) {
            char dxfCode = stream.readChar();
            switch (dxfCode) {
                case 0: {
                    String value = stream.readText();
                    // Code 0 is a string, stored as group 1000.
                    parent.addChild(new SingleNode(new StringGroupValue((short) (1000 + dxfCode), value)));
                    break;
                }
                case 2: {
                    // A zero operand opens a list: the current parent is pushed, and the new list
                    // is added as its child and becomes current. Any other value closes the
                    // current list with a pop. A close with nothing open makes Stack.pop throw
                    // EmptyStackException.
                    char stackOp = stream.readChar();
                    if (stackOp == 0) {
                        parentStack.push(parent);
                        parent = new EedListGroup();
                        parentStack.peek().addChild(parent);
                    } else {
                        parent = parentStack.pop();
                    }
                    break;
                }
                case 3:
                case 5: {
                    long value = 0;
                    // Eight bytes, most significant first, build the handle value, which is stored
                    // as a formatted handle string under group 1003 or 1005.
                    for (int i = 0; i < 8; i++) {
                        value = (value << 8) | stream.readChar();
                    }
                    parent.addChild(new SingleNode(new StringGroupValue((short) (1000 + dxfCode), Handle.format(value))));
                    break;
                }
                case 4: {
                    // A length read with readChar, followed by that many raw bytes stored under
                    // group 1004.
                    byte[] value = new byte[stream.readChar()];
                    stream.readFully(value);
                    parent.addChild(new SingleNode(new ByteArrayElement((short) 1004, value)));
                    break;
                }
                case 10:
                case 11:
                case 12:
                case 13: {
                    // The three coordinates go to three groups 10 apart: code 11 yields 1011 for
                    // X, 1021 for Y and 1031 for Z.
                    final Point2 v = stream.readRawPoint3d();
                    parent.addChild(new SingleNode(new FloatElement((short) (1000 + dxfCode), v.getX())));
                    parent.addChild(new SingleNode(new FloatElement((short) (1000 + dxfCode + 10), v.getY())));
                    parent.addChild(new SingleNode(new FloatElement((short) (1000 + dxfCode + 20), v.getZ())));
                    break;
                }
                case 40:
                case 41:
                case 42: {
                    // Codes 40 to 42 are doubles, stored under groups 1040 to 1042.
                    double value = stream.readRawDouble();
                    parent.addChild(new SingleNode(new FloatElement((short) (1000 + dxfCode), value)));
                    break;
                }
                // Code 70 gives a 16-bit value under group 1070, and code 71 gives a 32-bit value
                // under group 1071.
                case 70: {
                    short value = stream.readRawShort();
                    parent.addChild(new SingleNode(new Int16Value((short) 1070, value)));
                    break;
                }
                case 71: {
                    int value = stream.readUnsignedInt();
                    parent.addChild(new SingleNode(new Int32Value((short) 1071, value)));
                    break;
                }
                default: {
                    Debug.d("Unknown EED code; %0", dxfCode);
                    // Jumping to limit keeps the stream aligned for the next block, even though
                    // the rest of this block is skipped.
                    stream.seekTo(limit);
                    return null;
                }
            }
        }
        return root;
    }

    /**
     * Resolves the block handle through a SubEntityHandler that holds the stream and the consumer.
     */
    public static void readBlockReference(long blockHandle, de.torrino.ac.io.dwg.DwgFormatReader stream, ElementConsumer<Block> bc) throws IOException {
        stream.resolveReference(blockHandle, new SubEntityHandler(stream, bc));
    }


    /**
     * Hands the Block behind a handle to bc. The handle may name a Block directly or a
     * BlockTableRecord. For a record whose Block is not loaded yet, the Block's handle is looked
     * up and delivery goes through resolveOrDefer, so bc may run later instead of inside this
     * call. A handle that leads to anything else is logged, and bc is never called.
     */
    public static void resolveBlockHandle(de.torrino.ac.io.dwg.DwgFormatReader stream, Handle blockHandle, ElementConsumer<Block> bc) {
        Block block = blockHandle.getObject(Block.class);
        if (block == null) {
            BlockTableRecord record = blockHandle.getObject(BlockTableRecord.class);
            if (record == null) {
                Debug.d("Handle %s does not refer to BLOCK or BLOCK_RECORD, but to %1", blockHandle, blockHandle.describe());
                return;
            }
            block = record.getBlock();
            if (block == null) {
                long bb2 = stream.getBlockHandle(record);
                // A zero block handle means the record has no Block at all, which is treated as a
                // hard error.
                if (bb2 == 0) {
                    throw new CadRuntimeException(String.format("BLOCK_RECORD %s has no associated BLOCK!", record));
                }
                stream.resolveOrDefer(bb2, new BlockHandler(bc));
                return;
            }
        }
        bc.accept(block);
    }

    /**
     * Reads the common data of an object record.
     */
    static void readEntityRecord(de.torrino.ac.io.dwg.DwgFormatReader stream,
                                 ValueSink valueSink,
                                 ChunkRecord chunk) throws IOException {
        // The object's own handle value becomes the base for resolving the owner reference below.
        long blockHandleBase = readEntityCommon(stream, valueSink, chunk);

        // R13 and R14 store the bit size after the handle and extended data. For R2000 up to R2010
        // it is read inside readEntityCommon instead.
        if (stream.isR13OrR14())
            readDataBitSize(stream, chunk);

        // The next handle is the owner reference, passed to a DelegatingCallback that wraps the
        // sink.
        stream.resolveReference(blockHandleBase, new DelegatingCallback(valueSink));
        boolean hasNoProperties = readObjectHandles(stream, valueSink);
        // The R2013 flag from readObjectHandles is stored on the chunk; for older files this is
        // always false.
        chunk.setLoaded(hasNoProperties);
    }

    /**
     * Read base entity.
     */
    static void readEntity(de.torrino.ac.io.dwg.DwgFormatReader stream,
                           PropertySink object,
                           ChunkRecord chunk) throws IOException {
        // Reads the handle, the extended data and, for R2000 up to R2010, the bit size.
        readEntityCommon(stream, object, chunk);

        // Read after readEntityCommon has called setLongValue on the same sink. It is the base for
        // every handle reference of this entity.
        final long handleBase = object.getLongValue();
        DrawingVersion entityType = stream.getVersion();

        // A set bit means proxy graphics follow: a size, then that many bytes.
        if (stream.readBit()) {                                                  // Proxy Graphics
            long imgSize;
            // For versions inside this range the size is an unsigned 32-bit value widened to long;
            // otherwise it is a raw long.
            if (entityType.isBetween(DrawingVersion.HAS_PROXY_SIZE, DrawingVersion.HAS_MATERIAL))
                imgSize = ByteUtils.toUnsignedLong(stream.readUnsignedInt());
            else
                imgSize = stream.readRawLong();
            // A negative size is rejected with InternalError. A size above Integer.MAX_VALUE
            // cannot fit in a byte array, so it is skipped. Any other size must fit within the
            // record.
            if (imgSize >= 0) {
                if (imgSize <= Integer.MAX_VALUE) {
                    // Counts the bytes left in the record, rounding a partial byte up: 20 bits
                    // left give (20 + 7) / 8 = 3 bytes.
                    long availableBytes = (chunk.getEndPosition().getRawBits() - stream.getStreamPosition().getRawBits() + 7) / 8;
                    if (imgSize > availableBytes) {
                        throw new EOFException(String.format("Proxy Graphics size %s exceeds object data (%s bytes left)!", imgSize, availableBytes));
                    }
                    byte[] imgData = new byte[(int) imgSize];
                    stream.readFully(imgData);
                    object.setProxyGraphics(imgData);
                } else {
                    Debug.d("Proxy Graphics size too large: %0", imgSize);
                    stream.skipBytes(imgSize);
                }
            } else {
                throw new InternalError(String.format("Proxy Graphics much too large: %s bytes!", imgSize));
            }
        }

        // R13 and R14 read the bit size here, and store the layer and linetype handles right after
        // the object handles instead of after the colour.
        boolean isDwg = stream.isR13OrR14();
        if (isDwg) {
            readDataBitSize(stream, chunk);
        }

        long blockHandleBase;
        // Entity mode: 0 takes the owner from the next handle, 1 uses the paper space block, 2
        // uses the model space block, and 3 is rejected. blockHandleBase is later used to register
        // the entity.
        int entityMode = stream.readBits(2);
        switch (entityMode) {
            case 0: {
                // The value returned by resolveReference serves as the owner's handle value.
                blockHandleBase = stream.resolveReference(handleBase, new EntityModeHandler(object));
                break;
            }
            case 1: {
                Handle blockHandle = stream.getPaperSpaceBlock();
                object.setConnector(new ObjectLoaderAdapter(blockHandle));
                blockHandleBase = blockHandle.getValue();
                break;
            }
            case 2: {
                Handle blockHandle = stream.getModelSpaceBlock();
                object.setConnector(new ObjectLoaderAdapter(blockHandle));
                blockHandleBase = blockHandle.getValue();
                break;
            }
            default:
                throw new CadRuntimeException("Unsupported value for entity mode: " + entityMode);
        }
        // Reactor and dictionary handles follow the owner reference.
        readObjectHandles(stream, object);

        if (isDwg) {
            readLayerHandle(stream, object);
            // A clear bit means an explicit linetype handle follows.
            boolean _or = stream.readBit();
            if (!_or) {
                readLinetypeHandle(stream, handleBase, object);
            }
        }

        // From R2004 on, the short-circuit skips readBit because no link flag is stored, and the
        // entity is always registered by reference. Older files read the flag, and a clear flag
        // means two explicit handles follow.
        boolean n = (stream.isR2004OrLater()) || stream.readBit();
        if (n) {
            stream.addEntityRef(object, blockHandleBase);
        } else {

            // The two handles are read in order and registered as a range together with the
            // owner's handle value.
            long firstHandle = stream.getPositionAt(handleBase).getHandle();
            long secondHandle = stream.getPositionAt(handleBase).getHandle();
            stream.addEntityRange(object, blockHandleBase, firstHandle, secondHandle);
        }

        // A colour with a name also carries a handle to a colour object.
        final de.torrino.ac.database.Colour cv = stream.readColorValueAlt();
        object.setColor(cv);
        // ColorRefHandler keeps this colour's flags and takes the colour value from the referenced
        // DbColor.
        if (cv.getName() != null) {
            stream.resolveReference(handleBase, new ColorRefHandler(object, cv));
        }

        object.setLinetypeScale(stream.readDouble());

        // Only bit 0 of the short sets invisibility; the other bits are ignored.
        if (isDwg) {
            object.setInvisible((stream.readShort() & 1) != 0);
        } else {
            readLayerHandle(stream, object);

            // Linetype flag: 0 is ByLayer, 1 is ByBlock, 2 is the linetype named Continuous, and 3
            // is an explicit handle. Only case 3 consumes a handle.
            switch (stream.readBits(2)) {
                case 0: {
                    object.setLineType(stream.getDocument().getByLayerLinetype());
                    break;
                }
                case 1: {
                    object.setLineType(stream.getDocument().getByBlockLinetype());
                    break;
                }
                case 2: {
                    object.setLineType(stream.getDocument().findLinetypeByName("Continuous"));
                    break;
                }
                case 3: {
                    readLinetypeHandle(stream, handleBase, object);
                    break;
                }
            }

            // Plot style flag: only the value 3 carries a handle, and other values read nothing
            // more.
            switch (stream.readBits(2)) {
                case 3: {
                    stream.resolveReference(handleBase, new EntityRefForwarder(object));
                    break;
                }
            }

            // The material flag and one extra value exist only from HAS_MATERIAL on.
            if (entityType.isAtLeast(DrawingVersion.HAS_MATERIAL)) {
                switch (stream.readBits(2)) {
                    case 3: {
                        stream.resolveReference(handleBase, new MaterialRefHandler(stream, object));
                        break;
                    }
                }

                // Read and dropped so that later fields start at the right position.
                stream.readChar();
            }

            // Three optional handles, each signalled by a bit, are read only to move past them.
            if (entityType.isAtLeast(DrawingVersion.HAS_EXTRA_HANDLES)) {
                if (stream.readBit()) {
                    stream.getPositionAt(handleBase);
                }
                if (stream.readBit()) {
                    stream.getPositionAt(handleBase);
                }
                if (stream.readBit()) {
                    stream.getPositionAt(handleBase);
                }
            }

            object.setInvisible((stream.readShort() & 1) != 0);
            // The lineweight is a DXF lineweight code, read as one value and mapped through
            // LineWeights.
            if (entityType.isAtLeast(DrawingVersion.HAS_LINE_WEIGHT)) {
                object.setLineWeight(LineWeights.fromDxfCode((short) stream.readChar()));
            }
        }
    }

    /**
     * Reads the common graphical properties of an object that is not read as an entity.
     */
    static void readNonEntity(de.torrino.ac.io.dwg.DwgFormatReader stream, AcadEntity<?> object, long handleBase) throws IOException {
        // Valid only for R2018 and later, which the assertion checks when assertions are enabled.
        // Unlike readEntity, this method reads no handle of its own; handleBase comes from the
        // caller.
        assert stream.isR2018OrLater();

        DrawingVersion version = stream.getVersion();

        // A mode of 0 carries a handle, which is read and discarded; other values carry none.
        if (stream.readBits(2) == 0) {
            stream.getPositionAt(handleBase);
        }
        // Reactor and dictionary handles come next.
        readTableHandles(stream, object, handleBase);

        final de.torrino.ac.database.Colour cv = stream.readColorValueAlt();
        object.setColor(cv);
        if (cv.getName() != null) {
            stream.resolveReference(handleBase, new ColorHandler(object, cv));
        }

        object.setLtScale(stream.readDouble());

        // Wraps the object as a PropertySink so that readLayerHandle and readLinetypeHandle can be
        // reused. The layer lookup uses the wrapper's long value as its base.
        EntitySink objectSink = new EntitySink(stream, object);
        readLayerHandle(stream, objectSink);

        // Uses the same linetype flag encoding as readEntity.
        switch (stream.readBits(2)) {
            case 0: {
                object.setLineType(stream.getDocument().getByLayerLinetype());
                break;
            }
            case 1: {
                object.setLineType(stream.getDocument().getByBlockLinetype());
                break;
            }
            case 2: {
                object.setLineType(stream.getDocument().findLinetypeByName("Continuous"));
                break;
            }
            case 3: {
                readLinetypeHandle(stream, handleBase, objectSink);
                break;
            }
        }

        // Plot style, material, extra handles, invisibility and lineweight follow the same layout
        // as in readEntity's post-R14 branch.
        switch (stream.readBits(2)) {
            case 3: {
                stream.resolveReference(handleBase, new ForwardingHandler(objectSink));
                break;
            }
        }

        if (version.isAtLeast(DrawingVersion.HAS_MATERIAL)) {
            switch (stream.readBits(2)) {
                case 3: {
                    stream.resolveReference(handleBase, new MaterialHandler(stream, objectSink));
                    break;
                }
            }

            stream.readChar();
        }

        if (version.isAtLeast(DrawingVersion.HAS_EXTRA_HANDLES)) {
            if (stream.readBit()) {
                stream.getPositionAt(handleBase);
            }
            if (stream.readBit()) {
                stream.getPositionAt(handleBase);
            }
            if (stream.readBit()) {
                stream.getPositionAt(handleBase);
            }
        }

        objectSink.setInvisible((stream.readShort() & 1) != 0);
        if (version.isAtLeast(DrawingVersion.HAS_LINE_WEIGHT)) {
            objectSink.setLineWeight(LineWeights.fromDxfCode((short) stream.readChar()));
        }
    }

    /**
     * Resolves a reference through a text style callback.
     */
    static void readTextStyleHandle(de.torrino.ac.io.dwg.DwgFormatReader stream,
                                long handlePos,
                                TextStyleSink object) throws IOException {

        stream.resolveReference(handlePos, new TextStyleCallback(stream, object));
    }

    /**
     * Reads a pair of handles and registers them with the stream.
     */
    public static void readHandlePair(long blockHandle, de.torrino.ac.io.dwg.DwgFormatReader stream) throws IOException {
        // The handles are read in order, first then last, each resolved against blockHandle.
        HandleRef firstHandle = stream.getPositionAt(blockHandle);
        HandleRef lastHandle = stream.getPositionAt(blockHandle);
        stream.addEntityPositions(blockHandle, firstHandle, lastHandle);
    }

    /**
     * Reads a list of handles and registers them with the stream.
     */

    public static void readHandleList(long bh, de.torrino.ac.io.dwg.DwgFormatReader stream, int count) throws IOException {
        // A count of 0 registers an empty list, while a negative count makes the ArrayList
        // constructor throw IllegalArgumentException.
        Collection<HandleRef> children = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            HandleRef bp = stream.getPositionAt(bh);
            children.add(bp);
        }
        // All handles are collected first, so the list is registered only once.
        stream.addEntityPositionList(bh, children);
    }

}
