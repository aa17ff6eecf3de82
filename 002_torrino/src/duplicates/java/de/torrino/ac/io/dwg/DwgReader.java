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
import de.torrino.ac.InitFlags;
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
import de.torrino.ac.db.AcEntity;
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
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.db.AcPlotSettings;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcProxyEntity;
import de.torrino.ac.db.AcProxyObject;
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
import de.torrino.ac.io.dwg.readers.DwgEntityReader;
import de.torrino.ac.io.dwg.readers.DwgFileObjectReader;
import de.torrino.ac.io.dwg.readers.DwgObjectReader;
import de.torrino.ac.io.dwg.readers.EntityAccessor;
import de.torrino.ac.io.dwg.readers.ObjectInfo;
import de.torrino.ac.io.dwg.readers.ReadHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Primitives;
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
import de.torrino.util.Utility;
import de.torrino.util.ac.JulianDate;
import de.torrino.util.ac.Sentinel;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * A reader for DWG files.
 */
public class DwgReader implements Dumper {

    public static final String RELEASE_DATE;
    private static final boolean ALLOW_TOO_NEW = Utility.getBooleanParameter("dwg.allow.newer", false);
    private static final boolean UNKNOWN_PREVIEW_DUMP = Utility.getBooleanParameter("dwg.preview.dump", false);

    static {
        I18n.addAppResourceBase("de.torrino.ac.io.dwg.DwgResourceBundle");
        RELEASE_DATE = ModuleVersion.getReleaseDate();
    }

    public static final FilenameFilter DWG_FILENAME_FILTER = (dir, name) -> {
        String lc_name = name.toLowerCase();
        return lc_name.endsWith(".dwg") || lc_name.endsWith(".dwt");
    };

    private static class ReaderTriple {
        /**
         * The main reader. Both the handle reader and the text reader
         * default to the main reader.
         */
        @NotNull private final DwgBitStreamReader dataStreamReader;
        @NotNull private DwgHandleBitStreamReader handleStreamReader;
        @NotNull private DwgBitStreamReader textStreamReader;

        ReaderTriple(@NotNull DwgBitStreamReader reader) {
            dataStreamReader = reader;
            handleStreamReader = reader;
            textStreamReader = reader;
        }

        ReaderTriple(@NotNull DwgBitStreamReader reader,
                     @NotNull DwgBitStreamReader textStreamReader,
                     @NotNull DwgHandleBitStreamReader handleStreamReader) {
            dataStreamReader = reader;
            this.handleStreamReader = handleStreamReader;
            this.textStreamReader = textStreamReader;
        }
    }

    @Nullable public AcClass getAcClassFor(short classNumber) {
        return classMap.get(classNumber);
    }

    private static final AcCodePage[] DWG_CODE_PAGES = {
            AcCodePage.CODEPAGE_UNSET,      // 0
            AcCodePage.CODEPAGE_ASCII,      // 1
            AcCodePage.CODEPAGE_ISO_1,      // 2
            AcCodePage.CODEPAGE_ISO_2,      // 3
            AcCodePage.CODEPAGE_ISO_3,      // 4
            AcCodePage.CODEPAGE_ISO_4,      // 5
            AcCodePage.CODEPAGE_ISO_5,      // 6
            AcCodePage.CODEPAGE_ISO_6,      // 7
            AcCodePage.CODEPAGE_ISO_7,      // 8
            AcCodePage.CODEPAGE_ISO_8,      // 9
            AcCodePage.CODEPAGE_ISO_9,      // 10
            AcCodePage.CODEPAGE_DOS437,     // 11
            AcCodePage.CODEPAGE_DOS850,     // 12
            AcCodePage.CODEPAGE_DOS852,     // 13
            AcCodePage.CODEPAGE_DOS855,     // 14
            AcCodePage.CODEPAGE_DOS857,     // 15
            AcCodePage.CODEPAGE_DOS860,     // 16
            AcCodePage.CODEPAGE_DOS861,     // 17
            AcCodePage.CODEPAGE_DOS863,     // 18
            AcCodePage.CODEPAGE_DOS864,     // 19
            AcCodePage.CODEPAGE_DOS865,     // 20
            AcCodePage.CODEPAGE_DOS869,     // 21
            AcCodePage.CODEPAGE_SJIS,       // 22
            AcCodePage.CODEPAGE_MAC,        // 23
            AcCodePage.CODEPAGE_BIG5,       // 24
            AcCodePage.CODEPAGE_ANSI_949,   // 25
            AcCodePage.CODEPAGE_ANSI_1361,  // 26
            AcCodePage.CODEPAGE_DOS866,     // 27
            AcCodePage.CODEPAGE_ANSI_1250,  // 28
            AcCodePage.CODEPAGE_ANSI_1251,  // 29
            AcCodePage.CODEPAGE_ANSI_1252,  // 30
            AcCodePage.CODEPAGE_ANSI_936,   // 31
            AcCodePage.CODEPAGE_ANSI_1253,  // 32
            AcCodePage.CODEPAGE_ANSI_1254,  // 33
            AcCodePage.CODEPAGE_ANSI_1255,  // 34
            AcCodePage.CODEPAGE_ANSI_1256,  // 35
            AcCodePage.CODEPAGE_ANSI_1257,  // 36
            AcCodePage.CODEPAGE_ANSI_874,   // 37
            AcCodePage.CODEPAGE_ANSI_932,   // 38
            AcCodePage.CODEPAGE_ANSI_936,   // 39
            AcCodePage.CODEPAGE_ANSI_949,   // 40
            AcCodePage.CODEPAGE_ANSI_950,   // 41
            AcCodePage.CODEPAGE_ANSI_1361,  // 42
            AcCodePage.CODEPAGE_UTF_16,     // 43
            AcCodePage.CODEPAGE_ANSI_1258,  // 44
    };

    static final int ACAD_VERSION_BYTES = 12;

    public static final int CHECK_MARK_SIZE = 12;

    public static final DwgFilePosition AFTER_VERSION = new DwgFilePosition((long) ACAD_VERSION_BYTES, 0);

    static final boolean DEBUG = Utility.getBooleanParameter("dwg.debug", false);
    static final boolean DEBUG_STDOUT = Utility.getBooleanParameter("dwg.debug.stdout", false);
    static final boolean DEBUG_POSITION = Utility.getBooleanParameter("dwg.debug.pos", false);
    
    static final String I18N_TAG_NO_DWG = "err!noDwg";
    static final String I18N_TAG_TOO_OLD = "err!DwgTooOld";
    static final String I18N_TAG_UNKNOWN_VERSION = "err!UnknownVersion";
    static final String I18N_TAG_FUTURE_VERSION = "err!FutureVersion";
    static final String I18N_TAG_IO_ERROR = "err!IO";
    static final String I18N_TAG_NOT_YET_SUPPORTED = "err!Unsupported";
    static final String I18N_TAG_EARLY_ERROR = "err!Early";
    public static final String I18N_TAG_WARN_WRONG_HANDLE = "warn!Handle";
    public static final String I18N_TAG_SKIPPED = "warn!Skipped";
    static final String I18N_TAG_STATUS_VERSION = "msg:version";
    static final String I18N_TAG_STATUS_NUM_OBJECTS = "msg:#objects";
    static final String I18N_TAG_HEADER_SYNC = "err!HeaderSync";
    static final String I18N_TAG_CORRUPT_DATA_STORE = "err!CorruptDataStore";
    public static final DefaultAcSettings SETTINGS = DefaultAcSettings.WRITE_BACK_SETTINGS;

    private ReaderTriple triple;
    private final Stack<ReaderTriple> tripleStack = new Stack<>();

    private AcVersion acadVersion;
    private int maintenanceVersion;
    private boolean r13R14;
    private boolean r2000AndNewer;
    private boolean r2004AndNewer;
    private boolean r2007AndNewer;
    private boolean r2010AndNewer;
    private boolean r2013AndNewer;
    private boolean r2018AndNewer;
    private Drawing drawing;
    private DwgBridge dwgBridge;

    private final Map<Long, AcHandle> handleMap = new HashMap<>();
    private final Map<Long, Collection<HandleResolver>> handleResolver = new HashMap<>();
    private final LinkedList<Runnable> lateRunners = new LinkedList<>();
    private final Map<Long, BlockCache> blockCacheByHandleMap = new HashMap<>();
    private final Map<AcHandle, Long> blockByBlockRecordMap = new HashMap<>();
    @NotNull private final Map<Short, AcClass> classMap = new HashMap<>();
    @NotNull private final Set<AcHandle> mismatchedHandles = new HashSet<>();
    @Nullable private PrintStream out;
    @NotNull private EnumBitMask<DwgReaderFlags> readerFlags = DwgReaderFlags.UNSET;
    private DwgHandle rootDictionaryHandle;
    private final Map<Long, EntityOrderingInfo> entitySequenceMap = new HashMap<>();
    @Nullable private ReadErrorHandler readErrorHandler;
    /** Sorts preview sub headers by their start offset. */
    private static final Comparator<int[]> BLOCK_SORTER = Comparator.comparingInt(subHeader -> subHeader[1]);

    public String getVersionShortcut() {
        return String.format("%s.%s", acadVersion, maintenanceVersion);
    }

    public DwgReader(@NotNull final InputStream is,
                     @NotNull final AcSettings settings,
                     @Nullable final AcReporter reporter,
                     @Nullable final String path) throws AcException, IOException {
        this(null, is, settings, reporter, path);
    }

    public DwgReader(@Nullable final Drawing parent,
                     @NotNull final InputStream is,
                     @NotNull final AcSettings settings,
                     @Nullable final AcReporter reporter,
                     @Nullable final String path) throws AcException, IOException {
        this(parent, is, null, settings, reporter, path);
    }


    public DwgReader(@Nullable final Drawing parent,
                     @NotNull final InputStream is,
                     @Nullable final LocationInfo location,
                     @NotNull final AcSettings settings,
                     @Nullable final AcReporter reporter,
                     @Nullable final String path) throws AcException, IOException {
        this.initFromVersion(parent, is, location, settings, reporter, path, checkFile(is), InitFlags.NONE);
    }

    private DwgReader(final int version, final int maintVersion,
                      @NotNull final ByteBuffer buffer,
                      @NotNull EnumBitMask<InitFlags> initFlags) throws AcException, IOException {
        try (InputStream in = new ByteArrayInputStream(buffer.array())) {
            initFromVersion(null, in, null, SETTINGS, null, null, new VersionTriplet(version, maintVersion), initFlags);
        }
    }

