/*
 * Keeps a registry that maps a canonical family name plus AWT style to a way of obtaining an AWT
 * Font. The constructor fills it first with every font of the local GraphicsEnvironment. It then
 * adds TTF/TTC files found by recursively scanning directories, taken from the ttf.lookup
 * parameter or, failing that, from OS-specific defaults. Callers pass either a plain file or font
 * name, which is resolved through the scanned file names, or a bar-separated spec parsed into
 * TTFProps. getFont caches each result per family, style and pitch, and registers a Font.decode
 * result, flagged as substituted, for names it does not know. File fonts are read from disk only
 * on first use.
 */
package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Class to access TrueType fonts from the system and from font directories.
 */
public class TTFAccess {
    public static final String TTF_EXTENSION = ".ttf";
    public static final String TTC_EXTENSION = ".ttc";
    public static final String FONTNAME_DIALOG_PLAIN = "Dialog.plain";
    /**
     * Pitch used when a spec or scanned file gives none. FontLoadResult.pitch derives the font to
     * this size.
     */
    public static final int DEFAULT_TTF_PITCH = 18;
    /**
     * Used when ttf.lookup gives no directory and xset reports no font path. Entries starting with
     * "~/" are expanded with user.home.
     */
    private static final String[] UNIX_TTF_LOOKUP_PATHS = {
            "/usr/share/fonts",
            "/usr/lib/fonts",
            "~/.fonts"
    };
    private static final String UNIX_HOME_MARKER = "~/";
    /**
     * Its value lists directories separated by the platform's path.separator. Entries that are not
     * existing directories are dropped.
     */
    public static final String PROPERTY_USER_TTF_LOOKUP = "ttf.lookup";
    private static final Pattern BAR_PATTERN = Pattern.compile("\\|");

    /**
     * Shared instance. Creating a TTFAccess scans the font directories, so each construction
     * repeats the full scan.
     */
    static final TTFAccess INSTANCE = new TTFAccess();
    private static final String KEY_FONT_FILES_LENGTH = "fontFilesLength";
    private static final String KEY_PREFIX_FONT_FILE = "fontFile";
    private static final String KEY_PREFIX_ALTERNATIVES = "fontAlter";

    /**
     * The central registry. Its values are SystemFontAccess, FileFontAccess or FallBackFontAccess,
     * and its keys ignore pitch. It is written during initialize and by getFont for unknown names.
     */
    private final Map<BasicFontProperties, FontAccess> basicPropsToFontAccess = new HashMap<>();
    /**
     * Cache of pitch-derived results. Unlike the registry, its key includes the pitch.
     */
    private final Map<TTFProps, FontLoadResult> propsToFont = new HashMap<>();
    /**
     * Keys are lower-case .ttf file names and the file's full font name. Both point to the scanned
     * file's properties at the default pitch.
     */
    private final Map<String, TTFProps> ttfFileToProps = new HashMap<>();

    private TTFAccess() {
        initialize();
    }

