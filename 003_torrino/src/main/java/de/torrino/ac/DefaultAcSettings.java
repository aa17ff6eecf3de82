package de.torrino.ac;

import de.torrino.ac.db.AcCodePage;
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
import de.torrino.util.concurrent.Priority;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.concurrent.PriorityThreadPoolExecutor;
import de.torrino.util.io.LocationOpener;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The class <code>DefaultAcSettings</code> is a
 * simple implementation of the interface {@link AcSettings}.
 */
public final class DefaultAcSettings implements AcSettings {

    /**
     * Must stay above the static blocks. addFontDirsFromEnv runs during class initialization, and
     * a field initialized further down would still be null there. The resulting
     * NullPointerException is caught and only logged, so the font directory properties would be
     * ignored.
     */
    private static final Pattern PATTERN_SEMICOLON = Pattern.compile(";");

    /** Key of the java system property to get the set of font directories, which will be searched for font files. */
    public static final java.lang.String LOCAL_FONT_DIRS_PROPERTY_KEY = "ac.local.fontdirs";
    /** Key of the java system property to get the set of remote font directories, which will be searched for font files. */
    public static final java.lang.String REMOTE_FONT_DIRS_PROPERTY_KEY = "ac.remote.fontdirs";

    /** Key of the java system property to get the configuration directory. */
    public static final java.lang.String CONFIG_DIR_PROPERTY_KEY = "ac.config.dir";
    /** Key of the java system property to get the default code page. */
    public static final java.lang.String DEFAULT_CODEPAGE_KEY = "ac.default.codepage";

    /** The sub directory of the user's home directory used as configuration directory */
    public static final java.lang.String CONFIGURATION_SUBDIR = ".caffviewer";

    public static final java.lang.String CONFIGURATION_DIRECTORY;

    static {
        java.lang.String configDir = null;
        try {
            // If the parameter is unset, the user's home directory is used. If it is set but
            // empty, there is no configuration directory.
            configDir = Utility.getStringParameter(CONFIG_DIR_PROPERTY_KEY, null);
            if (configDir == null) {
                try {
                    // Example: user.home "/home/user" gives "/home/user/.caffviewer" on a system
                    // using "/" as separator. A SecurityException leaves configDir null.
                    configDir = System.getProperty("user.home") + java.io.File.separator + CONFIGURATION_SUBDIR;
                } catch (java.lang.SecurityException ignore) {
                }
            } else if (configDir.isEmpty()) {
                // An empty value means no configuration directory. This also leaves the font cache
                // directory of both preset settings null.
                configDir = null;
            }
        } catch (java.lang.Throwable t) {
            // Any failure leaves the directory unset instead of aborting class initialization. An
            // abort would make the whole class unusable.
            configDir = null;
        }
        // Static initializers run in textual order. This block and the executor block must stay
        // above the DEFAULT_SETTINGS block, which reads CONFIGURATION_DIRECTORY and
        // DEFAULT_PRIORITY_EXECUTOR.
        CONFIGURATION_DIRECTORY = configDir;

    }

    /**
     * Max number of threads for execution parallelism, <br />
     * default: unlimited
     */
    private static final int MAX_THREADS = Utility.getIntParameter("exec.maxthreads", Integer.MAX_VALUE);

    /**
     * The ratio of waiting time to compute time, <br />
     * default: 0.1
     */
    private static final double WAIT_TO_COMPUTE_RATIO = Utility.getDoubleParameter("exec.wait.ratio", 0.1);

    /**
     * Target utilization ratio of the process's available CPUs, <br />
     * default: 95%
     */
    private static final double CPU_UTILIZATION_FACTOR = Utility.getDoubleParameter("exec.cpu.usage", 0.95);

