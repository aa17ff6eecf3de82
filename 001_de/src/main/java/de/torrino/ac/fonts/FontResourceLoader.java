package de.torrino.ac.fonts;

import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import de.torrino.autocad.Document;
import unnamed.Collections2;
import unnamed.FontContext;
import unnamed.MatchMode;
import unnamed.ResourceFactory;
import unnamed.ResourceLocation;
import unnamed.Scope;
import unnamed.Settings;
import unnamed.SortPair;

/**
 * Loads and caches fonts, either DVFT or SHX fonts from search paths or system fonts.
 */
public class FontResourceLoader {
	/**
	 * Static methods only; never instantiated.
	 */
	private FontResourceLoader() { /*Nothing*/ }

	/**
	 * Shape font names.
	 */
	private static final Set<String> shapeFileNames;

	static {
		// Lower-case base names without extension; callers lower-case a name before testing it.
		shapeFileNames = new HashSet<String>(Collections2.asList(new String[] { "complex", "cyrillic", "cyriltlc", "gothice", "gothicg", "gothici", "greekc", "greeks", "iso", "italicc", "italic", "italict", "monotxt", "romanc", "romand", "romans", "romant", "scriptc", "scripts", "simplex", "syastro", "symap", "symath", "symeteo", "symusic", "txt" }));
	}

	/**
	 * Pending font load tasks.
	 */
	private static final Map<String, FontLoadTask> pendingLoads;

	/**
	 * Cache of resolved fonts.
	 */
	private static final Map<String, SortPair<TextFont, Boolean>> fontCache;

	/** Locator for system fonts */
	private final static TTFAccess locator;

	// ------------------------
	// Initialize static stuff.
	// ------------------------
	static {
		// Register the resource bundle of this package
		I18n.addResourceBundle("de.torrino.ac.fonts.AcFontResourceBundle");

		// System fonts are enumerated only when verbose logging is on.
		if (Debug.isVerboseEnabled()) {
			final Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for (int i = 0; i < fonts.length; i++) {
				Debug.verbose("fonts[%0] = '%1'", new Object[] { i, fonts[i] });
			}
		}

		// Synchronized because FontLoadTask threads write through cacheFont while resolving
		// threads read.
		pendingLoads = Collections.synchronizedMap(new HashMap<String, FontLoadTask>());
		fontCache = Collections.synchronizedMap(new HashMap<String, SortPair<TextFont, Boolean>>());
		locator = TTFAccess.INSTANCE;
	}

	/**
	 * Looks for a system font.
	 *
	 * @param fontName the name of the desired font
	 * @param allowSubstitution whether a name with SHX extension may be resolved to a system font
	 *
	 * @return a SortPair with the requested font and the "is fake" flag, or
	 *         <code>null</code> if the font name could not be resolved.
	 */
	public static SortPair<TextFont, Boolean> loadFont(final String fontName, final boolean allowSubstitution) {
		// The resolved spec only decides whether to go on. The handle lookup uses fontName as
		// given.
		final String fontSpec = resolveFontName(fontName, allowSubstitution);
		if (fontSpec != null) {
			final TTFAccess.FontLoadResult fh = locator.getFont(fontName);
			// The second element is the synthetic flag of the handle.
			return SortPair.of(new TrueTypeTextFont(fontName, fh.fontInfo, fh.font,
											fh.substituted), fh.substituted);
		} else {
			return null;
		}
	}