    /**
     * System fonts are registered before the file scan so that matching files can be attached to
     * them. The inner catch keeps the system fonts if the scan fails; the outer one also covers a
     * failing GraphicsEnvironment.
     */
    private void initialize() {
        try {
            final Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for (Font font : allFonts) {
                BasicFontProperties fontProps = new BasicFontProperties(font);
                // Fonts whose canonical family and style coincide overwrite each other, so the
                // last one listed wins.
                basicPropsToFontAccess.put(fontProps, new SystemFontAccess(font));
                Debug.trace("Added system font %0", fontProps);
            }

            // initialize TTF/TTC files
            try {
                Collection<File> fontDirectories = new LinkedList<>();
                String userLookupPaths = Utility.getStringParameter(PROPERTY_USER_TTF_LOOKUP, null);
                if (userLookupPaths != null) {
                    // Pattern.quote makes the separator literal. For example, ";" splits
                    // "C:\a;D:\b" into two paths rather than being read as a regex.
                    String pathSeparator = System.getProperty("path.separator", ":");
                    final String[] pathElements = userLookupPaths.split(Pattern.quote(pathSeparator));
                    for (String pathElement : pathElements) {
                        File file = new File(pathElement);
                        if (file.isDirectory()) {
                            fontDirectories.add(file);
                        }
                    }
                }
                // Defaults apply both when the parameter is absent and when none of its entries is
                // an existing directory.
                if (fontDirectories.isEmpty()) {
                    // not given as parameter
                    if (Utility.areWeOnWindows()) {
                        // we are on Windows
                        fontDirectories.addAll(getFontDirsWindows());
                    } else if (System.getProperty("os.name").toLowerCase().startsWith("mac os x")) {
                        // we are on MacOS
                        fontDirectories.addAll(getFontDirsMacOsX());
                    } else {
                        // we are on Unix
                        fontDirectories.addAll(getFontDirsUnix());
                    }
                }

                // Shared across all roots, so overlapping roots and directory loops are scanned
                // only once by canonical path.
                Set<String> recursionCatcher = new HashSet<>();
                for (File fontDirectory : fontDirectories) {
                    // we found some directories that contain font files
                    collectTTFsUnder(fontDirectory, recursionCatcher);
                }
            } catch (Throwable t) {
                Debug.warn(t);
            }
        } catch (Throwable t) {
            Debug.warn("No extended TTF initialization possible: %0", t);
        }
    }

    public FontLoadResult getFont(@NotNull  String ttfID) {
        return getFont(getProps(ttfID));
    }
    /**
     * An ID without '|' is tried as a scanned file name. It is lower-cased and ".ttf" is appended
     * if missing, so "Arial" looks up "arial.ttf". If that misses, the ID is parsed as a spec by
     * TTFProps.
     */
    private @NotNull TTFProps getProps(@NotNull String ttfID) {
        if (!ttfID.contains("|")) {
            // we received a simple font = file name => check if we have an alternative
            String lcFileName = ttfID.toLowerCase();
            if (!lcFileName.endsWith(TTF_EXTENSION)) {
                lcFileName = lcFileName + TTF_EXTENSION;
            }
            TTFProps fontProps = ttfFileToProps.get(lcFileName);
            if (fontProps != null) {
                return fontProps;
            }
        }
        return new TTFProps(ttfID);
    }

    /**
     * Synchronized because it mutates both maps. The access is found by family and style only, so
     * requests at different pitches share one access and differ only in the derived size.
     * Registering the decoded font as a FallBackFontAccess makes later calls reuse it and makes
     * hasFont report false for that name.
     */
    private synchronized FontLoadResult getFont(@NotNull TTFProps fileNameProps) {
        FontLoadResult f = propsToFont.get(fileNameProps);
        if (f == null) {
            FontAccess access = basicPropsToFontAccess.get(fileNameProps.getBasicFontProperties());
            if (access == null) {
                Font font = Font.decode(fileNameProps.getFontName()).deriveFont(fileNameProps.getStyle());
                access = new FallBackFontAccess(font);
                basicPropsToFontAccess.put(fileNameProps.getBasicFontProperties(), access);
            }
            // If the access's font already has this size, the same result object is cached.
            // Otherwise a derived copy is made, for example at size 18 when the spec has no 'p'
            // segment.
            f = FontLoadResult.pitch(access.getFont(), fileNameProps.getPitch());
            propsToFont.put(fileNameProps, f);
        }
        return f;
    }

    /**
     * Unlike getFont, this adds nothing to the registry. For a FileFontAccess it does load the
     * file, and it reports false if that load fell back to Dialog.plain.
     */
    public synchronized boolean hasFont(@NotNull String fileName) {
        final TTFProps props = getProps(fileName);
        final FontAccess fontAccess = basicPropsToFontAccess.get(props.getBasicFontProperties());
        if (fontAccess == null) return false;
        final FontLoadResult font = fontAccess.getFont();
        return !font.substituted;
    }

