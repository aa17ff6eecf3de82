/*
 * Builds immutable load settings for drawings: read mode, code page, font search paths and
 * fallbacks, font cache directory, task executor and priorities, and several policy objects.
 * Static initialisation reads the system settings once and sizes one shared executor from the
 * processor count. It then creates three shared instances: defaultOptions for viewing,
 * writeOptions as a copy of it for writing, and remoteOptions with an extra remote font location
 * and another default code page. The public constructors each fill in one default and pass on to
 * the next, ending in the full constructor, which validates and copies. copyWithReadMode and the
 * static with methods make changed copies, and return the input itself when the new value is the
 * same reference.
 */
package de.torrino.autocad;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.ac.database.CodePage;
import de.torrino.ac.database.PropertyProvider;
import de.torrino.ac.database.ObjectFactoryRegistry;
import de.torrino.ac.fonts.FontFormat;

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

import unnamed.Collections2;
import unnamed.EnumFlags;
import unnamed.PriorityTaskExecutor;
import unnamed.ReferenceStrength;
import unnamed.ResourceFactory;
import unnamed.Settings;
import unnamed.TaskPriority;
import unnamed.TaskScheduler;

/**
 * Default load options.
 * <p>
 * The value can be overridden by system properties:
 * <table border="1">
 * <tr><th>System property</th><th>Function</th><th>Default</th></tr>
 * <tr><td>{@code ac.config.dir}</td><td>Configuration directory.</td><td>Subdirectory of the user home directory</td></tr>
 * <tr><td>{@code exec.maxthreads}</td><td>Maximum number of threads in the thread pool.</td><td>unlimited</td></tr>
 * <tr><td>{@code exec.wait.ratio}</td><td>Ratio of time a thread is assumed to wait.</td><td>0.1</td></tr>
 * <tr><td>{@code exec.cpu.usage}</td><td>Fraction of the available processors to use.</td><td>0.95</td></tr>
 * </table>
 */
public final class DefaultOptions implements LoadContext {
    /**
     * Pattern which matches the separators used in settings
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile(";");

    /**
     * The default configuration directory, or {@code null} if there is none.
     */
    public static final String configDir;

    static {
        // Resolution order is the ac.config.dir setting if present, otherwise a .dwgtool directory
        // under user.home; an empty setting yields null, and that later leaves the font cache
        // directory null too.
        String dir = null;
        try {
            dir = Settings.getString("ac.config.dir", null);
            if (dir == null) {
                try {
                    // A SecurityException here keeps dir null, so the class still initialises,
                    // just without a configuration directory.
                    dir = System.getProperty("user.home") + File.separator + ".dwgtool";
                } catch (SecurityException ignored) {
                    // No access to user.home, we just continue here
                }
            }
            else if (dir.isEmpty()) {
                dir = null;
            }
        } catch (Throwable ignored) {
        }
        // Assigned once, after the try, so any Throwable raised during the lookup still leaves
        // configDir set, to null when nothing was found.
        configDir = dir;
    }

    /**
     * The maximum number of threads in the executor.
     */
    private static final int maxThreads = Settings.getInt("exec.maxthreads", Integer.MAX_VALUE);

    /**
     * The ratio of time a thread is assumed to be waiting.
     */
    private static final double waitRatio = Settings.getDouble("exec.wait.ratio", 0.1);

    /**
     * The fraction of the available processors to use.
     */
    private static final double cpuUsage = Settings.getDouble("exec.cpu.usage", 0.95d);

    /**
     * The default options for opening models.
     */
    public static final DefaultOptions defaultOptions;

    /**
     * The default options for saving models.
     */
    public static final DefaultOptions writeOptions;

    /**
     * The default options used for reading remote models. These include an additional remote font directory
     * and use a different default code page.
     */
    public static final DefaultOptions remoteOptions;

    /**
     * The default executor.
     */
    public static final TaskScheduler executor;

    /**
     * Edits fontDirs in place from the setting named by key, a semicolon-separated list. A leading
     * "--" first clears the list, a single leading "-" first drops its last entry, and any other
     * value is appended. With [a, b], for example, "-c;d" gives [a, c, d] and "--c" gives [c]. A
     * missing setting leaves the list as it was, and any Throwable is logged and swallowed.
     */
    private static void loadFontDirs(String key, List<String> fontDirs) {
        try {
            String spec = Settings.getString(key, null);
            if (spec != null) {
                // The "--" test has to come before the "-" test, because every value starting with
                // "--" also starts with "-".
                if (spec.startsWith("--")) {
                    fontDirs.clear();
                    spec = spec.substring(2);
                }
                else if (spec.startsWith("-")) {
                    if (!fontDirs.isEmpty())
                        fontDirs.remove(fontDirs.size() - 1);
                    spec = spec.substring(1);
                }
                fontDirs.addAll(Collections2.asList(SEPARATOR_PATTERN.split(spec)));
            }
        } catch (Throwable ex) {
            Settings.logError(ex);
        }
    }