    /**
     * the default priority thread pool executor
     */
    public static final PriorityExecutor DEFAULT_PRIORITY_EXECUTOR;
    static {
        // handle multi threading
        final int processors = Runtime.getRuntime().availableProcessors();
        // The pool size is processors × utilization × (1 + wait ratio), rounded. With the
        // defaults, 8 processors give 8 × 0.95 × 1.1 = 8.36, rounded to 8, and 16 processors give
        // 16.72, rounded to 17.
        int threadCount = (int) Math.round(
                processors
                    * CPU_UTILIZATION_FACTOR
                    * (1 + WAIT_TO_COMPUTE_RATIO)
        );
        // With the defaults even one processor gives round(1.045) = 1. Lower values only come from
        // small or negative exec.cpu.usage or exec.wait.ratio settings.
        if (threadCount < 1)
            threadCount = 1;
        // exec.maxthreads caps the computed count. With its default of Integer.MAX_VALUE, the
        // computed count is kept.
        threadCount = Math.min(MAX_THREADS, threadCount);
        // Core and maximum size are passed the same count. DiscardPolicy drops a rejected task
        // silently instead of throwing RejectedExecutionException, so the submitter gets no error
        // for such a task.
        DEFAULT_PRIORITY_EXECUTOR = new PriorityThreadPoolExecutor(
                threadCount, threadCount,
                0L, TimeUnit.MICROSECONDS,
                runnable -> {
                    // Make sure we don't get in trouble with contextClassLoader
                    final Thread thread = new Thread(runnable);
                    // Without this, each pool thread inherits the context class loader of
                    // whichever thread caused its creation. Code that loads classes or resources
                    // through the context loader would then behave differently depending on who
                    // submitted the first tasks.
                    thread.setContextClassLoader(Utility.getExtensionClassLoader());
                    // Pool threads must not keep the JVM running after the application has ended.
                    thread.setDaemon(true);
                    return thread;
                },
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }
    /**
     * Default global settings
     */
    public static final DefaultAcSettings DEFAULT_SETTINGS;
    /**
     * Global settings allowing write back
     */
    public static final DefaultAcSettings WRITE_BACK_SETTINGS;

    static {
        // Try to get default font search directories
        final java.util.List<java.lang.String> localFontDirs = new java.util.ArrayList<>();
        // Remote directories start from the minimal settings' list, but local ones start empty.
        // CAFF_VOLOVIEW_SHX_SETTINGS, in contrast, seeds both lists.
        final java.util.List<java.lang.String> remoteFontDirs = new java.util.ArrayList<>(MINIMAL_SETTINGS.getRemoteFontSearchDirectories());

        java.io.File fontCacheDirectory = null;

        // The properties are applied on top of the already seeded lists, so their "-" and "--"
        // prefixes act on those entries.
        addFontDirsFromEnv(LOCAL_FONT_DIRS_PROPERTY_KEY, localFontDirs);
        addFontDirsFromEnv(REMOTE_FONT_DIRS_PROPERTY_KEY, remoteFontDirs);

        try {
            // Font data is cached in a "fontcache" subdirectory of the configuration directory.
            // Without a configuration directory, no cache directory is set.
            fontCacheDirectory = CONFIGURATION_DIRECTORY != null ? new java.io.File(CONFIGURATION_DIRECTORY, "fontcache") : null;
        } catch (java.lang.Throwable ignore) {
            fontCacheDirectory = null;
        }
        // get default codepage
        AcCodePage defaultCP = de.torrino.ac.db.AcCodePage.CODEPAGE_ANSI_1252;

        try {
            // The value is resolved through AcHeader.getCodePage. A result of CODEPAGE_UNSET, or
            // any exception, keeps ANSI 1252.
            final java.lang.String codePage = Utility.getStringParameter(DEFAULT_CODEPAGE_KEY, null);

            if (codePage != null) {
                final AcCodePage acCodePage = de.torrino.ac.db.AcHeader.getCodePage(codePage);
                if (acCodePage != de.torrino.ac.db.AcCodePage.CODEPAGE_UNSET) {
                    defaultCP = acCodePage;
                }
            }
        } catch (java.lang.Throwable ignore) {
        }
        // For viewing, with the shared executor and the fallback fonts txt.shx and arial.ttf.
        DEFAULT_SETTINGS = new DefaultAcSettings(
                DEFAULT_PRIORITY_EXECUTOR,
                ReadMode.ReadForViewing,
                defaultCP,
                localFontDirs,
                remoteFontDirs,
                fontCacheDirectory,
                "txt.shx",
                "arial.ttf");

        // Identical to DEFAULT_SETTINGS except for ReadForWriting. The read modes differ, so
        // withReadMode builds a separate instance. The executor and other referenced objects are
        // shared, while the directory lists and the mapping are copied.
        WRITE_BACK_SETTINGS = DEFAULT_SETTINGS.getClone(ReadMode.ReadForWriting);
    }

    /**
     * Viewing settings that also search one fixed remote font directory and fall back to the ISO 1
     * code page.
     */
    public static final DefaultAcSettings CAFF_VOLOVIEW_SHX_SETTINGS;
    static {
        // Try to get default font search directories
        final java.util.List<java.lang.String> localFontDirs = new java.util.ArrayList<>(MINIMAL_SETTINGS.getLocalFontSearchDirectories());
        final java.util.List<java.lang.String> remoteFontDirs = new java.util.ArrayList<>(MINIMAL_SETTINGS.getRemoteFontSearchDirectories());

        java.io.File fontCacheDirectory = null;

        // Added before the property overrides run. A "-" prefix in the remote property therefore
        // removes exactly this entry, and "--" removes it together with the seeded ones.
        remoteFontDirs.add("https://viewer.example/dxfviewer/voloview/fonts/");

        addFontDirsFromEnv(LOCAL_FONT_DIRS_PROPERTY_KEY, localFontDirs);
        addFontDirsFromEnv(REMOTE_FONT_DIRS_PROPERTY_KEY, remoteFontDirs);

        try {
            fontCacheDirectory = CONFIGURATION_DIRECTORY != null ? new java.io.File(CONFIGURATION_DIRECTORY, "fontcache") : null;
        } catch (java.lang.Throwable ignore) {
            fontCacheDirectory = null;
        }
        // get default codepage
        AcCodePage defaultCP = AcCodePage.CODEPAGE_ISO_1;

        try {
            // Same resolution as for DEFAULT_SETTINGS, but here the fallback is ISO 1.
            final java.lang.String codePage = Utility.getStringParameter(DEFAULT_CODEPAGE_KEY, null);

            if (codePage != null) {
                final AcCodePage acCodePage = de.torrino.ac.db.AcHeader.getCodePage(codePage);
                if (acCodePage != de.torrino.ac.db.AcCodePage.CODEPAGE_UNSET) {
                    defaultCP = acCodePage;
                }
            }
        } catch (java.lang.Throwable ignore) {
        }
        // There is no executor argument, so the delegating constructor supplies
        // DEFAULT_PRIORITY_EXECUTOR.
        CAFF_VOLOVIEW_SHX_SETTINGS = new DefaultAcSettings(
                ReadMode.ReadForViewing,
                defaultCP,
                localFontDirs,
                remoteFontDirs,
                fontCacheDirectory,
                "txt.shx",
                "arial.ttf");
    }

    /**
     * Adds the font search directories from the given parameter (semicolon separated).
     * A leading {@code --} clears the list first, a leading {@code -} removes its last entry first.
     *
     * @param varName  the parameter name
     * @param dirPaths the list to add the directories to (must be modifiable)
     */
    private static void addFontDirsFromEnv(final java.lang.String varName, final java.util.List<java.lang.String> dirPaths) {
        // Example with the current list [a, b]: "-c;d" gives [a, c, d], "--c" gives [c], and "c"
        // gives [a, b, c]. Trailing semicolons add no entries, because Pattern.split drops
        // trailing empty strings.
        try {
            java.lang.String fontDirs = Utility.getStringParameter(varName, null);
            if (fontDirs != null) {
                // "--" has to be tested before "-", because every value starting with "--" also
                // starts with "-".
                if (fontDirs.startsWith("--")) {
                    dirPaths.clear();
                    fontDirs = fontDirs.substring(2);
                } else if (fontDirs.startsWith("-")) {
                    // A "-" prefix on an empty list removes nothing, and the rest of the value is
                    // still added.
                    if (!dirPaths.isEmpty()) {
                        dirPaths.remove(dirPaths.size() - 1);
                    }
                    fontDirs = fontDirs.substring(1);
                }
                dirPaths.addAll(Types.asList(PATTERN_SEMICOLON.split(fontDirs)));
            }
        } catch (java.lang.Throwable exc) {
            // Failures are only logged. The list keeps whatever state it had reached, and class
            // initialization continues.
            Utility.debug(exc);
        }
    }

    @NotNull
    private final ReadMode readMode;
    @NotNull
    private final AcCodePage defaultCodePage;
    @NotNull
    private final PriorityExecutor executor;
    @NotNull
    private final java.util.Collection<java.lang.String> localFontDirectoryUrls;
    @NotNull
    private final java.util.Collection<java.lang.String> remoteFontDirectoryUrls;
    /**
     * The (optional) directory for font data caching
     */
    @Nullable private final java.io.File fontCacheDirectory;
    /**
     * A mutable map, but it is written only during construction. The AcFontSettings constructors
     * add to it right after delegation; afterwards it is only read.
     */
    private final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigFontMapping = new java.util.HashMap<>();
    @NotNull
    private final java.lang.String defaultFont;
    @NotNull
    private final java.lang.String defaultBigFont;
    @NotNull
    private final LocationOpener locationOpener;
    @NotNull
    private final ReferenceType drawingBackReferenceType;
    @NotNull
    private final MetricEnvironment metricEnvironment;
    @NotNull
    private final Priority fontLoadPriority;
    @NotNull
    private final Priority imagePreparePriority;
    @NotNull
    private final Priority drawingLoadPriority;
    @NotNull
    private final EnumBitMask<XRefLoadFlags> xrefHandling;
    @NotNull
    private final AcFontLoader fontLoader;
    @NotNull
    private final EnumBitMask<RepairFlags> automaticRepairFlags;
    @NotNull
    private final ImageCache imageCache;

    /**
     * Constructs a new instance from the FontSettings
     *
     * @param readMode          the read mode
     * @param defaultCodePage   the default code page
     * @param fontSettings  the font settings
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @NotNull final AcFontSettings fontSettings) {
        this(readMode,
             defaultCodePage,
             fontSettings.getLocalFontSearchDirectories(),
             fontSettings.getRemoteFontSearchDirectories(),
             fontSettings.getFontCacheDirectory(),
             fontSettings.getDefaultFont(),
             fontSettings.getDefaultBigFont());
        // Runs after the delegated constructor has stored the default provider's mappings. On
        // equal keys the entries from fontSettings therefore win.
        fontSettings.addMappingsTo(bigFontMapping);
    }

    /**
     * Constructs a new instance from the FontSettings
     *
     * @param executor          the background executor
     * @param readMode          the read mode
     * @param defaultCodePage   the default code page
     * @param fontSettings  the font settings
     */
    public DefaultAcSettings(@NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @NotNull final AcFontSettings fontSettings) {
        this(executor,
             readMode,
             defaultCodePage,
             fontSettings.getLocalFontSearchDirectories(),
             fontSettings.getRemoteFontSearchDirectories(),
             fontSettings.getFontCacheDirectory(),
             fontSettings.getDefaultFont(),
             fontSettings.getDefaultBigFont());
        // Runs after delegation, so these entries override the default provider's on equal keys.
        fontSettings.addMappingsTo(bigFontMapping);
    }

    /**
     * Constructs a new instance from the FontSettings
     *
     * @param readMode               the read mode
     * @param defaultCodePage        the default code page
     * @param fontSettings       the font settings
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @NotNull final AcFontSettings fontSettings,
                             @NotNull final ReferenceType drawingBackReferenceType) {
        // Delegates to the executor variant, which adds the font settings' mappings itself, so no
        // second addMappingsTo call is needed here.
        this(DEFAULT_PRIORITY_EXECUTOR,
             readMode,
             defaultCodePage,
             fontSettings,
             drawingBackReferenceType);
    }

    /**
     * Constructs a new instance from the FontSettings
     *
     * @param executor               the background executor
     * @param readMode               the read mode
     * @param defaultCodePage        the default code page
     * @param fontSettings       the font settings
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     */
    public DefaultAcSettings(@NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @NotNull final AcFontSettings fontSettings,
                             @NotNull final ReferenceType drawingBackReferenceType) {
        this(executor,
             readMode,
             defaultCodePage,
             fontSettings.getLocalFontSearchDirectories(),
             fontSettings.getRemoteFontSearchDirectories(),
             fontSettings.getFontCacheDirectory(),
             fontSettings.getDefaultFont(),
             fontSettings.getDefaultBigFont(),
             null,
             drawingBackReferenceType);
        // Runs after delegation, so these entries override the default provider's on equal keys.
        fontSettings.addMappingsTo(bigFontMapping);
    }

    /**
     * Constructs a new instance from the FontSettings
     *
     * @param locationOpener the location opener
     * @param readMode       the read mode
     * @param defaultCodePage        the default code page
     * @param fontSettings the font settings
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @NotNull final AcFontSettings fontSettings) {
        // The five-argument constructor adds the mappings, so this one needs no addMappingsTo
        // call.
        this(locationOpener,
             DEFAULT_PRIORITY_EXECUTOR,
             readMode,
             defaultCodePage,
             fontSettings);
    }

    /**
     * Constructs a new instance from the FontSettings
     *
     * @param locationOpener the location opener
     * @param executor       the background executor
     * @param readMode       the read mode
     * @param defaultCodePage the default codepage
     * @param fontSettings the font settings
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @NotNull final AcFontSettings fontSettings) {
        this(locationOpener,
             executor,
             readMode,
             defaultCodePage,
             fontSettings.getLocalFontSearchDirectories(),
             fontSettings.getRemoteFontSearchDirectories(),
             fontSettings.getFontCacheDirectory(),
             fontSettings.getDefaultFont(),
             fontSettings.getDefaultBigFont());
        // Runs after delegation, so these entries override the default provider's on equal keys.
        fontSettings.addMappingsTo(bigFontMapping);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory) {
        // Falls back to txt.shx as the default font and arial.ttf as the default big font.
        this(
                readMode,
                defaultCodePage,
                localFontDirectories,
                remoteFontDirectories,
                fontCacheDirectory,
                "txt.shx",
                "arial.ttf");
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     * @param drawingBackReferenceType the drawing back reference type
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final ReferenceType drawingBackReferenceType) {
        this(
            DEFAULT_PRIORITY_EXECUTOR,
            readMode,
            defaultCodePage,
            localFontDirectories,
            remoteFontDirectories,
            fontCacheDirectory,
            drawingBackReferenceType);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param executor              the asynch (background) executor
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     * @param drawingBackReferenceType the drawing back reference type
     */
    public DefaultAcSettings(@NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final ReferenceType drawingBackReferenceType) {
        // A null mapping leaves only the default provider's entries.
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
            drawingBackReferenceType);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener        the location opener
     * @param readMode              the read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched on the internet
     * @param fontCacheDirectory    the directory font data caching
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory) {
        this(
            locationOpener,
            DEFAULT_PRIORITY_EXECUTOR,
            readMode,
            defaultCodePage,
            localFontDirectories,
            remoteFontDirectories,
            fontCacheDirectory);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener        the location opener
     * @param executor              the asynch (background) executor
     * @param readMode              the read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched on the internet
     * @param fontCacheDirectory    the directory font data caching
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory) {
        this(
            locationOpener,
            executor,
            readMode,
            defaultCodePage,
            localFontDirectories,
            remoteFontDirectories,
            fontCacheDirectory,
            "txt.shx",
            "arial.ttf");
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     * @param defaultFont           the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont       the name of the default big font file, that should be used, if no font file was found.
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont) {
        this(
                DEFAULT_PRIORITY_EXECUTOR,
                readMode,
                defaultCodePage,
                localFontDirectories,
                remoteFontDirectories,
                fontCacheDirectory,
                defaultFont,
                defaultTextFont);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param executor              the asynch (background) executor
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     * @param defaultFont           the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont       the name of the default big font file, that should be used, if no font file was found.
     */
    public DefaultAcSettings(@NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont) {
        this(
                executor,
                readMode,
                defaultCodePage,
                localFontDirectories,
                remoteFontDirectories,
                fontCacheDirectory,
                defaultFont,
                defaultTextFont,
                null);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener        the location opener
     * @param readMode              the read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched on the internet
     * @param fontCacheDirectory    the directory font data caching
     * @param defaultFont           the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont       the name of the default big font file, that should be used, if no font file was found.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont) {
        this(
                locationOpener,
                DEFAULT_PRIORITY_EXECUTOR,
                readMode,
                defaultCodePage,
                localFontDirectories,
                remoteFontDirectories,
                fontCacheDirectory,
                defaultFont,
                defaultTextFont);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener        the location opener
     * @param executor              the asynch (background) executor
     * @param readMode              the read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched on the internet
     * @param fontCacheDirectory    the directory font data caching
     * @param defaultFont           the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont       the name of the default big font file, that should be used, if no font file was found.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont) {
        this(
                locationOpener,
                executor,
                readMode,
                defaultCodePage,
                localFontDirectories,
                remoteFontDirectories,
                fontCacheDirectory,
                defaultFont,
                defaultTextFont,
                null);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     * @param defaultFont           the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont       the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping        a map of big font to unicode mapper.
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping) {
        this(DEFAULT_PRIORITY_EXECUTOR,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param executor              the asynch (background) executor
     * @param readMode              the business model read mode
     * @param defaultCodePage       the default code page
     * @param localFontDirectories  the font directories to be searched in the local file system
     * @param remoteFontDirectories the font directories to be searched remotely
     * @param fontCacheDirectory    the directory font data caching
     * @param defaultFont           the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont       the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping        a map of big font to unicode mapper.
     */
    public DefaultAcSettings(@NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping) {
        this(DEFAULT_LOCATION_OPENER,
             executor,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param executor               the asynch (background) executor
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     */
    public DefaultAcSettings(@NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType) {
        // The three priorities come from the default constants, not from the decrease-based
        // derivation. The metric environment follows the default locale at construction time.
        this(DEFAULT_LOCATION_OPENER,
             executor,
             DEFAULT_DRAWING_LOAD_PRIORITY,
             DEFAULT_IMAGE_PREPARE_PRIORITY,
             DEFAULT_FONT_LOAD_PRIORITY,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             drawingBackReferenceType,
             getDefaultMetricEnvironment());
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param readMode                 the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment        the metric environment.
     */
    public DefaultAcSettings(@NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment) {
        this(DEFAULT_LOCATION_OPENER,
            DEFAULT_PRIORITY_EXECUTOR,
            DEFAULT_DRAWING_LOAD_PRIORITY,
            DEFAULT_IMAGE_PREPARE_PRIORITY,
            DEFAULT_FONT_LOAD_PRIORITY,
            readMode,
            defaultCodePage,
            localFontDirectories,
            remoteFontDirectories,
            fontCacheDirectory,
            defaultFont,
            defaultTextFont,
            bigfontMapping,
            drawingBackReferenceType,
            metricEnvironment);
    }


    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping) {
        // Drawing back references default to ReferenceType.Hard.
        this(locationOpener,
            executor,
            DEFAULT_DRAWING_LOAD_PRIORITY,
            DEFAULT_IMAGE_PREPARE_PRIORITY,
            DEFAULT_FONT_LOAD_PRIORITY,
            readMode,
            defaultCodePage,
            localFontDirectories,
            remoteFontDirectories,
            fontCacheDirectory,
            defaultFont,
            defaultTextFont,
            bigfontMapping,
            ReferenceType.Hard,
            getDefaultMetricEnvironment());
    }


    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param metricEnvironment        the metric environment.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final MetricEnvironment metricEnvironment) {
        this(locationOpener,
             DEFAULT_PRIORITY_EXECUTOR,
             DEFAULT_DRAWING_LOAD_PRIORITY,
             DEFAULT_IMAGE_PREPARE_PRIORITY,
             DEFAULT_FONT_LOAD_PRIORITY,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             ReferenceType.Hard,
             metricEnvironment);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters.
     * The image prepare and font load priorities are derived by decreasing the drawing load priority.
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param drawingLoadPriority    the priority for the loading of a drawing.
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment        the metric environment.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final Priority drawingLoadPriority,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment) {
        // Image preparation is one decrease() below the drawing load priority, and font loading is
        // two.
        this(locationOpener,
             executor,
             drawingLoadPriority,
             drawingLoadPriority.decrease(),
             drawingLoadPriority.decrease().decrease(),
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             drawingBackReferenceType,
             metricEnvironment);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param drawingLoadPriority    the priority for the loading of a drawing.
     * @param imagePreparePriority   the priority for preparing an image.
     * @param fontLoadPriority       the priority for loading a font.
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment        the metric environment.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final Priority drawingLoadPriority,
                             @NotNull final Priority imagePreparePriority,
                             @NotNull final Priority fontLoadPriority,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment) {
        // From here on, each constructor in the chain adds one default: no x-ref flags, then
        // AcFontLoader.DEFAULT, then no repair flags, then the non-caching image cache.
        this(locationOpener,
             executor,
             drawingLoadPriority,
             imagePreparePriority,
             fontLoadPriority,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             drawingBackReferenceType,
             metricEnvironment,
             XRefLoadFlags.NONE
        );
    }


    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param drawingLoadPriority    the priority for the loading of a drawing.
     * @param imagePreparePriority   the priority for preparing an image.
     * @param fontLoadPriority       the priority for loading a font.
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment      the metric environment.
     * @param xRefHandling           the handling flags for x-refs.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final Priority drawingLoadPriority,
                             @NotNull final Priority imagePreparePriority,
                             @NotNull final Priority fontLoadPriority,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment,
                             @NotNull final EnumBitMask<XRefLoadFlags> xRefHandling) {
        this(locationOpener,
             executor,
             drawingLoadPriority,
             imagePreparePriority,
             fontLoadPriority,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             drawingBackReferenceType,
             metricEnvironment,
             xRefHandling,
             AcFontLoader.DEFAULT);
    }


    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param drawingLoadPriority    the priority for the loading of a drawing.
     * @param imagePreparePriority   the priority for preparing an image.
     * @param fontLoadPriority       the priority for loading a font.
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment      the metric environment.
     * @param xRefHandling           the handling flags for x-refs.
     * @param fontLoader             the font loader.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final Priority drawingLoadPriority,
                             @NotNull final Priority imagePreparePriority,
                             @NotNull final Priority fontLoadPriority,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment,
                             @NotNull final EnumBitMask<XRefLoadFlags> xRefHandling,
                             @NotNull final AcFontLoader fontLoader) {
        this(locationOpener,
             executor,
             drawingLoadPriority,
             imagePreparePriority,
             fontLoadPriority,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             drawingBackReferenceType,
             metricEnvironment,
             xRefHandling,
             fontLoader,
             RepairFlags.NONE);
    }


    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param drawingLoadPriority    the priority for the loading of a drawing.
     * @param imagePreparePriority   the priority for preparing an image.
     * @param fontLoadPriority       the priority for loading a font.
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment      the metric environment.
     * @param xRefHandling           the handling flags for x-refs.
     * @param fontLoader             the font loader.
     * @param automaticRepairFlags   the automatic repair flags.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final Priority drawingLoadPriority,
                             @NotNull final Priority imagePreparePriority,
                             @NotNull final Priority fontLoadPriority,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment,
                             @NotNull final EnumBitMask<XRefLoadFlags> xRefHandling,
                             @NotNull final AcFontLoader fontLoader,
                             @NotNull final EnumBitMask<RepairFlags> automaticRepairFlags) {
        this(locationOpener,
             executor,
             drawingLoadPriority,
             imagePreparePriority,
             fontLoadPriority,
             readMode,
             defaultCodePage,
             localFontDirectories,
             remoteFontDirectories,
             fontCacheDirectory,
             defaultFont,
             defaultTextFont,
             bigfontMapping,
             drawingBackReferenceType,
             metricEnvironment,
             xRefHandling,
             fontLoader,
             automaticRepairFlags,
             ImageCache.NON_CACHING);
    }

    /**
     * Creates a new DefaultAcSettings instance with the given parameters
     *
     * @param locationOpener         the location opener
     * @param executor               the asynch (background) executor
     * @param drawingLoadPriority    the priority for the loading of a drawing.
     * @param imagePreparePriority   the priority for preparing an image.
     * @param fontLoadPriority       the priority for loading a font.
     * @param readMode               the business model read mode
     * @param defaultCodePage        the default code page
     * @param localFontDirectories   the font directories to be searched in the local file system
     * @param remoteFontDirectories  the font directories to be searched remotely
     * @param fontCacheDirectory     the directory font data caching
     * @param defaultFont            the name of the default font file, that should be used, if no font file was found.
     * @param defaultTextFont        the name of the default big font file, that should be used, if no font file was found.
     * @param bigfontMapping         a map of big font to unicode mapper.
     * @param drawingBackReferenceType the type of reference for drawing back reference.
     * @param metricEnvironment      the metric environment.
     * @param xRefHandling           the handling flags for x-refs.
     * @param fontLoader             the font loader.
     * @param automaticRepairFlags   the automatic repair flags.
     * @param imageCache             the image cache.
     */
    public DefaultAcSettings(@NotNull final LocationOpener locationOpener,
                             @NotNull final PriorityExecutor executor,
                             @NotNull final Priority drawingLoadPriority,
                             @NotNull final Priority imagePreparePriority,
                             @NotNull final Priority fontLoadPriority,
                             @NotNull final ReadMode readMode,
                             @NotNull final AcCodePage defaultCodePage,
                             @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                             @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories,
                             @Nullable final java.io.File fontCacheDirectory,
                             @NotNull final java.lang.String defaultFont,
                             @NotNull final java.lang.String defaultTextFont,
                             @Nullable java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping,
                             @NotNull final ReferenceType drawingBackReferenceType,
                             @NotNull final MetricEnvironment metricEnvironment,
                             @NotNull final EnumBitMask<XRefLoadFlags> xRefHandling,
                             @NotNull final AcFontLoader fontLoader,
                             @NotNull final EnumBitMask<RepairFlags> automaticRepairFlags,
                             @NotNull final ImageCache imageCache) {
        // Only readMode and defaultCodePage are checked. The other @NotNull arguments are stored
        // as given.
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
        // Copied so that later changes to the caller's collection do not reach this instance. A
        // null collection becomes an empty, unmodifiable list.
        if (localFontDirectories != null)
            this.localFontDirectoryUrls = new java.util.ArrayList<>(localFontDirectories);
        else
            this.localFontDirectoryUrls = java.util.Collections.emptyList();
        if (remoteFontDirectories != null)
            this.remoteFontDirectoryUrls = new java.util.ArrayList<>(remoteFontDirectories);
        else
            this.remoteFontDirectoryUrls = java.util.Collections.emptyList();
        this.fontCacheDirectory = fontCacheDirectory;
        this.defaultFont = defaultFont;
        this.defaultBigFont = defaultTextFont;
        // The default provider's mappings go in first, so entries from bigfontMapping replace them
        // on equal keys. Only entries are copied, so the caller's map is never shared with this
        // instance.
        DEFAULT_PROVIDER.addMappingsTo(this.bigFontMapping);
        if (bigfontMapping != null) {
            this.bigFontMapping.putAll(bigfontMapping);
        }
        this.drawingBackReferenceType = drawingBackReferenceType;
        this.metricEnvironment = metricEnvironment;
        this.xrefHandling = xRefHandling;
        this.fontLoader = fontLoader;
        this.automaticRepairFlags = automaticRepairFlags;
        this.imageCache = imageCache;
    }

    /**
     * The getClone methods delegate to the matching with method, so they return this when nothing
     * changes.
     */
    @NotNull
    public DefaultAcSettings getClone(@NotNull final PriorityExecutor executor) {
        return withExecutor(executor);
    }

    @NotNull
    public DefaultAcSettings getClone(@NotNull final ReadMode readMode) {
        return withReadMode(readMode);
    }

    /**
     * Declared as AcSettings because withLocationOpener returns that type.
     */
    @NotNull
    public AcSettings getClone(@NotNull final LocationOpener locationOpener) {
        return withLocationOpener(locationOpener);
    }

    @NotNull
    public DefaultAcSettings getClone(@NotNull final ReferenceType referenceType) {
        return withReferenceType(referenceType);
    }

    @NotNull
    public DefaultAcSettings getClone(@NotNull final AcCodePage codePage) {
        return withCodePage(codePage);
    }

    @NotNull
    @Override
    public ReadMode getReadMode() {
        return readMode;
    }

    @NotNull
    @Override
    public AcCodePage getDefaultCodePage() {
        return defaultCodePage;
    }

    @NotNull
    @Override
    public java.util.Collection<java.lang.String> getLocalFontSearchDirectories() {
        // When present, the internal font directory is put in front, so it is searched before the
        // configured local directories. In that case a new list is returned; otherwise the result
        // is an unmodifiable view of the stored list.
        final java.lang.String internalFontDirectory = MINIMAL_SETTINGS.getInternalFontDirectory();
        if (internalFontDirectory != null){
            final java.util.Collection<java.lang.String> dirs = new java.util.ArrayList<>(localFontDirectoryUrls.size() + 1);
            dirs.add(internalFontDirectory);
            dirs.addAll(localFontDirectoryUrls);
            return dirs;
        }
        return java.util.Collections.unmodifiableCollection(localFontDirectoryUrls);
    }

    @NotNull
    @Override
    public java.util.Collection<java.lang.String> getRemoteFontSearchDirectories() {
        return java.util.Collections.unmodifiableCollection(remoteFontDirectoryUrls);
    }

    @Nullable
    @Override
    public java.io.File getFontCacheDirectory() {
        // Each call returns a new File with the same path, so callers never receive the stored
        // instance.
        return fontCacheDirectory != null ? new java.io.File(fontCacheDirectory.getPath()) : null;
    }

    /**
     * This implementation always enables both TTF lookup and the local SHX search.
     */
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
        // Not configurable here; the value follows MINIMAL_SETTINGS.
        return MINIMAL_SETTINGS.lookForShxAsTTF();
    }