    /**
     * Walks depth-first. An IOException from reading one font file is logged and that file
     * skipped. An IOException from getCanonicalPath propagates out of every recursion level to
     * initialize, which ends the remaining scan.
     */
    private void collectTTFsUnder(@NotNull File dir, @NotNull Set<String> recursionCatcher) throws IOException {
        final String canonPath = dir.getCanonicalPath();
        if (!recursionCatcher.contains(canonPath)) {
            recursionCatcher.add(canonPath);
            File[] ttfs = dir.listFiles();
            // listFiles returns null when the path cannot be listed, so such a directory is
            // skipped.
            if (ttfs == null) return;
            for (int i = ttfs.length - 1; i >= 0; i--) {
                if (ttfs[i].isDirectory()) {
                    collectTTFsUnder(ttfs[i], recursionCatcher);
                    continue;
                }
                final String name = ttfs[i].getName().toLowerCase();
                if (name.endsWith(TTF_EXTENSION) || name.endsWith(TTC_EXTENSION)) {
                    try {
                        PhysicalTrueTypeFontInfo fi = new PhysicalTrueTypeFontInfo(ttfs[i]);
                        BasicFontProperties fileFontProps = new BasicFontProperties(fi);
                        // Only .ttf files enter the file-name table. A .ttc file is reachable only
                        // through its family and style.
                        if (name.endsWith(TTF_EXTENSION)) {
                            // remember map from simple font file name to complex properties
                            TTFProps props = new TTFProps(fi);
                            ttfFileToProps.put(name, props);
                            ttfFileToProps.put(fi.getFullFontName(), props);
                        }
                        // If a FileFontAccess or FallBackFontAccess already exists for this family
                        // and style, it is kept and this file is ignored.
                        FontAccess access = basicPropsToFontAccess.get(fileFontProps);
                        if (access == null) {
                            // completely new font => Add as TTF/TTC file
                            access = new FileFontAccess(fi);
                            basicPropsToFontAccess.put(fileFontProps, access);
                            Debug.trace("Added file font %0 (%1)", name, fileFontProps);
                        } else if (access instanceof SystemFontAccess) {
                            // font is already known => associate TTF/TTC file with it
                            FontLoadResult font = access.getFont();
                            basicPropsToFontAccess.put(fileFontProps, new SystemFontAccess(font.font, fi));
                            Debug.trace("Associated file font %0 (%1) with %2", name, fileFontProps, font.font);
                        }
                    } catch (IOException e) {
                        Debug.warn(e);
                    }
                }
            }
        }
    }

    private static Collection<File> getFontDirsWindows() {
        // Without the windir variable, or without a fonts folder under it, no Windows directory is
        // returned.
        String windir = System.getenv("windir");
        if (windir != null) {
            File fontsFolder = new File(windir + File.separator + "fonts");
            if (fontsFolder.isDirectory()) {
                Collection<File> fontDirectories = new ArrayList<>(1);
                fontDirectories.add(fontsFolder);
                return fontDirectories;
            }
        }
        return Collections.emptyList();
    }

