package de.torrino.ac.io.dwg;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.AcSummaryInfo;
import de.torrino.autocad.AppException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.LoadContext;
import de.torrino.autocad.Messages;
import de.torrino.ac.database.AbstractVertex;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.AngleUnit;
import de.torrino.ac.database.TextBackgroundFillMode;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.CodePage;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.ColorKind;
import de.torrino.ac.database.ColorMethod;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.DbGroup;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DeleteMode;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.DimFitMode;
import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.DimTextMove;
import de.torrino.ac.database.DimTextPlacement;
import de.torrino.ac.database.DimTextPosition;
import de.torrino.ac.database.DimTextVerticalPlacement;
import de.torrino.ac.database.DrawMode;
import de.torrino.ac.database.DrawingUnit;
import de.torrino.ac.database.DxfClass;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.EntityVisibility;
import de.torrino.ac.database.ErrorReport;
import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.PrivacyLeakFlags;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.HorizontalTextPosition;
import de.torrino.ac.database.IoKind;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.LineEndStyle;
import de.torrino.ac.database.LinePattern;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.LinearUnitType;
import de.torrino.ac.database.LinearZeroHandling;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.MLineJustification;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.Mline;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.OrthoType;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PointDisplayStyle;
import de.torrino.ac.database.PolylineBase;
import de.torrino.ac.database.PolylineTypeFlags;
import de.torrino.ac.database.ProxyCapability;
import de.torrino.ac.database.ReferenceFrame;
import de.torrino.ac.database.SaveMode;
import de.torrino.ac.database.ScaleMode;
import de.torrino.ac.database.SelectionMode;
import de.torrino.ac.database.Severity;
import de.torrino.ac.database.ShadeEdgeMode;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.SnapPoint;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.database.StackOrientation;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TerminatorStyle;
import de.torrino.ac.database.TextDirection;
import de.torrino.ac.database.VerticalToleranceJustification;
import de.torrino.ac.database.Vertex2d;
import de.torrino.ac.database.Vertex3d;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.database.ZeroHandlingFlags;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import unnamed.Angle;
import unnamed.BoundingBoxImpl;
import unnamed.BytePattern;
import unnamed.ByteUtils;
import unnamed.ChunkRecord;
import unnamed.Clip;
import unnamed.DwgObjectDispatcher;
import unnamed.EnumFlags;
import unnamed.Int16Value;
import unnamed.JulianDate;
import unnamed.DwgObjectReader;
import unnamed.ObjectResolver;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.PropertySink;
import unnamed.ResourceLocation;
import unnamed.Settings;
import unnamed.SortPair;
import unnamed.StyleSettings;
import unnamed.Transform;
import unnamed.Vec3;
import unnamed.ModelEvent;
import unnamed.ShapeData;

/**
 * Reader for the {@code .dwg} file format.
 */
public class DwgFormatReader implements MessageSink
{
  static {
    I18n.addResourceBundle("de.torrino.ac.io.dwg.DwgResourceBundle");
  }

  /** If true, files with a newer version are read */
  private static final boolean allowNewerVersions = Settings.getBoolean("dwg.allow.newer", false);

  /** Dump preview data? */
  private static final boolean dumpPreview = Settings.getBoolean("dwg.preview.dump", false);

  public static final FilenameFilter fileFilter = new DwgFileFilter();

  /** Code pages indexed by their DWG code page number. */
  private static final CodePage[] codePages = {
      CodePage.UNDEFINED,
      CodePage.Ascii,
      CodePage.Iso8859_1,
      CodePage.Iso8859_2,
      CodePage.Iso8859_3,
      CodePage.Iso8859_4,
      CodePage.Iso8859_5,
      CodePage.Iso8859_6,
      CodePage.Iso8859_7,
      CodePage.Iso8859_8,
      CodePage.Iso8859_9,
      CodePage.Dos437,
      CodePage.Dos850,
      CodePage.Dos852,
      CodePage.Dos855,
      CodePage.Dos857,
      CodePage.Dos860,
      CodePage.Dos861,
      CodePage.Dos863,
      CodePage.Dos864,
      CodePage.Dos865,
      CodePage.Dos869,
      CodePage.Dos932,
      CodePage.Mac,
      CodePage.Big5,
      CodePage.Ksc5601,
      CodePage.Johab,
      CodePage.Dos866,
      CodePage.Ansi1250,
      CodePage.Ansi1251,
      CodePage.Ansi1252,
      CodePage.Gb2312,
      CodePage.Ansi1253,
      CodePage.Ansi1254,
      CodePage.Ansi1255,
      CodePage.Ansi1256,
      CodePage.Ansi1257,
      CodePage.Ansi874,
      CodePage.Ansi932,
      CodePage.Gb2312,
      CodePage.Ksc5601,
      CodePage.Ansi950,
      CodePage.Johab,
      CodePage.Utf16,
      CodePage.Ansi1258
  };

  public static final BitPosition startPosition = new BitPosition(12L, 0);
  static final boolean debugEnabled;
  static final boolean debugToStdout;
  static final boolean debugPos;

  static {
    debugEnabled = Settings.getBoolean("dwg.debug", false);
    debugToStdout = Settings.getBoolean("dwg.debug.stdout", false);
    debugPos = Settings.getBoolean("dwg.debug.pos", false);
  }

  public static final DefaultOptions defaultCharset = DefaultOptions.writeOptions;

  private RefTriple currentStreams;
  private final Stack<RefTriple> streamStack = new Stack<>();

  //region version ! flags
  private DrawingVersion version;
  private int maintenanceVersion;

  /** R13 to R14 only */
  private boolean isR13OrR14;

  /** R2000 and later */
  private boolean isR2000OrLater;

  /** R2004 and later */
  private boolean isR2004OrLater;

  /** R2007 and later */
  private boolean isR2007OrLater;

  /** R2010 and later */
  private boolean isR2010OrLater;

  /** R2013 and later */
  private boolean isR2013OrLater;

  /** R2018 and later */
  private boolean isR2018OrLater;
  //endregion
  //region tables
  /*pkg*/ Document document;
  private DwgBuilder builder;
  private Handle modelSpaceBlock;
  private Handle paperSpaceBlock;

  private final Map<Long, Handle> objectsByHandle = new HashMap<>();
  private final Map<Long, Collection<ObjectResolver>> pendingReferences = new HashMap<>();
  private final LinkedList<Runnable> deferredTasks = new LinkedList<>();
  private final Map<Long, StyleSettings> blockRecordCache = new HashMap<>();
  private final Map<Handle, Long> handleByBlock = new HashMap<>();
  private final Map<Short, DxfClass> entriesByCode = new HashMap<>();
  private final Set<Handle> warnedBlocks = new HashSet<>();
  //endregion
  //region private fields
  private PrintStream debugOut;
  private EnumFlags<ReadOptionEnum> readOptions = ReadOptionEnum.defaultFlags;
  private HandleRef endMarkerPosition;
  private DocumentSource errorHandler;
  private static final Comparator<int[]> previewOrder = new IntArrayComparator();

  /** Indentation of the debug output. */
  private String indent = "";
  //endregion

  public DxfClass getEntryByCode(short code) {
    return entriesByCode.get(code);
  }

  public String versionString() {
    return String.format("%s.%s", version, maintenanceVersion);
  }

  public DwgFormatReader(InputStream in, LoadContext ctx, Messages msg,
                    String fullPath) throws AppException, IOException {
    this(null, in, ctx, msg, fullPath);
  }

  public DwgFormatReader(Document document, InputStream in, LoadContext ctx, Messages msg,
                    String fullPath) throws AppException, IOException {
    this(document, in, null, ctx, msg, fullPath);
  }

  public DwgFormatReader(Document document, InputStream in, ResourceLocation location, LoadContext ctx, Messages msg,
                    String fullPath) throws AppException, IOException {
    final Transform<Integer> header = readVersionHeader(in);
    init(document, in, location, ctx, msg, fullPath, header);
  }

  /**
   * Initializes the reader. The version header must already have been read from the stream.
   *
   * @param document the document to (re-)use, may be {@code null}
   * @param in input stream
   * @param location the input location
   * @param ctx the load context
   * @param msg the message target
   * @param fullPath the file name, may be {@code null}
   * @param header the header data as read from the stream
   *
   * @throws AppException in case of format problems
   * @throws IOException in case of I/O problems
   */
  private void init(Document document, InputStream in, ResourceLocation location, LoadContext ctx, Messages msg, String fullPath,
                    Transform<Integer> header) throws AppException, IOException {
    if (header == null) {
      throw new AppException("err!noDwg");
    }
    final int verCode = header.first;
    maintenanceVersion = header.second;
    if (verCode < 1012) {
      throw new AppException("err!DwgTooOld", verCode);
    }
    final DrawingVersion version = DrawingVersion.fromCode(verCode);
    if (version == null) {
      throw new AppException("err!UnknownVersion", verCode);
    }
    this.version = version;
    if (!allowNewerVersions && this.version.isFuture()) {
      throw new AppException("err!FutureVersion", verCode);
    }

    isR13OrR14 = version.isBetween(DrawingVersion.R13, DrawingVersion.R14);
    isR2000OrLater = version.isAtLeast(DrawingVersion.R2000);
    isR2004OrLater = version.isAtLeast(DrawingVersion.R2004);
    isR2007OrLater = version.isAtLeast(DrawingVersion.R2007);
    isR2010OrLater = version.isAtLeast(DrawingVersion.R2010);
    isR2013OrLater = version.isAtLeast(DrawingVersion.R2013);
    isR2018OrLater = version.isAtLeast(DrawingVersion.R2018);

    //region standard initialization loop
    //region openStream
    final ByteSource in2 = BitFormat.openStream(in, 12);
    DwgBitReader reader;
    if (verCode <= 1014) {                            // R13 - R14
      reader = new DwgBitReaderBase(in2, 12);
    } else if (verCode <= 1015) {                     // R2000
      reader = new DwgBitReaderR2000(in2, 12);
    } else if (verCode <= 1018) {                     // R2004
      reader = new DwgBitReaderExtended(in2, 12);
    } else if (verCode <= 1021) {                     // R2007
      reader = new DwgBitReaderUnicode(in2, 12);
    } else {                                          // R2010 +
      reader = new DwgBitReaderLatest(in2, 12);
    }
    //endregion
    //region debugging
    if (debugEnabled) {
      PrintStream out = System.out;
      if (!debugToStdout && fullPath != null) {
        String logPath = fullPath + ".log";
        try {
          FileOutputStream fos = new FileOutputStream(logPath);
          out = new PrintStream(fos, true);
        } catch (FileNotFoundException e) {
          Debug.warn(e);
        }
      }
      debugOut = out;
      reader = debugPos
            ? new RecordingBitReader(debugOut, reader, 0) :
            new PrintingBitReader(debugOut, reader, 0);
      debugLine(versionString());
    } else {
      debugOut = null;
    }
    //endregion
    currentStreams = new RefTriple(reader);
    //endregion
    //region document
    this.document = Document.createFromSource(document, location, version, msg, ctx);

    this.document.setSourceFile(location);
    this.document.print("msg:version", version, header.second, version.getReleaseName());

    BlockTableRecord modelSpace = this.document.getBlockRecord("*Model_Space");
    assert modelSpace != null;
    modelSpaceBlock = modelSpace.getHandle();
    BlockTableRecord paperSpace = this.document.getBlockRecord("*Paper_Space");
    assert paperSpace != null;
    paperSpaceBlock = paperSpace.getHandle();

    builder = this.document.createDwgBuilder();
    //endregion
  }

