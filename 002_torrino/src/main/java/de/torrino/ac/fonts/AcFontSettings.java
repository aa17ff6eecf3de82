package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;
import de.torrino.util.concurrent.Priority;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.concurrent.TaskLifeCycleListener;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileOpener;
import de.torrino.util.io.FileOrUrlOpener;
import de.torrino.util.io.LocationOpener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Settings for the AC font finder/resolver.
 *
 */
public interface AcFontSettings extends BigFontMappingProvider, AcFontConstants {

  LocationOpener FILE_LOCATION_OPENER = new FileOpener();
  LocationOpener FILE_OR_URL_LOCATION_OPENER = new FileOrUrlOpener();
  /**
   * Same instance as FILE_OR_URL_LOCATION_OPENER, so locations may be files or URLs.
   */
  LocationOpener DEFAULT_LOCATION_OPENER = FILE_OR_URL_LOCATION_OPENER;

  PriorityExecutor FOREGROUND_EXECUTOR = PriorityExecutor.DIRECT_EXECUTOR;
  /**
   * Ignores priority and mark and starts one new thread per task. It returns -1 because there is
   * no task id, and queued tasks cannot be removed: removeTasksWithMark returns -1 and
   * removeTaskWithId returns false.
   */
  PriorityExecutor SIMPLE_BACKGROUND_EXECUTOR = new PriorityExecutor() {
    public long execute(@NotNull final Priority priority, @Nullable final Object mark, @NotNull final Runnable task) {
      new Thread(task).start();
      return -1L;
    }

    public long executeWithLifeCycle(@NotNull final Priority priority, @NotNull final TaskLifeCycleListener lifeCycleListener, @NotNull final Runnable task) {
      // taskEnqueued fires on the calling thread before the worker thread exists. taskStarting and
      // taskFinished fire on the worker. The finally block makes taskFinished fire even when the
      // task throws.
      lifeCycleListener.taskEnqueued();
      return execute(priority, lifeCycleListener, () -> {
        lifeCycleListener.taskStarting();
        try {
          task.run();
        } finally {
          lifeCycleListener.taskFinished();
        }
      });
    }

    public int removeTasksWithMark(@NotNull final Object mark) {
      return -1;
    }

    public boolean removeTaskWithId(final long id) {
      return false;
    }
  };

