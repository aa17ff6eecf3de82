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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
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
 * Implements the font "factory".
 */
@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
public class AcFontFinder implements AcFontConstants
{

  //-----CONSTANTS--------------------------------------------------------------------------------

  /** If set to {@code true} fonts named "*8.shx" are replaced by the "*.shx" fonts. */
  private static final boolean STRIP_FONT_8 = true;
  /** The file extension for the ...8.shx filenames which are internally resolved to ...*.shx names. */
  private static final String SHX_8_FONT_FILE_EXT = "8.shx";

  /** Load buffer size. */
  private static final int BUFFER_SIZE = 8 * 1024;
  /** Name of the default Java font. */
  private static final String FONTFAMILY_DIALOG = "dialog";
  private static final String PROP_START = "${";
  private static final String PROP_END = "}";

  //-----STATIC VARIABLES-------------------------------------------------------------------------

  /** This contains the names of the fonts embedded in AutoCAD. */
  private static final Set<String> EMBEDDED_FONTS = new HashSet<>(Types.asList(
      "complex", "cyrillic", "cyriltlc", "gothice", "gothicg", "gothici", "greekc",
      "greeks", "iso", "italicc", "italic", "italict", "monotxt", "romanc", "romand",
      "romans", "romant", "scriptc", "scripts", "simplex", "syastro", "symap",
      "symath", "symeteo", "symusic", "txt"));

  private static final Map<String,BackgroundFontLoader> slowLoaders;
  private static final Map<String, OrderedPair<AcFont, Boolean>> fontCache;
  private static final TTFAccess ttfAccess;

  static
  {
    I18n.addAppResourceBase("de.torrino.ac.fonts.AcFontResourceBundle");

    // Trace the fonts, Java provides us
    if (Debug.getAssertionMode())
    {
      GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
      Font[] fonts = environment.getAllFonts();
      for (int i = 0; i < fonts.length; ++i)
      {
        Debug.trace("fonts[%0] = '%1'", i, fonts[i]);
      }
    }

    // Synchronized because background loaders update both maps from other threads.
    slowLoaders = Collections.synchronizedMap(new HashMap<String, BackgroundFontLoader>());
    fontCache = Collections.synchronizedMap(new HashMap<String, OrderedPair<AcFont, Boolean>>());
    ttfAccess = TTFAccess.INSTANCE;
  }
  
  //-----CONSTRUCTION-----------------------------------------------------------------------------

  /**
   * The constructor is private as this class only contains static members.
   */
  private AcFontFinder()
  {
  }

  //-----GROUP Handling of generated TrueType fonts-----------------------------------------------

  /**
   * Returns the TrueType font with the given name, or {@code null} if not found.
   * @param fontName the font name to look for.
   * @param lookForShxFont the {@code true} when a (missing) *.shx font might be supplied by a
   *                       an existing *.ttf font that looks similar.
   * @return the TrueType font or {@code null}.
   */
  
  @Nullable
  public static OrderedPair<AcFont, Boolean> getTrueTypeFont(@NotNull String fontName, boolean lookForShxFont)
  {
    String name = toTTFName(fontName, lookForShxFont);
    if (name != null)
    {
      // toTTFName only decides whether a TrueType lookup happens at all. The lookup itself
      // receives the name as passed in.
      TTFAccess.FontLoadResult fontLoadResult = ttfAccess.getFont(fontName);
      return OrderedPair.create(new TrueTypeFont(fontName, fontLoadResult.fontInfo, fontLoadResult.font,
                                                 fontLoadResult.substituted), fontLoadResult.substituted);
    }
    return null;
  }

  
  @NotNull
  public static String[] splitComplexFontName(@NotNull String complexFontName)
  {
    // Empty parts are dropped, so "arial||b1" gives ["arial", "b1"]. A name without '|' gives a
    // one-element array, and an empty string gives an empty array.
    StringTokenizer tok = new StringTokenizer(complexFontName, "|");
    String[] parts = new String[tok.countTokens()];
    for (int i = 0; tok.hasMoreTokens(); ++i)
    {
      parts[i] = tok.nextToken();
    }
    return parts;
  }