  public DocumentSource getErrorHandler() {
    return errorHandler;
  }

  public void setErrorHandler(DocumentSource errorHandler) {
    this.errorHandler = errorHandler;
  }

  public void pushStream(DwgBitReader replace) {
    // save old
    streamStack.push(currentStreams);
    // set new
    if (debugOut != null) {
      currentStreams = new RefTriple(debugPos ?
                                     new RecordingBitReader(debugOut, replace, streamStack.size()) :
                                     new PrintingBitReader(debugOut, replace, streamStack.size()));
    } else {
      currentStreams = new RefTriple(replace);
    }
  }

  public void popStream() {
    if (streamStack.isEmpty()) {
      throw new CadRuntimeException("Empty triple stack!");
    }
    // Restore old streams
    currentStreams = streamStack.pop();
  }

  public DrawingVersion getVersion() {
    return version;
  }

  public boolean isR13OrR14() {
    return isR13OrR14;
  }

  public boolean isR2000OrLater() {
    return isR2000OrLater;
  }

  public boolean isR2004OrLater() {
    return isR2004OrLater;
  }

  public boolean isR2007OrLater() {
    return isR2007OrLater;
  }

  public boolean isR2010OrLater() {
    return isR2010OrLater;
  }

  public boolean isR2013OrLater() {
    return isR2013OrLater;
  }

  public boolean isR2018OrLater() {
    return isR2018OrLater;
  }

  public int getMaintenanceVersion() {
    return maintenanceVersion;
  }

  public Document getDocument() {
    return document;
  }

  public Handle getModelSpaceBlock() {
    return modelSpaceBlock;
  }

  public Handle getPaperSpaceBlock() {
    return paperSpaceBlock;
  }

  public Handle getHandle(long val) {
    return objectsByHandle.get(val);
  }

  public BlockTableRecord getBlockRecord(String s) {
    return builder.createBlockRecord(s);
  }

  public Block getBlockRecordEntry(BlockTableRecord ref) {
    return builder.getBlockOf(ref);
  }

  public AttributeDefinition createAttributeDefinition() {
    return builder.createAttributeDefinition();
  }

  public Attribute createAttribute() {
    return builder.createAttribute();
  }

  public ShapeSymbol createShapeSymbol() {
    return builder.createShapeSymbol();
  }

  public Layout createLayout() {
    return builder.createLayout();
  }

  public Mline createMline() {
    return builder.createMline();
  }

  public DbGroup createGroup() {
    return builder.createGroup();
  }

  public TableEntity createTableEntity() {
    return builder.createTableEntity();
  }

  public DbColor createColor() {
    return builder.createColor();
  }

  public DimAssoc createDimAssoc() {
    return builder.createDimAssoc();
  }

  public OleFrame getOleFrame() {
    return builder.createOleFrame();
  }

  public OleEmbed getOleEmbed() {
    return builder.createOleEmbed();
  }

  public void setObjectData(OleObject<?> object, short code, byte[] bytes) {
    builder.setObjectData(object, code, bytes);
  }

  public void applyPolylineFlags(PolylineBase<?, ?, ?> pe, EnumFlags<PolylineTypeFlags> flags) {
    builder.applyPolylineFlags(pe, flags);
  }

  public void applyVertexTypes(AbstractVertex<?, ?> vertex, EnumFlags<VertexType> entries) {
    builder.applyVertexTypes(vertex, entries);
  }

  public Vertex2d createVertex2d() {
    return builder.createVertex2d();
  }

  public Vertex3d createVertex3d() {
    return builder.createVertex3d();
  }

  public MeshVertex createMeshVertex() {
    return builder.createMeshVertex();
  }

  public PolygonMeshVertex createPolygonMeshVertex() {
    return builder.createPolygonMeshVertex();
  }

  public FaceRecord createFaceRecord() {
    return builder.createFaceRecord();
  }

  public void assignDimAssocOwner(DimAssoc table, Handle handle) {
    builder.assignDimAssocOwner(table, handle);
  }

  public SortEntsTable getSortEntsTable() {
    return builder.createSortEntsTable();
  }

  public Material getMaterial() {
    return builder.createMaterial();
  }

  public VisualStyle getVisualStyle() {
    return builder.createVisualStyle();
  }

  public PlotSettings getPlotSettings() {
    return builder.createPlotSettings();
  }

  public MultiLeader createMultiLeader() {
    return builder.createMultiLeader();
  }

  public MLeaderStyle createMLeaderStyle() {
    return builder.createMLeaderStyle();
  }

  public void attachSortEnts(SortEntsTable gr, BlockTableRecord block) {
    builder.attachSortEnts(gr, block);
  }

  public void registerHandle(Handle id, long handle) {
    builder.registerHandle(id, handle);
  }

  /**
   * Registers the given object with *ownerHandle*
   * as the parent object.
   */
  public void registerOwnedObject(DbObject<?> object, Handle ownerHandle) {
    builder.addReactor(object, ownerHandle);
  }

  public boolean validateViewport(Viewport view) {
    return builder.validateViewport(view);
  }

  public AcDsDataSection getDatabaseInfo() {
    return builder.getAcDsDataSection();
  }

  /**
   * Reads the first 12 bytes of the file and extracts the version code
   * and the maintenance version.
   *
   * @return a pair of { version code, maintenance version }
   * or {@code null} if this is not a DWG file.
   */
  public static Transform<Integer> readVersionHeader(InputStream in) {
    final byte[] buf = new byte[12];
    try {
      if (in.read(buf) < buf.length) {
        return null;
      }
      String verString = new String(buf, 0, 6, "ascii");
      if (!verString.startsWith("AC")) {
        return null;
      }

      try {
        final int dotPos;
        final int mainId;
        final int microId;
        if ((dotPos = verString.indexOf('.')) > 0) {
          mainId = Integer.parseInt(verString.substring(2, dotPos));
          microId = Integer.parseInt(verString.substring(dotPos + 1));
        } else {
          mainId = Integer.parseInt(verString.substring(2));
          microId = ByteUtils.toUnsignedInt(buf[11]);
        }
        return Transform.pairOf(mainId, microId);
      } catch (NumberFormatException ex) {
        Debug.error(ex);
        return null;
      }
    } catch (IOException e) {
      Debug.error(e);
      return null;
    }
  }

  /**
   * Reads the preview image, if possible.
   * @param input input stream
   * @return an image or {@code null}
   */
  public static BufferedImage readPreviewImage(InputStream input) {
    try {
      return new DwgFormatReader(input, defaultCharset, null, null).renderPreview();
    } catch (AppException | IOException e) {
      Debug.error(e);
      return null;
    }
  }

  /**
   * Factory method to create a new {@link DwgDocument} instance
   * according to the file version.
   *
   * @return the new instance
   *
   * @throws AppException in case of unsupported file version
   * @throws IOException in case of I/O problems
   */
  private DwgDocument createReader() throws AppException, IOException {
    if (version.isBetween(DrawingVersion.R13, DrawingVersion.R2000)) {
      return new SectionReader(this);
    } else if (!version.isAtLeast(DrawingVersion.R2007)) {
      return new DwgFileReader(this);
    } else if (!version.isAtLeast(DrawingVersion.R2010)) {
      return new R2007DocumentReader(this);
    } else if (!version.isAtLeast(DrawingVersion.R2013)) {
      return new BaseDocumentReader(this);
    } else if (version.isAtLeast(DrawingVersion.R2013)) {

      return new PrototypeDocumentReader(this);
    } else {
      throw new AppException("err!Unsupported", version);
    }
  }

  /**
   * Internal implementation to render the preview
   * @return the preview image or {@code null} if there is none
   * @throws AppException in case of document format problems
   */
  public BufferedImage renderPreview() throws AppException {
    try {
      final DwgDocument reader = createReader();
      return reader.getThumbnail();
    } catch (IOException e) {
      String fileName = document.getFileName();
      if (fileName == null) {
        fileName = "?";
      }
      throw new AppException(e, "err!IO", fileName, e);
    }
  }

  /**
   * Internal implementation to do the document reading.
   * @return the new document instance
   * @throws AppException in case of format problems
   */
  public Document readDocument() throws AppException {
    try {
      DwgDocument reader = createReader();
      return loadDocumentWith(reader);
    } catch (IOException e) {
      String fileName = document.getFileName();
      if (fileName == null) {
        fileName = "?";
      }
      throw new AppException(e, "err!IO", fileName, e);
    }
  }

