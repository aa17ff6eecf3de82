/*
 * Loads a drawing from a byte stream by first sniffing its format and then dispatching on the
 * result. Archive formats (GZip, BZip2, Zip) are unpacked entry by entry and searched recursively.
 * DXF is parsed straight into a Drawing, and SHX fonts are converted only when the instance
 * accepts SHX. DWG and DWF go to external loaders kept in a static map that is filled once at
 * class load. SAT/SAB ACIS data is read only when the debug parameter is on. Every public entry
 * point makes sure the stream supports mark, runs FileFormat.inspect, and then switches on the
 * detected format; previews and fast metadata follow the same dispatch.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcSection;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.ac.io.dxf.DxfGroupAccess;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.BasicGraphicalItemCollector;
import de.torrino.acis.entities.GraphicalItemTypeFlag;
import de.torrino.acis.entities.GraphicalSurface;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.function.FragileFunction0;
import de.torrino.geom.Polyline3D;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.IOUtil;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileFormatChecker;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;
import de.torrino.util.io.UnsupportedFormatException;
import de.torrino.util.io.UnsupportedZipFormatError;
import de.torrino.util.io.ZipLocationInfoWrapper;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * <p>Simple implementation of a {@link AcDrawingLoader}.</p>
 */
public class BasicAcDrawingLoader implements AcDrawingLoader {
  /**
   * Read once at class initialization from the "debug" parameter, default false. It is the only
   * switch that lets SAB/SAT reach loadAcis and makes canLoad report those formats.
   */
  private static final boolean DEBUG = Utility.getBooleanParameter("debug", false);

  // =============================================================================================
  // Constants
  // =============================================================================================

  /** Prefix for our I18n tag set. */
  private static final String I18N_PREFIX = "de.torrino.ac.BasicAcDrawingLoader#";

  /** Indicate an unsupported ZIP format. */
  static final String I18N_TAG_UNSUPPORTED_ZIP_FORMAT_ERROR = I18N_PREFIX + "UNSUPPORTED_ZIP_FORMAT_ERROR";

  // =============================================================================================
  // Class data
  // =============================================================================================

  static {
    // Runs during class initialization, so the bundle is registered before any instance can throw
    // the ZIP-format AcException tagged below.
    I18n.addAppResourceBase("de.torrino.ac.AcResourceBundle");
  }

  /**
   * Holds at most one loader per format. It is filled only in the static block below and only read
   * afterwards. A missing key makes loadExternally, getPreviewExternally and
   * extractInfoFastExternally return null, and makes canLoad return false for that format.
   */
  private static final Map<FileFormat, DedicatedAcDrawingLoader> EXTERNAL_LOADERS;

  static {
    EXTERNAL_LOADERS = new HashMap<>();

    // try external DWG loader
    DedicatedAcDrawingLoader dedicatedAcDrawingLoader = null;
    // The DWG loader is first looked up reflectively by class name through its no-argument
    // constructor. A missing class or constructor is only traced; other construction failures are
    // logged as warnings, and the loader stays null in either case.
    try {
      Class externalLoaderClass;
      externalLoaderClass = Class.forName("de.torrino.ac.io.dwg.DwgFileLoader");
      Constructor<DedicatedAcDrawingLoader> constructor = externalLoaderClass.getDeclaredConstructor();
      dedicatedAcDrawingLoader = constructor.newInstance();
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      Debug.trace(e);
    } catch (InstantiationException | IllegalAccessException | ClassCastException | InvocationTargetException e) {
      Debug.warn(e);
    }
    // The ServiceLoader scan runs only when the reflective DWG lookup produced nothing. When that
    // lookup succeeds, the map holds just the DWG entry and no other formats are registered.
    if (dedicatedAcDrawingLoader == null) {
      for (DedicatedAcDrawingLoader dedi : ServiceLoader.load(DedicatedAcDrawingLoader.class)) {
        Debug.message("Found external DedicatedAcDrawingLoader for format %1: %0", dedi, dedi.getFileFormat());
        // A provider whose release date is strictly earlier than Drawing.RELEASE_DATE is skipped.
        // An equal date passes because the test is compareTo < 0.
        if (dedi.getReleaseDate().compareTo(Drawing.RELEASE_DATE) < 0) {
          Debug.error("Outdated %1 lib %0, please update!", dedi, dedi.getFileFormat().toString().toUpperCase());
          continue;
        }
        // When two providers report the same format, the one that comes later in ServiceLoader
        // order replaces the earlier one, and a warning is logged.
        if (EXTERNAL_LOADERS.get(dedi.getFileFormat()) != null) {
          Debug.warn("New loader %1 for format %0 replaces old loader %2!", dedi.getFileFormat(), dedi, EXTERNAL_LOADERS.get(dedi.getFileFormat()));
        }
        EXTERNAL_LOADERS.put(dedi.getFileFormat(), dedi);
      }
    } else {
      EXTERNAL_LOADERS.put(FileFormat.Dwg, dedicatedAcDrawingLoader);
    }
  }