  /**
   * Translates a font name from the drawing to the generated TTF font name.
   * @param fontName the font name as set in the drawing
   * @param lookForShxFont the {@code true} when a (missing) *.shx font might be supplied by a
   *                       an existing *.ttf font that looks similar.
   * @return the TTF name of the font or {@code null} if the font is not TrueType.
   */
  @Nullable
  private static String toTTFName(@NotNull String fontName, boolean lookForShxFont)
  {
    // Lower-case copy used only for the extension tests. The values returned keep the caller's
    // case except in the ".ttc" branch.
    String name = fontName.toLowerCase();
    if (name.endsWith(".shx"))
    {
      if (!lookForShxFont)
      {
        return null;
      }
      fontName = fontName.substring(0, fontName.length() - 4);
      // strip away ".shx"
    }
    if (EMBEDDED_FONTS.contains(name))
    {
      return null;
    }
    if (name.endsWith(".ttf"))
    {
      return fontName.substring(0, fontName.length() - ".ttf".length());
      // strip away ".ttf"
    }
    else if (name.endsWith(".ttc"))
    {
      return name.substring(0, fontName.length() - ".ttc".length());
      // strip away ".ttc"
    }
    else if (name.indexOf('|') != -1)
    {
      // <font>|b0|i0|c4|p0 -> <Font>-PLAIN-0
      String[] launch = splitComplexFontName(name);
      // Example: "arial|b1|i0|c0|p34" becomes "Arial-BOLD-34". With both flags set it becomes
      // "Arial-BOLDITALIC-34". With no 'p' part the size suffix defaults to "1".
      name = launch[0].substring(0, 1).toUpperCase() + launch[0].substring(1);
      // font names in drawings are usually lower case, but
      // the names of TTF usually start with an upper case character.
      String p = "1";
      String i = "";
      for (int j = 1; j < launch.length; ++j)
      {
        switch (launch[j].charAt(0))
        {
          case 'p':  // value becomes the last part of the name
            p = launch[j].substring(1);
            break;

          case 'b':  // bold
            // A 'b' or 'i' part is expected to carry a digit after its letter. '0' means off and
            // any other character means on.
            if (launch[j].charAt(1) != '0')
            {
              i += "BOLD";
            }
            break;

          case 'i':  // italic
            if (launch[j].charAt(1) != '0')
            {
              i += "ITALIC";
            }
            break;

          case 'c':  // ignored
            break;
        }
      }
      if (i.isEmpty())
      {
        i = "PLAIN";
      }
      return name + "-" + i + "-" + p;
    }
    else  // no extension
    {
      // A name without an extension is accepted as TrueType if it contains a style dash or if the
      // TTF access knows it. Otherwise it is not treated as TrueType.
      if (fontName.indexOf('-') >= 0)
      {
        // font name contains a dash - this probably means it contains a style
        // e.g. "Arial-Italic"
        return fontName;
      }
      else if (ttfAccess.hasFont(fontName))
      {
        return fontName;
      }
    }
    return null;
  }

  //-----GROUP SHX internals----------------------------------------------------------------------

