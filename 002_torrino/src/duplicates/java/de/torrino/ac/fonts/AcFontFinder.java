package de.torrino.ac.fonts;

import de.torrino.ac.Drawing;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.LocationOpener;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This is a static helper class for finding fonts.
 */
public class AcFontFinder implements AcFontConstants {
    private static final boolean STRIP_FONT_8 = true;
    private static final String SHX_8_BIT_FONT_FILE_EXT = "8.shx";
    private static final int BUFFER_SIZE = 8192;
    private static final String FONTFAMILY_DIALOG = "dialog";
    static {
        // Registers this package's resource bundle when the class is first used.
        I18n.addAppResourceBase("de.torrino.ac.fonts.AcFontResourceBundle");

        // Traces every font the local graphics environment offers, only in assertion mode.
        if (Debug.getAssertionMode()) {
            Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for (int i = 0; i < fonts.length; i++) {
                Debug.trace("fonts[%0] = '%1'", i, fonts[i]);
            }
        }
    }

    /**
     * List of well-known shape fonts not to be searched for elsewhere.
     */
    private static final Set<String> EMBEDDED_FONTS = new HashSet<>(
            Types.asList(new String[]{
                "complex", "cyrillic", "cyriltlc", "gothice", "gothicg", "gothici", "greekc", "greeks",
                "iso", "italicc", "italic", "italict", "monotxt", "romanc", "romand", "romans", "romant",
                "scriptc", "scripts", "simplex", "syastro", "symap", "symath", "symeteo", "symusic", "txt"
            }));

    private static class FileSystemCachingManager {
        @NotNull
        private final LocationInfo info;
        @Nullable
        private final File cacheDir;
        @Nullable
        private byte[] data;

        public FileSystemCachingManager(@NotNull LocationInfo info, @Nullable File cacheDir)
                throws IOException {
            this.info = info;
            this.cacheDir = cacheDir;
        }

        @Nullable
        public InputStream getInputStream() throws IOException {
            if (this.cacheDir != null && this.data == null) {
                boolean useCache = false;
                // have cache
                File cacheFile = getCacheFile();
                InputStream inputStream = null;
                try {
                    if (!cacheFile.exists()) {
                        inputStream = this.info.openLocation();
                        useCache = true;
                    } else {
                        // An empty cache file records a location that delivered no bytes. The call
                        // then returns null instead of opening the location again.
                        if (cacheFile.length() == 0) {
                            this.data = Empty.BYTE_ARRAY;
                            return null;
                        } else {
                            inputStream = Files.newInputStream(cacheFile.toPath());
                        }
                    }
                    try {
                        // Reads that return 0 bytes are counted. After six of them the read is
                        // abandoned and data stays null, so the return below opens the location
                        // directly and nothing is cached.
                        int repeatZeros = 0;
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // 64 KiB buffer (8192 * 8 = 65536).
                        byte[] buffer = new byte[BUFFER_SIZE * 8];
                        int last;
                        while ((last = inputStream.read(buffer)) >= 0) {
                            if (last > 0) {
                                outputStream.write(buffer, 0, last);
                            } else if (++repeatZeros > 5) {
                                outputStream = null;
                                break;
                            }
                        }
                        this.data = outputStream != null ? outputStream.toByteArray() : null;
                        // Only data freshly read from the location is written to the cache; data
                        // read from an existing cache file is not written back.
                        if (useCache) {
                            cache();
                        }
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Debug.warn(e);
                        }
                    }
                } catch (IOException e) {
                    // A failure here leaves data null, so the return below falls back to opening
                    // the location, which may throw.
                    Debug.warn(e);
                }
            }
            // Null data means there is no cache directory or the read failed, so the location is
            // opened directly. An empty array means there is nothing to deliver. Otherwise the
            // held bytes are served from memory on every call.
            return this.data == null ? this.info.openLocation() :
                    this.data.length > 0 ? new ByteArrayInputStream(this.data) : null;
        }

        private void cache() {
            if (this.data != null && this.cacheDir != null && AcFontFinder.createCacheDir(this.cacheDir)) {
                File cacheFile = getCacheFile();
                try {
                    OutputStream ot = Files.newOutputStream(cacheFile.toPath());
                    ot.write(this.data);
                    ot.close();
                } catch (IOException e) {
                    // A partly written file is removed because a non-empty cache file is later
                    // read as complete font data.
                    if (!cacheFile.delete()) {
                        Debug.warn("Cannot delete broken cache file %0!", cacheFile);
                    }
                    Debug.error(e);
                }
            }
        }