  /**
   * Fallback settings: no cache directory, no local or remote search directories and no
   * substitution. Fonts come only from the internal directory resolved below.
   */
  InternalFontSettings MINIMAL_SETTINGS = new InternalFontSettings() {
    // Used to create resource URLs which are opened directly without going into the cache
    @Nullable
    private final String fontPackageInJar;

    private final boolean USE_TTF4SHX;

    {
      String defaultFontPackage;

      // The URL of the bundled default font is cut after its last slash, leaving the directory
      // with a trailing slash. For example, ".../de/torrino/ac/fonts/txt.dvft" becomes
      // ".../de/torrino/ac/fonts/". File names can then be appended directly.
      final URL defaultFontResource = AcFontFinder.class.getResource("/de/torrino/ac/fonts/" + DEFAULT_FONT.replace(SHX_FONT_FILE_EXT, DVFT_FONT_FILE_EXT));

      if (defaultFontResource != null) {
        defaultFontPackage = defaultFontResource.toExternalForm();
        final int lastSlashPos = defaultFontPackage.lastIndexOf('/');
        if (lastSlashPos >= 0) {
          defaultFontPackage = defaultFontPackage.substring(0, lastSlashPos + 1);
        }
      } else {
        Debug.warn("Unable to find /de/torrino/ac/fonts/" + DEFAULT_FONT.replace(SHX_FONT_FILE_EXT, DVFT_FONT_FILE_EXT) + ", trying defaultFontSource");
        // The parameter fallback may also be null. getInternalFontDirectory then returns null, and
        // getFastFontSearchLocations omits it.
        defaultFontPackage = Utility.getStringParameter("defaultFontSource", null);
      }

      if (defaultFontPackage == null) {
        Debug.warn("No basis font dir found, will most probably not be able to display TEXTs!");
      } else {
        Debug.message("MINIMAL_SETTINGS: Using basic font dir: " + defaultFontPackage);
      }
      this.fontPackageInJar = defaultFontPackage;

      // Read once during initialization and defaults to true. Later changes to the parameter are
      // not seen.
      USE_TTF4SHX = Utility.getBooleanParameter("ac.ttf4shx", true);
    }

    @Override
    @Nullable
    public File getFontCacheDirectory() {
      return null;
    }

    @Override
    @NotNull
    public Collection<String> getLocalFontSearchDirectories() {
      return Collections.emptyList();
    }

    @Override
    @NotNull
    public Collection<String> getRemoteFontSearchDirectories() {
      return Collections.emptyList();
    }

    /**
     * Returns <code>true</code> if TTF files should be searched for, e.g. for the default font
     * and for substitute fonts when a BigFont is missing.
     *
     * @return <code>true</code> if TTF files should be searched for
     */
    public boolean lookForTTF() {
      return true;
    }

    /**
     * Returns <code>true</code> if SHX files should be searched for locally, in addition to
     * internally available ones.
     *
     * @return <code>true</code> if SHX files should be search for locally
     */
    public boolean searchLocallyForShx() {
      return true;
    }

    /**
     * Returns <code>true</code> if SHX files should be searched for also as TTF files, e.g.
     * with extensions changed to '.ttf'. Requires {@link #searchLocallyForShx()} to be <code>true</code>.
     *
     * @return <code>true</code> if SHX files should be searched for also as TTF files
     */
    public boolean lookForShxAsTTF() {
      return USE_TTF4SHX;
    }

    /**
     * Returns an optional substitute font to replace a specified font.
     *
     * @param font the font to substitute
     * @return the substiute font, or <code>null</code> if no substitution should be performed
     */
    public String getSubstituteFont(@NotNull final String font) {
      // Null for every font, so requested fonts are never replaced.
      return null; // No substitution
    }

    /**
     * {@inheritDoc}
     * Delegates to {@link BigFontMappingProvider#DEFAULT_PROVIDER}.
     *
     * @see #getMapperForShxFont(String)
     */
    public Unicode.UnicodeMapper getMapperForShxFont(@NotNull final String font) {
      return DEFAULT_PROVIDER.getMapperForShxFont(font);
    }

    /**
     * {@inheritDoc}
     * Delegates to {@link BigFontMappingProvider#DEFAULT_PROVIDER}.
     *
     * @see #getMapperForShxFont(String)
     */
    public void addMappingsTo(@NotNull final Map<String, Unicode.UnicodeMapper> knownMappings) {
      DEFAULT_PROVIDER.addMappingsTo(knownMappings);
    }

    @Nullable
    public String getInternalFontDirectory() {
      return fontPackageInJar;
    }

    @NotNull
    @Override
    public String getDefaultFont() {
      return DEFAULT_FONT;
    }

    @NotNull
    @Override
    public String getDefaultBigFont() {
      return DEFAULT_BIGFONT;
    }

    @NotNull
    @Override
    public LocationOpener getLocationOpener() {
      return DEFAULT_LOCATION_OPENER;
    }

    @NotNull
    @Override
    public PriorityExecutor getBackgroundExecutor() {
      return SIMPLE_BACKGROUND_EXECUTOR;
    }

    @NotNull
    @Override
    public Priority getFontLoadPriority() {
      return Priority.Medium;
    }
  };

  /**
   * Returns a local directory for font caching purposes.
   *
   * @return the font cache directory, or <code>null</code> if not used
   */
  @Nullable
  File getFontCacheDirectory();