    private static @NotNull Collection<File> getFontDirsUnix() {
        try {
            // Parses the "xset q" report. The line after "Font Path" is split on commas, and
            // entries containing ':' or naming no directory are dropped. Once that line is found
            // its list is returned, even if empty; defaults are tried only when no such line
            // appears or the command fails.
            Process p = Runtime.getRuntime().exec("xset q");
            try {
                InputStream is = p.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String input;
                while ((input = br.readLine()) != null) {
                    if (input.trim().startsWith("Font Path")) {
                        input = br.readLine();
                        if (input != null) {
                            Collection<File> fontDirectories = new LinkedList<>();
                            final String[] sa = input.split(",");
                            for (String s : sa) {
                                if (s.indexOf(':') < 0) {
                                    File f = new File(s.trim());
                                    if (f.isDirectory()) {
                                        fontDirectories.add(f);
                                    }
                                }
                            }
                            return fontDirectories;
                        }
                    }
                }
            } finally {
                // Ends the xset process on every path out of the block, including after an early
                // return.
                p.destroy();
            }
        } catch (Throwable t) {
            Debug.error(t);
        }
        Debug.message("xset didn't return a font path, trying some defaults...");

        Collection<File> fontDirectories = new LinkedList<>();
        for (String unixTTFDir : UNIX_TTF_LOOKUP_PATHS) {
            if (unixTTFDir.startsWith(UNIX_HOME_MARKER)) {
                try {
                    final String home = System.getProperty("user.home");
                    unixTTFDir = home + "/" + unixTTFDir.substring(UNIX_HOME_MARKER.length());
                } catch (Exception e) {
                    Debug.message(e);
                    continue;
                }
            }
            File fontsFolder = new File(unixTTFDir);
            if (fontsFolder.isDirectory()) {
                Debug.trace("Trying directory " + fontsFolder);
                fontDirectories.add(fontsFolder);
            }
        }
        return fontDirectories;
    }
    /**
     * Combines the Unix lookup with the per-user Library/Fonts folder. The contains check compares
     * File paths, so the folder is added only if not already listed under the same path.
     */
    public static Collection<File> getFontDirsMacOsX() {
        Collection<File> fontDirectories = new LinkedList<>();
        fontDirectories.addAll(getFontDirsUnix());
        // MacOSX picks up $HOME/Library/Fonts containing user fonts
        File userFolder = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Fonts");
        if (userFolder.isDirectory() && !fontDirectories.contains(userFolder)) {
            fontDirectories.add(userFolder);
        }
        return fontDirectories;
    }

    /**
     * Runs one full scan with debug output set up from properties. The instance is discarded, so
     * the traced font list is the only result.
     */
    public static void main(String args[]) {
        Debug.initFromProperties(0x7f, true, false);
        new TTFAccess();
    }

    /**
     * Cache key made of family, style and pitch. Two specs differing only in pitch share a
     * registry entry but get separate cached results.
     */
    private static final class TTFProps {
        @NotNull private final BasicFontProperties basicFontProperties;
        private final int pitch;

        TTFProps(@NotNull Font font) {
            basicFontProperties = new BasicFontProperties(font);
            pitch = font.getSize();
        }
        TTFProps(@NotNull PhysicalTrueTypeFontInfo font) {
            basicFontProperties = new BasicFontProperties(font);
            pitch = DEFAULT_TTF_PITCH;
        }
        /**
         * Parses specs such as "arial.ttf|b1|i0|p12" into family "Arial", style BOLD and pitch 12.
         * Segments after the first are dispatched on their first character, and unknown letters
         * are ignored. Each segment needs at least one character, and 'b' and 'i' segments two,
         * because charAt is not guarded.
         */
        TTFProps(@NotNull String src) {
            final String[] strings = BAR_PATTERN.split(src);
            String fontFamily = strings[0];
            int dotIndex = fontFamily.indexOf('.');
            // Everything from the first dot on is dropped, so "arial.ttf" becomes "arial".
            if (dotIndex >= 0) {
                // Remove file extension
                fontFamily = fontFamily.substring(0, dotIndex);
            }
            int style = 0;
            int pitch = DEFAULT_TTF_PITCH;
            for (int i = 1; i < strings.length; i++) {
                switch (strings[i].charAt(0)) {
                    case 'b':
                        if (strings[i].charAt(1) != '0') {
                            style += Font.BOLD;
                        }
                        break;
                    case 'i':
                        if (strings[i].charAt(1) != '0') {
                            style += Font.ITALIC;
                        }
                        break;
                    case 'p':
                        try {
                            pitch = Integer.parseInt(strings[i].substring(1));
                        } catch (NumberFormatException e) {
                            // A pitch that cannot be parsed is logged, and the default of 18 stays
                            // in effect.
                            Debug.error(e);
                        }

                }
            }
            basicFontProperties = new BasicFontProperties(fontFamily, style);
            this.pitch = pitch;
        }

