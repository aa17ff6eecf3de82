/*
 * Adapts an AWT Font to the AcFont interface, turning text into glyph outlines, advances and
 * bounding boxes at a requested height. Each instance holds the font derived at a fixed internal
 * size of 18, measures everything at that size and scales by height times a per-font size
 * correction divided by 18. The constructor derives that correction by comparing the measured
 * height of an H glyph with a per-family, per-style expected height loaded at class initialization
 * from a resource table. A code-point mapper, chosen by lower-cased PostScript name from two
 * built-in tables or else identity, rewrites characters before they reach the font, both for
 * single glyphs (TTFCharShape) and for whole strings (mapToInternal). Descent and leading ratios
 * come from the physical font info when present, otherwise from AWT metrics of a large derived
 * font.
 */
package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.StringCodePointIterator;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * {@link AcFont} implementation that uses a true Java {@link Font} instance.
 */
public class TrueTypeFont implements AcFont {

  /**
   * Java2D glyph outlines have y growing downwards; this flip turns them into y-up shapes for
   * TTFCharShape, which the bounds methods mirror by negating y.
   */
  private static final AffineTransform RENDERING_TRANSFORMATION = AffineTransform.getScaleInstance(1.0, -1.0);

  /**
   * Every glyph vector is built at this size; callers' heights are converted with a factor of
   * height / 18 (times the size correction).
   */
  private static final float INTERNAL_FONT_SIZE = 18.0f;

  private static final double DEFAULT_SIZE_CORRECTION = 1.2;

  /**
   * Accepted range for the computed size correction; a value outside [0.9, 1.7] is replaced by
   * DEFAULT_SIZE_CORRECTION.
   */
  private static final double MINIMAL_SANE_CORRECTION = 0.9;
  private static final double MAXIMAL_SANE_CORRECTION = 1.7;

  /**
   * Interface of code point mapper
   */
  public interface CodePointMapper {
    int map(int orig);
  }

  /**
   * Table-driven mapper: any code point not added maps to defaultCodePoint, which is 0 for both
   * tables built below.
   */
  private static final class MapBasedCodePointMapper implements CodePointMapper {
    @NotNull
    private final Map<Integer,Integer> map = new HashMap<Integer, Integer>();

    private final int defaultCodePoint;

    public MapBasedCodePointMapper(int defaultCodePoint) {
      this.defaultCodePoint = defaultCodePoint;
    }

    @Override
    public int map(int orig) {
      Integer mapped = map.get(orig);
      return mapped != null ? mapped : defaultCodePoint;
    }

    /**
     * A second add for the same original code point overwrites the first, since this is a plain
     * HashMap put.
     */
    void add(int orig, int repl) {
      map.put(orig, repl);
    }

    /**
     * Maps the 33 code points 0 to 0x20 onto themselves so that control characters and space
     * survive even though unmapped input falls back to the default.
     */
    void initWhiteSpace() {
      for (int i = 0; i <= 0x0020; ++i) {
        // includes tab, cr, lf, space
        map.put(i, i);
      }
    }
  }

  /**
   * Shared instance; mapToInternal compares against it by reference to skip rebuilding the string.
   */
  public static final CodePointMapper IDENTITY_CODE_POINT_MAPPER = new CodePointMapper() {
    @Override
    public int map(int orig) {
      return orig;
    }
  };

  private static final Map<String, CodePointMapper> KNOWN_MAPPINGS = new HashMap<String, CodePointMapper>();

  /**
   * Font family -> (AWT style constant -> expected H height), filled once from hh.dat.
   */
  private static final Map<String, Map<Integer, Double>> KNOWN_H_SIZES = new HashMap<String, Map<Integer, Double>>();