    @SuppressWarnings("Duplicates")
    private DwgReader(@NotNull final AcHandledObject<?>.ProxyDwgData dwgData) throws AcException, IOException {
        AcClass representedClass = dwgData.getRepresentedClass();
        if (representedClass == null) {
            throw new IOException("Cannot find class for id " + dwgData.getApplicationClassId());
        }

        this.drawing = dwgData.getDrawing();

        int dwgFormatVersion = dwgData.getDwgFormatVersion();
        maintenanceVersion = dwgData.getMaintenanceDataVersion();

        AcVersion version = AcVersion.getNewerFromDwgVersion(dwgFormatVersion);
        if (version == null) {
            throw new AcException(I18N_TAG_UNKNOWN_VERSION, dwgFormatVersion);
        }
        if (version.getVersionNumber() < 1012) {
            throw new AcException(I18N_TAG_TOO_OLD, version);
        }
        acadVersion = version;

        if (!ALLOW_TOO_NEW && acadVersion.isTooNew()) {
            throw new AcException(I18N_TAG_FUTURE_VERSION, version);
        }

        int acadVersionNumber = version.getMajorVersionNumber();

        r13R14 = acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14);
        r2000AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2000);
        r2004AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2004);
        r2007AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2007);
        r2010AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010);
        r2013AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
        r2018AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2018);

        ByteArrayInputStream mainInput = new ByteArrayInputStream(dwgData.getObjectData());
        PositionableInputStream pis = DwgUtility.makePositionableStream(mainInput, 0);
        DwgBitStreamReader mainReader;
        DwgBitStreamReader textReader;
        if (acadVersionNumber <= 1014) {        // R13, R14
            textReader = mainReader = new DwgBitStreamReaderR13(pis, 0);
        } else if (acadVersionNumber <= 1015) { // 2000
            textReader = mainReader = new DwgBitStreamReader2000(pis, 0);
        } else if (acadVersionNumber <= 1018) { // 2004, 2005, 2006
            textReader = mainReader = new DwgBitStreamReader2004(pis, 0);
        } else if (acadVersionNumber <= 1021) { // 2007, 2008, 2009
            textReader = mainReader = new DwgBitStreamReader2007(pis, 0);
        } else {                                // assume 2010
            mainReader = new DwgBitStreamReader2010(pis, 0);
            byte[] stringData = dwgData.getStringData();
            PositionableInputStream stringPis = DwgUtility.makePositionableStream(new ByteArrayInputStream(stringData), 0);
            textReader = new DwgBitStreamReader2010(stringPis, 0);
        }
        this.triple = new ReaderTriple(mainReader, textReader, new DwgHandleBitStreamReader() {
            final Iterator<? extends AcHandledObject<?>.HandleRef> it = dwgData.getObjectIds().iterator();
            @Override @NotNull public DwgHandle readHandle(final long startPosition) {
                if (it.hasNext()) {
                    AcHandledObject<?>.HandleRef handleRef = it.next();
                    return new DwgHandle(handleRef.getOwnership(), handleRef.getHandleRef());
                }
                throw new NoSuchElementException();
            }
        });
        this.dwgBridge = drawing.createDwgBridge();
        drawing.getHandles().forEach(handle -> handleMap.put(handle.getValue(), handle));
        classMap.put(dwgData.getApplicationClassId(), representedClass);
    }

    private void initFromVersion(@Nullable final Drawing parent,
                                 @NotNull final InputStream is,
                                 @Nullable final LocationInfo location,
                                 @NotNull final AcSettings settings,
                                 @Nullable final AcReporter reporter,
                                 @Nullable final String path,
                                 @Nullable final VersionTriplet version,
                                 @NotNull final EnumBitMask<InitFlags> initFlags) throws AcException, IOException {
        Debug.message("initFromVersion(parent=%0,\n" +
                "                is,\n+" +
                "                location=%1," +
                "                settings=%2," +
                "                reporter," +
                "                path=%3" +
                "                version=%4)", parent, location, settings, path, version);
        if (version == null) {
            throw new AcException(I18N_TAG_NO_DWG);
        }
        int versionNumber = version.getVersion();
        if (versionNumber < 1012) {
            throw new AcException(I18N_TAG_TOO_OLD, versionNumber);
        }
        maintenanceVersion = version.getMaintVersion();

        AcVersion lcs_version = AcVersion.getVersion(versionNumber);
        if (lcs_version == null) {
            throw new AcException(I18N_TAG_UNKNOWN_VERSION, versionNumber);
        }
        acadVersion = lcs_version;

        if (!ALLOW_TOO_NEW && acadVersion.isTooNew()) {
            throw new AcException(I18N_TAG_FUTURE_VERSION, versionNumber);
        }

        r13R14 = acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_R14);
        r2000AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2000);
        r2004AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2004);
        r2007AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2007);
        r2010AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010);
        r2013AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
        r2018AndNewer = acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2018);

        final PositionableInputStream pis = DwgUtility.makePositionableStream(is, 12);
        DwgBitStreamReader reader;
        if (versionNumber <= 1014) {        // R13, R14
            reader = new DwgBitStreamReaderR13(pis, 12);
        } else if (versionNumber <= 1015) { // 2000
            reader = new DwgBitStreamReader2000(pis, 12);
        } else if (versionNumber <= 1018) { // 2004, 2005, 2006
            reader = new DwgBitStreamReader2004(pis, 12);
        } else if (versionNumber <= 1021) { // 2007, 2008, 2009
            reader = new DwgBitStreamReader2007(pis, 12);
        } else {                            // assume 2010
            reader = new DwgBitStreamReader2010(pis, 12);
        }

        if (DEBUG) {
            PrintStream ps = System.out;
            if (!DEBUG_STDOUT && path != null) {
                String debugPath = path + ".log";
                try {
                    FileOutputStream fos = new FileOutputStream(debugPath);
                    ps = new PrintStream(fos, true);
                } catch (FileNotFoundException e) {
                    Debug.warn(e);
                }
            }
            out = ps;
            if (DEBUG_POSITION) {
                reader = new DwgBitStreamReaderLogPositionWrapper(out, reader, 0);
            } else {
                reader = new DwgBitStreamReaderLogWrapper(out, reader, 0);
            }
            log("#" + getVersionShortcut());
        } else {
            out = null;
        }
        triple = new ReaderTriple(reader);

        drawing = Drawing.createForDwgReading(parent, location, acadVersion, reporter, settings, initFlags);
        drawing.setLocation(location);
        drawing.showStatusRes(I18N_TAG_STATUS_VERSION, acadVersion, version.getMaintVersion(), acadVersion.getAutocadRelease());
        dwgBridge = drawing.createDwgBridge();
    }

    @NotNull public EnumBitMask<DwgReaderFlags> getReaderFlags() {
        return readerFlags;
    }

    public void setReaderFlags(@NotNull EnumBitMask<DwgReaderFlags> readerFlags) {
        this.readerFlags = readerFlags;
    }

    @Nullable public ReadErrorHandler getReadErrorHandler() {
        return readErrorHandler;
    }

    public void setReadErrorHandler(@Nullable ReadErrorHandler readErrorHandler) {
        this.readErrorHandler = readErrorHandler;
    }

    public void pushStream(@NotNull DwgBitStreamReader stream) {
        tripleStack.push(triple);
        if (out != null) {
            if (DEBUG_POSITION) {
                triple = new ReaderTriple(new DwgBitStreamReaderLogPositionWrapper(out, stream, tripleStack.size()));
            } else {
                triple = new ReaderTriple(new DwgBitStreamReaderLogWrapper(out, stream, tripleStack.size()));
            }
        } else {
            triple = new ReaderTriple(stream);
        }
    }

    public void popStream() {
        if (tripleStack.isEmpty()) {
            throw new AcInternalException("Empty triple stack!");
        }
        triple = tripleStack.pop();
    }

    @NotNull public AcVersion getAcadVersion() {
        return acadVersion;
    }

    public boolean isR13R14() {
        return r13R14;
    }

    public boolean isR2000AndNewer() {
        return r2000AndNewer;
    }

    public boolean isR2004AndNewer() {
        return r2004AndNewer;
    }

    public boolean isR2007AndNewer() {
        return r2007AndNewer;
    }

    public boolean isR2010AndNewer() {
        return r2010AndNewer;
    }

    public boolean isR2013AndNewer() {
        return r2013AndNewer;
    }

    public boolean isR2018AndNewer() {
        return r2018AndNewer;
    }

    public int getMaintenanceVersion() {
        return maintenanceVersion;
    }

    @NotNull public Drawing getDrawing() {
        return drawing;
    }

    @NotNull public AcHandle getModelSpaceHandle() {
        AcBlockRecord modelSpace = drawing.getBlockRecord("*Model_Space");
        if (modelSpace == null) {
            throw new AcInternalException("No model space. Called too early?");
        }
        return modelSpace.getHandle();
    }

    @NotNull public AcHandle getPaperSpaceHandle() {
        AcBlockRecord paperSpace = drawing.getBlockRecord("*Paper_Space");
        if (paperSpace == null) {
            throw new AcInternalException("No paper space. Called too early?");
        }
        return paperSpace.getHandle();
    }

    @Nullable public AcHandle getHandle(long value) {
        return handleMap.get(value);
    }

    public AcBlockRecord createBlockRecord(@NotNull final String blockName) { return dwgBridge.createBlockRecord(blockName); }
    @NotNull public AcBlock createBlock(@NotNull AcBlockRecord blockRecord) { return dwgBridge.createBlock(blockRecord); }
    @NotNull public AcAttributeDefinition createAttDef() { return dwgBridge.createAttDef(); }
    @NotNull public AcAttribute createAttrib() { return dwgBridge.createAttrib(); }
    @NotNull public AcShape createShape() { return dwgBridge.createShape(); }
    @NotNull public AcLayout createLayout() { return dwgBridge.createLayout(); }
    @NotNull public AcMLine createMultiLine() { return dwgBridge.createMultiLine(); }
    @NotNull public AcGroup createGroup() { return dwgBridge.createGroup(); }
    public AcTable createAcadTable() { return dwgBridge.createAcadTable(); }
    @NotNull public AcDbColor createDbColor() { return dwgBridge.createDbColor(); }
    @NotNull public AcDimAssoc createDimAssoc() { return dwgBridge.createDimAssoc(); }
    @NotNull public AcOleFrame createOleFrame() { return dwgBridge.createOleFrame(); }
    @NotNull public AcOle2Frame createOle2Frame() { return dwgBridge.createOle2Frame(); }
    public void setOleData(@NotNull final AcOleBase<?> entity, final short type, @NotNull final byte[] data) { dwgBridge.setOleData(entity, type, data); }
    @NotNull public AcImageDef createImageDef() { return dwgBridge.createImageDef(); }
    public void setTypeFlags(@NotNull final AcPolyline<?,?,?> polyline, @NotNull final EnumBitMask<AcPolyline.TypeFlags> flags) { dwgBridge.setTypeFlags(polyline, flags); }
    public void setTypeFlags(@NotNull final AcVertex<?,?> vertex, @NotNull final EnumBitMask<AcVertex.TypeFlags> flags) { dwgBridge.setTypeFlags(vertex, flags); }
    @NotNull public AcPolyline2D.Vertex createPolyline2DVertex() { return dwgBridge.createPolyline2DVertex(); }
    @NotNull public AcPolyline3D.Vertex createPolyline3DVertex() { return dwgBridge.createPolyline3DVertex(); }
    @NotNull public AcPolyMesh.Vertex createPolyMeshVertex() { return dwgBridge.createPolyMeshVertex(); }
    @NotNull public AcPolyFaceMesh.Vertex createPolyFaceMeshVertex() { return dwgBridge.createPolyFaceMeshVertex(); }
    @NotNull public AcPolyFaceMesh.Face createPolyFaceMeshFace() { return dwgBridge.createPolyFaceMeshFace(); }
    public void setDimAssocDimension(@NotNull final AcDimAssoc assoc, @NotNull final AcHandle dimensionHandle) { dwgBridge.setDimAssocDimension(assoc, dimensionHandle); }
    @NotNull public AcSortentsTable createSortEntsTable() { return dwgBridge.createSortEntsTable(); }
    @NotNull public AcMaterial createMaterial() { return dwgBridge.createMaterial(); }
    @NotNull public AcVisualStyle createVisualStyle() { return dwgBridge.createVisualStyle(); }
    @NotNull public AcPlotSettings createPlotSettings() { return dwgBridge.createPlotSettings(); }
    @NotNull public AcMLeader createMultiLeader() { return dwgBridge.createMultiLeader(); }
    @NotNull public AcMLeaderStyle createMultiLeaderStyle() { return dwgBridge.createMultiLeaderStyle(); }
    public void setSortEntsOwner(@NotNull final AcSortentsTable table, @NotNull AcBlockRecord blockRecord) { dwgBridge.setOwnerBlockRecord(table, blockRecord); }
    public void renumberHandle(@NotNull final AcHandle handle, long newValue) { dwgBridge.renumberHandle(handle, newValue); }
    public void addPersitentReactor(@NotNull final AcHandledObject<?> object, @NotNull AcHandle reactor) { dwgBridge.addPersistentReactor(object, reactor); }
    public boolean initViewportFromEED(@NotNull final AcViewport viewport) { return dwgBridge.initViewport(viewport); }
    @NotNull public AcDsData createAcDsDataSection() { return dwgBridge.createAcDsDataSection(); }
    @NotNull public AcEvalGraph.Node createEvalGraphNode(@NotNull final AcEvalGraph graph, int type, int flags) { return dwgBridge.createEvalGraphNode(graph, type, flags); }
    public void updateEvalGraphNode(@NotNull final AcEvalGraph.Node node, final int id, final int pathCount, final int outputPort, final int pathFlags) { dwgBridge.updateEvalGraphNode(node, id, pathCount, outputPort, pathFlags); }
    @NotNull public AcEvalGraph.Edge createEvalGraphEdge(@NotNull final AcEvalGraph graph, final int evalExprIndex, final int conditionalFlag, final int par3, final int par4, final int sourceId, final int sourcePort, final int destinationId, final int destinationPort) { return dwgBridge.createEvalGraphEdge(graph, evalExprIndex, conditionalFlag, par3, par4, sourceId, sourcePort, destinationId, destinationPort); }

    @Nullable
    public static VersionTriplet checkFile(@NotNull final InputStream is) {
        byte[] buffer = new byte[ACAD_VERSION_BYTES];
        try {
            if (is.read(buffer) < buffer.length) {
                return null;
            }
            String acadVersion = new String(buffer, 0, 6, StandardCharsets.US_ASCII);
            if (!acadVersion.startsWith("AC")) {
                return null;
            }
            try {
                int v;
                int s;
                int m;
                int dotPos = acadVersion.indexOf('.');
                if (dotPos > 0) {
                    v = Integer.parseInt(acadVersion.substring(2, dotPos));
                    s = Integer.parseInt(acadVersion.substring(dotPos + 1));
                } else {
                    v = Integer.parseInt(acadVersion.substring(2));
                    s = Primitives.unsigned(buffer[ACAD_VERSION_BYTES - 1]);
                }
                m = Primitives.unsigned(buffer[ACAD_VERSION_BYTES - 1]);
                return new VersionTriplet(v, s, m);
            } catch (NumberFormatException nfe1) {
                Debug.error(nfe1);
                return null;
            }
        } catch (IOException ioe) {
            Debug.error(ioe);
            return null;
        }
    }

    @Nullable
    public static Pair<Integer> checkFile(@NotNull final File testFile) {
        try (InputStream is = Files.newInputStream(testFile.toPath())) {
            VersionTriplet triplet = checkFile(is);
            return triplet != null
                    ? Pair.createPair(triplet.getVersion(), triplet.getMaintVersion())
                    : null;
        } catch (IOException ignored) {
            return null;
        }
    }

    @Nullable public static BufferedImage readPreview(@NotNull final InputStream inputStream) {
        try {
            return new DwgReader(inputStream, SETTINGS, null, null).readPreviewImage();
        } catch (AcException | IOException ex) {
            Debug.error(ex);
            return null;
        }
    }

    @Nullable public static BufferedImage readPreview(@NotNull final File file) {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            return readPreview(is);
        } catch (IOException ex) {
            Debug.error(ex);
            return null;
        }
    }

    private static void insertBitmapFormatHeader(@NotNull final byte[] image) {
        // The BMP file header length.
        final int bitmapFileHeaderLength = 14;
        // The BMP information header length.
        final int bitmapInfoHeaderLength = 40;
        // 256 RGB values, etc.
        final int bitmapColorsLength = 256 * 4;

        image[0] = 'B';
        image[1] = 'M';

        final int totLength = image.length;
        image[2] = (byte) (totLength & 0xff);
        image[3] = (byte) ((totLength >>> 8) & 0xff);
        image[4] = (byte) ((totLength >>> 16) & 0xff);
        image[5] = (byte) ((totLength >>> 24) & 0xff);
        // image[2..5] is filled with total length
        image[6] = 0; // reserved
        image[7] = 0; // reserved
        image[8] = 0; // reserved
        image[9] = 0; // reserved
        int bitsOffset = bitmapFileHeaderLength + bitmapInfoHeaderLength + bitmapColorsLength;
        image[10] = (byte) (bitsOffset & 0xff);
        image[11] = (byte) ((bitsOffset >>> 8) & 0xff);
        image[12] = (byte) ((bitsOffset >>> 16) & 0xff);
        image[13] = (byte) ((bitsOffset >>> 24) & 0xff);
        // image[10..13] is filled with offset to bitmap data
    }

    /**
     * Reads just the preview image using the version specific reader.
     *
     * @return The preview image
     * @throws AcException If the preview cannot be read
     */
    @Nullable public BufferedImage readPreviewImage() throws AcException {
        try {
            return createVersionReader().readPreviewImage();
        } catch (IOException e) {
            String filename = drawing.getFilename();
            if (filename == null) {
                filename = "?";
            }
            throw new AcException(e, I18N_TAG_IO_ERROR, filename, e);
        }
    }

    @NotNull private DedicatedVersionReader createVersionReader() throws AcException {
        try {
            if (acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000)) {        // before 2004
                return new DwgReaderR13_2000(this);
            } else if (!acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
                return new DwgReader2004(this);
            } else if (!acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {                           // since 2007
                return new DwgReader2007(this);
            } else if (!acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {                           // since 2010
                return new DwgReader2010(this);
            } else if (acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {                            // since 2013
                return new DwgReader2013(this);
            }
        } catch (Throwable e) {
            throw new AcException(e, I18N_TAG_EARLY_ERROR, e);
        }
        throw new AcException(I18N_TAG_NOT_YET_SUPPORTED, acadVersion);
    }

    @Nullable OrderedPair<AcHeader, SummaryInfo> extractHeaderAndSummaryInfo() throws AcException {
        try {
            DedicatedVersionReader versionReader = createVersionReader();
            SummaryInfo summaryInfo = versionReader.readSummaryInfo();
            versionReader.readHeader();
            return OrderedPair.create(drawing.getHeader(), summaryInfo);
        } catch (IOException e) {
            throwAcException(e);
            return null;
        }
    }

    private void throwAcException(IOException e) throws AcException {
        String filename = drawing.getFilename();
        if (filename == null) {
            filename = "?";
        }
        throw new AcException(e, I18N_TAG_IO_ERROR, filename, e);
    }

    /**
     * Reads the complete drawing data.
     *
     * @return The drawing
     * @throws AcException If the drawing cannot be read
     */
    @NotNull public Drawing read() throws AcException {
        try {
            return read(createVersionReader());
        } catch (IOException e) {
            String filename = drawing.getFilename();
            if (filename == null) {
                filename = "?";
            }
            throw new AcException(e, I18N_TAG_IO_ERROR, filename, e);
        }
    }

    @NotNull private Drawing read(@NotNull final DedicatedVersionReader versionReader) throws IOException {
        versionReader.readHeader();
        versionReader.readSummaryInfo();
        versionReader.readClasses();
        final Collection<HandleLocation> handleLocations = versionReader.readObjectMap();
        versionReader.readObjects(handleLocations);
        connectEntities();
        try {
            versionReader.readDataStorage();
        } catch (IOException ignore) {
            drawing.showWarningRes(I18N_TAG_CORRUPT_DATA_STORE);
        }
        callLateRunners();
        drawing.issueAfterReadWarnings(drawing);
        dwgBridge.activate();
        return drawing;
    }

    private void callLateRunners() {
        while (!lateRunners.isEmpty()) {
            lateRunners.removeFirst().run();
        }
    }

    @NotNull public AcReporter getReporter() { return drawing; }

    public void showHandleReferenceWarning(@NotNull final AcHandle objectHandle, @NotNull final String message) {
        if (mismatchedHandles.contains(objectHandle)) return;
        mismatchedHandles.add(objectHandle);
        drawing.showWarningRes(I18N_TAG_WARN_WRONG_HANDLE, message, objectHandle.getObject());
    }

    public void showSkippedObjectWarning(@NotNull final AcFileObject fileObject, @NotNull final Throwable e) {
        drawing.showWarningRes(I18N_TAG_SKIPPED, fileObject, e);
    }

    @NotNull public DwgBitStreamReader getDataStreamReader() { return triple.dataStreamReader; }

    public void setupHandleStream(@NotNull final DwgFilePosition handlesStart, final long handlesBitSize) throws IOException {
        DwgBitStreamReader handleStream = triple.dataStreamReader.getPartialReader(handlesStart, handlesBitSize);
        triple.handleStreamReader = handleStream;

        // now, dump the data
        handleStream.dumpBits(handlesStart, (int) handlesBitSize, DwgBitStreamReader.DumpType.Handle);
    }

    @NotNull public DwgBitStreamReader getTextStreamReader() { return triple.textStreamReader; }

    void readClasses() throws IOException {
        startSection("AcDb:Classes");
        Sentinel sentinel = readSentinel();
        if (!DwgUtility.CLASSES_START.equals(sentinel)) {
            throw new IOException("Synchronicity problem: CLASSES START sentinel!");
        }
        if (isR2007AndNewer()) {
            readClasses2007Plus();
        } else {
            readClassesBefore2007();
        }
        sentinel = readSentinel();
        if (!DwgUtility.CLASSES_END.equals(sentinel)) {
            throw new IOException("Synchronicity problem: CLASSES END sentinel!");
        }
        endSection();
    }

    /**
     * Sets up another stream reader for strings stored at the end of the stream.
     *
     * @param startPosition The data start position inside the strings data area
     * @param sizeOffset    The offset of the size from the startPosition
     * @return A pair with the starting position and bit length of the strings area.
     * @throws IOException In case of I/O problems
     */
    @NotNull public OrderedPair<DwgFilePosition, Long> setupStringStream(@NotNull final DwgFilePosition startPosition, final int sizeOffset) throws IOException {
        OrderedPair<DwgFilePosition, Long> result;
        DwgFilePosition navigationPos = getPosition();
        DwgFilePosition sizeReadPos = startPosition.withBitOffset(sizeOffset - 1);
        try {
            setPosition(sizeReadPos);
            if (readBool()) {
                // read the size in the new scheme
                long stringSize = 0;
                DwgFilePosition currentPos = sizeReadPos.withBitOffset(-16);
                setPosition(currentPos);
                int part = Primitives.unsigned(readRawShort());
                stringSize += part & 0x7fff;
                if ((part & 0x8000) != 0) {
                    currentPos = currentPos.withBitOffset(-16);
                    setPosition(currentPos);
                    part = Primitives.unsigned(readRawShort());
                    if (isR2010AndNewer()) {
                        stringSize += (part & 0x7fff) << 15;
                        if ((part & 0x8000) != 0) {
                            currentPos = currentPos.withBitOffset(-16);
                            setPosition(currentPos);
                            part = Primitives.unsigned(readRawShort());
                            stringSize += (long) ((part & 0x7fff) << 30);
                            if ((part & 0x8000) != 0) {
                                currentPos = currentPos.withBitOffset(-16);
                                setPosition(currentPos);
                                part = Primitives.unsigned(readRawShort());
                                stringSize += (long) (part & 0x7fff) << 45;
                                if ((part & 0x8000) != 0) {
                                    throw new AcInternalException("Illegal String size!");
                                }
                            }
                        }
                    } else {
                        stringSize += part << 15;
                    }
                }
                currentPos = currentPos.withBitOffset(-(long) stringSize);

                if (isLogging()) {
                    // Read the strings
                    triple.textStreamReader = triple.dataStreamReader.getPartialReader(currentPos, stringSize);

                    // Log the data bits before the strings
                    triple.dataStreamReader.dumpBits(startPosition, (int) (currentPos.getBitPosition() - startPosition.getBitPosition()), DwgBitStreamReader.DumpType.Data);

                    // Log the string bits
                    triple.textStreamReader.dumpBits(currentPos, (int) stringSize, DwgBitStreamReader.DumpType.String);

                    // Log the data bits after the strings, but before the string size (incl. flag)
                    DwgFilePosition afterStrings = currentPos.withBitOffset(stringSize);
                    triple.dataStreamReader.dumpBits(afterStrings, (int) (sizeReadPos.getBitPosition() - afterStrings.getBitPosition()) + 1, DwgBitStreamReader.DumpType.Data);
                } else {
                    triple.textStreamReader = triple.dataStreamReader.getPartialReader(currentPos, stringSize);
                }

                result = OrderedPair.create(currentPos, Long.valueOf(stringSize));
            } else {
                // Log the 'normal' data
                triple.dataStreamReader.dumpBits(startPosition, sizeOffset, DwgBitStreamReader.DumpType.Data);
                result = OrderedPair.create(sizeReadPos, Long.valueOf(0L));
            }
        } finally {
            setPosition(navigationPos);
        }
        return result;
    }

    private void readClasses2007Plus() throws IOException {
        long classesSize = Primitives.unsigned(readRawLong());
        if (isR2013AndNewer() || (isR2010AndNewer() && maintenanceVersion > 3)) {
            readRawLong(); // Bit size of classes data
        }
        DwgFilePosition startPosition = getPosition();
        long stringSize = readRawLong();
        OrderedPair<DwgFilePosition, Long> stringPositions = setupStringStream(startPosition, (int) stringSize);
        DwgFilePosition stringStart = stringPositions.first;

        /*int maxClassNumber =*/
        readBitLong();
        /* byte zeroByte = (byte) */
        readBool();

        final AcClasses classes = drawing.getClasses();
        assert classes != null;
        while (getPosition().compareTo(stringStart) < 0) {
            short classNumber = readBitShort();
            short version = readBitShort();
            String appClassName = readVariableText();
            String cppClassName = readVariableText();
            String recordName = readVariableText();
            boolean zombie = readBool();
            short itemClassId = readBitShort();

            AcClass aClass = new AcClass(drawing, recordName, cppClassName, appClassName,
                    CapabilityFlags.fromInternal(version), zombie, itemClassId == 0x01F2);
            /* long instanceCount = */
            readBitLong(); // class instance count
            /* long dwgVersion = */
            readBitLong(); // dwg version
            /* long maintVersion = */
            readBitLong(); // maintenance version
            /* long def0 = */
            readBitLong(); // unknown
            /* long def1 = */
            readBitLong(); // unknown

            classes.addClass(aClass);
            classMap.put(classNumber, aClass);
        }

        setPosition(startPosition.withBitOffset(classesSize << 3));
        adjustToByteBorder();
        readCRC(2);
    }

    private void readClassesBefore2007() throws IOException {
        int classesSize = readRawLong();
        DwgFilePosition startPosition = getPosition();
        DwgFilePosition endPosition = new DwgFilePosition(startPosition.getBytePosition() + classesSize - 1L, startPosition.getBitOffset());
        if (isR2004AndNewer()) {
            if (isR2010AndNewer()) {
                /* long totalSize = */
                readRawLong(); // bit size of all data until strings
            }

            /* long maxClassNumber = */
            readBitShort();
            /* char zeroChar1 = */
            readRawChar();
            /* char zeroChar2 = */
            readRawChar();
            /* boolean other = */
            readBool();
        }

        final AcClasses classes = drawing.getClasses();
        assert classes != null;
        while (endPosition.compareTo(getPosition()) >= 0) {
            short classNumber = readBitShort();
            short version = readBitShort();
            String appClassName = readVariableText();
            String cppClassName = readVariableText();
            String recordName = readVariableText();
            boolean zombie = readBool();
            short itemClassId = readBitShort();

            AcClass aClass = new AcClass(drawing, recordName, cppClassName, appClassName,
                    CapabilityFlags.fromInternal(version), zombie, itemClassId == 0x01F2);
            if (isR2004AndNewer()) {
                /* long instanceCount = */
                readBitLong(); // class instance count
                /* long dwgVersion = */
                readBitLong(); // dwg version
                /* long maintVersion = */
                readBitLong(); // maintenance version
                /* long def0 = */
                readBitLong(); // unknown
                /* long def1 = */
                readBitLong(); // unknown
            }

            classes.addClass(aClass);
            classMap.put(classNumber, aClass);
        }
        adjustToByteBorder();
        readCRC(2);
    }

    void readDataStorage() throws IOException {
        startSection("AcDb:AcDsPrototype_1b");
        DataStorageReader.readSection(this);
    }

    @Nullable BufferedImage readPreview() throws IOException {
        startSection("AcDb:Preview");

        Sentinel tag = readSentinel();
        if (!tag.equals(DwgUtility.PREVIEW_START)) {
            Debug.warn("Preview start sentinel mismatch!");
            return null;
        }

        // overall size
        final long overallSize = Primitives.unsigned(readRawLong());
        final char imageCount = readRawChar();

        if (imageCount == 0) {
            Debug.warn("No preview available!");
            return null;
        }

        final List<int[]> subHeaders = new ArrayList<>(imageCount);
        // Image header data

        for (int i = 0; i < imageCount; i++) {
            final char code = readRawChar();
            final int startOfImage = readRawLong();
            final int imageSize = readRawLong();
            subHeaders.add(new int[]{code, startOfImage, imageSize});
        }

        // Sort images by offset:
        Collections.sort(subHeaders, BLOCK_SORTER);

        DwgFilePosition startPosition = getPosition();

        int calculatedPos = subHeaders.get(0)[1];

        for (final int[] subHeader : subHeaders) {
            switch (subHeader[0]) {
                case 1: {
                    // Header data, ignored
                    break;
                }
                case 2: {
                    // BMP data without file header. Leave room for the 14 byte
                    // file header, add it and turn everything into a Java BufferedImage.
                    final int startOfData = subHeader[1];
                    final int imgSize = checkPreviewSize(subHeader[2], overallSize);
                    setPosition(startPosition.withByteOffset(startOfData- calculatedPos));
                    final byte[] image = new byte[imgSize + 14];
                    readBytes(image, 14, imgSize);
                    insertBitmapFormatHeader(image);
                    try {
                        return ImageIO.read(new ByteArrayInputStream(image));
                    } catch (IOException e) {
                        Debug.error("Couldn't read BMP data!");
                        Debug.error(e);
                        continue;
                    }
                }
                case 6: {
                    // PNG data. Read the data and turn it into a
                    // Java BufferedImage.
                    final int startOfData = subHeader[1];
                    final int imgSize = checkPreviewSize(subHeader[2], overallSize);
                    setPosition(startPosition.withByteOffset(startOfData- calculatedPos));
                    final byte[] image = new byte[imgSize];
                    readBytes(image);
                    try {
                        return ImageIO.read(new ByteArrayInputStream(image));
                    } catch (IOException e) {
                        Debug.error("Couldn't read PNG data!");
                        Debug.error(e);
                        continue;
                    }
                }
                default: {
                    if (UNKNOWN_PREVIEW_DUMP) {
                        final int startOfData = subHeader[1];
                        final int imgSize = checkPreviewSize(subHeader[2], overallSize);
                        setPosition(startPosition.withByteOffset(startOfData- calculatedPos));
                        final byte[] image = new byte[imgSize];
                        readBytes(image);
                        try (OutputStream os = Files.newOutputStream(Paths.get("preview_dump_" + subHeader[0] + ".bin"))) {
                            os.write(image);
                        } catch (IOException e) {
                            Debug.error(e);
                        }
                    }
                }
            }
        }

        return null;
    }

    private static int checkPreviewSize(final int size, final long overallSize) throws IOException {
        if (size < 0 || size > overallSize || size > Integer.MAX_VALUE - 14) {
            throw new IOException("Invalid preview image size: " + size);
        }
        return size;
    }

    void readObjects(@NotNull final Collection<HandleLocation> handleLocations) throws IOException {
        startSection("AcDb::AcDbObjects");
        drawing.showStatusRes(I18N_TAG_STATUS_NUM_OBJECTS, Integer.valueOf(handleLocations.size()));
        ProgressHelper helper = new ProgressHelper(handleLocations.size());
        Collection<OrderedPair<DwgFileObjectReader, ObjectInfo>> deferredObjects = new LinkedList<>();
        for (HandleLocation handleLocation : handleLocations) {
            ReadHelper.readObject(this, handleLocation.location, deferredObjects, helper);
        }

        // Handle deferred objects
        for (OrderedPair<DwgFileObjectReader, ObjectInfo> info : deferredObjects) {
            setPosition(info.second.readPosition);
            ReadHelper.readObject(this, info.first, info.second);
            helper.advance();
        }

        endSection();
    }

    @NotNull Collection<HandleLocation> readObjectMap() throws IOException {
        startSection("AcDb:Handles");
        final LinkedList<HandleLocation> result = new LinkedList<>();

        boolean lastSection = false;
        while (!lastSection) {
            long offset = 0L;
            long currentLocation = 0L;

            final int sectionSize = (readBits(8) << 8) | readBits(8); // big endian

            final long endPos = getPosition().getBytePosition() + sectionSize - 2;

            // end of data section?
            if (sectionSize == 2) {
                // that's it. last section reached.
                lastSection = true;
            } else {
                // still not finished
                do {
                    long off = (long) readModularChars(false);
                    offset += off;
                    currentLocation += (long) readModularChars(true);
                    if (isRoot(offset)) {
                        result.addFirst(new HandleLocation(offset, currentLocation));
                    } else {
                        result.add(new HandleLocation(offset, currentLocation));
                    }
                } while (getPosition().getBytePosition() < endPos);
            }
            readCRC(2);
        }
        endSection();
        if (isLogging()) {
            log("// Handle Locations");
            List<HandleLocation> sortedLocations = new ArrayList<>(result);
            sortedLocations.sort(HandleLocation.BY_HANDLE_SORTER);
            for (HandleLocation handleLocation : sortedLocations) {
                log("// " + handleLocation);
            }
        }
        return result;
    }

    void readHeader() throws IOException {
        startSection("AcDb:Header");

        final AcHeader header = drawing.requireHeader();
        header.setMaintenanceVersion(getMaintenanceVersion());

        final DwgFilePosition startPosition = getPosition();

        DwgFilePosition headerEndPosition = null;
        try {
            final DimensionStyleAccess dimensionStyleAccess = new DimensionStyleAccess(header, drawing, true);
            final boolean imperial = drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;

            // Header size in bytes
            int headerSize = readRawLong();
            if (isR2018AndNewer() || (isR2010AndNewer() && maintenanceVersion > 3)) {
                readRawLong();
            }
            DwgFilePosition afterHeaderSize = getPosition();
            DwgFilePosition headerEnd = afterHeaderSize.withBitOffset(headerSize << 3);
            final DwgFilePosition stringStreamStart;
            if (isR2007AndNewer()) {
                int hatd = readRawLong();
                DwgFilePosition afterHandlesAreaDescription = afterHeaderSize.withBitOffset(hatd);
                stringStreamStart = setupStringStream(afterHeaderSize, hatd).first;
                setupHandleStream(afterHandlesAreaDescription, headerEnd.getBitPosition() - afterHandlesAreaDescription.getBitPosition());
            } else {
                stringStreamStart = headerEnd;
            }
            headerEndPosition = headerEnd.withByteOffset(2L);

            if (r2013AndNewer) {
                /* long requiredVersions = */
                readBitLongLong();
            }
            readBitDouble(); // unknown
            readBitDouble(); // unknown
            readBitDouble(); // unknown
            readBitDouble(); // unknown
            readVariableText(); // unknown
            readVariableText(); // unknown
            readVariableText(); // unknown
            readVariableText(); // unknown
            readBitLong(); // unknown
            readBitLong(); // unknown

            if (r13R14) {
                readBitShort(); // unknown
            }

            if (!r2004AndNewer) {
                /* AcHandle blockRecordTableHandle = */
                readHandle();
            }

            boolean creatingAssocDims = readBool();
            header.setCreatingAssociativeDimensions(creatingAssocDims);
            boolean recomputingDimensions = readBool();
            header.setRecomputingDimensionsWhileDragging(recomputingDimensions);
            if (r13R14) {
                /* boolean def8 = */
                readBool(); // DIMSAV
            }
            header.setMappingPolyLineTypesContinuously(readBool());
            header.setOrthogonalMode(readBool());
            header.setAutomaticRegeneration(readBool());
            header.setFilling(readBool());
            header.setQuickTextMode(readBool());
            header.setUsingPaperLineTypeScale(readBool());
            header.setLimitsCheckEnabled(readBool());
            if (r13R14) {
                header.setShowingBlips(readBool());
            }
            if (r2004AndNewer) {
                readBool(); // unknown
            }
            header.setUserTimerActive(readBool());
            header.setSketchingPolylines(readBool());
            header.setInverseAngleDisplay(readBool());
            header.setShowingFrames(readBool());

            if (r13R14) {
                header.setRequestingAttributes(readBool());
                header.setDisplayingAttributeDialog(readBool());
            }
            header.setTextMirroringEnabled(readBool());
            header.setInputInWorldCoordinateSystem(readBool());
            if (r13R14) {
                /* boolean DIMFIT = */
                readBool();
            }
            header.setPaperSpaceActive(readBool());
            header.setCheckingPaperLimits(readBool());
            header.setPreferringLocalVisibilityRetainment(readBool());
            if (r13R14) {
                header.setDeleteTemporaryObjectsBehavior(readBool() ? DeleteTemporaryObjectsBehavior.DeleteAll : DeleteTemporaryObjectsBehavior.Retain);
            }
            header.setDisplayingSilhouetteCurves(readBool());
            /* boolean DIMASO = */
            readBool();
            header.setProxyGraphicsMode(ProxyGraphicsMode.fromInternal(readBitShort(), ProxyGraphicsMode.Save));
            if (r13R14) {
                header.setDragMode(DragMode.fromInternal(readBitShort()));
            }
            header.setSearchTreeDepth(readBitShort());
            header.setLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
            header.setLinearUnitsPrecision(readBitShort());
            header.setAngularUnits(AngularUnits.fromInternal(readBitShort(), AngularUnits.DEFAULT));
            header.setAngularUnitsPrecision(readBitShort());
            if (r13R14) {
                header.setObjectSnapMode(ObjectSnapFlags.fromInternal(readBitShort()));
            }
            header.setAttributeVisibility(AttributeVisibility.fromInternal(readBitShort(), AttributeVisibility.VisibleByAttribute));
            if (r13R14) {
                header.setCoordinateDisplay(CoordinateDisplay.fromInternal(readBitShort(), CoordinateDisplay.Absolute));
            }
            header.setPointDisplayMode(PointDisplay.fromInternal(readBitShort()));
            if (r13R14) {
                header.setPickStyle(PickStyleFlags.fromInternal(readBitShort()));
            }
            if (r2004AndNewer) {
                /* Dragged? */
                readBitLong();
                /* Inscribed? */
                readBitLong();
                /* Inscribed? */
                readBitLong();
            }
            header.setIntegerUserVariable1(readBitShort());
            header.setIntegerUserVariable2(readBitShort());
            header.setIntegerUserVariable3(readBitShort());
            header.setIntegerUserVariable4(readBitShort());
            header.setIntegerUserVariable5(readBitShort());
            header.setCurrentSplineSegments(readBitShort());
            header.setCurrentSurfaceSegmentsU(readBitShort());
            header.setCurrentSurfaceSegmentsV(readBitShort());
            header.setCurrentSurfaceSmoothingType(SmoothingType.fromInternal(readBitShort()));
            header.setCurrentSurfaceTabulationCount1(readBitShort());
            header.setCurrentSurfaceTabulationCount2(readBitShort());
            header.setCurrentSplineSmoothingType(SmoothingType.fromInternal(readBitShort()));
            header.setShadingBehavior(ShadingBehavior.fromInternal(readBitShort(), ShadingBehavior.FlatFacesNoEdges));
            header.setShadingDiffuseLightPercentage(readBitShort());
            header.setUnitDisplayMode(UnitMode.fromInternal(readBitShort(), UnitMode.Report));
            header.setMaximumNumberOfActiveViewports(readBitShort());
            /* short zero1 = */
            readBitShort();
            header.setCurrentMultiLineJustification(MultiLineJustification.fromInternal(readBitShort(), MultiLineJustification.Top));
            readBitShort();
            header.setLineTypeScale(readBitDouble());
            header.setCurrentTextSize(readBitDouble());
            header.setCurrentTraceWidth(readBitDouble());
            header.setSketchingIncrement(readBitDouble());
            header.setFilletRadius(readBitDouble());
            header.setCurrentThickness(readBitDouble());
            header.setAngleDisplayBase(Angle.radians(readBitDouble()));
            header.setPointDisplaySize(readBitDouble());
            header.setCurrentPolylineWidth(readBitDouble());
            header.setRealUserVariable1(readBitDouble());
            header.setRealUserVariable2(readBitDouble());
            header.setRealUserVariable3(readBitDouble());
            header.setRealUserVariable4(readBitDouble());
            header.setRealUserVariable5(readBitDouble());
            header.setFirstChamferDistance(readBitDouble());
            header.setSecondChamferDistance(readBitDouble());
            header.setChamferLength(readBitDouble());
            header.setChamferAngle(Angle.radians(readBitDouble()));
            readBitDouble(); // unknown
            header.setCurrentMultiLineScale(readBitDouble());
            header.setCurrentEntityLineTypeScale(readBitDouble());

            if (acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2004)) {
                header.setMenuFile(readVariableText());
            }
            header.setCreationDate(
                    JulianDate.toGregorianDate(
                            /* long creationJDay = */
                            readBitLong(),
                            /* long creationJMillis = */
                            readBitLong()));
            header.setLatestChangeDate(
                    JulianDate.toGregorianDate(
                            /* long changeJDay = */
                            readBitLong(),
                            /* long changeJMillis = */
                            readBitLong()));
            if (r2004AndNewer) {
                readBitLong(); // unknown
                readBitLong(); // unknown
                readBitLong(); // unknown
            }
            // days plus milliseconds
            header.setDrawingWorkDurationDays(readBitLong() + readBitLong() / 86400000.0);
            header.setUserTimerDurationDays(readBitLong() + readBitLong() / 86400000.0);
            header.setCurrentColorIndex(readCmColor().getBestMatchingColorIndex());

            header.setHandleSeed(readHandleFromDataStream().getValue());
            drawing.updateHandleSeed();
            /* ownerless? */
            readHandleAndAddResolver(h -> { AcLayer layer = h.getObjectAs(AcLayer.class); if (layer != null) header.setCurrentLayer(layer); } );
            /* ownerless? */
            readHandleAndAddResolver(h -> { AcTextStyle style = h.getObjectAs(AcTextStyle.class); if (style != null) header.setCurrentTextStyle(style); } );
            /* ownerless? */
            readHandleAndAddResolver(h -> { AcLineType type = h.getObjectAs(AcLineType.class); if (type != null) header.setCurrentLineType(type); } );
            if (r2007AndNewer) {
                readHandleAndAddResolver(h -> { AcMaterial mat = h.getObjectAs(AcMaterial.class); if (mat != null) header.setCurrentMaterial(mat); } );
            }
            readHandleAndAddResolver(h -> { AcDimStyle dimAc = h.getObjectAs(AcDimStyle.class); if (dimAc != null) header.setCurrentDimensionStyle(dimAc); } );
            readHandleAndAddResolver(h -> { AcMLineStyle mLineStyle = h.getObjectAs(AcMLineStyle.class); if (mLineStyle != null) header.setCurrentMultiLineStyle(mLineStyle); } );

            if (r2000AndNewer) {
                header.setDefaultViewportScaleFactor(readBitDouble());
            }
            header.setPaperInsertionBase(readBitPoint3D());
            IPoint3D ll = readBitPoint3D();
            IPoint3D ur = readBitPoint3D();
            if (ll.getX() > ur.getX() || ll.getY() > ur.getY() || ll.getZ() > ur.getZ()) {
                header.setPaperBounds(Bounds3D.INVALID);
            } else {
                BoundingBox3D box = new BoundingBox3D();
                box.add(ll);
                box.add(ur);
                header.setPaperBounds(box);
            }
            header.setMinimalPaperLimit(readRawPoint2D());
            header.setMaximalPaperLimit(readRawPoint2D());
            header.setCurrentPaperElevation(readBitDouble());
            header.setCurrentPaperUserCoordinateOrigin(readBitPoint3D());
            header.setCurrentPaperUserCoordinateXAxis(readBitVector3D());
            header.setCurrentPaperUserCoordinateYAxis(readBitVector3D());
            readHandleAndAddResolver(h -> { AcUCS ucs = h.getObjectAs(AcUCS.class); if (ucs != null) header.setCurrentPaperUserCoordinateSystem(ucs); } );
            if (r2000AndNewer) {
                readHandleAndAddResolver(h -> header.setPaperUcsOrthoRef(h.getObjectAs(AcUCS.class)));
                header.setPaperUcsOrthographicType(AcUCS.OrthographicType.fromInternal(readBitShort()));
                readHandleAndAddResolver(h -> header.setPaperUcsBase(h.getObjectAs(AcUCS.class)));
                header.setPaperUcsOriginTop(readBitPoint3D());
                header.setPaperUcsOriginBottom(readBitPoint3D());
                header.setPaperUcsOriginLeft(readBitPoint3D());
                header.setPaperUcsOriginRight(readBitPoint3D());
                header.setPaperUcsOriginFront(readBitPoint3D());
                header.setPaperUcsOriginBack(readBitPoint3D());
            }
            header.setModelInsertionBase(readBitPoint3D());
            ll = readBitPoint3D();
            ur = readBitPoint3D();
            if (ll.getX() > ur.getX() || ll.getY() > ur.getY() || ll.getZ() > ur.getZ()) {
                header.setModelBounds(Bounds3D.INVALID);
            } else {
                final BoundingBox3D box = new BoundingBox3D();
                box.add(ll);
                box.add(ur);
                header.setModelBounds(box);
            }
            header.setMinimalModelLimit(readRawPoint2D());
            header.setMaximalModelLimit(readRawPoint2D());
            header.setCurrentModelElevation(readBitDouble());
            header.setCurrentModelUserCoordinateOrigin(readBitPoint3D());
            header.setCurrentModelUserCoordinateXAxis(readBitVector3D());
            header.setCurrentModelUserCoordinateYAxis(readBitVector3D());
            readHandleAndAddResolver(h -> { AcUCS ucs = h.getObjectAs(AcUCS.class); if (ucs != null) header.setCurrentModelUserCoordinateSystem(ucs); });
            if (r2000AndNewer) {
                readHandleAndAddResolver(h -> header.setModelUcsOrthoRef(h.getObjectAs(AcUCS.class)));
                header.setModelUcsOrthographicType(AcUCS.OrthographicType.fromInternal(readBitShort()));
                readHandleAndAddResolver(h -> header.setModelUcsBase(h.getObjectAs(AcUCS.class)));
                header.setModelUcsOriginTop(readBitPoint3D());
                header.setModelUcsOriginBottom(readBitPoint3D());
                header.setModelUcsOriginLeft(readBitPoint3D());
                header.setModelUcsOriginRight(readBitPoint3D());
                header.setModelUcsOriginFront(readBitPoint3D());
                header.setModelUcsOriginBack(readBitPoint3D());

                dimensionStyleAccess.setDimensionPostfix(readVariableText());
                dimensionStyleAccess.setAlternativeUnitsPostfix(readVariableText());
            }
            if (r13R14) {
                dimensionStyleAccess.setGeneratingTolerances(readBool());
                dimensionStyleAccess.setGeneratingLimits(readBool());
                dimensionStyleAccess.setTextInsideHorizontal(readBool());
                dimensionStyleAccess.setTextOutsideHorizontal(readBool());
                dimensionStyleAccess.setSuppressingFirstExtensionLine(readBool());
                dimensionStyleAccess.setSuppressingSecondExtensionLine(readBool());
                dimensionStyleAccess.setUsingAlternativeUnits(readBool());
                dimensionStyleAccess.setForcingDimensionLineWhenTextIsOutside(readBool());
                dimensionStyleAccess.setUsingSeparateArrowBlocks(readBool());
                dimensionStyleAccess.setTextInsideExtension(readBool());
                dimensionStyleAccess.setSuppressingArrowsOutsideExtensions(readBool());
                dimensionStyleAccess.setAlternativeUnitsDecimalPlaces((short) readRawChar());
                char zeroHandling = readRawChar();
                dimensionStyleAccess.setZeroHandling(LinearZeroHandling.fromInternal(zeroHandling, LinearZeroHandling.DEFAULT));
                dimensionStyleAccess.setSuppressingFirstDimensionLine(readBool());
                dimensionStyleAccess.setSuppressingSecondDimensionLine(readBool());
                dimensionStyleAccess.setVerticalToleranceJustification(VerticalToleranceJustification.fromInternal(readRawChar(), imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL : VerticalToleranceJustification.DEFAULT_METRIC));
                char placement = readRawChar();
                dimensionStyleAccess.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(placement, HorizontalDimensionTextPosition.DEFAULT));
                readRawChar(); // unknown
                dimensionStyleAccess.setCursorMovingText(readBool());
                zeroHandling = readRawChar();
                dimensionStyleAccess.setToleranceZeroHandling(LinearZeroHandling.fromInternal(zeroHandling, LinearZeroHandling.DEFAULT));
                zeroHandling = readRawChar();
                dimensionStyleAccess.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(zeroHandling, LinearZeroHandling.DEFAULT));
                zeroHandling = readRawChar();
                dimensionStyleAccess.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(zeroHandling, LinearZeroHandling.DEFAULT));
                zeroHandling = readRawChar(); // DIMTAD
                dimensionStyleAccess.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(zeroHandling, DimensionTextPlacement.ByVerticalPlacement));
                readBitShort(); // unknown
                dimensionStyleAccess.setAngularUnit(AngularUnits.fromInternal(readBitShort(), AngularUnits.DecimalDegrees));
                dimensionStyleAccess.setDimensionDigits(readBitShort());
                dimensionStyleAccess.setToleranceDigits(readBitShort());
                dimensionStyleAccess.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
                dimensionStyleAccess.setAlternativeUnitsToleranceDecimalPlaces(readBitShort());
                readHandleAndAddResolver(h -> { AcTextStyle style = h.getObjectAs(AcTextStyle.class); if (style != null) dimensionStyleAccess.setDimensionTextStyle(style); });
            }
            dimensionStyleAccess.setOverallScaleFactor(readBitDouble());
            dimensionStyleAccess.setArrowSize(readBitDouble());
            dimensionStyleAccess.setExtensionLineOffset(readBitDouble());
            dimensionStyleAccess.setDimensionLineIncrement(readBitDouble());
            dimensionStyleAccess.setExtensionLineExtension(readBitDouble());
            dimensionStyleAccess.setDimensionRounding(readBitDouble());
            dimensionStyleAccess.setDimensionLineExtension(readBitDouble());
            dimensionStyleAccess.setPlusTolerance(readBitDouble());
            dimensionStyleAccess.setMinusTolerance(readBitDouble());
            if (r2007AndNewer) {
                dimensionStyleAccess.setFixedExtensionLineLength(readBitDouble());
                dimensionStyleAccess.setJoggedRadiusTransverseAngle(Angle.radians(readBitDouble()));
                dimensionStyleAccess.setTextBackgroundFillMode(TextBackgroundFillMode.fromInternal(readBitShort(), TextBackgroundFillMode.NoBackground));
                dimensionStyleAccess.setTextBackgroundColor(readCmColor());
            }
            if (r2000AndNewer) {
                dimensionStyleAccess.setGeneratingTolerances(readBool());
                dimensionStyleAccess.setGeneratingLimits(readBool());
                dimensionStyleAccess.setTextInsideHorizontal(readBool());
                dimensionStyleAccess.setTextOutsideHorizontal(readBool());
                dimensionStyleAccess.setSuppressingFirstExtensionLine(readBool());
                dimensionStyleAccess.setSuppressingSecondExtensionLine(readBool());
                dimensionStyleAccess.setDimensionTextPlacement(DimensionTextPlacement.fromInternal(readBitShort(), DimensionTextPlacement.DEFAULT));
                dimensionStyleAccess.setZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                dimensionStyleAccess.setAngularDimensionZeroHandling(ZeroHandlingFlags.fromInternal(readBitShort()));
            }
            if (r2007AndNewer) {
                dimensionStyleAccess.setArcSymbolDisplay(ArcSymbolDisplay.fromInternal(readBitShort(), ArcSymbolDisplay.AboveText));
            }
            dimensionStyleAccess.setDimensionTextHeight(readBitDouble());
            dimensionStyleAccess.setCenterMarkSize(readBitDouble());
            dimensionStyleAccess.setTickSize(readBitDouble());
            dimensionStyleAccess.setAlternativeUnitsScaleFactor(readBitDouble());
            dimensionStyleAccess.setLinearScaleFactor(readBitDouble());
            dimensionStyleAccess.setTextVerticalOffset(readBitDouble());
            dimensionStyleAccess.setToleranceScaleFactor(readBitDouble());
            dimensionStyleAccess.setDimensionLineGap(readBitDouble());
            if (r13R14) {
                dimensionStyleAccess.setDimensionPostfix(readText(true));
                dimensionStyleAccess.setAlternativeUnitsPostfix(readText(true));
                lateRunners.add(new NameRunner(readText(true)) {
                    @Override public void run() {
                        final AcBlock block = drawing.getBlock(name);
                        if (block != null) {
                            dimensionStyleAccess.setArrowBlock(block);
                        }
                    }
                });

                lateRunners.add(new NameRunner(readText(true)) {
                    @Override public void run() {
                        final AcBlock block = drawing.getBlock(name);
                        if (block != null) {
                            dimensionStyleAccess.setArrowBlock1(block);
                        }
                    }
                });
                lateRunners.add(new NameRunner(readText(true)) {
                    @Override public void run() {
                        final AcBlock block = drawing.getBlock(name);
                        if (block != null) {
                            dimensionStyleAccess.setArrowBlock2(block);
                        }
                    }
                });
            }
            if (r2000AndNewer) {
                dimensionStyleAccess.setAlternativeUnitsRounding(readBitDouble());
                dimensionStyleAccess.setUsingAlternativeUnits(readBool());
                dimensionStyleAccess.setAlternativeUnitsDecimalPlaces(readBitShort());
                dimensionStyleAccess.setForcingDimensionLineWhenTextIsOutside(readBool());
                dimensionStyleAccess.setUsingSeparateArrowBlocks(readBool());
                dimensionStyleAccess.setTextInsideExtension(readBool());
                dimensionStyleAccess.setSuppressingArrowsOutsideExtensions(readBool());
            }
            dimensionStyleAccess.setDimensionLineColorIndex(readCmColor().getBestMatchingColorIndex());
            dimensionStyleAccess.setExtensionLineColorIndex(readCmColor().getBestMatchingColorIndex());
            dimensionStyleAccess.setTextColorIndex(readCmColor().getBestMatchingColorIndex());
            if (r2000AndNewer) {
                dimensionStyleAccess.setAngularDimensionDigits(readBitShort());
                dimensionStyleAccess.setDimensionDigits(readBitShort());
                dimensionStyleAccess.setToleranceDigits(readBitShort());
                dimensionStyleAccess.setAlternativeLinearUnitsDisplay(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
                dimensionStyleAccess.setAlternativeUnitsToleranceDecimalPlaces(readBitShort());
                dimensionStyleAccess.setAngularUnit(AngularUnits.fromInternal(readBitShort(), AngularUnits.DEFAULT));
                dimensionStyleAccess.setFractionFormat(FractionFormat.fromInternal(readBitShort(), FractionFormat.Horizontal));
                dimensionStyleAccess.setLinearUnitsFormat(LinearUnitsDisplay.fromInternal(readBitShort(), LinearUnitsDisplay.DEFAULT));
                dimensionStyleAccess.setDecimalSeparator((char) readBitShort());
                dimensionStyleAccess.setDimensionTextMovementRule(DimensionTextMovementRules.fromInternal(readBitShort(), DimensionTextMovementRules.DEFAULT));
                dimensionStyleAccess.setHorizontalTextJustification(HorizontalDimensionTextPosition.fromInternal(readBitShort(), HorizontalDimensionTextPosition.AboveLineCentered));
                dimensionStyleAccess.setSuppressingFirstDimensionLine(readBool());
                dimensionStyleAccess.setSuppressingSecondDimensionLine(readBool());
                dimensionStyleAccess.setVerticalToleranceJustification(VerticalToleranceJustification.fromInternal(readBitShort(), imperial ? VerticalToleranceJustification.DEFAULT_IMPERIAL : VerticalToleranceJustification.DEFAULT_METRIC));
                dimensionStyleAccess.setToleranceZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                dimensionStyleAccess.setAlternativeUnitsZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                dimensionStyleAccess.setAlternativeToleranceZeroHandling(LinearZeroHandling.fromInternal(readBitShort(), LinearZeroHandling.DEFAULT));
                dimensionStyleAccess.setCursorMovingText(readBool());
                dimensionStyleAccess.setDimensionOverflowHandling(DimensionOverflowHandling.fromInternal(readBitShort(), DimensionOverflowHandling.DEFAULT));
                if (r2007AndNewer) {
                    dimensionStyleAccess.setUsingFixedExtensionLineLength(readBool());
                    if (r2010AndNewer) {
                        dimensionStyleAccess.setTextDirection(readBool() ? TextDirection.RightToLeft : TextDirection.LeftToRight);
                        readBitDouble(); // unknown
                        readVariableText(); // unknown
                        readBitDouble(); // unknown
                        readVariableText(); // unknown
                    }
                }
                readHandleAndAddResolver(h -> { AcTextStyle style = h.getObjectAs(AcTextStyle.class); if (style != null) dimensionStyleAccess.setDimensionTextStyle(style); });
                readHandleAndAddResolver(h -> ReadHelper.setBlockFromHandle(this, h, dimensionStyleAccess::setLeaderArrowBlock));
                readHandleAndAddResolver(h -> ReadHelper.setBlockFromHandle(this, h, dimensionStyleAccess::setArrowBlock));
                readHandleAndAddResolver(h -> ReadHelper.setBlockFromHandle(this, h, dimensionStyleAccess::setArrowBlock1));
                readHandleAndAddResolver(h -> ReadHelper.setBlockFromHandle(this, h, dimensionStyleAccess::setArrowBlock2));
                if (r2007AndNewer) {
                    readHandleAndAddResolver(h -> { AcLineType lineType = h.getObjectAs(AcLineType.class); if (lineType != null) dimensionStyleAccess.setDimensionLineType(lineType); });
                    readHandleAndAddResolver(h -> { AcLineType lineType = h.getObjectAs(AcLineType.class); if (lineType != null) dimensionStyleAccess.setFirstExtensionLineType(lineType); });
                    readHandleAndAddResolver(h -> { AcLineType lineType = h.getObjectAs(AcLineType.class); if (lineType != null) dimensionStyleAccess.setSecondExtensionLineType(lineType); });
                }
                dimensionStyleAccess.setDimensionLineWeight(readBitShort());
                dimensionStyleAccess.setExtensionLineWeight(readBitShort());
            }

            dwgBridge.createBlockRecordsTable(readHandle().getValue());
            dwgBridge.createLayerTable(readHandle().getValue());
            dwgBridge.createTextStyleTable(readHandle().getValue());
            dwgBridge.createLineTypeTable(readHandle().getValue());
            dwgBridge.createViewTable(readHandle().getValue());
            dwgBridge.createUserCoordinateSystemTable(readHandle().getValue());
            dwgBridge.createViewportTable(readHandle().getValue());
            dwgBridge.createAppIdTable(readHandle().getValue());
            dwgBridge.createDimStyleTable(readHandle().getValue());

            if (acadVersion.isInInterval(AcVersion.VERSION_ACAD_R13, AcVersion.VERSION_ACAD_2000)) {
                readHandle();
            }
            readHandle();
            readHandle();
            rootDictionaryHandle = readHandle();

            if (r2000AndNewer) {
                readBitShort(); // unknown
                readBitShort(); // unknown

                header.setHyperlinkBase(readVariableText());
                header.setStylesheet(readVariableText());

                /* unknown */
                readHandle();
                /* unknown */
                readHandle();
                /* unknown */
                readHandle();
                if (r2004AndNewer) {
                    /* AcHandle layoutDictionary = */
                    readHandle();
                    /* AcHandle matDictionary = */
                    readHandle();
                    if (r2007AndNewer) {
                        /* AcHandle unknown = */
                        readHandle();
                        if (r2013AndNewer) {
                            /* unknown */
                            readHandle();
                        }
                    }
                }

                final int flags = readBitLong();
                header.setDefaultLineWeight(LineWeight.byIndex(
                        (short) (flags & 0x1f)));
                header.setLineCaps(LineCaps.fromInternal(
                        (flags >> 5) & 0x3, LineCaps.Flat));
                header.setJoinStyle(JoinStyle.fromInternal(
                        (flags >> 7) & 0x3, JoinStyle.None));
                header.setDisplayingLineWeight((flags & 0x200) == 0);
                header.setExternalEditingAllowed((flags & 0x400) == 0);
                header.setAllowingExtendedNames((flags & 0x800) != 0);
                header.setPlotStyleMode((flags & 0x2000) != 0
                        ? PlotStyleMode.Color
                        : PlotStyleMode.Named);
                header.setOleStartup((flags & 0x4000) != 0);
                header.setDefaultInsertionUnits(BlockUnits.fromInternal(
                        getDataStreamReader().readBitShort(), BlockUnits.Unitless));
                PlotStyleAssignment plotStyleAssignment = PlotStyleAssignment.fromInternal(readBitShort(), PlotStyleAssignment.ByLayer);
                header.setDefaultPlotStyleAssignment(plotStyleAssignment);
                if (plotStyleAssignment == PlotStyleAssignment.Explicit) {
                    readHandleAndAddResolver(handle -> { header.setDefaultPlotStyle(handle.getObject()); });
                }
                header.setFingerPrintGUID(readVariableText());
                header.setVersionGUID(readVariableText());

                if (r2004AndNewer) {
                    header.setEntitySortingFlags(EntitySortingFlags.fromInternal(readRawChar()));
                    header.setGroup("$INDEXCTL", new DxfInt8Group((short)280, (short)readRawChar()));
                    header.setGroup("$HIDETEXT", new DxfInt8Group((short)280, (short)readRawChar()));
                    header.setClipFrameLinePattern(LinePattern.fromInternal(readRawChar(), LinePattern.Solid));
                    header.setDimensionCreationAssociativity(Associativity.fromInternal(readRawChar(), Associativity.Exploded));
                    header.setHaloGap(readRawChar());
                    header.setObscuredColorIndex(readBitShort());
                    header.setIntersectionColorIndex(readBitShort());
                    header.setObscuredLinePattern(LinePattern.fromInternal(readRawChar(), LinePattern.Off));
                    header.setIntersectionDisplayLinePattern(LinePattern.fromInternal(readRawChar(), LinePattern.Off));
                    header.setProjectName(readVariableText());
                }
            }
            dwgBridge.createSpaces(readHandle().getValue(), readHandle().getValue());
            /* AcHandle ok1 = */
            readHandle(); // via handle stream
            /* AcHandle ok2 = */
            readHandle(); // via handle stream
            /* AcHandle ok3 = */
            readHandle(); // via handle stream

            if (r2007AndNewer) {
                /* bool paramsaved = */
                readBool(); // unknown
                /* long PS? */
                readBitLong(); // unknown
                /* long MS? */
                readBitLong(); // unknown
                /* double FrontClipdist = */
                readBitDouble(); // unknown
                /* double BackClipdist = */
                readBitDouble(); // unknown
                /* double ViewHeight = */
                readBitDouble(); // unknown
                /* double SnapAngle = */
                readBitDouble(); // unknown
                /* double TwistAngle = */
                readBitDouble(); // unknown
                /* double Coordinates = */
                readBitDouble(); // unknown
                /* char sth = */
                readRawChar(); // unknown
                /* char sth = */
                readRawChar(); // unknown
                /* double SnapFrom = */
                readBitDouble(); // unknown
                /* double SnapBase = */
                readBitDouble(); // unknown
                /* double SnapTo = */
                readBitDouble(); // unknown
                /* double GridSpace = */
                readBitDouble(); // unknown
                /* double GridMajor = */
                readBitDouble(); // unknown
                /* double GridBase = */
                readBitDouble(); // unknown
                /* short Fflags = */
                readBitShort(); // unknown
                /* char Filler = */
                readRawChar(); // unknown

                header.setLatitude(readBitDouble());
                header.setLongitude(readBitDouble());

                header.setNorthDirection(Angle.radians(readBitDouble()));
                /* long unknownLong = */
                readBitLong();
                /* char Unknownbyte = */
                readRawChar();
                /* char Unknownbyte = */
                readRawChar();
                /* char Unknownbyte = */
                readRawChar();
                /* char Unknownbyte = */
                readRawChar();
                /* bool Flag = */
                readBool();
                /* Color = */
                readCmColor();
                /* AcHandle: ownerless? */
                readHandle();
                /* AcHandle: ownerless? */
                readHandle();
                /* AcHandle: ownerless? */
                readHandle();
                /* char Unknownbyte = */
                readRawChar();
                /* double Filler? = */
                readBitDouble();
            }

            // skip unknown trailing shorts if enough bits are left
            if (acadVersion.isSameOrNewer(AcVersion.VERSION_ACAD_R14) && stringStreamStart.getBitPosition() - getPosition().getBitPosition() >= 8) {
                /* short unknown = */
                readBitShort();
                /* short unknown = */
                readBitShort();
                /* short unknown = */
                readBitShort();
                /* short unknown = */
                readBitShort();
            }

            if (!stringStreamStart.equals(getPosition())) {
                long bitDiff = stringStreamStart.getBitPosition() - getPosition().getBitPosition();
                if (bitDiff < 0) {
                    throw new AcRuntimeException(I18N_TAG_HEADER_SYNC);
                } else if (bitDiff >= 16L) {
                    Debug.warn("Skipping %0 bits after header!", bitDiff);
                }
            }

            setPosition(headerEnd);
            readCRC(2);
            Sentinel headerEnd1 = readSentinel();
            if (!headerEnd1.equals(DwgUtility.HEADER_END)) {
                throw new AcRuntimeException(I18N_TAG_HEADER_SYNC);
            }
            Debug.message("Header read correctly");
            endSection();
        } catch (Throwable e) {
            if (readErrorHandler != null) {
                if (headerEndPosition != null && headerEndPosition.compareTo(startPosition) > 0) {
                    long startBytes = startPosition.getBytePosition();
                    long endBytes = (headerEndPosition.getBitPosition() + 7L) / 8L;
                    byte[] subFile = new byte[(int) (endBytes - startBytes)];
                    try {
                        setPosition(startPosition);
                        readBytes(subFile);
                        ReadErrorHandler.ErrorInfo errorInfo = new ReadErrorHandler.ErrorInfo(
                                e, FileFormat.Dwg, getVersionShortcut(),
                                MissingSeverity.Fatal, PrivacyLeakFlags.NONE,
                                null, subFile, new ExtraLocationInfo("AcDb:Header"));
                        if (readErrorHandler.handleReadError(errorInfo)) {
                            return;
                        }
                    } catch (Throwable e1) {
                        // ignore
                    }
                }
            }
            throw e;
        }
    }

    @NotNull public String readRawString() throws IOException {
        Unicode.UnicodeMapper mapper;
        int length;
        if (isR2007AndNewer()) {
            length = 2 * Primitives.unsigned(readRawShort());
            mapper = AcCodePage.CODEPAGE_UTF_16.getMapper();
        } else {
            length = readRawChar();
            mapper = readDwgCodePage().getMapper();
            if (mapper == Unicode.UC_NOMAP) {
                mapper = getTextMapper();
            }
        }
        if (length == 0) {
            return "";
        }
        byte[] buffer = new byte[length];
        readBytes(buffer);
        String result = mapper.bytesToUnicode(buffer, 0, length);
        if (!result.isEmpty() && result.endsWith("\u0000")) {
            result = result.substring(0, result.length()-1);
        }
        return result;
    }

    @NotNull private String readRawString2() throws IOException {
        Unicode.UnicodeMapper mapper;
        int length;
        if (isR2007AndNewer()) {
            length = 2 * Primitives.unsigned(readRawShort());
            mapper = AcCodePage.CODEPAGE_UTF_16.getMapper();
        } else {
            length = Primitives.unsigned(readRawShort());
            mapper = getTextMapper();
        }
        if (length == 0) {
            return "";
        }
        byte[] buffer = new byte[length];
        readBytes(buffer);
        String result = mapper.bytesToUnicode(buffer, 0, length);
        if (!result.isEmpty() && result.endsWith("\u0000")) {
            result = result.substring(0, result.length()-1);
        }
        return result;
    }

    @NotNull SummaryInfo readSummaryInfo() throws IOException {
        startSection("AcDb:SummaryInfo");

        try {
            String title = readRawString2();
            String subject = readRawString2();
            String author = readRawString2();
            String keywords = readRawString2();
            String comments = readRawString2();
            String lastSavedBy = readRawString2();
            String hyperlinkBase = readRawString2();
            String revision = readRawString2();
            int cumulativeDays = readRawLong();
            int fractionalMillis = readRawLong();
            int initialJDay = readRawLong();
            int initialJMillis = readRawLong();
            int updateJDay = readRawLong();
            int updateJMillis = readRawLong();
            int propCount = Primitives.unsigned(readRawShort());

            Map<String, String> extraProperties = new LinkedHashMap<>();
            for (int i = 0; i < propCount; i++) {
                final String key = readRawString2();
                String property = readRawString2();
                extraProperties.put(key, property);
            }
            readRawLong(); // unknown
            readRawLong(); // unknown
            AcSummaryInfo summaryInfo =
                    new AcSummaryInfo(
                            title,
                            subject,
                            author,
                            keywords,
                            comments,
                            hyperlinkBase,
                            lastSavedBy,
                            revision,
                            cumulativeDays * 24L * 3600L * 1000L + fractionalMillis,
                            JulianDate.toGregorianDate(initialJDay, initialJMillis),
                            JulianDate.toGregorianDate(updateJDay, updateJMillis),
                            extraProperties);

            if (readerFlags.isSet(DwgReaderFlags.KeepSummaryInfo)) {
                dwgBridge.addProperty("AcDb:SummaryInfo", summaryInfo);
            }

            // pass to header
            final AcHeader header = drawing.requireHeader();
            header.setTitle(title);
            header.setSubject(subject);
            header.setAuthor(author);
            header.setKeywords(keywords);
            header.setComments(comments);
            header.setLastSavedBy(lastSavedBy);

            return summaryInfo;
        } finally {
            endSection();
        }
    }

    private void readHandleAndAddResolver(@NotNull final HandleResolver resolver) throws IOException {
        readHandleAndAddResolver(0L, resolver);
    }

    public long readHandleAndAddResolver(final long startPosition, @NotNull final HandleResolver resolver) throws IOException {
        final long value = readHandle(startPosition).getValue();
        if (value == 0) return 0L;
        addHandleResolver(value, resolver);
        return value;
    }

    public void addHandleResolver(long value, @NotNull final HandleResolver resolver) {
        if (value == 0) return;
        // first check, if there is already a handle for this value registered
        final AcHandle handle = handleMap.get(value);
        if (handle != null) {
            resolver.resolveTo(handle);
        } else {
            Collection<HandleResolver> resolvers = handleResolver.get(value);
            if (resolvers == null) {
                resolvers = new LinkedList<>();
                handleResolver.put(value, resolvers);
            }
            resolvers.add(resolver);
        }
    }

    public void resolveHandle(@NotNull final AcHandle handle) {
        final Long value = handle.getValue();
        handleMap.put(value, handle);
        final Collection<HandleResolver> resolvers = handleResolver.remove(value);
        if (resolvers != null) {
            for (HandleResolver r : resolvers) {
                r.resolveTo(handle);
            }
        }
    }

    public void addLateRunner(@NotNull final Runnable r) { lateRunners.add(r); }

    /**
     * Reads a handle from the current handle stream.
     * See {@link #readHandle(long)}.
     *
     * @return The handle read
     * @throws IOException In case of I/O problems
     */
    @NotNull protected DwgHandle readHandle() throws IOException {
        return readHandle(0L);
    }

    public DwgHandle readHandleFromDataStream() throws IOException {
        return triple.dataStreamReader.readHandle(0L);
    }

    @NotNull public DwgFilePosition getPosition() {
        return triple.dataStreamReader.getPosition();
    }

    public int adjustToByteBorder() {
        return triple.dataStreamReader.adjustToByteBorder();
    }

    public boolean readBool() throws IOException {
        return triple.dataStreamReader.readBool();
    }

    public short readBit() throws IOException {
        return triple.dataStreamReader.readBit();
    }

    public int readBits(final int bits) throws IOException {
        return triple.dataStreamReader.readBits(bits);
    }

    public short readBitTriplet() throws IOException {
        return triple.dataStreamReader.readBitTriplet();
    }

    public void readBytes(@NotNull final byte[] buffer, final int offset, final int length) throws IOException {
        triple.dataStreamReader.readBytes(buffer, offset, length);
    }

    public void readBytes(@NotNull final byte[] buffer) throws IOException {
        readBytes(buffer, 0, buffer.length);
    }

    public void skipBits(long count) throws IOException {
        triple.dataStreamReader.skip(count);
    }

    public void skipBytes(long count) throws IOException {
        skipBits(count << 3);
    }

    public char readRawChar() throws IOException {
        return triple.dataStreamReader.readRawChar();
    }

    public short readBitShort() throws IOException {
        return triple.dataStreamReader.readBitShort();
    }

    public short readRawShort() throws IOException {
        return triple.dataStreamReader.readRawShort();
    }

    @SuppressWarnings("SpellCheckingInspection")
    @NotNull public AcCodePage readDwgCodePage() throws IOException {
        short dwgCodePageConstant = triple.dataStreamReader.readRawShort();
        if (dwgCodePageConstant >= 0 && dwgCodePageConstant < DWG_CODE_PAGES.length) {
            AcCodePage result = DWG_CODE_PAGES[dwgCodePageConstant];
            if (result.getMapper() != Unicode.UC_NOMAP) {
                return result;
            }
        }
        Debug.warn("Unknown DWG codepage constant %0! Using default codepage.", dwgCodePageConstant);
        return drawing.getSettings().getDefaultCodePage();
    }

    public void setCodePage(@NotNull final AcCodePage codePage) {
        triple.dataStreamReader.setTextMapper(codePage.getMapper());
        triple.textStreamReader.setTextMapper(codePage.getMapper());
        drawing.requireHeader().setDrawingCodePage(codePage);
    }

    public int readBitLong() throws IOException {
        return triple.dataStreamReader.readBitLong();
    }

    public int readRawLong() throws IOException {
        return triple.dataStreamReader.readRawLong();
    }

    public long readBitLongLong() throws IOException {
        return triple.dataStreamReader.readBitLongLong();
    }

    public long readRawLongLong() throws IOException {
        return triple.dataStreamReader.readRawLongLong();
    }

    public double readBitDouble() throws IOException {
        return triple.dataStreamReader.readBitDouble();
    }

    public double readRawDouble() throws IOException {
        return triple.dataStreamReader.readRawDouble();
    }

    @NotNull public IVector2D readBitVector2D() throws IOException {
        return triple.dataStreamReader.readBitVector2D();
    }

    @NotNull public IPoint2D readBitPoint2D() throws IOException {
        return triple.dataStreamReader.readBitPoint2D();
    }

    @NotNull public IVector3D readBitVector3D() throws IOException {
        return triple.dataStreamReader.readBitVector3D();
    }

    @NotNull public IPoint3D readBitPoint3D() throws IOException {
        return triple.dataStreamReader.readBitPoint3D();
    }

    @NotNull public IVector2D readRawVector2D() throws IOException {
        return triple.dataStreamReader.readRawVector2D();
    }

    @NotNull public IPoint2D readRawPoint2D() throws IOException {
        return triple.dataStreamReader.readRawPoint2D();
    }

    @NotNull public IVector3D readRawVector3D() throws IOException {
        return triple.dataStreamReader.readRawVector3D();
    }

    @NotNull public IPoint3D readRawPoint3D() throws IOException {
        return triple.dataStreamReader.readRawPoint3D();
    }

    /**
     * Reads modular chars.
     *
     * @param signed <code>false</code> for unsigned chars, <code>true</code> for signed chars
     * @return the value read
     * @throws IOException In case of I/O problems
     */
    public int readModularChars(boolean signed) throws IOException {
        return triple.dataStreamReader.readModularChars(signed);
    }

    public long readModularShorts() throws IOException {
        return triple.dataStreamReader.readModularShorts();
    }

    @NotNull public IVector3D readBitExtrusion() throws IOException {
        return triple.dataStreamReader.readBitExtrusion();
    }

    public double readBitThickness() throws IOException {
        return triple.dataStreamReader.readBitThickness();
    }

    /**
     * Reads a floating point value stored in a double-word
     * dependent on two flags (BD = bit double).
     * Those flags indicate, if the returned value
     * is either <code>defaultValue</code>, equals to 0.0 or
     * if another double is following. In the latter
     * case, the difference of the stored
     * value relative to the last value
     * is returned.
     *
     * @param defaultValue The default value
     * @return The calculated value
     * @throws IOException In case of I/O problems
     */
    public double readBitDoubleWithDefault(double defaultValue) throws IOException {
        return triple.dataStreamReader.readBitDoubleWithDefault(defaultValue);
    }

    @NotNull public IPoint3D readPoint3DWithDefault(@NotNull final IPoint3D defaultPoint) throws IOException {
        return new ImmutablePoint3D(
                readBitDoubleWithDefault(defaultPoint.getX()),
                readBitDoubleWithDefault(defaultPoint.getY()),
                readBitDoubleWithDefault(defaultPoint.getZ()));
    }

    @NotNull public Sentinel readSentinel() throws IOException {
        return triple.dataStreamReader.readSentinel();
    }

    public void skipAfterSentinel(@NotNull final Sentinel sentinel) throws IOException {
        triple.dataStreamReader.skipAfterSentinel(sentinel);
    }

    public void setPosition(@NotNull final DwgFilePosition newPosition) throws IOException {
        triple.dataStreamReader.setPosition(newPosition);
    }

    public short readObjectType() throws IOException { return triple.dataStreamReader.readObjectType(); }
    @NotNull public AcColor readCmColor() throws IOException {
        return triple.dataStreamReader.readCmColor(triple.textStreamReader);
    }
    @NotNull public AcColor readTrueColor() throws IOException {
        return triple.dataStreamReader.readTrueColor(triple.textStreamReader);
    }
    @NotNull public AcColor readEntityColor() throws IOException {
        return triple.dataStreamReader.readEntityColor();
    }

    @NotNull public Unicode.UnicodeMapper getTextMapper() {
        return triple.dataStreamReader.getTextMapper();
    }

    /**
     * Reads a text. If <code>dataStream</code> is <code>true</code>,
     * the text is read from the main {@link #getDataStreamReader() data}
     * stream      ("normal" text, where lengths or non-DWG-encoded text is
     * required).
     * <p/>
     * Alternatively, text is read from the {@link #getTextStreamReader() text}
     * stream if the parameter is set to <code>false</code>.
     *
     * @param dataStream Flags, whether to read from the data or text stream
     * @return The text read
     * @throws IOException In case of I/O problems
     */
    @NotNull public String readText(boolean dataStream) throws IOException {
        return dataStream
                ? triple.dataStreamReader.readText()
                : triple.textStreamReader.readText();
    }

    /**
     * Reads a Unicode text. If <code>dataStream</code> is <code>true</code>,
     * the text is read from the main {@link #getDataStreamReader() data}
     * stream.
     * <p/>
     * Alternatively, text is read from the {@link #getTextStreamReader() text}
     * stream if the parameter is set to <code>false</code>.
     *
     * @param dataStream Flags, whether to read from the data or text stream
     * @return The text read
     * @throws IOException In case of I/O problems
     */
    @NotNull public String readUnicodeText(boolean dataStream) throws IOException {
        return dataStream
                ? triple.dataStreamReader.readUnicodeText()
                : triple.textStreamReader.readUnicodeText();
    }

    @NotNull public String readVariableText() throws IOException {
        return triple.textStreamReader.readVariableText();
    }

    /**
     * Reads a DWG handle from the current handle stream.
     *
     * @param startPosition Position offset
     * @return The handle read
     * @throws IOException In case of I/O problems
     */
    @NotNull public DwgHandle readHandle(final long startPosition) throws IOException {
        return triple.handleStreamReader.readHandle(startPosition);
    }

    public int readCRC(int lengthForCRC) throws IOException {
        return triple.dataStreamReader.readCRC(lengthForCRC);
    }

    public void startSection(@NotNull String name) { triple.dataStreamReader.startSection(name); }
    public void endSection() { triple.dataStreamReader.endSection(); }

    public void dumpDataBits(@NotNull DwgFilePosition startPosition, int numBits) throws IOException {
        triple.dataStreamReader.dumpBits(startPosition, numBits, DwgBitStreamReader.DumpType.Data);
    }

    public void dumpHandleBits(@NotNull DwgFilePosition startPosition, int numBits) throws IOException {
        triple.dataStreamReader.dumpBits(startPosition, numBits, DwgBitStreamReader.DumpType.Handle);
    }

    public void dumpStringBits(@NotNull DwgFilePosition startPosition, int numBits) throws IOException {
        triple.dataStreamReader.dumpBits(startPosition, numBits, DwgBitStreamReader.DumpType.String);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String dumpIndent = "";


    @Override public void start(@NotNull String title) {
        dump(title + " {");
        dumpIndent += "  ";
    }

    @Override public void end(@NotNull String title) {
        dumpIndent = dumpIndent.substring(2);
        dump("} // " + title);
    }

    @Override public void dump(@NotNull String data) {
        for (String line: data.split("\n")) {
            log(dumpIndent + line);
        }
    }

    @Override public void dumpf(@NotNull String format, Object... args) {
        if (isLogging()) {
            dump(String.format(format, args));
        }
    }

    @Override public void wrap(@NotNull String title, @NotNull Dumpable what) {
        start(title);
        try {
            what.dump(this);
        } finally {
            end(title);
        }
    }

    //////////////////////////////////////////////////////////////////////

    public boolean isLogging() { return out != null; }

    public void log(@NotNull String message) {
        if (out != null) {
            out.println(message);
        }
    }

    public void dumpBytes(@NotNull String name, @NotNull byte[] bytes) {
        if (out != null) {
            out.print(name);
            out.printf("[0:%d]:", Integer.valueOf(bytes.length-1));
            for (byte aByte : bytes) {
                out.printf(" %02x", aByte);
            }
            out.println();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // blocks and block records

    public void cacheBlock(long blockHandle, @NotNull final BlockCache blockCache) {
        if (blockCacheByHandleMap.containsKey(blockHandle)) {
            Debug.error("Duplicate BLOCK_RECORD handle: %0", blockHandle);
        }
        blockCacheByHandleMap.put(blockHandle, blockCache);
        blockByBlockRecordMap.put(blockCache.getBlockRecord().getHandle(), blockHandle);
    }

    public void initBlock(@NotNull final AcBlock block) {
        final BlockCache blockCache = blockCacheByHandleMap.remove(block.getHandle().getValue());
        if (blockCache == null) {
            throw new AcInternalException("No cache for BLOCK " + block.getHandle());
        }
        blockCache.instrumentBlock(block);
    }

    public long getBlockHandle(@NotNull final AcBlockRecord blockRecord) {
        final Long handle = blockByBlockRecordMap.get(blockRecord.getHandle());
        return handle != null ? handle.longValue() : 0;
    }

    public boolean isRoot(final long value) {
        return value == rootDictionaryHandle.getValue();
    }

    @NotNull private EntityOrderingInfo requireEntityOrderingInfo(@NotNull final Long ownerHandle) {
        EntityOrderingInfo info = entitySequenceMap.get(ownerHandle);
        if (info == null) {
            info = isR2004AndNewer() ? new EntityOrderingInfoSince2004() : new EntityOrderingInfoBefore2004();
            entitySequenceMap.put(ownerHandle, info);
        }
        return info;
    }

    public void registerEntity(@NotNull final EntityAccessor accessor, @NotNull final Long ownerHandle, long prev, final long next) {
        // a previous handle pointing to the owner means there is no previous entity
        if (prev == ownerHandle.longValue()) {
            prev = 0L;
        }
        requireEntityOrderingInfo(ownerHandle).register(accessor, prev, next);
    }

    public void registerSequenceStartEnd(@NotNull final Long ownerHandle, @NotNull final DwgHandle start, @NotNull final DwgHandle end) {
        requireEntityOrderingInfo(ownerHandle).setStartEnd(start, end);
    }

    public void registerSequence(@NotNull final Long ownerHandle, @NotNull final Collection<DwgHandle> sequence) {
        requireEntityOrderingInfo(ownerHandle).setSequence(sequence);
    }

    public void registerEntity(@NotNull final EntityAccessor accessor, @NotNull final Long ownerHandle) {
        requireEntityOrderingInfo(ownerHandle).register(accessor);
    }

    private static class EntityReferenceInfo implements Comparable<EntityReferenceInfo> {
        @NotNull public final EntityAccessor accessor;
        public final Long prev;
        public final Long next;

        public EntityReferenceInfo(@NotNull final EntityAccessor accessor, final long prev, final long next) {
            this.accessor = accessor;
            this.prev = prev;
            this.next = next;
        }

        public EntityReferenceInfo(@NotNull final EntityAccessor accessor) {
            this.accessor = accessor;
            this.next = null;
            this.prev = null;
        }

        @Override public int compareTo(@NotNull final EntityReferenceInfo o) {
            return Long.compare(accessor.getHandleValue(), o.accessor.getHandleValue());
        }
    }

    private interface EntityOrderingInfo {
        void connect();

        void register(@NotNull final EntityAccessor accessor, long prev, long next);

        void register(@NotNull final EntityAccessor accessor);

        void setStartEnd(@NotNull DwgHandle start, @NotNull DwgHandle end);

        void setSequence(@NotNull Collection<DwgHandle> sequence);
    }

    private static class EntityOrderingInfoBefore2004 implements EntityOrderingInfo {
        private final List<EntityReferenceInfo> sequenceRead = new LinkedList<>();
        private Pair<Long> startEnd;

        @Override public void connect() {
            Long startHandle;
            Long endHandle;
            if (startEnd == null) {
                startHandle = null;
                endHandle = null;
            } else {
                startHandle = startEnd.first;
                endHandle = startEnd.second;
            }
            for (EntityReferenceInfo o: DwgReader.getSortedSequence(sequenceRead, startHandle, endHandle)) {
                o.accessor.connect();
            }
        }

        @Override public void register(@NotNull final EntityAccessor accessor, final long prev, final long next) {
            sequenceRead.add(new EntityReferenceInfo(accessor, prev, next));
        }

        @Override public void register(@NotNull final EntityAccessor accessor) {
            sequenceRead.add(new EntityReferenceInfo(accessor));
        }

        @Override public void setStartEnd(@NotNull final DwgHandle start, @NotNull final DwgHandle end) {
            startEnd = Pair.createPair(start.getValue(), end.getValue());
        }

        @Override public void setSequence(@NotNull final Collection<DwgHandle> sequence) {
            throw new AcInternalException("Version mismatch!");
        }
    }

    private static class EntityOrderingInfoSince2004 implements EntityOrderingInfo {
        private final Map<Long, EntityAccessor> accessorMap = new HashMap<>();
        private List<Long> sequence;

        @Override public void connect() {
            if (sequence == null) {
                Debug.error("No entity sequence defined, running fallback!");
                fallback();
                return;
            }
            final List<EntityAccessor> sortedAccessors = new ArrayList<>(sequence.size());
            for(Long handleValue: sequence) {
                EntityAccessor accessor = accessorMap.remove(handleValue);
                if (accessor == null) continue;
                sortedAccessors.add(accessor);
            }
            connect(sortedAccessors);
            if (!accessorMap.isEmpty()) {
                Debug.message("Still %0 entities left after sorting!", Integer.valueOf(accessorMap.size()));
                List<Long> leftHandles = new ArrayList<>(accessorMap.keySet());
                Collections.sort(leftHandles);
                for (Long handle: leftHandles) {
                    accessorMap.get(handle).connect();
                }
            }
        }

        private void fallback() {
            connect(getFallbackSequence());
        }

        private void connect(@NotNull final Iterable<EntityAccessor> accessors) {
            for (EntityAccessor accessor: accessors) {
                accessor.connect();
            }
        }

        @NotNull private List<EntityAccessor> getFallbackSequence() {
            List<Long> keys = new ArrayList<>(accessorMap.keySet());
            Collections.sort(keys);
            return Types.map(new ArrayList<>(keys.size()), keys, accessorMap::get);
        }

        @Override public void register(@NotNull final EntityAccessor accessor, final long prev, final long next) {
            throw new AcInternalException("Version mismatch!");
        }

        @Override public void register(@NotNull final EntityAccessor accessor) {
            accessorMap.put(accessor.getHandleValue(), accessor);
        }

        @Override public void setStartEnd(@NotNull final DwgHandle start, @NotNull final DwgHandle end) {
            throw new AcInternalException("Version mismatch!");
        }

        @Override public void setSequence(@NotNull final Collection<DwgHandle> sequence) {
            this.sequence = Types.map(new ArrayList<>(sequence.size()), sequence, DwgHandle::getValue);
        }
    }

    @NotNull private static Collection<EntityReferenceInfo> getSortedSequence(@NotNull List<EntityReferenceInfo> sequenceRead,
                                                     @Nullable Long registeredStartEntity,
                                                     @Nullable final Long registeredEndEntity) {
        if (sequenceRead.size() <= 1) return sequenceRead;
        // check, if the sequence is already correct.
        SortedMap<Long, Integer> reverseMap = new TreeMap<>();
        if (!(sequenceRead instanceof ArrayList)) {
            sequenceRead = new ArrayList<>(sequenceRead);
        }
        Collections.sort(sequenceRead);
        boolean ordered = (registeredStartEntity == null || registeredStartEntity.longValue() == sequenceRead.get(0).accessor.getHandleValue())
                && (registeredEndEntity == null || registeredEndEntity.longValue() == sequenceRead.get(sequenceRead.size() - 1).accessor.getHandleValue());
        Long nextHandle = null;
        Long lastHandle = null;
        int index = 0;
        for (EntityReferenceInfo entityReferenceInfo : sequenceRead) {
            if (ordered) {
                ordered = (nextHandle == null || nextHandle.longValue() == entityReferenceInfo.accessor.getHandleValue())
                        && (entityReferenceInfo.prev == null || entityReferenceInfo.prev.equals(lastHandle));
            }
            lastHandle = entityReferenceInfo.accessor.getHandleValue();
            nextHandle = entityReferenceInfo.next;
            reverseMap.put(lastHandle, Integer.valueOf(index));
            index++;
        }
        if (ordered) {
            return sequenceRead;
        }

        if (registeredStartEntity == null) {
            // Search for first entity by following the previous links
            int listIndex = 0;
            EntityReferenceInfo firstEntity;
            EntityReferenceInfo currentEntity = sequenceRead.get(listIndex);
            final Set<EntityReferenceInfo> visited = new HashSet<>();
            do {
                firstEntity = currentEntity;
                if (firstEntity.prev == null) {
                    if (--listIndex >= 0) {
                        currentEntity = sequenceRead.get(listIndex);
                    } else {
                        currentEntity = null;
                    }
                } else {
                    Integer index2 = reverseMap.get(firstEntity.prev);
                    if (index2 != null) {
                        listIndex = index2.intValue();
                        currentEntity = sequenceRead.get(listIndex);
                    } else {
                        currentEntity = null;
                    }
                }
            } while (currentEntity != null && visited.add(currentEntity));
            registeredStartEntity = firstEntity.accessor.getHandleValue();
        } else if (!reverseMap.containsKey(registeredStartEntity)) {
            SortedMap<Long, Integer> tail = reverseMap.tailMap(registeredStartEntity);
            if (tail.isEmpty()) {
                Debug.error("Cannot locate first entity or successor in registered handles!");
                return sequenceRead;
            }
            registeredStartEntity = tail.firstKey();
        }

        List<EntityReferenceInfo> sortedEntities = new ArrayList<>(sequenceRead.size());
        Long currentHandle = registeredStartEntity;
        while (!reverseMap.isEmpty() && currentHandle != null) {
            Integer index2 = reverseMap.remove(currentHandle);
            // move to sorted
            EntityReferenceInfo entity = index2 != null ? sequenceRead.get(index2.intValue()) : null;
            if (entity == null) {
                break;
            }
            sortedEntities.add(entity);
            if (entity.next == null) {
                int nextIndex = index2.intValue() + 1;
                if (nextIndex >= sequenceRead.size()) {
                    currentHandle = null;
                } else {
                    currentHandle = sequenceRead.get(nextIndex).accessor.getHandleValue();
                }
            } else if (reverseMap.containsKey(entity.next)) {
                currentHandle = entity.next;
            } else {
                SortedMap<Long, Integer> tail = reverseMap.tailMap(entity.next);
                if (tail.isEmpty()) {
                    currentHandle = null;
                } else {
                    currentHandle = tail.firstKey();
                }
            }
        }

        if (!reverseMap.isEmpty()) {
            if (!sortedEntities.isEmpty()) {
                Debug.error("Cannot sort entities: open end (not found: %0)!", sortedEntities.get(sortedEntities.size() - 1).next);
            }
            return sequenceRead;
        } else {
            return sortedEntities;
        }
    }

    private void connectEntities() {
        EntityOrderingInfo modelSpaceSequence = entitySequenceMap.remove(getModelSpaceHandle().getValue());
        if (modelSpaceSequence != null) {
            modelSpaceSequence.connect();
        }
        {
            EntityOrderingInfo paperSpaceSequence = entitySequenceMap.remove(getPaperSpaceHandle().getValue());
            if (paperSpaceSequence != null) {
                paperSpaceSequence.connect();
            }
        }
        for (EntityOrderingInfo info: entitySequenceMap.values()) {
            info.connect();
        }
    }

    @NotNull public BitStreamReader asBitStreamReader(final long startPosition) {
        return new BitStreamReaderWrapper(this, startPosition);
    }

    // =====================================================================================

    @NotNull static List<DwgBitStreamReaderLogPositionWrapper.PositionInfo> testReadSingleObject(@NotNull String version, @NotNull String testBits, String... classMap) throws IOException, AcException {
        return testReadSingleObject(version, DwgUtility.bitStringToByteBuffer(testBits, 0), classMap);
    }

    @NotNull static List<DwgBitStreamReaderLogPositionWrapper.PositionInfo> testReadSingleObject(@NotNull String version, @NotNull ByteBuffer testBits, String... classMap) throws IOException, AcException {
        if (version.startsWith("AC")) version = version.substring(2);
        String[] v = version.split("\\.");
        int maintVersion = 0;
        int mainVersion = Integer.parseInt(v[0]);
        if (v.length > 1) {
            maintVersion = Integer.parseInt(v[1]);
        }
        DwgReader reader = new DwgReader(
                mainVersion,
                maintVersion,
                testBits,
                InitFlags.TEST_SETUP);
        for (String cmap: classMap) {
            String[] parts = cmap.split(":");
            if (parts.length != 2) throw new AcInternalException("Incorrect class map value!");

            short classNum = Short.parseShort(parts[0]);
            AcClass aClass = new AcClass(reader.getDrawing(), "", parts[1], "ACAD", CapabilityFlags.NONE, false, false);
            reader.classMap.put(classNum, aClass);
        }
        Collection<HandleLocation> handleLocations = new ArrayList<>(1);
        handleLocations.add(new HandleLocation(0x1267, ACAD_VERSION_BYTES));
        reader.readObjects(handleLocations);
        if (DEBUG_POSITION && reader.out != null && reader.triple.dataStreamReader instanceof DwgBitStreamReaderLogPositionWrapper) {
            DwgBitStreamReaderLogPositionWrapper positionWrapper = (DwgBitStreamReaderLogPositionWrapper) reader.triple.dataStreamReader;
            List<DwgBitStreamReaderLogPositionWrapper.PositionInfo> positionInfos = new LinkedList<>(positionWrapper.getPositionInfos());
            if (reader.triple.textStreamReader != reader.triple.dataStreamReader) {
                positionWrapper = (DwgBitStreamReaderLogPositionWrapper) reader.triple.textStreamReader;
                positionInfos.addAll(positionWrapper.getPositionInfos());
            }
            if (reader.triple.handleStreamReader != reader.triple.dataStreamReader) {
                positionWrapper = (DwgBitStreamReaderLogPositionWrapper) reader.triple.handleStreamReader;
                positionInfos.addAll(positionWrapper.getPositionInfos());
            }

            Collections.sort(positionInfos);
            return positionInfos;
        } else {
            return Collections.emptyList();
        }
    }
    
    @Nullable public static AcEntity<?> convertProxyEntity(@NotNull final AcProxyEntity proxyEntity) throws Exception {
        AcHandledObject<?>.ProxyDwgData dwgData = proxyEntity.getDwgData();
        DwgReader reader = new DwgReader(dwgData);

        final AcClass acClass = dwgData.getRepresentedClass();
        assert acClass != null;

        final DwgFileObjectReader fileObjectReader = ReadHelper.getVariableObjectReader(acClass.getCppClassName());
        if (!(fileObjectReader instanceof DwgEntityReader)) {
            Debug.warn("No reader for objects of %0!", acClass);
            return null;
        }
        return ((DwgEntityReader) fileObjectReader).readOnlyEntityData(reader, new DwgFilePosition(dwgData.getObjectDataBitSize()), dwgData.getStringDataBitSize());
    }

    @Nullable public static AcObject<?> convertProxyObject(@NotNull final AcProxyObject proxyObject) throws Exception {
        AcHandledObject<?>.ProxyDwgData dwgData = proxyObject.getDwgData();
        DwgReader reader = new DwgReader(dwgData);

        final AcClass acClass = dwgData.getRepresentedClass();
        assert acClass != null;

        final DwgFileObjectReader fileObjectReader = ReadHelper.getVariableObjectReader(acClass.getCppClassName());
        if (!(fileObjectReader instanceof DwgObjectReader)) {
            Debug.warn("No reader for objects of %0!", acClass);
            return null;
        }
        return ((DwgObjectReader) fileObjectReader).readOnlyObjectData(reader, new DwgFilePosition(dwgData.getObjectDataBitSize()), dwgData.getStringDataBitSize());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // main method for testing
    private static void readDwg(@NotNull File file, @Nullable AcReporter reporter) {
        try {
            System.out.printf("Reading %s ...\n", file);
            DwgReader dwgReader = new DwgReader(Files.newInputStream(file.toPath()), SETTINGS, reporter, file.toString());
            dwgReader.read();
            System.out.println("Ok.");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void readDirectory(@NotNull File directory) {
        File[] files = directory.listFiles();
        assert files != null;
        for(File f: files) {
            handleFileOrDirectory(f);
        }
    }

    private static void handleFileOrDirectory(@NotNull final File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            if (!fileOrDirectory.getName().startsWith("_")) {
                readDirectory(fileOrDirectory);
            }
        } else if (DWG_FILENAME_FILTER.accept(fileOrDirectory.getParentFile(), fileOrDirectory.getName())) {
            readDwg(fileOrDirectory, null);
        }
    }

    public static void main(String[] args) {
        for (String arg: args) {
            handleFileOrDirectory(new File(arg));
        }
    }

    public class ProgressHelper {
        private int count;
        private final int maxCount;
        private final int step;

        private ProgressHelper(final int maxCount) {
            this.maxCount = maxCount;
            int qI = maxCount / 5000;
            if (qI > 1) {
                step = qI;
            } else {
                step = 1;
            }
        }

        public void advance() {
            if (++count == maxCount || count % step == 0) {
                drawing.showProgress(count, maxCount);
            }
        }
    }

    public static class VersionTriplet {
        private final int version;
        private final int subVersion;
        private final int maintVersion;

        public VersionTriplet(int version, int maintVersion) {
            this(version, 0, maintVersion);
        }

        public int getVersion() {
            return version;
        }

        public int getSubVersion() {
            return subVersion;
        }

        public int getMaintVersion() {
            return maintVersion;
        }

        public VersionTriplet(int version, int subVersion, int maintVersion) {
            this.version = version;
            this.subVersion = subVersion;
            this.maintVersion = maintVersion;
        }
    }

    private static abstract class NameRunner implements Runnable {
        @NotNull protected final String name;

        protected NameRunner(@NotNull final String name) {
            this.name = name;
        }
    }
}