        public @NotNull String getFontName() {
            return basicFontProperties.getFontName();
        }
        public int getStyle() {
            return basicFontProperties.getStyle();
        }
        public float getPitch() {
            return pitch;
        }

        public @NotNull BasicFontProperties getBasicFontProperties() {
            return basicFontProperties;
        }

        /**
         * Both fields take part, matching hashCode, so a different pitch means a different cache
         * entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TTFProps ttfProps = (TTFProps) o;

            if (pitch != ttfProps.pitch) return false;
            return basicFontProperties.equals(ttfProps.basicFontProperties);
        }

        @Override
        public int hashCode() {
            int result = basicFontProperties.hashCode();
            result = 31 * result + pitch;
            return result;
        }
    }
    /**
     * Common key for system fonts, scanned files and parsed specs. Canonizing the name lets
     * "ARIAL", "arial" and "Arial" from the three sources meet in one entry.
     */
    private static final class BasicFontProperties {
        @NotNull
        private final String fontName;
        private final int style;

        /**
         * Style is taken from the face name only when it differs from the family. For example,
         * family "Arial" with face "Arial Bold Italic" gives name "Arial" with BOLD|ITALIC. A face
         * such as "Arial Narrow" with neither word becomes the name itself, so it does not collide
         * with plain Arial.
         */
        public BasicFontProperties(@NotNull Font font) {
            String fontFamily = canonize(font.getFamily());
            String fontFace = canonize(font.getName());
            int fontStyle = 0;
            if (!fontFamily.equals(fontFace)) {
                if (fontFace.contains("Bold")) {
                    fontStyle += Font.BOLD;
                }
                if (fontFace.contains("Italic")) {
                    fontStyle += Font.ITALIC;
                }
                if (fontStyle == 0) {
                    fontFamily = fontFace;
                }
            }
            fontName = fontFamily;
            style = fontStyle;
        }
        public BasicFontProperties(@NotNull PhysicalTrueTypeFontInfo fontInfo) {
            fontName = canonize(fontInfo.getFontFamily());
            style = fontInfo.getStyle();
        }
        public BasicFontProperties(@NotNull String fontName, int fontStyle) {
            this.fontName = canonize(fontName);
            style = fontStyle;
        }

        /**
         * Splits on whitespace runs, capitalises each word and joins the words with single spaces.
         * For example, "  DejaVu SANS" splits into "", "DejaVu" and "SANS"; the leading empty part
         * adds nothing, giving "Dejavu Sans".
         */
        private static String canonize(@NotNull String s) {
            final String[] strings = s.split("\\s+");
            StringBuilder sb = new StringBuilder(s.length());
            for (String string : strings) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                if (!string.isEmpty()) {
                    sb.append(Character.toUpperCase(string.charAt(0)));
                    sb.append(string.substring(1).toLowerCase());
                }
            }
            return sb.toString();
        }

        @NotNull
        public String getFontName() {
            return fontName;
        }

        public int getStyle() {
            return style;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BasicFontProperties that = (BasicFontProperties) o;

            if (style != that.style) return false;
            return fontName.equals(that.fontName);
        }

        @Override
        public int hashCode() {
            int result = fontName.hashCode();
            result = 31 * result + style;
            return result;
        }

        /**
         * Concatenates the style words, for example "Arial BoldItalic" or "Arial Regular".
         */
        @Override
        public String toString() {
            String styleName = "";
            if ((style & Font.BOLD) != 0) {
                styleName += "Bold";
            }
            if ((style & Font.ITALIC) != 0) {
                styleName += "Italic";
            }
            if (styleName.isEmpty()) {
                styleName = "Regular";
            }
            return String.format("%s %s", fontName, styleName);
        }
    }

    public static class FontLoadResult {
        @NotNull public final Font font;
        public final boolean substituted;
        @Nullable public final PhysicalTrueTypeFontInfo fontInfo;