  static {
    // parse H-Character heights
    String h_data = Utility.loadText("/de/torrino/ac/fonts/hh.dat");
    if (h_data.isEmpty()) {
      Debug.error("Couldn't load resource hh.dat");
    } else {
      // Each line must have exactly three '|'-separated fields: family, integer style, decimal
      // height. A blank or malformed line, or one with an unparsable number, is logged and
      // skipped; a later line for the same family and style replaces an earlier one.
      for (String line : h_data.split("\n")) {
        String[] fs = line.split("\\|");
        if (fs.length != 3) {
          Debug.error("Format error in hh.dat: %0", line);
          continue;
        }

        try {
          String fontFamily = fs[0];
          int fontStyle = Integer.parseInt(fs[1]);
          double fontHeight = Double.parseDouble(fs[2]);

          Map<Integer, Double> styleMap = KNOWN_H_SIZES.get(fontFamily);
          if (styleMap == null) {
            styleMap = new HashMap<Integer, Double>(4);
            KNOWN_H_SIZES.put(fontFamily, styleMap);
          }
          styleMap.put(fontStyle, fontHeight);
        } catch (NumberFormatException nfe) {
          Debug.error(nfe);
        }
      }
    }

    // webdings: printable ASCII and selected characters are mapped into the symbol area starting at 0xF000
    MapBasedCodePointMapper webdings = new MapBasedCodePointMapper(0);
    webdings.initWhiteSpace();
    // Example: 'A' (65) becomes 0xF041; code points 0 to 32 stay as set by initWhiteSpace.
    for (int c = 33; c < 128; ++c) {
      webdings.add(c, c + 0xF000);
    }
    // these code points are mapped in order to 0xF080 .. 0xF0FF
    final int[] upperCodePoints = {
            196, 197, 199, 201, 209, 214, 220, 225, 224, 226,
            228, 227, 229, 231, 233, 232, 234, 235, 237, 236,
            238, 239, 241, 243, 242, 244, 246, 245, 250, 249,
            251, 252, 8224, 176, 162, 163, 167, 8226, 182, 223,
            174, 169, 8482, 180, 168, 8800, 198, 216, 8734, 177,
            8804, 179, 180, 181, 8706, 8721, 8719, 960, 8747, 170,
            186, 937, 230, 248, 191, 161, 172, 8730, 402, 8776,
            916, 171, 187, 8230, 160, 192, 195, 213, 338, 339,
            8211, 8212, 8220, 8221, 8216, 8217, 247, 9674, 255, 376,
            8260, 8364, 8249, 8250, 64257, 64258, 8225, 183, 8218, 8222,
            8240, 194, 202, 193, 203, 200, 205, 206, 207, 204,
            211, 212, 57374, 210, 218, 219, 217, 305, 710, 732,
            175, 728, 729, 730, 184, 733, 731, 711
    };
    // Entry i maps to 0xF080 + i, so the first value 196 gets 0xF080 and the eighth, 225, gets
    // 0xF087. A code point listed twice keeps the slot of its last occurrence.
    for (int i = 0; i < upperCodePoints.length; ++i) {
      webdings.add(upperCodePoints[i], 0xF080 + i);
    }
    KNOWN_MAPPINGS.put("webdings", webdings);

    MapBasedCodePointMapper wingdings = new MapBasedCodePointMapper(0);
    wingdings.initWhiteSpace();
    // Fixed one-to-one entries; codes with no entry, such as 64 and 112, fall back to the default
    // 0.
    wingdings.add(33, 9999);
    wingdings.add(34, 9986);
    wingdings.add(35, 9985);
    wingdings.add(36, 128083);
    wingdings.add(37, 128365);
    wingdings.add(38, 128366);
    wingdings.add(39, 128367);
    wingdings.add(40, 128383);
    wingdings.add(41, 9990);
    wingdings.add(42, 128386);
    wingdings.add(43, 128387);
    wingdings.add(44, 128234);
    wingdings.add(45, 128235);
    wingdings.add(46, 128236);
    wingdings.add(47, 128237);
    wingdings.add(48, 128193);
    wingdings.add(49, 128194);
    wingdings.add(50, 128196);
    wingdings.add(51, 128463);
    wingdings.add(52, 128464);
    wingdings.add(53, 128452);
    wingdings.add(54, 8987);
    wingdings.add(55, 128430);
    wingdings.add(56, 128432);
    wingdings.add(57, 128434);
    wingdings.add(58, 128435);
    wingdings.add(59, 128436);
    wingdings.add(60, 128427);
    wingdings.add(61, 128428);
    wingdings.add(62, 9991);
    wingdings.add(63, 9997);
    wingdings.add(65, 9996);
    wingdings.add(66, 128076);
    wingdings.add(67, 128077);
    wingdings.add(68, 128078);
    wingdings.add(69, 9756);
    wingdings.add(70, 9758);
    wingdings.add(71, 9757);
    wingdings.add(72, 9759);
    wingdings.add(73, 9995);
    wingdings.add(74, 9786);
    wingdings.add(75, 128528);
    wingdings.add(76, 9785);
    wingdings.add(77, 128163);
    wingdings.add(78, 9760);
    wingdings.add(79, 9872);
    wingdings.add(80, 127985);
    wingdings.add(81, 9992);
    wingdings.add(82, 9788);
    wingdings.add(83, 128167);
    wingdings.add(84, 10052);
    wingdings.add(85, 128326);
    wingdings.add(86, 10014);
    wingdings.add(87, 128328);
    wingdings.add(88, 10016);
    wingdings.add(89, 10017);
    wingdings.add(90, 9770);
    wingdings.add(91, 9775);
    wingdings.add(92, 2384);
    wingdings.add(93, 9784);
    // zodiac signs
    for (int c = 94; c <= 105; ++c) {
      // Example: 94 maps to 9800, 100 to 9806 and 105 to 9811.
      wingdings.add(c, c - 94 + 9800);
    }
    wingdings.add(106, 38);
    wingdings.add(107, 38);
    wingdings.add(108, 9679);
    wingdings.add(109, 10061);
    wingdings.add(110, 9632);
    wingdings.add(111, 9633);
    wingdings.add(113, 10065);
    wingdings.add(114, 10066);
    wingdings.add(115, 11047);
    wingdings.add(116, 10731);
    wingdings.add(117, 9670);
    wingdings.add(118, 10070);
    wingdings.add(119, 11045);
    wingdings.add(120, 8999);
    wingdings.add(121, 9043);
    wingdings.add(122, 8984);
    wingdings.add(123, 10048);
    wingdings.add(124, 10047);
    wingdings.add(125, 10077);
    wingdings.add(126, 10078);
    wingdings.add(127, 9647);
    wingdings.add(128, 9450);
    // circled digits
    for (int c = 129; c <= 138; ++c) {
      // 129 maps to 9312 and 138 to 9321; the negative series below maps 140 to 10102.
      wingdings.add(c, c - 129 + 9312);
    }
    wingdings.add(139, 9471);
    // negative circled digits
    for (int c = 140; c <= 149; ++c) {
      wingdings.add(c, c - 140 + 10102);
    }
    wingdings.add(158, 183);
    wingdings.add(159, 8226);
    wingdings.add(160, 9642);
    wingdings.add(161, 9675);
    wingdings.add(162, 11093);
    wingdings.add(164, 9673);
    wingdings.add(165, 9678);
    wingdings.add(167, 9642);
    wingdings.add(168, 9723);
    wingdings.add(170, 10022);
    wingdings.add(171, 9733);
    wingdings.add(172, 10038);
    wingdings.add(173, 10036);
    wingdings.add(174, 10041);
    wingdings.add(175, 10037);
    wingdings.add(177, 8982);
    wingdings.add(178, 10209);
    wingdings.add(179, 8977);
    wingdings.add(181, 10026);
    wingdings.add(182, 10032);
    // clock faces
    for (int c = 183; c <= 194; ++c) {
      // 183 maps to 128336 and 194 to 128347, which lie above 0xFFFF and therefore become
      // surrogate pairs in mapToInternal.
      wingdings.add(c, c - 183 + 128336);
    }
    wingdings.add(213, 9003);
    wingdings.add(214, 8998);
    wingdings.add(216, 10146);
    wingdings.add(220, 10162);
    wingdings.add(232, 10132);
    wingdings.add(239, 8678);
    wingdings.add(240, 8680);
    wingdings.add(241, 8679);
    wingdings.add(242, 8681);
    wingdings.add(243, 11012);
    wingdings.add(244, 8691);
    wingdings.add(245, 11008);
    wingdings.add(246, 11009);
    wingdings.add(247, 11011);
    wingdings.add(248, 11010);
    wingdings.add(249, 9645);
    wingdings.add(250, 9643);
    wingdings.add(251, 10007);
    wingdings.add(252, 10003);
    wingdings.add(253, 9746);
    wingdings.add(254, 9745);
    KNOWN_MAPPINGS.put("wingdings", wingdings);
  }

