/*
 * Describes what a font loader reads: where to search for fonts, which kinds of font to try, the
 * default font names, how locations are opened, and which executor and priority run background
 * loads. Through its super interfaces, implementations also supply Unicode mappers for big fonts
 * and see the shared font constants. Shared defaults live here as constants: two location openers,
 * a direct foreground executor, a thread-per-task background executor, and MINIMAL_SETTINGS.
 * getFastFontSearchLocations merges an implementation's local directories with MINIMAL_SETTINGS'
 * internal directory and the cache directory.
 */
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
 * Interface collecting all settings and preferences which are important for
 * loading and managing {@link AcFont} objects.
 *
 */
public interface AcFontSettings extends BigFontMappingProvider, AcFontConstants {
	LocationOpener FILE_LOCATION_OPENER = new FileOpener();
	LocationOpener FILE_OR_URL_LOCATION_OPENER = new FileOrUrlOpener();
	/**
	 * By default a location may be either a plain file path or a URL.
	 */
	LocationOpener DEFAULT_LOCATION_OPENER = FILE_OR_URL_LOCATION_OPENER;
	
	PriorityExecutor FOREGROUND_EXECUTOR = PriorityExecutor.DIRECT_EXECUTOR;
	/**
	 * Starts a new thread for each task and keeps no queue, so it hands out no task id (-1) and
	 * cannot remove any task by mark or id.
	 */
	PriorityExecutor SIMPLE_BACKGROUND_EXECUTOR = new PriorityExecutor() {
		@Override
		public long execute(@NotNull Priority priority, @Nullable Object mark, @NotNull Runnable runnable) {
			new Thread(runnable).start();
			return -1;
		}

		@Override
		public long executeWithLifeCycle(@NotNull Priority priority,
										 @NotNull TaskLifeCycleListener mark,
										 @NotNull Runnable runnable) {
			// Enqueued is reported on the caller's thread; starting and finished are reported on
			// the new thread, with finished in a finally block so it fires even when the task
			// throws.
			mark.taskEnqueued();
			return execute(priority, mark, () -> {
				mark.taskStarting();
				try {
					runnable.run();
				} finally {
					mark.taskFinished();
				}
			});
		}

		@Override
		public int removeTasksWithMark(@NotNull Object mark) {
			return -1;
		}

		@Override
		public boolean removeTaskWithId(long id) {
			return false;
		}
	};

	/**
	 * Fallback settings with no cache directory and no local or remote search directories; its
	 * initializer resolves the internal font directory once, when this constant is created.
	 */
	InternalFontSettings MINIMAL_SETTINGS = new InternalFontSettings() {
		private final @Nullable String fontPackageInJar;
		private final boolean useTTF4SHX;
		{
			// Initialize fontPackageInJar correctly...
			String basedir = null;
			// txt.dvft serves as a marker. The base directory is its URL up to and including the
			// last '/', e.g. ".../de/torrino/ac/fonts/txt.dvft" becomes ".../de/torrino/ac/fonts/".
			URL fontURL = AcFontFinder.class.getResource("/de/torrino/ac/fonts/txt.dvft");
			if (fontURL != null) {
				basedir = fontURL.toExternalForm();
				int slpos = basedir.lastIndexOf('/');
				if (slpos >= 0) {
					basedir = basedir.substring(0, slpos + 1);
				}
			}
			// If the marker is not on the classpath, the defaultFontSource parameter supplies the
			// directory; if that is absent too, the internal directory stays null.
			if (basedir == null) {
				Debug.warn("Unable to find /de/torrino/ac/fonts/txt.dvft, trying defaultFontSource");
				basedir = Utility.getStringParameter("defaultFontSource", null);
			}
			if (basedir == null) {
				Debug.warn("No basis font dir found, will most probably not be able to display TEXTs!");
			} else {
				Debug.message("MINIMAL_SETTINGS: Using basic font dir: " + basedir);
			}
			fontPackageInJar = basedir;
			// Treating SHX fonts as TTF stays on unless the ac.ttf4shx parameter turns it off.
			useTTF4SHX = Utility.getBooleanParameter("ac.ttf4shx", true);
		}

		@Override
		public @Nullable File getFontCacheDirectory() {
			return null;
		}

		@Override
		public @NotNull Collection<String> getLocalFontSearchDirectories() {
			return Collections.emptyList();
		}

		@Override
		public @NotNull Collection<String> getRemoteFontSearchDirectories() {
			return Collections.emptyList();
		}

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
			return useTTF4SHX;
		}