    static {
        // The thread count is processors × cpuUsage × (1 + waitRatio), rounded; with the defaults
        // on 8 processors that is 8 × 0.95 × 1.1 = 8.36, so 8. This block works only because
        // maxThreads, waitRatio and cpuUsage are initialised above it; a static field declared
        // below would still read as 0 here.
        final int defaultThreadCount = (int) Math.round(Runtime.getRuntime().availableProcessors() *
                        cpuUsage * (1 + waitRatio));
        // Rounding can give 0, for example 1 processor with exec.cpu.usage 0.4 gives 1 × 0.4 × 1.1
        // = 0.44, so at least one thread is kept.
        final int corePoolSize = Math.max(1, defaultThreadCount);

        // exec.maxthreads caps the count; at its default of Integer.MAX_VALUE the cap changes
        // nothing.
        final int finalPoolSize = Math.min(maxThreads, corePoolSize);

        // Core and maximum pool size are the same fixed count, with zero keep-alive.
        // ThreadPoolExecutor.DiscardPolicy is the standard handler that drops rejected tasks
        // silently. executor must be assigned before remoteOptions is built, because the
        // eight-argument constructor reads this static field.
        executor = new PriorityTaskExecutor(finalPoolSize, finalPoolSize, 0L,
                TimeUnit.MICROSECONDS,
                new ContextThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());

        // Both lists start from defaultLoadListener, local ones from its search paths and remote
        // ones from its fallback names.
        List<String> fontDirsLocal = new ArrayList<String>(defaultLoadListener.getSearchPaths());
        List<String> fontDirsRemote = new ArrayList<String>(defaultLoadListener.getFallbackNames());
        File newCacheDir = null;
        // The settings are applied after the lists are seeded, so they can clear or trim the
        // listener's entries as well as add to them.
        loadFontDirs("ac.local.fontdirs", fontDirsLocal);
        loadFontDirs("ac.remote.fontdirs", fontDirsRemote);
        try {
            // The font cache is the fontcache subdirectory of configDir, or null when there is no
            // configuration directory.
            newCacheDir = configDir != null ? new File(configDir, "fontcache") : null;
        } catch (Throwable ignored) { }

        // Falls back to CodePage.DEFAULT when the setting is missing, maps to CodePage.UNDEFINED, or
        // lookup throws.
        CodePage newCodePage = CodePage.DEFAULT;
        try {
            String codePageName = Settings.getString("ac.default.codepage", null);
            if (codePageName != null) {
                CodePage p = CodePage.fromName(codePageName, CodePage.UNDEFINED);
                if (p != CodePage.UNDEFINED)
                    newCodePage = p;
            }
        } catch (Throwable ignored) { }
        // The executor is passed explicitly here; the null font map means only defaultRegistry's
        // fonts end up in this instance's font map.
        defaultOptions = new DefaultOptions(
                executor,
                ReadMode.ReadForViewing,
                newCodePage,
                fontDirsLocal,
                fontDirsRemote,
                newCacheDir,
                "txt.shx",
                "arial.ttf",
                null); // No additional fonts

        // ReadForWriting differs from ReadForViewing, so withReadMode builds a new instance that
        // takes every other setting from defaultOptions.
        writeOptions = defaultOptions.withReadMode(ReadMode.ReadForWriting);

        // Remote options
        List<String> fontDirsLocal2 = new ArrayList<String>(defaultLoadListener.getSearchPaths());
        List<String> fontDirsRemote2 = new ArrayList<String>(defaultLoadListener.getFallbackNames());
        File newCacheDir2 = null;
        // The remote URL is added before the settings are applied. So an ac.remote.fontdirs value
        // starting with "--" removes it along with the listener's names, and one starting with a
        // single "-" drops exactly this entry, because it is last.
        fontDirsRemote2.add("http://fonts.example/voloview/fonts/");
        loadFontDirs("ac.local.fontdirs", fontDirsLocal2);
        loadFontDirs("ac.remote.fontdirs", fontDirsRemote2);
        try {
            newCacheDir2 = configDir != null ? new File(configDir, "fontcache") : null;
        } catch (Throwable ignored) { }

        // Starts from CodePage.FALLBACK instead of DEFAULT; a valid ac.default.codepage setting
        // replaces both defaults alike.
        CodePage newCodePage2 = CodePage.FALLBACK;
        try {
            String codePageName = Settings.getString("ac.default.codepage", null);
            if (codePageName != null) {
                CodePage p = CodePage.fromName(codePageName, CodePage.UNDEFINED);
                if (p != CodePage.UNDEFINED)
                    newCodePage2 = p;
            }
        } catch (Throwable ignored) { }
        // Uses the eight-argument constructor, which takes the static executor assigned earlier in
        // this block.
        remoteOptions = new DefaultOptions(
                ReadMode.ReadForViewing,
                newCodePage2,
                fontDirsLocal2,
                fontDirsRemote2,
                newCacheDir2,
                "txt.shx",
                "arial.ttf",
                null); // No additional fonts
    }