  /** Our default code page. */
  @NotNull
  private static final AcCodePage DEFAULT_CODEPAGE;

  static {
    // The "codepage" parameter can override the ANSI 1252 default. ANSI 1252 is also passed to
    // getCodePage as the fallback value.
    final String prop = Utility.getStringParameter("codepage", null);
    AcCodePage cp = AcCodePage.CODEPAGE_ANSI_1252;
    if (prop != null) {
      cp = AcCodePage.getCodePage(prop, cp);
    }
    DEFAULT_CODEPAGE = cp;
  }

  // =============================================================================================
  // Singletons
  // =============================================================================================

  /**
   * Default implementation which accepts all archive, text and binary DXF files, also DWG if possible.
   * <br>
   * <b>INTERNAL USE ONLY!</b>
   */
  public static final AcDrawingLoader PACKED_DXF_DWG_SHX = new BasicAcDrawingLoader(true);

  /**
   * Default implementation which accepts all archive, text and binary DXF files, also DWG if possible, but not SHX.
   * <br>
   * <b>INTERNAL USE ONLY!</b>
   */
  public static final AcDrawingLoader PACKED_DXF_DWG = new BasicAcDrawingLoader(false);

  // =============================================================================================
  // Attributes
  // =============================================================================================

  /** <code>true</code> if SHX should be read, too. */
  private final boolean acceptShx;

  // =============================================================================================
  // Constructor
  // =============================================================================================

  /**
   * A "vanilla" implementation of {@link BasicAcDrawingLoader}.
   * <br>
   * <b>INTERNAL USE ONLY!</b>
   *
   * @param acceptShx <code>true</code> to accept SHX files, too.
   */
  public BasicAcDrawingLoader(boolean acceptShx) {
    // Fixed for the life of the instance. It decides SHX handling in loadByFormat, in the archive
    // loop and in canLoad.
    this.acceptShx = acceptShx;
  }

  // =============================================================================================
  // Method AcDrawingLoader
  // =============================================================================================

  @Override
  @NotNull
  public Drawing load(@NotNull String source, @NotNull AcSettings ctx, @Nullable AcReporter reporter, @Nullable ReadErrorHandler readErrorHandler, @Nullable Drawing know2507Handles) throws Exception {
    // The source string is resolved through the settings' LocationOpener, and the location
    // supplies both the stream and its length.
    final LocationOpener locationOpener = ctx.getLocationOpener();
    final LocationInfo locationInfo = locationOpener.open(source, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere);
    // The stream is closed once loadByFormat returns or throws, so the drawing must be fully read
    // from it by then.
    try (InputStream inputStream = locationInfo.openLocation()) {
      @NotNull
      final InputStream inStr;
      // Streams that lack mark support are wrapped in a BufferedInputStream before inspection;
      // streams that already support it are used as they are.
      if (!inputStream.markSupported()) {
        inStr = new BufferedInputStream(inputStream);
      } else {
        inStr = inputStream;
      }

      // A null inspection result means the format was not recognised. The known stream length is
      // forwarded so that Zip, SHX and ACIS loading get a size.
      final FileFormatChecker.Result result = de.torrino.util.io.FileFormat.inspect(inStr, locationInfo.getStreamLength());
      if (result == null) {
        throw new UnsupportedFormatException();
      } else {
        return loadByFormat(result, locationInfo, inStr, locationInfo.getStreamLength(), ctx, reporter, readErrorHandler, know2507Handles);
      }
    }
  }