  /**
   * Tried in this order by TTFCharShape when 0x2205 cannot be displayed; the first one the font
   * can display wins.
   */
  private static final char[] DIAMETER_SUBSTITUTES = {
          '\u2300', '\u00f8', '\u00D8'
  };

  private final CodePointMapper mapper;

  private final String fontName;
  @Nullable
  private final PhysicalTrueTypeFontInfo fontInfo;
  @NotNull
  private final Font font;

  /**
   * Scale from requested text height to font size, set once in the constructor and applied by
   * getChar, getHorizontalAdvance and the string bounds/advance methods.
   */
  private final double sizeCorrection;
  /**
   * Descent and leading as fractions of the ascent, already multiplied by sizeCorrection, so
   * getDescent and getLeading are a single multiplication.
   */
  private final double canonicalDescent;
  private final double canonicalLeading;

  private final boolean substituted;

  /**
   * Identity transform with antialiasing and fractional metrics enabled, so advances and bounds
   * are not rounded to whole pixels.
   */
  private static final FontRenderContext DEFAULT_FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

  /**
   * Returns the tabulated H height for the font's family and style, or defaultValue when either
   * the family or the style has no entry.
   */
  public static double getExpectedHHeight(@NotNull Font testFont, double defaultValue) {
    Map<Integer, Double> styleToHeightMap = KNOWN_H_SIZES.get(testFont.getFamily());
    if (styleToHeightMap != null) {
      Double value = styleToHeightMap.get(testFont.getStyle());
      if (value != null) return value;
    }
    return defaultValue;
  }