    /**
     * The font-map.
     */
    private final Map<String, FontFormat> fontMap = new HashMap<>();

    //
    // Instance data
    //
    private final ReadMode readMode;

    /**
     * Returned as is by getExecutor and by the copies, so every copy shares the same scheduler.
     */
    private final TaskScheduler executorHolder;

    /**
     * Private copies made by the constructor. The getters hand out only unmodifiable views, so
     * these lists keep their contents after construction.
     */
    private final Collection<String> localFontDirs;

    private final Collection<String> remoteFontDirs;

    /**
     * getFontDirectory gives out a fresh File built from this path rather than this object.
     */
    private final File cacheDir;

    private final CodePage defaultCodePage;

    private final String shapeFontName;

    private final String trueTypeFontName;

    private final ResourceFactory locator;

    private final ReferenceStrength backReferenceStrength;

    private final MetricEnvironment units;

    private final TaskPriority fontLoadPriority;
    private final TaskPriority imagePreparePriority;
    private final TaskPriority drawingLoadPriority;

    private final EnumFlags<LoadFlag> loadFlags;

    /**
     * Stored unchecked, like most settings here; only readMode and defaultCodePage are rejected
     * when null.
     */
    private final FontResolver fontResolver;

    private final EnumFlags<NestingMode> nestingModes;

    /**
     * Create a context using the default executor.
     */
    public DefaultOptions(
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap)
    {
        // Reads the static executor field, so within static initialisation this constructor works
        // only after executor has been assigned.
        this(
                executor,
                readMode,
                defaultCodePage,
                localFontDirs,
                remoteFontDirs,
                cacheDir,
                shapeFontName,
                trueTypeFontName,
                fontFormatMap);
    }

    /**
     * Create a context using the default text style provider.
     */
    public DefaultOptions(
            final TaskScheduler executor,
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap)
    {
        // Adds DEFAULT_LOCATOR as the resource factory.
        this(
                DEFAULT_LOCATOR,
                executor,
                readMode,
                defaultCodePage,
                localFontDirs,
                remoteFontDirs,
                cacheDir,
                shapeFontName,
                trueTypeFontName,
                fontFormatMap);
    }

    /**
     * Create a context using the default loaders, a hard lock mode and the units of the default locale.
     */
    public DefaultOptions(
            final ResourceFactory textStyleProvider,
            final TaskScheduler executor,
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap)
    {
        // Fills in the default drawing-load, image-prepare and font-load priorities in that order,
        // a Hard back-reference strength, and units derived from the default locale by
        // defaultUnits.
        this(
                textStyleProvider,
                executor,
                DEFAULT_DRAWING_LOAD_PRIORITY,
                DEFAULT_IMAGE_PREPARE_PRIORITY,
                DEFAULT_FONT_LOAD_PRIORITY,
                readMode,
                defaultCodePage,
                localFontDirs,
                remoteFontDirs,
                cacheDir,
                shapeFontName,
                trueTypeFontName,
                fontFormatMap,
                ReferenceStrength.Hard,
                defaultUnits());
    }