        @NotNull
        private File getCacheFile() {
            // The cache file is named by the location name only, so locations with equal names in
            // different directories share one cache file.
            return new File(this.cacheDir, this.info.getLocationName());
        }
    }

    /**
     * Utility class.
     */
    private AcFontFinder() {
        // empty
    }

    /**
     * Try to get a true type font.
     *
     * @param name       font file name
     * @param substitute substitute?
     * @return tuple (font, needed substitution) or <code>null</code> if name does not look like an TTF file name
     */
    @Nullable
    public static OrderedPair<AcFont, Boolean> getTrueTypeFont(@NotNull String name, boolean substitute) {
        // The converted name serves only as a filter; the lookup below gets the unmodified name.
        if (toTTFName(name, substitute) == null) {
            return null;
        }
        TTFAccess.FontLoadResult data = ttfAccess.getFont(name);
        return OrderedPair.create(
                new TrueTypeFont(
                        name, data.fontInfo, data.font, data.substituted),
                data.substituted
        );
    }

    /**
     * Split a complex font name at '|' into its parts.
     *
     * @param name font name
     * @return split parts
     */
    @NotNull
    public static String[] splitComplexFontName(@NotNull String name) {
        // StringTokenizer drops empty parts: "a||b" gives ["a", "b"], and an empty name or one
        // made only of '|' gives an empty array.
        StringTokenizer st = new StringTokenizer(name, "|");
        String[] ret = new String[st.countTokens()];
        int cnt = 0;
        while (st.hasMoreTokens()) {
            ret[cnt++] = st.nextToken();
        }
        return ret;
    }

    /**
     * Validate font name and convert it to the plain name.
     * <ul>
     * <li>If <code>name</code> is in {@link #EMBEDDED_FONTS}, return <code>null</code></li>
     * <li>If <code>name</code> ends with ".ttf", remove this suffix</li>
     * <li>Reformat complex font names (containing '|').</li>
     * <li>if <code>name</code> contains a dash ('-'), return it unchanged.</li>
     * </ul>
     *
     * @param sourceName   font name to check
     * @param allowTTFasSHX allow TTF files as SHX
     * @return valid TTF name or <code>null</code> if it looks no font/has to be ignored
     */
    @Nullable
    private static String toTTFName(@NotNull String sourceName, boolean allowTTFasSHX) {
        String name = sourceName;
        String nameLC = name.toLowerCase();
        // With allowTTFasSHX the ".shx" suffix is stripped so the base name can still match a TTF.
        // Without it, any SHX name is rejected.
        if (nameLC.endsWith(".shx")) {
            if (!allowTTFasSHX) {
                return null;
            } else {
                name = name.substring(0, name.length() - ".shx".length());
            }
        }
        // Embedded shape fonts are never resolved as TTF.
        if (EMBEDDED_FONTS.contains(nameLC)) {
            return null;
        }
        if (nameLC.endsWith(".ttf")) {
            // remove trailing ".TTF"
            name = name.substring(0, name.length() - ".ttf".length());
        } else if (nameLC.endsWith(".ttc")) {
            // remove trailing ".TTC"
            name = nameLC.substring(0, name.length() - ".ttc".length());
        } else if (nameLC.indexOf('|') != -1) {
            // Complex names are read lower-cased and rebuilt as "Name-STYLE-page". For example,
            // "arial|b1|i1|c0|p34" gives "Arial-BOLDITALIC-34" and "arial|b0" gives
            // "Arial-PLAIN-1".
            String[] complexParts = splitComplexFontName(nameLC);
            name = complexParts[0].substring(0, 1).toUpperCase() + complexParts[0].substring(1);
            String style = "";
            String page = "1";
            for (int i = 1; i < complexParts.length; i++) {
                // Parts for 'b' and 'i' need a second character; '0' leaves the style off and any
                // other character turns it on. Unknown flags are ignored.
                char flag = complexParts[i].charAt(0);
                switch (flag) {
                    case 'b':
                        if (complexParts[i].charAt(1) != '0') {
                            style += "BOLD";
                        }
                        break;
                    case 'i':
                        if (complexParts[i].charAt(1) != '0') {
                            style += "ITALIC";
                        }
                        break;
                    case 'p':
                        page = complexParts[i].substring(1);
                        break;
                    default:
                        // ignore!
                }
            }
            if (style.isEmpty()) {
                style = "PLAIN";
            }
            // Returns early, skipping the name-based checks below.
            return name + "-" + style + "-" + page;
        } else if (name.indexOf('-') >= 0) {
            // free type font name
        } else if (ttfAccess.hasFont(name)) {
            // well-known font name, do nothing
        } else {
            // do not know this name -> bad!
            return null;
        }
        // Reached for ".ttf" and ".ttc" names, for dash names taken as they are, and for names
        // ttfAccess already knows. Any other plain name was rejected above.
        return name;
    }

    @Nullable
    public static ShxFile getShxFromFileLocation(@NotNull LocationOpener locationOpener, @NotNull Drawing drawing,
                                                 @NotNull final String sourcename)
            throws IOException {
        final String drawingfilename = drawing.getFilename();
        // Without a file name there is no directory to search next to the drawing.
        if (drawingfilename == null) {
            return null;
        }
        final LocationOpener.Realm realm = drawing.getRealm();
        // sourcename needs at least one character other than '|'; otherwise there is no parts[0].
        final String[] parts = splitComplexFontName(sourcename);
        final String part0 = parts[0];
        // "romans.SHX" gives basename "romans"; the ShxFile below is still named with the
        // lower-cased full first part.
        final String basename =
                !part0.toLowerCase().endsWith(".shx") ? part0 :
                        part0.substring(0, part0.length() - ".shx".length());
        if (basename.isEmpty()) {
            return null;
        }
        InputStream inputStream = null;
        String shxSource = null;
        if (realm.isLocal()) {
            int separatorPos = drawingfilename.lastIndexOf(File.separatorChar);
            // A file name without a separator is taken relative to the working directory.
            String drawingdir = separatorPos >= 0 ? drawingfilename.substring(0, separatorPos) : ".";
            File path = new File(drawingdir);
            boolean exists = false;
            // A SecurityException is treated as a missing directory.
            try {
                exists = path.exists();
            } catch (SecurityException e) {
                // ignore
            }
            if (exists) {
                // Candidates are tried in the order getPossibleNames returns them, and the first
                // that opens wins.
                for (String name : Drawing.getPossibleNames(basename,
                        ".shx", File.separator, locationOpener)) {
                    File candidate = new File(path, name);
                    try {
                        LocationInfo info = locationOpener.open(candidate.getPath(),
                                LocationOpener.CaseSettings.NameCaseInsensitive, realm);
                        inputStream = info.openLocation();
                        shxSource = info.getLocationId();
                        break;
                    } catch (IOException ex) {
                        Debug.error(ex);
                    }
                }
            }
        }
        // Remote drawings use '/' as separator on every platform. A separator at position 0 gives
        // no directory and skips the search.
        if (inputStream == null && realm.isRemote()) {
            // maybe there is a shx file in the same directory?
            int separatorPos = drawingfilename.lastIndexOf('/');
            if (separatorPos > 0) {
                String shxdir = drawingfilename.substring(0, separatorPos + 1);
                for (String name : Drawing.getPossibleNames(basename,
                        ".shx", "/", locationOpener)) {
                    // A MalformedURLException ends the whole remote search, while other I/O errors
                    // move on to the next candidate.
                    try {
                        LocationInfo info = locationOpener.open(shxdir + name,
                                LocationOpener.CaseSettings.Strict, realm);
                        inputStream = info.openLocation();
                        shxSource = info.getLocationId();
                        break;
                    } catch (MalformedURLException e) {
                        // okay, give up
                        break;
                    } catch (IOException ignored) {
                        // check next name
                    }
                }
            }
        }
        if (inputStream != null) {
            try {
                // Read errors propagate to the caller; the stream is closed either way and close
                // errors are dropped.
                ShxFile shxFile = new ShxFile(part0.toLowerCase(), shxSource);
                shxFile.read(inputStream);
                return shxFile;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ignored1) {
                }
            }
        }
        return null;
    }

    @Nullable
        public static ShxFile getShxFromLocations(@NotNull Collection<String> locations,
                                                @NotNull LocationOpener locationOpener, @NotNull Drawing drawing,
                                                @NotNull final String sourcename)
            throws IOException {
        if (locations.isEmpty()) {
            return null;
        }
        final LocationOpener.Realm realm = drawing.getRealm();
        final String[] parts = splitComplexFontName(sourcename);
        final String part0 = parts[0];
        final String basename =
                !part0.toLowerCase().endsWith(".shx") ? part0 :
                        part0.substring(0, part0.length() - ".shx".length());
        if (basename.isEmpty()) {
            return null;
        }
        // Locations are tried in order and the first one that yields a stream decides. A read
        // error there propagates instead of trying the next location.
        for (String location : locations) {
            InputStream inputStream = null;
            String shxSource = null;
            if (realm.isLocal()) {
                File path = new File(location);
                boolean exists = false;
                try {
                    exists = path.exists();
                } catch (SecurityException e) {
                    // ignore
                }
                if (exists) {
                    for (String name : Drawing.getPossibleNames(basename,
                            ".shx", File.separator, locationOpener)) {
                        File candidate = new File(path, name);
                        try {
                            LocationInfo info = locationOpener.open(candidate.getPath(),
                                    LocationOpener.CaseSettings.NameCaseInsensitive, realm);
                            inputStream = info.openLocation();
                            shxSource = info.getLocationId();
                            break;
                        } catch (IOException ex) {
                            Debug.error(ex);
                        }
                    }
                }
            }
            if (inputStream == null && realm.isRemote()) {
                for (String name : Drawing.getPossibleNames(basename,
                        ".shx", "/", locationOpener)) {
                    try {
                        // The location is prefixed as it is, so a remote location must already end
                        // with "/".
                        LocationInfo info = locationOpener.open(location + name,
                                LocationOpener.CaseSettings.Strict, realm);
                        inputStream = info.openLocation();
                        shxSource = info.getLocationId();
                        break;
                    } catch (MalformedURLException e) {
                        // okay, give up
                        break;
                    } catch (IOException ignored) {
                        // check next name
                    }
                }
            }
            if (inputStream != null) {
                try {
                    ShxFile shxFile = new ShxFile(part0.toLowerCase(), shxSource);
                    shxFile.read(inputStream);
                    return shxFile;
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ignored1) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cache a font found under a key.
     *
     * @param key        key (must be canonical name or key-based)
     * @param font       font
     * @param substitute <code>font</code> is just substituted?
     * @return the cached pair of font and substitution flag
     */
    @NotNull
    private static OrderedPair<AcFont, Boolean> cacheFont(@NotNull String key, @Nullable AcFont font, boolean substitute) {
        if (Debug.getStandardMode()) {
            String k = Utility.toASCII(key);
            if (font == null) {
                Debug.message("Caching knowledge that font keyed '%0' is unknown.", k);
            } else {
                Debug.message("Caching font keyed '%0' (font's name is '%1').", k, font.getFontName());
            }
        }
        // Only a non-null font flagged as a substitute is wrapped, and never twice. A null font is
        // cached as knowledge that the key is unknown.
        if (font != null && substitute) {
            if (!font.isSubstitute()) {
                font = new SubstitutedFont(key, font);
            }
        }
        OrderedPair<AcFont, Boolean> ret = OrderedPair.create(font, substitute);
        // Replaces any earlier entry, such as the fallback cached before a background load.
        fontCache.put(key, ret);
        return ret;
    }

    /**
     * Try to find a specific font.
     * First, search for drawing local fonts, then continue search in fontSettings.
     *
     * @param fontname    name to search
     * @param drawing     drawing for local fonts
     * @param backup      backup font to return if none found
     * @return font found either locally, in known locations or the <code>backup</code> fallback font
     */
    @Nullable
    public static AcFont getFont(@NotNull String fontname, @NotNull Drawing drawing, @Nullable AcFont backup) {
        // Drawing-local fonts win over anything found through the settings. The settings search
        // here includes the slow locations and runs on the calling thread.
        AcFont ret = drawing.getLocalFont(fontname);
        if (ret != null) {
            return ret;
        }
        ret = getFont(drawing.getSettings(), fontname, true);
        return ret != null ? ret : backup;
    }

    /**
     * Try to find a specific font.
     *
     * @param settings    font settings
     * @param fontname    name to search
     * @param backup      backup font to return if none found
     * @return font in <code>fontSettings</code> or the <code>backup</code> fallback font
     */
    @Nullable
    public static AcFont getFont(@NotNull AcFontSettings settings, @NotNull String fontname, @Nullable AcFont backup) {
        AcFont ret = getFont(settings, fontname, true);
        return ret != null ? ret : backup;
    }

    /**
     * Try to find a specific font.
     *
     * @param fontSettings font settings
     * @param sourceName   name to search
     * @param searchSlow   go search slow locations?
     * @return font in <code>fontSettings</code> or <code>null</code>
     */
    @Nullable
    public static AcFont getFont(@NotNull AcFontSettings fontSettings, @NotNull String sourceName, boolean searchSlow) {
        Debug.message("Looking up font %0 ...", sourceName);
        String fontName = getCanonicalFontName(sourceName);
        Debug.message("Canonical font name: %0 ...", fontName);
        // The key includes the search locations and the TTF flag, so equal names under different
        // settings are cached apart.
        String fontNameKey = settingsAndFontToKey(fontSettings, fontName);
        // has font been cached?
        if (fontCache.containsKey(fontNameKey)) {
            // A cached miss returns null here without searching again.
            Debug.message("Font %0 already cached.", fontName);
            return fontCache.get(fontNameKey).first;
        }
        AcFont fon = null;
        // first, search in fast locations
        fon = getFontFromFastLocations(fontSettings, fontName);
        // analyze font name
        if (fontSettings.lookForTTF() && !fontName.endsWith(".shx")) {
            // check, wether the shx file has a ttf substitution font
            OrderedPair<AcFont, Boolean> ttf = getTrueTypeFont(fontName, fontSettings.lookForShxAsTTF());
            if (ttf != null) {
                if (ttf.first != null) {
                    Debug.message("Font %0 found as TTF.", fontName);
                } else {
                    Debug.message("Font %0 NOT found as TTF, looking further ...", fontName);
                }
                fon = ttf.first;
            }
        } else {
            Debug.message("Font %0 loaded from fast locations.", fontName);
        }
        // if not already found, try various slow locations
        if (fon == null && searchSlow) {
            for (String fontSearchDir : fontSettings.getRemoteFontSearchDirectories()) {
                fon = getFont(fontSettings.getLocationOpener(), fontSearchDir, fontName, fontSettings
                        .getFontCacheDirectory());
                if (fon != null) {
                    Debug.message("Font %0 found in slow locations.", fontName);
                    break;
                }
            }
        }
        // Misses are cached too, with the substitute flag set. A later call for the same key
        // returns null from the cache, even with searchSlow set to true.
        if (fon == null) {
            Debug.warn("Font %0 found nowhere!", fontName);
        }
        // cache font for future searches
        cacheFont(fontNameKey, fon, fon == null);
        return fon;
    }

    /**
     * Get the default font from <code>fontSettings</code>.
     *
     * @param fontSettings font settings to search
     * @return default font
     */
    @Nullable
    public static AcFont getDefaultFont(@NotNull AcFontSettings fontSettings) {
        // Only fast locations are searched for defaults. "txt.shx" is the second try unless it
        // already was the first.
        String fontName = fontSettings.getDefaultFont();
        AcFont font = getFont(fontSettings, fontName, false);
        if (font == null && !"txt.shx".equals(fontName)) {
            font = getFont(fontSettings, "txt.shx", false);
        }
        return font;
    }

    /**
     * Get the default big font from <code>fontSettings</code>.
     *
     * @param fontSettings font settings to search
     * @return default big font
     */
    @Nullable
    public static AcFont getDefaultBigFont(@NotNull AcFontSettings fontSettings) {
        String bigFontName = fontSettings.getDefaultBigFont();
        AcFont bigFont = getFont(fontSettings, bigFontName, false);
        // If big font could not be loaded, first try "arial.ttf" as default big font
        if (bigFont == null && !"arial.ttf".equals(bigFontName)) {
            // "arial.ttf" is the second try unless it already was the configured big font.
            bigFont = getFont(fontSettings, "arial.ttf", false);
        }
        return bigFont;
    }

    /**
     * Join collection of strings with a terminator.
     *
     * @param col        collection to join
     * @param terminator terminator to add after each collection entry
     * @return joined string in the form "(ITEM(0)(term)ITEM(1)(term)...ITEM(n-1))"
     */
    @NotNull
    private static String join(@Nullable Collection<String> col, @NotNull String terminator) {
        if (col != null) {
            StringBuilder sb = new StringBuilder();
            // Entries are separated by '\0' and the terminator is appended once at the end. ["a",
            // "b"] with "x" gives "a\0b\0x", an empty collection gives "x" and null gives "\0x".
            for (String s : col) {
                sb.append(s).append('\0');
            }
            sb.append(terminator);
            return sb.toString();
        } else {
            return "\0" + terminator;
        }
    }

    /**
     * Convert font settings and font name to a key to be used in the font cache.
     *
     * @param fontSettings font settings
     * @param n            font name
     * @return key
     */
    @NotNull
    private static String settingsAndFontToKey(AcFontSettings fontSettings, @NotNull String n) {
        // The key is laid out as '\0', each fast location followed by '\0', then '\0', each remote
        // directory followed by '\0', then '\0', the TTF flag, '\0' and the name. For example,
        // fast ["f"], no remote directories, TTF on and name "romans.shx" give
        // "\0f\0\0\0true\0romans.shx". The extra '\0' between the lists stops an entry from moving
        // to the other list under the same key, provided no entry contains '\0'. lookForShxAsTTF
        // and the cache directory are not part of the key.
        StringBuilder terminator = new StringBuilder();
        terminator.append('\0');
        for (Object o : fontSettings.getFastFontSearchLocations()) {
            terminator.append(o).append('\0');
        }
        terminator.append('\0');
        for (Object o : fontSettings.getRemoteFontSearchDirectories()) {
            terminator.append(o).append('\0');
        }
        terminator.append('\0');
        terminator.append(fontSettings.lookForTTF());
        terminator.append('\0').append(n);
        return terminator.toString();
    }

    /**
     * Get font for given name. First, look in cache and known locations.
     *
     * @param sourceName   font name
     * @param drawing      drawing the font is for
     * @param fallbackFont fallback font to return if font can't be found
     * @param listener     listener to report when font has been loaded finally (using slow loading lack)
     * @return best font for given name and <code>true</code> if this font is no exact choice
     */
    @NotNull
    public static OrderedPair<AcFont, Boolean> getFont(@NotNull String sourceName, @NotNull Drawing drawing,
                                                       @Nullable AcFont fallbackFont, @Nullable AcFontLoadListener listener) {
        AcFontSettings fontSettings = drawing.getSettings();
        Debug.message("Looking up font %0 ...", sourceName);
        String fontName = getCanonicalFontName(sourceName);
        // The raw name is checked first for names ending in "8.shx". Canonicalization strips the
        // '8' ("romans8.shx" becomes "romans.shx"), so the canonical lookup below would find the
        // other local font.
        Debug.message("Canonical font name for %0: %1 ...", sourceName, fontName);
        // check drawing local fonts
        if (sourceName.toLowerCase().endsWith(SHX_8_BIT_FONT_FILE_EXT)) {
            AcFont shxFont = drawing.getLocalFont(sourceName);
            if (shxFont != null) {
                Debug.message("Font local font %0.", sourceName);
                return OrderedPair.create(shxFont, false);
            }
        }
        AcFont shxFont = drawing.getLocalFont(fontName);
        if (shxFont != null) {
            Debug.message("Font local font %0.", fontName);
            return OrderedPair.create(shxFont, false);
        }
        String fontNameKey = settingsAndFontToKey(fontSettings, fontName);
        // The cached flag is returned too, so a cached fallback comes back flagged as a
        // substitute.
        if (fontCache.containsKey(fontNameKey)) {
            Debug.message("Already cached: %0.", fontName);
            return OrderedPair.create(fontCache.get(fontNameKey));
        }
        // first, search in fast locations
        AcFont fon = getFontFromFastLocations(fontSettings, fontName);
        // Fast-location hits are cached as exact.
        if (fon != null) {
            Debug.message("Found font %0 from fast locations: %1.", fontName, fon);
            return cacheFont(fontNameKey, fon, false);
        }
        // second, fallbackfont
        AcFont substitute = listener != null ? listener.getSubstituteFont() : null;
        // analyze font name
        if (fontSettings.lookForTTF() && !sourceName.endsWith(".shx")) {
            // check, wether the shx file has a ttf substitution font
            OrderedPair<AcFont, Boolean> ttf = getTrueTypeFont(sourceName, fontSettings.lookForShxAsTTF());
            // The TTF check uses the raw source name, and the ".shx" test here is case-sensitive.
            // ttf.second tells whether TTFAccess had to substitute.
            if (ttf != null) {
                fon = ttf.first;
                if (fon != null) {
                    Debug.message("Found font as TTF substitute: %0.", sourceName);
                    // TTF could be found!
                    return cacheFont(fontNameKey, fon, ttf.second);
                }
            }
        }
        // check for split fonts
        if (fontName.indexOf('|') != -1) {
            // complex/split font name
            fontName = splitComplexFontName(fontName)[0];
            // For complex names, a font already cached under the first part alone is reused and
            // also cached under the full key.
            String firstFontNameKey = settingsAndFontToKey(fontSettings, fontName);
            if (fontCache.containsKey(firstFontNameKey)) {
                OrderedPair<AcFont, Boolean> f = fontCache.get(firstFontNameKey);
                Debug.message("Found font under different key: %0 -> %1.", fontName, firstFontNameKey);
                return cacheFont(fontNameKey, f.first, f.second);
            }
        }
        // use substitution font?
        if (substitute == null) {
            // Settings substitution is only tried when the listener gave no substitute. The
            // equality check stops a name from substituting itself directly. The recursive call
            // may itself return the fallback.
            String newName = fontSettings.getSubstituteFont(fontName);
            if (newName != null) {
                if (!newName.equalsIgnoreCase(fontName)) {
                    OrderedPair<AcFont, Boolean> pair = getFont(newName, drawing, fallbackFont, listener);
                    substitute = pair.first;
                    if (substitute != null) {
                        Debug.message("Using substitution font for %0: %1.", fontName, newName);
                    }
                }
            }
        }
        if (substitute == null) {
            substitute = fallbackFont;
        }
        {
            // The fallback is cached as a substitute before the slow search starts. Later calls
            // get it from the cache until a background loader replaces the entry.
            cacheFont(fontNameKey, substitute, true);
            // okay, try slow locations!
            Collection<String> searchDirs = fontSettings.getRemoteFontSearchDirectories();
            // A slow search only starts when there are remote directories and either a listener to
            // notify or a cache directory to keep the result.
            if (!searchDirs.isEmpty() && (listener != null || fontSettings.getFontCacheDirectory() != null)) {
                // The loader key holds only the remote directories and the name, so settings that
                // differ elsewhere share one loader.
                String loaderKey = join(searchDirs, fontName);
                // Loaders stay in slowLoaders after they finish, so a later request joins a
                // finished loader and at once gets its font or the listener's own substitute.
                BackgroundFontLoader loader = slowLoaders.get(loaderKey);
                if (loader == null) {
                    // create new background loader
                    loader = new BackgroundFontLoader(fontSettings.getLocationOpener(), fontName, fontNameKey,
                            searchDirs, fontSettings.getFontCacheDirectory(), listener);
                    slowLoaders.put(loaderKey, loader);
                    fontSettings.getBackgroundExecutor().execute(fontSettings.getFontLoadPriority(), drawing.getRoot(), loader);
                } else {
                    AcFont font = loader.addFontLoadListener(listener);
                    if (font != null) {
                        // already loaded
                        substitute = font;
                    }
                }
            }
        }
        // The pair is always flagged as a substitute here.
        return OrderedPair.create(substitute, true);
    }

    /**
     * Search in fontSettings fast locations for given name.
     *
     * @param fontSettings font settings
     * @param fontName     font name
     * @return fon font from any location or <code>null</code>
     */
    private static AcFont getFontFromFastLocations(@NotNull AcFontSettings fontSettings,
                                                   @NotNull String fontName) {
        AcFont fon = null;
        Debug.message("getFontFromFastLocations(settings, %0)", fontName);
        // Locations are searched in order and the first hit wins. No cache directory is passed, so
        // nothing found here is copied into the cache.
        for (String fontSearchDir : fontSettings.getFastFontSearchLocations()) {
            // First look in fast locations
            fon = getFont(fontSettings.getLocationOpener(), fontSearchDir, fontName, null);
            if (fon != null) {
                break;
            }
        }
        // not found yet, try in cache directory
        // TODO: Check if reading from the cache is much slower than simply reloading the font!
        if (fon == null && fontSettings.getFontCacheDirectory() != null) {
            // The cache directory is searched last with the plain file opener and read directly,
            // again without a cache directory.
            fon = getFont(
                    AcFontSettings.FILE_LOCATION_OPENER, fontSettings.getFontCacheDirectory().getAbsolutePath(), fontName, null);
        }
        return fon;
    }

    /**
     * Create cache dir if it does not exist.
     *
     * @param cacheDir cache directory
     * @return <code>true</code> if <code>cacheDir</code> is a valid cache object now
     */
    private static boolean createCacheDir(@NotNull File cacheDir) {
        // An existing non-directory makes caching impossible; mkdirs also creates missing parents.
        if (cacheDir.exists()) {
            return cacheDir.isDirectory();
        }
        return cacheDir.mkdirs();
    }

    /**
     * Get font from specific directory.
     *
     * @param locationOpener location opener for resources
     * @param dir            directory (remote) to search for fonts
     * @param fontName       font name to search
     * @param fontCacheDir   directory to use as cache
     * @return the font found in the given directory or <code>null</code>
     */
    @Nullable
    private static AcFont getFont(@NotNull LocationOpener locationOpener,
                                  @NotNull String dir, @NotNull String fontName, @Nullable File fontCacheDir) {
        Debug.message("getFont(\"%0\", \"%1\", %2)", dir, fontName, fontCacheDir);
        Debug.trace("locationOpener=%0", locationOpener);
        // The extension is cut at the last dot, so "romans.shx" becomes "romans"; a dot at
        // position 0 is kept.
        int p = fontName.lastIndexOf('.');
        if (p > 0) {
            fontName = fontName.substring(0, p);
        }
        // look for dvft
        Debug.message("Looking for DVFT font '%0' under '%1' ...", fontName, dir);
        // Order of preference is DVFT, then the SHX candidates, then a system TTF.
        InputStream imstream = null;
        DvftFontFile dvftFont;
        try {
            LocationInfo info = locationOpener.open(dir, fontName + ".dvft",
                    LocationOpener.CaseSettings.NameCaseInsensitive, LocationOpener.Realm.Everywhere);
            imstream = new FileSystemCachingManager(info, fontCacheDir).getInputStream();
            // A null stream (from an empty cache file) or a zero stream length counts as not
            // found.
            if (imstream != null && info.getStreamLength() != 0) {
                dvftFont = new DvftFontFile(info.getLocationId(), info.getLocationId(), imstream);
                Debug.message("... found DVFT font '%0' (own name: '%1').", fontName, dvftFont.getFontName());
                return dvftFont;
            }
            // drop through
        } catch (IOException e) {
            Debug.message("Not found: %0 %1\n%2", dir, fontName + ".dvft", e);
            // drop through
        } catch (SecurityException se) {
            // Security errors are logged and the search goes on.
            Debug.error(se);
        } finally {
            if (imstream != null) {
                try {
                    imstream.close();
                } catch (IOException e) {
                    Debug.warn(e);
                }
            }
        }
        // look for shx
        Debug.message("Looking for SHX font '%0' under '%1' ...", fontName, dir);
        for (String s : Drawing.getPossibleNames(fontName, ".shx", File.separator, locationOpener)) {
            try {
                LocationInfo info = locationOpener.open(dir, s, LocationOpener.CaseSettings.NameCaseInsensitive,
                        LocationOpener.Realm.Everywhere);
                imstream = new FileSystemCachingManager(info, fontCacheDir).getInputStream();
                if (imstream != null && info.getStreamLength() != 0) {
                    ShxFile shxfont = new ShxFile(info.getLocationId(), info.getLocationId());
                    shxfont.read(imstream);
                    Debug.message("... found SHX font '%0' (own name: '%1').", fontName, shxfont.getFontName());
                    return shxfont;
                }
            } catch (IOException e) {
                Debug.message("Not found: %0 %1\n%2", dir, s, e);
                // drop through
            } catch (SecurityException se) {
                Debug.error(se);
            } finally {
                if (imstream != null) {
                    try {
                        imstream.close();
                    } catch (IOException e) {
                        Debug.warn(e);
                    }
                }
            }
        }
        // A TTF is only accepted when TTFAccess found it without substitution.
        if (ttfAccess.hasFont(fontName)) {
            OrderedPair<AcFont, Boolean> font = getTrueTypeFont(fontName, false);
            if (font != null && !font.second) {
                return font.first;
            }
        }
        return null;
    }

    /**
     * Get more or less canonical font name.
     *
     * @param fontname font name to canonicalize
     * @return canonical name for <code>fontname</code>
     */
    @NotNull
    public static String getCanonicalFontName(@NotNull String fontname) {
        // Names without '.' or '|' get ".shx" when they are embedded or not known as TTF. "Romans"
        // gives "romans.shx", while a known TTF family name stays as it is.
        String ret = fontname.toLowerCase();
        if (ret.indexOf('.') == -1 && ret.indexOf('|') == -1
                && (EMBEDDED_FONTS.contains(ret) || !ttfAccess.hasFont(ret))) {
            ret += ".shx";
        }
        // The '@' is removed after the suffix test, so hasFont above saw it still attached.
        if (ret.startsWith("@"))
            // TODO: What should that mean?
        {
            ret = ret.substring(1);
        }
        // Any name ending in "8.shx" loses the '8': "romans8.shx" becomes "romans.shx" and
        // "font18.shx" becomes "font1.shx".
        if (STRIP_FONT_8 && ret.endsWith(SHX_8_BIT_FONT_FILE_EXT)) {
            ret = ret.substring(0, ret.length() - SHX_8_BIT_FONT_FILE_EXT.length()) + ".shx";
        }
        return ret;
    }

    /**
     * Is this font a version 1.1 SHX font name?
     *
     * @param fontname font name to check
     * @return whether this file has an '8' suffix
     */
    public static boolean isShx1_1FontName(@NotNull String fontname) {
        String ret = fontname.toLowerCase();
        if (ret.endsWith(".shx")) {
            ret = ret.substring(0, ret.length() - ".shx".length());
        }
        // "romans8.SHX" and "romans8" both count, and so does the name "8".
        return ret.endsWith("8");
    }

    /**
     * Cache key to set of loaders.
     */
    private static final Map<String, BackgroundFontLoader> slowLoaders
            = Collections.synchronizedMap(new HashMap<String, BackgroundFontLoader>());

    /**
     * Font cache.
     */
    private static final Map<String, OrderedPair<AcFont, Boolean>> fontCache
            = Collections.synchronizedMap(new HashMap<String, OrderedPair<AcFont, Boolean>>());

    /**
     * Access to true type fonts.
     */
    private static final TTFAccess ttfAccess = TTFAccess.INSTANCE;

    /**
     * One loader per loader key runs once on the background executor; listeners, font and
     * finishedSearch are guarded by the loader's monitor.
     */
    private static class BackgroundFontLoader implements Runnable {
        private final LocationOpener locationOpener;
        private final List<AcFontLoadListener> listeners = new LinkedList<>();
        private final Collection<String> loadLocations;
        private final String fontName;
        private final File fontCacheDirectory;
        private final String cacheKey;
        private AcFont font = null;
        private boolean finishedSearch = false;

        public BackgroundFontLoader(@NotNull LocationOpener locationOpener, @NotNull String fontName,
                                    @NotNull String cacheKey, @NotNull Collection<String> loadLocations,
                                    @Nullable File fontCacheDirectory, @Nullable AcFontLoadListener listener) {
            this.locationOpener = locationOpener;
            this.fontName = fontName;
            this.cacheKey = cacheKey;
            // The locations are copied so later changes to the given collection do not affect the
            // search.
            this.loadLocations = new ArrayList<>(loadLocations);
            this.fontCacheDirectory = fontCacheDirectory;
            if (listener != null) {
                listeners.add(listener);
            }
        }

        public AcFont addFontLoadListener(AcFontLoadListener listener) {
            synchronized (this) {
                // If the font was found, it is returned. After a search without result, the
                // listener's own substitute is returned and the listener is not registered.
                // Otherwise the listener is queued and null is returned while the search runs.
                if (this.font != null) {
                    return this.font;
                }
                if (listener != null) {
                    if (this.finishedSearch) {
                        return listener.getSubstituteFont();
                    }
                    this.listeners.add(listener);
                }
            }
            return null;
        }

        @Override
        public void run() {
            // search font in each location
            for (String loadLocation : this.loadLocations) {
                // Each location is searched outside the lock, and the result is published under
                // it.
                AcFont font = getFont(this.locationOpener, loadLocation, this.fontName, this
                        .fontCacheDirectory);
                synchronized (this) {
                    this.font = font;
                    if (this.font != null) {
                        // This replaces the fallback entry cached before the search, now flagged
                        // as exact. Listeners are called while the loader's monitor is held.
                        cacheFont(this.cacheKey, this.font, false); // cache the font
                        // break search immediately and report to all listeners
                        for (AcFontLoadListener listener : this.listeners) {
                            if (listener != null) {
                                listener.fontLoaded(this.font);
                            }
                        }
                        this.finishedSearch = true;
                        this.listeners.clear();
                        return;
                    }
                }
            }
            // inform listeners we did not find any font
            synchronized (this) {
                // Without a result, listeners are dropped without notice and keep the substitute
                // they already have.
                this.listeners.clear();
                this.finishedSearch = true;
            }
        }
    }
}