  public TrueTypeFont(@NotNull String fontName, @Nullable PhysicalTrueTypeFontInfo fontInfo, @NotNull Font baseFont, boolean substituted) {
    // Picks the mapper from the base font's PostScript name, so the two tables apply only when
    // that name matches their keys case-insensitively.
    this(determineMapper(baseFont.getPSName()), fontName, fontInfo, baseFont, substituted);
  }

  public TrueTypeFont(@NotNull CodePointMapper mapper, @NotNull String fontName, @Nullable PhysicalTrueTypeFontInfo fontInfo, @NotNull Font baseFont, boolean substituted) {
    this.mapper = mapper;
    this.fontName = fontName;
    this.fontInfo = fontInfo;
    // mapper and font must be set before the canonical H is built below, because TTFCharShape
    // reads both fields.
    this.font = baseFont.deriveFont(INTERNAL_FONT_SIZE);
    this.substituted = substituted;

    // The H is measured at size 18, giving a scale of 1 in TTFCharShape; it passes through the
    // mapper, so with a non-identity table the measured glyph is the mapped one.
    final TTFCharShape canonicalH = new TTFCharShape('H', INTERNAL_FONT_SIZE);
    Shape hShape = canonicalH.getShape(false);

    double scaledSC;

    double hHeight = hShape.getBounds2D().getHeight();

    if (hHeight > 0) {
      double expectedHHeight = getExpectedHHeight(baseFont, 1.0d);
      // Example: with no table entry the expected height is 1.0, so a measured H height of 12.86
      // gives 18 / 12.86 ≈ 1.4, which is kept; a height of 9 gives 2.0, which is out of range and
      // becomes 1.2.
      double sc = expectedHHeight * font.getSize2D() / hHeight;
      // okay, let's apply some sanity checks. If thing's look out of bounds, just default to `DEFAULT_SIZE_CORRECTION`
      scaledSC = (sc < MINIMAL_SANE_CORRECTION || sc > MAXIMAL_SANE_CORRECTION) ? DEFAULT_SIZE_CORRECTION : sc;
    } else {
      scaledSC = DEFAULT_SIZE_CORRECTION;
    }

    this.sizeCorrection = scaledSC;

    if (fontInfo != null) {
      // Example: a correction of 1.2 with descender 400 and ascender 1600 gives a canonical
      // descent of 0.3, so getDescent(10) returns 3.
      canonicalDescent = scaledSC * fontInfo.getWinDescender() / (double) fontInfo.getWinAscender();
      canonicalLeading = scaledSC * fontInfo.getTypographicLineGap() / (double) fontInfo.getWinAscender();
    } else {
      // FontMetrics reports whole numbers, so the metrics are taken at size 2048 to keep the
      // ratios accurate after rounding.
      Font largeBaseFont = baseFont.deriveFont(1024.0f * 2.0f);
      FontMetrics fm = Utility.getFontMetrics(largeBaseFont);

      int ascent = fm.getAscent();
      int descent = fm.getDescent();
      int leading = fm.getLeading();

      canonicalDescent = scaledSC * descent / (double) ascent;
      canonicalLeading = scaledSC * leading / (double) ascent;
    }
  }