    @Nullable
    @Override
    public java.lang.String getSubstituteFont(@NotNull final java.lang.String originalFontName) {
        // This implementation never substitutes a font.
        return null;
    }

    @NotNull
    @Override
    public java.lang.String getDefaultFont() {
        return defaultFont;
    }

    @NotNull
    @Override
    public java.lang.String getDefaultBigFont() {
        return defaultBigFont;
    }

    @NotNull
    @Override
    public PriorityExecutor getBackgroundExecutor() {
        return executor;
    }

    @NotNull
    @Override
    public LocationOpener getLocationOpener() {
        return locationOpener;
    }

    @Nullable
    @Override
    public Unicode.UnicodeMapper getMapperForShxFont(@NotNull java.lang.String shxFontFileName) {
        // The key is the canonized file name, not the name as given. Entries stored under any
        // other form of the name are not found here.
        return bigFontMapping.get(DEFAULT_PROVIDER.getCanonizedName(shxFontFileName));
    }

    @Override
    public void addMappingsTo(@NotNull java.util.Map<java.lang.String, Unicode.UnicodeMapper> map) {
        // Entries already in the target map under the same keys are overwritten.
        map.putAll(bigFontMapping);
    }

    @NotNull
    @Override
    public ReferenceType getDrawingBackReferenceType() {
        return drawingBackReferenceType;
    }