    /**
     * Create a context using the default load flags.
     */
    public DefaultOptions(
            final ResourceFactory textStyleProvider,
            final TaskScheduler executor,
            final TaskPriority fontLoader,
            final TaskPriority shapeLoader,
            final TaskPriority threadLoader,
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap,
            final ReferenceStrength lockMode,
            MetricEnvironment units)
    {
        // Adds LoadFlag.allOptions as the load flags.
        this(
                textStyleProvider,
                executor,
                fontLoader,
                shapeLoader,
                threadLoader,
                readMode,
                defaultCodePage,
                localFontDirs,
                remoteFontDirs,
                cacheDir,
                shapeFontName,
                trueTypeFontName,
                fontFormatMap,
                lockMode,
                units,
                LoadFlag.allOptions);
    }

    /**
     * Create a context using the default clash policy.
     */
    public DefaultOptions(
            final ResourceFactory textStyleProvider,
            final TaskScheduler executor,
            final TaskPriority fontLoader,
            final TaskPriority shapeLoader,
            final TaskPriority threadLoader,
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap,
            final ReferenceStrength lockMode,
            MetricEnvironment units,
            EnumFlags<LoadFlag> loadFlags)
    {
        // Adds FontResolver.DEFAULT as the font resolver.
        this(
                textStyleProvider,
                executor,
                fontLoader,
                shapeLoader,
                threadLoader,
                readMode,
                defaultCodePage,
                localFontDirs,
                remoteFontDirs,
                cacheDir,
                shapeFontName,
                trueTypeFontName,
                fontFormatMap,
                lockMode,
                units,
                loadFlags,
                FontResolver.DEFAULT);
    }

    /**
     * Create a context using the default nesting modes.
     */
    public DefaultOptions(
            final ResourceFactory textStyleProvider,
            final TaskScheduler executor,
            final TaskPriority fontLoader,
            final TaskPriority shapeLoader,
            final TaskPriority threadLoader,
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap,
            final ReferenceStrength lockMode,
            MetricEnvironment units,
            EnumFlags<LoadFlag> loadFlags,
            final FontResolver clashPolicy)
    {
        // Adds NestingMode.classSet as the nesting modes.
        this(
                textStyleProvider,
                executor,
                fontLoader,
                shapeLoader,
                threadLoader,
                readMode,
                defaultCodePage,
                localFontDirs,
                remoteFontDirs,
                cacheDir,
                shapeFontName,
                trueTypeFontName,
                fontFormatMap,
                lockMode,
                units,
                loadFlags,
                clashPolicy,
                NestingMode.classSet);
    }

    /**
     * Create a context with all settings given explicitly.
     */
    public DefaultOptions(
            final ResourceFactory textStyleProvider,
            final TaskScheduler executor,
            final TaskPriority fontLoader,
            final TaskPriority shapeLoader,
            final TaskPriority threadLoader,
            final ReadMode readMode,
            final CodePage defaultCodePage,
            final Collection<String> localFontDirs,
            final Collection<String> remoteFontDirs,
            final File cacheDir,
            final String shapeFontName,
            final String trueTypeFontName,
            final Map<String, FontFormat> fontFormatMap,
            final ReferenceStrength lockMode,
            MetricEnvironment units,
            EnumFlags<LoadFlag> loadFlags,
            final FontResolver clashPolicy,
            EnumFlags<NestingMode> nestingModes)
    {
        // Only readMode and defaultCodePage are checked. The font lists are copied and the font
        // map is built from defaultRegistry's fonts first; fontFormatMap entries then replace any
        // with the same key, and a null fontFormatMap leaves the defaults alone. Every other
        // argument is stored as given.
        if (readMode == null)
            throw new IllegalArgumentException("null not allowed for readMode argument!");
        if (defaultCodePage == null)
            throw new IllegalArgumentException("null not allowed for defaultCodePage argument!");
        this.locator = textStyleProvider;
        this.executorHolder = executor;
        // The three priorities are filled by position. The first priority parameter goes to
        // drawingLoadPriority, the second to imagePreparePriority and the third to
        // fontLoadPriority, whatever the parameter names say.
        this.drawingLoadPriority = fontLoader;
        this.imagePreparePriority = shapeLoader;
        this.fontLoadPriority = threadLoader;
        this.readMode = readMode;
        this.defaultCodePage = defaultCodePage;
        // Copying means later changes to the caller's collection do not reach this instance; null
        // gives an empty list.
        this.localFontDirs = localFontDirs != null ? new ArrayList<String>(localFontDirs) : Collections.<String>emptyList();
        this.remoteFontDirs = remoteFontDirs != null ? new ArrayList<String>(remoteFontDirs) : Collections.<String>emptyList();
        this.cacheDir = cacheDir;
        this.shapeFontName = shapeFontName;
        this.trueTypeFontName = trueTypeFontName;
        // Add default fonts
        defaultRegistry.addFonts(this.fontMap);
        // Override if necessary
        if (fontFormatMap != null)
            this.fontMap.putAll(fontFormatMap);
        // Set user-provided lock mode
        this.backReferenceStrength = lockMode;
        this.units = units;
        this.loadFlags = loadFlags;
        this.fontResolver = clashPolicy;
        this.nestingModes = nestingModes;
    }