  @NotNull
  public static CodePointMapper determineMapper(@NotNull String psName) {
    CodePointMapper mapper = KNOWN_MAPPINGS.get(psName.toLowerCase());
    if (mapper == null) {
      mapper = IDENTITY_CODE_POINT_MAPPER;
    }
    return mapper;
  }

  @Override
  public char getCharacterForIndex(int index) {
    // Looks the mapper up by the logical font name rather than using the mapper field; the result
    // is returned only when the mapped value lies in 0 to 0xFE, otherwise 0xFFFF. Example: with
    // the identity mapper 65 yields 'A', 300 yields 0xFFFF.
    CodePointMapper mapper = determineMapper(getFontName());
    int mappedChar = mapper.map(index);
    if (mappedChar >= 0 && mappedChar < 0x00ff) {
      return (char) mappedChar;
    }

    return (char) 0xffff;
  }

  @Nullable
  public PhysicalTrueTypeFontInfo getPhysicalFontInfo() {
    return fontInfo;
  }

  @NotNull
  @Override
  public String getFontName() {
    return fontName;
  }

  @Nullable
  @Override
  public String getFontLocation() {
    // Null whenever no physical font info was supplied.
    return fontInfo != null ? fontInfo.getLocation() : null;
  }

  @NotNull
  public Font getBasicFont() {
    return font;
  }

  @NotNull
  public CharShape getDefaultChar(double defaultCharHeight) {
    return getChar('?', defaultCharHeight);
  }

  public CharShape getChar(int character, double fontHeight) {
    // The requested height is multiplied by the size correction before the glyph is scaled from
    // size 18.
    return new TTFCharShape(character, fontHeight * sizeCorrection);
  }

  @NotNull
  @Override
  public CharShape getChar(int character, double size, @NotNull CharShape defaultChar) {
    CharShape result = getChar(character, size);
    if (result == null) result = defaultChar;
    return result;
  }

  public double getHorizontalAdvance(double fontHeight) {
    // Uses the widest character box of the font at size 18. Example: width 27, fontHeight 10,
    // correction 1.2 gives 10 * 1.2 * 27 / 18 = 18.
    Rectangle2D bounds = font.getMaxCharBounds(DEFAULT_FONT_RENDER_CONTEXT);
    return fontHeight * sizeCorrection * bounds.getWidth() / INTERNAL_FONT_SIZE;
  }

  public double getVerticalAdvance(double fontHeight) {
    // Negative, proportional to fontHeight: a height of 3 gives -5.
    return -25.0 / 15.0 * fontHeight;
  }

  public double getLeading(double height) {
    return height * canonicalLeading;
  }

  public double getAscent(double height) {
    // The requested height is itself taken as the ascent; descent and leading are scaled relative
    // to it.
    return height;
  }

  public double getDescent(double height) {
    return height * canonicalDescent;
  }

  @Override
  public BoundingBox3D getBoundingBox(@NotNull String s, double height, double widthScale, double tiltAngle, double alignment, boolean horizontal) {
    return new BoundingBox3D(getBounds(s, height, widthScale, tiltAngle, alignment, horizontal));
  }