    @Override
    @NotNull
    public MetricEnvironment getMetricEnvironment() {
        return metricEnvironment;
    }

    @NotNull
    @Override
    public EnumBitMask<XRefLoadFlags> getXRefHandling() {
        return xrefHandling;
    }

    @NotNull
    @Override
    public Priority getDrawingLoadPriority() {
        return drawingLoadPriority;
    }

    @NotNull
    @Override
    public Priority getImagePreparePriority() {
        return imagePreparePriority;
    }

    @NotNull
    @Override
    public Priority getFontLoadPriority() {
        return fontLoadPriority;
    }

    @NotNull
    @Override
    public AcFontLoader getFontLoader() {
        return fontLoader;
    }

    @NotNull
    @Override
    public EnumBitMask<RepairFlags> getAutoRepairFlags() {
        return automaticRepairFlags;
    }

    @NotNull
    @Override
    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Gets a copy of this instance with the given executor
     *
     * @param executor the new executor
     * @return a copy of this instance with the given executor
     */
    @NotNull
    public DefaultAcSettings withExecutor(@NotNull final PriorityExecutor executor) {
        // Compared by identity. The copy gets its own directory lists and big font mapping, so it
        // shares no mutable state of this class with this instance.
        if (executor != this.executor) {
            return new DefaultAcSettings(
                    getLocationOpener(),
                    executor,
                    getDrawingLoadPriority(),
                    getImagePreparePriority(),
                    getFontLoadPriority(),
                    getReadMode(),
                    getDefaultCodePage(),
                    getLocalFontSearchDirectories(),
                    getRemoteFontSearchDirectories(),
                    getFontCacheDirectory(),
                    getDefaultFont(),
                    getDefaultBigFont(),
                    bigFontMapping,
                    getDrawingBackReferenceType(),
                    getMetricEnvironment(),
                    getXRefHandling(),
                    getFontLoader(),
                    getAutoRepairFlags(),
                    getImageCache());
        }
        return this;
    }

