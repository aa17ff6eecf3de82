package de.torrino.ac.io.dwg;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcReporter;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.AcSummaryInfo;
import de.torrino.ac.AcVersion;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.SummaryInfo;
import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcClass;
import de.torrino.ac.db.AcClasses;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.db.AcDimAssoc;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcDsData;
import de.torrino.ac.db.AcEvalGraph;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcGroup;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLayout;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLeaderStyle;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMLineStyle;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.AcUCS;
import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.ac.db.AngularUnits;
import de.torrino.ac.db.ArcSymbolDisplay;
import de.torrino.ac.db.Associativity;
import de.torrino.ac.db.AttributeVisibility;
import de.torrino.ac.db.BlockUnits;
import de.torrino.ac.db.CapabilityFlags;
import de.torrino.ac.db.CoordinateDisplay;
import de.torrino.ac.db.DeleteTemporaryObjectsBehavior;
import de.torrino.ac.db.DimensionOverflowHandling;
import de.torrino.ac.db.DimensionStyleAccess;
import de.torrino.ac.db.DimensionTextMovementRules;
import de.torrino.ac.db.DimensionTextPlacement;
import de.torrino.ac.db.DragMode;
import de.torrino.ac.db.EntitySortingFlags;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.FractionFormat;
import de.torrino.ac.db.HorizontalDimensionTextPosition;
import de.torrino.ac.db.JoinStyle;
import de.torrino.ac.db.LineCaps;
import de.torrino.ac.db.LinePattern;
import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.LinearUnitsDisplay;
import de.torrino.ac.db.LinearZeroHandling;
import de.torrino.ac.db.MissingSeverity;
import de.torrino.ac.db.MultiLineJustification;
import de.torrino.ac.db.ObjectSnapFlags;
import de.torrino.ac.db.PickStyleFlags;
import de.torrino.ac.db.PlotStyleAssignment;
import de.torrino.ac.db.PlotStyleMode;
import de.torrino.ac.db.PointDisplay;
import de.torrino.ac.db.PrivacyLeakFlags;
import de.torrino.ac.db.ProxyGraphicsMode;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.db.ShadingBehavior;
import de.torrino.ac.db.SmoothingType;
import de.torrino.ac.db.TextBackgroundFillMode;
import de.torrino.ac.db.TextDirection;
import de.torrino.ac.db.UnitMode;
import de.torrino.ac.db.VerticalToleranceJustification;
import de.torrino.ac.db.ZeroHandlingFlags;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.HandleResolver;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.ac.io.dwg.ds.DataStorageReader;
import de.torrino.ac.io.dwg.internal.DwgBridge;
import de.torrino.ac.io.dwg.readers.DwgFileObjectReader;
import de.torrino.ac.io.dwg.readers.EntityAccessor;
import de.torrino.ac.io.dwg.readers.ObjectInfo;
import de.torrino.ac.io.dwg.readers.ReadHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.EnumBitMask;
import de.torrino.generics.Primitives;
import de.torrino.util.Utility;
import de.torrino.util.ac.JulianDate;
import de.torrino.util.ac.Sentinel;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Reader class for DWG files.
 *
 * @see #main
 */
public class DwgReader implements Dumper
{
    /**
     * The date of the last make
     */
    public static final String RELEASE_DATE = "2020-09-17 17:39";

    /**
     * System parameter dwg.allow.newer, read once at class load.
     */
    private static final boolean ALLOW_TOO_NEW = Utility.getBooleanParameter("dwg.allow.newer", false);

    /**
     * System parameter dwg.preview.dump, which writes unknown preview blocks to files in the
     * working directory.
     */
    private static final boolean UNKNOWN_PREVIEW_DUMP = Utility.getBooleanParameter("dwg.preview.dump", false);

    static
    {
        // Registers the resource bundle used to resolve the I18N tags below.
        I18n.addAppResourceBase("de.torrino.ac.io.dwg.DwgResourceBundle");
    }

    /**
     * Filename filter for DWG files.
     */
    public static final FilenameFilter DWG_FILENAME_FILTER = (dir, name) -> name.toLowerCase().endsWith(".dwg");

    // Indexed by the DWG code page number
    private static final AcCodePage[] DWG_CODE_PAGES = new AcCodePage[]
            {
                    AcCodePage.CODEPAGE_UNSET,
                    AcCodePage.CODEPAGE_ASCII,
                    AcCodePage.CODEPAGE_ISO_1,
                    AcCodePage.CODEPAGE_ISO_2,
                    AcCodePage.CODEPAGE_ISO_3,
                    AcCodePage.CODEPAGE_ISO_4,
                    AcCodePage.CODEPAGE_ISO_5,
                    AcCodePage.CODEPAGE_ISO_6,
                    AcCodePage.CODEPAGE_ISO_7,
                    AcCodePage.CODEPAGE_ISO_8,
                    AcCodePage.CODEPAGE_ISO_9,
                    AcCodePage.CODEPAGE_DOS437,
                    AcCodePage.CODEPAGE_DOS850,
                    AcCodePage.CODEPAGE_DOS852,
                    AcCodePage.CODEPAGE_DOS855,
                    AcCodePage.CODEPAGE_DOS857,
                    AcCodePage.CODEPAGE_DOS860,
                    AcCodePage.CODEPAGE_DOS861,
                    AcCodePage.CODEPAGE_DOS863,
                    AcCodePage.CODEPAGE_DOS864,
                    AcCodePage.CODEPAGE_DOS865,
                    AcCodePage.CODEPAGE_DOS869,
                    AcCodePage.CODEPAGE_SJIS,
                    AcCodePage.CODEPAGE_MAC,
                    AcCodePage.CODEPAGE_BIG5,
                    AcCodePage.CODEPAGE_ANSI_949,
                    AcCodePage.CODEPAGE_ANSI_1361,
                    AcCodePage.CODEPAGE_DOS866,
                    AcCodePage.CODEPAGE_ANSI_1250,
                    AcCodePage.CODEPAGE_ANSI_1251,
                    AcCodePage.CODEPAGE_ANSI_1252,
                    AcCodePage.CODEPAGE_ANSI_936,
                    AcCodePage.CODEPAGE_ANSI_1253,
                    AcCodePage.CODEPAGE_ANSI_1254,
                    AcCodePage.CODEPAGE_ANSI_1255,
                    AcCodePage.CODEPAGE_ANSI_1256,
                    AcCodePage.CODEPAGE_ANSI_1257,
                    AcCodePage.CODEPAGE_ANSI_874,
                    AcCodePage.CODEPAGE_ANSI_932,
                    AcCodePage.CODEPAGE_ANSI_936,
                    AcCodePage.CODEPAGE_ANSI_949,
                    AcCodePage.CODEPAGE_ANSI_950,
                    AcCodePage.CODEPAGE_ANSI_1361,
                    AcCodePage.CODEPAGE_UTF_16,
                    AcCodePage.CODEPAGE_ANSI_1258,
            };

    /**
     * Length of the file header that checkFile reads; every reader starts counting after it.
     */
    static final int ACAD_VERSION_BYTES = 12;
    /**
     * Size of the check mark, in bytes
     */
    public static final int CHECK_MARK_SIZE = 12;

    /**
     * File position directly after the version bytes
     */
    public static final DwgFilePosition AFTER_VERSION = new DwgFilePosition(ACAD_VERSION_BYTES, 0);

    /**
     * dwg.debug turns on logging of every stream read.
     */
    static final boolean DEBUG = Utility.getBooleanParameter("dwg.debug", false);
    /**
     * dwg.debug.stdout keeps the log on stdout even when a path is known.
     */
    static final boolean DEBUG_STDOUT = Utility.getBooleanParameter("dwg.debug.stdout", false);
    /**
     * dwg.debug.pos uses the position-tracking log wrapper.
     */
    static final boolean DEBUG_POSITION = Utility.getBooleanParameter("dwg.debug.pos", false);

    // I18n tags

    static final String I18N_TAG_NO_DWG = "err!noDwg";
    static final String I18N_TAG_TOO_OLD = "err!DwgTooOld";
    static final String I18N_TAG_UNKNOWN_VERSION = "err!UnknownVersion";
    static final String I18N_TAG_FUTURE_VERSION = "err!FutureVersion";
    static final String I18N_TAG_IO_ERROR = "err!IO";
    static final String I18N_TAG_NOT_YET_SUPPORTED = "err!Unsupported";
    static final String I18N_TAG_EARLY_ERROR = "err!Early";
    /**
     * Warning for an incorrect handle reference.
     */
    public static final String I18N_TAG_WARN_WRONG_HANDLE = "warn!Handle";
    /**
     * Warning for an object skipped after a read error.
     */
    public static final String I18N_TAG_SKIPPED = "warn!Skipped";
    static final String I18N_TAG_STATUS_VERSION = "msg:version";
    static final String I18N_TAG_STATUS_NUM_OBJECTS = "msg:#objects";
    static final String I18N_TAG_HEADER_SYNC = "err!HeaderSync";

    /**
     * The default settings for DWG reading.
     */
    public static final DefaultAcSettings SETTINGS = DefaultAcSettings.WRITE_BACK_SETTINGS;

    // Variables
    
    private ReaderTriple triple;

    /**
     * Holds the outer triples while nested objects are read; see pushStream.
     */
    private final Stack<ReaderTriple> tripleStack = new Stack<>();

    /**
     * The ACAD version of the read DWG file.
     */
    private AcVersion acadVersion;

    /**
     * The maintenance version of the read DWG file.
     */
    private int maintenanceVersion;

    /**
     * Set once per file in initFromVersion.
     */
    private boolean r13R14;
    private boolean r2000AndNewer;
    private boolean r2004AndNewer;
    private boolean r2007AndNewer;
    private boolean r2010AndNewer;
    private boolean r2013AndNewer;
    private boolean r2018AndNewer;

    /**
     * The drawing filled by this reader.
     */
    private Drawing drawing;
    /**
     * Created in initFromVersion from the drawing, and the factory methods delegate to it.
     */
    private DwgBridge dwgBridge;

    private AcHandle modelSpaceHandle;
    private AcHandle paperSpaceHandle;
    
    /**
     * Map to resolve object handles
     */
    private final Map<Long, AcHandle> handleMap = new HashMap<>();

    /**
     * Map which resolves handle references.
     *
     * @see #handleMap
     */
    private final Map<Long, Collection<HandleResolver>> handleResolver = new HashMap<>();

    /**
     * List of runnables to run after all data is read.
     */
    private final LinkedList<Runnable> lateRunners = new LinkedList<>();
    
    /**
     * Keyed by BLOCK handle value; initBlock removes entries.
     */
    private final Map<Long, BlockCache> blockCacheByHandleMap = new HashMap<>();
    /**
     * Maps a BLOCK_RECORD handle to its BLOCK handle value.
     */
    private final Map<AcHandle, Long> blockByBlockRecordMap = new HashMap<>();

    /**
     * Maps class numbers to class records
     */
    @NotNull
    private final Map<Short, AcClass> classMap = new HashMap<>();

    /**
     * Handles already warned about by showHandleReferenceWarning.
     */
    @NotNull
    private final Set<AcHandle> mismatchedHandles = new HashSet<>();

    /**
     * Logging stream.
     */
    @Nullable
    private PrintStream out;

    /**
     * Flags for the reader
     */
    @NotNull
    private EnumBitMask<DwgReaderFlags> readerFlags = DwgReaderFlags.UNSET;
    /**
     * The root dictionary handle
     */
    private DwgHandle rootDictionaryHandle;

    /**
     * Map which stores, for each objects owner, information
     * about ordering of its entities.
     */
    private final Map<Long, EntityOrderingInfo> entitySequenceMap = new HashMap<>();

    /**
     * Current error handler
     */
    @Nullable
    private ReadErrorHandler readErrorHandler;

    /**
     * Sorts preview image blocks by their start offset.
     */
    private static final Comparator<int[]> BLOCK_SORTER = Comparator.comparingInt(area -> area[1]);

    /**
     * Current indentation of dump output.
     */
    private String dumpIndent = "";

    // Getters

    /**
     * Gets the ACAD class behind a single id code.
     *
     * @param classNumber the class number
     * @return the corresponding ACAD class or <code>null</code> when the number is unknown.
     */
    @Nullable
    public AcClass getAcClassFor(short classNumber)
    {
        return classMap.get(classNumber);
    }

    /**
     * Gets the ACAD version shortcut (version and maintenance version).
     *
     * @return the version shortcut
     */
    public String getVersionShortcut()
    {
        return String.format("%s.%s", acadVersion, maintenanceVersion);
    }

    // Constructors

    /**
     * Constructs a new DWG file reader, starting at the document start.
     *
     * @param is       the input stream
     * @param settings the ACAD settings
     * @param reporter the report dispatcher
     * @param path     the path of the read file, used as base for the debug log file.
     *                 May be <code>null</code>.
     * @throws AcException in case of an internal error
     * @throws IOException in case of errors reading from the stream
     */
    public DwgReader(@NotNull InputStream is, @NotNull AcSettings settings, @Nullable AcReporter reporter, @Nullable String path) throws AcException, IOException
    {
        this(null, is, settings, reporter, path);
    }

    /**
     * Constructs a new DWG file reader, starting at the document start.
     *
     * @param parent   the (optional) parent drawing
     * @param is       the input stream
     * @param settings the ACAD settings
     * @param reporter the report dispatcher
     * @param path     the path of the read file, used as base for the debug log file.
     *                 May be <code>null</code>.
     * @throws AcException in case of an internal error
     * @throws IOException in case of errors reading from the stream
     */
    public DwgReader(@Nullable Drawing parent, @NotNull InputStream is, @NotNull AcSettings settings, @Nullable AcReporter reporter, @Nullable String path) throws AcException, IOException
    {
        this(parent, is, null, settings, reporter, path);
    }

    /**
     * Constructs a new DWG file reader, starting at the document start.
     *
     * @param parent   the (optional) parent drawing
     * @param is       the input stream
     * @param location the location information about the input stream. May be <code>null</code>.
     * @param settings the ACAD settings
     * @param reporter the report dispatcher
     * @param path     the path of the read file, used as base for the debug log file.
     *                 May be <code>null</code>.
     * @throws AcException in case of an internal error
     * @throws IOException in case of errors reading from the stream
     */
    public DwgReader(@Nullable Drawing parent,
                     @NotNull InputStream is,
                     @Nullable LocationInfo location,
                     @NotNull AcSettings settings,
                     @Nullable AcReporter reporter,
                     @Nullable String path) throws AcException, IOException
    {
        initFromVersion(parent, is, location, settings, reporter, path, checkFile(is));
    }
    
    /**
     * Constructor for test cases.
     */
    private DwgReader(int majorVersion, int minorVersion, @NotNull ByteBuffer buffer) throws AcException, IOException
    {
        // Skips checkFile and uses the version given by the caller.
        try (InputStream is = new ByteArrayInputStream(buffer.array()))
        {
            initFromVersion(null, is, null, SETTINGS, null, null, Pair.createPair(majorVersion, minorVersion));
        }
    }