  /**
   * Returns the local font search locations that can be searched quickly.
   * By default, it's just {@link #getLocalFontSearchDirectories()}, but plenty of implementations
   * may want to add the internal and cache directories, which are also local but quickly accessible.
   * This allows to distinguish between <i>locally available</i> and <i>local but slow</i>,
   * and to consult such fast directories in synchronous mode while doing a background search afterwards.
   * <p>
   * This method should only be overridden together with
   * {@link #getLocalFontSearchDirectories()} and {@link #getRemoteFontSearchDirectories()}.
   *
   * @return the fast font search locations
   */
  @NotNull
  default Collection<String> getFastFontSearchLocations() {
    // Uses the internal directory of MINIMAL_SETTINGS, whatever the implementing class, so bundled
    // fonts stay reachable.
    final String internalFontDirectory = MINIMAL_SETTINGS.getInternalFontDirectory();
    final File cacheDirectory = getFontCacheDirectory();
    final Collection<String> fastFontSearchLocations = getLocalFontSearchDirectories();

    // When there is nothing to add, the local directories collection is returned as is.
    if ((internalFontDirectory == null) && (cacheDirectory == null)) return fastFontSearchLocations;

    // The order is local directories, then the internal directory, then the cache. The capacity
    // leaves room for the at most two extra entries.
    final Collection<String> result = new ArrayList<>(fastFontSearchLocations.size() + 2);
    result.addAll(fastFontSearchLocations);
    if (internalFontDirectory != null) result.add(internalFontDirectory);
    if (cacheDirectory != null) result.add(cacheDirectory.getPath());

    return result;
  }

  /**
   * Returns the local font search directories.
   * To build a fast search chain for font searches, consider adding
   * {@link #getFastFontSearchLocations()} to your local font search directories.
   *
   * @return the local font search directories
   */
  @NotNull
  Collection<String> getLocalFontSearchDirectories();

  /**
   * Returns the remote font search directories.
   *
   * @return the remote font search directories
   */
  @NotNull
  Collection<String> getRemoteFontSearchDirectories();

  /**
   * Returns <code>true</code> if TTF files should be searched for, e.g. for the default font
   * and for substitute fonts when a BigFont is missing.
   *
   * @return <code>true</code> if TTF files should be searched for
   */
  boolean lookForTTF();

  /**
   * Returns <code>true</code> if SHX files should be searched for locally, in addition to
   * internally available ones.
   *
   * @return <code>true</code> if SHX files should be search for locally
   */
  boolean searchLocallyForShx();

  /**
   * Returns <code>true</code> if SHX files should be searched for also as TTF files, e.g.
   * with extensions changed to '.ttf'. Requires {@link #searchLocallyForShx()} to be <code>true</code>.
   *
   * @return <code>true</code> if SHX files should be searched for also as TTF files
   */
  boolean lookForShxAsTTF();

  /**
   * Returns an optional substitute font to replace a specified font.
   *
   * @param font the font to substitute
   * @return the substiute font, or <code>null</code> if no substitution should be performed
   */
  @Nullable
  String getSubstituteFont(@NotNull String font);

  /**
   * Returns the default font's file name.
   * Typically the result of {@link AcFontConstants#DEFAULT_FONT}.
   *
   * @return the default font
   */
  @NotNull
  String getDefaultFont();

  /**
   * Returns the default BigFont substitute file name.
   * Typically the result of {@link AcFontConstants#DEFAULT_BIGFONT}.
   *
   * @return the default BigFont substitute
   */
  @NotNull
  String getDefaultBigFont();

  /**
   * Returns the location opener for the font search locations.
   *
   * @return the location opener for the font search locations
   * @see #FILE_LOCATION_OPENER
   * @see #FILE_OR_URL_LOCATION_OPENER
   * @see #DEFAULT_LOCATION_OPENER
   */
  @NotNull
  LocationOpener getLocationOpener();

  /**
   * Returns the {@link PriorityExecutor} used for font resolving.
   * Must not be <code>null</code>.
   *
   * @return the <code>PriorityExecutor</code>
   * @see #SIMPLE_BACKGROUND_EXECUTOR
   * @see #FOREGROUND_EXECUTOR
   */
  @NotNull
  PriorityExecutor getBackgroundExecutor();

  /**
   * Returns the {@link Priority} of font loading tasks.
   *
   * @return the {@link Priority}, must not be <code>null</code>
   */
  @NotNull
  Priority getFontLoadPriority();

  /**
   * Adds the internal font directory. In MINIMAL_SETTINGS it may be null if no bundled font
   * resource or parameter was found.
   */
  interface InternalFontSettings extends AcFontSettings {
    String getInternalFontDirectory();

  }
}