    /**
     * Gets a copy of this instance with the given readMode
     *
     * @param readMode the new read mode
     * @return a copy of this instance with the given readMode
     */
    @NotNull
    @Override
    public DefaultAcSettings withReadMode(@NotNull final ReadMode readMode) {
        // Compared by identity. A different mode yields a copy; the same mode returns this.
        if (readMode != this.readMode) {
            return new DefaultAcSettings(
                    getLocationOpener(),
                    getBackgroundExecutor(),
                    getDrawingLoadPriority(),
                    getImagePreparePriority(),
                    getFontLoadPriority(),
                    readMode,
                    getDefaultCodePage(),
                    getLocalFontSearchDirectories(),
                    getRemoteFontSearchDirectories(),
                    getFontCacheDirectory(),
                    getDefaultFont(),
                    getDefaultBigFont(),
                    bigFontMapping,
                    drawingBackReferenceType,
                    getMetricEnvironment(),
                    getXRefHandling(),
                    getFontLoader(),
                    getAutoRepairFlags(),
                    getImageCache());
        }
        return this;
    }

    /**
     * Gets a copy of this instance with the given LocationOpener
     *
     * @param locationOpener the new LocationOpener
     * @return a copy of this instance with the given LocationOpener
     */
    @NotNull
    @Override
    public AcSettings withLocationOpener(@NotNull final LocationOpener locationOpener) {
        if (locationOpener != this.locationOpener) {
            return new DefaultAcSettings(
                    locationOpener,
                    getBackgroundExecutor(),
                    getDrawingLoadPriority(),
                    getImagePreparePriority(),
                    getFontLoadPriority(),
                    getReadMode(),
                    getDefaultCodePage(),
                    getLocalFontSearchDirectories(),
                    getRemoteFontSearchDirectories(),
                    getFontCacheDirectory(),
                    getDefaultFont(),
                    getDefaultBigFont(),
                    bigFontMapping,
                    drawingBackReferenceType,
                    getMetricEnvironment(),
                    getXRefHandling(),
                    getFontLoader(),
                    getAutoRepairFlags(),
                    getImageCache());
        }
        return this;
    }