    /**
     * Sets up an {@link DwgReader} if the version is already known.
     *
     * @param parent           the (optional) parent drawing
     * @param is               the input stream
     * @param location         the location information about the input stream. May be <code>null</code>.
     * @param settings         the ACAD settings
     * @param reporter         the report dispatcher
     * @param path             the path of the read file, used as base for the debug log file.
     *                         May be <code>null</code>.
     * @param versionAndMinver the previously checked version and minor version, or <code>null</code>.
     * @throws AcException in case of an internal error
     * @throws IOException in case of errors reading from the stream
     */
    private void initFromVersion(@Nullable Drawing parent,
                                 @NotNull InputStream is,
                                 @Nullable LocationInfo location,
                                 @NotNull AcSettings settings,
                                 @Nullable AcReporter reporter,
                                 @Nullable String path,
                                 @Nullable Pair<Integer> versionAndMinver) throws AcException, IOException
    {
        Debug.message("initFromVersion(parent=%0,\n" +
                "                is,\n" +
                "+                location=%1," +
                "                settings=%2," +
                "                reporter," +
                "                path=%3" +
                "                version=%4)", parent, location, settings, path, versionAndMinver);

        if (versionAndMinver == null) throw new AcException(I18N_TAG_NO_DWG);
        int inputVersion = versionAndMinver.first;
        maintenanceVersion = versionAndMinver.second;

        // 1012 is the lowest accepted version number; smaller ones are rejected before any lookup.
        if (inputVersion < 1012) throw new AcException(I18N_TAG_TOO_OLD, inputVersion);

        final AcVersion version = AcVersion.getVersion(inputVersion);
        if (version == null)
        {
            throw new AcException(I18N_TAG_UNKNOWN_VERSION, inputVersion);
        }
        acadVersion = version;

        // With dwg.allow.newer set, versions flagged as too new are read instead of rejected.
        if (!ALLOW_TOO_NEW && acadVersion.isTooNew()) throw new AcException(I18N_TAG_FUTURE_VERSION, inputVersion);

        // The version flags are fixed here once and never change for this reader.
        r13R14 = acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14);
        r2000AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2000);
        r2004AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2004);
        r2007AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2007);
        r2010AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010);
        r2013AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
        r2018AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2018);

        // Position counting starts after the 12 bytes that checkFile already consumed.
        PositionableInputStream pis = DwgUtility.makePositionableStream(is, ACAD_VERSION_BYTES);

        DwgBitStreamReader reader;

        // Bit stream readers are chosen by the raw version number, independently of
        // createVersionReader, which uses AcVersion.
        if (inputVersion <= 1014)
        {
            // R13 and R14
            reader = new DwgBitStreamReaderR13(pis, ACAD_VERSION_BYTES);
        }
        else if (inputVersion <= 1015)
        {
            // 2000
            reader = new DwgBitStreamReader2000(pis, ACAD_VERSION_BYTES);
        }
        else if (inputVersion <= 1018)
        {
            // 2004
            reader = new DwgBitStreamReader2004(pis, ACAD_VERSION_BYTES);
        }
        else if (inputVersion <= 1021)
        {
            // 2007
            reader = new DwgBitStreamReader2007(pis, ACAD_VERSION_BYTES);
        }
        else
        {
            // 2010 and newer
            reader = new DwgBitStreamReader2010(pis, ACAD_VERSION_BYTES);
        }

        // Create an io logger, if enabled

        if (DEBUG)
        {
            this.out = System.out;
            // Logging goes to stdout unless a path is known and dwg.debug.stdout is off. If the
            // log file cannot be opened, stdout is kept.
            if (!DEBUG_STDOUT && path != null)
            {
                String logPath = path + ".log";
                try
                {
                    this.out = new PrintStream(new FileOutputStream(logPath), true);
                }
                catch (FileNotFoundException e)
                {
                    Debug.warn(e);
                }
            }
            // The main stream is wrapped at nesting level 0.
            reader = DEBUG_POSITION ? new DwgBitStreamReaderLogPositionWrapper(out, reader, 0) : new DwgBitStreamReaderLogWrapper(out, reader, 0);
            log(getVersionShortcut());
        }
        else
        {
            this.out = null;
        }

        triple = new ReaderTriple(reader);

        this.drawing = Drawing.createForDwgReading(parent, location, acadVersion, reporter, settings);
        this.drawing.setLocation(location);

        // Report the version
        this.drawing.showStatusRes(I18N_TAG_STATUS_VERSION, acadVersion, versionAndMinver.second, acadVersion.getAutocadRelease());

        // Remember current handle and block handles
        AcBlockRecord b = this.drawing.getBlockRecord("*Model_Space");
        // A new drawing always has both space block records, and their handles are renumbered to
        // the file's values in readHeader.
        assert b != null;
        this.modelSpaceHandle = b.getHandle();
        b = this.drawing.getBlockRecord("*Paper_Space");
        assert b != null;
        this.paperSpaceHandle = b.getHandle();
        this.dwgBridge = this.drawing.createDwgBridge();
    }

    // Simple getters

    /**
     * Gets the set of reader flags.
     *
     * @return the reader flags.
     */
    @NotNull
    public EnumBitMask<DwgReaderFlags> getReaderFlags()
    {
        return readerFlags;
    }

    /**
     * Sets the reader flags.
     *
     * @param readerFlags the new reader flags
     */
    public void setReaderFlags(@NotNull EnumBitMask<DwgReaderFlags> readerFlags)
    {
        this.readerFlags = readerFlags;
    }

    /**
     * Gets the current error handler
     *
     * @return the handler. May be <code>null</code>.
     */
    @Nullable
    public ReadErrorHandler getReadErrorHandler()
    {
        return readErrorHandler;
    }

    /**
     * Sets the error handler
     *
     * @param readErrorHandler the handler to set. May be <code>null</code>.
     */
    public void setReadErrorHandler(@Nullable ReadErrorHandler readErrorHandler)
    {
        this.readErrorHandler = readErrorHandler;
    }

    /**
     * Pushes the old object streams to the stack and opens
     * the new main stream to read an object from.
     * When logging, the new stream is wrapped with the stack depth as nesting level.
     *
     * @param dwgBitStreamReader the stream to read the object from
     */
    public void pushStream(@NotNull DwgBitStreamReader dwgBitStreamReader)
    {
        // Every push must be matched by popStream. The new triple starts with its handle and text
        // streams equal to its data stream, and when logging its nesting level is the stack depth
        // after the push.
        tripleStack.push(triple);
        if (out != null)
        {
            // Wrap for logging
            triple = new ReaderTriple(DEBUG_POSITION ? new DwgBitStreamReaderLogPositionWrapper(out, dwgBitStreamReader, tripleStack.size()) :
                    new DwgBitStreamReaderLogWrapper(out, dwgBitStreamReader, tripleStack.size()));
        }
        else
        {
            // No debug printing
            triple = new ReaderTriple(dwgBitStreamReader);
        }
    }

    /**
     * Restores the old object streams from the stack.
     */
    public void popStream()
    {
        // Popping without a matching push is an internal error.
        if (tripleStack.isEmpty()) throw new AcInternalException("Empty triple stack!");
        triple = tripleStack.pop();
    }

    /**
     * Gets the ACAD version.
     *
     * @return the ACAD version
     */
    @NotNull
    public AcVersion getAcadVersion()
    {
        return acadVersion;
    }

    /**
     * Tells whether the version is R13 or R14.
     *
     * @return <code>true</code> when the version is within R13 or R14
     */
    public boolean isR13R14()
    {
        return r13R14;
    }

    /**
     * Tells whether the reader is for ACAD 2000 or newer.
     *
     * @return <code>true</code> for files written by ACAD 2000 or newer
     */
    public boolean isR2000AndNewer()
    {
        return r2000AndNewer;
    }

    /**
     * Tells whether the reader is for ACAD 2004 or newer.
     *
     * @return <code>true</code> for files written by ACAD 2004 or newer
     */
    public boolean isR2004AndNewer()
    {
        return r2004AndNewer;
    }

    /**
     * Tells whether the reader is for ACAD 2007 or newer.
     *
     * @return <code>true</code> for files written by ACAD 2007 or newer
     */
    public boolean isR2007AndNewer()
    {
        return r2007AndNewer;
    }

    /**
     * Tells whether the reader is for ACAD 2010 or newer.
     *
     * @return <code>true</code> for files written by ACAD 2010 or newer
     */
    public boolean isR2010AndNewer()
    {
        return r2010AndNewer;
    }

    /**
     * Tells whether the reader is for ACAD 2013 or newer.
     *
     * @return <code>true</code> for files written by ACAD 2013 or newer
     */
    public boolean isR2013AndNewer()
    {
        return r2013AndNewer;
    }

    /**
     * Tells whether the reader is for ACAD 2018 or newer.
     *
     * @return <code>true</code> for files written by ACAD 2018 or newer
     */
    public boolean isR2018AndNewer()
    {
        return r2018AndNewer;
    }

    /**
     * Gets the maintenance version.
     *
     * @return the maintenance version
     */
    public int getMaintenanceVersion()
    {
        return maintenanceVersion;
    }

    /**
     * Gets the drawing.
     *
     * @return the drawing
     */
    @NotNull
    public Drawing getDrawing()
    {
        return this.drawing;
    }

    /**
     * Gets the handle of the model space block record.
     *
     * @return the model space handle
     */
    @NotNull
    public AcHandle getModelSpaceHandle()
    {
        return modelSpaceHandle;
    }

    /**
     * Gets the handle of the paper space block record.
     *
     * @return the paper space handle
     */
    @NotNull
    public AcHandle getPaperSpaceHandle()
    {
        return paperSpaceHandle;
    }

    /**
     * Returns null until the value has passed through resolveHandle.
     */
    public @Nullable AcHandle getHandle(long value) {
        return this.handleMap.get(value);
    }

    // Object factories

    /**
     * Creates a new {@link AcBlockRecord} structure.
     *
     * @param name the name of the new block record
     * @return the new block record
     */
    public AcBlockRecord createBlockRecord(@NotNull String name)
    {
        return dwgBridge.createBlockRecord(name);
    }

    /**
     * Creates a block for a given block record.
     *
     * @param blockRecord the block record
     * @return the created block
     */
    @NotNull
    public AcBlock createBlock(@NotNull AcBlockRecord blockRecord)
    {
        return dwgBridge.createBlock(blockRecord);
    }

    @NotNull
    public AcEvalGraph.Node createEvalGraphNode(@NotNull AcEvalGraph graph, int type, int flags)
    {
        return dwgBridge.createEvalGraphNode(graph, type, flags);
    }

    public void updateEvalGraphNode(@NotNull AcEvalGraph.Node node, int id, int pathCount, int outputPort, int pathFlags)
    {
        dwgBridge.updateEvalGraphNode(node, id, pathCount, outputPort, pathFlags);
    }

    @NotNull
    public AcEvalGraph.Edge createEvalGraphEdge(@NotNull AcEvalGraph graph, int evalExprIndex, int conditionalFlag, int par3, int par4,
                                                int sourceId, int sourcePort, int destinationId, int destinationPort)
    {
        return dwgBridge.createEvalGraphEdge(graph, evalExprIndex, conditionalFlag, par3, par4, sourceId, sourcePort, destinationId, destinationPort);
    }

    @NotNull
    public AcAttributeDefinition createAttDef()
    {
        return dwgBridge.createAttDef();
    }

    @NotNull
    public AcAttribute createAttrib()
    {
        return dwgBridge.createAttrib();
    }

    @NotNull
    public AcShape createShape()
    {
        return dwgBridge.createShape();
    }

    @NotNull
    public AcLayout createLayout()
    {
        return dwgBridge.createLayout();
    }

    @NotNull
    public AcMLine createMultiLine()
    {
        return dwgBridge.createMultiLine();
    }

    @NotNull
    public AcGroup createGroup()
    {
        return dwgBridge.createGroup();
    }

    public AcTable createAcadTable()
    {
        return dwgBridge.createAcadTable();
    }

    @NotNull
    public AcDbColor createDbColor()
    {
        return dwgBridge.createDbColor();
    }

    @NotNull
    public AcDimAssoc createDimAssoc()
    {
        return dwgBridge.createDimAssoc();
    }

    @NotNull
    public AcOleFrame createOleFrame()
    {
        return dwgBridge.createOleFrame();
    }

    @NotNull
    public AcOle2Frame createOle2Frame()
    {
        return dwgBridge.createOle2Frame();
    }

    public void setOleData(@NotNull AcOleBase<?> owner, short objectIndex, @NotNull byte[] data)
    {
        dwgBridge.setOleData(owner, objectIndex, data);
    }

    @NotNull
    public AcImageDef createImageDef()
    {
        return dwgBridge.createImageDef();
    }

    public void setTypeFlags(@NotNull AcPolyline<?, ?, ?> polyLine, @NotNull EnumBitMask<AcPolyline.TypeFlags> typeFlags)
    {
        dwgBridge.setTypeFlags(polyLine, typeFlags);
    }

    public void setTypeFlags(@NotNull AcVertex<?, ?> vertex, @NotNull EnumBitMask<AcVertex.TypeFlags> typeFlags)
    {
        dwgBridge.setTypeFlags(vertex, typeFlags);
    }

    @NotNull
    public AcPolyline2D.Vertex createPolyline2DVertex()
    {
        return dwgBridge.createPolyline2DVertex();
    }

    @NotNull
    public AcPolyline3D.Vertex createPolyline3DVertex()
    {
        return dwgBridge.createPolyline3DVertex();
    }

    @NotNull
    public AcPolyMesh.Vertex createPolyMeshVertex()
    {
        return dwgBridge.createPolyMeshVertex();
    }

    @NotNull
    public AcPolyFaceMesh.Vertex createPolyFaceMeshVertex()
    {
        return dwgBridge.createPolyFaceMeshVertex();
    }

    @NotNull
    public AcPolyFaceMesh.Face createPolyFaceMeshFace()
    {
        return dwgBridge.createPolyFaceMeshFace();
    }

    public void setDimAssocDimension(@NotNull AcDimAssoc assoc, @NotNull AcHandle dimension)
    {
        dwgBridge.setDimAssocDimension(assoc, dimension);
    }

    @NotNull
    public AcSortentsTable createSortEntsTable()
    {
        return dwgBridge.createSortEntsTable();
    }

    @NotNull
    public AcMaterial createMaterial()
    {
        return dwgBridge.createMaterial();
    }

    @NotNull
    public AcVisualStyle createVisualStyle()
    {
        return dwgBridge.createVisualStyle();
    }

    @NotNull
    public AcPlotSettings createPlotSettings()
    {
        return dwgBridge.createPlotSettings();
    }

    @NotNull
    public AcMLeader createMultiLeader()
    {
        return dwgBridge.createMultiLeader();
    }

    @NotNull
    public AcMLeaderStyle createMultiLeaderStyle()
    {
        return dwgBridge.createMultiLeaderStyle();
    }

    public void setSortEntsOwner(@NotNull AcSortentsTable table, @NotNull AcBlockRecord blockRecord)
    {
        dwgBridge.setOwnerBlockRecord(table, blockRecord);
    }

    public void renumberHandle(@NotNull AcHandle object, long value)
    {
        dwgBridge.renumberHandle(object, value);
    }

    public void addPersitentReactor(@NotNull AcHandledObject<?> object, @NotNull AcHandle reactor)
    {
        dwgBridge.addPersistentReactor(object, reactor);
    }

    /**
     * Initializes a viewport from its EED data.
     *
     * @param view the viewport to initialize
     * @return the result of the initialization
     */
    public boolean initViewportFromEED(@NotNull AcViewport view)
    {
        return dwgBridge.initViewport(view);
    }

    @NotNull
    public AcDsData createAcDsDataSection()
    {
        return dwgBridge.createAcDsDataSection();
    }

    // Static reading methods

    /**
     * Checks whether the given input stream contains DWG data.
     *
     * @return the file version as {@link Pair}<{@link Integer}> or <code>null</code> when the input stream contains no DWG data.
     */
    @Nullable
    public static Pair<Integer> checkFile(@NotNull InputStream is)
    {
        final byte[] fileHeader = new byte[ACAD_VERSION_BYTES];
        try
        {
            // InputStream.read may deliver fewer bytes than requested even when more follow; any
            // short read is treated here as not DWG.
            if (is.read(fileHeader) < fileHeader.length) return null;
            // Only the first six bytes form the version text. Example: "AC1015" gives major 1015.
            final String versionString = new String(fileHeader, 0, 6, "ascii");
            if (!versionString.startsWith("AC")) return null;
            try
            {
                final int major, minor;
                int dot = versionString.indexOf('.');
                if (dot > 0)
                {
                    major = Integer.parseInt(versionString.substring(2, dot));
                    minor = Integer.parseInt(versionString.substring(dot + 1));
                }
                else
                {
                    major = Integer.parseInt(versionString.substring(2));
                    // Without a dot, the minor value is the unsigned last header byte, which is
                    // used as the maintenance version.
                    minor = Primitives.unsigned(fileHeader[11]);
                }
                return Pair.createPair(major, minor);
            }
            catch (NumberFormatException e)
            {
                // Version text that is not numeric also counts as not DWG.
                Debug.error(e);
                return null;
            }
        }
        catch (IOException e)
        {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Checks whether the given input file contains DWG data.
     *
     * @return the file version as {@link Pair}<{@link Integer}> or <code>null</code> when the input stream contains no DWG data.
     */
    @Nullable
    public static Pair<Integer> checkFile(@NotNull File file)
    {
        try (InputStream in = new FileInputStream(file))
        {
            return checkFile(in);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Reads an image preview from the given stream.
     *
     * @param is the input stream
     * @return the image or <code>null</code> when no preview is present, or errors occurred.
     */
    @Nullable
    public static BufferedImage readPreview(@NotNull InputStream is)
    {
        try
        {
            final DwgReader reader = new DwgReader(is, SETTINGS, null, null);
            return reader.readPreviewImage();
        }
        catch (AcException | IOException e)
        {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Reads an image preview from the given file.
     *
     * @param file the input file
     * @return the image or <code>null</code> when no preview is present, or errors occurred.
     */
    @Nullable
    public static BufferedImage readPreview(@NotNull File file)
    {
        try (InputStream in = new FileInputStream(file))
        {
            return readPreview(in);
        }
        catch (IOException e)
        {
            Debug.error(e);
            return null;
        }
    }

    /**
     * Constructs the version specific drawing reader object
     *
     * @return the reader
     * @throws AcException when there's a problem in this method
     */
    @NotNull
    private DedicatedVersionReader createVersionReader() throws AcException
    {
        try
        {
            if (acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000))
            {
                // Drawings ACAD 13 up to 2000
                return new DwgReaderR13_2000(this);
            }
            else if (!acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2007))
            {
                // Drawings ACAD 2004 up to 2006
                return new DwgReader2004(this);
            }
            else if (!acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010))
            {
                // Drawings ACAD 2007 up to 2009
                return new DwgReader2007(this);
            }
            else if (!acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013))
            {
                // Drawings ACAD 2010 up to 2012
                return new DwgReader2010(this);
            }
            else if (acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013))
            {
                return new DwgReader2013(this);
            }
        }
        catch (Throwable t)
        {
            throw new AcException(t, I18N_TAG_EARLY_ERROR, t);
        }

        // Not yet supported drawing
        throw new AcException(I18N_TAG_NOT_YET_SUPPORTED, acadVersion);
    }

    // Callers

    @Nullable
    public BufferedImage readPreviewImage() throws AcException
    {
        try
        {
            return createVersionReader().readPreviewImage();
        }
        catch (IOException e)
        {
            String filename = drawing.getFilename();
            if (filename == null) filename = "?";
            throw new AcException(e, I18N_TAG_IO_ERROR, filename, e);
        }
    }

    /**
     * Reads only summary info and header, with no objects. Here the summary info comes first,
     * while read() starts with the header.
     */
    @Nullable
    OrderedPair<AcHeader, SummaryInfo> extractHeaderAndSummaryInfo() throws AcException
    {
        try
        {
            final DedicatedVersionReader calling = this.createVersionReader();
            final SummaryInfo spi = calling.readSummaryInfo();
            calling.readHeader();
            return OrderedPair.create(this.drawing.getHeader(), spi);
        }
        catch (IOException e)
        {
            throwAcException(e);
        }
        return null;
    }

    private void throwAcException(IOException e) throws AcException
    {
        String filename = drawing.getFilename();
        if (filename == null) filename = "?";
        throw new AcException(e, I18N_TAG_IO_ERROR, filename, e);
    }

    /**
     * Reads a full drawing file.
     *
     * @return the read {@link Drawing}
     * @throws AcException in case of an general error
     */
    @NotNull
    public Drawing read() throws AcException
    {
        try
        {
            return read(createVersionReader());
        }
        catch (IOException e)
        {
            String filename = drawing.getFilename();
            if (filename == null) filename = "?";
            throw new AcException(e, I18N_TAG_IO_ERROR, filename, e);
        }
    }

    /**
     * The order of steps matters. The header sets the root dictionary handle that readObjectMap
     * uses. Classes must be known before objects are read. Entities are connected only after all
     * objects exist. Late runners run after that, so name lookups see every block.
     */
    @NotNull
    private Drawing read(@NotNull DedicatedVersionReader calling) throws IOException
    {
        calling.readHeader();

        calling.readSummaryInfo();
        calling.readClasses();

        final Collection<HandleLocation> locations = calling.readObjectMap();
        calling.readObjects(locations);

        // The objects are in place now, let's do the knot-tying

        connectEntities();

        calling.readDataStorage();

        callLateRunners();

        dwgBridge.activate();

        return drawing;
    }

    private void callLateRunners()
    {
        // Each runner is removed before it runs, so runners added while running are executed too,
        // in the order they were added.
        while (!lateRunners.isEmpty())
        {
            lateRunners.removeFirst().run();
        }
    }

    // General Reaction

    /**
     * Gets a reporting dispatcher
     *
     * @return the reporting dispatcher
     */
    @NotNull
    public AcReporter getReporter()
    {
        return drawing;
    }

    /**
     * Show warnings or errors about incorrect handles. Show them only once.
     *
     * @param handle  the incorrect handle
     * @param message description of the reference
     */
    public void showHandleReferenceWarning(@NotNull AcHandle handle, @NotNull String message)
    {
        if (mismatchedHandles.contains(handle)) return;
        mismatchedHandles.add(handle);
        drawing.showWarningRes(I18N_TAG_WARN_WRONG_HANDLE, message, handle.getObject());
    }

    /**
     * Shows a warning about an object skipped after a read error.
     *
     * @param fileObject the skipped object
     * @param e          the read error
     */
    public void showSkippedObjectWarning(@NotNull AcFileObject fileObject, @NotNull Throwable e)
    {
        drawing.showWarningRes(I18N_TAG_SKIPPED, fileObject, e);
    }

    // Stream reading

    @NotNull
    public DwgBitStreamReader getDataStreamReader()
    {
        return triple.dataStreamReader;
    }

    /**
     * Switch the handle stream reading to the given section.
     *
     * @param startPosition  bit position of the start of the handle section in the object data stream.
     * @param handleBitCount handle section bit size
     * @throws IOException in case of I/O errors.
     */
    public void setupHandleStream(@NotNull DwgFilePosition startPosition, long handleBitCount) throws IOException
    {
        // The handle reader covers exactly handleBitCount bits from startPosition.
        triple.handleStreamReader = triple.dataStreamReader.getPartialReader(startPosition, handleBitCount);
        triple.handleStreamReader.dumpBits(startPosition, (int) handleBitCount, DwgBitStreamReader.DumpType.Handle);
    }

    // Text stream reading

    /**
     * This stream reads texts.
     * It may be redirected to a string sub-section by {@link #setupStringStream}.<br>
     * In all other cases, its behaves just like the {@link #getDataStreamReader() normal data stream}.
     *
     * @return this special stream reader
     */
    @NotNull
    public DwgBitStreamReader getTextStreamReader()
    {
        return triple.textStreamReader;
    }

    // Class reading

    /**
     * Reads the CLASSES section.<br>
     * Starts at current stream position.
     *
     * @throws IOException in case of an IO error.
     */
    void readClasses() throws IOException
    {
        startSection("AcDb:Classes");

        // Sentinel: 16 bytes
        final Sentinel startSentinel = readSentinel();
        if (!DwgUtility.CLASSES_START.equals(startSentinel))
        {
            throw new IOException("Synchronicity problem: CLASSES START sentinel!");
        }

        if (isR2007AndNewer())
        {
            readClasses2007Plus();
        }
        else
        {
            readClassesBefore2007();
        }

        // Sentinel: 16 bytes
        final Sentinel endSentinel = readSentinel();
        if (!DwgUtility.CLASSES_END.equals(endSentinel))
        {
            throw new IOException("Synchronicity problem: CLASSES END sentinel!");
        }

        endSection();
    }

    /**
     * Redirects the current triple's text stream to the string area stored at the end of an
     * object's data, and returns that area's start and bit length. The layout is read backwards
     * from endPosition + beforeOffset. The last bit of that range is a flag. Only when the flag is
     * set do size words lie in the 16-bit steps before it, with the string bits before those. When
     * the flag is clear, the text stream stays as it was and the result is startPosition with
     * length 0. The caller's position is restored in every case.
     */
    @NotNull
    public OrderedPair<DwgFilePosition, Long> setupStringStream(@NotNull DwgFilePosition endPosition, int beforeOffset) throws IOException
    {
        final DwgFilePosition old = getPosition();
        // withBitOffset(beforeOffset - 1) points at the last bit of the counted range, which holds
        // the has-strings flag.
        final DwgFilePosition startPosition = endPosition.withBitOffset(beforeOffset - 1);
        try
        {
            setPosition(startPosition);
            if (readBool())
            {
                DwgFilePosition q = startPosition.withBitOffset(-16);
                setPosition(q);
                long size = Primitives.unsigned(readRawShort());
                // A set top bit means the size does not fit in 15 bits and continues in the 16-bit
                // word read one step further back.
                if (0 != (size & 0x8000))
                {
                    // > 32k type
                    q = q.withBitOffset(-16);
                    setPosition(q);
                    int hiByte = Primitives.unsigned(readRawShort());
                    if (isR2010AndNewer())
                    {
                        // From R2010 each word gives 15 bits of size, and its own top bit
                        // announces one more word, so sizes can have up to 15, 30, 45 or 60 bits.
                        // Example: a low word of 0x8005 followed by a word of 0x0002 gives 5 + (2
                        // << 15) = 65541 bits.
                        size = (size & 0x7fff) + ((hiByte & 0x7fff) << 15);
                        if (0 != (hiByte & 0x8000))
                        {
                            q = q.withBitOffset(-16);
                            setPosition(q);
                            hiByte = Primitives.unsigned(readRawShort());
                            size += (hiByte & 0x7fff) << 30;

                            if (0 != (hiByte & 0x8000))
                            {
                                q = q.withBitOffset(-16);
                                setPosition(q);
                                hiByte = Primitives.unsigned(readRawShort());
                                // The cast to long keeps the shift by 45 from being done in int
                                // arithmetic.
                                size += ((long) hiByte & 0x7fff) << 45;
                                // A continuation bit on the fourth word would need more than 60
                                // bits of size, and that is rejected as an internal error.
                                if (0 != (hiByte & 0x8000))
                                {
                                    // Not supported
                                    throw new AcInternalException("Illegal String size!");
                                }
                            }
                        }
                    }
                    else
                    {
                        // Before R2010 at most two words are used, and the second supplies the
                        // bits above the low 15.
                        size = (size & 0x7fff) + (hiByte << 15);
                    }
                }

                // The string bits end where the size words begin, so the string area starts that
                // many bits further back.
                q = q.withBitOffset(-size);
                if (isLogging())
                {
                    // Create a text stream reader which knows about the text stream
                    triple.textStreamReader = triple.dataStreamReader.getPartialReader(q, size);
                    // Dump the part before the text stream bits
                    triple.dataStreamReader.dumpBits(endPosition, (int) (q.getBitPosition() - endPosition.getBitPosition()), DwgBitStreamReader.DumpType.Data);
                    // Dump the text stream bits
                    triple.textStreamReader.dumpBits(q, (int) size, DwgBitStreamReader.DumpType.String);
                    // Dump the part after the text stream bits
                    final DwgFilePosition afterStrings = q.withBitOffset(size);
                    // The +1 includes the flag bit itself in the last dumped piece.
                    triple.dataStreamReader.dumpBits(afterStrings, (int) (startPosition.getBitPosition() - afterStrings.getBitPosition()) + 1, DwgBitStreamReader.DumpType.Data);
                }
                else
                {
                    triple.textStreamReader = triple.dataStreamReader.getPartialReader(q, size);
                }
                return OrderedPair.create(q, size);
            }
            // Without strings, the whole counted range is dumped as ordinary data.
            triple.dataStreamReader.dumpBits(endPosition, beforeOffset, DwgBitStreamReader.DumpType.Data);
            return OrderedPair.create(startPosition, 0L);
        }
        finally
        {
            // Only the position is restored; the redirected text reader stays in the triple.
            setPosition(old);
        }
    }

    /**
     * Reads classes for 2007 and newer.
     */
    private void readClasses2007Plus() throws IOException
    {
        // RL: size in bytes

        final int rawClassSize = readRawLong();

        // An extra raw long follows for R2013 and newer, and for R2010 files with a maintenance
        // version above 3.
        if (isR2013AndNewer() || isR2010AndNewer() && getMaintenanceVersion() > 3)
        {
            /* RL: unknown */
            readRawLong();
        }

        final DwgFilePosition tableStart = getPosition();
        // tableStart is taken before this raw long, so its value counts bits from tableStart, and
        // the has-strings flag is the last of those bits.
        final OrderedPair<DwgFilePosition, Long> stringStreamData = setupStringStream(tableStart, readRawLong());
        // Class data ends where the string stream starts
        final DwgFilePosition startStrings = stringStreamData.first;

        // BL: highest class number
        readBitLong();
        /* B: unknown */
        readBool();

        final AcClasses classes = drawing.getClasses();
        assert classes != null;
        // Class records fill the space up to the string area, and their texts come from the string
        // stream.
        while (getPosition().compareTo(startStrings) < 0)
        {
            // BS: class number
            final short classNumber = readBitShort();
            // BS: proxy flags
            final short rawTypeFlags = readBitShort();
            // TV
            final String cppClassName = readVariableText();
            // TV
            final String appClassName = readVariableText();
            // TV
            final String appName = readVariableText();
            // B: Was-A-Zombie-Ever flag
            final boolean wasAZombieEver = readBool();
            // BS: Item Class ID (0x1F2 for AcDbEntity)
            final short itemClassId = readBitShort();

            AcClass acClass = new AcClass(drawing, appName, appClassName, cppClassName,
                    CapabilityFlags.fromInternal(rawTypeFlags), wasAZombieEver, itemClassId == 0x1f2);

            // BL: Number of objects of class
            readBitLong();
            // BS: Dwg Version
            readBitShort();
            // BS: Maintenance Version
            readBitShort();
            // BL: Unknown
            readBitLong();
            // BL: Unknown
            readBitLong();

            classes.addClass(acClass);
            // A repeated class number replaces the earlier entry in classMap.
            classMap.put(classNumber, acClass);
        }

        // The position is set from the declared byte size rather than from where the loop stopped,
        // then aligned to a byte before the 2-byte CRC.
        setPosition(tableStart.withBitOffset(rawClassSize << 3));
        adjustToByteBorder();

        // RS: CRC
        readCRC(2);
    }

    /**
     * Reads classes before 2007.
     */
    private void readClassesBefore2007() throws IOException
    {
        // RL: class section size in bytes

        final int rawClassSize = readRawLong();
        final DwgFilePosition tableStart = getPosition();
        // Last position of the class data
        final DwgFilePosition classEnd =
                new DwgFilePosition(tableStart.getBytePosition() + rawClassSize - 1, tableStart.getBitOffset());

        if (isR2004AndNewer())
        {
            if (isR2010AndNewer())
            {
                // RL: unknown
                readRawLong();
            }

            // BS: highest class number
            readBitShort();
            // RC: unknown
            readRawChar();
            // RC: unknown
            readRawChar();
            // B: unknown
            readBool();
        }

        final AcClasses classes = drawing.getClasses();
        assert classes != null;
        // The loop runs until the position has passed classEnd.
        while (classEnd.compareTo(getPosition()) >= 0)
        {
            // BS: class number
            final short classNumber = readBitShort();
            // BS: proxy flags
            final short rawTypeFlags = readBitShort();
            // TV
            final String cppClassName = readVariableText();
            // TV
            final String appClassName = readVariableText();
            // TV
            final String appName = readVariableText();
            // B: Was-A-Zombie-Ever flag
            final boolean wasAZombieEver = readBool();
            // BS: Item Class ID (0x1F2 for AcDbEntity)
            final short itemClassId = readBitShort();

            AcClass acClass = new AcClass(drawing, appName, appClassName, cppClassName,
                    CapabilityFlags.fromInternal(rawTypeFlags), wasAZombieEver, itemClassId == 0x1f2);

            // The per-class counters exist only from R2004.
            if (isR2004AndNewer())
            {
                // BL: Number of objects of class
                readBitLong();
                // BS: Dwg Version
                readBitShort();
                // BS: Maintenance Version
                readBitShort();
                // BL: Unknown
                readBitLong();
                // BL: Unknown
                readBitLong();
            }

            classes.addClass(acClass);
            classMap.put(classNumber, acClass);
        }

        adjustToByteBorder();

        // RS: CRC
        readCRC(2);
    }

    // Data storage section

    void readDataStorage() throws IOException
    {
        // The section is read through this reader's streams by DataStorageReader.
        startSection("AcDb:AcDsPrototype_1b");
        DataStorageReader.readSection(this);
    }

    // Read preview data

    @Nullable
    BufferedImage readPreview() throws IOException
    {
        startSection("AcDb:Preview");

        // Sentinel (16 bytes)
        final Sentinel s = readSentinel();
        if (!s.equals(DwgUtility.PREVIEW_START))
        {
            Debug.warn("Preview start sentinel mismatch!");
            return null;
        }

        // RL: overall size of image data area
        readRawLong();
        // RC: number of preview images
        final char numImages = readRawChar();
        if (numImages == 0)
        {
            Debug.warn("No preview available!");
            return null;
        }

        final List<int[]> imageArea = new ArrayList<>(numImages);

        for (char i = 0; i < numImages; i++)
        {
            int[] anArea = new int[3];

            // RC: Code indicating the type of the data:
            // 1 --> header part
            // 2 --> bitmap part
            // 6 --> PNG part
            anArea[0] = readRawChar();
            // RL: data start
            anArea[1] = readRawLong();
            // RL: data size
            anArea[2] = readRawLong();

            imageArea.add(anArea);
        }

        // Sorting by start offset lets the smallest start serve as the base for all the others.
        imageArea.sort(BLOCK_SORTER);

        // Process data

        DwgFilePosition pos = getPosition();
        // The first entry's data follows the table directly, so each entry lies at pos plus its
        // start minus the smallest start. Example: starts of 0x200 and 0x250 put the second block
        // 0x50 bytes after pos.
        int offset = imageArea.get(0)[1];

        BufferedImage bi = null;
        for (int[] anArea : imageArea)
        {
            switch (anArea[0])
            {
                case 6:
                    // PNG
                    int size = anArea[2];
                    setPosition(pos.withByteOffset(anArea[1] - offset));
                    byte[] png = readPreviewBytes(0, size);
                    try
                    {
                        // ImageIO.read returns null when no installed reader accepts the bytes,
                        // and that null is returned as the result without trying later entries.
                        bi = ImageIO.read(new ByteArrayInputStream(png));
                        return bi;
                    }
                    catch (IOException e)
                    {
                        // After a decode error the loop goes on with the next entry.
                        Debug.error("Couldn't read PNG data!");
                        Debug.error(e);
                    }
                    break;
                case 2:
                    // BMP: misses the bitmap file header
                    size = anArea[2];
                    // The block lacks the 14-byte file header, so 14 zero bytes are reserved in
                    // front and filled in before decoding.
                    setPosition(pos.withByteOffset(anArea[1] - offset));
                    // Leave room for the BMP file header
                    byte[] bmp = readPreviewBytes(14, size);
                    insertBitmapFormatHeader(bmp);
                    try
                    {
                        bi = ImageIO.read(new ByteArrayInputStream(bmp));
                        return bi;
                    }
                    catch (IOException e)
                    {
                        Debug.error("Couldn't read BMP data!");
                        Debug.error(e);
                    }
                    break;
                case 1:
                    // Header
                    break;
                default:
                    if (UNKNOWN_PREVIEW_DUMP)
                    {
                        size = anArea[2];
                        setPosition(pos.withByteOffset(anArea[1] - offset));
                        byte[] data = readPreviewBytes(0, size);
                        // The file goes to the working directory and is named by entry code, so a
                        // later entry with the same code overwrites it.
                        try (FileOutputStream fos = new FileOutputStream("preview_dump_" + anArea[0] + ".bin"))
                        {
                            fos.write(data);
                        }
                        catch (IOException e)
                        {
                            Debug.error(e);
                        }
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Reads preview data from the current position in portions,
     * so the buffer only grows as far as data is actually present.
     *
     * @param prefix number of zero bytes to reserve at the start of the result
     * @param size   number of data bytes to read
     * @return the prefix followed by the read data
     * @throws IOException on read errors or an invalid size
     */
    @NotNull
    private byte[] readPreviewBytes(int prefix, int size) throws IOException
    {
        // A negative size arises from a raw long above 2^31 - 1 and is rejected.
        if (size < 0)
        {
            throw new IOException("Invalid preview data size: " + size);
        }
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(new byte[prefix], 0, prefix);
        // At most 64 KiB is allocated up front, so a large size read from the file costs memory
        // only as data actually arrives; a short stream fails in readBytes first.
        final byte[] chunk = new byte[Math.min(size, 0x10000)];
        int remaining = size;
        while (remaining > 0)
        {
            final int n = Math.min(remaining, chunk.length);
            readBytes(chunk, 0, n);
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Fills the first 14 bytes with a BMP file header, so the buffer must hold at least 14 bytes.
     */
    private static void insertBitmapFormatHeader(byte[] buffer)
    {
        // Header
        buffer[0] = 'B';
        buffer[1] = 'M';
        // The file size field is the whole buffer length, stored little-endian.
        int dummy = buffer.length;
        buffer[2] = (byte) (dummy & 0xff);
        dummy >>>= 8;
        buffer[3] = (byte) (dummy & 0xff);
        dummy >>>= 8;
        buffer[4] = (byte) (dummy & 0xff);
        dummy >>>= 8;
        buffer[5] = (byte) (dummy & 0xff);
        // Reserved
        buffer[6] = 0;
        buffer[7] = 0;
        buffer[8] = 0;
        buffer[9] = 0;
        // Start offset
        dummy = 14 + 40 + 4 * 256;
        buffer[10] = (byte) (dummy & 0xff);
        dummy >>>= 8;
        buffer[11] = (byte) (dummy & 0xff);
        dummy >>>= 8;
        buffer[12] = (byte) (dummy & 0xff);
        dummy >>>= 8;
        buffer[13] = (byte) (dummy & 0xff);
    }

    // Objects

    void readObjects(@NotNull Collection<HandleLocation> locations) throws IOException
    {
        startSection("AcDb::AcDbObjects");

        drawing.showStatusRes(I18N_TAG_STATUS_NUM_OBJECTS, locations.size());
        final ProgressHelper progressHelper = new ProgressHelper(locations.size());

        // Objects that defer their reading are collected in the first pass. They are read in a
        // second pass, from their stored position, after all the others.
        Collection<OrderedPair<DwgFileObjectReader, ObjectInfo>> unhandledObjects = new LinkedList<>();
        for (HandleLocation hl : locations)
        {
            ReadHelper.readObject(this, hl.location, unhandledObjects, progressHelper);
        }

        // Do self-handled objects
        for (OrderedPair<DwgFileObjectReader, ObjectInfo> oroi : unhandledObjects)
        {
            setPosition(oroi.second.readPosition);
            ReadHelper.readObject(this, oroi.first, oroi.second);
            progressHelper.advance();
        }

        endSection();
    }

    /**
     * Reads the map from handles to object offsets. The map is a series of sections. Each section
     * starts with a big-endian 2-byte size that counts itself and ends with a 2-byte CRC. A
     * section of size 2 holds no entries and ends the map. This needs the header to have been
     * read, since isRoot compares against the root dictionary handle.
     */
    @NotNull
    Collection<HandleLocation> readObjectMap() throws IOException
    {
        startSection("AcDb:Handles");
        LinkedList<HandleLocation> result = new LinkedList<>();
        boolean endReached = false;

        while (!endReached)
        {
            // Both accumulators restart at 0 for every section, so a section's first entry is
            // absolute and the later ones are deltas. Example: entries (+5, +100) and (+3, +40)
            // give handle 5 at offset 100 and handle 8 at offset 140.
            long startHandle = 0;
            long startPos = 0;

            // RS: section size, big endian
            int dv = readBits(8);
            // The size is put together from two single bytes, high byte first, unlike the
            // little-endian raw reads.
            dv = (dv << 8) | readBits(8);
            int size = dv;

            // Two size bytes are already consumed, so the entries end size - 2 bytes after the
            // current position.
            long secPos = getPosition().getBytePosition() + size - 2L;

            // end-of-map is indicated by (SIZE==2 including the size)
            if (size == 2) endReached = true;
            else
            {
                // A section that is not the last one holds at least one entry, because the
                // do-while reads before it checks the end.
                do
                {
                    // Handle and offset are modular chars relative to their predecessors
                    startHandle += readModularChars(false);
                    // Offsets may move backwards and are read as signed deltas; handle deltas are
                    // unsigned.
                    startPos += readModularChars(true);
                    if (isRoot(startHandle))
                    {
                        // The root dictionary is placed first so it is read before every other
                        // object.
                        result.addFirst(new HandleLocation(startHandle, startPos));
                    }
                    else
                    {
                        result.add(new HandleLocation(startHandle, startPos));
                    }
                }
                while (getPosition().getBytePosition() < secPos);
            }
            // Every section, including the terminating one, is followed by its CRC.
            readCRC(2);
        }
        endSection();

        // The log lists locations by handle. The returned list keeps file order, except that the
        // root dictionary comes first.
        if (isLogging())
        {
            log("// Handle Locations");
            List<HandleLocation> sorted = new ArrayList<>(result);
            Collections.sort(sorted, HandleLocation.BY_HANDLE_SORTER);
            for (HandleLocation hl : sorted)
            {
                log("// " + hl);
            }
        }

        return result;
    }

    // Readers...

    void readHeader() throws IOException
    {
        // Reads the header variables. The reads must follow the file layout bit for bit. Version
        // conditions and the reads of ignored fields cannot be reordered or dropped without
        // shifting every later field. Once the section size is known, a failure may be passed to
        // the read error handler together with the raw header bytes.
        startSection("AcDb:Header");

        final AcHeader acHeader = drawing.requireHeader();
        acHeader.setMaintenanceVersion(getMaintenanceVersion());

        final DwgFilePosition originalPosition = getPosition();

        DwgFilePosition minimumPosition = null;
        try
        {
            final DimensionStyleAccess dimAccess = new DimensionStyleAccess(acHeader, drawing, true);

            // The metric environment only selects the fallback for vertical tolerance
            // justification.
            final boolean imperial = drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;

            // RL: size of HEADER section
            final int headerSize = readRawLong();

            // One extra raw long precedes the data for R2018 and newer, and for R2010 files with a
            // maintenance version above 3.
            if (isR2018AndNewer() || isR2010AndNewer() && getMaintenanceVersion() > 3)
            {
                /* RL: unknown */
                readRawLong();
            }
            final DwgFilePosition after = getPosition();

            // This is the position where the next section is to be found
            final DwgFilePosition stopPosition = after.withBitOffset(headerSize << 3);

            // End of the header data
            DwgFilePosition lastPosition = stopPosition;

            if (isR2007AndNewer())
            {
                final int stringStreamSize = readRawLong();
                // stringStreamSize is a bit count from 'after'. The handle area begins there and
                // runs up to stopPosition.
                final DwgFilePosition handleStart = after.withBitOffset(stringStreamSize);
                final DwgFilePosition endStrings = setupStringStream(after, stringStreamSize).first;
                // From R2007 the data fields end where the string area starts, so that point
                // becomes the limit for the checks at the end.
                lastPosition = endStrings;
                // The handle stream follows the string stream flag
                setupHandleStream(handleStart, stopPosition.getBitPosition() - handleStart.getBitPosition());
            }
            // Covers the section plus its 2-byte CRC. It is set only after the sizes are read, so
            // an error before this point is rethrown without calling the error handler.
            minimumPosition = stopPosition.withByteOffset(2);

            // BLL: unknown
            if (r2013AndNewer) readBitLongLong();

            // BD: unknown
            readBitDouble();
            // BD: unknown
            readBitDouble();
            // BD: unknown
            readBitDouble();
            // BD: unknown
            readBitDouble();
            // TV: unknown
            readVariableText();
            // TV: unknown
            readVariableText();
            // TV: unknown
            readVariableText();
            // TV: unknown
            readVariableText();

            // BL: unknown long
            readBitLong();
            // BL: unknown long
            readBitLong();

            if (r13R14)
            {
                // BS: unknown
                readBitShort();
            }

            // Files before R2004 carry an extra handle here.
            if (!r2004AndNewer)
            {
                // H: unknown
                readHandle();
            }

            acHeader.setCreatingAssociativeDimensions(readBool());
            acHeader.setRecomputingDimensionsWhileDragging(readBool());
            // B: unknown bit (R13/R14)
            if (r13R14) readBool();
            acHeader.setMappingPolyLineTypesContinuously(readBool());
            acHeader.setOrthogonalMode(readBool());
            acHeader.setAutomaticRegeneration(readBool());
            acHeader.setFilling(readBool());
            acHeader.setQuickTextMode(readBool());
            acHeader.setUsingPaperLineTypeScale(readBool());
            acHeader.setLimitsCheckEnabled(readBool());
            if (r13R14) acHeader.setShowingBlips(readBool());
            // B: unknown
            if (r2004AndNewer) readBool();
            acHeader.setUserTimerActive(readBool());
            acHeader.setSketchingPolylines(readBool());
            acHeader.setInverseAngleDisplay(readBool());
            acHeader.setShowingFrames(readBool());
            if (r13R14)
            {
                acHeader.setRequestingAttributes(readBool());
                acHeader.setDisplayingAttributeDialog(readBool());
            }
            acHeader.setTextMirroringEnabled(readBool());
            acHeader.setInputInWorldCoordinateSystem(readBool());
            // B: Unknown bit (R13/R14)
            if (r13R14) readBool();
            acHeader.setPaperSpaceActive(readBool());
            acHeader.setCheckingPaperLimits(readBool());
            acHeader.setPreferringLocalVisibilityRetainment(readBool());
            if (r13R14)
            {
                // R13/R14 store this behavior as a single bit, and a set bit means delete all.
                acHeader.setDeleteTemporaryObjectsBehavior(readBool() ?
                        DeleteTemporaryObjectsBehavior.DeleteAll :
                        DeleteTemporaryObjectsBehavior.Retain);
            }
            acHeader.setDisplayingSilhouetteCurves(readBool());
            // B: unknown
            readBool();
            acHeader.setProxyGraphicsMode(ProxyGraphicsMode.fromInternal(readBitShort(), ProxyGraphicsMode.Save));
            if (r13R14)
            {
                acHeader.setDragMode(DragMode.fromInternal(readBitShort()));
            }
            acHeader.setSearchTreeDepth(readBitShort());
            acHeader.setLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
            acHeader.setLinearUnitsPrecision(readBitShort());
            acHeader.setAngularUnits(AngularUnits.fromInternal(readBitShort(), AngularUnits.DEFAULT));
            acHeader.setAngularUnitsPrecision(readBitShort());
            if (r13R14)
            {
                acHeader.setObjectSnapMode(ObjectSnapFlags.fromInternal(readBitShort()));
            }
            acHeader.setAttributeVisibility(AttributeVisibility.fromInternal(readBitShort(), AttributeVisibility.VisibleByAttribute));
            if (r13R14)
            {
                acHeader.setCoordinateDisplay(CoordinateDisplay.fromInternal(readBitShort(), CoordinateDisplay.Absolute));
            }
            acHeader.setPointDisplayMode(PointDisplay.fromInternal(readBitShort()));
            if (r13R14)
            {
                acHeader.setPickStyle(PickStyleFlags.fromInternal(readBitShort()));
            }
            if (r2004AndNewer)
            {
                // BL
                readBitLong();
                // BL
                readBitLong();
                // BL
                readBitLong();
            }
            acHeader.setIntegerUserVariable1(readBitShort());
            acHeader.setIntegerUserVariable2(readBitShort());
            acHeader.setIntegerUserVariable3(readBitShort());
            acHeader.setIntegerUserVariable4(readBitShort());
            acHeader.setIntegerUserVariable5(readBitShort());
            acHeader.setCurrentSplineSegments(readBitShort());
            acHeader.setCurrentSurfaceSegmentsU(readBitShort());
            acHeader.setCurrentSurfaceSegmentsV(readBitShort());
            acHeader.setCurrentSurfaceSmoothingType(SmoothingType.fromInternal(readBitShort()));
            acHeader.setCurrentSurfaceTabulationCount1(readBitShort());
            acHeader.setCurrentSurfaceTabulationCount2(readBitShort());
            acHeader.setCurrentSplineSmoothingType(SmoothingType.fromInternal(readBitShort()));
            acHeader.setShadingBehavior(ShadingBehavior.fromInternal(readBitShort(), ShadingBehavior.FlatFacesNoEdges));
            acHeader.setShadingDiffuseLightPercentage(readBitShort());
            acHeader.setUnitDisplayMode(UnitMode.fromInternal(readBitShort(), UnitMode.Report));
            acHeader.setMaximumNumberOfActiveViewports(readBitShort());
            // BS: skipped
            readBitShort();
            acHeader.setCurrentMultiLineJustification(MultiLineJustification.fromInternal(readBitShort(), MultiLineJustification.Top));
            // BS: skipped
            readBitShort();
            acHeader.setLineTypeScale(readBitDouble());
            acHeader.setCurrentTextSize(readBitDouble());
            acHeader.setCurrentTraceWidth(readBitDouble());
            acHeader.setSketchingIncrement(readBitDouble());
            acHeader.setFilletRadius(readBitDouble());
            acHeader.setCurrentThickness(readBitDouble());
            acHeader.setAngleDisplayBase(Angle.radians(readBitDouble()));
            acHeader.setPointDisplaySize(readBitDouble());
            acHeader.setCurrentPolylineWidth(readBitDouble());
            acHeader.setRealUserVariable1(readBitDouble());
            acHeader.setRealUserVariable2(readBitDouble());
            acHeader.setRealUserVariable3(readBitDouble());
            acHeader.setRealUserVariable4(readBitDouble());
            acHeader.setRealUserVariable5(readBitDouble());
            acHeader.setFirstChamferDistance(readBitDouble());
            acHeader.setSecondChamferDistance(readBitDouble());
            acHeader.setChamferLength(readBitDouble());
            acHeader.setChamferAngle(Angle.radians(readBitDouble()));
            // BD: skipped
            readBitDouble();
            acHeader.setCurrentMultiLineScale(readBitDouble());
            acHeader.setCurrentEntityLineTypeScale(readBitDouble());
            // The menu file name is stored only from R13 up to R2004.
            if (acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2004))
            {
                // TV: menu file
                acHeader.setMenuFile(readVariableText());
            }

            // BL: Julian date
            int jd = readBitLong();
            // BL: ms time
            int ms = readBitLong();
            // A day number and the milliseconds of that day are combined into one date.
            acHeader.setCreationDate(JulianDate.toGregorianDate(jd, ms));
            // BL: Julian date
            jd = readBitLong();
            // BL: ms time
            ms = readBitLong();
            acHeader.setLatestChangeDate(JulianDate.toGregorianDate(jd, ms));

            if (r2004AndNewer)
            {
                readBitLong();
                readBitLong();
                readBitLong();
            }

            final long acadDrawingTime = readBitLong();
            final long localDrawingTime = readBitLong();
            // The first value counts whole days and the second counts milliseconds. Example: 3 and
            // 43,200,000 give 3.5 days.
            acHeader.setDrawingWorkDurationDays(acadDrawingTime + localDrawingTime / 86400000.0);

            final long acadDrawingTime2 = readBitLong();
            final long localDrawingTime2 = readBitLong();
            acHeader.setUserTimerDurationDays(acadDrawingTime2 + localDrawingTime2 / 86400000.0);

            // The stored color is reduced to its best matching color index.
            acHeader.setCurrentColorIndex(readCmColor().getBestMatchingColorIndex());

            // Handle seed, read from the data stream
            long handseed = readHandleFromDataStream().getValue();
            acHeader.setHandleSeed(handseed);

            // H: current layer
            this.readHandleAndAddResolver(obj -> {
                AcLayer layer = obj.getObjectAs(AcLayer.class);
                if (layer != null) acHeader.setCurrentLayer(layer);
            });

            // H: current textstyle
            this.readHandleAndAddResolver(obj -> {
                AcTextStyle textStyle = obj.getObjectAs(AcTextStyle.class);
                if (textStyle != null) acHeader.setCurrentTextStyle(textStyle);
            });

            // H: current LineType
            this.readHandleAndAddResolver(obj -> {
                AcLineType lineType = obj.getObjectAs(AcLineType.class);
                if (lineType != null) acHeader.setCurrentLineType(lineType);
            });

            // H: current Material object handle (only R2007+)
            if (r2007AndNewer) this.readHandleAndAddResolver(obj -> {
                AcMaterial material = obj.getObjectAs(AcMaterial.class);
                if (material != null) acHeader.setCurrentMaterial(material);
            });

            // H: current DimStyle
            this.readHandleAndAddResolver(obj -> {
                AcDimStyle currentDimensionStyle = obj.getObjectAs(AcDimStyle.class);
                if (currentDimensionStyle != null) acHeader.setCurrentDimensionStyle(currentDimensionStyle);
            });

            // H: current MLINESTYLE
            this.readHandleAndAddResolver(obj -> {
                AcMLineStyle multiLineStyle = obj.getObjectAs(AcMLineStyle.class);
                if (multiLineStyle != null) acHeader.setCurrentMultiLineStyle(multiLineStyle);
            });

            if (r2000AndNewer)
            {
                acHeader.setDefaultViewportScaleFactor(readBitDouble());
            }
            {
                acHeader.setPaperInsertionBase(readBitPoint3D());
                final IPoint3D pte = readBitPoint3D();
                final IPoint3D pte2 = readBitPoint3D();
                // A minimum above the maximum on any axis marks empty extents, which are stored as
                // invalid bounds rather than as a box.
                if (pte.getX() > pte2.getX() || pte.getY() > pte2.getY() || pte.getZ() > pte2.getZ())
                {
                    // Set it invalid
                    acHeader.setPaperBounds(Bounds3D.INVALID);
                }
                else
                {
                    // Set paper bounds
                    BoundingBox3D bb3 = new BoundingBox3D();
                    bb3.add(pte);
                    bb3.add(pte2);
                    acHeader.setPaperBounds(bb3);
                }
                // RD
                acHeader.setMinimalPaperLimit(readRawPoint2D());
                // RD
                acHeader.setMaximalPaperLimit(readRawPoint2D());
                acHeader.setCurrentPaperElevation(readBitDouble());
                acHeader.setCurrentPaperUserCoordinateOrigin(readBitPoint3D());
                acHeader.setCurrentPaperUserCoordinateXAxis(readBitVector3D());
                acHeader.setCurrentPaperUserCoordinateYAxis(readBitVector3D());
                // H: current paper UCS
                this.readHandleAndAddResolver(obj -> {
                    AcUCS ucs = obj.getObjectAs(AcUCS.class);
                    if (ucs != null) acHeader.setCurrentPaperUserCoordinateSystem(ucs);
                });

                if (r2000AndNewer)
                {
                    // H: PUCSORTHOREF
                    this.readHandleAndAddResolver(handleRef -> acHeader.setPaperUcsOrthoRef(handleRef.getObjectAs(AcUCS.class)));
                    // BS: PUCSORTHOVIEW
                    acHeader.setPaperUcsOrthographicType(AcUCS.OrthographicType.fromInternal(readBitShort()));
                    // H: PUCSBASE
                    this.readHandleAndAddResolver(handleRef -> acHeader.setPaperUcsBase(handleRef.getObjectAs(AcUCS.class)));
                    // 3BD: six origin points
                    acHeader.setPaperUcsOriginTop(readBitPoint3D());
                    acHeader.setPaperUcsOriginBottom(readBitPoint3D());
                    acHeader.setPaperUcsOriginLeft(readBitPoint3D());
                    acHeader.setPaperUcsOriginRight(readBitPoint3D());
                    acHeader.setPaperUcsOriginFront(readBitPoint3D());
                    acHeader.setPaperUcsOriginBack(readBitPoint3D());
                }
                acHeader.setModelInsertionBase(readBitPoint3D());
                final IPoint3D pte3 = readBitPoint3D();
                final IPoint3D pte4 = readBitPoint3D();
                // Same rule as for the paper bounds: an inverted range on any axis is stored as
                // invalid.
                if (pte3.getX() > pte4.getX() || pte3.getY() > pte4.getY() || pte3.getZ() > pte4.getZ())
                {
                    // Set it invalid
                    acHeader.setModelBounds(Bounds3D.INVALID);
                }
                else
                {
                    // Set model bounds
                    BoundingBox3D bb3 = new BoundingBox3D();
                    bb3.add(pte3);
                    bb3.add(pte4);
                    acHeader.setModelBounds(bb3);
                }
                // RD
                acHeader.setMinimalModelLimit(readRawPoint2D());
                // RD
                acHeader.setMaximalModelLimit(readRawPoint2D());
                acHeader.setCurrentModelElevation(readBitDouble());
                acHeader.setCurrentModelUserCoordinateOrigin(readBitPoint3D());
                acHeader.setCurrentModelUserCoordinateXAxis(readBitVector3D());
                acHeader.setCurrentModelUserCoordinateYAxis(readBitVector3D());
                // H: current model UCS handle
                this.readHandleAndAddResolver(obj -> {
                    AcUCS ucs = obj.getObjectAs(AcUCS.class);
                    if (ucs != null) acHeader.setCurrentModelUserCoordinateSystem(ucs);
                });

                if (r2000AndNewer)
                {
                    // H: UCSORTHOREF
                    this.readHandleAndAddResolver(handle -> acHeader.setModelUcsOrthoRef(handle.getObjectAs(AcUCS.class)));
                    // BS: UCSORTHOVIEW
                    acHeader.setModelUcsOrthographicType(AcUCS.OrthographicType.fromInternal(readBitShort()));
                    // H: UCSBASE
                    this.readHandleAndAddResolver(handle -> acHeader.setModelUcsBase(handle.getObjectAs(AcUCS.class)));
                    // 3BD: six origin points
                    acHeader.setModelUcsOriginTop(readBitPoint3D());
                    acHeader.setModelUcsOriginBottom(readBitPoint3D());
                    acHeader.setModelUcsOriginLeft(readBitPoint3D());
                    acHeader.setModelUcsOriginRight(readBitPoint3D());
                    acHeader.setModelUcsOriginFront(readBitPoint3D());
                    acHeader.setModelUcsOriginBack(readBitPoint3D());

                    // TV: DIMPOST
                    dimAccess.setDimensionPostfix(readVariableText());
                    // TV: DIMAPOST
                    dimAccess.setAlternativeUnitsPostfix(readVariableText());
                }

                // R13/R14 store these dimension settings here, as bits and raw chars. R2000 and
                // newer store them further down, as bits and shorts. The two branches never both
                // run.
                if (r13R14)
                {
                    dimAccess.setGeneratingTolerances(readBool());
                    dimAccess.setGeneratingLimits(readBool());

                    dimAccess.setTextInsideHorizontal(readBool());
                    dimAccess.setTextOutsideHorizontal(readBool());

                    dimAccess.setSuppressingFirstExtensionLine(readBool());
                    dimAccess.setSuppressingSecondExtensionLine(readBool());
                    dimAccess.setUsingAlternativeUnits(readBool());
                    dimAccess.setForcingDimensionLineWhenTextIsOutside(readBool());
                    dimAccess.setUsingSeparateArrowBlocks(readBool());
                    dimAccess.setTextInsideExtension(readBool());
                    dimAccess.setSuppressingArrowsOutsideExtensions(readBool());
                    // RC: number of decimal places for alternative units
                    dimAccess.setAlternativeUnitsDecimalPlaces((short) readRawChar());
                    // RC: zero suppression
                    dimAccess.setZeroHandling(LinearZeroHandling.fromInternal(readRawChar(), LinearZeroHandling.DEFAULT));
                    dimAccess.setSuppressingFirstDimensionLine(readBool());
                    dimAccess.setSuppressingSecondDimensionLine(readBool());
                    dimAccess.setVerticalToleranceJustification(VerticalToleranceJustification.fromInternal(readRawChar(), imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL : VerticalToleranceJustification.DEFAULT_METRIC));
                    dimAccess.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(readRawChar(), HorizontalDimensionTextPosition.DEFAULT));
                    // RC: skipped
                    readRawChar();
                    dimAccess.setCursorMovingText(readBool());
                    dimAccess.setToleranceZeroHandling(LinearZeroHandling.fromInternal(readRawChar(), LinearZeroHandling.DEFAULT));
                    dimAccess.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(readRawChar(), LinearZeroHandling.DEFAULT));
                    dimAccess.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(readRawChar(), LinearZeroHandling.DEFAULT));
                    // RC: text position
                    dimAccess.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(readRawChar(), DimensionTextPlacement.ByVerticalPlacement));
                    // BS: skipped
                    readBitShort();
                    dimAccess.setAngularUnit(AngularUnits.fromInternal(readBitShort(), AngularUnits.DecimalDegrees));
                    // BS: Digits to the right of decimal place
                    dimAccess.setDimensionDigits(readBitShort());
                    // BS: Digits to the right of decimal place
                    dimAccess.setToleranceDigits(readBitShort());
                    dimAccess.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
                    // BS: Digits right of decimal point
                    dimAccess.setAlternativeUnitsToleranceDecimalPlaces(readBitShort());
                    // H: dimension text style
                    this.readHandleAndAddResolver(obj -> {
                        AcTextStyle textStyle = obj.getObjectAs(AcTextStyle.class);
                        if (textStyle != null) dimAccess.setDimensionTextStyle(textStyle);
                    });
                }

                // BD
                dimAccess.setOverallScaleFactor(readBitDouble());
                // BD
                dimAccess.setArrowSize(readBitDouble());
                // BD
                dimAccess.setExtensionLineOffset(readBitDouble());
                // BD
                dimAccess.setDimensionLineIncrement(readBitDouble());
                // BD
                dimAccess.setExtensionLineExtension(readBitDouble());
                // BD
                dimAccess.setDimensionRounding(readBitDouble());
                // BD
                dimAccess.setDimensionLineExtension(readBitDouble());
                // BD
                dimAccess.setPlusTolerance(readBitDouble());
                // BD
                dimAccess.setMinusTolerance(readBitDouble());

                if (r2007AndNewer)
                {
                    // BD: DIMFXL, Fixed length of the extension
                    dimAccess.setFixedExtensionLineLength(readBitDouble());
                    // BD: DIMJOGANG, Angle of the transverse segment of the radial dimension jog
                    dimAccess.setJoggedRadiusTransverseAngle(Angle.radians(readBitDouble()));
                    // BS: DIMTFILL, text background fill mode
                    dimAccess.setTextBackgroundFillMode(TextBackgroundFillMode.fromInternal(readBitShort(), TextBackgroundFillMode.NoBackground));
                    // CMC: DIMTFILLCLR, text background color
                    dimAccess.setTextBackgroundColor(readCmColor());
                }
                // These flags take the place of the R13/R14 bits read above, in a different order
                // and with shorts for the enumerations.
                if (r2000AndNewer)
                {
                    // B: DIMTOL, Generate dimension tolerances
                    dimAccess.setGeneratingTolerances(readBool());
                    // B: DIMLIM, Generate dimension limits
                    dimAccess.setGeneratingLimits(readBool());
                    // B: DIMTIH, Text inside horizontal if true
                    dimAccess.setTextInsideHorizontal(readBool());
                    // B: DIMTOH, Text outside horizontal if true
                    dimAccess.setTextOutsideHorizontal(readBool());
                    // B: DIMSE1, Suppress the first extension line
                    dimAccess.setSuppressingFirstExtensionLine(readBool());
                    // B: DIMSE2, Suppress the second extension line
                    dimAccess.setSuppressingSecondExtensionLine(readBool());
                    // BS: DIMTAD, text placement
                    dimAccess.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(readBitShort(), DimensionTextPlacement.DEFAULT));
                    // BS: DIMZIN, zero suppression
                    dimAccess.setZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                    // BS: DIMAZIN, angular zero suppression
                    dimAccess.setAngularDimensionZeroHandling(ZeroHandlingFlags.fromInternal(readBitShort()));
                }
                if (r2007AndNewer)
                {
                    // BS: DIMARCSYM, arc symbol display
                    dimAccess.setArcSymbolDisplay(ArcSymbolDisplay.fromInternal(readBitShort(), ArcSymbolDisplay.AboveText));
                }

                // BD: DIMTXT, the dimension text height.
                dimAccess.setDimensionTextHeight(readBitDouble());
                // BD: DIMCEN, center mark size
                dimAccess.setCenterMarkSize(readBitDouble());
                // BD: DIMTSZ
                dimAccess.setTickSize(readBitDouble());
                // BD: DIMALTF, the scale factor for alternative units
                dimAccess.setAlternativeUnitsScaleFactor(readBitDouble());
                // BD: DIMLFAC, the global linear scale factor
                dimAccess.setLinearScaleFactor(readBitDouble());
                // BD: DIMTVP, the vertical text position.
                dimAccess.setTextVerticalOffset(readBitDouble());
                // BD: DIMTFAC, the factor for the tolerance.
                dimAccess.setToleranceScaleFactor(readBitDouble());
                // BD: DIMGAP, dimension line gap
                dimAccess.setDimensionLineGap(readBitDouble());
                if (r13R14)
                {
                    // T: DIMPOST
                    dimAccess.setDimensionPostfix(readText(true));
                    // T: DIMAPOST
                    dimAccess.setAlternativeUnitsPostfix(readText(true));
                    // T: arrow block name, resolved after reading
                    lateRunners.add(new NameRunner(readText(true))
                    {
                        @Override
                        public void run()
                        {
                            AcBlock b = drawing.getBlock(name);
                            if (b != null) dimAccess.setArrowBlock(b);
                        }
                    });
                    // T: first arrow block name, resolved after reading
                    lateRunners.add(new NameRunner(readText(true))
                    {
                        @Override
                        public void run()
                        {
                            AcBlock b = drawing.getBlock(name);
                            if (b != null) dimAccess.setArrowBlock1(b);
                        }
                    });
                    // T: second arrow block name, resolved after reading
                    lateRunners.add(new NameRunner(readText(true))
                    {
                        @Override
                        public void run()
                        {
                            AcBlock b = drawing.getBlock(name);
                            if (b != null) dimAccess.setArrowBlock2(b);
                        }
                    });
                }
                if (r2000AndNewer)
                {
                    dimAccess.setAlternativeUnitsRounding(readBitDouble());
                    dimAccess.setUsingAlternativeUnits(readBool());
                    dimAccess.setAlternativeUnitsDecimalPlaces(readBitShort());
                    dimAccess.setForcingDimensionLineWhenTextIsOutside(readBool());
                    dimAccess.setUsingSeparateArrowBlocks(readBool());
                    dimAccess.setTextInsideExtension(readBool());
                    dimAccess.setSuppressingArrowsOutsideExtensions(readBool());
                }

                // CMC: DIMCLRD, Dimension line color
                dimAccess.setDimensionLineColorIndex(readCmColor().getBestMatchingColorIndex());
                // CMC: DIMCLRE, Extension line color
                dimAccess.setExtensionLineColorIndex(readCmColor().getBestMatchingColorIndex());
                // CMC: DIMCLRT, Dimension text color
                dimAccess.setTextColorIndex(readCmColor().getBestMatchingColorIndex());
                if (r2000AndNewer)
                {
                    dimAccess.setAngularDimensionDigits(readBitShort());
                    dimAccess.setDimensionDigits(readBitShort());
                    dimAccess.setToleranceDigits(readBitShort());
                    dimAccess.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
                    dimAccess.setAlternativeUnitsToleranceDecimalPlaces(readBitShort());
                    dimAccess.setAngularUnit(AngularUnits.fromInternal(readBitShort(), AngularUnits.DEFAULT));
                    dimAccess.setFractionFormat(FractionFormat.fromInternal(readBitShort(), FractionFormat.Horizontal));
                    dimAccess.setLinearUnitsFormat(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
                    // Decimal separator
                    dimAccess.setDecimalSeparator((char) readBitShort());
                    dimAccess.setDimensionTextMovementRule(DimensionTextMovementRules.fromInternal(readBitShort(), DimensionTextMovementRules.DEFAULT));
                    dimAccess.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(readBitShort(), HorizontalDimensionTextPosition.AboveLineCentered));
                    dimAccess.setSuppressingFirstDimensionLine(readBool());
                    dimAccess.setSuppressingSecondDimensionLine(readBool());
                    dimAccess.setVerticalToleranceJustification(VerticalToleranceJustification.fromInternal(readBitShort(), imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL : VerticalToleranceJustification.DEFAULT_METRIC));
                    dimAccess.setToleranceZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                    dimAccess.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                    dimAccess.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                    dimAccess.setCursorMovingText(readBool());
                    dimAccess.setDimensionOverflowHandling(DimensionOverflowHandling.fromInternal(readBitShort(), DimensionOverflowHandling.DEFAULT));
                    if (r2007AndNewer)
                    {
                        // B: DIMFXLON, Extension lines have a fixed length
                        dimAccess.setUsingFixedExtensionLineLength(readBool());
                        if (r2010AndNewer)
                        {
                            // B: DIMTXTDIRECTION, Direction of dimension text
                            dimAccess.setTextDirection(readBool() ? TextDirection.RightToLeft : TextDirection.LeftToRight);
                            // BD: skipped
                            readBitDouble();
                            // TV: skipped
                            readVariableText();
                            // BD: skipped
                            readBitDouble();
                            // TV: skipped
                            readVariableText();
                        }
                    }
                    // H DIMTXSTY: Dimension text style
                    this.readHandleAndAddResolver(obj -> {
                        AcTextStyle textStyle = obj.getObjectAs(AcTextStyle.class);
                        if (textStyle != null) dimAccess.setDimensionTextStyle(textStyle);
                    });
                    // H DIMLDRBLK: Leader arrow block
                    this.readHandleAndAddResolver(obj -> {
                        AcBlock block = obj.getObjectAs(AcBlock.class);
                        if (block != null) dimAccess.setLeaderArrowBlock(block);
                    });
                    // H DIMBLK: Arrow block
                    this.readHandleAndAddResolver(obj -> {
                        AcBlock block = obj.getObjectAs(AcBlock.class);
                        if (block != null) dimAccess.setArrowBlock(block);
                    });
                    // H DIMBLK1: First arrow block
                    this.readHandleAndAddResolver(obj -> {
                        AcBlock block = obj.getObjectAs(AcBlock.class);
                        if (block != null) dimAccess.setArrowBlock1(block);
                    });
                    // H DIMBLK2: Second arrow block
                    this.readHandleAndAddResolver(obj -> {
                        AcBlock block = obj.getObjectAs(AcBlock.class);
                        if (block != null) dimAccess.setArrowBlock2(block);
                    });
                    if (r2007AndNewer)
                    {
                        // H DIMLTYPE: Dimension line type
                        this.readHandleAndAddResolver(obj -> {
                            AcLineType lineType = obj.getObjectAs(AcLineType.class);
                            if (lineType != null) dimAccess.setDimensionLineType(lineType);
                        });
                        // H: Extension line 1 type
                        this.readHandleAndAddResolver(obj -> {
                            AcLineType lineType = obj.getObjectAs(AcLineType.class);
                            if (lineType != null) dimAccess.setFirstExtensionLineType(lineType);
                        });
                        // H: Extension line 2 type
                        this.readHandleAndAddResolver(obj -> {
                            AcLineType lineType = obj.getObjectAs(AcLineType.class);
                            if (lineType != null) dimAccess.setSecondExtensionLineType(lineType);
                        });
                    }
                    dimAccess.setDimensionLineWeight(readBitShort());
                    dimAccess.setExtensionLineWeight(readBitShort());
                }
            }

            // H: BLOCK_RECORD table
            dwgBridge.renumberHandle(drawing.getTables().getTableBLOCK_RECORD().getHandle(), readHandle().getValue());
            // H: LAYER table
            dwgBridge.renumberHandle(drawing.getTables().getTableLAYER().getHandle(), readHandle().getValue());
            // H: STYLE table
            dwgBridge.renumberHandle(drawing.getTables().getTableSTYLE().getHandle(), readHandle().getValue());
            // H: LTYPE table
            dwgBridge.renumberHandle(drawing.getTables().getTableLTYPE().getHandle(), readHandle().getValue());
            // H: VIEW table
            dwgBridge.renumberHandle(drawing.getTables().getTableVIEW().getHandle(), readHandle().getValue());
            // H: UCS table
            dwgBridge.renumberHandle(drawing.getTables().getTableUCS().getHandle(), readHandle().getValue());
            // H: VPORT table
            dwgBridge.renumberHandle(drawing.getTables().getTableVPORT().getHandle(), readHandle().getValue());
            // H: APPID table
            dwgBridge.renumberHandle(drawing.getTables().getTableAPPID().getHandle(), readHandle().getValue());
            // H: DIMSTYLE table
            dwgBridge.renumberHandle(drawing.getTables().getTableDIMSTYLE().getHandle(), readHandle().getValue());
            // R13 up to R2000 have one more handle in this group.
            if (acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000))
            {
                // H: skipped
                readHandle();
            }

            // H: skipped
            readHandle();
            // H: skipped
            readHandle();
            // H: root dictionary handle
            rootDictionaryHandle = readHandle();

            if (r2000AndNewer)
            {
                // BS: skipped
                readBitShort();
                // BS: skipped
                readBitShort();
                acHeader.setHyperlinkBase(readVariableText());
                acHeader.setStylesheet(readVariableText());

                // H: skipped
                readHandle();
                readHandle();
                readHandle();

                if (r2004AndNewer)
                {
                    readHandle();
                    readHandle();

                    if (r2007AndNewer)
                    {
                        readHandle();

                        if (r2013AndNewer)
                        {
                            readHandle();
                        }
                    }
                }
                final int lwdisplay = readBitLong();
                // lwdisplay packs several settings. Bits 0-4 hold the line weight index, bits 5-6
                // the line caps and bits 7-8 the join style, followed by the single flags 0x200,
                // 0x400, 0x800, 0x2000 and 0x4000. Example: 0x2205 gives index 5, caps value 0,
                // join value 0, line weights not displayed, and color plot style mode.
                acHeader.setDefaultLineWeight(LineWeight.byIndex((short) (lwdisplay & 0x1f)));
                acHeader.setLineCaps(LineCaps.fromInternal((lwdisplay >> 5) & 3, LineCaps.Flat));
                acHeader.setJoinStyle(JoinStyle.fromInternal((lwdisplay >> 7) & 3, JoinStyle.None));
                // For these two flags a cleared bit means enabled, the opposite of the others.
                acHeader.setDisplayingLineWeight((lwdisplay & 0x200) == 0);
                acHeader.setExternalEditingAllowed((lwdisplay & 0x400) == 0);
                acHeader.setAllowingExtendedNames((lwdisplay & 0x800) != 0);
                acHeader.setPlotStyleMode((lwdisplay & 0x2000) != 0 ? PlotStyleMode.Color : PlotStyleMode.Named);
                acHeader.setOleStartup((lwdisplay & 0x4000) != 0);

                acHeader.setDefaultInsertionUnits(BlockUnits.fromInternal(getDataStreamReader().readBitShort(), BlockUnits.Unitless));
                final PlotStyleAssignment plotStyle = PlotStyleAssignment.fromInternal(readBitShort(), PlotStyleAssignment.ByLayer);
                acHeader.setDefaultPlotStyleAssignment(plotStyle);
                // The plot style handle is present in the stream only for explicit assignment.
                if (plotStyle == PlotStyleAssignment.Explicit)
                {
                    // H: plot style handle
                    this.readHandleAndAddResolver(handle -> acHeader.setDefaultPlotStyle(handle.getObjectAs(AcPlotSettings.class)));
                }
                acHeader.setFingerPrintGUID(readVariableText());
                acHeader.setVersionGUID(readVariableText());

                if (r2004AndNewer)
                {
                    acHeader.setEntitySortingFlags(EntitySortingFlags.fromInternal(readRawChar()));
                    // These are kept as raw DXF groups under their variable names, with group code
                    // 280.
                    acHeader.setGroup("$INDEXCTL", new DxfInt8Group((short) 280, (short) readRawChar()));
                    acHeader.setGroup("$HIDETEXT", new DxfInt8Group((short) 280, (short) readRawChar()));
                    acHeader.setClipFrameLinePattern(LinePattern.fromInternal(readRawChar(), LinePattern.Solid));
                    acHeader.setDimensionCreationAssociativity(Associativity.fromInternal(readRawChar(), Associativity.Exploded));
                    acHeader.setHaloGap(readRawChar());
                    acHeader.setObscuredColorIndex(readBitShort());
                    acHeader.setIntersectionColorIndex(readBitShort());
                    acHeader.setObscuredLinePattern(LinePattern.fromInternal(readRawChar(), LinePattern.Off));
                    acHeader.setIntersectionDisplayLinePattern(LinePattern.fromInternal(readRawChar(), LinePattern.Off));
                    acHeader.setProjectName(readVariableText());
                }
            }

            // H: paper space block record
            dwgBridge.renumberHandle(paperSpaceHandle, readHandle().getValue());
            // H: model space block record
            dwgBridge.renumberHandle(modelSpaceHandle, readHandle().getValue());

            // H: skipped
            readHandle();
            readHandle();
            readHandle();

            // These R2007+ fields are read only to advance the stream; apart from latitude,
            // longitude and north direction, their values are dropped.
            if (r2007AndNewer)
            {
                readBool();
                readBitLong();
                readBitLong();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readRawChar();
                readRawChar();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitDouble();
                readBitShort();
                readRawChar();
                acHeader.setLatitude(readBitDouble());
                acHeader.setLongitude(readBitDouble());
                acHeader.setNorthDirection(Angle.radians(readBitDouble()));
                readBitLong();
                readRawChar();
                readRawChar();
                readRawChar();
                readRawChar();
                readBool();
                readCmColor();
                readHandle();
                readHandle();
                readHandle();
                readRawChar();
                readBitDouble();
            }
            // The four shorts are read only when at least 8 bits remain before the end of the
            // data.
            if (acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_R14) &&
                lastPosition.getBitPosition() - getPosition().getBitPosition() >= 8)
            {
                // 4 BS: unknown
                readBitShort();
                readBitShort();
                readBitShort();
                readBitShort();
            }

            // This checks the bits left before lastPosition. A negative count means more was read
            // than the header holds and is a sync error. Fewer than 16 bits are accepted silently,
            // and more are only warned about.
            if (!lastPosition.equals(getPosition()))
            {
                long rest = lastPosition.getBitPosition() - getPosition().getBitPosition();
                if (rest < 0) throw new AcRuntimeException("err!HeaderSync");
                else if (rest >= 16)
                {
                    Debug.warn("Skipping %0 bits after header!", rest);
                }
            }

            // Jumping to stopPosition skips whatever remains, so the CRC is read at its fixed
            // place.
            setPosition(stopPosition);

            // RS: CRC
            readCRC(2);

            // The end sentinel follows the CRC, and a mismatch counts as lost synchronization.
            if (!readSentinel().equals(DwgUtility.HEADER_END))
            {
                throw new AcRuntimeException(I18N_TAG_HEADER_SYNC);
            }
            Debug.message("Header read correctly");
            endSection();
        }
        catch (final Throwable e)
        {
            // Raw bytes are handed over only when there is a handler and the range is known and
            // non-empty. If the handler accepts the error, reading goes on after the header.
            // Otherwise the original throwable propagates.
            if (this.readErrorHandler != null && minimumPosition != null && minimumPosition.compareTo(originalPosition) > 0)
            {
                // Can store position data
                long startPos = originalPosition.getBytePosition();
                // The range runs from the header start up to the byte containing the last bit of
                // minimumPosition, rounded up. Example: a start at byte 100 and minimumPosition at
                // bit 8003 give 1001 - 100 = 901 bytes.
                long count = (minimumPosition.getBitPosition() + 7) / 8 - startPos;
                byte[] data = new byte[(int) count];
                try
                {
                    setPosition(originalPosition);
                    readBytes(data);
                    ReadErrorHandler.ErrorInfo errorInfo = new ReadErrorHandler.ErrorInfo(e, FileFormat.Dwg, getVersionShortcut(),
                            MissingSeverity.Fatal,
                            PrivacyLeakFlags.NONE,
                            null,
                            data,
                            new ExtraLocationInfo("AcDb:Header"));
                    if (this.readErrorHandler.handleReadError(errorInfo))
                    {
                        return;
                    }
                }
                catch (Throwable ignored)
                {
                }
            }
            throw e;
        }
    }

    /**
     * Before R2007 the text has a one-byte length followed by a code page short. The code page is
     * always consumed, even for an empty string, and an unmapped code page falls back to the
     * current text mapper. From R2007 the length counts UTF-16 units and is doubled to bytes; for
     * example, 5 gives 10 bytes. One trailing NUL is dropped.
     */
    @NotNull
    public String readRawString() throws IOException
    {
        // Length in bytes, then the characters.
        // For 2007 and newer the text is UTF-16 with the length given in characters.
        final int size;
        Unicode.UnicodeMapper mapper;

        if (isR2007AndNewer())
        {
            size = 2 * Primitives.unsigned(readRawShort());  /* 2*RS: size */
            mapper = AcCodePage.CODEPAGE_UTF_16.getMapper();
        }
        else
        {
            // RC: size
            size = readRawChar();
            // RS: codepage
            mapper = readDwgCodePage().getMapper();
            if (mapper == Unicode.UC_NOMAP)
            {
                mapper = getTextMapper();
            }
        }

        if (size == 0) return "";
        final byte[] buf = new byte[size];
        readBytes(buf);

        String result = mapper.bytesToUnicode(buf, 0, size);
        if (!result.isEmpty() && result.endsWith("\0"))
        {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Reads a string prefixed by a raw short length, as used in the summary info.
     */
    @NotNull
    private String readRawString2() throws IOException
    {
        final int size;
        final Unicode.UnicodeMapper mapper;

        // Before R2007 the length is a raw short with no code page after it, and the current text
        // mapper decodes the bytes.
        if (isR2007AndNewer())
        {
            size = 2 * Primitives.unsigned(readRawShort());  /* 2*RS: size */
            mapper = AcCodePage.CODEPAGE_UTF_16.getMapper();
        }
        else
        {
            // RS
            size = Primitives.unsigned(readRawShort());
            mapper = getTextMapper();
        }

        if (size == 0) return "";
        final byte[] buf = new byte[size];
        readBytes(buf);

        String result = mapper.bytesToUnicode(buf, 0, size);
        if (!result.isEmpty() && result.endsWith("\0"))
        {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Reads the texts, three time stamps as day and millisecond pairs, and a counted list of
     * key/value properties. endSection runs even when reading fails.
     */
    @NotNull
    SummaryInfo readSummaryInfo() throws IOException
    {
        startSection("AcDb:SummaryInfo");
        try
        {
            // TEXT
            final String title = readRawString2();
            final String subject = readRawString2();
            final String author = readRawString2();
            final String keywords = readRawString2();
            final String comments = readRawString2();
            // TEXT (LASTSAVEDBY)
            final String lastSavedBy = readRawString2();
            // TEXT
            final String stringHeaderVersion = readRawString2();
            // TEXT
            final String hyperlink = readRawString2();

            // TIME: Total editing
            final int totalEditingDays = readRawLong();
            final int totalEditingMS   = readRawLong();
            // TIME: Created
            final int createdDays = readRawLong();
            final int createdMS   = readRawLong();
            // TIME: Modified
            final int modifiedDays = readRawLong();
            final int modifiedMS   = readRawLong();
            // RS: number of properties
            int totalProperties = Primitives.unsigned(readRawShort());

            // LinkedHashMap keeps properties in file order. A repeated key keeps its first
            // position and takes the last value.
            final Map<String, String> propertyMap = new LinkedHashMap<>();
            for (int i = 0; i < totalProperties; i++)
            {
                // key
                final String key = readRawString2();
                // value
                final String value = readRawString2();
                propertyMap.put(key, value);
            }

            // RL: unknown
            readRawLong();
            // RL: unknown
            readRawLong();

            AcSummaryInfo si = new AcSummaryInfo(title,
                    subject,
                    author,
                    keywords,
                    comments,
                    stringHeaderVersion,
                    lastSavedBy,
                    hyperlink,
                    totalEditingDays * 24 * 60 * 60 * 1000 + totalEditingMS,
                    JulianDate.toGregorianDate(createdDays, createdMS),
                    JulianDate.toGregorianDate(modifiedDays, modifiedMS),
                    propertyMap);
            // The summary info is kept as a drawing property only with KeepSummaryInfo; the header
            // fields below are set in any case.
            if (readerFlags.isSet(DwgReaderFlags.KeepSummaryInfo))
            {
                dwgBridge.addProperty("AcDb:SummaryInfo", si);
            }

            final AcHeader header = drawing.requireHeader();
            header.setTitle(title);
            header.setSubject(subject);
            header.setAuthor(author);
            header.setKeywords(keywords);
            header.setComments(comments);
            header.setLastSavedBy(lastSavedBy);
            return si;
        }
        finally
        {
            endSection();
        }
    }

    private void readHandleAndAddResolver(@NotNull HandleResolver resolver) throws IOException
    {
        // Header handles are read without a base handle.
        readHandleAndAddResolver(0, resolver);
    }

    /**
     * Reads a handle and adds, when it is not null, a resolver to the reader.
     *
     * @param absReference base handle to calculate absolute handle value
     * @param resolver     the resolver
     * @return the handle value as returned by {@link #readHandle}
     * @throws IOException when reading the handle throws an error
     * @see #readHandle
     */
    public long readHandleAndAddResolver(long absReference, @NotNull HandleResolver resolver) throws IOException
    {
        long value = readHandle(absReference).getValue();
        if (value != 0L)
        {
            addHandleResolver(value, resolver);
        }
        return value;
    }

    /**
     * Add a resolver to the reader.
     *
     * @param value    to resolve
     * @param resolver the resolver
     */
    public void addHandleResolver(long value, @NotNull HandleResolver resolver)
    {
        // Value 0 is the null handle and is ignored. A handle that is already resolved calls the
        // resolver at once. Otherwise the resolver waits, and one whose handle is never resolved
        // is never called.
        if (0L != value)
        {
            // Maybe the handle is resolved already?
            AcHandle hd = this.handleMap.get(value);
            if (hd != null)
            {
                // yes!
                resolver.resolveTo(hd);
                return;
            }
            // No, so remember the resolver until the handle is resolved.
            Collection<HandleResolver> resolvers = handleResolver.get(value);
            if (resolvers == null)
            {
                resolvers = new LinkedList<>();
                handleResolver.put(value, resolvers);
            }
            resolvers.add(resolver);
        }
    }

    /**
     * Resolves an object, given as a handle.
     *
     * @param resolve the handle
     */
    public void resolveHandle(@NotNull AcHandle resolve)
    {
        // Each waiting resolver is called once and then dropped. Resolving the same value again
        // replaces the map entry, and only resolvers added afterwards see the new one.
        final Long value = resolve.getValue();
        this.handleMap.put(value, resolve);

        // Are there resolver waiting for that?
        final Collection<HandleResolver> resolvers = this.handleResolver.remove(value);

        if (resolvers != null)
        {
            // So inform them!
            for (HandleResolver resolver : resolvers)
            {
                resolver.resolveTo(resolve);
            }
        }
    }

    /**
     * Adds a Runnable which is executed after all objects were read.
     */
    public void addLateRunner(@NotNull Runnable runnable)
    {
        this.lateRunners.add(runnable);
    }

    @NotNull
    protected DwgHandle readHandle() throws IOException
    {
        return readHandle(0);
    }

    /**
     * For handle values stored in the data stream, even when a separate handle stream is active.
     */
    public DwgHandle readHandleFromDataStream() throws IOException
    {
        return triple.dataStreamReader.readHandle(0);
    }

    // And these are some remappings to the main reader which refer the call to the right stream.

    @NotNull
    public DwgFilePosition getPosition()
    {
        // The position always refers to the data stream, never to the text or handle stream.
        return triple.dataStreamReader.getPosition();
    }

    public int adjustToByteBorder()
    {
        return triple.dataStreamReader.adjustToByteBorder();
    }

    public boolean readBool() throws IOException
    {
        return triple.dataStreamReader.readBool();
    }

    public short readBit() throws IOException
    {
        return triple.dataStreamReader.readBit();
    }

    public int readBits(int count) throws IOException
    {
        return triple.dataStreamReader.readBits(count);
    }

    public short readBitTriplet() throws IOException
    {
        return triple.dataStreamReader.readBitTriplet();
    }

    public void readBytes(@NotNull byte[] target, int offset, int length) throws IOException
    {
        triple.dataStreamReader.readBytes(target, offset, length);
    }

    public void readBytes(@NotNull byte[] target) throws IOException
    {
        readBytes(target, 0, target.length);
    }

    /**
     * Skips the stream position by this many <i>bits</i>.
     *
     * @param bits number of bits to skip
     */
    public void skipBits(long bits) throws IOException
    {
        triple.dataStreamReader.skip(bits);
    }

    /**
     * Skips the stream position by this many <i>bytes</i>.
     * This is just a call to {@link #skipBits}<code>(bytes &lt;&lt; 3)</code>.
     *
     * @param bytes number of bytes to skip
     */
    public void skipBytes(long bytes) throws IOException
    {
        skipBits(bytes << 3);
    }

    public char readRawChar() throws IOException
    {
        return triple.dataStreamReader.readRawChar();
    }

    public short readBitShort() throws IOException
    {
        return triple.dataStreamReader.readBitShort();
    }

    public short readRawShort() throws IOException
    {
        return triple.dataStreamReader.readRawShort();
    }

    @NotNull
    public AcCodePage readDwgCodePage() throws IOException
    {
        // The raw short indexes DWG_CODE_PAGES, where several numbers may map to the same code
        // page. Negative, out-of-range or unmapped values fall back to the settings' default code
        // page, with a warning.
        short cp = triple.dataStreamReader.readRawShort();
        if (cp >= 0 && cp < DWG_CODE_PAGES.length)
        {
            AcCodePage mapper = DWG_CODE_PAGES[cp];
            if (mapper.getMapper() != Unicode.UC_NOMAP)
            {
                return mapper;
            }
        }
        Debug.warn("Unknown DWG codepage constant %0! Using default codepage.", (int) cp);
        return this.drawing.getSettings().getDefaultCodePage();
    }

    public void setCodePage(@NotNull AcCodePage codePage)
    {
        // Only the current triple's data and text readers are changed, along with the header.
        triple.dataStreamReader.setTextMapper(codePage.getMapper());
        triple.textStreamReader.setTextMapper(codePage.getMapper());
        drawing.requireHeader().setDrawingCodePage(codePage);
    }

    public int readBitLong() throws IOException
    {
        return triple.dataStreamReader.readBitLong();
    }

    public int readRawLong() throws IOException
    {
        return triple.dataStreamReader.readRawLong();
    }

    public long readBitLongLong() throws IOException
    {
        return triple.dataStreamReader.readBitLongLong();
    }

    public long readRawLongLong() throws IOException
    {
        return triple.dataStreamReader.readRawLongLong();
    }

    public double readBitDouble() throws IOException
    {
        return triple.dataStreamReader.readBitDouble();
    }

    public double readRawDouble() throws IOException
    {
        return triple.dataStreamReader.readRawDouble();
    }

    @NotNull
    public IVector2D readBitVector2D() throws IOException
    {
        return triple.dataStreamReader.readBitVector2D();
    }

    @NotNull
    public IPoint2D readBitPoint2D() throws IOException
    {
        return triple.dataStreamReader.readBitPoint2D();
    }

    @NotNull
    public IVector3D readBitVector3D() throws IOException
    {
        return triple.dataStreamReader.readBitVector3D();
    }

    @NotNull
    public IPoint3D readBitPoint3D() throws IOException
    {
        return triple.dataStreamReader.readBitPoint3D();
    }

    @NotNull
    public IVector2D readRawVector2D() throws IOException
    {
        return triple.dataStreamReader.readRawVector2D();
    }

    @NotNull
    public IPoint2D readRawPoint2D() throws IOException
    {
        return triple.dataStreamReader.readRawPoint2D();
    }

    @NotNull
    public IVector3D readRawVector3D() throws IOException
    {
        return triple.dataStreamReader.readRawVector3D();
    }

    @NotNull
    public IPoint3D readRawPoint3D() throws IOException
    {
        return triple.dataStreamReader.readRawPoint3D();
    }

    public int readModularChars(boolean canBeNegative) throws IOException
    {
        return triple.dataStreamReader.readModularChars(canBeNegative);
    }

    public long readModularShorts() throws IOException
    {
        return triple.dataStreamReader.readModularShorts();
    }

    public @NotNull IVector3D readBitExtrusion() throws IOException
    {
        return triple.dataStreamReader.readBitExtrusion();
    }

    public double readBitThickness() throws IOException
    {
        return triple.dataStreamReader.readBitThickness();
    }

    public double readBitDoubleWithDefault(double appDefault) throws IOException
    {
        return triple.dataStreamReader.readBitDoubleWithDefault(appDefault);
    }

    @NotNull
    public IPoint3D readPoint3DWithDefault(@NotNull IPoint3D appDefault) throws IOException
    {
        // Each coordinate uses the matching component of appDefault as its default.
        return new ImmutablePoint3D(
                readBitDoubleWithDefault(appDefault.getX()),
                readBitDoubleWithDefault(appDefault.getY()),
                readBitDoubleWithDefault(appDefault.getZ()));
    }

    @NotNull
    public Sentinel readSentinel() throws IOException
    {
        return triple.dataStreamReader.readSentinel();
    }

    public void skipAfterSentinel(@NotNull Sentinel sentinel) throws IOException
    {
        triple.dataStreamReader.skipAfterSentinel(sentinel);
    }

    public void setPosition(@NotNull DwgFilePosition position) throws IOException
    {
        triple.dataStreamReader.setPosition(position);
    }

    public short readObjectType() throws IOException
    {
        return triple.dataStreamReader.readObjectType();
    }

    @NotNull
    public AcColor readCmColor() throws IOException
    {
        return triple.dataStreamReader.readCmColor(triple.textStreamReader);
    }

    @NotNull
    public AcColor readTrueColor() throws IOException
    {
        return triple.dataStreamReader.readTrueColor(triple.textStreamReader);
    }

    @NotNull
    public AcColor readEntityColor() throws IOException
    {
        return triple.dataStreamReader.readEntityColor();
    }

    @NotNull
    public Unicode.UnicodeMapper getTextMapper()
    {
        return triple.dataStreamReader.getTextMapper();
    }

    @NotNull
    public String readText(boolean yes) throws IOException
    {
        // true reads from the data stream; false reads from the text stream that setupStringStream
        // may have redirected.
        return yes ? triple.dataStreamReader.readText() : triple.textStreamReader.readText();
    }

    @NotNull
    public String readUnicodeText(boolean yes) throws IOException
    {
        return yes ? triple.dataStreamReader.readUnicodeText() : triple.textStreamReader.readUnicodeText();
    }

    @NotNull
    public String readVariableText() throws IOException
    {
        // Variable text always comes from the text stream, which is the data stream until it is
        // redirected.
        return triple.textStreamReader.readVariableText();
    }

    @NotNull
    public DwgHandle readHandle(long referenceValue) throws IOException
    {
        // Handles always come from the handle stream, which is the data stream until
        // setupHandleStream redirects it.
        return triple.handleStreamReader.readHandle(referenceValue);
    }

    public int readCRC(int size) throws IOException
    {
        return triple.dataStreamReader.readCRC(size);
    }

    // Sections

    public void startSection(@NotNull String sectionName)
    {
        triple.dataStreamReader.startSection(sectionName);
    }

    public void endSection()
    {
        triple.dataStreamReader.endSection();
    }

    // Dump bits

    public void dumpDataBits(@NotNull DwgFilePosition startPosition, int bitCount) throws IOException
    {
        triple.dataStreamReader.dumpBits(startPosition, bitCount, DwgBitStreamReader.DumpType.Data);
    }

    public void dumpHandleBits(@NotNull DwgFilePosition startPosition, int bitCount) throws IOException
    {
        triple.dataStreamReader.dumpBits(startPosition, bitCount, DwgBitStreamReader.DumpType.Handle);
    }

    public void dumpStringBits(@NotNull DwgFilePosition startPosition, int bitCount) throws IOException
    {
        triple.dataStreamReader.dumpBits(startPosition, bitCount, DwgBitStreamReader.DumpType.String);
    }

    /**
     * Introduce a new dump section.
     *
     * @param title section title
     */
    @Override
    public void start(@NotNull String title)
    {
        // start and end must be paired; calling end with no open section fails when the indent is
        // shortened.
        dump(title + " {");
        dumpIndent = dumpIndent + "  ";
    }

    /**
     * Ends a dump section.
     *
     * @param title section title
     */
    @Override
    public void end(@NotNull String title)
    {
        dumpIndent = dumpIndent.substring(2);
        dump("} // " + title);
    }

    /**
     * Dumps a text value.
     * Each line of multi-line content is indented.
     *
     * @param value the value to dump
     */
    @Override
    public void dump(@NotNull String value)
    {
        // Every line of a multi-line value gets the current indent.
        for (String line : value.split("\n"))
        {
            log(dumpIndent + line);
        }
    }

    /**
     * Dumps a formatted text value.
     *
     * @param formatStr the format string
     * @param arguments arguments for the format string
     * @see #dump(String)
     */
    @Override
    public void dumpf(@NotNull String formatStr, Object... arguments)
    {
        // Formatting is skipped entirely unless logging is on.
        if (isLogging()) dump(String.format(formatStr, arguments));
    }

    /**
     * Wraps a dump area into start and end requests.
     *
     * @param title      the title of the section
     * @param delegatior the dump delegator
     */
    @Override
    public void wrap(@NotNull String title, @NotNull Dumpable delegatior)
    {
        start(title);
        try
        {
            delegatior.dump(this);
        }
        finally
        {
            end(title);
        }
    }

    /**
     * Determines if the reader is logging.
     *
     * @return <code>true</code> for logging.
     */
    public boolean isLogging()
    {
        return out != null;
    }

    /**
     * Logs a line.
     *
     * @param line the line to log
     */
    public void log(@NotNull String line)
    {
        if (out != null) out.println(line);
    }

    /**
     * Dumps bytes as hex values.
     *
     * @param title the title
     * @param bytes the values
     */
    public void dumpBytes(@NotNull String title, @NotNull byte[] bytes)
    {
        if (out != null)
        {
            out.print(title);
            out.printf("[0:%d]:", bytes.length - 1);
            for (byte b : bytes)
            {
                out.printf(" %02x", b);
            }
            out.println();
        }
    }

    // Block section helpers

    public void cacheBlock(long handle, @NotNull BlockCache blockCache)
    {
        // A duplicate handle is logged and then replaces the earlier cache entry.
        if (blockCacheByHandleMap.containsKey(handle))
        {
            Debug.error("Duplicate BLOCK_RECORD handle: %0", handle);
        }
        blockCacheByHandleMap.put(handle, blockCache);
        // The reverse map lets getBlockHandle find a BLOCK from its BLOCK_RECORD.
        blockByBlockRecordMap.put(blockCache.getBlockRecord().getHandle(), handle);
    }

    /**
     * Initializes a block from the cache.
     *
     * @param block the block to initialize
     * @throws AcInternalException in case of an unknown block
     */
    public void initBlock(@NotNull AcBlock block)
    {
        // The entry is removed here, so each block is initialized once, and a second call for the
        // same handle throws.
        BlockCache blockCache = blockCacheByHandleMap.remove(block.getHandle().getValue());
        if (blockCache == null) throw new AcInternalException("No cache for BLOCK " + block.getHandle());
        blockCache.instrumentBlock(block);
    }

    /**
     * Gets the BLOCK handle to a given BLOCK_RECORD.
     *
     * @param blockRecord the BLOCK_RECORD
     * @return the handle of the corresponding BLOCK, or 0L
     */
    public long getBlockHandle(@NotNull AcBlockRecord blockRecord)
    {
        Long value = blockByBlockRecordMap.get(blockRecord.getHandle());
        return value != null ? value.longValue() : 0L;
    }

    /**
     * Determines whether the given handle is the root dictionary handle.
     *
     * @param handleValue the handle value
     * @return <code>true</code> when the value is the root dictionary
     */
    public boolean isRoot(long handleValue)
    {
        // Valid only after readHeader has set the root dictionary handle.
        return handleValue == rootDictionaryHandle.getValue();
    }

    // Entity related helpers

    /**
     * Gets the entity ordering info for a given owner handle, creating it if necessary.
     *
     * @param ownerHandle the owner handle
     * @return the corresponding container
     */
    @NotNull
    private EntityOrderingInfo requireEntityOrderingInfo(@NotNull final Long ownerHandle)
    {
        // Get the sequence holder
        EntityOrderingInfo erc = entitySequenceMap.get(ownerHandle);
        if (erc == null)
        {
            // Create it
            erc = isR2004AndNewer() ? new EntityOrderingInfoSince2004() : new EntityOrderingInfoBefore2004();
            entitySequenceMap.put(ownerHandle, erc);
        }
        return erc;
    }

    /**
     * Registers an entity for being connected.
     *
     * @param entityReference the entity reference
     * @param ownerHandle     the owner handle
     * @param prev            previous entry in sequence
     * @param next            next entry in sequence
     */
    public void registerEntity(@NotNull EntityAccessor entityReference, @NotNull final Long ownerHandle,
                               long prev, final long next)
    {
        if (prev == ownerHandle)
        {
            // A predecessor which is the owner is treated as no predecessor
            prev = 0L;
        }

        requireEntityOrderingInfo(ownerHandle).register(entityReference, prev, next);
    }

    /**
     * Register start and end of an entity sequence.
     * Applicable for pre-R2004 DWG.
     *
     * @param ownerHandle the owner object handle
     * @param startHandle start handle
     * @param endHandle   end handle
     */
    public void registerSequenceStartEnd(@NotNull final Long ownerHandle,
                                         @NotNull DwgHandle startHandle, @NotNull DwgHandle endHandle)
    {
        requireEntityOrderingInfo(ownerHandle).setStartEnd(startHandle, endHandle);
    }

    /**
     * Register an entity sequence.
     * Applicable for R2004 and newer DWG.
     *
     * @param ownerHandle the owner object handle
     * @param sequence    the sequence
     */
    public void registerSequence(@NotNull final Long ownerHandle, @NotNull Collection<DwgHandle> sequence)
    {
        requireEntityOrderingInfo(ownerHandle).setSequence(sequence);
    }

    /**
     * Registers an entity for being connected later.
     *
     * @param handledEntity the entity reference
     * @param ownerHandle   the owner handle
     */
    public void registerEntity(@NotNull EntityAccessor handledEntity, @NotNull final Long ownerHandle)
    {
        requireEntityOrderingInfo(ownerHandle).register(handledEntity);
    }

    /**
     * Connects the registered entities to their owners,
     * model space first, then paper space, then all others.
     */
    private void connectEntities()
    {
        if (modelSpaceHandle != null)
        {
            // Owners are removed once connected, so the final loop does not connect them again.
            // The remaining owners come in HashMap order.
            final EntityOrderingInfo mse = entitySequenceMap.remove(modelSpaceHandle.getValue());
            if (mse != null)
            {
                mse.connect();
            }
        }
        if (paperSpaceHandle != null)
        {
            final EntityOrderingInfo mse = entitySequenceMap.remove(paperSpaceHandle.getValue());
            if (mse != null)
            {
                mse.connect();
            }
        }

        // And finally, we link all the other objects.
        for (final EntityOrderingInfo x : entitySequenceMap.values())
        {
            x.connect();
        }
    }

    /**
     * Returns the entities of one owner in chain order. They are first sorted by handle. If that
     * order already agrees with the known first and last handles and with every prev and next
     * link, it is returned unchanged. Otherwise the chain is walked from its first entity. A
     * missing next link continues with the next handle in sorted order. A link to an unregistered
     * handle continues with the smallest registered handle above it. If the walk leaves any entity
     * unvisited, plain handle order is returned instead.
     */
    @NotNull
    private static Collection<EntityReferenceInfo> getSortedSequence(@NotNull final List<EntityReferenceInfo> sequenceRead,
                                                                     @Nullable Long foundFirst, @Nullable Long foundLast)
    {
        // Zero or one entry needs no ordering, and the argument itself is returned.
        if (sequenceRead.size() <= 1) return sequenceRead;

        // Maps handles to their index in the sorted list
        final SortedMap<Long, Integer> indices = new TreeMap<>();

        final List<EntityReferenceInfo> referenceInfoSorted;
        // An ArrayList argument is sorted in place; any other list is copied first.
        if (!(sequenceRead instanceof ArrayList))
        {
            referenceInfoSorted = new ArrayList<>(sequenceRead);
        }
        else
        {
            referenceInfoSorted = sequenceRead;
        }

        Collections.sort(referenceInfoSorted);

        boolean seemsAlreadySorted = foundFirst == null ||
                foundFirst.longValue() == referenceInfoSorted.get(0).accessor.getHandleValue();
        seemsAlreadySorted = seemsAlreadySorted && (
                foundLast == null || foundLast.longValue() == referenceInfoSorted.get(referenceInfoSorted.size() - 1).accessor.getHandleValue());
        // Check the chain pointers and collect the indices of all handles
        Long lastNext = null;
        Long lastHandle = null;
        for (int i = 0; i < referenceInfoSorted.size(); i++)
        {
            final EntityReferenceInfo referenceInfo = referenceInfoSorted.get(i);
            if (seemsAlreadySorted)
            {
                // Each entity must be the previous one's next link and must name the previous one
                // as its prev; the first mismatch ends the check.
                seemsAlreadySorted = (lastNext == null || lastNext.longValue() == referenceInfo.accessor.getHandleValue()) &&
                        (referenceInfo.prev == null || referenceInfo.prev.equals(lastHandle));
            }

            lastHandle = referenceInfo.accessor.getHandleValue();
            lastNext = referenceInfo.next;

            indices.put(lastHandle, i);
        }

        if (seemsAlreadySorted) return referenceInfoSorted;

        // Determine the first handle of the chain
        Long firstHandle;
        // Without a known first handle, prev links are followed back starting from the lowest
        // handle. An entity without a prev steps to the one before it in handle order. A prev
        // pointing to an unregistered handle ends the search at the current entity.
        if (foundFirst == null)
        {
            // Follow the predecessors back to the start
            EntityReferenceInfo firstEntity = referenceInfoSorted.get(0);
            EntityReferenceInfo referenceInfo;
            final Set<EntityReferenceInfo> visited = new HashSet<>();
            int idx = 0;
            do
            {
                referenceInfo = firstEntity;
                if (referenceInfo.prev == null) firstEntity = --idx >= 0 ? referenceInfoSorted.get(idx) : null;
                else
                {
                    final Integer lidx = indices.get(referenceInfo.prev);
                    if (lidx != null)
                    {
                        idx = lidx;
                        firstEntity = referenceInfoSorted.get(idx);
                    }
                    else firstEntity = null;
                }
            }
            while (firstEntity != null && visited.add(firstEntity));
            firstHandle = referenceInfo.accessor.getHandleValue();
        }
        else if (indices.containsKey(foundFirst))
        {
            firstHandle = foundFirst;
        }
        else
        {
            // Use the successor of the given first handle
            final SortedMap<Long, Integer> successorMap = indices.tailMap(foundFirst);
            // A given first handle above every registered handle leaves no start, so handle order
            // is used.
            if (successorMap.isEmpty())
            {
                Debug.error("Cannot locate first entity or successor in registered handles!");
                return referenceInfoSorted;
            }
            firstHandle = successorMap.firstKey();
        }

        // Follow the chain from the starting point.
        final List<EntityReferenceInfo> result = new ArrayList<>(referenceInfoSorted.size());

        Long handle = firstHandle;
        // Example: handles 10, 11 and 12, with next links from 10 to 12 and from 12 to 11, come
        // out as 10, 12, 11, while handle order would be 10, 11, 12.
        while (!(indices.isEmpty() || handle == null))
        {
            final Integer idx = indices.remove(handle);
            final EntityReferenceInfo referenceInfo = idx != null ? referenceInfoSorted.get(idx) : null;
            if (referenceInfo == null)
            {
                break;
            }
            result.add(referenceInfo);

            // Select next handle to be sought.
            if (referenceInfo.next == null)
            {
                // Follow the sorted list
                int nextIdx = idx + 1;
                if (nextIdx < referenceInfoSorted.size())
                {
                    handle = referenceInfoSorted.get(nextIdx).accessor.getHandleValue();
                }
                else
                {
                    handle = null; // End reached
                }
            }
            else if (indices.containsKey(referenceInfo.next))
            {
                handle = referenceInfo.next;
            }
            else
            {
                final SortedMap<Long, Integer> successorMap = indices.tailMap(referenceInfo.next);
                handle = successorMap.isEmpty() ? null : successorMap.firstKey();
            }
        }

        // Leftover handles mean the walk did not reach every entity, so the walked result is
        // discarded.
        if (!indices.isEmpty())
        {
            if (!result.isEmpty())
            {
                Debug.error("Cannot sort entities: open end (not found: %0)!", result.get(result.size() - 1).next);
            }
            return referenceInfoSorted; // Ignore result
        }
        return result;
    }

    @NotNull
    public BitStreamReader asBitStreamReader(long absReference)
    {
        return new BitStreamReaderWrapper(this, absReference);
    }

    // Test helpers

    /**
     * Test helper: Reads a single object from the given bit stream.
     *
     * @param version       the ACAD version, short numbers accepted.
     * @param bits          the bit stream.
     * @param classMappings list of class mappings of the format "ID:class".
     * @return collector for object positions
     */
    @NotNull
    static List<DwgBitStreamReaderLogPositionWrapper.PositionInfo> testReadSingleObject(@NotNull String version, @NotNull String bits, String... classMappings)
            throws IOException, AcException
    {
        return testReadSingleObject(version, DwgUtility.bitStringToByteBuffer(bits, 0), classMappings);
    }

    /**
     * <b>Test helper:</b> Reads a single object from the given bit stream.
     *
     * @param version       the ACAD version, short numbers accepted.
     * @param input         input buffer
     * @param classMappings list of class mappings of the format "ID:class".
     * @return collector for object positions
     */
    @NotNull
    static List<DwgBitStreamReaderLogPositionWrapper.PositionInfo> testReadSingleObject(@NotNull String version,
                                                                                        @NotNull ByteBuffer input,
                                                                                        String... classMappings)
            throws IOException, AcException
    {
        // Accepts forms such as "AC1018" or "1018.2"; a missing maintenance part means 0.
        if (version.startsWith("AC")) version = version.substring(2);
        String[] va = version.split("\\.");
        int v, mv = 0;
        v = Integer.parseInt(va[0]);
        if (va.length > 1) mv = Integer.parseInt(va[1]);

        DwgReader reader = new DwgReader(v, mv, input);
        for (String mapping : classMappings)
        {
            String[] parts = mapping.split(":");
            if (parts.length != 2) throw new AcInternalException("Incorrect class map value!");
            short classNumber = Short.parseShort(parts[0]);
            // Each mapping becomes a class entry with the given name, without any CLASSES section
            // being read.
            reader.classMap.put(classNumber, new AcClass(reader.getDrawing(), "", parts[1], "ACAD", CapabilityFlags.NONE, false, false));
        }

        Collection<HandleLocation> locations = new ArrayList<>(1);
        // Single object with a fixed test handle, placed after the version bytes
        locations.add(new HandleLocation(0x1267, ACAD_VERSION_BYTES));
        reader.readObjects(locations);
        // Position infos are collected only with dwg.debug.pos and logging on; otherwise the
        // result is empty.
        if (DEBUG_POSITION && reader.out != null && reader.triple.dataStreamReader instanceof DwgBitStreamReaderLogPositionWrapper)
        {
            DwgBitStreamReaderLogPositionWrapper log = (DwgBitStreamReaderLogPositionWrapper) (reader.triple.dataStreamReader);
            List<DwgBitStreamReaderLogPositionWrapper.PositionInfo> posInfos = new LinkedList<>(log.getPositionInfos());
            // Separate text and handle readers add their own positions, and then all are sorted
            // together.
            if (reader.triple.textStreamReader != reader.triple.dataStreamReader)
            {
                posInfos.addAll(((DwgBitStreamReaderLogPositionWrapper) (reader.triple.textStreamReader)).getPositionInfos());
            }
            if (reader.triple.handleStreamReader != reader.triple.dataStreamReader)
            {
                posInfos.addAll(((DwgBitStreamReaderLogPositionWrapper) (reader.triple.handleStreamReader)).getPositionInfos());
            }
            Collections.sort(posInfos);
            return posInfos;
        }
        return Collections.emptyList();
    }

    // Command line reading

    private static void readDwg(@NotNull File dwg, @Nullable AcReporter wri)
    {
        try
        {
            System.out.printf("Reading %s ...\n", dwg);
            final DwgReader reader2 = new DwgReader(new FileInputStream(dwg), SETTINGS, wri, dwg.toString());
            reader2.read();
            System.out.println("Ok.");
        }
        catch (Throwable e)
        {
            // Errors are printed, and reading goes on with the next file.
            e.printStackTrace();
        }
    }

    private static void readDirectory(@NotNull File dir)
    {
        File[] files = dir.listFiles();
        assert files != null;
        for (File file : files)
        {
            handleFileOrDirectory(file);
        }
    }

    private static void handleFileOrDirectory(@NotNull File file)
    {
        if (file.isDirectory())
        {
            readDirectory(file);
        }
        else if (DWG_FILENAME_FILTER.accept(file.getParentFile(), file.getName()))
        {
            readDwg(file, null);
        }
    }

    /**
     * Arguments may be files or directories. Directories are searched recursively, and only names
     * ending in .dwg, in any case, are read.
     */
    public static void main(final String[] args)
    {
        for (final String arg : args)
        {
            handleFileOrDirectory(new File(arg));
        }
    }

    // Helper classes

    public class ProgressHelper
    {
        private int count;
        private final int maxCount;
        private final int step;

        private ProgressHelper(int maxCount)
        {
            this.maxCount = maxCount;
            // Determine step size
            int s = maxCount / 5000;
            if (s > 1) step = s;
            else step = 1;
        }

        public void advance()
        {
            // The last object is always reported, even when it does not fall on a step.
            if (++count == maxCount || count % step == 0)
            {
                // Display...
                drawing.showProgress(count, maxCount);
            }
        }

    }
    
    /**
     * Holds a block name read from the header until the lookup runs.
     */
    private static abstract class NameRunner implements Runnable
    {
        @NotNull
        protected final String name;

        protected NameRunner(@NotNull String name)
        {
            this.name = name;
        }
    }

    /**
     * Stores an entity accessor together with the handles of its predecessor and successor.
     */
    private static class EntityReferenceInfo implements Comparable<EntityReferenceInfo>
    {

        @NotNull
        public final EntityAccessor accessor;
        public final Long prev, next;

        /**
         * This constructor always sets prev and next, so null links come only from the
         * one-argument constructor.
         */
        public EntityReferenceInfo(@NotNull EntityAccessor accessor, long prev, long next)
        {
            this.accessor = accessor;
            this.prev = prev;
            this.next = next;
        }

        public EntityReferenceInfo(@NotNull EntityAccessor accessor)
        {
            this.accessor = accessor;
            this.next = this.prev = null;
        }

        @Override
        public int compareTo(@NotNull EntityReferenceInfo o)
        {
            // Ordering uses only the handle value.
            return Long.compare(this.accessor.getHandleValue(), o.accessor.getHandleValue());
        }

    }

    /**
     * Interface for storing information about entities in a block,
     * see {@link DwgReader#entitySequenceMap}.
     */
    private interface EntityOrderingInfo
    {
        void connect();

        void register(@NotNull EntityAccessor anchorEntity, long prev, long next);

        void register(@NotNull EntityAccessor handledEntity);

        void setStartEnd(@NotNull DwgHandle foundFirstHandle, @NotNull DwgHandle foundLastHandle);

        void setSequence(@NotNull Collection<DwgHandle> collection);
    }

    /**
     * Entity ordering for files before R2004, using predecessor and successor handles.
     *
     * @see DwgReader#getSortedSequence
     */
    private static class EntityOrderingInfoBefore2004 implements EntityOrderingInfo
    {
        private final List<EntityReferenceInfo> sequenceRead = new LinkedList<>();
        private Pair<Long> startEnd;

        @Override
        public void connect()
        {
            // Sort the entities and connect them.
            final Long hstart;
            final Long hend;
            // Without a start and end from setStartEnd, the chain is found from the links alone.
            if (startEnd == null)
            {
                hstart = hend = null;
            }
            else
            {
                hstart = startEnd.first;
                hend = startEnd.second;
            }
            final Collection<EntityReferenceInfo> sortedSequence = DwgReader.getSortedSequence(sequenceRead, hstart, hend);
            for (final EntityReferenceInfo erci : sortedSequence)
            {
                erci.accessor.connect();
            }
        }

        @Override
        public void register(@NotNull EntityAccessor anchorEntity, long prev, long next)
        {
            sequenceRead.add(new EntityReferenceInfo(anchorEntity, prev, next));
        }

        @Override
        public void register(@NotNull EntityAccessor handledEntity)
        {
            sequenceRead.add(new EntityReferenceInfo(handledEntity));
        }

        @Override
        public void setStartEnd(@NotNull DwgHandle foundFirstHandle, @NotNull DwgHandle foundLastHandle)
        {
            this.startEnd = Pair.createPair(foundFirstHandle.getValue(), foundLastHandle.getValue());
        }

        @Override
        public void setSequence(@NotNull Collection<DwgHandle> collection)
        {
            throw new AcInternalException("Version mismatch!");
        }
    }

    /**
     * Entity ordering for files since R2004, using an explicit handle sequence.
     */
    private static class EntityOrderingInfoSince2004 implements EntityOrderingInfo
    {
        private final Map<Long, EntityAccessor> accessorMap = new HashMap<>();
        private List<Long> sequence;

        @Override
        public void connect()
        {
            // Sort the entities and connect them.
            if (sequence == null)
            {
                Debug.error("No entity sequence defined, running fallback!");
                fallback();
            }
            else
            {
                List<EntityAccessor> lst = new ArrayList<>(sequence.size());
                for (Long hd : sequence)
                {
                    EntityAccessor accessor = this.accessorMap.remove(hd);
                    if (accessor == null)
                    {
                        continue;
                    }
                    lst.add(accessor);
                }
                connect(lst);
                if (!accessorMap.isEmpty())
                {
                    Debug.message("Still %d entities left after sorting!", accessorMap.size());
                    // Add missing ones
                    List<Long> trailer = new ArrayList<>(accessorMap.keySet());
                    Collections.sort(trailer);
                    for (Long hd : trailer)
                    {
                        accessorMap.get(hd).connect();
                    }
                }
            }
        }

        private void fallback()
        {
            List<EntityAccessor> lst = getFallbackSequence();
            connect(lst);
        }

        private void connect(@NotNull Iterable<EntityAccessor> sequence)
        {
            for (final EntityAccessor a : sequence)
            {
                a.connect();
            }
        }

        private List<EntityAccessor> getFallbackSequence()
        {
            List<Long> hds = new ArrayList<>(accessorMap.keySet());
            Collections.sort(hds);
            return Types.map(new ArrayList<>(hds.size()), hds, this.accessorMap::get);
        }

        @Override
        public void register(@NotNull EntityAccessor anchorEntity, long prev, long next)
        {
            throw new AcInternalException("Version mismatch!");
        }

        @Override
        public void register(@NotNull EntityAccessor handledEntity)
        {
            // A second entity with the same handle replaces the first.
            this.accessorMap.put(handledEntity.getHandleValue(), handledEntity);
        }

        @Override
        public void setStartEnd(@NotNull DwgHandle foundFirstHandle, @NotNull DwgHandle foundLastHandle)
        {
            throw new AcInternalException("Version mismatch!");
        }

        @Override
        public void setSequence(@NotNull Collection<DwgHandle> collection)
        {
            this.sequence = Types.map(new ArrayList<>(collection.size()), collection, DwgHandle::getValue);
        }
    }

    /**
     * Container class for the readers of the data, handle and string streams.
     */
    private static class ReaderTriple
    {
        /**
         * The normal data stream reader
         */
        @NotNull
        private final DwgBitStreamReader dataStreamReader;
        /**
         * The handle stream reader
         */
        @NotNull
        private DwgBitStreamReader handleStreamReader;
        /**
         * The string stream reader
         */
        @NotNull
        private DwgBitStreamReader textStreamReader;

        /**
         * All three start as the same reader; setupHandleStream and setupStringStream replace the
         * handle and text readers for the current object.
         */
        ReaderTriple(@NotNull DwgBitStreamReader dsr)
        {
            this.dataStreamReader = dsr;
            this.handleStreamReader = dataStreamReader;
            this.textStreamReader = dataStreamReader;
        }
    }

}