    @Override
    public ReadMode getReadMode() {
        return this.readMode;
    }

    @Override
    public CodePage getCodePage() {
        return defaultCodePage;
    }

    @Override
    public Collection<String> getSearchPaths() {
        // The view shows this instance's private copy, so callers can read the paths but not edit
        // them.
        return Collections.unmodifiableCollection(localFontDirs);
    }

    @Override
    public Collection<String> getFallbackNames() {
        return Collections.unmodifiableCollection(remoteFontDirs);
    }

    @Override
    public File getFontDirectory() {
        // Builds a new File on each call, so callers never receive the stored instance; returns
        // null when no cache directory was set.
        return cacheDir != null ? new File(cacheDir.getPath()) : null;
    }

    @Override
    public boolean isTrueTypeLookupEnabled() {
        // Enabled for every instance, whatever the constructor was given.
        return true;
    }

    @Override
    public boolean isFallbackEnabled() {
        // Fallback is off whenever Settings reports a headless environment, and no constructor
        // argument can change that.
        return !Settings.isHeadless();
    }

    @Override
    public boolean isShxAsTrueTypeEnabled() {
        // Taken from defaultLoadListener, not from any per-instance setting.
        return defaultLoadListener.isShxAsTrueTypeEnabled();
    }

    @Override
    public String resolveAlias(String fontName) {
        // No alias is ever resolved; every name yields null.
        return null;
    }

    @Override
    public String getDefaultFontName() {
        // The shared instances return txt.shx here and arial.ttf from getFallbackFontName.
        return shapeFontName;
    }

    @Override
    public String getFallbackFontName() {
        return trueTypeFontName;
    }

    @Override
    public TaskScheduler getExecutor() {
        return executorHolder;
    }

    @Override
    public ResourceFactory getLocator() {
        return locator;
    }

    @Override
    public void addFonts(Map<String,FontFormat> hash) {
        // Copies this instance's fonts into hash with putAll, so same-named entries already in
        // hash are overwritten. The static with methods rely on this to carry fonts over from any
        // LoadContext.
        hash.putAll(fontMap);
    }

    @Override
    public ReferenceStrength getBackReferenceStrength() {
        return backReferenceStrength;
    }

    @Override
    public MetricEnvironment getUnits() {
        return units;
    }

    @Override
    public EnumFlags<LoadFlag> getLoadFlags() {
        return loadFlags;
    }

    @Override
    public TaskPriority getDrawingLoadPriority() {
        return drawingLoadPriority;
    }

    @Override
    public TaskPriority getImagePreparePriority() {
        return imagePreparePriority;
    }

    @Override
    public TaskPriority getFontLoadPriority() {
        return fontLoadPriority;
    }

    @Override
    public FontResolver getFontResolver() {
        return fontResolver;
    }

    @Override
    public EnumFlags<NestingMode> getNestingModes() {
        return nestingModes;
    }

    /**
     * Same as copyWithReadMode.
     */
    public DefaultOptions withReadMode(ReadMode readMode) {
        return copyWithReadMode(readMode);
    }

    /**
     * Create a copy of the options with a different ReadMode attribute.
     * @param readMode The new readmode.
     * @return A copy of the current options with the new ReadMode if different from already set readMode,
     * the same options if that is the case.
     */
    public DefaultOptions copyWithReadMode(ReadMode readMode) {
        // Compares by reference. On a change it passes this.fontMap, which the constructor layers
        // over the registry defaults again, and the unmodifiable list views, which the constructor
        // copies again.
        return readMode == this.readMode
                ? this
                :new DefaultOptions(
                getLocator(),
                getExecutor(),
                getDrawingLoadPriority(),
                getImagePreparePriority(),
                getFontLoadPriority(),
                readMode,
                getCodePage(),
                getSearchPaths(),
                getFallbackNames(),
                getFontDirectory(),
                getDefaultFontName(),
                getFallbackFontName(),
                this.fontMap,
                this.backReferenceStrength,
                getUnits(),
                getLoadFlags(),
                getFontResolver(),
                getNestingModes());
    }

