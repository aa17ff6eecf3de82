package de.torrino.ac.database;

import de.torrino.ac.fonts.TextFont;
import de.torrino.util.debug.Debug;

import unnamed.Angle;

/**
 * Style settings of a text: font, alignment, height, aspect ratio,
 * slant angle, spacing, colour and flags.
 */
public class CharacterFormat {

  /** The font. */
  private TextFont font;
  /** The colour of the text. */
  private Colour color;
  /** The height scale factor of the text. */
  private double height;
  /** The aspect ratio scale factor of the text. */
  private double aspectRatio;
  /** The slant angle of the text. */
  private Angle slantAngle;
  /** The character spacing factor of the text. */
  private double charSpacing;
  /** The word spacing factor of the text. */
  private double wordSpacing;
  /** The vertical alignment code of the text, set by the A escape of MTEXT (0 to 2). */
  private int verticalAlignment;
  /** Whether to use a simple spacing of 1.0. */
  private boolean useFixedSpacing;
  /** Text flags: italic, underline */
  private int flags;

  /**
   * Fields not set here keep Java defaults: font and height are null and 0, word spacing and
   * colour are 0, fixed spacing is off.
   */
  CharacterFormat() {
    // The fields are assigned directly, not through the setters, so the range checks of the
    // setters play no part here.
    aspectRatio = 1.0;
    slantAngle = Angle.ZERO_DEGREES;
    charSpacing = 1.0;
    flags = 0;
    color = Colour.byLayer;
  }

  /**
   * Chains to the default constructor so aspect ratio, slant and char spacing start at their
   * neutral values before font, height and colour are set.
   */
  CharacterFormat(TextFont font, double height, Colour alignment) {
    this();
    this.font = font;
    this.height = height;
    // The third argument becomes the text colour.
    this.color = alignment;
    this.flags = 0;
  }

  /**
   * Copies field by field without the setters, so values outside the setter ranges survive a copy.
   * Font, colour and angle references are shared, not cloned.
   */
  CharacterFormat(CharacterFormat other) {
    this.font = other.font;
    this.color = other.color;
    this.height = other.height;
    this.aspectRatio = other.aspectRatio;
    this.slantAngle = other.slantAngle;
    this.charSpacing = other.charSpacing;
    this.wordSpacing = other.wordSpacing;
    this.verticalAlignment = other.verticalAlignment;
    this.flags = other.flags;
    this.useFixedSpacing = other.useFixedSpacing;
  }

  /**
   * Returns the font.
   *
   * @return the font
   */
  public TextFont getFont() {
    return font;
  }

  /**
   * Sets the font.
   *
   * @param font the new font
   */
  public void setFont(TextFont font) {
    this.font = font;
  }

  /**
   * Returns the colour of the text.
   * 
   * @return the text colour
   */
  public Colour getColor() {
    return color;
  }

  /**
   * Sets the colour of the text.
   * 
   * @param alignment new text colour
   */
  public void setColor(Colour alignment) {
    this.color = alignment;
  }

  /**
   * Returns the height scale factor of the text.
   *
   * @return the height
   */
  public double getHeight() {
    return height;
  }

  /**
   * Sets the height scale factor of the text.
   *
   * @param height the height to set
   */
  public void setHeight(double height) {
    // Unlike aspect ratio and char spacing, the height has no range check. Zero and negative
    // values are kept.
    this.height = height;
  }

  /**
   * Returns the aspect ratio scale factor of the text.
   *
   * @return the aspectRatio
   */
  public double getAspectRatio() {
    return aspectRatio;
  }

  /**
   * Sets the aspect ratio scale factor of the text.
   *
   * @param aspectRatio the aspectRatio to set
   */
  public void setAspectRatio(double aspectRatio) {
    // Both signs are accepted; values with a magnitude from 0.2 to 5.0 are kept, e.g. -0.5 is
    // stored but 0.1 leaves the old ratio in place.
    if ( Math.abs(aspectRatio) >= 0.2 && Math.abs(aspectRatio) <= 5.0 ) {
      this.aspectRatio = aspectRatio;
    }
    else {
      Debug.warn("Ignoring aspect ratio of " + aspectRatio);
    }
  }