		@Override
		public String getSubstituteFont(@NotNull String fontName) {
			// No substitutions: every font name maps to null.
			return null;
		}

		@Override
		public Unicode.UnicodeMapper getMapperForShxFont(@NotNull String fontName) {
			return BigFontMappingProvider.DEFAULT_PROVIDER.getMapperForShxFont(fontName);
		}

		@Override
		public void addMappingsTo(@NotNull Map<String, Unicode.UnicodeMapper> target) {
			BigFontMappingProvider.DEFAULT_PROVIDER.addMappingsTo(target);
		}

		@Override
		public @Nullable String getInternalFontDirectory() {
			return fontPackageInJar;
		}

		@Override
		public @NotNull String getDefaultFont() {
			return DEFAULT_FONT;
		}

		@Override
		public @NotNull String getDefaultBigFont() {
			return DEFAULT_BIGFONT;
		}

		@Override
		public @NotNull LocationOpener getLocationOpener() {
			return DEFAULT_LOCATION_OPENER;
		}

		@Override
		public @NotNull PriorityExecutor getBackgroundExecutor() {
			return SIMPLE_BACKGROUND_EXECUTOR;
		}

		@Override
		public @NotNull Priority getFontLoadPriority() {
			return Priority.Medium;
		}
	};
	
	@Nullable File getFontCacheDirectory();

	@NotNull default Collection<String> getFastFontSearchLocations() {
		// The internal directory always comes from MINIMAL_SETTINGS, not from this instance, even
		// when this instance is itself an InternalFontSettings.
		final String iFD = MINIMAL_SETTINGS.getInternalFontDirectory();
		final File cacheDir = getFontCacheDirectory();
		final Collection<String> local = getLocalFontSearchDirectories();
		// With neither extra location, the local collection itself is returned; otherwise a new
		// list holds the local directories, then the internal directory, then the cache path, e.g.
		// local ["a"] with cache /tmp/c gives ["a", internal dir, "/tmp/c"].
		if (iFD == null && cacheDir == null) {
			return local;
		} else {
			Collection<String> result = new ArrayList<>(local.size() + 2);
			result.addAll(local);
			if (iFD != null) {
				result.add(iFD);
			}
			if (cacheDir != null) {
				result.add(cacheDir.getPath());
			}
			return result;
		}
	}

	@NotNull Collection<String> getLocalFontSearchDirectories();

	@NotNull Collection<String> getRemoteFontSearchDirectories();
	
	boolean lookForTTF();

	boolean searchLocallyForShx();

	boolean lookForShxAsTTF();

	@Nullable String getSubstituteFont(@NotNull String fullFontName);

	@NotNull String getDefaultFont();

	@NotNull String getDefaultBigFont();

	@NotNull LocationOpener getLocationOpener();

	/**
	 * Returns the executor which is used to execute font loading tasks in the background.
	 * @return The executor which is used to execute font loading tasks in the background.
	 */
	@NotNull PriorityExecutor getBackgroundExecutor();

	/**
	 * Returns the priority of the font loading tasks.
	 * @return the priority of the font loading tasks.
	 */
	@NotNull Priority getFontLoadPriority();

	/**
	 * Settings that also name the directory of the bundled fonts; MINIMAL_SETTINGS reports the one
	 * it found from the classpath marker.
	 */
	interface InternalFontSettings extends AcFontSettings {
		@Nullable String getInternalFontDirectory();
	}
}