    /**
     * Gets a copy of this instance with the given drawingBackReferenceType
     *
     * @param drawingBackReferenceType the new reference type
     * @return a copy of this instance with the given drawingBackReferenceType
     */
    @NotNull
    public DefaultAcSettings withReferenceType(@NotNull final ReferenceType drawingBackReferenceType) {
        if (drawingBackReferenceType != this.drawingBackReferenceType) {
            return new DefaultAcSettings(
                    getLocationOpener(),
                    getBackgroundExecutor(),
                    getDrawingLoadPriority(),
                    getImagePreparePriority(),
                    getFontLoadPriority(),
                    getReadMode(),
                    getDefaultCodePage(),
                    getLocalFontSearchDirectories(),
                    getRemoteFontSearchDirectories(),
                    getFontCacheDirectory(),
                    getDefaultFont(),
                    getDefaultBigFont(),
                    bigFontMapping,
                    drawingBackReferenceType,
                    getMetricEnvironment(),
                    getXRefHandling(),
                    getFontLoader(),
                    getAutoRepairFlags(),
                    getImageCache());
        }
        return this;
    }

    /**
     * Gets a copy of this instance with the given xRefHandling
     *
     * @param xRefHandling the new xref handling
     * @return a copy of this instance with the given xRefHandling
     */
    @NotNull
    @Override
    public DefaultAcSettings withXRefHandling(@NotNull final EnumBitMask<XRefLoadFlags> xRefHandling) {
        // Masks are compared with equals, so an equal mask built separately still returns this.
        if (xRefHandling.equals(this.xrefHandling)) {
            return this;
        }
        return new DefaultAcSettings(
                getLocationOpener(),
                getBackgroundExecutor(),
                getDrawingLoadPriority(),
                getImagePreparePriority(),
                getFontLoadPriority(),
                getReadMode(),
                getDefaultCodePage(),
                getLocalFontSearchDirectories(),
                getRemoteFontSearchDirectories(),
                getFontCacheDirectory(),
                getDefaultFont(),
                getDefaultBigFont(),
                bigFontMapping,
                getDrawingBackReferenceType(),
                getMetricEnvironment(),
                xRefHandling,
                getFontLoader(),
                getAutoRepairFlags(),
                getImageCache());
    }