  /**
   * Returns the slant angle of the text.
   *
   * @return the slantAngle
   */
  public Angle getSlantAngle() {
    return slantAngle;
  }

  /**
   * Sets the slant angle of the text.
   * Angles beyond &plusmn;&pi; are normalized first,
   * other angles outside the allowed slant range are ignored.
   *
   * @param slantAngle the slantAngle to set
   */
  public void setSlantAngle(Angle slantAngle) {
    // Angles within the glyph slant limit are stored unchanged, whatever their sign.
    if ( Math.abs(slantAngle.getRadians()) <= Glyph.defaultAngle ) {
      this.slantAngle = slantAngle;
    }
    else if (Math.abs(slantAngle.getRadians()) > Math.PI) {
      double x = slantAngle.cos();
      setSlantAngle(Angle.fromRadians( Math.atan2(slantAngle.sin(), x) )
      );
    }
    else  {
      // Angles between the glyph limit and pi are dropped, and the old slant stays.
      Debug.warn("Ignoring slantAngle of " + slantAngle);
    }
  }

  /**
   * Returns the char spacing factor of the text.
   * While fixed spacing is active this is always 1.0.
   *
   * @return the charSpacing factor
   */
  public double getCharSpacing() {
    // The stored factor is kept while fixed spacing is on, so turning it off restores the earlier
    // spacing.
    return useFixedSpacing ? 1.0 : charSpacing;
  }

  /**
   * Sets the char spacing factor of the text.
   *
   * @param charSpacing the charSpacing factor to set
   */
  public void setCharSpacing(double charSpacing) {
    // Only factors from 0.2 to 20.0 are kept; negative values are ignored as well.
    if (charSpacing <= 20.0 && charSpacing >= 0.2 ) {
      this.charSpacing = charSpacing;
    }
    else {
      Debug.warn("Ignoring char spacing factor of " + charSpacing);
    }
  }

  /**
   * Returns the word spacing factor of the text.
   *
   * @return the word spacing
   */
  public double getWordSpacing() {
    return wordSpacing;
  }

  /**
   * Sets the word spacing factor of the text.
   *
   * @param wordSpacing the word spacing factor to set
   */
  void setWordSpacing(double wordSpacing) {
    // Package-private, and with no range check, unlike setCharSpacing.
    this.wordSpacing = wordSpacing;
  }

  /**
   * Returns the colour index of the text.
   *
   * @return the colour
   */
  public int getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Sets the colour of the text.
   *
   * @param colour the colour to set
   */
  public void setVerticalAlignment(int colour) {
    // Any int is stored. The 0 to 2 range of the field is not enforced here.
    this.verticalAlignment = colour;
  }

  /**
   * Bit value 1 is italic and 2 is underline. The constructors start with no bits set, and the
   * copy constructor takes over the source's bits.
   */
  public int getFlags() { return flags; }

  /**
   * Bit 1 of the flags is italic; the other bits are left unchanged.
   */
  public void setItalic(boolean flag) {
    // Other bits are kept. For example, flags 3 with setItalic(false) becomes 2.
    if (flag)
      flags |= 1;
    else
      flags &= ~(1);
  }

  public boolean isItalic() {
    return (flags & 1) != 0;
  }

  /**
   * Bit 2 of the flags is underline; the italic bit is left unchanged.
   */
  public void setUnderline(boolean flag) {
    // For example, flags 3 with setUnderline(false) becomes 1.
    if (flag)
      flags |= 2;
    else
      flags &= ~(2);
  }

  public boolean isUnderline() {
    return (flags & 2) != 0;
  }

  /**
   * Returns whether fixed spacing is used.
   * 
   * @return <code>true</code> if the spacing should be fixed
   */
  public boolean isFixedSpacing() {
    return useFixedSpacing;

  }

  /**
   * Sets whether fixed spacing is used.
   *
   * @param useFixedSpacing <code>true</code> for fixed spacing
   */
  public void setFixedSpacing(boolean useFixedSpacing) {
    this.useFixedSpacing = useFixedSpacing;
  }
}
