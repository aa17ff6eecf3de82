/*
 * Finds AWT fonts for names or TrueType file names, and can be queried through a shared instance
 * whose construction scans the fonts AWT reports and then TrueType and TrueType collection files
 * in font directories. The scan fills a map from canonical family name plus style to a FontAccess,
 * and a map from lower-cased file names and full font names to parsed properties. getFont turns a
 * request string into properties, resolves the FontAccess, and caches the result derived to the
 * requested pitch. Names that nothing matches get a font decoded by AWT and marked as substituted,
 * and that substitute is remembered for later calls.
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class TTFAccess {

  public static final String TTF_EXTENSION = ".ttf";
  public static final String TTC_EXTENSION = ".ttc";
  public static final String  FONTNAME_DIALOG_PLAIN = "Dialog.plain";
  /**
   * Point size used when a request string carries no p part and for fonts registered from files.
   */
  public static final int DEFAULT_TTF_PITCH = 18;

  /**
   * Default Unix directories, used only when xset reports no font path; the entry starting with
   * the home marker is expanded to the user's home directory.
   */
  private static final String[] UNIX_TTF_LOOKUP_PATHS = new String[] {
      "/usr/share/fonts",
      "/usr/lib/fonts",
      "~/.fonts"
  };
  private static final String UNIX_HOME_MARKER = "~/";

  /**
   * Parameter holding a list of directories separated by the platform path separator; when it
   * names at least one existing directory, only those are scanned instead of the OS defaults.
   */
  public static final String PROPERTY_USER_TTF_LOOKUP = "ttf.lookup";

  private static final Pattern BAR_PATTERN = Pattern.compile("\\|");
  private static final String KEY_FONT_FILES_LENGTH = "fontFilesLength";
  private static final String KEY_PREFIX_FONT_FILE = "fontFile";
  private static final String KEY_PREFIX_ALTERNATIVES = "fontAlter";

  /**
   * The default instance.
   */
  static final TTFAccess INSTANCE = new TTFAccess();

  /**
   * Keyed by canonical family name plus style; filled during the scan and extended by getFont with
   * substitutes, so the set of entries grows over the lifetime of the instance.
   */
  private final Map<BasicFontProperties, FontAccess> basicPropsToFontAccess = new HashMap<BasicFontProperties, FontAccess>();
  /**
   * Cache of finished results per name, style and pitch, so each distinct request is resolved and
   * derived only once.
   */
  private final Map<TTFProps, FontLoadResult> propsToFont = new HashMap<TTFProps, FontLoadResult>();
  /**
   * Holds each .ttf file found, keyed by its lower-cased file name and also by the font's full
   * name, pointing to properties with the default pitch.
   */
  private final Map<String, TTFProps> ttfFileToProps = new HashMap<String, TTFProps>();

  /**
   * private Constructor: to initialize this singleton class.
   */
  private TTFAccess() {
    initialize();
  }

  /**
   * Initialize the TTFLookup: make a list of all installed TrueType fonts.
   */
  private void initialize() {
    // A failure while listing the AWT fonts skips the directory scan as well, leaving the maps
    // empty or partly filled.
    try {
      // 1. Try to register the installed AWT fonts
      for (Font f: GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
        BasicFontProperties key = new BasicFontProperties(f);
        // Registered first, so that a font file found later for the same key only attaches its
        // file info to the font AWT already knows.
        basicPropsToFontAccess.put(key, new SystemFontAccess(f));
        Debug.trace("Added system font %0", key);
      }

      // 2. add all fonts from folders which may contain fonts:
      try {
        Collection<File> lookupDirs = new LinkedList<File>();
        String lookup = Utility.getStringParameter(PROPERTY_USER_TTF_LOOKUP, null);
        if (lookup != null) {
          // Entries that are not existing directories are dropped, so a parameter naming none of
          // them falls back to the OS defaults below.
          for (String path: lookup.split(Pattern.quote(System.getProperty("path.separator", ":")))) {
            File dir = new File(path);
            if (dir.isDirectory()) {
              lookupDirs.add(dir);
            }
          }
        }
        if (lookupDirs.isEmpty()) {
          if (Utility.areWeOnDOS()) {
            lookupDirs.addAll(getFontDirsWindows());
          } else if (System.getProperty("os.name").toLowerCase().startsWith("mac os x")) {
            lookupDirs.addAll(getFontDirsMacOsX());
          } else {
            lookupDirs.addAll(getFontDirsUnix());
          }
        }
        Set<String> visitedPaths = new HashSet<String>();
        // One shared set of canonical paths keeps a directory reachable from several roots or
        // through links from being scanned twice; an exception from any directory ends the scan of
        // the remaining ones.
        for (File dir: lookupDirs) {
          collectTTFsUnder(dir, visitedPaths);
        }
      } catch (Throwable t) {
        Debug.warn(t);
      }
    } catch (Throwable t) {
      Debug.warn("No extended TTF initialization possible: %0", t);
    }
  }

  /**
   * Returns a font.
   * <p>
   * The parameter is usually a font name,
   * but it may also be a TTF file name.
   * In addition, it may also be a string carrying a font name and
   * properties, like {@literal TimesNewRoman|b1|i0|p10}
   * (meaning: name: TimesNewRoman, bold: yes, italic: no, pitch: 10)
   * For bold, etc. the following values are allowed:
   * <ul>
   *   <li>{@code b0}, {@code b1}</li>
   *   <li>{@code i0}, {@code i1}</li>
   *   <li>{@code p} followed by an integer pitch, e.g. {@code p12}</li>
   * </ul>
   * </p>
   *
   * @param fontNameOrFileInfo the font name or file info as described above
   *
   * @return the font
   */
  public FontLoadResult getFont(@NotNull String fontNameOrFileInfo) {
    // For example, "Arial|b1|p12" yields bold Arial at 12 points, while a plain "arial" is first
    // looked up as the file arial.ttf.
    return getFont(getProps(fontNameOrFileInfo));
  }

  @NotNull
  private TTFProps getProps(@NotNull String fontNameOrFileInfo) {
    // A request without a bar may be a file name: it is lower-cased and given the .ttf extension
    // if missing, then looked up; on a miss it is parsed as a plain name with default style and
    // pitch.
    if (!fontNameOrFileInfo.contains("|")) {
      // a potential TTF file
      String ttf = fontNameOrFileInfo.toLowerCase();
      if (!ttf.endsWith(TTF_EXTENSION)) {
        ttf += TTF_EXTENSION;
      }
      TTFProps props = ttfFileToProps.get(ttf);
      if (props != null) {
        return props;
      }
    }
    return new TTFProps(fontNameOrFileInfo);
  }

  /**
   * Returns a font.
   *
   * @param ttfProps the TTF properties
   *
   * @return the font
   */
  private synchronized FontLoadResult getFont(@NotNull TTFProps ttfProps) {
    // The lookup and both map updates run under the instance lock, so concurrent requests for the
    // same properties share one result.
    FontLoadResult result = propsToFont.get(ttfProps);
    if (result == null) {
      FontAccess fontAccess = basicPropsToFontAccess.get(ttfProps.getBasicFontProperties());
      if (fontAccess == null) {
        // Font.decode never leaves a name unmatched, so an unknown family still yields a font; the
        // style bits are applied with deriveFont, and the result is registered as substituted
        // under this key for every later request.
        final Font substitute = Font.decode(ttfProps.getFontName()).deriveFont(ttfProps.getStyle());
        fontAccess = new FallBackFontAccess(substitute);
        basicPropsToFontAccess.put(ttfProps.getBasicFontProperties(), fontAccess);
      }
      // The font is derived to the requested pitch, unless its size already equals it.
      result = FontLoadResult.pitch(fontAccess.getFont(), ttfProps.getPitch());
      propsToFont.put(ttfProps, result);
    }
    return result;
  }

  public synchronized boolean hasFont(@NotNull String fontNameOrFileInfo) {
    TTFProps ttfProps = getProps(fontNameOrFileInfo);
    // Unknown names give false without registering anything, whereas getFont would register a
    // substitute for them, after which the same name also gives false because substituted is set.
    final FontAccess fontAccess = basicPropsToFontAccess.get(ttfProps.getBasicFontProperties());
    if (fontAccess == null) {
      return false;
    }
    // For a file-backed entry this call may load the file; a load that falls back to Dialog.plain
    // counts as substituted.
    return !fontAccess.getFont().substituted;
  }

  private void collectTTFsUnder(@NotNull File directory, @NotNull Set<String> visitedPaths) throws IOException {
    // Canonical paths identify a directory reached through different links, which stops endless
    // recursion through cyclic links.
    String canonicalPath = directory.getCanonicalPath();
    if (visitedPaths.contains(canonicalPath)) {
      return; // do not visit twice
    }
    visitedPaths.add(canonicalPath);
    File[] children = directory.listFiles();
    // listFiles returns null for unreadable entries or I/O errors, which are then skipped quietly.
    if (children == null) {
      return;
    }
    for (int i = children.length - 1; i >= 0; --i) {
      if (children[i].isDirectory()) {
        collectTTFsUnder(children[i], visitedPaths);
      } else {
        String fileName = children[i].getName().toLowerCase();
        if (fileName.endsWith(TTF_EXTENSION) || fileName.endsWith(TTC_EXTENSION)) {
          try {
            // A file that cannot be parsed is logged and skipped, and the scan continues with its
            // siblings.
            PhysicalTrueTypeFontInfo fontInfo = new PhysicalTrueTypeFontInfo(children[i]);
            BasicFontProperties key = new BasicFontProperties(fontInfo);
            // Only .ttf files can be requested by file name; .ttc collections are registered by
            // family and style alone.
            if (fileName.endsWith(TTF_EXTENSION)) {
              TTFProps props = new TTFProps(fontInfo);
              ttfFileToProps.put(fileName, props);
              ttfFileToProps.put(fontInfo.getFullFontName(), props);
            }
            FontAccess fontAccess = basicPropsToFontAccess.get(key);
            // The first file found for a family and style wins and later files with the same key
            // are ignored; children are visited from last to first as listFiles returns them.
            if (fontAccess == null) {
              FileFontAccess fileFontAccess = new FileFontAccess(fontInfo);
              basicPropsToFontAccess.put(key, fileFontAccess);
              Debug.trace("Added file font %0 (%1)", fileName, key);
            } else if (fontAccess instanceof SystemFontAccess) {
              // If there is a registered system font
              // in my map without info,
              // associate this font with the info
              // of the font file:
              FontLoadResult fontLoadResult = fontAccess.getFont();
              // Replaces the plain system entry with one carrying the file info while keeping the
              // AWT font object.
              basicPropsToFontAccess.put(key, new SystemFontAccess(fontLoadResult.font, fontInfo));
              Debug.trace("Associated file font %0 (%1) with %2", fileName, key, fontLoadResult.font);
            }
          } catch (IOException ioe) {
            Debug.warn(ioe);
          }
        }
      }
    }
  }

  /**
   * Returns the OS' font directories
   * in a Windows OS.
   *
   * @return the directories, an empty collection if none were found.
   */
  private static Collection<File> getFontDirsWindows() {
    // Reads the Windows directory from the environment and returns its fonts subfolder, or an
    // empty list if either is missing.
    final String windir = System.getenv("windir");
    if (windir != null) {
      final File fontdir = new File(windir + File.separator + "fonts");
      if (fontdir.isDirectory()) {
        Collection<File> result = new ArrayList<File>(1);
        result.add(fontdir);
        return result;
      }
    }
    return Collections.emptyList();
  }

  /**
   * Returns the OS' font directories
   * which have TrueType fonts by executing "xset q"
   * (or by using default settings, for now)
   *
   * @return the directories
   */
  @NotNull
  private static Collection<File> getFontDirsUnix() {
    try {
      // Runs the X server query tool and looks for the line after "Font Path"; once that line
      // exists its directories are returned, even when none of them exists, and the defaults below
      // are not tried.
      Process xset = Runtime.getRuntime().exec("xset q");
      try {
        InputStream i = xset.getInputStream();
        InputStreamReader ir = new InputStreamReader(i);
        BufferedReader br = new BufferedReader(ir);
        String line;
        while ((line = br.readLine()) != null) {
          if (line.trim().startsWith("Font Path")) {
            String path = br.readLine();
            if (path != null) {
              Collection<File> result = new LinkedList<File>();
              for (String pathEntry : path.split(",")) {
                // Entries containing a colon are skipped, so only local directory paths are kept.
                if (pathEntry.indexOf(':') < 0) {
                  File dir = new File(pathEntry.trim());
                  if (dir.isDirectory()) {
                    result.add(dir);
                  }
                }
              }
              return result;
            }
          }
        }
      } finally {
        // The process is destroyed whether or not a path was found, including when an early return
        // leaves the loop.
        xset.destroy();
      }
    } catch (Throwable t) {
      Debug.error(t);
    }
    // Reached when xset fails, prints no font path, or cannot be started.
    Debug.message("xset didn't return a font path, trying some defaults...");
    Collection<File> result = new LinkedList<File>();
    for (String path: UNIX_TTF_LOOKUP_PATHS) {
      if (path.startsWith(UNIX_HOME_MARKER)) {
        try {
          String home = System.getProperty("user.home");
          // For example, with the home directory /home/u the entry ~/.fonts becomes
          // /home/u/.fonts.
          path = home + "/" + path.substring(UNIX_HOME_MARKER.length());
        } catch (Exception ex) {
          Debug.message(ex);
          continue;
        }
      }
      File fileDir = new File(path);
      if (fileDir.isDirectory()) {
        Debug.trace("Trying directory "+ fileDir);
        result.add(fileDir);
      }
    }
    return result;
  }

  /**
   * Starts from the Unix lookup and adds the user's Library/Fonts folder when it exists and is not
   * already listed.
   */
  public static Collection<File> getFontDirsMacOsX() {
    Collection<File> result = new LinkedList<File>();
    result.addAll(getFontDirsUnix());
    // now also traverse ~/Library/Fonts
    File fontsDir = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Fonts");
    if (fontsDir.isDirectory() && !result.contains(fontsDir)) {
      result.add(fontsDir);
    }
    return result;
  }

  public static void main(String[] args) {
    // Builds a separate instance, so the full font scan runs again with debug output enabled.
    Debug.initFromProperties(127L, true, false);
    new TTFAccess();
  }

  /**
   * Value key for a request: canonical name, style bits and integer pitch, with equals and
   * hashCode over all three.
   */
  private static final class TTFProps {

    @NotNull
    private final BasicFontProperties basicFontProperties;
    private final int pitch;

    TTFProps(@NotNull Font f) {
      basicFontProperties = new BasicFontProperties(f);
      pitch = f.getSize();
    }

    TTFProps(@NotNull PhysicalTrueTypeFontInfo fontInfo) {
      basicFontProperties = new BasicFontProperties(fontInfo);
      pitch = DEFAULT_TTF_PITCH;
    }

    /**
     * For example, "Arial.ttf|b1|i0|p12" gives name "Arial", style 1 and pitch 12; everything from
     * the first dot of the name on is dropped, and parts with unknown first letters are ignored.
     */
    TTFProps(@NotNull String fontNameOrFileInfo) {
      final String[] parts = BAR_PATTERN.split(fontNameOrFileInfo);
      String fontName = parts[0];
      int ext = fontName.indexOf('.');
      if (ext >= 0) {
        fontName = fontName.substring(0, ext);
      }
      int style = 0;
      int pitch = DEFAULT_TTF_PITCH;

      for (int i=1; i<parts.length; ++i) {
        switch (parts[i].charAt(0)) {
          case 'b':
            // Any second character other than '0' sets the flag; bold adds 1 and italic adds 2,
            // matching the AWT style bits.
            if (parts[i].charAt(1) != '0') {
              style++;
            }
            break;
          case 'i':
            if (parts[i].charAt(1) != '0') {
              style += 2;
            }
            break;
          case 'p': {
            try {
              pitch = Integer.parseInt(parts[i].substring(1));
            } catch (NumberFormatException numberFormatException) {
              // An unparseable pitch is logged and the default of 18 is kept.
              Debug.error(numberFormatException);
            }
            break;
          }
        }
      }
      basicFontProperties = new BasicFontProperties(fontName, style);
      this.pitch = pitch;
    }

    @NotNull
    public String getFontName() {
      return basicFontProperties.getFontName();
    }

    public int getStyle() {
      return basicFontProperties.getStyle();
    }

    public float getPitch() {
      return pitch;
    }

    @NotNull
    public BasicFontProperties getBasicFontProperties() {
      return basicFontProperties;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      TTFProps ttfProps = (TTFProps) o;
      return pitch == ttfProps.pitch
          && basicFontProperties.equals(ttfProps.basicFontProperties);
    }

    @Override
    public int hashCode() {
      int result = basicFontProperties.hashCode();
      result = 31 * result + pitch;
      return result;
    }

  }

  /**
   * Lookup key made of a canonized family name and an AWT style, built from an AWT font, a parsed
   * file or a request string, so all three meet on the same key.
   */
  private static final class BasicFontProperties {
    @NotNull
    private final String fontName;
    private final int style;

    public BasicFontProperties(@NotNull Font f) {
      String family = canonize(f.getFamily());
      String name = canonize(f.getName());
      int categorizedStyle = 0;
      // A font whose name equals its family is plain (style 0). Otherwise, "Bold" and "Italic" (or "Oblique") in
      // the canonized name set the style. For example, family "Arial" with name "ARIAL BOLD" gives
      // "Arial", style 1.
      if (!family.equals(name)) {
        if (name.contains("Bold")) {
          categorizedStyle += Font.BOLD;
        }
        if (name.contains("Italic") || name.contains("Oblique")) {
          categorizedStyle += Font.ITALIC;
        }
        // When the name differs from the family but carries no style word, the full name becomes
        // the family, so family "Arial" with name "Arial Black" gives "Arial Black", style 0.
        if (categorizedStyle == 0) {
          family = name;
        }
      }
      fontName = family;
      style = categorizedStyle;
    }

    public BasicFontProperties(@NotNull PhysicalTrueTypeFontInfo fontInfo) {
      fontName = canonize(fontInfo.getFontFamily());
      style = fontInfo.getStyle();
    }

    public BasicFontProperties(@NotNull String fontName, int style) {
      this.fontName = canonize(fontName);
      this.style = style;
    }

    /**
     * Splits on runs of whitespace and rewrites each word with an upper-case first letter and the
     * rest lower case, joined by single spaces, so "times  NEW roman" gives "Times New Roman";
     * leading whitespace disappears.
     */
    private static String canonize(@NotNull String name) {
      final String[] parts = name.split("\\s+");
      final StringBuilder result = new StringBuilder(name.length());
      for (String part: parts) {
        if (result.length() > 0) {
          result.append(' ');
        }
        if (!part.isEmpty()) {
          result.append(Character.toUpperCase(part.charAt(0)));
          result.append(part.substring(1).toLowerCase());
        }
      }
      return result.toString();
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
      return style == that.style
          && fontName.equals(that.fontName);
    }

    @Override
    public int hashCode() {
      int result = fontName.hashCode();
      result = 31 * result + style;
      return result;
    }

    @Override
    public String toString() {
      String s = "";
      // Style 3 prints as "BoldItalic" and style 0 as "Regular".
      if ((style & Font.BOLD) != 0) {
        s += "Bold";
      }
      if ((style & Font.ITALIC) != 0) {
        s += "Italic";
      }
      if (s.isEmpty()) {
        s = "Regular";
      }
      return String.format("%s %s", fontName, s);
    }

  }

  /**
   * Holds an already loaded AWT font, never substituted, with file info only when a matching file
   * was found during the scan.
   */
  private static class SystemFontAccess implements FontAccess {

    private final FontLoadResult fontLoadResult;

    private SystemFontAccess(@NotNull Font f) {
      fontLoadResult = new FontLoadResult(f, false);
    }

    private SystemFontAccess(@NotNull Font f, @NotNull PhysicalTrueTypeFontInfo fontInfo) {
      fontLoadResult = new FontLoadResult(f, fontInfo);
    }

    @Override
    @NotNull
    public FontLoadResult getFont() {
      return fontLoadResult;
    }

  }

  /**
   * Loads the font from its file on the first getFont call and keeps the result; a failed load is
   * also kept, so the file is not read again.
   */
  private static class FileFontAccess implements FontAccess {

    @NotNull
    private final PhysicalTrueTypeFontInfo fontInfo;
    private FontLoadResult fontLoadResult;

    FileFontAccess(@NotNull PhysicalTrueTypeFontInfo fontInfo) {
      this.fontInfo = fontInfo;
    }

    @Override
    @NotNull
    public synchronized FontLoadResult getFont() {
      if (fontLoadResult == null) {
        // Two nested resource blocks close both streams; an error opening the file and an error
        // parsing it are each logged, leaving the result null.
        try (InputStream is = new FileInputStream(fontInfo.getLocation())) {
          try (BufferedInputStream bis = new BufferedInputStream(is)) {
            fontLoadResult = new FontLoadResult(Font.createFont(Font.TRUETYPE_FONT, bis), fontInfo);
          } catch (FontFormatException | IOException ex) {
            Debug.error(ex);
          }
        } catch (IOException ex) {
          Debug.error(ex);
        }
        if (fontLoadResult == null) {
          // loading failed: fall back to a font decoded from the family name
          Font fix = Font.decode(fontInfo.getFontFamily());
          // If AWT decodes the family to Dialog.plain, the result is marked substituted and a
          // warning names the file; any other decoded font is reported as not substituted, with
          // the file info attached.
          if (FONTNAME_DIALOG_PLAIN.equals(fix.getFontName())) {
            fontLoadResult = new FontLoadResult(fix, true);
            Debug.warn("TrueType font '%0' not available! " +
                "Using font '%1' instead.", fontInfo.getLocation(), fix.getFontName());
          } else {
            fontLoadResult = new FontLoadResult(fix, fontInfo);
          }
        }
      }
      return fontLoadResult;
    }

  }

  /**
   * Fixed result for a name not found during the scan, always marked substituted and carrying no
   * file info.
   */
  private static class FallBackFontAccess implements FontAccess {

    @NotNull
    private final FontLoadResult result;

    public FallBackFontAccess(@NotNull Font substitute) {
      result = new FontLoadResult(substitute, true);
    }

    @Override
    @NotNull
    public FontLoadResult getFont() {
      return result;
    }

  }

  private interface FontAccess {
    @NotNull
    FontLoadResult getFont();
  }

  /**
   * Immutable result: the AWT font, whether it stands in for the requested one, and the parsed
   * file info when a file backs it.
   */
  public static class FontLoadResult {
    @NotNull
    public final Font font;
    public final boolean substituted;
    /**
     * Null for system fonts with no matching file and for substitutes.
     */
    @Nullable
    public final PhysicalTrueTypeFontInfo fontInfo;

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

    private FontLoadResult(@NotNull FontLoadResult fontLoadResult, float pitch) {
      this.font = fontLoadResult.font.deriveFont(pitch);
      this.substituted = fontLoadResult.substituted;
      this.fontInfo = fontLoadResult.fontInfo;
    }

    /**
     * Returns the same instance when the integer size already equals the pitch, for example 18 and
     * 18.0; otherwise it derives a copy at the new size that keeps the substituted flag and the
     * file info.
     */
    private static FontLoadResult pitch(@NotNull FontLoadResult fontLoadResult, float pitch) {
      if (fontLoadResult.font.getSize() == pitch) return fontLoadResult;
      return new FontLoadResult(fontLoadResult, pitch);
    }
  }
}