    /**
     * Gets a copy of this instance with the given codePage
     *
     * @param defaultCodePage the new codepage
     * @return a copy of this instance with the given codePage
     */
    @NotNull
    public DefaultAcSettings withCodePage(@NotNull final AcCodePage defaultCodePage) {
        // Code pages are compared with equals. An equal code page returns this.
        if (!defaultCodePage.equals(this.defaultCodePage)) {
            return new DefaultAcSettings(
                    getLocationOpener(),
                    getBackgroundExecutor(),
                    getDrawingLoadPriority(),
                    getImagePreparePriority(),
                    getFontLoadPriority(),
                    getReadMode(),
                    defaultCodePage,
                    getLocalFontSearchDirectories(),
                    getRemoteFontSearchDirectories(),
                    getFontCacheDirectory(),
                    getDefaultFont(),
                    getDefaultBigFont(),
                    bigFontMapping,
                    getDrawingBackReferenceType(),
                    getMetricEnvironment(),
                    getXRefHandling(),
                    getFontLoader(),
                    getAutoRepairFlags(),
                    getImageCache());
        }
        return this;
    }

    /**
     * Returns the argument only when all three priorities are already Lowest. Otherwise decrease()
     * is called on all three, including any that is already Lowest.
     */
    @NotNull
    public static AcSettings withDecreasedPriorities(@NotNull final AcSettings settings) {
        if ((settings.getDrawingLoadPriority() == Priority.Lowest)
                && (settings.getImagePreparePriority() == Priority.Lowest)
                && (settings.getFontLoadPriority() == Priority.Lowest)) {
            return settings;
        }
        // AcSettings exposes its big font mappings only through addMappingsTo, so they are
        // collected into a fresh map. The result of every static with method that makes a copy is
        // a DefaultAcSettings, whatever the class of the argument.
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority().decrease(),
                settings.getImagePreparePriority().decrease(),
                settings.getFontLoadPriority().decrease(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache());
    }

    @NotNull
    public static AcSettings withIncreasedPriorities(@NotNull final AcSettings settings) {
        // Mirrors withDecreasedPriorities: the argument is returned only when all three priorities
        // are already Highest, and otherwise increase() is called on all three.
        if ((settings.getFontLoadPriority() == Priority.Highest)
                && (settings.getImagePreparePriority() == Priority.Highest)
                && (settings.getDrawingLoadPriority() == Priority.Highest)) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority().increase(),
                settings.getImagePreparePriority().increase(),
                settings.getFontLoadPriority().increase(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache());
    }

    public static AcSettings withLocationOpener(@NotNull final AcSettings settings,
                                                @NotNull final LocationOpener locationOpener) {
        if (locationOpener == settings.getLocationOpener()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                locationOpener,
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache());
    }

    public static AcSettings withBackgroundExecutor(@NotNull final AcSettings settings,
                                                    @NotNull final PriorityExecutor executor) {
        if (executor == settings.getBackgroundExecutor()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            executor,
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
            settings.getDefaultCodePage(),
            settings.getLocalFontSearchDirectories(),
            settings.getRemoteFontSearchDirectories(),
            settings.getFontCacheDirectory(),
            settings.getDefaultFont(),
            settings.getDefaultBigFont(),
                bigfontMapping,
            settings.getDrawingBackReferenceType(),
            settings.getMetricEnvironment(),
            settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
            settings.getImageCache()
            );
    }