  /**
   * Archives are searched for the first entry that yields a preview. DXF and SHX give null, and
   * DWG/DWF are delegated to an external loader. SAB/SAT and any other format reach the final
   * null.
   */
  @Override
  @Nullable
  public BufferedImage getPreview(@NotNull InputStream inputStream) throws Exception {
    @NotNull
    final InputStream inStr;
    if (!inputStream.markSupported()) {
      inStr = new BufferedInputStream(inputStream);
    } else {
      inStr = inputStream;
    }

    final FileFormatChecker.Result result = de.torrino.util.io.FileFormat.inspect(inStr, -1);
    if (result == null) {
      throw new UnsupportedFormatException();
    } else {
      switch (result.getFormat()) {
        // -----  archive formats  --------------------------------------------
        case GZip:
        case BZip2:
        case Zip:
          // Delegates to the overload that walks the archive's wrapped streams.
          return getPreview(result);
        // -----  DXF formats  ------------------------------------------------
        case TextDxf:
        case BinaryDxf:
          return null;  // TODO preview: we have none yet
        // -----  SHX formats  ------------------------------------------------
        case Shx_1_0:
        case Shx_1_1:
        case ShxBigfont_1_0:
        case ShxUnicode_1_0:
          return null;
        // -----  DWG format  -------------------------------------------------
        case Dwg:
          // Returns null when no DWG loader is registered.
          return getPreviewExternally(inStr, FileFormat.Dwg);
        // -----  DWF format  -------------------------------------------------
        case Dwf:
          return getPreviewExternally(inStr, FileFormat.Dwf);
      }
    }

    return null;
  }

  @Nullable
  private static BufferedImage getPreviewExternally(@NotNull final InputStream inputStream, @NotNull final FileFormat format) throws Exception {
    BufferedImage bufferedImage = null;
    final DedicatedAcDrawingLoader externalLoader = EXTERNAL_LOADERS.get(format);
    if (externalLoader != null) {
      bufferedImage = externalLoader.getPreview(inputStream);
    }
    return bufferedImage;
  }

  @Nullable
  private BufferedImage getPreview(@NotNull final FileFormatChecker.Result checkResult) throws Exception {
    // Called only for archive results, which are expected to carry wrapped streams.
    assert checkResult.hasWrappedStreams();
    for (final Iterator<FileFormatChecker.StreamInfo> it = checkResult.wrappedStreams(); it.hasNext(); ) {
      final FileFormatChecker.StreamInfo entry = it.next();
      // Each entry stream is closed after it is probed, and the first non-null preview wins.
      // Nested archives recurse through getPreview(InputStream); for example, a zip inside a gzip
      // is unpacked at both levels.
      try (final InputStream inStream = entry.getInputStream()) {
        final BufferedImage bufferedImage = getPreview(inStream);
        if (bufferedImage != null) {
          return bufferedImage;
        }
      }
    }
    return null;
  }

  /**
   * Follows the same dispatch as getPreview, but DXF entries are scanned for header and drawing
   * properties instead of returning null.
   */
  @Override
  @Nullable
  public DrawingMetaData extractInfoFast(@NotNull InputStream inputStream) throws Exception {
    @NotNull
    final InputStream inStr;
    if (!inputStream.markSupported()) {
      inStr = new BufferedInputStream(inputStream);
    } else {
      inStr = inputStream;
    }

    final FileFormatChecker.Result result = de.torrino.util.io.FileFormat.inspect(inStr, -1);
    if (result == null) {
      throw new UnsupportedFormatException();
    } else {
      switch (result.getFormat()) {
        // -----  archive formats  --------------------------------------------
        case GZip:
        case BZip2:
        case Zip:
          return extractInfoFast(result);
        // -----  DXF formats  ------------------------------------------------
        case TextDxf:
        case BinaryDxf:
          // Binary DXF takes the same path as text DXF, and both are read through DxfGroupAccess.
          return extractInfoFastFromTextDxf(inStr);
        // -----  SHX formats  ------------------------------------------------
        case Shx_1_0:
        case Shx_1_1:
        case ShxBigfont_1_0:
        case ShxUnicode_1_0:
          return null;
        // -----  DWG format  -------------------------------------------------
        case Dwg:
          // Returns null when no external loader is registered for DWG.
          return extractInfoFastExternally(inStr, FileFormat.Dwg);
        // -----  DWF format  -------------------------------------------------
        case Dwf:
          return extractInfoFastExternally(inStr, FileFormat.Dwf);
      }
    }

    return null;
  }