  @NotNull
  @Override
  public BoundingBox2D getBounds(@NotNull String s, double height, double widthScale, double tiltAngle, double alignment, boolean horizontal) {
    // Mapping happens before measuring, so the length used for alignment counts chars of the
    // mapped string, which can grow when surrogate pairs are produced.
    s = mapToInternal(s);
    // Example: height 10 with correction 1.2 gives 10 * 1.2 / 18 ≈ 0.667 per font unit.
    double scaleFactor = height * (sizeCorrection / INTERNAL_FONT_SIZE);
    BoundingBox2D result = new BoundingBox2D();
    // Alignment is added once per gap between chars: "abc" adds 2 * alignment, a single char or an
    // empty string adds none.
    int len = s.isEmpty() ? 0 : s.length() - 1;
    Rectangle2D bounds = font.createGlyphVector(DEFAULT_FONT_RENDER_CONTEXT, s).getOutline().getBounds2D();
    // For an outline with empty bounds, such as whitespace only, nothing is added to the result.
    if (!bounds.isEmpty()) {
      // Y is negated because the outline was measured in Java2D's downward y axis; the top-left
      // corner becomes (minX, -maxY).
      result.add(scaleFactor * bounds.getMinX(), -scaleFactor * bounds.getMaxY());
      result.add(
          scaleFactor * bounds.getMaxX() * widthScale * tiltAngle + alignment * len,
          -scaleFactor * bounds.getMinY()
      );
    }
    return result;
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D matrix, @NotNull String s, double height, double widthScale, double tiltAngle, double alignment, boolean horizontal) {
    // Same corner computation as getBounds, but each of the two corners is passed through matrix
    // before being added to bounds.
    s = mapToInternal(s);
    double scaleFactor = height * (sizeCorrection / INTERNAL_FONT_SIZE);
    int len = s.isEmpty() ? 0 : s.length() - 1;
    Rectangle2D fontBounds = font.createGlyphVector(DEFAULT_FONT_RENDER_CONTEXT, s).getOutline().getBounds2D();
    if (!fontBounds.isEmpty()) {
      bounds.add(matrix.mult(new ImmutablePoint2D(scaleFactor * fontBounds.getMinX(), -scaleFactor * fontBounds.getMaxY())));
      bounds.add(matrix.mult(new ImmutablePoint2D(
          scaleFactor * fontBounds.getMaxX() * widthScale * tiltAngle + alignment * len,
          -scaleFactor * fontBounds.getMinY()
      )));
    }
  }

  @NotNull
  @Override
  public IVector2D getAdvance(@NotNull String s, double height, double widthScale, double tiltAngle, double alignment, boolean horizontal) {
    s = mapToInternal(s);
    double scaleFactor = height * (sizeCorrection / INTERNAL_FONT_SIZE);
    GlyphVector gv = font.createGlyphVector(DEFAULT_FONT_RENDER_CONTEXT, s);
    // Logical bounds include side bearings and trailing space, unlike the outline bounds used in
    // getBounds.
    Rectangle2D bounds = gv.getLogicalBounds();
    // Alignment is added per char here, not per gap. Example: logical width 36, scale 0.667,
    // widthScale and tiltAngle 1, alignment 0.5 on three chars gives 24 + 1.5 = 25.5; y is always
    // 0.
    return new ImmutableVector2D(
        scaleFactor * bounds.getWidth() * tiltAngle * widthScale + alignment * s.length(),
        0);
  }

  @NotNull
  public Set<Integer> getCharSet() {
    Debug.error("getCharSet() is not yet implemented for TrueTypeFont!");
    return Collections.emptySet();
  }

  @Override
  public boolean containsChar(int character) {
    // Checks the unmapped code point against the font.
    return font.canDisplay(character);
  }

  @Override
  public double getSize() {
    // The font was derived at INTERNAL_FONT_SIZE, so this returns 18 for every instance.
    return font.getSize2D();
  }

  @NotNull
  public FontType getFontType() {
    return FontType.TTF;
  }

