package de.torrino.ac;

import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.db.AcHeader;
import de.torrino.ac.db.DefaultObjectFactory;
import de.torrino.ac.db.ObjectFactory;
import de.torrino.ac.fonts.AcFontSettings;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.util.ReferenceType;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.concurrent.Exec;
import de.torrino.util.concurrent.Priority;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.concurrent.PriorityThreadPoolExecutor;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Default settings for AC loading.
 */
@SuppressWarnings({"HardcodedFileSeparator", "UtilityClass", "ClassWithTooManyFields", "ClassWithTooManyMethods", "OverlyComplexClass"})
public final class DefaultAcSettings implements AcSettings {

  private static final Pattern PATTERN_SEMICOLON = Pattern.compile(";");

  public static final String LOCAL_FONT_DIRS_PROPERTY_KEY = "ac.local.fontdirs";
  public static final String REMOTE_FONT_DIRS_PROPERTY_KEY = "ac.remote.fontdirs";
  public static final String CONFIG_DIR_PROPERTY_KEY = "ac.config.dir";

  public static final String DEFAULT_CODEPAGE_KEY = "ac.default.codepage";

  public static final String CONFIGURATION_SUBDIR = ".caffviewer";

  public static final String CONFIGURATION_DIRECTORY;

  static {
    // This must run before the font setup block further down, which reads CONFIGURATION_DIRECTORY.
    // Static initialisers run in textual order, so moving this block below that one would leave
    // the directory null there.
    String configDir = null;
    try {
      configDir = Utility.getStringParameter(CONFIG_DIR_PROPERTY_KEY, null);
      // Without the property, the directory is the user's home plus CONFIGURATION_SUBDIR. Example:
      // a home of /home/u gives /home/u/.caffviewer on a system whose separator is '/'. If reading
      // user.home is denied, configDir stays null.
      if (configDir == null) {
        try {
          String home = System.getProperty("user.home");
          configDir = home + File.separator + CONFIGURATION_SUBDIR;
        } catch (SecurityException ignore) {
        }
      } else if (configDir.isEmpty()) {
        configDir = null;
      }
    } catch (Throwable ignore) {
    }
    CONFIGURATION_DIRECTORY = configDir;
  }

  // The configured maximum is clamped to at least 1. A zero or negative "exec.maxthreads"
  // therefore still allows one thread. The default Integer.MAX_VALUE means "no extra cap".
  private static final int MAX_THREADS = Math.max(1, Utility.getIntParameter("exec.maxthreads", Integer.MAX_VALUE));
  private static final double WAIT_TO_COMPUTE_RATIO = Utility.getDoubleParameter("exec.wait.ratio", 0.1d);
  private static final double CPU_UTILIZATION_FACTOR = Utility.getDoubleParameter("exec.cpu.usage", 0.95d);

  @NotNull
  public static final PriorityExecutor DEFAULT_PRIORITY_EXECUTOR;

  static {
    // The thread count comes from the CPU usage factor and the wait/compute ratio, capped by
    // MAX_THREADS.
    int numThreads = Exec.calcNumThreads(CPU_UTILIZATION_FACTOR, WAIT_TO_COMPUTE_RATIO, MAX_THREADS);
    // Core and maximum pool size are equal, so the pool has a fixed size and the zero keep-alive
    // has no effect on core threads. DiscardPolicy drops rejected tasks silently, with no
    // exception to the submitter.
    DEFAULT_PRIORITY_EXECUTOR = new PriorityThreadPoolExecutor(
        numThreads, numThreads,
        0L, TimeUnit.MICROSECONDS,
        Exec.privilegedNamedThreadFactory("caffviewer", Utility.getExtensionClassLoader()),
        new ThreadPoolExecutor.DiscardPolicy()
    );
  }

  public static final DefaultAcSettings DEFAULT_SETTINGS;

  public static final DefaultAcSettings WRITE_BACK_SETTINGS;

  public static final DefaultAcSettings CAFF_VOLOVIEW_SHX_SETTINGS;

  @NotNull private final AcSettings.ReadMode readMode;
  @NotNull private final PriorityExecutor executor;
  @NotNull private final Collection<String> localFontDirectoryUrls;
  @NotNull private final Collection<String> remoteFontDirectoryUrls;
  @Nullable private final File fontCacheDirectory;

  @NotNull private final AcCodePage defaultCodePage;
  @NotNull private final String defaultFont;
  @NotNull private final String defaultBigFont;
  private final boolean ttf4shx;
  private final Map<String, Unicode.UnicodeMapper> bigFontMapping = new HashMap<>();

  @NotNull private final LocationOpener locationOpener;

  @NotNull private final ReferenceType drawingBackReferenceType;

  @NotNull private final AcSettings.MetricEnvironment metricEnvironment;

  @NotNull private final Priority fontLoadPriority;
  @NotNull private final Priority imagePreparePriority;
  @NotNull private final Priority drawingLoadPriority;

  @NotNull private final EnumBitMask<XRefLoadFlags> xrefHandling;
  @NotNull private final AcFontLoader fontLoader;
  @NotNull private final EnumBitMask<RepairFlags> automaticRepairFlags;

  @NotNull private final ImageCache imageCache;

  private static void addFontDirsFromEnv(@NotNull String propertyName, @NotNull List<String> directories) {
    try {
      String envDirectories = Utility.getStringParameter(propertyName, null);
      if (envDirectories != null) {
        // Prefix rules for the property value. A leading "--" clears every directory collected so
        // far. A single "-" drops only the last one. The rest is then split on semicolons and
        // appended. Example: with [x, y], the value "-a;b" gives [x, a, b] and "--a" gives [a].
        // The "--" test must come before the "-" test, because every "--" value also starts with
        // "-".
        if (envDirectories.startsWith("--")) {
          directories.clear();
          envDirectories = envDirectories.substring(2);
        } else if (envDirectories.startsWith("-")) {
          // remove last
          if (!directories.isEmpty()) {
            directories.remove(directories.size() - 1);
          }
          envDirectories = envDirectories.substring(1);
        }
        // Types.asList wraps the split array, and addAll copies its elements into the caller's
        // mutable list.
        directories.addAll(Types.asList(PATTERN_SEMICOLON.split(envDirectories)));
      }
    } catch (Throwable e) {
      Utility.debug(e);
    }
  }