  @Nullable
  private static DrawingMetaData extractInfoFastExternally(@NotNull final InputStream inputStream, @NotNull final FileFormat format) throws Exception {
    final DedicatedAcDrawingLoader externalLoader = EXTERNAL_LOADERS.get(format);
    if (externalLoader != null) {
      return externalLoader.extractInfoFast(inputStream);
    }
    return null;
  }

  @Nullable
  private DrawingMetaData extractInfoFast(@NotNull final FileFormatChecker.Result checkResult) throws Exception {
    // Returns the first non-null metadata from the archive's entries, closing each entry stream
    // after it has been tried.
    assert checkResult.hasWrappedStreams();
    for (final Iterator<FileFormatChecker.StreamInfo> it = checkResult.wrappedStreams(); it.hasNext(); ) {
      final FileFormatChecker.StreamInfo entry = it.next();
      try (final InputStream inStream = entry.getInputStream()) {
        final DrawingMetaData result = extractInfoFast(inStream);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  @NotNull
  private static DrawingMetaData extractInfoFastFromTextDxf(@NotNull final InputStream inStr) throws IOException, AcException {
    // Builds a scratch drawing, with no location and no reporter, that serves only as the context
    // for DxfGroupAccess and the header reader. It uses the default settings with
    // DEFAULT_CODEPAGE.
    final Drawing drawing = Drawing.createForTestReading(
        /* location info */ null,
        /* version       */ AcVersion.VERSION_ACAD_R14_BETA,
        /* reporter      */ null,
        DefaultAcSettings.DEFAULT_SETTINGS.withCodePage(DEFAULT_CODEPAGE),
        FileFormat.Dxf,
        InitFlags.NONE);

    // The length is passed as -1 because the size of the stream is unknown here.
    final DxfGroupAccess dga = new DxfGroupAccess(inStr, -1, drawing, null);

    // find the first section
    while (!AcSection.GRP_SECTION.equals(dga.readGroup())) {
      // skip
    }
    // skip possible comments (group code 999)
    DxfGroup group;
    // Comment groups (code 999) are dropped, so the first group that is not a comment decides
    // whether the first section is the header.
    while ((group = dga.readGroup()).getCode() == 999) {
      // skip
    }
    AcHeader header = null;
    // The header is parsed only when the first section is HEADER; otherwise it stays null in the
    // returned metadata.
    if (AcHeader.HEADER_SECTION_START_GROUP.equals(group)) {
      header = drawing.requireHeader();
      header.read(dga);
    }
    // Groups are scanned until a code 1 group with the value "DWGPROPS COOKIE" appears. The groups
    // that follow it are the drawing properties handed to SummaryInfo.
    try {
      // search for the drawing properties
      do {
        dga.read();
      } while (dga.getCode() != 1 || !dga.valToString().equals("DWGPROPS COOKIE"));
      // Iterator adapter that pulls groups lazily from dga. The initializer prefetches the first
      // group after the cookie, and each step ends iteration at a code 0 group or when a read
      // fails.
      final SummaryInfo summaryInfo = SummaryInfo.fromGroups(() -> new Iterator<DxfGroup>() {
        @Nullable
        private DxfGroup nextGroup;

        {
          try {
            nextGroup = dga.readGroup();
          } catch (AcException e) {
            nextGroup = null;
          }
        }

        /** Read the next group, ending at a group with code 0. */
        private void step() {
          try {
            nextGroup = dga.readGroup();
            if (nextGroup.getCode() == 0) {
              nextGroup = null;
            }
          } catch (AcException e) {
            Debug.error(e);
            nextGroup = null;
          }
        }

        @Override
        public boolean hasNext() {
          return nextGroup != null;
        }

        @Override
        public DxfGroup next() {
          // Returns the prefetched group and reads the next one ahead, so hasNext only has to
          // check for null.
          final DxfGroup result = nextGroup;
          step();
          return result;
        }
      });
      // On success the metadata carries the header, which may be null, and the parsed summary.
      return new DrawingMetaData(null, header, summaryInfo);
    } catch (AcException e) {
      Debug.warn(e);
      return new DrawingMetaData(null, header, null);
    }
  }

  @NotNull
  private Drawing loadByFormat(@NotNull final FileFormatChecker.Result checkResult,
                               @NotNull final LocationInfo locationInfo,
                               @NotNull final InputStream inStr,
                               final long streamSize,
                               @NotNull final AcSettings context,
                               @Nullable final AcReporter reporter,
                               @Nullable final ReadErrorHandler readErrorHandler,
                               @Nullable final Drawing know2507Handles) throws Exception {
    // Any branch that leaves the drawing null ends in UnsupportedFormatException. This covers SHX
    // when acceptShx is false, ACIS when DEBUG is off, DWG/DWF without a registered loader, and
    // archives with no loadable entry.
    Drawing drawing = null;
    switch (checkResult.getFormat()) {
      // -----  archive formats  --------------------------------------------
      case GZip:
      case BZip2:
        // GZip and BZip2 pass -1 as the size, and fromZip is false, so their entries keep the
        // outer location.
        drawing = load(locationInfo, checkResult, context, -1, reporter, readErrorHandler, know2507Handles, false);
        break;
      case Zip:
        try {
          // Zip passes the known stream size, and fromZip makes each entry's location carry its
          // entry name.
          drawing = load(locationInfo, checkResult, context, streamSize, reporter, readErrorHandler, know2507Handles, true);
        } catch (final UnsupportedZipFormatError e) {
          // Converts the ZIP library error into an AcException that carries this class's I18N tag.
          throw new AcException(e, I18N_TAG_UNSUPPORTED_ZIP_FORMAT_ERROR);
        }
        break;
      // -----  DXF formats  ------------------------------------------------
      case TextDxf:
      case BinaryDxf:
        drawing = new Drawing(inStr, reporter, locationInfo, context);
        break;
      // -----  SHX formats  ------------------------------------------------
      case Shx_1_0:
      case Shx_1_1:
      case ShxBigfont_1_0:
      case ShxUnicode_1_0:
        // SHX input is turned into a Drawing through ShxFile only when this instance accepts SHX;
        // otherwise the drawing stays null and the method throws.
        if (this.acceptShx) {
          final ShxFile shxFile = new ShxFile(locationInfo.getLocationName(), locationInfo.getLocationId());
          shxFile.read(inStr, reporter, (int) streamSize);
          drawing = shxFile.createDrawing(reporter);
        }
        break;
      // -----  DWG format  -------------------------------------------------
      case Dwg:
        drawing = loadExternally(FileFormat.Dwg, inStr, locationInfo, context, reporter, readErrorHandler, know2507Handles);
        break;
      // -----  DWF format  -------------------------------------------------
      case Dwf:
        drawing = loadExternally(FileFormat.Dwf, inStr, locationInfo, context, reporter, readErrorHandler, know2507Handles);
        break;
      // -----  ACIS formats  -----------------------------------------------
      case Sab:
      case Sat:
        if (DEBUG) {
          // ACIS loading is reached only in debug mode.
          drawing = loadAcis(checkResult.getFormat(), locationInfo, inStr, streamSize, reporter);
        }
        break;
    }

    if (drawing == null) {
      throw new UnsupportedFormatException();
    } else {
      return drawing;
    }
  }

  /**
   * Mirrors the dispatch in loadByFormat. Archives and DXF always report true because their
   * content is checked only when they are loaded. DWG and DWF depend on an external loader being
   * registered, and any unlisted format returns false.
   */
  @Override
  public boolean canLoad(@NotNull final de.torrino.util.io.FileFormat format) {
    switch (format) {
      // -----  archive formats  --------------------------------------------
      case GZip:
      case BZip2:
      case Zip:
      // -----  DXF formats  ------------------------------------------------
      case TextDxf:
      case BinaryDxf:
        return true;
      // -----  SHX formats  ------------------------------------------------
      case Shx_1_0:
      case Shx_1_1:
      case ShxBigfont_1_0:
      case ShxUnicode_1_0:
        return this.acceptShx;
      // -----  DWG format  -------------------------------------------------
      case Dwg:
        return EXTERNAL_LOADERS.containsKey(FileFormat.Dwg);
      // -----  DWF format  -------------------------------------------------
      case Dwf:
        return EXTERNAL_LOADERS.containsKey(FileFormat.Dwf);
      // -----  ACIS formats  -----------------------------------------------
      case Sab:
      case Sat:
        return DEBUG;
    }
    return false;
  }

  /**
   * Walks the archive's entries and skips any entry whose format is not recognised. A DXF, DWG,
   * DWF or ACIS entry ends the search at once, and a nested archive ends it only if it yields a
   * drawing. SHX entries are only cached, and the first cached one is built after the loop when
   * nothing else has returned. For example, a zip holding font.shx and then plan.dxf gives the
   * plan.dxf drawing, while a zip holding only a.shx and b.shx gives a.shx.
   */
  @Nullable
  private Drawing load(@NotNull final LocationInfo locationInfo,
                       @NotNull final FileFormatChecker.Result checkResult,
                       @NotNull final AcSettings ctx,
                       final long streamSize,
                       @Nullable final AcReporter reporter,
                       @Nullable final ReadErrorHandler readErrorHandler,
                       @Nullable final Drawing know2507Handles,
                       final boolean fromZip) throws Exception {
    assert checkResult.hasWrappedStreams();
    FragileFunction0 shxDrawingCreator = null;
  streamLoop:
    for (final Iterator<FileFormatChecker.StreamInfo> it = checkResult.wrappedStreams(); it.hasNext(); ) {
      final FileFormatChecker.StreamInfo entry = it.next();
      final FileFormatChecker.Result entryResult;
      entryResult = de.torrino.util.io.FileFormat.inspect(entry.getInputStream(), streamSize);
      if (entryResult == null) {
        continue;
      }
      final LocationInfo locInf;
      // A Zip entry's location is wrapped with its entry name. GZip/BZip2 entries reuse the outer
      // location.
      if (fromZip) {
        final String zipEntryName = entry.getName();
        assert zipEntryName != null;     // "entry.getName() returned null String for ZIP input stream!"
        locInf = new ZipLocationInfoWrapper(locationInfo, zipEntryName, false);
      } else {
        locInf = locationInfo;
      }

      switch (entryResult.getFormat()) {
        // -----  archive formats  --------------------------------------------
        case GZip:
        case BZip2:
          final Drawing subResult1 = load(locInf, entryResult, ctx, entry.getSize(), reporter, readErrorHandler, know2507Handles, false);
          if (subResult1 != null) {
            return subResult1;
          }
          break;
        case Zip:
          final Drawing subResult2 = load(locInf, entryResult, ctx, entry.getSize(), reporter, readErrorHandler, know2507Handles, true);
          if (subResult2 != null) {
            return subResult2;
          }
          break;
        // -----  DXF formats  ------------------------------------------------
        case TextDxf:
        case BinaryDxf:
          return new Drawing(entryResult.getBasicStream(), entry.getSize(), reporter, locInf, ctx);
        // -----  SHX formats  ------------------------------------------------
        case Shx_1_0:
        case Shx_1_1:
        case ShxBigfont_1_0:
        case ShxUnicode_1_0:
          if (this.acceptShx) {
            if (shxDrawingCreator == null) {
              // The SHX entry is copied fully into memory, with the buffer sized from the entry
              // size. A read of 0 or -1 before the buffer is full logs an error and moves to the
              // next entry, leaving the creator null so that a later SHX entry can still be
              // cached.
              final byte[] shxDataBuffer = new byte[(int) entry.getSize()];
              int oldOffset = 0;
              for (InputStream inS = entryResult.getBasicStream(); oldOffset < shxDataBuffer.length; ) {
                int read = inS.read(shxDataBuffer, oldOffset, shxDataBuffer.length - oldOffset);
                if (read <= 0) {
                  Debug.error("Error caching internal SHX stream at position %0 of %1!", oldOffset, shxDataBuffer.length);
                  continue streamLoop;
                }
                oldOffset += read;
              }

              // cache a creator - we have to close the input stream ASAP
              shxDrawingCreator = () -> {
                final ShxFile shxFile = new ShxFile(locationInfo.getLocationName(), locationInfo.getLocationId());
                final InputStream bufferAsStream = new ByteArrayInputStream(shxDataBuffer);
                shxFile.read(bufferAsStream, reporter, (int) streamSize);
                return shxFile.createDrawing(reporter);
              };
            }
          }
          break;
        // -----  DWG format  -------------------------------------------------
        case Dwg:
          return loadExternally(FileFormat.Dwg, entryResult.getBasicStream(), locInf, ctx, reporter, readErrorHandler, know2507Handles);
        // -----  DWF format  -------------------------------------------------
        case Dwf:
          return loadExternally(FileFormat.Dwf, entryResult.getBasicStream(), locInf, ctx, reporter, readErrorHandler, know2507Handles);
        // -----  ACIS formats  -----------------------------------------------
        case Sab:
        case Sat:
          // Outside debug mode, an ACIS entry returns null at once and stops the search over any
          // remaining entries. At the top level, loadByFormat then throws
          // UnsupportedFormatException.
          if (DEBUG) {
            return loadAcis(entryResult.getFormat(), locInf, entryResult.getBasicStream(), streamSize, reporter);
          } else {
            return null;
          }
      }
    }
    // The SHX drawing is built only here, after every entry has been tried without an earlier
    // return.
    return shxDrawingCreator != null ? (Drawing) shxDrawingCreator.apply() : null;
  }

  @NotNull
  private static Drawing loadAcis(@NotNull final de.torrino.util.io.FileFormat format,
                                  @NotNull final LocationInfo locationInfo,
                                  @NotNull final InputStream inStr,
                                  final long streamSize,
                                  @Nullable final AcReporter reporter) throws IOException, AcisException {
    // The whole ACIS stream is read into a single byte array, so its size has to fit in an int.
    if (streamSize > Integer.MAX_VALUE) {
      throw new IOException("ACIS file too large: " + streamSize);
    }

    final byte[] data = new byte[(int) streamSize];

    IOUtil.readFully(inStr, data);

    final AcisFile acisFile;
    if (format == de.torrino.util.io.FileFormat.Sat) {
      // SAT is text and is decoded as UTF-8; SAB is parsed from the raw bytes.
      acisFile = AcisFile.createFromSAT(new String(data, StandardCharsets.UTF_8));
    } else {
      acisFile = AcisFile.createFromSAB(data);
    }
    // The result is a fresh default drawing at ACAD 2000 version, independent of the settings
    // passed to load.
    final Drawing res = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000,
        /* local */ true,
        /* reporter */ reporter,
        DefaultAcSettings.DEFAULT_SETTINGS);

    res.showStatus(String.format("DEBUG: Read ACIS file %s [Version %s].", locationInfo.getLocationId(), acisFile.getFileFormatVersion()));
    if (reporter != null) {
      // Progress is reported in three stages, 0.33 after parsing, 0.66 after collection and 1.0 at
      // the end, and only when a reporter is given.
      reporter.showProgress(0.33);
    }

    res.setLocation(locationInfo);

    // Every surface's boundaries, its lines at V and its lines at U each go onto their own layer,
    // via layerBoundary, layerIsoV and layerIsoU in that order.
    final AcLayer layerBoundary = res.createLayer("BOUNDARY");
    final AcLayer layerIsoV = res.createLayer("ISO_U");
    final AcLayer layerIsoU = res.createLayer("ISO_V");

    // Only prepared surfaces are collected, using the default color, and each one is turned into
    // polylines through its iso-line mesh.
    BasicGraphicalItemCollector collector = new BasicGraphicalItemCollector(acisFile.getFileFormatVersion(), GraphicalItemTypeFlag.PreparedSurfaces);
    acisFile.collectGraphicalItems(collector, AcColor.DEFAULT_COLOR);
    if (reporter != null) {
      reporter.showProgress(0.66);
    }
    for (GraphicalSurface gs : collector.getPreparedSurfaces()) {
      // The mesh is computed with fixed parameters 8 and 8 and the default curve fit accuracy.
      final NurbsSurface.IsoMesh isoMesh = gs.getSurface().calcIsoLineMesh(8, 8, FitAccuracy.ACAD_DEFAULT_CURVE_ACCURACY);

      for (final Polyline3D<IPoint3D> boundary : isoMesh.getBoundaries()) {
        addPolyline(res, boundary, layerBoundary);
      }

      for (final Indexable<Polyline3D<IPoint3D>> iso : isoMesh.getLinesAtV().values()) {
        for (final Polyline3D<IPoint3D> segment : iso) {
          addPolyline(res, segment, layerIsoV);
        }
      }

      for (final Indexable<Polyline3D<IPoint3D>> iso : isoMesh.getLinesAtU().values()) {
        for (final Polyline3D<IPoint3D> segment : iso) {
          addPolyline(res, segment, layerIsoU);
        }
      }
    }

    res.showStatus("DEBUG: Converted ACIS file to Drawing.");
    if (reporter != null) {
      reporter.showProgress(1.0);
    }
    // Called last, after all polylines have been added to the drawing.
    res.fixActiveViewport();

    return res;
  }

  /**
   * Creates a 3D polyline owned by the drawing, puts it on the given layer, adds the segment's
   * vertices and registers it in the entity list.
   */
  private static void addPolyline(@NotNull final Drawing res, @NotNull final Polyline3D<IPoint3D> segment, @NotNull final AcLayer layer) {
    final AcPolyline3D polyline = new AcPolyline3D(res);
    polyline.setLayer(layer);
    polyline.addVertices(segment);
    res.getEntities().addEntity(polyline);
  }

  /**
   * Returns null when no loader is registered for the format, and the caller decides how to report
   * that.
   */
  @Nullable
  private static Drawing loadExternally(@NotNull final FileFormat format,
                                        @NotNull final InputStream inputStream,
                                        @Nullable final LocationInfo locationInfo,
                                        @NotNull final AcSettings acSettings,
                                        @Nullable final AcReporter reporter,
                                        @Nullable final ReadErrorHandler readErrorHandler,
                                        @Nullable Drawing know2507Handles) throws Exception {
    Drawing drawing = null;
    final DedicatedAcDrawingLoader externalLoader = EXTERNAL_LOADERS.get(format);
    if (externalLoader != null) {
      drawing = externalLoader.load(inputStream, locationInfo, acSettings, reporter, readErrorHandler, know2507Handles);
    }
    return drawing;
  }

  /**
   * Works like the source-based load, but the stream size is unknown and is passed as -1, and a
   * null location becomes LocationInfo.NOWHERE. The stream is not closed here, so it stays with
   * the caller.
   */
  @NotNull
  @Override
  public Drawing load(@NotNull InputStream inStream, @Nullable LocationInfo locationInfo, @NotNull AcSettings acSettings,
                      @Nullable AcReporter reporter, @Nullable ReadErrorHandler readErrorHandler, @Nullable Drawing know2507Handles) throws Exception {
    @NotNull
    final InputStream inStr;
    if (!inStream.markSupported()) {
      inStr = new BufferedInputStream(inStream);
    } else {
      inStr = inStream;
    }

    final FileFormatChecker.Result checkResult = de.torrino.util.io.FileFormat.inspect(inStr, -1);
    if (checkResult == null) {
      throw new UnsupportedFormatException();
    }
    if (locationInfo == null) {
      locationInfo = LocationInfo.NOWHERE;
    }
    return loadByFormat(checkResult, locationInfo, inStr, -1, acSettings, reporter, readErrorHandler, know2507Handles);
  }
}