  @Override
  public boolean isSubstitute() {
    return substituted;
  }

  @Override
  public String toString() {
    return String.format("True Type Font %s (%s)", fontName, font);
  }

  /**
   * Take the given `String` and translate it char-by-char to the internal
   * (Unicode-mapped) font.
   * This method also expands the input to full 32bit and converts it
   * back to Java, which then contains the mapped unicode codepoints
   *
   * @param toTranslate The String to translate
   * @return The given String, mapped to internal character set.
   * Note that this may alter the length of the given String, especially
   * if code points above `0xFFFF` (surrogate pairs) are involved.
   */
  @NotNull
  public String mapToInternal(@NotNull String toTranslate) {
    // Identity mapper: the same String instance is returned without copying.
    if (mapper == IDENTITY_CODE_POINT_MAPPER) return toTranslate;

    // we have a mapper -> we need a StringBuilder
    StringCodePointIterator it = new StringCodePointIterator(toTranslate);
    StringBuilder sb = new StringBuilder(toTranslate.length());

    // The iterator yields whole code points and -1 at the end, so a surrogate pair in the input is
    // mapped as one value.
    for (int codePoint = it.first(); codePoint != -1; codePoint = it.next()) {
      // A mapped value above 0xFFFF becomes two chars: with the table keyed wingdings, "$" (36)
      // maps to 128083 and the result has length 2. Unmapped code points in a table become 0.
      char[] chars = BasicCharShape.unicode32CharToJava(mapper.map(codePoint));
      for (char c : chars) {
        sb.append(c);
      }
    }

    return sb.toString();
  }

  /**
   * Glyph outline and advance for one code point, built once at construction and returned
   * unchanged for both horizontal and vertical requests.
   */
  private class TTFCharShape extends BasicCharShape {

    private final int character;

    private final IVector2D advance;

    private final Shape canonicalShape;

    private final int numPaths;

    public TTFCharShape(int character, double size) {
      // The displayability check uses the unmapped code point; if no substitute can be displayed,
      // 0x2205 is kept.
      if (character == 0x2205 && !font.canDisplay(character)) {
        // empty set sign not displayable: use the first displayable diameter-like substitute
        for (char substitute : DIAMETER_SUBSTITUTES) {
          if (font.canDisplay(substitute)) {
            character = substitute;
            break;
          }
        }
      }

      this.character = character;
      // The stored character is the substituted but unmapped one, while the glyph is built from
      // the mapped value.
      char[] chars = unicode32CharToJava(mapper.map(character));
      GlyphVector gv = font.createGlyphVector(DEFAULT_FONT_RENDER_CONTEXT, chars);
      // Only the first glyph's metrics are used for the advance.
      GlyphMetrics gm = gv.getGlyphMetrics(0);
      // Example: size 12 gives sc ≈ 0.667, so a glyph advance of 10.8 at size 18 becomes 7.2.
      float sc = (float) size / INTERNAL_FONT_SIZE;
      AffineTransform t = new AffineTransform(RENDERING_TRANSFORMATION);
      // scale is concatenated after the flip, so points are scaled first and then mirrored in y.
      t.scale(sc, sc);
      GeneralPath path = new GeneralPath();
      path.append(gv.getOutline().getPathIterator(t), false);
      this.canonicalShape = path;
      this.advance = new ImmutableVector2D(sc * gm.getAdvanceX(), sc * gm.getAdvanceY());
      // Path count is computed once here because the shape never changes afterwards.
      numPaths = GeometryTool.getNumberOfPaths(canonicalShape);
    }

    @Override
    public int getCharacter() {
      return character;
    }

    @Override
    public boolean isFilled() {
      return true;
    }

    @Override
    public Pair<IVector2D> getVerticalOffsets() {
      return null;
    }

    @NotNull
    @Override
    public Shape getShape(boolean vertical) {
      return canonicalShape;
    }

    @Override
    public int getNumberPaths(boolean vertical) {
      return numPaths;
    }

    @NotNull
    @Override
    public IVector2D getAdvance(boolean vertical) {
      return advance;
    }
  }
}