	/**
	 * Splits a bar-separated list of values into constituent parts.
	 * @param list the list to split
	 * @return an array of values
	 */
	public static String[] splitBarSeparated(final String list) {
		// StringTokenizer drops empty parts, so "a||b" gives two parts and "" gives an empty
		// array.
		final StringTokenizer st = new StringTokenizer(list, "|");
		final String[] result = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i++] = st.nextToken();
		}
		return result;
	}

	/**
	 * Maps a font name onto the name of a system font.
	 * Returns <code>null</code> for shape fonts and unknown font names.
	 */
	private static String resolveFontName(String fontName, final boolean allowSubstitution) {
		// We first compare lower case, because that's what the shape font names are like
		final String fontNameLC = fontName.toLowerCase();

		// Only fontName loses the extension. fontNameLC, used by the checks below, still ends in
		// ".shx".
		if (fontNameLC.endsWith(".shx")) {
			if (!allowSubstitution) {
				return null;
			}
			// Try the name without extension
			fontName = fontName.substring(0, fontName.length() - 4);
		}

		if (shapeFileNames.contains(fontNameLC)) {
			// It's a shape font
			return null;
		}

		if (fontNameLC.endsWith(".ttf")) {
			// TrueType font
			return fontName.substring(0, fontName.length() - ".ttf".length());
		}

		if (fontNameLC.endsWith(".ttc")) {
			// TrueType collection
			return fontNameLC.substring(0, fontName.length() - ".ttc".length());
		}

		// Is it of the NAME|arg|arg|arg... type?
		if (fontNameLC.indexOf('|') != -1) {
			// Split up by the '|'s
			final String[] split = splitBarSeparated(fontNameLC);
			// Capitalizes the first part and builds "Name-STYLE-weight", e.g. "arial|b1|i0" gives
			// "Arial-BOLD-1". Adding "p12" would make the weight "12".
			String name = split[0].substring(0, 1).toUpperCase() + split[0].substring(1);
			String weight = "1";
			String style = "";
			for (int i = 1; i < split.length; ++i) {
				switch (split[i].charAt(0)) {
					case 'b':
						// The 'b' and 'i' options read the character after the letter; '0' means
						// off.
						if (split[i].charAt(1) != '0') {
							style += "BOLD";
						}
						break;
					case 'i':
						if (split[i].charAt(1) != '0') {
							style += "ITALIC";
						}
						break;
					case 'p':
						weight = split[i].substring(1);
						break;
					// Other option letters are ignored.
					default:
				}
			}
			if (style.isEmpty()) {
				style = "PLAIN";
			}
			final String specific = name + "-" + style + "-" + weight;
			return specific;
		}

		// A name that already contains '-' is taken as a finished spec.
		if (fontName.indexOf('-') >= 0) {
			return fontName;
		}

		// A bare name is accepted only if the locator knows it.
		if (locator.hasFont(fontName)) {
			return fontName;
		}

		// Unknown font
		return null;
	}

	/**
	 * A null font is cached too, recording that the key is unknown. A synthetic font that is not
	 * TrueType is stored wrapped in ForwardingFont.
	 */
	static SortPair<TextFont, Boolean> cacheFont(final String referenceKey, TextFont font, final boolean synthetic) {
		if (Debug.isTraceEnabled()) {
			final String name = Settings.sanitize(referenceKey);
			if (font == null) {
				Debug.trace("Caching knowledge that font keyed '%0' is unknown.", name);
			} else {
				Debug.trace("Caching font keyed '%0' (font's name is '%1').", name, font.getFontName());
			}
		}
		// Synthetic fonts which are not TrueType get wrapped
		if (font != null && synthetic && !font.isSubstitute()) {
			font = new ForwardingFont(font);
		}
		final SortPair<TextFont, Boolean> result = SortPair.of(font, synthetic);
		fontCache.put(referenceKey, result);
		return result;
	}

	/**
	 * Builds a cache map key from the complete list of font names.
	 * @param fontNames the fonts to take the names from
	 * @param commonName first name of the SHX font request
	 */
	private static String buildKey(final Collection<String> fontNames, final String commonName) {
		// '\0' separators keep names from running together. A null list gives a leading '\0', so
		// it differs from an empty list.
		if (fontNames != null) {
			final StringBuilder b = new StringBuilder();
			for (final String s: fontNames) {
				b.append(s).append('\0');
			}
			return b.append(commonName).toString();
		} else {
			return "\0" + commonName;
		}
	}

	/**
	 * Builds the key for a font cache entry, as the font to use needs to consider not only the name of the font,
	 * but also other parameters like the search paths, the local directory and the fallback names.
	 * @param config the configuration to take the other parameters from
	 * @param logName the font name
	 * @return a key
	 */
	private static String buildContextKey(final FontConfig config, final String logName) {
		// The same font name under a different directory, search paths, fallbacks or cache flag
		// gets its own key. Each section ends in '\0'.
		final StringBuilder keyBuilder = new StringBuilder();
		final File localDir = config.getFontDirectory();
		if (localDir != null) keyBuilder.append(localDir.getPath());
		keyBuilder.append('\0');
		for (final Object p: config.getSearchPaths()) {
			keyBuilder.append(p).append('\0');
		}
		keyBuilder.append('\0');
		for (final Object fb: config.getFallbackNames()) {
			keyBuilder.append(fb).append('\0');
		}
		keyBuilder.append('\0');
		keyBuilder.append(config.isTrueTypeLookupEnabled());
		return keyBuilder.append('\0').append(logName).toString();
	}

	/**
	 * Resolves a font by its name.
	 *
	 * @param fontName the font to resolve
	 * @param document the document context for the resolving process
	 * @param defaultFont the default font to return if no other font can be used
	 * @param loadListener if non-null and fonts have to be loaded in the background,
	 *        the given listener will get notified
	 * @return a SortPair (TextFont,\&nbsp;Boolean).
	 *         The "fake" flag is set if this font could not be resolved directly.
	 */
	public static SortPair<TextFont, Boolean> resolveFont(final String fontName, final Document document, final TextFont defaultFont, final FontSource loadListener) {
		// Order: cache, system font, cached base name of a bar-style name, document shape fonts,
		// search paths, listener font, alias, and finally the default font with a background load.
		final FontConfig settings = document.getSettingsView();
		String name = normalizeName(fontName);
		final String fullKey = buildContextKey(settings, name);
		// containsKey also hits entries whose cached font is null.
		if (fontCache.containsKey(fullKey)) {
			return SortPair.fromEntry(fontCache.get(fullKey));
		}

		// Is this a system font?
		if (settings.isTrueTypeLookupEnabled() && !fontName.endsWith(".shx")) {
			final SortPair<TextFont, Boolean> loaded = loadFont(fontName, settings.isShxAsTrueTypeEnabled());
			if (loaded != null) {
				final TextFont font = loaded.first;
				if (font != null) {
					return cacheFont(fullKey, font, loaded.second);
				}
			}
		}

		// The multi-component styles (|) will be resolved by name, too
		if (name.indexOf('|') != -1) {
			// Resolve by base name
			name = splitBarSeparated(name)[0];
			final String baseKey = buildContextKey(settings, name);
			// A bar-style name reuses a font already cached under its base name and caches it
			// under the full key as well.
			if (fontCache.containsKey(baseKey)) {
				final SortPair<TextFont, Boolean> base = fontCache.get(baseKey);
				return cacheFont(fullKey, base.first, base.second);
			}
		}

		// If the font ends with 8.shx, try to load it from the document first
		if (fontName.toLowerCase().endsWith("8.shx")) {
			final TextFont font = document.loadShapeFont(fontName);
			if (font != null) {
				// Fonts from the document are not cached, so the document is asked again on each
				// call.
				return SortPair.of(font, false);
			}
		}

		final TextFont docsFont = document.loadShapeFont(name);
		if (docsFont != null) {
			return SortPair.of(docsFont, false);
		}

		// Then try to load a font from one of the search paths.
		final TextFont loadedFromPath = findFontInPaths(settings, name);
		if (loadedFromPath != null) {
			return cacheFont(fullKey, loadedFromPath, false);
		}

		// A listener's current font takes precedence over alias resolution.
		TextFont font = loadListener != null ? loadListener.getFont() : null;
		if (font == null) {
			final String alias = settings.resolveAlias(name);
			if (alias != null && !alias.equalsIgnoreCase(name)) {
				font = resolveFont(alias, document, defaultFont, loadListener).first;
			}
		}

		if (font == null) {
			font = defaultFont;
			// The default is cached as synthetic, so later calls hit the cache. A successful
			// background load overwrites this entry through cacheFont.
			cacheFont(fullKey, font, true);

			// Try to load the font in the background from the fallback locations
			final Collection<String> fallbackNames = settings.getFallbackNames();
			// A background load needs fallback locations, plus either a listener or a local font
			// directory.
			if (!fallbackNames.isEmpty() && (loadListener != null || settings.getFontDirectory() != null)) {
				// The key is the fallback names plus the font name, so requests for the same font
				// share one task.
				final String loadKey = buildKey(fallbackNames, name);
				FontLoadTask task = pendingLoads.get(loadKey);
				if (task == null) {
					task = new FontLoadTask(settings.getLocator(), name, fullKey, fallbackNames, settings.getFontDirectory(), loadListener);
					pendingLoads.put(loadKey, task);
					settings.getExecutor().post(settings.getFontLoadPriority(), (Object) document.getRoot(), task);
				} else {
					// There's already a task loading the same font
					final TextFont taskFont = task.getFontOrListen(loadListener);
					if (taskFont != null) {
						font = taskFont;
					}
				}
			}
		}

		// "isFake" is "true" because this font is not resolved directly
		return SortPair.of(font, true);
	}

	/**
	 * Searches the paths specified in the config for a font.
	 * @param config the config with paths to search
	 * @param fontName the name of the font to load
	 * @return a font, or null
	 */
	private static TextFont findFontInPaths(final FontConfig config, final String fontName) {
		TextFont result = null;
		// The first search path that yields a font wins. The local directory is tried last, with
		// the file locator.
		for (final String path: config.getSearchPaths()) {
			result = loadFromLocation(config.getLocator(), path, fontName, null);
			if (result != null) break;
		}
		if (result == null) {
			final File localDir = config.getFontDirectory();
			if (localDir != null) {
				result = loadFromLocation(FontConfig.fileLocator,
						localDir.getAbsolutePath(), fontName, null);
			}
		}
		return result;
	}

	/**
	 * Makes sure that a directory exists, creating it if necessary.
	 * @param target the directory to create when necessary
	 * @return <code>true</code> when the directory exists
	 */
	static boolean ensureDirectory(final File target) {
		// An existing plain file gives false. mkdirs gives false if creation fails.
		if (target.exists()) {
			return target.isDirectory();
		} else {
			return target.mkdirs();
		}
	}

	/**
	 * Looks up a DVFT or SHX font given a path and a font name.
	 * @param opener a location factory
	 * @param path the path to search the font in
	 * @param fileBase the font name, an extension is stripped
	 * @param cacheDir the directory where to store the files, if found
	 * @return an opened font, or <code>null</code>
	 */
	static TextFont loadFromLocation(final ResourceFactory opener, final String path, final String fileBase, final File cacheDir) {
		Debug.trace("getFont(\"%0\", \"%1\", %2)", path, fileBase, cacheDir);
		Debug.verbose("locationOpener=%0", opener);

		// Strips the extension. suffixPos > 0 keeps a name starting with its only dot whole.
		int suffixPos = fileBase.lastIndexOf('.');
		final String name = suffixPos > 0 ? fileBase.substring(0, suffixPos) : fileBase;
		Debug.trace("Looking for DVFT font '%0' under '%1' ...", name, path);
		InputStream stream = null;
		try {
			// DVFT comes before SHX. DVFT needs an exact name; SHX candidates match ignoring case.
			final ResourceLocation loc = opener.open(path, name + ".dvft", MatchMode.Strict, Scope.Everywhere);
			final CachedFontStream holder = new CachedFontStream(loc, cacheDir);
			stream = holder.openStream();
			// An empty resource counts as not found.
			if (stream != null && loc.getLength() != 0) {
				final TextFont result = new DvftFont(loc.getName(), loc.getName(), stream);
				Debug.trace("... found DVFT font '%0' (own name: '%1').", name, result.getFontName());
				return result;
			}
		} catch (final IOException io) {
			// I/O errors are only traced, and the search goes on with SHX.
			Debug.trace("Not found: %0 %1\n%2", path, name + ".dvft", io);
		} catch (final SecurityException scx) {
			Debug.warn(scx);
		} finally {
			// The stream is closed even on success, after the font object was built from it.
			if (stream != null) {
				try {
					stream.close();
				} catch (final IOException ignored) {
					Debug.error(ignored);
				}
			}
		}

		Debug.trace("Looking for SHX font '%0' under '%1' ...", name, path);
		for (final String cand: Document.candidateNames(name, ".shx", File.separator, opener)) {
			try {
				final ResourceLocation opened = opener.open(path, cand, MatchMode.NameCaseInsensitive, Scope.Everywhere);
				final CachedFontStream holder = new CachedFontStream(opened, cacheDir);
				stream = holder.openStream();
				if (stream != null && opened.getLength() != 0) {
					final FontContext result = new FontContext(opened.getName(), opened.getName());
					result.loadFrom(stream);
					Debug.trace("... found SHX font '%0' (own name: '%1').", name, result.getFontName());
					return result;
				}
			} catch (final IOException io) {
				Debug.trace("Not found: %0 %1\n%2", path, cand, io);
			} catch (final SecurityException scx) {
				Debug.warn(scx);
			} finally {
				// Each SHX candidate's stream is closed in its own finally before the next
				// candidate is tried.
				if (stream != null) {
					try {
						stream.close();
					} catch (final IOException ignored) {
						Debug.error(ignored);
					}
				}
			}
		}

		// Neither format was found under this path.
		return null;
	}

	/**
	 * Lower-cases the name and adds ".shx" to bare names that are shape fonts or unknown to the
	 * locator. It then strips a leading '@' and a trailing '8' before ".shx", e.g. "Romans" gives
	 * "romans.shx" and "GOTHIC8.SHX" gives "gothic.shx".
	 */
	public static String normalizeName(final String fontName) {
		final String name = fontName.toLowerCase();
		String result;
		if (name.indexOf('.') == -1
				&& name.indexOf('|') == -1
				&& (shapeFileNames.contains(name) || !locator.hasFont(name))) {
			// Shape font without extension
			result = name + ".shx";
		} else {
			result = name;
		}
		// Strip a leading "@"
		if (result.startsWith("@")) {
			result = result.substring(1);
		}
		// Map to the font without the 8, e.g. gothic8.shx => gothic.shx
		if (result.endsWith("8.shx")) {
			result = result.substring(0, result.length() - "8.shx".length()) + ".shx";
		}
		return result;
	}
}