  /**
   * Reads, fills and finishes the drawing document
   * @param reader format reader
   * @return the document
   * @throws IOException in case of I/O problems
   */
  private Document loadDocumentWith(DwgDocument reader) throws IOException {
    reader.read();
    reader.write();
    reader.close();
    reader.setObjects(reader.getObjects());
    flushCollectors();
    reader.flush();
    runDeferredTasks();
    builder.finish();
    return document;
  }

  private void runDeferredTasks() {
    while (!deferredTasks.isEmpty()) {
      deferredTasks.removeFirst().run();
    }
  }

  /**
   * Issues a warning once per handle.
   * @param ref handle to be checked
   * @param message message string
   */
  public void warnOnce(Handle ref, String message) {
    if (warnedBlocks.contains(ref)) {
      return;
    }
    warnedBlocks.add(ref);
    document.warn("warn!Handle", message, ref.toString());
  }

  /**
   * Returns the main stream, a.k.a. data stream
   * @return base stream
   */
  public DwgBitReader getMainStream() {
    return currentStreams.origin;
  }

  /**
   * Sets up the handle stream at the given position.
   * @param off bit offset
   * @param sz bit size of the handle stream segment
   */
  public void seekHandle(BitPosition off, long sz) throws EOFException {
    currentStreams.previous = currentStreams.origin.openAt(off, sz);
    currentStreams.previous.readHandleTyped(off, (int) sz, ValueKind.Handle);
  }

  /**
   * Reads the CLASSES section
   * @throws IOException in case of I/O problems
   */
  void readClasses() throws IOException {
    expectSection("AcDb:Classes");
    // Must be start of section here
    BytePattern startSentinel = readSentinel();
    if (!BitFormat.sentinelObjects.equals(startSentinel)) {
      throw new IOException("Synchronicity problem: CLASSES START sentinel!");
    }

    if (isR2007OrLater()) {
      readClassesV2();
    } else {
      readClassesV1();
    }

    BytePattern sentinel = readSentinel();
    if (!BitFormat.sentinelPreview.equals(sentinel)) {
      throw new IOException("Synchronicity problem: CLASSES END sentinel!");
    }
    endSection();
  }

  /**
   * Sets up the string stream of a data area. The string stream is
   * located at the end of the area if the bit at the area's last
   * position is set.
   *
   * @param start bit position of the area
   * @param size size of the area in bits
   * @return start of the string stream, or the last position of the area
   *         if there is no string stream
   *
   * @throws EOFException if the target position
   * is out of range
   */
  public BitPosition readChunk(BitPosition start, int size)
  throws EOFException {
    final BitPosition off = getStreamPosition();
    final BitPosition end = start.plusBits(size - 1);
    try {
      seekTo(end);
      if (readBit()) {
        BitPosition where = end.plusBits(-16L);
        seekTo(where);
        long piece = ByteUtils.toUnsignedInt(readRawShort());
        if ((piece & 0x8000L) != 0L) {
          where = where.plusBits(-16L);
          seekTo(where);
          final int high = ByteUtils.toUnsignedInt(readRawShort());
          if (isR2010OrLater()) {
            piece = (piece & 0x7fffL) + ((high & 0x7fff) << 15);
            if ((high & 0x8000) != 0) {
              where = where.plusBits(-16L);
              seekTo(where);
              final int highest = ByteUtils.toUnsignedInt(readRawShort());
              piece += (long) ((highest & 0x7fff) << 30);
              if ((highest & 0x8000) != 0) {
                where = where.plusBits(-16L);
                seekTo(where);
                final int biggest = ByteUtils.toUnsignedInt(readRawShort());
                piece += (biggest & 0x7fffL) << 45;
                if ((biggest & 0x8000) != 0) {
                  throw new CadRuntimeException("Illegal String size!");
                }
              }
            }
          } else {
            piece = (piece & 0x7fffL) + (high << 15);
          }
        }
        final BitPosition ptr = where.plusBits(-piece);
        if (isDebugging()) {
          currentStreams.current = currentStreams.origin.openAt(ptr, piece);
          // mark the data part, the string part and the rest for debugging
          currentStreams.origin.readHandleTyped(start, (int) (ptr.getRawBits() - start.getRawBits()),
                                                ValueKind.Data);
          currentStreams.current.readHandleTyped(ptr, (int) piece, ValueKind.String);
          final BitPosition endString = ptr.plusBits(piece);
          currentStreams.origin.readHandleTyped(endString, (int) (end.getRawBits() - endString.getRawBits()) + 1,
                                                ValueKind.Data);

          return ptr;
        }
        currentStreams.current = currentStreams.origin.openAt(ptr, piece);
        return ptr;
      }
      currentStreams.origin.readHandleTyped(start, size, ValueKind.Data);
      return end;
    } finally {
      // Restore the position
      seekTo(off);
    }
  }

  private void readClassesV2() throws IOException {
    final int sz = readUnsignedInt();
    if (isR2013OrLater() || isR2010OrLater() && maintenanceVersion > 3) {
      readUnsignedInt();
    }
    final BitPosition pos = getStreamPosition();
    final BitPosition docEnd = readChunk(pos, readUnsignedInt());
    readSignedInt();
    readBit();
    final DxfClassTable table = document.getOrCreateClasses();
    assert table != null;
    while (getStreamPosition().compareBits(docEnd) < 0) {
      final short nr = readShort();
      final short proxyFlag = readShort();
      final String appName = readStringValue();
      final String cppClassName = readStringValue();
      final String dxfClassName = readStringValue();
      final boolean wasZombie = readBit();
      final short itemClassId = readShort();
      final DxfClass clazz = new DxfClass(document,
                                          dxfClassName,
                                          cppClassName,
                                          appName,
                                          ProxyCapability.ofCode(proxyFlag),
                                          wasZombie,
                                          itemClassId == 498);
      readSignedInt();
      readShort();
      readShort();
      readSignedInt();
      readSignedInt();
      table.add(clazz);
      entriesByCode.put(nr, clazz);
    }
    seekTo(pos.plusBits(sz << 3));
    getBitPosition();
    readBitSlice(2);
  }

  private void readClassesV1() throws IOException {
    final int sz = readUnsignedInt();
    BitPosition docStart = getStreamPosition();
    BitPosition docEnd = new BitPosition(docStart.getByteOffset() + sz - 1L, docStart.getBitIndex());
    if (isR2004OrLater()) {
      if (isR2010OrLater()) {
        readUnsignedInt();
      }
      readShort();
      readChar();
      readChar();
      readBit();
    }
    final DxfClassTable table = document.getOrCreateClasses();
    assert table != null;
    while (docEnd.compareBits(getStreamPosition()) >= 0) {
      final short nr = readShort();
      final short proxyFlag = readShort();
      final String appName = readStringValue();
      final String cppClassName = readStringValue();
      final String dxfClassName = readStringValue();
      final boolean wasZombie = readBit();
      final short itemClassId = readShort();
      final DxfClass clazz = new DxfClass(document,
                                          dxfClassName,
                                          cppClassName,
                                          appName,
                                          ProxyCapability.ofCode(proxyFlag),
                                          wasZombie,
                                          itemClassId == 498);
      if (isR2004OrLater()) {
        readSignedInt();
        readShort();
        readShort();
        readSignedInt();
        readSignedInt();
      }
      table.add(clazz);
      entriesByCode.put(nr, clazz);
    }
    getBitPosition();
    readBitSlice(2);
  }

  void readPrototype() throws IOException {
    expectSection("AcDb:AcDsPrototype_1b");
    unnamed.DwgReader.parse(this);
  }


  /**
   * Reads the preview section and returns the first BMP or PNG image
   * which can be decoded.
   * @return an image or {@code null} if none was
   * found or reading failed
   * @throws IOException in case of I/O problems
   */
  BufferedImage readPreview() throws IOException {
    expectSection("AcDb:Preview");

    final BytePattern startSentinel = readSentinel();
    if (!startSentinel.equals(BitFormat.sentinelUnknown)) {
      Debug.warn("Preview start sentinel mismatch!");
      return null;
    }
    // overall size, not used
    readUnsignedInt();
    final char num = readChar();
    if (num == 0) {
      Debug.warn("No preview available!");
      return null;
    }
    // entries: code, start, size
    final List<int[]> marks = new ArrayList<>(num);
    for (int i = 0; i < num; i++) {
      final char code = readChar();
      final int start = readUnsignedInt();
      final int size = readUnsignedInt();
      if (size < 0 || size > Integer.MAX_VALUE - 14) {
        Debug.warn("Preview entry size out of range!");
        return null;
      }
      marks.add(new int[]{code, start, size});
    }
    // Sort by position
    Collections.sort(marks, previewOrder);
    final BitPosition startPos = getStreamPosition();
    final int streamStart = marks.get(0)[1];
    for (int[] mark : marks) {
      switch (mark[0]) {
        default:
          if (dumpPreview) {
            final int len = mark[2];
            seekTo(startPos.plusBytes(mark[1] - streamStart));
            final byte[] buf = readPreviewBytes(0, len);
            try (FileOutputStream out = new FileOutputStream("preview_dump_" + mark[0] + ".bin")) {
              out.write(buf);
            } catch (IOException e) {
              Debug.error(e);
            }
          }
          break;
        case 1:
          break;
        case 2: {
          // BMP data without file header
          final int sm2 = mark[2];
          seekTo(startPos.plusBytes(mark[1] - streamStart));
          // leave room for the 14 byte BMP file header
          final byte[] imageData = readPreviewBytes(14, sm2);
          writeBmpHeader(imageData);
          try {
            return ImageIO.read(new ByteArrayInputStream(imageData));
          } catch (IOException e) {
            Debug.error("Couldn't read BMP data!");
            Debug.error(e);
          }
        }
        break;
        case 6: {
          // PNG data
          final int sm2 = mark[2];
          seekTo(startPos.plusBytes(mark[1] - streamStart));
          final byte[] imageData = readPreviewBytes(0, sm2);
          try {
            return ImageIO.read(new ByteArrayInputStream(imageData));
          } catch (IOException e) {
            Debug.error("Couldn't read PNG data!");
            Debug.error(e);
          }
        }
        break;
      }
    }
    return null;
  }