  static {
    {
      // DEFAULT_SETTINGS starts with an empty local list. Only the remote list is seeded from
      // MINIMAL_SETTINGS, so local directories come solely from the property.
      List<String> localFontDirs = new ArrayList<>();
      List<String> remoteFontDirs = new ArrayList<>(MINIMAL_SETTINGS.getRemoteFontSearchDirectories());
      File fontCacheDirectory = null;

      // Local and remote lists are adjusted independently by their own property keys.
      addFontDirsFromEnv(LOCAL_FONT_DIRS_PROPERTY_KEY, localFontDirs);
      addFontDirsFromEnv(REMOTE_FONT_DIRS_PROPERTY_KEY, remoteFontDirs);
      try {
        fontCacheDirectory = CONFIGURATION_DIRECTORY != null ? new File(CONFIGURATION_DIRECTORY, "fontcache") : null;
      } catch (Throwable e) {
        Debug.error(e);
      }

      // The fallback is ANSI 1252 when the property is missing, unreadable or names no known code
      // page.
      AcCodePage codePage = AcCodePage.CODEPAGE_ANSI_1252;
      try {
        String codePageString = Utility.getStringParameter(DEFAULT_CODEPAGE_KEY, null);
        if (codePageString != null) {
          AcCodePage cp = AcHeader.getCodePage(codePageString);
          // CODEPAGE_UNSET marks an unrecognised name. It must not replace the fallback, or
          // unreadable values would clear the default code page.
          if (cp != AcCodePage.CODEPAGE_UNSET) {
            codePage = cp;
          }
        }
      } catch (Throwable e) {
        Debug.error(e);
      }
      DEFAULT_SETTINGS = new DefaultAcSettings(DEFAULT_PRIORITY_EXECUTOR, ReadMode.ReadForViewing, codePage, localFontDirs, remoteFontDirs, fontCacheDirectory, "txt.shx", "arial.ttf");
      // The write-back settings differ from DEFAULT_SETTINGS only in read mode. They share the
      // executor, directories and mappings.
      WRITE_BACK_SETTINGS = DEFAULT_SETTINGS.getClone(ReadMode.ReadForWriting);
    }

    {
      // Unlike DEFAULT_SETTINGS, this variant seeds both local and remote lists from
      // MINIMAL_SETTINGS.
      List<String> localFontDirs = new ArrayList<>(MINIMAL_SETTINGS.getLocalFontSearchDirectories());
      List<String> remoteFontDirs = new ArrayList<>(MINIMAL_SETTINGS.getRemoteFontSearchDirectories());
      File fontCacheDirectory = null;
      // This extra remote URL is added before the property is applied. A value starting with "-"
      // therefore removes this URL, and "--" removes it together with the seeded entries.
      remoteFontDirs.add("https://cadviewer.example/dxfviewer/voloview/fonts/");

      addFontDirsFromEnv(LOCAL_FONT_DIRS_PROPERTY_KEY, localFontDirs);
      addFontDirsFromEnv(REMOTE_FONT_DIRS_PROPERTY_KEY, remoteFontDirs);
      try {
        fontCacheDirectory = CONFIGURATION_DIRECTORY != null ? new File(CONFIGURATION_DIRECTORY, "fontcache") : null;
      } catch (Throwable ignore) {
      }

      // This variant falls back to ISO_1, not ANSI 1252. The same DEFAULT_CODEPAGE_KEY property
      // overrides both variants.
      AcCodePage codePage = AcCodePage.CODEPAGE_ISO_1;
      try {
        String codePageString = Utility.getStringParameter(DEFAULT_CODEPAGE_KEY, null);
        if (codePageString != null) {
          AcCodePage cp = AcHeader.getCodePage(codePageString);
          if (cp != AcCodePage.CODEPAGE_UNSET) {
            codePage = cp;
          }
        }
      } catch (Throwable ignore) {
      }
      // This variant gets the default executor through the shorter constructor chain.
      CAFF_VOLOVIEW_SHX_SETTINGS = new DefaultAcSettings(ReadMode.ReadForViewing, codePage, localFontDirs, remoteFontDirs, fontCacheDirectory, "txt.shx", "arial.ttf");
    }
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param fontSettings        the font settings providing font directories, font cache, default fonts and mappings
   */
  public DefaultAcSettings(@NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @NotNull AcFontSettings fontSettings) {
    // Delegates with the font settings' directories and default fonts. Its mappings are added
    // after delegation, so they override the provider defaults.
    this(
        readMode,
        defaultCodePage,
        fontSettings.getLocalFontSearchDirectories(),
        fontSettings.getRemoteFontSearchDirectories(),
        fontSettings.getFontCacheDirectory(),
        fontSettings.getDefaultFont(),
        fontSettings.getDefaultBigFont()
    );
    // This must run after this(...), because bigFontMapping is only filled with provider defaults
    // inside the final constructor. Added here, these entries win on duplicate keys.
    fontSettings.addMappingsTo(bigFontMapping);
  }

  /**
   * Creates a new instance.
   *
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param fontSettings        the font settings providing font directories, font cache, default fonts and mappings
   */
  public DefaultAcSettings(@NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @NotNull AcFontSettings fontSettings) {
    this(
        executor,
        readMode,
        defaultCodePage,
        fontSettings.getLocalFontSearchDirectories(),
        fontSettings.getRemoteFontSearchDirectories(),
        fontSettings.getFontCacheDirectory(),
        fontSettings.getDefaultFont(),
        fontSettings.getDefaultBigFont()
    );
    // As above, the font settings' mappings are added last and take precedence over the provider
    // defaults.
    fontSettings.addMappingsTo(bigFontMapping);
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param fontSettings        the font settings providing font directories, font cache, default fonts and mappings
   * @param drawingBackReferenceType the ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @NotNull AcFontSettings fontSettings, @NotNull ReferenceType drawingBackReferenceType) {
    this(
        DEFAULT_PRIORITY_EXECUTOR,
        readMode,
        defaultCodePage,
        fontSettings,
        drawingBackReferenceType
    );
  }

  /**
   * Creates a new instance.
   *
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param fontSettings        the font settings providing font directories, font cache, default fonts and mappings
   * @param drawingBackReferenceType the ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @NotNull AcFontSettings fontSettings, @NotNull ReferenceType drawingBackReferenceType) {
    this(
        executor,
        readMode,
        defaultCodePage,
        fontSettings.getLocalFontSearchDirectories(),
        fontSettings.getRemoteFontSearchDirectories(),
        fontSettings.getFontCacheDirectory(),
        fontSettings.getDefaultFont(),
        fontSettings.getDefaultBigFont(),
        null,
        drawingBackReferenceType
    );
    // The delegated call passes a null mapping. The font settings' mappings are therefore applied
    // only here, after the defaults.
    fontSettings.addMappingsTo(bigFontMapping);
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param locationOpener      a LocationOpener to open input streams
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param fontSettings        the font settings providing font directories, font cache, default fonts and mappings
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @NotNull AcFontSettings fontSettings) {
    this(
        locationOpener,
        DEFAULT_PRIORITY_EXECUTOR,
        readMode,
        defaultCodePage,
        fontSettings
    );
  }

  /**
   * Creates a new instance.
   *
   * @param locationOpener      a LocationOpener to open input streams
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param fontSettings        the font settings providing font directories, font cache, default fonts and mappings
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @NotNull AcFontSettings fontSettings) {
    this(
        locationOpener,
        executor,
        readMode,
        defaultCodePage,
        fontSettings.getLocalFontSearchDirectories(),
        fontSettings.getRemoteFontSearchDirectories(),
        fontSettings.getFontCacheDirectory(),
        fontSettings.getDefaultFont(),
        fontSettings.getDefaultBigFont()
    );
    // The font settings' mappings are applied after delegation and override the defaults.
    fontSettings.addMappingsTo(bigFontMapping);
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   */
  public DefaultAcSettings(@NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory) {
    // Uses "txt.shx" and "arial.ttf" as default font and default big font.
    this(
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        "txt.shx",
        "arial.ttf"
    );
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   * @param drawingBackReferenceType the ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull ReferenceType drawingBackReferenceType) {
    // Passes a null mapping, so only the provider defaults are installed.
    this(
        DEFAULT_PRIORITY_EXECUTOR,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        "txt.shx",
        "arial.ttf",
        null,
        drawingBackReferenceType
    );
  }

  /**
   * Creates a new instance.
   *
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   * @param drawingBackReferenceType the ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull ReferenceType drawingBackReferenceType) {
    // Same defaults as above, with a caller-supplied executor.
    this(
        executor,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        "txt.shx",
        "arial.ttf",
        null,
        drawingBackReferenceType
    );
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory) {
    this(
        locationOpener,
        DEFAULT_PRIORITY_EXECUTOR,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory
    );
  }

  /**
   * Creates a new instance.
   *
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory) {
    this(
        locationOpener,
        executor,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        "txt.shx",
        "arial.ttf"
    );
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   * @param defaultFont         the name of the default font (to be used with SHX font handling)
   * @param defaultBigFont      the name of the default big font (to be used with SHX font handling)
   */
  public DefaultAcSettings(@NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont) {
    this(
        DEFAULT_PRIORITY_EXECUTOR,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont
    );
  }

  /**
   * Creates a new instance.
   *
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   * @param defaultFont         the name of the default font (to be used with SHX font handling)
   * @param defaultBigFont      the name of the default big font (to be used with SHX font handling)
   */
  public DefaultAcSettings(@NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont) {
    this(
        executor,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        null
    );
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   * @param defaultFont         the name of the default font (to be used with SHX font handling)
   * @param defaultBigFont      the name of the default big font (to be used with SHX font handling)
  */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont) {
    this(
        locationOpener,
        DEFAULT_PRIORITY_EXECUTOR,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont
    );
  }

  /**
   * Creates a new instance.
   *
   * @param locationOpener      a LocationOpener to open input streams
   * @param executor            the executor to be used to load the AC data itself and the embedded blocks
   * @param readMode            The read mode used for reading the AC data
   * @param defaultCodePage     the default code page used for entity text encoding if the file header does not
   *                            give any information about the code page used
   * @param localFontDirectories a collection of files or directories referring to directories on the local file system
   *                            to look for local fonts
   * @param remoteFontDirectories a collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory  a File referring to a directory where to store downloaded font files
   * @param defaultFont         the name of the default font (to be used with SHX font handling)
   * @param defaultBigFont      the name of the default big font (to be used with SHX font handling)
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont) {
    this(
        locationOpener,
        executor,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        null
    );
  }

  /**
   * Creates an instance with the default priority executor.
   *
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   */
  public DefaultAcSettings(@NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping) {
    this(DEFAULT_PRIORITY_EXECUTOR, readMode, defaultCodePage, localFontDirectories, remoteFontDirectories, fontCacheDirectory, defaultFont, defaultBigFont, bigFontMapping);
  }

  /**
   * Creates a new instance.
   *
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   */
  public DefaultAcSettings(@NotNull PriorityExecutor executor,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping) {
    // Supplies DEFAULT_LOCATION_OPENER. Further down the chain, the back reference type becomes
    // ReferenceType.Hard.
    this(DEFAULT_LOCATION_OPENER, executor, readMode, defaultCodePage, localFontDirectories, remoteFontDirectories, fontCacheDirectory, defaultFont, defaultBigFont, bigFontMapping);
  }

  /**
   * Creates a new instance.
   *
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull PriorityExecutor executor, @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType) {
    // Default priorities are used, and the metric environment is derived from the JVM default
    // locale at construction time.
    this(
        DEFAULT_LOCATION_OPENER,
        executor,
        DEFAULT_DRAWING_LOAD_PRIORITY, DEFAULT_IMAGE_PREPARE_PRIORITY, DEFAULT_FONT_LOAD_PRIORITY,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        drawingBackReferenceType,
        getDefaultMetricEnvironment()
    );
  }

  /**
   * Creates a new instance.
   *
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   */
  public DefaultAcSettings(
      @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
      @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
      @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
      @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
      @NotNull MetricEnvironment metricEnvironment
  ) {
    this(
        DEFAULT_LOCATION_OPENER,
        DEFAULT_PRIORITY_EXECUTOR,
        DEFAULT_DRAWING_LOAD_PRIORITY, DEFAULT_IMAGE_PREPARE_PRIORITY, DEFAULT_FONT_LOAD_PRIORITY,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener       a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor, @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping) {
    // Drawing back references default to ReferenceType.Hard on this path.
    this(
        locationOpener,
        executor,
        DEFAULT_DRAWING_LOAD_PRIORITY, DEFAULT_IMAGE_PREPARE_PRIORITY, DEFAULT_FONT_LOAD_PRIORITY,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        ReferenceType.Hard,
        getDefaultMetricEnvironment()
    );
  }

  /**
   * Creates a new instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull MetricEnvironment metricEnvironment) {
    this(
        locationOpener,
        DEFAULT_PRIORITY_EXECUTOR,
        DEFAULT_DRAWING_LOAD_PRIORITY, DEFAULT_IMAGE_PREPARE_PRIORITY, DEFAULT_FONT_LOAD_PRIORITY,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        ReferenceType.Hard,
        metricEnvironment
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment) {
    // Derives the other priorities from the drawing priority. Image preparation gets one step
    // lower and font loading two steps lower. Example: a drawing priority P gives P.decrease() and
    // P.decrease().decrease().
    this(
        locationOpener,
        executor,
        drawingLoadPriority, drawingLoadPriority.decrease(), drawingLoadPriority.decrease().decrease(),
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment) {
    // XRef loading flags default to NONE.
    this(
        locationOpener,
        executor,
        drawingLoadPriority, imagePreparePriority, fontLoadPriority,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment,
        XRefLoadFlags.NONE
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   * @param xrefHandling             The {@code XRefLoadFlags} to be used when loading {@code AcEntity.XRef} entities.
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment, @NotNull EnumBitMask<XRefLoadFlags> xrefHandling) {
    // The font loader defaults to AcFontLoader.DEFAULT.
    this(
        locationOpener,
        executor,
        drawingLoadPriority, imagePreparePriority, fontLoadPriority,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment,
        xrefHandling,
        AcFontLoader.DEFAULT
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   * @param xrefHandling             The {@code XRefLoadFlags} to be used when loading {@code AcEntity.XRef} entities.
   * @param fontLoader               The {@code AcFontLoader} to be used when searching for fonts or font descriptions
   *                                 in bytes.
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment, @NotNull EnumBitMask<XRefLoadFlags> xrefHandling,
                           @NotNull AcFontLoader fontLoader) {
    // Automatic repairs default to none.
    this(
        locationOpener,
        executor,
        drawingLoadPriority, imagePreparePriority, fontLoadPriority,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment,
        xrefHandling,
        fontLoader,
        RepairFlags.NONE
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   * @param xrefHandling             The {@code XRefLoadFlags} to be used when loading {@code AcEntity.XRef} entities.
   * @param fontLoader               The {@code AcFontLoader} to be used when searching for fonts or font descriptions
   *                                 in bytes.
   * @param automaticRepairFlags     The flags to determine how automatic data repairs should be performed
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment, @NotNull EnumBitMask<XRefLoadFlags> xrefHandling,
                           @NotNull AcFontLoader fontLoader, @NotNull EnumBitMask<RepairFlags> automaticRepairFlags) {
    // The TTF-for-SHX flag is taken from MINIMAL_SETTINGS when the caller does not give one.
    this (
        locationOpener,
        executor,
        drawingLoadPriority, imagePreparePriority, fontLoadPriority,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        MINIMAL_SETTINGS.lookForShxAsTTF(),
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment,
        xrefHandling,
        fontLoader,
        automaticRepairFlags
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param ttf4shx                  Tells if an AC implementation should look for a TTF with the same name of a
   *                                 SHX file if none can be found
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   * @param xrefHandling             The {@code XRefLoadFlags} to be used when loading {@code AcEntity.XRef} entities.
   * @param fontLoader               The {@code AcFontLoader} to be used when searching for fonts or font descriptions
   *                                 in bytes.
   * @param automaticRepairFlags     The flags to determine how automatic data repairs should be performed
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           boolean ttf4shx,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment, @NotNull EnumBitMask<XRefLoadFlags> xrefHandling,
                           @NotNull AcFontLoader fontLoader, @NotNull EnumBitMask<RepairFlags> automaticRepairFlags) {
    // Images are not cached unless an ImageCache is passed.
    this (
        locationOpener,
        executor,
        drawingLoadPriority, imagePreparePriority, fontLoadPriority,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        ttf4shx,
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment,
        xrefHandling,
        fontLoader,
        automaticRepairFlags,
        ImageCache.NON_CACHING
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   * @param xrefHandling             The {@code XRefLoadFlags} to be used when loading {@code AcEntity.XRef} entities.
   * @param fontLoader               The {@code AcFontLoader} to be used when searching for fonts or font descriptions
   *                                 in bytes.
   * @param automaticRepairFlags     The flags to determine how automatic data repairs should be performed
   * @param imageCache               The {@code ImageCache} to be used.
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment, @NotNull EnumBitMask<XRefLoadFlags> xrefHandling,
                           @NotNull AcFontLoader fontLoader, @NotNull EnumBitMask<RepairFlags> automaticRepairFlags,
                           @NotNull ImageCache imageCache) {
    // The ttf4shx flag again comes from MINIMAL_SETTINGS on this path.
    this (
        locationOpener,
        executor,
        drawingLoadPriority, imagePreparePriority, fontLoadPriority,
        readMode,
        defaultCodePage,
        localFontDirectories,
        remoteFontDirectories,
        fontCacheDirectory,
        defaultFont,
        defaultBigFont,
        MINIMAL_SETTINGS.lookForShxAsTTF(),
        bigFontMapping,
        drawingBackReferenceType,
        metricEnvironment,
        xrefHandling,
        fontLoader,
        automaticRepairFlags,
        imageCache
    );
  }

  /**
   * Creates an instance.
   *
   * @param locationOpener           a LocationOpener to open input streams
   * @param executor                 The executor to be used to load the AC data itself and the embedded blocks
   * @param drawingLoadPriority      A priority value controlling the {@code Drawing.prepared} method
   * @param imagePreparePriority     A priority value controlling the {@code ImageSource.prepared} method
   * @param fontLoadPriority         A priority value controlling the loading of also fonts (e.g. embedded in DWG files)
   * @param readMode                 The read mode used for reading the AC data
   * @param defaultCodePage          The default code page used for entity text encoding if the file header does not
   *                                 give any information about the code page used
   * @param localFontDirectories     A collection of files or directories referring to directories on the local file system
   *                                 to look for local fonts
   * @param remoteFontDirectories    A collection of URLs referring to directories on the web to look for remote fonts
   * @param fontCacheDirectory       A location where to store downloaded font files
   * @param defaultFont              The name of the default font (to be used with SHX font handling)
   * @param defaultBigFont           The name of the default big font (to be used with SHX font handling)
   * @param ttf4shx                  Tells if an AC implementation should look for a TTF with the same name of a
   *                                 SHX file if none can be found
   * @param bigFontMapping           A map containing mappings for big fonts
   * @param drawingBackReferenceType The ReferenceType for {@code Drawing}s back reference to {@code AcSettings}
   * @param metricEnvironment        The {@code MetricEnvironment} to be used to suggest values for
   *                                 {@code Preferences.AUNITS, Preferences.INSUNITS} or {@code Preferences.MEASUREMENT}
   *                                 if such a suggestion is requested by the {@code AcSettings}
   * @param xrefHandling             The {@code XRefLoadFlags} to be used when loading {@code AcEntity.XRef} entities.
   * @param fontLoader               The {@code AcFontLoader} to be used when searching for fonts or font descriptions
   *                                 in bytes.
   * @param automaticRepairFlags     The flags to determine how automatic data repairs should be performed
   * @param imageCache               The {@code ImageCache} to be used.
   */
  public DefaultAcSettings(@NotNull LocationOpener locationOpener, @NotNull PriorityExecutor executor,
                           @NotNull Priority drawingLoadPriority, @NotNull Priority imagePreparePriority, @NotNull Priority fontLoadPriority,
                           @NotNull ReadMode readMode, @NotNull AcCodePage defaultCodePage,
                           @Nullable Collection<String> localFontDirectories, @Nullable Collection<String> remoteFontDirectories,
                           @Nullable File fontCacheDirectory, @NotNull String defaultFont, @NotNull String defaultBigFont,
                           boolean ttf4shx,
                           @Nullable Map<String, Unicode.UnicodeMapper> bigFontMapping, @NotNull ReferenceType drawingBackReferenceType,
                           @NotNull MetricEnvironment metricEnvironment, @NotNull EnumBitMask<XRefLoadFlags> xrefHandling,
                           @NotNull AcFontLoader fontLoader, @NotNull EnumBitMask<RepairFlags> automaticRepairFlags,
                           @NotNull ImageCache imageCache) {
    // The annotations are not enforced at runtime, so readMode and defaultCodePage are checked
    // here. A null fails fast with IllegalArgumentException instead of surfacing later as a
    // NullPointerException. No other argument is checked.
    if (readMode == null) {
      throw new IllegalArgumentException("null not allowed for readMode argument!");
    }
    if (defaultCodePage == null) {
      throw new IllegalArgumentException("null not allowed for defaultCodePage argument!");
    }
    this.locationOpener = locationOpener;
    this.executor = executor;
    this.drawingLoadPriority = drawingLoadPriority;
    this.imagePreparePriority = imagePreparePriority;
    this.fontLoadPriority = fontLoadPriority;
    this.readMode = readMode;
    this.defaultCodePage = defaultCodePage;
    // The directory collections are copied into new lists. Later changes to the caller's
    // collection do not reach this instance. A null argument becomes an empty list, never null.
    this.localFontDirectoryUrls = localFontDirectories != null ? new ArrayList<>(localFontDirectories) : Collections.emptyList();
    this.remoteFontDirectoryUrls = remoteFontDirectories != null ? new ArrayList<>(remoteFontDirectories) : Collections.emptyList();
    this.fontCacheDirectory = fontCacheDirectory;
    this.defaultFont = defaultFont;
    this.defaultBigFont = defaultBigFont;
    this.ttf4shx = ttf4shx;
    // The order matters. Provider defaults go in first, then the caller's map is put on top, so a
    // caller entry wins over a default with the same key. Constructors that call
    // fontSettings.addMappingsTo after delegating add those mappings last, so they win over both.
    DEFAULT_PROVIDER.addMappingsTo(this.bigFontMapping);
    if (bigFontMapping != null) {
      this.bigFontMapping.putAll(bigFontMapping);
    }
    this.drawingBackReferenceType = drawingBackReferenceType;
    this.metricEnvironment = metricEnvironment;
    this.xrefHandling = xrefHandling;
    this.fontLoader = fontLoader;
    this.automaticRepairFlags = automaticRepairFlags;
    this.imageCache = imageCache;
  }

  @Override
  @NotNull
  public ReadMode getReadMode() {
    return readMode;
  }

  @Override
  @NotNull
  public AcCodePage getDefaultCodePage() {
    return defaultCodePage;
  }

  @Override
  @NotNull
  public Collection<String> getLocalFontSearchDirectories() {
    // Callers get a read-only view. The stored list itself is private and was copied on
    // construction.
    return Collections.unmodifiableCollection(localFontDirectoryUrls);
  }

  @Override
  @NotNull
  public Collection<String> getRemoteFontSearchDirectories() {
    return Collections.unmodifiableCollection(remoteFontDirectoryUrls);
  }

  @Override
  @Nullable
  public File getFontCacheDirectory() {
    // A fresh File is returned on each call, so callers never receive the stored instance.
    return fontCacheDirectory != null ? new File(fontCacheDirectory.getPath()) : null;
  }

  // This implementation always allows TTF lookup.
  @Override
  public boolean lookForTTF() {
    return true;
  }

  @Override
  public boolean searchLocallyForShx() {
    return true;
  }

  @Override
  public boolean lookForShxAsTTF() {
    return ttf4shx;
  }

  @Override
  @Nullable
  public String getSubstituteFont(@NotNull String fontName) {
    return null;
  }

  @Override
  @NotNull
  public String getDefaultFont() {
    return defaultFont;
  }

  @Override
  @NotNull
  public String getDefaultBigFont() {
    return defaultBigFont;
  }

  @Override
  @NotNull
  public PriorityExecutor getBackgroundExecutor() {
    return executor;
  }

  @Override
  @NotNull
  public LocationOpener getLocationOpener() {
    return locationOpener;
  }

  @Override
  @Nullable
  public Unicode.UnicodeMapper getMapperForShxFont(@NotNull String fontName) {
    // The name is canonised first, because the map keys are expected in the provider's canonical
    // form. A raw name that differs only in form would otherwise miss.
    String name = DEFAULT_PROVIDER.getCanonizedName(fontName);
    return bigFontMapping.get(name);
  }

  @Override
  public void addMappingsTo(@NotNull Map<String, Unicode.UnicodeMapper> mappings) {
    // Existing keys in the target are overwritten by this instance's entries.
    mappings.putAll(bigFontMapping);
  }

  @Override
  @NotNull
  public ReferenceType getDrawingBackReferenceType() {
    return drawingBackReferenceType;
  }

  @Override
  @NotNull
  public MetricEnvironment getMetricEnvironment() {
    return metricEnvironment;
  }

  @Override
  @NotNull
  public EnumBitMask<XRefLoadFlags> getXRefHandling() {
    return xrefHandling;
  }

  @Override
  @NotNull
  public Priority getDrawingLoadPriority() {
    return drawingLoadPriority;
  }

  @Override
  @NotNull
  public Priority getImagePreparePriority() {
    return imagePreparePriority;
  }

  @Override
  @NotNull
  public Priority getFontLoadPriority() {
    return fontLoadPriority;
  }

  // Alias kept for withExecutor.
  @NotNull
  public DefaultAcSettings getClone(@NotNull PriorityExecutor executor) {
    return withExecutor(executor);
  }

  @Override
  @NotNull
  public AcFontLoader getFontLoader() {
    return fontLoader;
  }

  @Override
  @NotNull
  public EnumBitMask<RepairFlags> getAutoRepairFlags() {
    return automaticRepairFlags;
  }

  @Override
  @NotNull
  public ImageCache getImageCache() {
    return imageCache;
  }

  @NotNull
  public DefaultAcSettings withExecutor(@NotNull PriorityExecutor exec) {
    // Compares by identity. Passing the same executor returns this unchanged. Any other executor
    // gives a new instance with every other setting carried over.
    return exec != executor
        ? new DefaultAcSettings(getLocationOpener(), exec, getDrawingLoadPriority(), getImagePreparePriority(), getFontLoadPriority(), getReadMode(), getDefaultCodePage(), getLocalFontSearchDirectories(), getRemoteFontSearchDirectories(),
        getFontCacheDirectory(), getDefaultFont(), getDefaultBigFont(), lookForShxAsTTF(), bigFontMapping, getDrawingBackReferenceType(), getMetricEnvironment(), getXRefHandling(), getFontLoader(), getAutoRepairFlags(), getImageCache())
        : this;
  }

  @NotNull
  public DefaultAcSettings getClone(@NotNull ReadMode readMode) {
    return withReadMode(readMode);
  }

  @Override
  @NotNull
  public DefaultAcSettings withReadMode(@NotNull ReadMode theReadMode) {
    // Compares by identity. An unchanged read mode returns this.
    return theReadMode != readMode
        ? new DefaultAcSettings(getLocationOpener(), getBackgroundExecutor(), getDrawingLoadPriority(), getImagePreparePriority(), getFontLoadPriority(), theReadMode, getDefaultCodePage(), getLocalFontSearchDirectories(), getRemoteFontSearchDirectories(),
        getFontCacheDirectory(), getDefaultFont(), getDefaultBigFont(), lookForShxAsTTF(), bigFontMapping, drawingBackReferenceType, getMetricEnvironment(), getXRefHandling(), getFontLoader(), getAutoRepairFlags(), getImageCache())
        : this;
  }

  @NotNull
  public AcSettings getClone(@NotNull LocationOpener opener) {
    return withLocationOpener(opener);
  }

  @Override
  @NotNull
  public AcSettings withLocationOpener(@NotNull LocationOpener opener) {
    // Compares by identity. An unchanged opener returns this.
    return opener != locationOpener
        ? new DefaultAcSettings(opener, getBackgroundExecutor(), getDrawingLoadPriority(), getImagePreparePriority(), getFontLoadPriority(), getReadMode(), getDefaultCodePage(), getLocalFontSearchDirectories(), getRemoteFontSearchDirectories(),
        getFontCacheDirectory(), getDefaultFont(), getDefaultBigFont(), lookForShxAsTTF(), bigFontMapping, drawingBackReferenceType, getMetricEnvironment(), getXRefHandling(), getFontLoader(), getAutoRepairFlags(), getImageCache())
        : this;
  }

  @NotNull
  public DefaultAcSettings getClone(@NotNull ReferenceType drawingBackReferenceType) {
    return withReferenceType(drawingBackReferenceType);
  }

  @NotNull
  public DefaultAcSettings withReferenceType(@NotNull ReferenceType theDrawingBackReferenceType) {
    // Compares by identity. An unchanged reference type returns this.
    return theDrawingBackReferenceType != drawingBackReferenceType
        ? new DefaultAcSettings(getLocationOpener(), getBackgroundExecutor(), getDrawingLoadPriority(), getImagePreparePriority(), getFontLoadPriority(), getReadMode(), getDefaultCodePage(), getLocalFontSearchDirectories(), getRemoteFontSearchDirectories(),
                                getFontCacheDirectory(), getDefaultFont(), getDefaultBigFont(), lookForShxAsTTF(), bigFontMapping, theDrawingBackReferenceType, getMetricEnvironment(), getXRefHandling(), getFontLoader(), getAutoRepairFlags(), getImageCache()
    )
        : this;
  }

  @Override
  @NotNull
  public DefaultAcSettings withXRefHandling(@NotNull EnumBitMask<XRefLoadFlags> myXrefHandling) {
    // Compares by equals, so an equal but distinct mask still returns this.
    return myXrefHandling.equals(xrefHandling) ? this
        : new DefaultAcSettings(getLocationOpener(), getBackgroundExecutor(), getDrawingLoadPriority(), getImagePreparePriority(), getFontLoadPriority(), getReadMode(), getDefaultCodePage(), getLocalFontSearchDirectories(), getRemoteFontSearchDirectories(),
        getFontCacheDirectory(), getDefaultFont(), getDefaultBigFont(), lookForShxAsTTF(), bigFontMapping, getDrawingBackReferenceType(), getMetricEnvironment(), myXrefHandling, getFontLoader(), getAutoRepairFlags(), getImageCache());
  }

  @NotNull
  public DefaultAcSettings getClone(@NotNull AcCodePage myDefaultCodePage) {
    return withCodePage(myDefaultCodePage);
  }

  @NotNull
  public DefaultAcSettings withCodePage(@NotNull AcCodePage myDefaultCodePage) {
    // Compares by equals. An equal code page returns this.
    return !myDefaultCodePage.equals(defaultCodePage)
        ? new DefaultAcSettings(getLocationOpener(), getBackgroundExecutor(), getDrawingLoadPriority(), getImagePreparePriority(), getFontLoadPriority(), getReadMode(), myDefaultCodePage, getLocalFontSearchDirectories(), getRemoteFontSearchDirectories(),
        getFontCacheDirectory(), getDefaultFont(), getDefaultBigFont(), lookForShxAsTTF(), bigFontMapping, getDrawingBackReferenceType(), getMetricEnvironment(), getXRefHandling(), getFontLoader(), getAutoRepairFlags(), getImageCache())
        : this;
  }

  @NotNull
  public static AcSettings withDecreasedPriorities(@NotNull final AcSettings original) {
    // The original is returned only when all three priorities are already Lowest. Otherwise every
    // priority is decreased, including ones already at Lowest.
    if ((original.getDrawingLoadPriority() == Priority.Lowest)
        && (original.getImagePreparePriority() == Priority.Lowest)
        && (original.getFontLoadPriority() == Priority.Lowest)
    ) {
      return original;
    }
    // The mappings are copied into a fresh map. The new instance re-adds the provider defaults
    // first, so the original's entries take precedence on equal keys.
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority().decrease(),
        original.getImagePreparePriority().decrease(),
        original.getFontLoadPriority().decrease(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withIncreasedPriorities(@NotNull final AcSettings original) {
    // Mirror of the decrease case: the original is returned only when all three priorities are
    // Highest.
    if ((original.getFontLoadPriority() == Priority.Highest)
        && (original.getImagePreparePriority() == Priority.Highest)
        && (original.getDrawingLoadPriority() == Priority.Highest)
    ) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority().increase(),
        original.getImagePreparePriority().increase(),
        original.getFontLoadPriority().increase(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withLocationOpener(@NotNull final AcSettings original, @NotNull final LocationOpener newLocationOpener) {
    // Compares by identity. The same opener returns the original unchanged, which may be any
    // AcSettings implementation, not necessarily a DefaultAcSettings.
    if (newLocationOpener == original.getLocationOpener()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        newLocationOpener,
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  public static AcSettings withBackgroundExecutor(@NotNull final AcSettings original, @NotNull final PriorityExecutor newBackgroundExecutor) {
    // Compares by identity. The same executor returns the original.
    if (newBackgroundExecutor == original.getBackgroundExecutor()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        newBackgroundExecutor,
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withPriorities(
      @NotNull final AcSettings original,
      @NotNull final Priority newDrawingPriority,
      @NotNull final Priority newImagePriority,
      @NotNull final Priority newFontLoadPriority
  ) {
    // The original is returned only if all three priorities are identical to the current ones.
    if ((newDrawingPriority == original.getDrawingLoadPriority())
        && (newImagePriority == original.getImagePreparePriority())
        && (newFontLoadPriority == original.getFontLoadPriority())
    ) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        newDrawingPriority,
        newImagePriority,
        newFontLoadPriority,
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withReadMode(@NotNull final AcSettings original, @NotNull final ReadMode newReadMode) {
    if (newReadMode == original.getReadMode()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        newReadMode,
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withDefaultCodePage(@NotNull final AcSettings original, @NotNull final AcCodePage newDefaultCodePage) {
    // Compares by identity, unlike the equals-based instance method withCodePage.
    if (newDefaultCodePage == original.getDefaultCodePage()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        newDefaultCodePage,
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withFontSearchDirectories(@NotNull final AcSettings original,
                                                     @Nullable final Collection<String> newLocalFontSearchDirectories,
                                                     @Nullable final Collection<String> newRemoteFontSearchDirectories) {
    // There is no equality check, so this always builds a new instance. A null collection becomes
    // an empty list in the constructor.
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        newLocalFontSearchDirectories,
        newRemoteFontSearchDirectories,
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withFontCacheDirectory(@NotNull final AcSettings original, @Nullable final File newFontCacheDirectory) {
    // Null-aware comparison: two nulls, or equal files, return the original. Otherwise a new
    // instance is built.
    if (newFontCacheDirectory == null) {
      if (original.getFontCacheDirectory() == null) return original;
    } else if (newFontCacheDirectory.equals(original.getFontCacheDirectory())) return original;
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        newFontCacheDirectory,
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withDefaultFonts(@NotNull final AcSettings original, @NotNull final String newDefaultFont, @NotNull final String newDefaultBigFont) {
    // Both names must be equal for the original to be returned.
    if (newDefaultFont.equals(original.getDefaultFont()) && newDefaultBigFont.equals(original.getDefaultBigFont())) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        newDefaultFont,
        newDefaultBigFont,
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  public static AcSettings withLookForShxAsTTF(@NotNull final AcSettings original, boolean newLookForShxAsTTF) {
    if (newLookForShxAsTTF == original.lookForShxAsTTF()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        newLookForShxAsTTF,
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withBigFontMapping(@NotNull final AcSettings original, @NotNull final Map<String, Unicode.UnicodeMapper> mapping) {
    // There is no equality check, so this always builds a new instance. The given map replaces the
    // original's extra mappings; the provider defaults are re-added underneath.
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withAdditionalBigFontMapping(@NotNull final AcSettings original, @NotNull final Map<String, Unicode.UnicodeMapper> mapping) {
    // The new map is filled first, then the original's mappings are put on top. For duplicate keys
    // the original's mapper wins over the given one.
    Map<String, Unicode.UnicodeMapper> newMapping = new HashMap<>(mapping);
    original.addMappingsTo(newMapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        newMapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withDrawingBackReferenceType(@NotNull final AcSettings original, @NotNull final ReferenceType newBackReferenceType) {
    // Compares by identity. The same reference type returns the original.
    if (newBackReferenceType == original.getDrawingBackReferenceType()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        newBackReferenceType,
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withMetricEnvironment(@NotNull final AcSettings original, @NotNull final MetricEnvironment metricEnvironment) {
    // Compares by identity. The same environment returns the original.
    if (metricEnvironment == original.getMetricEnvironment()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        metricEnvironment,
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withXRefHandling(@NotNull final AcSettings original, @NotNull final EnumBitMask<XRefLoadFlags> xRefHandling) {
    // Compares by equals, so an equal mask returns the original.
    if (xRefHandling.equals(original.getXRefHandling())) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        xRefHandling,
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withFontLoader(@NotNull final AcSettings original, @NotNull final AcFontLoader newFontLoader) {
    // Compares by identity. The same loader returns the original.
    if (newFontLoader == original.getFontLoader()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        newFontLoader,
        original.getAutoRepairFlags(),
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withAutomaticRepairFlags(@NotNull final AcSettings original, @NotNull final EnumBitMask<RepairFlags> automaticRepairFlags) {
    // Compares by identity here, not equals. An equal but distinct mask yields a new instance.
    if (original.getAutoRepairFlags() == automaticRepairFlags) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        automaticRepairFlags,
        original.getImageCache()
    );
  }

  @NotNull
  public static AcSettings withImageCache(@NotNull final AcSettings original, @NotNull final ImageCache imageCache) {
    // Compares by identity. The same cache returns the original.
    if (imageCache == original.getImageCache()) {
      return original;
    }
    Map<String, Unicode.UnicodeMapper> mapping = new HashMap<>();
    original.addMappingsTo(mapping);
    return new DefaultAcSettings(
        original.getLocationOpener(),
        original.getBackgroundExecutor(),
        original.getDrawingLoadPriority(),
        original.getImagePreparePriority(),
        original.getFontLoadPriority(),
        original.getReadMode(),
        original.getDefaultCodePage(),
        original.getLocalFontSearchDirectories(),
        original.getRemoteFontSearchDirectories(),
        original.getFontCacheDirectory(),
        original.getDefaultFont(),
        original.getDefaultBigFont(),
        original.lookForShxAsTTF(),
        mapping,
        original.getDrawingBackReferenceType(),
        original.getMetricEnvironment(),
        original.getXRefHandling(),
        original.getFontLoader(),
        original.getAutoRepairFlags(),
        imageCache
    );
  }

  /**
   * Returns the default metric environment to use for the given {@code Locale}.
   *
   * @param locale the {@code Locale} to use
   * @return {@code MetricEnvironment.Imperial} if the country of the given locale is the US,
   *         otherwise {@code MetricEnvironment.Metric}
   */
  @NotNull
  public static MetricEnvironment getDefaultMetricEnvironment(@NotNull Locale locale) {
    // Only the country code is compared, so any locale with country "US" gets Imperial whatever
    // its language. Locales without a country get Metric.
    if (locale.getCountry().equals(Locale.US.getCountry())) {
      return MetricEnvironment.Imperial;
    }
    return MetricEnvironment.Metric;
  }

  /**
   * Returns the default metric environment to use for the default {@code Locale}.
   * (see {@code getDefaultMetricEnvironment(Locale)}).
   *
   * @return the metric environment for the default locale
   */
  @NotNull
  public static MetricEnvironment getDefaultMetricEnvironment() {
    // Reads the JVM default locale on each call. A changed default therefore affects instances
    // built afterwards.
    return getDefaultMetricEnvironment(Locale.getDefault());
  }

  @Override
  @NotNull
  public ObjectFactory getObjectFactory() {
    // Every instance shares the single DefaultObjectFactory.INSTANCE.
    return DefaultObjectFactory.INSTANCE;
  }
}