        private FontLoadResult(@NotNull Font font, boolean substituted) {
            this.font = font;
            this.substituted = substituted;
            this.fontInfo = null;
        }
        private FontLoadResult(@NotNull Font font, @NotNull PhysicalTrueTypeFontInfo fontInfo) {
            this.font = font;
            this.substituted = false;
            this.fontInfo = fontInfo;
        }
        private FontLoadResult(@NotNull FontLoadResult main, float pitch) {
            this.font = main.font.deriveFont(pitch);
            this.substituted = main.substituted;
            fontInfo = main.fontInfo;
        }

        /**
         * Compares the integer size with the float pitch. Since every pitch here comes from an
         * int, an equal size returns the given object unchanged.
         */
        private static FontLoadResult pitch(@NotNull FontLoadResult fontLoader, float pitch) {
            final Font f = fontLoader.font;
            if (f.getSize() != pitch) {
                return new FontLoadResult(fontLoader, pitch);
            }
            return fontLoader;
        }
    }

    private interface FontAccess {
        @NotNull FontLoadResult getFont();
    }
    /**
     * Its result is fixed at construction and never loads anything.
     */
    private static class SystemFontAccess implements FontAccess {
        private final FontLoadResult fontLoadResult;

        private SystemFontAccess(@NotNull Font font) {
            this.fontLoadResult = new FontLoadResult(font, false);
        }
        private SystemFontAccess(@NotNull Font font, @NotNull PhysicalTrueTypeFontInfo fontInfo) {
            this.fontLoadResult = new FontLoadResult(font, fontInfo);
        }

        @Override
        public @NotNull FontLoadResult getFont() {
            return fontLoadResult;
        }
    }
    /**
     * Its result is always marked as substituted.
     */
    private static class FallBackFontAccess implements FontAccess {
        @NotNull private final FontLoadResult result;

        public FallBackFontAccess(@NotNull Font font) {
            this.result = new FontLoadResult(font, true);
        }

        @Override
        public @NotNull FontLoadResult getFont() {
            return result;
        }
    }

    /**
     * Loads the font file lazily. result stays null until the first getFont call.
     */
    private static class FileFontAccess implements FontAccess {
        @NotNull private final PhysicalTrueTypeFontInfo fontInfo;
        private FontLoadResult result = null;

        FileFontAccess(@NotNull PhysicalTrueTypeFontInfo fontInfo) {
            this.fontInfo = fontInfo;
        }

        /**
         * Synchronized so that concurrent first calls read the file only once. The outcome is
         * cached even on failure, and a failed load is never retried.
         */
        @Override
        public synchronized @NotNull FontLoadResult getFont() {
            if (result == null) {
                // Font not yet allocated => do so
                try (InputStream is = Files.newInputStream(Paths.get(fontInfo.getLocation()))) {
                    try (BufferedInputStream bis = new BufferedInputStream(is)) {
                        final Font font = Font.createFont(Font.TRUETYPE_FONT, bis);
                        result = new FontLoadResult(font, fontInfo);
                    }
                } catch (FontFormatException | IOException e) {
                    Debug.error(e);
                }
                // After a failed load, the family name is decoded as a system font. If decoding
                // ends at Dialog.plain, the result is marked substituted and a warning is logged.
                // Any other decoded font is kept unflagged, together with the file info.
                if (result == null) {
                    // we have some failure loading truetype => try fallback
                    Font fBak = Font.decode(fontInfo.getFontFamily());
                    if (FONTNAME_DIALOG_PLAIN.equals(fBak.getFontName())) {
                        result = new FontLoadResult(fBak, true);
                        Debug.warn("TrueType font '%0' not available! Using font '%1' instead.", fontInfo.getLocation(), fBak.getFontName());
                    } else {
                        result = new FontLoadResult(fBak, fontInfo);
                    }
                }

            }
            return result;
        }
    }
}
