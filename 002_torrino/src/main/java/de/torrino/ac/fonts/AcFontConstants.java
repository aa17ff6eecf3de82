package de.torrino.ac.fonts;

/**
 * de.torrino.AC standard fonts and special characters
 */
public interface AcFontConstants {
  /**
   * Extension of the bundled font resources. MINIMAL_SETTINGS finds the built-in default by
   * replacing SHX_FONT_FILE_EXT with this in DEFAULT_FONT, so "txt.shx" is looked up as
   * "txt.dvft".
   */
  public static final String DVFT_FONT_FILE_EXT = ".dvft";
  /**
   * Must match the suffix in DEFAULT_FONT for that lookup. String.replace swaps every occurrence,
   * not only the trailing one.
   */
  public static final String SHX_FONT_FILE_EXT = ".shx";

  /** The default font name, i.e. the name of the default font resource. */
  public static final String DEFAULT_FONT = "txt.shx";

  /** The default font name, i.e. the name of the default BigFont substitute ressource. */
  public static final String DEFAULT_BIGFONT = "arial.ttf";

  /** Plus-minus, '±' (U&#43;00B1), used in MTEXTs */
  public static final char SC_PLUSMINUS = '\u00B1';

  /** Empty set, '∅' (U&#43;2205), used in MTEXTs */
  public static final char SC_EMPTY_SET = '\u2205';

  /** Diameter, '⌀' (U&#43;2300), used in MTEXTs */
  public static final char SC_DIAMETER = '\u2300';

  /** Small letter o with stroke, 'ø' (U&#43;00F8), used in MTEXTs */
  public static final char SC_SMALL_LETTER_O_WITH_STROKE = '\u00F8';

  /** Capital letter O with stroke, 'Ø' (U&#43;00D8), used in MTEXTs */
  public static final char SC_LARGE_LETTER_O_WITH_STROKE = '\u00D8';

  /** Degree, '°' (U&#43;00B0), used in MTEXTs */
  public static final char SC_DEGREE = '\u00B0';

  /** Underline special character bit, used in MTEXTs' 'L' and 'l' escapes */
  public static final byte UNDERLINE = 0x01;

  /** Overline special character bit, used in MTEXTs' 'O' and 'o' escapes */
  public static final byte OVERLINE = 0x02;

  /** Strikethrough special character bit, used in MTEXTs' 'X' and 'x' escapes */
  public static final byte STRIKETHROUGH = 0x04;

  /** Y position (as a fraction of a character's height from its baseline) to draw the underline at */
  public static final float UNDERLINE_Y = -0.2f;

  /** Y position (as a fraction of a character's height from its baseline) to draw the overline at */
  public static final float OVERLINE_Y = 1.1f;

  /** Y position (as a fraction of a character's height from its baseline) to draw the strikethrough at */
  public static final float STRIKETHROUGH_Y = 0.5f;
}