    /**
     * Returns the argument only when all three priorities are identical to the current ones. A
     * change in any one of them yields a copy.
     */
    @NotNull
    public static AcSettings withPriorities(@NotNull final AcSettings settings,
                                                    @NotNull final Priority drawingLoadPriority,
                                                    @NotNull final Priority imagePreparePriority,
                                                    @NotNull final Priority fontLoadPriority) {
        if ((drawingLoadPriority == settings.getDrawingLoadPriority())
                && (imagePreparePriority == settings.getImagePreparePriority())
                && (fontLoadPriority == settings.getFontLoadPriority())) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                drawingLoadPriority,
                imagePreparePriority,
                fontLoadPriority,
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache());
    }

    @NotNull
    public static AcSettings withReadMode(@NotNull final AcSettings settings, @NotNull final ReadMode readMode) {
        if (readMode == settings.getReadMode()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
            readMode,
            settings.getDefaultCodePage(),
            settings.getLocalFontSearchDirectories(),
            settings.getRemoteFontSearchDirectories(),
            settings.getFontCacheDirectory(),
            settings.getDefaultFont(),
            settings.getDefaultBigFont(),
                bigfontMapping,
            settings.getDrawingBackReferenceType(),
            settings.getMetricEnvironment(),
            settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
            settings.getImageCache()
            );
    }

    @NotNull
    public static AcSettings withDefaultCodePage(@NotNull final AcSettings settings, @NotNull final AcCodePage codePage) {
        if (codePage == settings.getDefaultCodePage()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                codePage,
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
        );
    }

    /**
     * There is no shortcut, so a new instance is always built. A null collection becomes an empty
     * list; it does not keep the current directories.
     */
    @NotNull
    public static AcSettings withFontSearchDirectories(@NotNull final AcSettings settings,
                                                       @Nullable final java.util.Collection<java.lang.String> localFontDirectories,
                                                       @Nullable final java.util.Collection<java.lang.String> remoteFontDirectories) {
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
            settings.getReadMode(),
            settings.getDefaultCodePage(),
            localFontDirectories,
            remoteFontDirectories,
            settings.getFontCacheDirectory(),
            settings.getDefaultFont(),
            settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
            );
    }

    @NotNull
    public static AcSettings withFontCacheDirectory(@NotNull final AcSettings settings,
                                                    @Nullable final java.io.File fontCacheDirectory) {
        // Null-aware comparison: two nulls, or equal File objects, return the argument.
        if ((fontCacheDirectory == null)
            ?  (settings.getFontCacheDirectory() == null)
            : fontCacheDirectory.equals(settings.getFontCacheDirectory())) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
            settings.getReadMode(),
            settings.getDefaultCodePage(),
            settings.getLocalFontSearchDirectories(),
            settings.getRemoteFontSearchDirectories(),
            fontCacheDirectory,
            settings.getDefaultFont(),
            settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
            );
    }

    @NotNull
    public static AcSettings withDefaultFonts(@NotNull final AcSettings settings,
                                              @NotNull final java.lang.String defaultFont,
                                              @NotNull final java.lang.String defaultBigFont) {
        // The argument is returned only when both names match by equals.
        if (defaultFont.equals(settings.getDefaultFont())
            && defaultBigFont.equals(settings.getDefaultBigFont())) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
            settings.getReadMode(),
            settings.getDefaultCodePage(),
            settings.getLocalFontSearchDirectories(),
            settings.getRemoteFontSearchDirectories(),
            settings.getFontCacheDirectory(),
            defaultFont,
            defaultBigFont,
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
            );
    }

    @NotNull
    public static AcSettings withBigFontMapping(@NotNull final AcSettings settings,
                                                @NotNull final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping) {
        // Replaces rather than extends the mappings. The argument's existing mappings are not
        // carried over, so the copy holds only the default provider's entries and the given map.
        // Always builds a new instance.
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
            settings.getReadMode(),
            settings.getDefaultCodePage(),
            settings.getLocalFontSearchDirectories(),
            settings.getRemoteFontSearchDirectories(),
            settings.getFontCacheDirectory(),
            settings.getDefaultFont(),
            settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
            );
    }

    @NotNull
    public static AcSettings withAdditionalBigFontMapping(@NotNull final AcSettings settings,
                                                          @NotNull final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping) {
        // The given map goes in first and the existing mappings are added over it. On an equal key
        // the existing mapping wins and the additional one is dropped. The caller's map is copied,
        // not modified.
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> newBigfontMapping = new java.util.HashMap<>(bigfontMapping);
        settings.addMappingsTo(newBigfontMapping);
        return new DefaultAcSettings(
            settings.getLocationOpener(),
            settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
            settings.getReadMode(),
            settings.getDefaultCodePage(),
            settings.getLocalFontSearchDirectories(),
            settings.getRemoteFontSearchDirectories(),
            settings.getFontCacheDirectory(),
            settings.getDefaultFont(),
            settings.getDefaultBigFont(),
                newBigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
            );
    }
    @NotNull
    public static AcSettings withDrawingBackReferenceType(@NotNull final AcSettings settings,
                                                          @NotNull final ReferenceType drawingBackReferenceType) {
        if (drawingBackReferenceType == settings.getDrawingBackReferenceType()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                drawingBackReferenceType,
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
        );
    }

    @NotNull
    public static AcSettings withMetricEnvironment(@NotNull final AcSettings settings,
                                                   @NotNull final MetricEnvironment metricEnvironment) {
        if (metricEnvironment == settings.getMetricEnvironment()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                metricEnvironment,
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
        );
    }

    @NotNull
    public static AcSettings withXRefHandling(@NotNull final AcSettings settings,
                                              @NotNull final EnumBitMask<XRefLoadFlags> xrefHandling) {
        if (xrefHandling.equals(settings.getXRefHandling())) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                xrefHandling,
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                settings.getImageCache()
        );
    }

    @NotNull
    public static AcSettings withFontLoader(@NotNull final AcSettings settings,
                                            @NotNull final AcFontLoader fontLoader) {
        if (fontLoader == settings.getFontLoader()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                fontLoader,
                settings.getAutoRepairFlags(),
                settings.getImageCache()
        );
    }

    @NotNull
    public static AcSettings withAutomaticRepairFlags(@NotNull final AcSettings settings,
                                                      @NotNull final EnumBitMask<RepairFlags> automaticRepairFlags) {
        if (settings.getAutoRepairFlags() == automaticRepairFlags) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                automaticRepairFlags,
                settings.getImageCache()
        );
    }

    @NotNull
    public static AcSettings withImageCache(@NotNull final AcSettings settings,
                                            @NotNull final ImageCache imageCache) {
        if (imageCache == settings.getImageCache()) {
            return settings;
        }
        final java.util.Map<java.lang.String, Unicode.UnicodeMapper> bigfontMapping = new java.util.HashMap<>();
        settings.addMappingsTo(bigfontMapping);
        return new DefaultAcSettings(
                settings.getLocationOpener(),
                settings.getBackgroundExecutor(),
                settings.getDrawingLoadPriority(),
                settings.getImagePreparePriority(),
                settings.getFontLoadPriority(),
                settings.getReadMode(),
                settings.getDefaultCodePage(),
                settings.getLocalFontSearchDirectories(),
                settings.getRemoteFontSearchDirectories(),
                settings.getFontCacheDirectory(),
                settings.getDefaultFont(),
                settings.getDefaultBigFont(),
                bigfontMapping,
                settings.getDrawingBackReferenceType(),
                settings.getMetricEnvironment(),
                settings.getXRefHandling(),
                settings.getFontLoader(),
                settings.getAutoRepairFlags(),
                imageCache
        );
    }

    @NotNull
    public static MetricEnvironment getDefaultMetricEnvironment(@NotNull final java.util.Locale locale) {
        // Only a locale whose country equals that of Locale.US gets Imperial. en_GB, or a locale
        // without a country such as plain English, gets Metric.
        if (locale.getCountry().equals(java.util.Locale.US.getCountry())) {
            return MetricEnvironment.Imperial;
        }
        return MetricEnvironment.Metric;
    }

    @NotNull
    public static MetricEnvironment getDefaultMetricEnvironment() {
        // Reads the JVM default locale on every call. A later Locale.setDefault changes the result
        // for instances created afterwards.
        return getDefaultMetricEnvironment(java.util.Locale.getDefault());
    }

    @NotNull
    @Override
    public ObjectFactory getObjectFactory() {
        // Every instance returns the same shared factory.
        return DefaultObjectFactory.INSTANCE;
    }


}