  /**
   * Reads preview data in chunks, so the buffer only grows with the data actually present.
   * @param headerSize number of zero bytes to reserve in front of the data
   * @param len number of bytes to read
   * @return the bytes read, preceded by {@code headerSize} zero bytes
   * @throws IOException in case of I/O problems
   */
  private byte[] readPreviewBytes(int headerSize, int len) throws IOException {
    final byte[] chunk = new byte[Math.min(len, 0x10000)];
    final ByteArrayOutputStream out = new ByteArrayOutputStream(headerSize + chunk.length);
    out.write(new byte[headerSize], 0, headerSize);
    int remaining = len;
    while (remaining > 0) {
      final int n = Math.min(remaining, chunk.length);
      readBytesRange(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Writes a BMP file header into the first 14 bytes of {@code buf}:
   * <dl><dt>0-1</dt><dd>magic, 2 bytes; 42 4D</dd>
   * <dt>2-5</dt><dd>file size, 4 bytes, unsigned</dd>
   * <dt>6-9</dt><dd>reserved, 4 bytes</dd>
   * <dt>10-13</dt><dd>data offset, 4 bytes, unsigned</dd>
   * </dl>
   * @param buf target
   */
  private static void writeBmpHeader(byte[] buf) {
    // BITMAPFILEHEADER
    buf[0] = 'B';
    buf[1] = 'M';

    // bfSize
    int v = buf.length;
    buf[2] = (byte) (v & 0xff);
    buf[3] = (byte) ((v >>>  8) & 0xff);
    buf[4] = (byte) ((v >>> 16) & 0xff);
    buf[5] = (byte) ((v >>> 24) & 0xff);
    // bfReserved1 + 2 (0)
    buf[6] = 0;
    buf[7] = 0;
    buf[8] = 0;
    buf[9] = 0;
    // bfOffBits: file header, info header and a palette of 256 colors
    v = 14 + 40 + 256 * 4;
    buf[10] = (byte) (v & 0xff);
    buf[11] = (byte) ((v >>>  8) & 0xff);
    buf[12] = (byte) ((v >>> 16) & 0xff);
    buf[13] = (byte) ((v >>> 24) & 0xff);
  }

  /**
   * Reads the objects.
   * @param handleMap the objects to read
   * @throws IOException in case of I/O problems
   */
  void readObjects(Collection<HandleLocation> handleMap) throws IOException {
    expectSection("AcDb::AcDbObjects");
    document.print("msg:#objects", handleMap.size());
    ProgressNotifier pg = new ProgressNotifier(this, handleMap.size());
    Collection<SortPair<DwgObjectReader, ChunkRecord>> queue = new LinkedList<>();
    for (HandleLocation mapEntry : handleMap) {
      DwgObjectDispatcher.readObject(this, mapEntry.location, queue, pg);
    }
    for (final SortPair<DwgObjectReader, ChunkRecord> entry : queue) {
      seekTo(entry.second.endPos);
      DwgObjectDispatcher.readObjectBody(this, entry.first, entry.second);
      pg.step();
    }
    endSection();
  }

  /**
   * Reads the map of handle locations. The object referenced by the
   * end marker handle is put first.
   *
   * @return handle locations
   */
  Collection<HandleLocation> readHandleMap() {
    expectSection("AcDb:Handles");
    final LinkedList<HandleLocation> handleMap = new LinkedList<>();
    boolean done = false;
    while (!done) {
      long handles = 0L;
      long offset = 0L;
      final int sectionSize = (readBits(8) << 8) | readBits(8);
      final long chunkEnd = getStreamPosition().getByteOffset() + sectionSize - 2L;
      // a section of size 2 ends the map
      if (sectionSize == 2) {
        done = true;
      } else {
        do {
          handles += readBitSliceNamed(false);
          offset += readBitSliceNamed(true);
          if (isEndMarker(handles)) {
            handleMap.addFirst(new HandleLocation(handles, offset));
          } else {
            handleMap.add(new HandleLocation(handles, offset));
          }
        } while (getStreamPosition().getByteOffset() < chunkEnd);
      }
      readBitSlice(2);
    }
    endSection();
    if (isDebugging()) {
      debugLine("// Handle Locations");
      List<HandleLocation> sorted = new ArrayList<>(handleMap);
      Collections.sort(sorted, HandleLocation.BY_HANDLE_SORTER);
      for (HandleLocation mapEntry : sorted) {
        debugLine("// " + mapEntry);
      }
    }
    return handleMap;
  }

  /**
   * Reads the header section
   * @throws IOException in case of I/O problems
   */
  void readHeader() throws IOException {
    expectSection("AcDb:Header");
    final HeaderSection dr1 = document.ensureHeader();
    dr1.setMaintenanceVersion(getMaintenanceVersion());

    final BitPosition off = getStreamPosition();
    BitPosition size = null;
    try {
      final DimStyleWriter m = new DimStyleWriter(dr1, document, true);
      final boolean isImperial = document.getSettingsView().getUnits() == MetricEnvironment.Imperial;
      final int byteSize = readUnsignedInt();
      if (isR2018OrLater() || isR2010OrLater() && maintenanceVersion > 3) {
        readUnsignedInt();
      }

      final BitPosition start = getStreamPosition();
      final BitPosition end = start.plusBits(byteSize << 3);
      BitPosition dataEnd = end;
      if (isR2007OrLater()) {
        final int dataSize = readUnsignedInt();
        final BitPosition secPos = start.plusBits(dataSize);
        dataEnd = readChunk(start, dataSize);
        // the handle stream follows the data
        seekHandle(secPos, end.getRawBits() - secPos.getRawBits());
      }
      // including the CRC
      size = end.plusBytes(2L);
      if (isR2013OrLater) {
        readRawLong();
      }
      readDouble();
      readDouble();
      readDouble();
      readDouble();
      readStringValue();
      readStringValue();
      readStringValue();
      readStringValue();
      readSignedInt();
      readSignedInt();
      if (isR13OrR14) {
        readShort();
      }
      if (!isR2004OrLater) {
        getCurrentPosition();
      }
      dr1.setDimAssociative(readBit());
      dr1.setDimShowDragged(readBit());
      if (isR13OrR14) {
        readBit();
      }
      dr1.setPolylineGen(readBit());
      dr1.setOrthoMode(readBit());
      dr1.setRegenMode(readBit());
      dr1.setFillMode(readBit());
      dr1.setQTextMode(readBit());
      dr1.setPsLtScale(readBit());
      dr1.setLimCheck(readBit());
      if (isR13OrR14) {
        dr1.setBlipMode(readBit());
      }
      if (isR2004OrLater) {
        readBit();
      }

      dr1.setUserTimerOn(readBit());
      dr1.setSketchPolylines(readBit());
      dr1.setAngleDirection(readBit());
      dr1.setSplineFrame(readBit());

      if (isR13OrR14) {
        dr1.setAttributeRequest(readBit());
        dr1.setAttributeDialog(readBit());
      }

      dr1.setMirrText(readBit());
      dr1.setWorldView(readBit());
      if (isR13OrR14) {
        readBit();
      }
      dr1.setTileMode(readBit());
      dr1.setPaperLimCheck(readBit());
      dr1.setVisRetain(readBit());

      if (isR13OrR14) {
        dr1.setDelObj(readBit() ? DeleteMode.DeleteAll : DeleteMode.Retain);
      }
      dr1.setDispSilh(readBit());
      readBit();

      dr1.setProxyGraphics(SaveMode.fromCode(readShort(), SaveMode.Save));

      if (isR13OrR14) {
        dr1.setDragMode(ScaleMode.fromCode(readShort()));
      }
      dr1.setTreeDepth(readShort());

      dr1.setLinearUnits(LinearUnitType.fromCodeOrDefault(readShort(), LinearUnitType.DEFAULT));

      dr1.setLinearPrecision(readShort());

      dr1.setAngularUnits(AngleUnit.fromIndex(readShort(), AngleUnit.DEFAULT));

      dr1.setAngularPrecision(readShort());
      if (isR13OrR14) {
        dr1.setOsMode(SnapPoint.fromValue(readShort()));
      }

      dr1.setAttMode(EntityVisibility.fromCode(readShort(), EntityVisibility.VisibleByAttribute));

      if (isR13OrR14) {
        dr1.setCoordinateDisplay(ReferenceFrame.fromCode(readShort(), ReferenceFrame.Absolute));
      }
      dr1.setPointDisplayMode(PointDisplayStyle.fromCode(readShort()));
      if (isR13OrR14) {
        dr1.setPickStyle(SelectionMode.fromValue(readShort()));
      }
      if (isR2004OrLater) {
        readSignedInt();
        readSignedInt();
        readSignedInt();
      }
      dr1.setUserI1(readShort());
      dr1.setUserI2(readShort());
      dr1.setUserI3(readShort());
      dr1.setUserI4(readShort());
      dr1.setUserI5(readShort());
      dr1.setSplineSegments(readShort());
      dr1.setSurfaceU(readShort());
      dr1.setSurfaceV(readShort());
      dr1.setSurfaceType(SplineType.fromCode(readShort()));
      dr1.setSurfaceTab1(readShort());
      dr1.setSurfaceTab2(readShort());
      dr1.setSplineType(SplineType.fromCode(readShort()));
      dr1.setShadeEdge(ShadeEdgeMode.fromCode(readShort(), ShadeEdgeMode.FlatFacesNoEdges));
      dr1.setShadeDiffuse(readShort());

      dr1.setUnitMode(IoKind.fromCodeOrDefault(readShort(), IoKind.Report));
      dr1.setMaxActiveViewports(readShort());

      readShort();

      dr1.setMultilineJustification(MLineJustification.fromCode(readShort(), MLineJustification.Top));
      readShort();
      dr1.setLtScale(readDouble());
      dr1.setTextSize(readDouble());
      dr1.setTraceWidth(readDouble());
      dr1.setSketchIncrement(readDouble());
      dr1.setFilletRadius(readDouble());
      dr1.setThickness(readDouble());
      dr1.setAngleBase(Angle.fromRadians(readDouble()));
      dr1.setPointDisplaySize(readDouble());
      dr1.setPolylineWidth(readDouble());
      dr1.setUserR1(readDouble());
      dr1.setUserR2(readDouble());
      dr1.setUserR3(readDouble());
      dr1.setUserR4(readDouble());
      dr1.setUserR5(readDouble());
      dr1.setChamferA(readDouble());
      dr1.setChamferB(readDouble());
      dr1.setChamferC(readDouble());
      dr1.setChamferAngle(Angle.fromRadians(readDouble()));

      readDouble();

      dr1.setMultilineScale(readDouble());
      dr1.setCurrentLineTypeScale(readDouble());
      if (version.isBetween(DrawingVersion.R13, DrawingVersion.R2004)) {
        dr1.setMenu(readStringValue());
      }
      // Date of creation
      dr1.setCreationDate(JulianDate.fromJulianDay(readSignedInt(), readSignedInt()));
      // Date of last update
      dr1.setUpdateDate(JulianDate.fromJulianDay(readSignedInt(), readSignedInt()));
      if (isR2004OrLater) {
        readSignedInt();
        readSignedInt();
        readSignedInt();
      }
      // days plus milliseconds
      dr1.setTimeInDrawing(readSignedInt() + readSignedInt() / 8.64e7);
      dr1.setUserTimer(readSignedInt() + readSignedInt() / 8.64e7);
      dr1.setCurrentColor(readColorValue().getShortIndex());
      dr1.setHandSeed(getHeaderPosition().getHandle());
      addReference(new CurrentLayerResolver(this, dr1));
      addReference(new TextStyleResolver(this, dr1));
      addReference(new CurrentLinetypeResolver(this, dr1));
      if (isR2007OrLater) {
        addReference(new CurrentMaterialResolver(this, dr1));
      }
      addReference(new DimStyleResolver(this, dr1));
      addReference(new MlineStyleResolver(this, dr1));

      if (isR2000OrLater) {
        dr1.setPaperViewportScale(readDouble());
      }
      // Paper space
      dr1.setPaperInsertionBase(readPoint3d());
      final Point2 limMin = readPoint3d();
      final Point2 limMax = readPoint3d();
      if (limMin.getX() > limMax.getX() ||
          limMin.getY() > limMax.getY() ||
          limMin.getZ() > limMax.getZ()) {
        dr1.setPaperExtents(Clip.EMPTY);
      } else {
        final BoundingBoxImpl dst = new BoundingBoxImpl();
        dst.add(limMin);
        dst.add(limMax);
        dr1.setPaperExtents(dst);
      }

      dr1.setPaperLimMin(readRawPoint2d());
      dr1.setPaperLimMax(readRawPoint2d());
      dr1.setPaperElevation(readDouble());
      dr1.setPaperUcsOrigin(readPoint3d());
      dr1.setPaperUcsXDir(readCoordinate());
      dr1.setPaperUcsYDir(readCoordinate());
      addReference(new PaperUcsResolver(this, dr1));
      if (isR2000OrLater) {
        addReference(new PaperUcsOrthoRefResolver(this, dr1));
        dr1.setPaperUcsOrthoView(OrthoType.fromIndex(readShort()));
        addReference(new PaperUcsBaseResolver(this, dr1));
        dr1.setPaperUcsOrgTop(readPoint3d());
        dr1.setPaperUcsOrgBottom(readPoint3d());
        dr1.setPaperUcsOrgLeft(readPoint3d());
        dr1.setPaperUcsOrgRight(readPoint3d());
        dr1.setPaperUcsOrgFront(readPoint3d());
        dr1.setPaperUcsOrgBack(readPoint3d());
      }

      // Model space
      dr1.setInsertionBase(readPoint3d());
      final Point2 extMin = readPoint3d();
      final Point2 extMax = readPoint3d();
      if (extMin.getX() > extMax.getX() ||
          extMin.getY() > extMax.getY() ||
          extMin.getZ() > extMax.getZ()) {
        dr1.setExtents(Clip.EMPTY);
      } else {
        final BoundingBoxImpl dst = new BoundingBoxImpl();
        dst.add(extMin);
        dst.add(extMax);
        dr1.setExtents(dst);
      }

      dr1.setLimMin(readRawPoint2d());
      dr1.setLimMax(readRawPoint2d());
      dr1.setElevation(readDouble());
      dr1.setUcsOrigin(readPoint3d());
      dr1.setUcsXDir(readCoordinate());
      dr1.setUcsYDir(readCoordinate());

      addReference(new UcsResolver(this, dr1));
      if (isR2000OrLater) {
        addReference(new UcsOrthoRefResolver(this, dr1));
        dr1.setUcsOrthoView(OrthoType.fromIndex(readShort()));
        addReference(new UcsBaseResolver(this, dr1));
        dr1.setUcsOrgTop(readPoint3d());
        dr1.setUcsOrgBottom(readPoint3d());
        dr1.setUcsOrgLeft(readPoint3d());
        dr1.setUcsOrgRight(readPoint3d());
        dr1.setUcsOrgFront(readPoint3d());
        dr1.setUcsOrgBack(readPoint3d());

        m.setPostfix(readStringValue());
        m.setAltPostfix(readStringValue());
      }

      if (isR13OrR14) {
        m.setTolerance(readBit());
        m.setLimits(readBit());
        m.setTextInsideHorizontal(readBit());
        m.setTextOutsideHorizontal(readBit());
        m.setSuppressExtLine1(readBit());
        m.setSuppressExtLine2(readBit());
        m.setAltUnits(readBit());
        m.setTextOutsideLine(readBit());
        m.setSeparateArrowBlocks(readBit());
        m.setTextInside(readBit());
        m.setSuppressOutsideExt(readBit());

        m.setAltDecimals((short) readChar());
        m.setZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readChar(), LinearZeroHandling.ZERO));
        m.setSuppressDimLine1(readBit());
        m.setSuppressDimLine2(readBit());
        m.setToleranceJustify(
                VerticalToleranceJustification.fromValue(readChar(), isImperial ? VerticalToleranceJustification.middle : VerticalToleranceJustification.top)
        );
        m.setTextHorizontalAlignment(HorizontalTextPosition.fromCodeOrDefault(readChar(), HorizontalTextPosition.DEFAULT));

        readChar();

        m.setUserPositionedText(readBit());
        m.setToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readChar(), LinearZeroHandling.ZERO));
        m.setAltZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readChar(), LinearZeroHandling.ZERO));
        m.setAltToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readChar(), LinearZeroHandling.ZERO));

        m.setTextAbove(DimTextVerticalPlacement.fromIndex(readChar(), DimTextVerticalPlacement.ByVerticalPlacement));

        readShort();
        m.setAngularUnit(AngleUnit.fromIndex(readShort(), AngleUnit.DecimalDegrees));

        m.setDecimals(readShort());

        m.setToleranceDecimals(readShort());

        m.setAltUnitFormat(LinearUnitType.fromCodeOrDefault(readShort(),
                                                   LinearUnitType.DEFAULT));
        m.setAltToleranceDecimals(readShort());

        addReference(new R13DimTextStyleResolver(this, m));
      }

      m.setScale(readDouble());
      m.setArrowSize(readDouble());
      m.setExtLineOffset(readDouble());
      m.setDimLineIncrement(readDouble());
      m.setExtLineExtension(readDouble());
      m.setRounding(readDouble());
      m.setDimLineExtension(readDouble());
      m.setTolerancePlus(readDouble());
      m.setToleranceMinus(readDouble());
      if (isR2007OrLater) {
        m.setFixedExtLineLength(readDouble());
        m.setJoggedRadiusAngle(Angle.fromRadians(readDouble()));
        m.setTextFillType(TextBackgroundFillMode.fromIndex(readShort(), TextBackgroundFillMode.NoBackground));
        m.setTextFillColor(readColorValue());
      }
      if (isR2000OrLater) {
        m.setTolerance(readBit());
        m.setLimits(readBit());
        m.setTextInsideHorizontal(readBit());
        m.setTextOutsideHorizontal(readBit());
        m.setSuppressExtLine1(readBit());
        m.setSuppressExtLine2(readBit());
        m.setTextAbove(DimTextVerticalPlacement.fromIndex(readShort(), DimTextVerticalPlacement.DEFAULT));
        m.setZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readShort(), LinearZeroHandling.ZERO));
        m.setAngularZeroSuppression(ZeroHandlingFlags.fromValue(readShort()));
      }
      if (isR2007OrLater) {
        m.setArcSymbol(DimTextPosition.fromCode(readShort(), DimTextPosition.AboveText));
      }

      m.setTextHeight(readDouble());
      m.setCenterMarkSize(readDouble());
      m.setTickSize(readDouble());
      m.setAltScale(readDouble());
      m.setLinearScale(readDouble());
      m.setTextVerticalPos(readDouble());
      m.setToleranceScale(readDouble());
      m.setTextGap(readDouble());
      if (isR13OrR14) {
        m.setPostfix(readCadString(true));
        m.setAltPostfix(readCadString(true));
        deferredTasks.add(new LoadArrowBlockTask(this, readCadString(true), m));
        deferredTasks.add(new LoadArrowBlock1Task(this, readCadString(true), m));
        deferredTasks.add(new LoadArrowBlock2Task(this, readCadString(true), m));
      }
      if (isR2000OrLater) {
        m.setAltRounding(readDouble());
        m.setAltUnits(readBit());
        m.setAltDecimals(readShort());
        m.setTextOutsideLine(readBit());
        m.setSeparateArrowBlocks(readBit());
        m.setTextInside(readBit());
        m.setSuppressOutsideExt(readBit());
      }

      m.setDimLineColor(readColorValue().getShortIndex());
      m.setExtLineColor(readColorValue().getShortIndex());
      m.setTextColor(readColorValue().getShortIndex());
      if (isR2000OrLater) {
        m.setAngularDecimals(readShort());
        m.setDecimals(readShort());
        m.setToleranceDecimals(readShort());
        m.setAltUnitFormat(LinearUnitType.fromCodeOrDefault(readShort(),
                                                   LinearUnitType.DEFAULT));
        m.setAltToleranceDecimals(readShort());
        m.setAngularUnit(AngleUnit.fromIndex(readShort(),
                                            AngleUnit.DEFAULT));

        m.setFractionFormat(StackOrientation.fromCodeOrDefault(readShort(),
                                                               StackOrientation.Horizontal));
        m.setLinearUnit(LinearUnitType.fromCodeOrDefault(readShort(),
                                                LinearUnitType.DEFAULT));
        m.setDecimalSeparator((char) readShort());
        m.setTextMove(DimTextMove.fromIndex(readShort(), DimTextMove.DEFAULT));
        m.setTextHorizontalAlignment(HorizontalTextPosition.fromCodeOrDefault(readShort(), HorizontalTextPosition.AboveLineCentered));
        m.setSuppressDimLine1(readBit());
        m.setSuppressDimLine2(readBit());
        m.setToleranceJustify(VerticalToleranceJustification.fromValue(readShort(), isImperial ? VerticalToleranceJustification.middle : VerticalToleranceJustification.top));
        m.setToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readShort(), LinearZeroHandling.ZERO));
        m.setAltZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readShort(), LinearZeroHandling.ZERO));
        m.setAltToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(readShort(), LinearZeroHandling.ZERO));
        m.setUserPositionedText(readBit());
        m.setTextFit(DimTextPlacement.fromIndex(readShort(), DimTextPlacement.DEFAULT));
        if (isR2007OrLater) {
          m.setFixedExtLineEnabled(readBit());
          if (isR2010OrLater) {
            m.setTextDirection(readBit() ? TextDirection.RightToLeft : TextDirection.LeftToRight);
            readDouble();
            readStringValue();
            readDouble();
            readStringValue();
          }
        }
        addReference(new DimTextStyleResolver(this, m));
        addReference(new LeaderBlockResolver(this, m));
        addReference(new ArrowBlockResolver(this, m));
        addReference(new ArrowBlock1Resolver(this, m));
        addReference(new ArrowBlock2Resolver(this, m));
        if (isR2007OrLater) {
          addReference(new DimLinetypeResolver(this, m));
          addReference(new ExtLine1LinetypeResolver(this, m));
          addReference(new ExtLine2LinetypeResolver(this, m));
        }
        m.setDimLineWeight(readShort());
        m.setExtLineWeight(readShort());
      } // IF 2000
      // Control objects of the tables
      builder.registerHandle(document.getTables().getBlockRecordTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getLayerTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getStyleTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getLtypeTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getViewTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getUcsTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getVportTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getAppIdTable().getHandle(),
                              getCurrentPosition().getHandle());
      builder.registerHandle(document.getTables().getDimStyleTable().getHandle(),
                              getCurrentPosition().getHandle());
      if (version.isBetween(DrawingVersion.R13, DrawingVersion.R2000)) {
        getCurrentPosition();
      }
      getCurrentPosition();
      getCurrentPosition();
      // The end marker for handle stream positioning
      endMarkerPosition = getCurrentPosition();
      if (isR2000OrLater) {
        readShort();
        readShort();
        dr1.setHyperlinkBase(readStringValue());
        dr1.setStyleSheet(readStringValue());
        getCurrentPosition();
        getCurrentPosition();
        getCurrentPosition();
        if (isR2004OrLater) {
          getCurrentPosition();
          getCurrentPosition();
          if (isR2007OrLater) {
            getCurrentPosition();
            if (isR2013OrLater) {
              getCurrentPosition();
            }
          }
        }

        final int flags = readSignedInt();
        dr1.setCurrentLineWeight(LineWeights.fromDxfCode((short) (flags & 0x1f)));
        dr1.setEndCaps(LineEndStyle.fromIndex((flags >> 5) & 3, LineEndStyle.Flat));
        dr1.setJoinStyle(TerminatorStyle.fromCodeOrDefault((flags >> 7) & 3, TerminatorStyle.None));

        dr1.setLineWeightDisplay((flags & 0x200) == 0);
        dr1.setXEdit((flags & 0x400) == 0);
        dr1.setExtendedNames((flags & 0x800) != 0);

        dr1.setPlotStyleMode((flags & 0x2000) != 0 ? ColorKind.Color : ColorKind.Named);
        dr1.setOleStartup((flags & 0x4000) != 0);
        dr1.setInsertionUnits(DrawingUnit.fromCode(getMainStream().readBitShort(), DrawingUnit.Unitless));

        final ColorMethod indexCode = ColorMethod.fromCode(readShort(), ColorMethod.ByLayer);
        dr1.setPlotStyleType(indexCode);
        if (indexCode == ColorMethod.Explicit) {
          addReference(new PlotSettingsResolver(this, dr1));
        }
        dr1.setFingerprintGuid(readStringValue());
        dr1.setVersionGuid(readStringValue());

        if (isR2004OrLater) {
          dr1.setSortEntities(DrawMode.fromCode(readChar()));
          dr1.setVariable("$INDEXCTL", new Int16Value((short) 280, (short) readChar()));

          dr1.setVariable("$HIDETEXT", new Int16Value((short) 280, (short) readChar()));

          dr1.setXClipFrame(LinePattern.fromIndex(readChar(), LinePattern.Off));
          dr1.setDimAssoc(
                  DimFitMode.fromCode(readChar(), DimFitMode.Exploded)
          );

          dr1.setHaloGap(readChar());

          dr1.setObscuredColor((int) readShort());

          dr1.setIntersectionColor((int) readShort());

          dr1.setObscuredLineType(LinePattern.fromIndex(readChar(), LinePattern.Off));

          dr1.setIntersectionDisplay(LinePattern.fromIndex(readChar(), LinePattern.Off));

          dr1.setProjectName(readStringValue());
        }
      }
      builder.registerHandle(paperSpaceBlock,
                              getCurrentPosition().getHandle());
      builder.registerHandle(modelSpaceBlock,
                              getCurrentPosition().getHandle());
      getCurrentPosition();
      getCurrentPosition();
      getCurrentPosition();
      if (isR2007OrLater) {
        readBit();
        readSignedInt();
        readSignedInt();
        readDouble();
        readDouble();
        readDouble();
        readDouble();
        readDouble();
        readDouble();
        readChar();
        readChar();
        readDouble();
        readDouble();
        readDouble();
        readDouble();
        readDouble();
        readDouble();
        readShort();
        readChar();
        dr1.setLatitude(readDouble());
        dr1.setLongitude(readDouble());
        dr1.setNorthDirection(Angle.fromRadians(readDouble()));
        readSignedInt();
        readChar();
        readChar();
        readChar();
        readChar();
        readBit();
        readColorValue();
        getCurrentPosition();
        getCurrentPosition();
        getCurrentPosition();
        readChar();
        readDouble();
      }
      if (version.isAtLeast(DrawingVersion.R14) && dataEnd.getRawBits() - getStreamPosition().getRawBits() >= 8L) {
        readShort();
        readShort();
        readShort();
        readShort();
      }
      if (!dataEnd.equals(getStreamPosition())) {
        long delta = dataEnd.getRawBits() - getStreamPosition().getRawBits();
        if (delta < 0L) {
          throw new AcRuntimeException("err!HeaderSync");
        }
        if (delta >= 16L) {
          Debug.warn("Skipping %0 bits after header!", delta);
        }
      }

      seekTo(end);
      readBitSlice(2);

      if (!readSentinel().equals(BitFormat.sentinelClasses)) {
        throw new AcRuntimeException("err!HeaderSync");
      }
      Debug.message("Header read correctly");
      endSection();
    } catch (Throwable t) {
      if (errorHandler != null && size != null && size.compareBits(off) > 0) {
        final long byteOffset = off.getByteOffset();
        final byte[] contents = new byte[(int) ((size.getRawBits() + 7L) / 8L - byteOffset)];
        try {
          seekTo(off);
          readFully(contents);
          final ErrorReport sf = new ErrorReport(t, FileFormat.Dwg, versionString(), Severity.Fatal,
                                                 EnumFlags.EMPTY_32.cast(PrivacyLeakFlags.class), null, contents, new ExtraLocationProperty("AcDb:Header"));
          if (errorHandler.accepts(sf)) {
            return;
          }
        } catch (Throwable t2) {
          // report is not possible, rethrow the original problem
        }
      }
      throw t;
    }
  }

  /**
   * Reads a text value.
   *<br>
   * Before R2007 the length is followed by a code page and the string bytes.
   *<br>
   * Since R2007 the text is in UTF-16.
   *
   * @return the text
   */
  public String readText()
  throws IOException {
    final int codePageSize;
    FontFormat tbe;
    if (isR2007OrLater()) {
      codePageSize = 2 * ByteUtils.toUnsignedInt(readRawShort());
      tbe = FontFormatType.of(CodePage.Utf16.getDecoder());
    } else {
      codePageSize = readChar();
      final CodePage codePage = readCodePage();
      tbe = FontFormatType.of(codePage.getDecoder());
      if (codePage == CodePage.UNDEFINED) {
        // Use the current charset
        tbe = readCharset();
      }
    }
    if (codePageSize == 0) {
      return "";
    }
    final byte[] buf = new byte[codePageSize];
    readFully(buf);
    String s = tbe.decode(buf, 0, codePageSize);
    // Remove a trailing 0 character
    if (!s.isEmpty() && s.endsWith("\u0000")) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  /**
   * Acts like {@link #readText()}, but uses the current charset
   * @return the text
   */
  private String readTextField()
  throws IOException {
    final int size;
    final FontFormat tbe;
    if (isR2007OrLater()) {
      size = 2 * ByteUtils.toUnsignedInt(readRawShort());
      tbe = FontFormatType.of(CodePage.Utf16.getDecoder());
    } else {
      size = ByteUtils.toUnsignedInt(readRawShort());
      tbe = readCharset();
    }
    if (size == 0) {
      return "";
    }
    final byte[] buf = new byte[size];
    readFully(buf);
    String s = tbe.decode(buf, 0, size);
    if (!s.isEmpty() && s.endsWith("\u0000")) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  /**
   * Reads the summary info section.
   * @throws IOException in case of I/O problems
   */
  void readSummaryInfo() throws IOException {
    expectSection("AcDb:SummaryInfo");
    try {
      final String title = readTextField();
      final String subject = readTextField();
      final String authors = readTextField();
      final String keywords = readTextField();
      final String comments = readTextField();
      final String lastSavedBy = readTextField();
      final String revisionNumber = readTextField();
      final String hyperlinkBase = readTextField();
      final int days = readUnsignedInt();
      final int millis = readUnsignedInt();
      final int createDay = readUnsignedInt();
      final int createMillis = readUnsignedInt();
      final int updateDay = readUnsignedInt();
      final int updateMillis = readUnsignedInt();
      // Key value map of custom properties
      final int propertyCount = ByteUtils.toUnsignedInt(readRawShort());
      final Map<String, String> properties = new HashMap<>();
      for (int i = 0; i < propertyCount; i++) {
        properties.put(readTextField(), readTextField());
      }
      readUnsignedInt();
      readUnsignedInt();
      if (readOptions.contains(ReadOptionEnum.KeepSummaryInfo)) {
        builder.setDocumentProperty("AcDb:SummaryInfo",
                                new AcSummaryInfo(title, subject, authors, keywords,
                                                comments, revisionNumber, lastSavedBy, hyperlinkBase,
                                                days * 86400000L + millis, JulianDate.fromJulianDay(createDay, createMillis),
                                                JulianDate.fromJulianDay(updateDay, updateMillis),
                                                properties));
      }
      final HeaderSection dr1 = document.ensureHeader();
      dr1.setTitle(title);
      dr1.setSubject(subject);
      dr1.setAuthor(authors);
      dr1.setKeywords(keywords);
      dr1.setComments(comments);
      dr1.setLastSavedBy(lastSavedBy);
    } finally {
      endSection();
    }
  }

  private void addReference(ObjectResolver v) throws IOException {
    resolveReference(0L, v);
  }

  /**
   * Reads a handle reference and binds the referenced object
   * to the given resolver.
   *
   * @param off reference handle for relative handles
   * @param v sink
   * @return the handle read, {@code 0} for none
   * @throws IOException in case of I/O problems
   */
  public long resolveReference(long off, ObjectResolver v) throws IOException {
    long address = getPositionAt(off).getHandle();
    if (address == 0) {
      return 0;
    }
    resolveOrDefer(address, v);
    return address;
  }

  /**
   * Resolves a known reference handle or remembers the resolver
   * until the object is registered.
   * @param address the referenced handle
   * @param v the resolver accepting this reference
   */
  public void resolveOrDefer(long address, ObjectResolver v) {
    if (address == 0) {
      return;
    }
    final Handle linked = objectsByHandle.get(address);
    if (linked != null) {
      v.resolve(linked);
    } else {
      // Remember we have something missing
      Collection<ObjectResolver> refs = pendingReferences.get(address);
      if (refs == null) {
        refs = new LinkedList<>();
        pendingReferences.put(address, refs);
      }
      refs.add(v);
    }
  }

  /**
   * Registers an object and resolves all references waiting for it.
   * @param holder the object
   */
  public void registerObject(Handle holder) {
    final Long handle = holder.getValue();
    objectsByHandle.put(handle, holder);
    Collection<ObjectResolver> refs = pendingReferences.remove(handle);
    if (refs != null) {
      for (ObjectResolver v : refs) {
        v.resolve(holder);
      }
    }
  }

  public void deferTask(Runnable job) {
    deferredTasks.add(job);
  }

  protected HandleRef getCurrentPosition() throws IOException {
    return getPositionAt(0L);
  }

  public HandleRef getHeaderPosition() throws IOException {
    return currentStreams.origin.readObjectAt(0L);
  }

  public BitPosition getStreamPosition() {
    return currentStreams.origin.readHandleRef();
  }

  public int getBitPosition() {
    return currentStreams.origin.readBit();
  }

  /**
   * Reads a bit
   * @return a bit flag
   */
  public boolean readBit() {
    return currentStreams.origin.readBitFlag();
  }

  public short readShortValue() {
    return currentStreams.origin.readSingleBit();
  }

  public int readBits(int count) {
    return currentStreams.origin.readRawBits(count);
  }

  public void readBytesRange(byte[] buf, int src, int len) throws IOException {
    currentStreams.origin.readBytes(buf, src, len);
  }

  /**
   * Moves the data stream to the given bit offset.
   *
   * @param n bit offset
   * @throws EOFException if the requested position is out of range
   */
  public void skipBits(long n) throws EOFException {
    currentStreams.origin.seekTo(n);
  }

  public void skipBytes(long n) throws EOFException {
    skipBits(n << 3);
  }

  public void readFully(byte[] target) throws IOException {
    readBytesRange(target, 0, target.length);
  }

  public char readChar() {
    return currentStreams.origin.readRawChar();
  }

  public short readShort() {
    return currentStreams.origin.readBitShort();
  }

  public short readRawShort() {
    return currentStreams.origin.readRawShort();
  }

  public CodePage readCodePage() {
    final short idx = currentStreams.origin.readRawShort();
    if (idx >= 0 && idx < codePages.length) {
      final CodePage codePage = codePages[idx];
      if (codePage != CodePage.UNDEFINED) {
        return codePage;
      }
    }
    // Fall back to the code page of the settings
    Debug.warn("Unknown DWG codepage constant %0! Using default codepage.", (int) idx);
    return document.getSettingsView().getCodePage();
  }

  /**
   * Sets the code page for the data and string streams
   * and for the header.
   *
   * @param c codepage
   */
  public void setCodePage(CodePage c) {
    currentStreams.origin.setFontMetadata(FontFormatType.of(c.getDecoder()));
    currentStreams.current.setFontMetadata(FontFormatType.of(c.getDecoder()));
    document.ensureHeader().setCodePage(c);
  }

  public int readSignedInt() {
    return currentStreams.origin.readBitLong();
  }

  public int readUnsignedInt() {
    return currentStreams.origin.readRawLong();
  }

  public long readRawLong() {
    return currentStreams.origin.readBitLongLong();
  }

  public long readBitLongValue() {
    return currentStreams.origin.readRawLongLong();
  }

  public double readDouble() {
    return currentStreams.origin.readBitDouble();
  }

  public double readRawDouble() {
    return currentStreams.origin.readRawDouble();
  }

  public ShapeData readVector2d() {
    return currentStreams.origin.readBitVector2D();
  }

  public ModelEvent readPoint2d() {
    return currentStreams.origin.readBitPoint2D();
  }

  public Vec3 readCoordinate() {
    return currentStreams.origin.readVector3D();
  }

  public Point2 readPoint3d() {
    return currentStreams.origin.readBitPoint3D();
  }

  public ShapeData readVector2dAlt() {
    return currentStreams.origin.readRawVector2D();
  }

  public ModelEvent readRawPoint2d() {
    return currentStreams.origin.readRawPoint2D();
  }

  public Point2 readRawPoint3d() {
    return currentStreams.origin.readRawPoint3D();
  }

  public int readBitSliceNamed(boolean minus) {
    return currentStreams.origin.readBitShortCount(minus);
  }

  public long readBitLongRaw() {
    return currentStreams.origin.readBitLongValue();
  }

  public Vec3 readCoordinateAlt() {
    return currentStreams.origin.readVector3DDefault();
  }

  public double readSpecialDouble() {
    return currentStreams.origin.readDoubleDefault();
  }

  /**
   * Reads a double which is stored relative to a default value.
   *
   * @param def default value
   * @return the double read
   */
  public double readDefaultDouble(double def) {
    return currentStreams.origin.readDoubleWithDefault(def);
  }

  /**
   * Reads a point whose coordinates are stored relative to a default point.
   *
   * @param def default point
   * @return the point read
   */
  public Point3 transformPoint3d(Point2 def) {
    return new Point3(readDefaultDouble(def.getX()), readDefaultDouble(def.getY()), readDefaultDouble(def.getZ()));
  }

  public BytePattern readSentinel() throws IOException {
    return currentStreams.origin.readSection();
  }

  /**
   * Seeks to a given position
   * @param position target position
   */
  public void seekTo(BitPosition position) throws EOFException {
    currentStreams.origin.seekToHandle(position);
  }

  public short readCompressedShort() {
    return currentStreams.origin.readModularShort();
  }

  /**
   * Reads a color.
   * @return the color
   */
  public Colour readColorValue() throws IOException {
    return currentStreams.origin.readColor(currentStreams.current);
  }

  /**
   * Reads an optional color value
   * @return the color read by the data stream
   * @throws IOException in case of I/O problems
   */
  public Colour readOptionalColor() throws IOException {
    return currentStreams.origin.readTrueColor(currentStreams.current);
  }

  /**
   * Reads a color with transparency
   * @return the color
   */
  public Colour readColorValueAlt() throws IOException {
    return currentStreams.origin.readEntityColor();
  }

  /**
   * Gets the current charset.
   * @return the charset of the data stream
   */
  public FontFormat readCharset() {
    return currentStreams.origin.getFontMetadata();
  }

  public String readCadString(boolean relax) throws IOException {
    return relax
           ? currentStreams.origin.readVariableText() :
           currentStreams.current.readVariableText();
  }

  public String readOptionalString(boolean relax) {
    return relax
           ? currentStreams.origin.readStringRaw() :
           currentStreams.current.readStringRaw();
  }

  public String readStringValue() throws IOException {
    return currentStreams.current.readTextValue();
  }

  /**
   * Reads a handle reference from the handle stream.
   * @param off reference handle for relative handles
   */
  public HandleRef getPositionAt(long off) throws IOException {
    return currentStreams.previous.readObjectAt(off);
  }

  public int readBitSlice(int n) {
    return currentStreams.origin.readBitsUnsigned(n);
  }

  public void expectSection(String name) {
    currentStreams.origin.setDebugLabel(name);
  }

  public void endSection() {
    currentStreams.origin.resetPosition();
  }

  /**
   * Marks a data range of the data stream.
   * @param off offset
   * @param size size
   */
  public void writeDataRange(BitPosition off, int size) throws EOFException {
    currentStreams.origin.readHandleTyped(off, size, ValueKind.Data);
  }

  public void openBlock(String panick) {
    warning(panick + " {");
    indent = indent + "  ";
  }

  @Override
  public void info(String se) {
    indent = indent.substring(2);
    warning("} // " + se);
  }

  @Override
  public void warning(String rtf) {
    final String[] pieces = rtf.split("\n");
    for (String piece : pieces) {
      debugLine(indent + piece);
    }
  }

  @Override
  public void logFormatted(String format, Object... arguments) {
    if (isDebugging()) {
      warning(String.format(format, arguments));
    }
  }

  @Override
  public void logWithCallback(String panick, MessageSource mss) {
    openBlock(panick);
    try {
      mss.accept(this);
    } finally {
      info(panick);
    }
  }

  public boolean isDebugging() {
    return debugOut != null;
  }

  /**
   * Writes a line to the debug output
   * @param gns line
   */
  public void debugLine(String gns) {
    if (debugOut != null) {
      debugOut.println(gns);
    }
  }

  public void debugBytes(String check, byte[] gns) {
    if (debugOut != null) {
      debugOut.print(check);
      debugOut.printf("[0:%d]:", gns.length - 1);
      for (byte b : gns) {
        debugOut.printf(" %02x", b);
      }
      debugOut.println();
    }
  }

  /**
   * Registers the cached settings of a block record
   * @param ref block record handle
   * @param settings cached settings
   */
  public void registerBlockRecord(long ref, StyleSettings settings) {
    if (blockRecordCache.containsKey(ref)) {
      Debug.error("Duplicate BLOCK_RECORD handle: %0", ref);
    }
    blockRecordCache.put(ref, settings);
    handleByBlock.put(settings.getDocument().getHandle(), ref);
  }

  /**
   * Removes the cached settings of the given block and writes them to it.
   * @param conno the block to fill
   */
  public void unregisterBlockRecord(Block conno) {
    final StyleSettings blb2 = blockRecordCache.remove(conno.getHandle().getValue());
    if (blb2 == null) {
      throw new CadRuntimeException("No cache for BLOCK " + conno.getHandle());
    }
    blb2.writeTo(conno);
  }

  /**
   * Queries the block record handle of the given record
   * @param record block record
   * @return the handle, or {@code 0} if unknown
   */
  public long getBlockHandle(BlockTableRecord record) {
    final Long handle = handleByBlock.get(record.getHandle());
    if (handle != null) {
      return handle;
    } else {
      return 0;
    }

  }

  /**
   * Returns whether the given handle is the end marker read from the header.
   * @param handle query
   * @return {@code true} if the given handle is end marker
   */
  public boolean isEndMarker(long handle) {
    return handle == endMarkerPosition.getHandle();
  }

  /** Entity collectors by owning block record handle. */
  private final Map<Long, EntityOrderer> entityCollectors = new HashMap<>();

  /**
   * Gets or creates the entity collector of the given block record.
   * @param ref block record handle
   * @return a buffering instance
   */
  private EntityOrderer getEntityCollector(final Long ref) {
    EntityOrderer col = entityCollectors.get(ref);
    if (col == null) {
      col = isR2004OrLater()
            ?
            new SequencedEntityOrder() :
            new UnorderedEntityOrder();
      entityCollectors.put(ref, col);
    }
    return col;
  }

  /**
   * Adds an entity range.
   * @param rec target
   * @param layoutBlock owning block record handle
   * @param from first entity, ignored if equal to {@code layoutBlock}
   * @param to last entity
   */
  public void addEntityRange(PropertySink rec, Long layoutBlock, long from, long to) {
    if (from == layoutBlock) {
      from = 0;
    }
    getEntityCollector(layoutBlock).addRanged(rec, from, to);
  }

  /**
   * Adds first and last entity.
   * @param layoutBlock owning block record handle
   * @param from first entity
   * @param to last entity
   */
  public void addEntityPositions(Long layoutBlock, HandleRef from, HandleRef to) {
    getEntityCollector(layoutBlock).setRange(from, to);
  }

  /**
   * Adds a list of entities.
   * @param layoutBlock owning block record handle
   * @param positions the entity handles
   */
  public void addEntityPositionList(Long layoutBlock, Collection<HandleRef> positions) {
    getEntityCollector(layoutBlock).setSequence(positions);
  }

  /**
   * Adds an entity.
   * @param rec entity
   * @param layoutBlock owning block record handle
   */
  public void addEntityRef(PropertySink rec, Long layoutBlock) {
    getEntityCollector(layoutBlock).add(rec);
  }

  /**
   * Flushes all entity collectors, model space and paper space first.
   */
  private void flushCollectors() {
    if (modelSpaceBlock != null) {
      final EntityOrderer model = entityCollectors.remove(modelSpaceBlock.getValue());
      if (model != null) {
        model.process();
      }
    }
    if (paperSpaceBlock != null) {
      final EntityOrderer paper = entityCollectors.remove(paperSpaceBlock.getValue());
      if (paper != null) {
        paper.process();
      }
    }

    // Handle other layouts
    for (EntityOrderer col : entityCollectors.values()) {
      col.process();
    }
  }

  /**
   * Sorts entities by following their links.
   * @param original entities
   * @param from first entity handle, may be {@code null}
   * @param to last entity handle, may be {@code null}
   * @return sorted entities, or the original list if they are already in order or sorting fails
   */
  static Collection<EntityEntry> sortEntities(List<EntityEntry> original,
                                              Long from, Long to) {
    if (original.size() <= 1) {
      return original;
    }

    final SortedMap<Long, Integer> entryMap = new TreeMap<>();

    Collections.sort(original);

    boolean originalOk = from != null && from != original.get(0).sink.getLongValue()
                         ||
                         to != null && to != original.get(original.size() - 1).sink.getLongValue()
                         ?
                         false :
                         true;

    Long prevNext = null;
    Long prevHandle = null;
    int idx = 0;

    for (EntityEntry ref : original) {
      // Check whether the links match the sorted order
      if (originalOk) {
        originalOk = prevNext != null && prevNext != ref.sink.getLongValue()
                     || ref.start != null && !ref.start.equals(prevHandle) ? false : true;
      }
      prevHandle = ref.sink.getLongValue();
      prevNext = ref.end;
      entryMap.put(prevHandle, idx++);
    }
    if (originalOk) {
      return original;
    }

    // Find start of chain: follow the predecessors.
    if (from == null) {
      EntityEntry ref = original.get(0);
      EntityEntry prev;
      int blockPos = 0;
      do {
        prev = ref;
        if (ref.start == null) {
          ref = --blockPos >= 0 ? original.get(blockPos) : null;
        } else {
          final Integer posHandle = entryMap.get(ref.start);
          if (posHandle != null) {
            blockPos = posHandle;
            ref = original.get(blockPos);
          } else {
            ref = null;
          }
        }
      } while (ref != null);

      from = prev.sink.getLongValue();
    } else {
      if (!entryMap.containsKey(from)) {
        // Use the successor
        final SortedMap<Long, Integer> successors = entryMap.tailMap(from);
        if (successors.isEmpty()) {
          Debug.error("Cannot locate first entity or successor in registered handles!");
          return original;
        }
        from = successors.firstKey();
      }
    }

    // Collect sorted entities
    final List<EntityEntry> out = new ArrayList<>(original.size());
    Long handle = from;

    while (!entryMap.isEmpty() && handle != null) {
      final Integer pos = entryMap.remove(handle);
      final EntityEntry src = pos != null ? original.get(pos) : null;
      if (src != null) {
        out.add(src);
      } else {
        break;
      }

      if (src.end == null) {
        // No link: use the next entity in handle order
        final int nextPos = pos + 1;
        if (nextPos < original.size()) {
          final EntityEntry nextRef = original.get(nextPos);
          handle = nextRef.sink.getLongValue();
        } else {
          handle = null;
        }
      } else if (entryMap.containsKey(src.end)) {
        // Found immediate successor
        handle = src.end;
      } else {
        final SortedMap<Long, Integer> successors = entryMap.tailMap(src.end);
        if (successors.isEmpty()) {
          handle = null;
        } else {
          handle = successors.firstKey();
        }
      }
    }

    if (!entryMap.isEmpty()) {
      if (!out.isEmpty()) {
        Debug.error("Cannot sort entities: open end (not found: %0)!", out.get(out.size() - 1).end);
      }
      return original;
    } else {
      return out;
    }
  }

  public ObjectDataReader createObjectView(long mapEntry) {
    return new StreamReaderAdapter(this, mapEntry);
  }
}