    /**
     * Returns options itself when provider is the same reference as its locator. Otherwise it
     * builds a DefaultOptions with provider as the locator and every other constructor setting
     * read from options through its getters. Settings without a constructor parameter, such as
     * isFallbackEnabled, resolveAlias and getPropertyProvider, then behave as in DefaultOptions,
     * whatever options did.
     */
    public static LoadContext withLocator(final LoadContext options, final ResourceFactory provider) {
        if (provider == options.getLocator())
            return options;
        // The collected fonts go into a fresh map, which the new instance then layers over
        // defaultRegistry's fonts.
        Map<String,FontFormat> fonts = new HashMap<String,FontFormat>();
        options.addFonts(fonts);
        return new DefaultOptions(
                provider,
                options.getExecutor(),
                options.getDrawingLoadPriority(),
                options.getImagePreparePriority(),
                options.getFontLoadPriority(),
                options.getReadMode(),
                options.getCodePage(),
                options.getSearchPaths(),
                options.getFallbackNames(),
                options.getFontDirectory(),
                options.getDefaultFontName(),
                options.getFallbackFontName(),
                fonts,
                options.getBackReferenceStrength(),
                options.getUnits(),
                options.getLoadFlags(),
                options.getFontResolver(),
                options.getNestingModes());
    }

    /**
     * Same pattern as withLocator, except that only the executor is replaced.
     */
    public static LoadContext withExecutor(final LoadContext options, final TaskScheduler executor) {
        if (executor == options.getExecutor())
            return options;
        Map<String,FontFormat> fonts = new HashMap<String,FontFormat>();
        options.addFonts(fonts);
        return new DefaultOptions(
                options.getLocator(),
                executor,
                options.getDrawingLoadPriority(),
                options.getImagePreparePriority(),
                options.getFontLoadPriority(),
                options.getReadMode(),
                options.getCodePage(),
                options.getSearchPaths(),
                options.getFallbackNames(),
                options.getFontDirectory(),
                options.getDefaultFontName(),
                options.getFallbackFontName(),
                fonts,
                options.getBackReferenceStrength(),
                options.getUnits(),
                options.getLoadFlags(),
                options.getFontResolver(),
                options.getNestingModes());
    }

    /**
     * Returns options unchanged only when all three priorities are the same references. The first
     * argument maps to the drawing-load priority, the second to image-prepare and the third to
     * font-load, matching the order of the full constructor.
     */
    public static LoadContext withPriorities(final LoadContext options, TaskPriority fontLoader, TaskPriority shapeLoader, TaskPriority threadLoader) {
        if (fontLoader == options.getDrawingLoadPriority()
                && shapeLoader == options.getImagePreparePriority()
                && threadLoader == options.getFontLoadPriority())
        {
            return options;
        }

        Map<String,FontFormat> fonts = new HashMap<String,FontFormat>();
        options.addFonts(fonts);

        return new DefaultOptions(
                options.getLocator(),
                options.getExecutor(),
                fontLoader, shapeLoader, threadLoader,
                options.getReadMode(),
                options.getCodePage(),
                options.getSearchPaths(),
                options.getFallbackNames(),
                options.getFontDirectory(),
                options.getDefaultFontName(),
                options.getFallbackFontName(),
                fonts,
                options.getBackReferenceStrength(),
                options.getUnits(),
                options.getLoadFlags(),
                options.getFontResolver(),
                options.getNestingModes());
    }

    /**
     * Only the US country code gives Imperial; any other country, such as Locale.UK or
     * Locale.CANADA, gives Metric.
     */
    public static MetricEnvironment unitsForLocale(Locale locale) {
        String country = locale.getCountry();
        if (country.equals(Locale.US.getCountry())) {
            return MetricEnvironment.Imperial;
        }
        else {
            return MetricEnvironment.Metric;
        }
    }

    public static MetricEnvironment defaultUnits() {
        // Reads the JVM default locale on each call, so later changes to that default affect the
        // result.
        return unitsForLocale(Locale.getDefault());
    }

    @Override
    public PropertyProvider getPropertyProvider() {
        // Every instance returns the same shared ObjectFactoryRegistry.INSTANCE.
        return ObjectFactoryRegistry.INSTANCE;
    }
}