  /**
   * Tries to find an SHX font in the same folder where the drawing also is.
   * @return the Shx font object or {@code null} if none was constructed.
   */
  @Nullable
  public static ShxFile getShxFromFileLocation(@NotNull LocationOpener locationOpener,
                                               @NotNull Drawing drawing,
                                               @NotNull String fontName) throws IOException
  {
    String drawingLocation = drawing.getFilename();
    if (drawingLocation == null)
    {
      return null;
    }
    LocationOpener.Realm realm = drawing.getRealm();
    // Only the face part of a complex name is used as the file name.
    fontName = splitComplexFontName(fontName)[0];
    String shxName = fontName;
    if (shxName.toLowerCase().endsWith(".shx"))
    {
      shxName = shxName.substring(0, shxName.length() - ".shx".length());
    }
    // A name that was only ".shx" leaves nothing to look up.
    if (shxName.isEmpty())
    {
      return null;
    }
    
    String heuristicLocation = null;
    InputStream is = null;
    // Now try the following options:
    //  1) path of drawing
    if (realm.isLocal())
    {
      // A drawing path without a separator is taken as relative to the current directory.
      int pos = drawingLocation.lastIndexOf(File.separatorChar);
      heuristicLocation = pos >= 0? drawingLocation.substring(0, pos): ".";
      File directory = new File(heuristicLocation);
      boolean directoryExists = false;
      try
      {
        directoryExists = directory.exists();
      }
      catch (SecurityException ignored)
      {
      }
      if (directoryExists)
      {
        for (String possibleName: Drawing.getPossibleNames(shxName, ".shx", File.separator, locationOpener))
        {
          File file = new File(directory, possibleName);
          if (!isInsideDirectory(directory, file))
          {
            continue;
          }
          try
          {
            LocationInfo info = locationOpener.open(file.getPath(),
                                                    LocationOpener.CaseSettings.NameCaseInsensitive, realm);
            is = info.openLocation();
            heuristicLocation = info.getLocationId();
            break;  // successfully opened
          }
          catch (IOException e)
          {
            Debug.error(e);
          }
        }
      }
    }

    if (is == null)
    {
      //  2) directory part of URL ...
      if (realm.isRemote())
      {
        int pos = drawingLocation.lastIndexOf('/');
        // The prefix keeps the trailing slash so candidate names can be appended directly.
        if (pos > 0)
        {
          String prefix = drawingLocation.substring(0, pos + 1);
          for (String possibleName: Drawing.getPossibleNames(shxName, ".shx", "/", locationOpener))
          {
            try
            {
              LocationInfo info = locationOpener.open(prefix + possibleName, LocationOpener.CaseSettings.Strict, realm);
              is = info.openLocation();
              heuristicLocation = info.getLocationId();
              break;
            }
            catch (MalformedURLException e)
            {
              break;  // no use trying others if the URL is invalid.
            }
            catch (IOException ignored)
            {
              // try next
            }
          }
        }
      }
    }
    
    if (null != is)
    {
      try
      {
        // The stream is closed in finally even if reading the SHX data throws.
        ShxFile fontFile = new ShxFile(fontName.toLowerCase(), heuristicLocation);
        fontFile.read(is);
        return fontFile;
      }
      finally
      {
        try
        {
          is.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
    else  // not found at all
    {
      return null;
    }
  }

  // Directories are tried in order and the first readable SHX file wins. Local and remote realms
  // are each tried per directory.
  @Nullable
  public static ShxFile getShxFromLocations(@NotNull Collection<String> fontDirectories,
                                            @NotNull LocationOpener locationOpener,
                                            @NotNull Drawing drawing, @NotNull String fontName)
      throws IOException
  {
    if (fontDirectories.isEmpty())
    {
      return null;
    }
    LocationOpener.Realm realm = drawing.getRealm();
    fontName = splitComplexFontName(fontName)[0];
    String shxName = fontName;
    if (shxName.toLowerCase().endsWith(".shx"))
    {
      shxName = shxName.substring(0, shxName.length() - ".shx".length());
    }
    if (shxName.isEmpty())
    {
      return null;
    }

    for (String directory: fontDirectories)
    {
      String heuristicLocation = null;
      InputStream is = null;
    
      if (realm.isLocal())
      {
        File directoryFile = new File(directory);
        boolean directoryExists = false;
        try
        {
          directoryExists = directoryFile.exists();
        }
        catch (SecurityException ignored)
        {
        }
        if (directoryExists)
        {
          for (String possibleName: Drawing.getPossibleNames(shxName, ".shx", File.separator, locationOpener))
          {
            File file = new File(directoryFile, possibleName);
            if (!isInsideDirectory(directoryFile, file))
            {
              continue;
            }
            try
            {
              LocationInfo info = locationOpener.open(file.getPath(),
                                                      LocationOpener.CaseSettings.NameCaseInsensitive, realm);
              is = info.openLocation();
              heuristicLocation = info.getLocationId();
              break;  // successfully opened
            }
            catch (IOException e)
            {
              Debug.error(e);
            }
          }
        }
      }

      if (is == null)
      {
        // remote directory ...
        if (realm.isRemote())
        {
          for (String possibleName: Drawing.getPossibleNames(shxName, ".shx", "/", locationOpener))
          {
            try
            {
              // The remote directory is used as a plain prefix, so it must already end with "/".
              LocationInfo info = locationOpener.open(directory + possibleName, LocationOpener.CaseSettings.Strict, realm);
              is = info.openLocation();
              heuristicLocation = info.getLocationId();
              break;
            }
            catch (MalformedURLException e)
            {
              break;  // no use trying others if the URL is invalid.
            }
            catch (IOException ignored)
            {
              // try next
            }
          }
        }
      }
      
      if (null != is)
      {
        try
        {
          ShxFile fontFile = new ShxFile(fontName.toLowerCase(), heuristicLocation);
          fontFile.read(is);
          return fontFile;
        }
        finally
        {
          try
          {
            is.close();
          }
          catch (IOException ignored)
          {
          }
        }
      }
    }
    return null;
  }

  //-----GROUP Cache Access-----------------------------------------------------------------------

  /**
   * Puts a font directly into the cache.
   * @param key the key, must be not {@code null} and not the empty string.
   * @param font the font, may be {@code null}.
   * @param substitute the {@code true} if the font was not looked up but is added because the
   *                   user knows there is a font that can be used for this font name, which
   *                   should not be looked up vainly - or the font could not be found.
   * @return the ({@code first}) font and the ({@code second}) substitute flag (which equals the
   *                                                                        {@code substitute} parameter.
   */
  private static OrderedPair<AcFont, Boolean> cacheFont(@NotNull String key, @Nullable AcFont font, boolean substitute)
  {
    if (Debug.getStandardMode())
    {
      // The key contains NUL characters, so it is converted before logging.
      final String asciiKey = Utility.toASCII(key);
      if (font == null)
      {
        Debug.message("Caching knowledge that font keyed '%0' is unknown.", asciiKey);
      }
      else
      {
        Debug.message("Caching font keyed '%0' (font's name is '%1').", asciiKey, font.getFontName());
      }
    }
    // Wraps the font so that isSubstitute() reports the flag stored alongside it.
    if (font != null && substitute && !font.isSubstitute())
    {
      font = new SubstitutedFont(font);
    }
    OrderedPair<AcFont, Boolean> result = OrderedPair.create(font, substitute);
    fontCache.put(key, result);
    return result;
  }

  //-----GROUP Background Loading-----------------------------------------------------------------

  /**
   * Returns the font with the given name.<br>
   * This first checks the drawing's local fonts, then calls
   * {@link #getFont(de.torrino.ac.fonts.AcFontSettings, String, boolean)} using the
   * drawing's font settings.
   * @param fontName the font name.
   * @param drawing the drawing whose settings are to be used.
   * @param defaultFont the font to be returned when the font cannot be loaded. This parameter may
   *                    be {@code null}.
   * @return the {@code AcFont} loaded or {@code defaultFont}.
   */
  @Nullable
  public static AcFont getFont(@NotNull String fontName, @NotNull Drawing drawing, @Nullable AcFont defaultFont)
  {
    AcFont localFont = drawing.getLocalFont(fontName);
    if (localFont != null)
    {
      return localFont;
    }
    localFont = getFont(drawing.getSettings(), fontName, true);
    if (localFont != null)
    {
      return localFont;
    }
    return defaultFont;
  }

  /**
   * Returns the font with the given name.<br>
   * This calls {@link #getFont(de.torrino.ac.fonts.AcFontSettings, String, boolean)} considering
   * all paths.
   * @param settings the font settings to use.
   * @param fontName the font name.
   * @param defaultFont the font to be returned when the font cannot be loaded. This parameter may
   *                    be {@code null}.
   * @return the {@code AcFont} loaded or {@code defaultFont}.
   */
  @Nullable
  public static AcFont getFont(@NotNull AcFontSettings settings, @NotNull String fontName, @Nullable AcFont defaultFont)
  {
    AcFont font = getFont(settings, fontName, true);
    if (font != null)
    {
      return font;
    }
    return defaultFont;
  }

  /**
   * Returns the font with the given name.<br>
   * @param settings the font settings to use.
   * @param complexFontName the font name
   * @param lookThroughEntirePath if {@code true}, the remote font search directories configured
   *                              in the settings are also looked into
   * @return the {@code AcFont} loaded, or {@code null} if it cannot be found.
   */
  @Nullable
  public static AcFont getFont(@NotNull AcFontSettings settings, @NotNull String complexFontName, boolean lookThroughEntirePath)
  {
    String fontName;
    fontName = getCanonicalFontName(complexFontName);

    // TODO - synchronize font loading
    final String cacheKey = settingsAndFontToKey(settings, fontName);
    // containsKey rather than a null check, because unknown fonts are cached as null entries. A
    // cached miss must not trigger a new search.
    if (fontCache.containsKey(cacheKey))
    {
      return fontCache.get(cacheKey).first;
    }

    AcFont font = null;
    if (settings.lookForTTF() && !fontName.endsWith(".shx"))
    {
      OrderedPair<AcFont, Boolean> ttfFont = getTrueTypeFont(fontName, settings.lookForShxAsTTF());
      if (ttfFont != null)
      {
        font = ttfFont.first;
      }
    }
    if (font == null)
    {
      // font was not a TrueType font
      font = getFontFromFastLocations(settings, fontName);
      // Unlike the listener variant of getFont, this searches the remote directories synchronously
      // on the caller's thread.
      if (font == null && lookThroughEntirePath)
      {
        // now look thru every directory in the search path
        for (String searchDirectory: settings.getRemoteFontSearchDirectories())
        {
          // Passing the cache directory lets a remote hit be copied locally, so
          // getFontFromFastLocations finds it next time.
          font = getFont(settings.getLocationOpener(), searchDirectory, fontName, settings.getFontCacheDirectory());
          if (font != null)
          {
            break;
          }
        }
      }
    }
    // A miss is stored with the substitute flag set, so later calls with the same settings return
    // null at once instead of searching again.
    cacheFont(cacheKey, font, font == null);
    return font;
  }

  /**
   * Returns the default font to be used for font problems.<br>
   * This uses the default values in the settings given.
   * @param settings the settings to use.
   * @return the font to use as fallback.
   */
  @Nullable
  public static AcFont getDefaultFont(@NotNull AcFontSettings settings)
  {
    String defaultFont = settings.getDefaultFont();
    AcFont font = getFont(settings, defaultFont, false);
    // The guard avoids repeating the same failed lookup when the default already is "txt.shx".
    if (font == null && !"txt.shx".equals(defaultFont))
    {
      // the "mother of all fallbacks"
      font = getFont(settings, "txt.shx", false);
    }
    return font;
  }

  /**
   * Returns the default big font to be used for font problems.<br>
   * This uses the default values in the settings given.
   * @param settings the settings to use.
   * @return the font to use as fallback.
   */
  @Nullable
  public static AcFont getDefaultBigFont(@NotNull AcFontSettings settings)
  {
    String defaultTableFont = settings.getDefaultBigFont();
    AcFont font = getFont(settings, defaultTableFont, false);
    // The guard avoids repeating the same failed lookup when the default already is "arial.ttf".
    if (font == null && !"arial.ttf".equals(defaultTableFont))
    {
      // the "mother of all fallbacks"
      font = getFont(settings, "arial.ttf", false);
    }
    return font;
  }

  //-----GROUP Helpers-----------------------------------------------------------------------------

  private static String join(@Nullable Collection<String> columns, @NotNull String separator)
  {
    // Each column is followed by a NUL and the separator comes last. A null collection yields just
    // NUL plus the separator. The result keys slowLoaders, so there is one loader per remote
    // location list and font name.
    if (columns != null)
    {
      StringBuilder sb = new StringBuilder();
      for (String s : columns)
      {
        sb.append(s).append('\000');
      }
      return sb.append(separator).toString();
    }
    else
    {
      final char c = '\000';
      return c + separator;
    }
  }

  // NUL separators keep the list boundaries apart. Example: fast locations ["a"], no remote
  // directories, TTF lookup on, font "txt.shx" gives "\0a\0\0\0true\0txt.shx". The same font under
  // different search settings is therefore cached separately.
  private static String settingsAndFontToKey(AcFontSettings settings, String fontName)
  {
    StringBuilder sb = new StringBuilder();
    sb.append('\000');
    for (Object o : settings.getFastFontSearchLocations())
    {
      sb.append(o).append('\000');
    }
    sb.append('\000');
    for (Object o : settings.getRemoteFontSearchDirectories())
    {
      sb.append(o).append('\000');
    }
    sb.append('\000').append(settings.lookForTTF());
    sb.append('\000').append(fontName);
    final String cacheKey = sb.toString();
    return cacheKey;
  }

  //-----GROUP Loading Support--------------------------------------------------------------------

  /**
   * Returns the font with the given name, possibly loading it in the background, if
   * not already loaded and substituting it temporarily by another one.
   * @param fontName the font name.
   * @param drawing the drawing whose settings are to be used.
   * @param defaultFont the font used as fallback, may be {@code null}.
   * @param listener if != {@code null} and fonts how to be loaded in the background,
   *                 this listener will be informed when the requested font is finally loaded or
   *                 not loaded (i.e. cannot be found at all).
   * @return an {@code OrderedPair}, whose {@link OrderedPair#first first} member is the
   *         {@code AcFont} or a substitute font, or {@code null}, if no font can be found AT ALL.
   *         The {@code OrderedPair}'s {@link OrderedPair#second second} member - the
   *         substitution flag - is {@code true}, if a substitution has been made.
   */
  @NotNull
  public static OrderedPair<AcFont, Boolean> getFont(@NotNull String fontName,
                                                     @NotNull Drawing drawing,
                                                     @Nullable AcFont defaultFont,
                                                     @Nullable AcFontLoadListener listener)
  {
    AcFontSettings settings = drawing.getSettings();
    String canonicalFontName = getCanonicalFontName(fontName);

    // If an 8.shx font is requested AND Drawing.getLocalFont(8.shx) returns a font -> take it
    if (STRIP_FONT_8 && fontName.toLowerCase().endsWith(SHX_8_FONT_FILE_EXT))
    {
      AcFont localFont = drawing.getLocalFont(fontName);
      if (localFont != null)
      {
        return OrderedPair.create(localFont, false);
      }
    }

    // Try to get the font from the drawing's local fonts
    {
      AcFont localFont = drawing.getLocalFont(canonicalFontName);
      if (localFont != null)
      {
        return OrderedPair.create(localFont, false);
      }
    }

    // The Key uniquely identifies the Settings as well as the Font name to look up.
    final String cacheKey = settingsAndFontToKey(settings, canonicalFontName);
    if (fontCache.containsKey(cacheKey))
    {
      return OrderedPair.create(fontCache.get(cacheKey));
    }

    AcFont font = null;  // loaded font or dummy
    if (settings.lookForTTF() && !fontName.endsWith(".shx"))
    {
      OrderedPair<AcFont, Boolean> ttfFont = getTrueTypeFont(fontName, settings.lookForShxAsTTF());
      if (ttfFont != null)
      {
        font = ttfFont.first;
        if (font != null)
        {
          // font was a TrueType font
          return cacheFont(cacheKey, font, ttfFont.second);
        }
        // font was looked for, but no TrueType could be found, look in other locations below.
      }
    }

    // Now look for the first text part of a fontName in the cache of known fonts.
    String underOldNamePart = canonicalFontName;
    // A complex name such as "arial|b1|..." reuses whatever is already cached for its first part.
    // The entry is copied under the full key so the next request hits directly.
    if (canonicalFontName.indexOf('|') != -1)
    {
      underOldNamePart = splitComplexFontName(canonicalFontName)[0];
      final String oldCacheKey = settingsAndFontToKey(settings, underOldNamePart);
      if (fontCache.containsKey(oldCacheKey))
      {
        OrderedPair<AcFont, Boolean> oldCacheResult = fontCache.get(oldCacheKey);
        return cacheFont(cacheKey, oldCacheResult.first, oldCacheResult.second);
      }
    }

    // Now let's go for the fast loading & access and hope we get success there -
    // first look at the defined "fast" font search locations,
    // as these are probably bound to the local file system and should give a quick result.
    font = getFontFromFastLocations(settings, underOldNamePart);
    if (font != null)
    {
      // The font is loaded immediately; we do not need to wait for the result.
      return cacheFont(cacheKey, font, false);
    }

    // If still not found, we provide a fallback.
    AcFont substitutedFont = null;
    // First we ask the listener for a substitute, if there is one.
    if (listener != null)
    {
      substitutedFont = listener.getSubstituteFont();
    }
    // The next preference are the substitute fonts configured in the settings
    if (substitutedFont == null)
    {
      String substitute = settings.getSubstituteFont(underOldNamePart);
      if (substitute != null && !substitute.equalsIgnoreCase(underOldNamePart))  // prevent recursion on self-references
      {
        OrderedPair<AcFont, Boolean> substituteFont = getFont(substitute, drawing, defaultFont, listener);
        substitutedFont = substituteFont.first;
      }
    }
    // If all this didn't result in a font, we use the font that was passed to us as default.
    if (substitutedFont == null)
    {
      substitutedFont = defaultFont;
    }
    {
      // we cache the substituted font so it is not immediately replaced by the background loaded one
      cacheFont(cacheKey, substitutedFont, true);
      // Now we go for the slow loading and access and hope for the best:
      // we have to use the defined "slow" font search locations,
      // as these are probably bound to remote filesystems and may have considerable access delays.
      // The background loaders cache the loaded font, so later getFont-calls will receive it.
      Collection<String> slowLoadLocations = settings.getRemoteFontSearchDirectories();
      // A background search only starts if there are remote directories and someone benefits from
      // it: a listener to notify, or a cache directory the result is copied into.
      if (!slowLoadLocations.isEmpty() && (listener != null || settings.getFontCacheDirectory() != null))
      {
        final String slowLoadKey = join(slowLoadLocations, underOldNamePart);
        // Loaders are never removed from this map. A later request for the same font and locations
        // reuses the finished or running loader instead of searching again.
        BackgroundFontLoader loader = slowLoaders.get(slowLoadKey);
        if (loader == null)
        {
          loader = new BackgroundFontLoader(settings.getLocationOpener(), underOldNamePart, cacheKey, slowLoadLocations,
                                            settings.getFontCacheDirectory(), listener);
          slowLoaders.put(slowLoadKey, loader);
          settings.getBackgroundExecutor().execute(settings.getFontLoadPriority(), drawing.getRoot(), loader);
        }
        else
        {
          // the loader was already started - we need to register the listener and receive a current font
          AcFont loadedFont = loader.addFontLoadListener(listener);
          // A loader that already found the font supplies it in place of the substitute.
          if (loadedFont != null)
          {
            substitutedFont = loadedFont;
          }
        }
      }
    }
    return OrderedPair.create(substitutedFont, true);
  }

  // Fast locations are searched without a cache directory, so nothing is copied. The cache
  // directory itself is searched last, always through the file opener.
  private static AcFont getFontFromFastLocations(@NotNull AcFontSettings settings, @NotNull String fontName)
  {
    AcFont font = null;
    for (String fastSearchDirectory: settings.getFastFontSearchLocations())
    {
      font = getFont(settings.getLocationOpener(), fastSearchDirectory, fontName, null);
      if (font != null)
      {
        break;
      }
    }
    if (font == null)
    {
      File cacheDir = settings.getFontCacheDirectory();
      if (cacheDir != null)
      {
        font = getFont(AcFontSettings.FILE_LOCATION_OPENER, cacheDir.getAbsolutePath(), fontName, null);
      }
    }
    return font;
  }

  // Canonical paths resolve ".." and links before comparing. The appended separator keeps
  // "/fonts2/x" from passing for "/fonts". Any resolution failure counts as outside.
  private static boolean isInsideDirectory(@NotNull File directory, @NotNull File file)
  {
    try
    {
      String dir = directory.getCanonicalPath();
      String path = file.getCanonicalPath();
      return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
    }
    catch (IOException | SecurityException e)
    {
      return false;
    }
  }

  // An existing plain file with the cache directory's name makes caching impossible, so false is
  // returned.
  private static boolean createCacheDir(@NotNull File cacheDir)
  {
    if (cacheDir.exists())
    {
      return cacheDir.isDirectory();
    }
    else
    {
      return cacheDir.mkdirs();
    }
  }

  // Searches the remote directories on a background thread, caches the first font found under the
  // requester's cache key, and notifies the registered listeners. State shared with
  // addFontLoadListener is only touched while holding this object's lock.
  private static class BackgroundFontLoader implements Runnable
  {
    private final LocationOpener locationOpener;
    private final List<AcFontLoadListener> listeners = new LinkedList<>();
    private final Collection<String> loadLocations;
    private final String fontName;
    private final File fontCacheDirectory;
    private final String cacheKey;
    private AcFont font = null;
    private boolean finishedSearch = false;

    public BackgroundFontLoader(@NotNull LocationOpener locationOpener,
                                @NotNull String fontName, @NotNull String cacheKey,
                                @NotNull Collection<String> loadLocations,
                                @Nullable File fontCacheDirectory,
                                @Nullable AcFontLoadListener listener)
    {
      this.locationOpener = locationOpener;
      this.fontName = fontName;
      this.cacheKey = cacheKey;
      this.loadLocations = new ArrayList<>(loadLocations);
      this.fontCacheDirectory = fontCacheDirectory;
      if (listener != null)
      {
        this.listeners.add(listener);
      }
    }

    /**
     * Holding the same lock as run ensures a listener is either queued before notification or sees
     * the finished result. Returns the loaded font if found. After a failed search it returns the
     * listener's own substitute. Otherwise it returns null and queues the listener; a null
     * listener is never queued.
     */
    public AcFont addFontLoadListener(AcFontLoadListener listener)
    {
      synchronized (this)
      {
        if (font != null)
        {
          return font;
        }
        if (listener != null)
        {
          if (finishedSearch)
          {
            // the search already finished without finding the font
            return listener.getSubstituteFont();
          }
          listeners.add(listener);
        }
        return null;
      }
    }

    @Override
    public void run()
    {
      // Directories are tried in order and the first hit ends the search. The font field stays
      // null until something is found.
      for (String fontDirectory: loadLocations)
      {
        AcFont newFont = getFont(locationOpener, fontDirectory, this.fontName, this.fontCacheDirectory);
        synchronized (this)
        {
          this.font = newFont;
          if (this.font == null)
          {
            // we search on
            continue;
          }
          // Replaces the substitute entry stored under the same key, so later getFont calls return
          // the real font.
          cacheFont(cacheKey, this.font, false);

          for (AcFontLoadListener listener : listeners)
          {
            if (listener != null)
            {
              listener.fontLoaded(this.font);
            }
          }

          finishedSearch = true;
          listeners.clear();
          return;
        }
      }
      // Nothing found: the cache keeps the substitute entry and queued listeners are dropped
      // without a call.
      synchronized (this)
      {
        listeners.clear();
        finishedSearch = true;
      }
    }
  }

  // Reads a located resource fully into memory and, on first access, writes a copy into the cache
  // directory. data is null when it has not been read or reading failed, which falls back to
  // opening the location directly. An empty array means a zero-length cache file, for which null
  // is returned.
  private static class FileSystemCachingManager
  {
    @NotNull private final LocationInfo info;
    @Nullable private final File cacheDir;
    @Nullable private byte[] data;

    public FileSystemCachingManager(@NotNull LocationInfo locationInfo, @Nullable File fontCacheDirectory)
        throws IOException
    {
      this.info = locationInfo;
      this.cacheDir = fontCacheDirectory;
    }

    public InputStream getInputStream() throws IOException
    {
      // The cache file name comes from the location name. Only files resolving inside the cache
      // directory are read or written; anything else bypasses caching.
      if (cacheDir != null && data == null && isInsideDirectory(cacheDir, getCacheFile()))
      {
        // open
        boolean needCaching = false;
        InputStream is;
        File cacheFile = getCacheFile();
        try
        {
          if (!cacheFile.exists())
          {
            is = info.openLocation();
            needCaching = true;
          }
          else
          {
            // A zero-length cache file yields no stream, and callers treat that as font not found.
            if (cacheFile.length() == 0)
            {
              data = Empty.BYTE_ARRAY;
              return null;
            }
            is = new FileInputStream(cacheFile);
          }
          try
          {
            // More than five reads returning zero bytes abandon buffering. data is then null, so
            // nothing is cached and the location is reopened directly.
            int emptyReads = 0;  // number of reads which returned no data
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] temp = new byte[65536];
            for (int count = is.read(temp); count >= 0; count = is.read(temp))
            {
              if (count > 0)
              {
                buffer.write(temp, 0, count);
              }
              else
              {
                ++emptyReads;
                if (emptyReads > 5)
                {
                  // too many empty reads
                  buffer = null;
                  break;
                }
              }
            }
            data = buffer != null ? buffer.toByteArray() : null;
            if (needCaching)
            {
              cache();
            }
          }
          finally
          {
            try
            {
              is.close();
            }
            catch (IOException e)
            {
              Debug.warn(e);
            }
          }
        }
        catch (IOException e)
        {
          Debug.error(e);
        }
      }
      return data == null? info.openLocation(): data.length > 0? new ByteArrayInputStream(data): null;
    }

    private void cache()
    {
      if (data != null && cacheDir != null && createCacheDir(cacheDir))
      {
        File cacheFile = getCacheFile();
        try
        {
          // On a write error the partial file is deleted. A leftover zero-length file would
          // otherwise read as an empty font on later calls.
          OutputStream os = new FileOutputStream(cacheFile);
          os.write(data);
          os.close();
        }
        catch (IOException e)
        {
          //noinspection ResultOfMethodCallIgnored
          cacheFile.delete();
          Debug.error(e);
        }
      }
    }

    @NotNull
    private File getCacheFile()
    {
      return new File(cacheDir, info.getLocationName());
    }
  }

  @Nullable
  private static AcFont getFont(@NotNull LocationOpener locationOpener, @NotNull String fontDirectory, @NotNull String fontName, @Nullable File fontCacheDirectory)
  {
    Debug.message("getFont(\"%0\", \"%1\", %2)", fontDirectory, fontName, fontCacheDirectory);
    Debug.trace("locationOpener=%0", locationOpener);
    {
      // Drops the extension, so "romans.shx" becomes "romans". pos > 0 keeps a name that only
      // starts with a dot unchanged.
      int pos = fontName.lastIndexOf('.');
      if (pos > 0)
      {
        fontName = fontName.substring(0, pos);
      }
    }
    {
      Debug.message("Looking for DVFT font '%0' under '%1' ...", fontName, fontDirectory);
      InputStream is = null;
      try
      {
        // A DVFT file with the base name takes precedence over any SHX variant in the same
        // directory.
        final String fontFont = fontName + ".dvft";
        LocationInfo info = locationOpener.open(fontDirectory, fontFont, LocationOpener.CaseSettings.Strict, LocationOpener.Realm.Everywhere);
        // Cache the font, if possible
        is = new FileSystemCachingManager(info, fontCacheDirectory).getInputStream();
        // A zero-length location or an empty cached copy counts as not found, and the search moves
        // on.
        if (is != null && info.getStreamLength() != 0)
        {
          final AcFont font = new DvftFontFile(info.getLocationId(), info.getLocationId(), is);
          Debug.message("... found DVFT font '%0' (own name: '%1').", fontName, font.getFontName());
          return font;
        }
      }
      catch (IOException e)
      {
        Debug.message("Not found: %0 %1\n%2", fontDirectory, fontName + ".dvft", e);
        // ignore
      }
      catch (SecurityException e)
      {
        Debug.error(e);
      }
      finally
      {
        if (is != null)
        {
          try
          {
            is.close();
          }
          catch (IOException e)
          {
            Debug.warn(e);
          }
        }
      }
    }
    Debug.message("Looking for SHX font '%0' under '%1' ...", fontName, fontDirectory);
    for (String possibleName: Drawing.getPossibleNames(fontName, ".shx", File.separator, locationOpener))
    {
      InputStream is = null;
      try
      {
        final LocationInfo info = locationOpener.open(fontDirectory, possibleName, LocationOpener.CaseSettings.NameCaseInsensitive, LocationOpener.Realm.Everywhere);
        // Cache the font, if possible
        is = new FileSystemCachingManager(info, fontCacheDirectory).getInputStream();
        if (is != null && info.getStreamLength() != 0)
        {
          final ShxFile shxFile = new ShxFile(info.getLocationId(), info.getLocationId());
          shxFile.read(is);
          Debug.message("... found SHX font '%0' (own name: '%1').", fontName, shxFile.getFontName());
          return shxFile;
        }
      }
      catch (IOException e)
      {
        Debug.message("Not found: %0 %1\n%2", fontDirectory, possibleName, e);
        // ignore
      }
      catch (SecurityException e)
      {
        Debug.error(e);
      }
      finally
      {
        if (is != null)
        {
          try
          {
            is.close();
          }
          catch (IOException e)
          {
            Debug.warn(e);
          }
        }
      }
    }
    return null;
  }

  @NotNull
  public static String getCanonicalFontName(@NotNull String fontName)
  {
    String lFontName;
    // Everything below works on the lower-case name, so cache keys and file lookups do not depend
    // on how the drawing spells the name.
    fontName = lFontName = fontName.toLowerCase();
    // If there is neither an extension nor a "|" ... we add ".shx".
    if (lFontName.indexOf('.') == -1 && lFontName.indexOf('|') == -1)
    {
      // A bare name gets ".shx" unless it is a known TrueType font that is not one of the embedded
      // names. So "txt" becomes "txt.shx", while an installed TTF family name stays as it is.
      if (EMBEDDED_FONTS.contains(lFontName) || !ttfAccess.hasFont(lFontName))
      {
        fontName = fontName + ".shx";
      }
    }
    if (fontName.startsWith("@"))
    {
      // remove the leading "@"
      fontName = fontName.substring(1);
    }
    if (STRIP_FONT_8 && fontName.endsWith(SHX_8_FONT_FILE_EXT))
    {
      // Runs after lower-casing, so "Romans8.SHX" becomes "romans8.shx" and then "romans.shx". A
      // drawing-local "...8.shx" font is only found through the raw-name check in getFont before
      // this stripping applies.
      fontName = fontName.substring(0, fontName.length() - SHX_8_FONT_FILE_EXT.length()) + ".shx";
    }
    return fontName;
  }
}
