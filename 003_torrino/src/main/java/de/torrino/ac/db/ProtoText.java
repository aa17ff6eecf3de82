package de.torrino.ac.db;

import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontConstants;
import de.torrino.ac.fonts.CharShape;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.fonts.Unicode.LineBreakType;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;
import de.torrino.generics.function.Procedure2;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.StringCodePointIterator;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Text fragment with its display traits.
 */
@SuppressWarnings("WeakerAccess")
public class ProtoText implements AcFontConstants
{
  /**
   * Maximum slant angle for text.
   */
  public static final double MAXIMUM_SLANT_ANGLE = Math.toRadians(75.0);
  /**
   * Maximum character spacing factor.
   */
  public static final double MAXIMUM_CHAR_SPACING = 20.0;
  /**
   * Minimum character spacing factor.
   */
  public static final double MINIMUM_CHAR_SPACING = 0.2;

  /**
   * Maximum aspect ratio.
   */
  public static final double MAXIMUM_ASPECT_RATIO = 5.0;
  /**
   * Minimum aspect ratio.
   */
  public static final double MINIMUM_ASPECT_RATIO = 0.2;

  // ---------------------------------------------------------------------------
  // Local types
  // ---------------------------------------------------------------------------

  /**
   * Miniature BreakIterator for Autocad text specialties.
   */
  private static final class AcadLineBreakIterator extends BreakIterator
  {
    private CharacterIterator text;
    private List<LineBreakType> lineBreakInfo;
    private int pos = 0;

    /**
     * Forward according to current state.
     *
     * @return offset of next boundary
     */
    private int forward()
    {
      // This scans from pos up to size inclusive and returns the first boundary found. pos is left
      // there, so next() first has to step past it.
      int size = lineBreakInfo.size();

      if (pos >= size)
      {
        return -1;
      }
      while (pos < size)
      {
        if (isBoundary(pos))
        {
          return pos;
        }
        pos++;
      }
      // The loop leaves pos equal to size, so the end position is also checked, since it lies
      // after the last character.
      if (isBoundary(pos))
      {
        return pos;
      }

      return -1;
    }

    /**
     * Backward according to current state.
     *
     * @return offset of previous boundary
     */
    private int backward()
    {
      // This scans from pos down to 1, then checks 0. pos is left on the boundary found.
      if (pos <= 0)
      {
        return -1;
      }

      while (pos > 0)
      {
        if (isBoundary(pos))
        {
          return pos;
        }
        pos--;
      }
      if (isBoundary(pos))
      {
        return pos;
      }

      return -1;
    }

    /**
     * Returns the first boundary. The iterator's current position is set
     * to the first boundary.
     *
     * @return The character index of the first boundary or
     * <code>BreakIterator.DONE</code> if this iterator doesn't
     * have any text to analyze.
     */
    @Override
    public int first()
    {
      if (text == null)
      {
        return -1;
      }

      pos = 0;
      return forward();
    }

    /**
     * Returns the last boundary. The iterator's current position is set
     * to the last boundary.
     *
     * @return The character index of the last boundary or
     * <code>BreakIterator.DONE</code> if this iterator doesn't
     * have any text to analyze.
     */
    @Override
    public int last()
    {
      if (text == null)
      {
        return -1;
      }

      // The search starts at the end position, which may itself be a boundary.
      pos = lineBreakInfo.size();
      return backward();
    }

    /**
     * Returns  the <code>n</code>th boundary from the current boundary,
     * starting at the current iterator's offset.
     * If the motion
     * would take us past the last boundary, the iterator's current position
     * is set to the last boundary and BreakIterator.DONE is returned.
     * If the motion would take us past the first boundary, the iterator's
     * current position is set to the first boundary and BreakIterator.DONE
     * is returned.
     *
     * @param n the number of boundaries to move from the current boundary. If <code>n</code> is positive,
     *          the iterator moves forward. Otherwise, it moves backward.
     * @return The character index of the <code>n</code>th boundary
     * from the current boundary, or <code>BreakIterator.DONE</code>
     * if there is not enough boundaries to satisfy the request.
     */
    @Override
    public int next(int n)
    {
      // With n == 0 this reports the current position only if it is a boundary. It does not move.
      if (n == 0)
      {
        return isBoundary(pos) ? pos : -1;
      }

      int foundPos = -1;

      // The iterator moves one boundary at a time and stops with DONE (-1) at the first failure.
      // pos may then already have moved.
      if (n > 0)
      {
        for (; n-- > 0;)
        {
          foundPos = next();
          if (foundPos == -1)
          {
            return foundPos;
          }
        }
      }
      else
      {
        for (; n++ < 0;)
        {
          foundPos = previous();
          if (foundPos == -1)
          {
            return foundPos;
          }
        }
      }

      return foundPos;
    }

    /**
     * Returns the boundary following the current boundary. If the current boundary is the last text
     * boundary, it returns DONE and the iterator's current position is unchanged.
     *
     * @return the character index of the next text boundary, or DONE if the current boundary is
     * the last text boundary
     */
    @Override
    public int next()
    {
      if (text == null)
      {
        return -1;
      }
      // Stepping once before forward() prevents the current boundary from being returned again. At
      // the end pos is not moved, and forward() returns -1 when pos is at size.
      if (pos < lineBreakInfo.size())
      {
        pos++;
      }
      return forward();
    }

    /**
     * Returns the boundary preceding the current boundary. If the current
     * boundary is the first text boundary, it returns DONE and the iterator's
     * current position is unchanged.
     *
     * @return the character index of the preceding text boundary or DONE if the current boundary is
     * the first text boundary.
     */
    @Override
    public int previous()
    {
      if (text == null)
      {
        return -1;
      }
      // Stepping once before backward() skips the current boundary. At offset 0 backward() returns
      // -1 at once.
      if (pos > 0)
      {
        pos--;
      }
      return backward();
    }

    /**
     * Returns the first boundary at or after the given offset.
     *
     * @param offset the offset to begin scanning.
     * @return the 'following' boundary
     * @throws IllegalArgumentException if the specified offset is less than the first offset or
     * greater than the last boundary.
     */
    @Override
    public int following(int offset)
    {
      if (text == null)
      {
        return -1;
      }
      // Valid offsets are 0 through the char count inclusive. The end is a legal position.
      if (offset < 0 || offset > lineBreakInfo.size())
      {
        throw new IllegalArgumentException("offset is no valid index!");
      }

      pos = offset;

      return forward();
    }

    /**
     * Returns the last boundary at or before the given offset.
     *
     * @param offset the offset to begin scanning.
     * @return the preceding boundary
     * @throws IllegalArgumentException if the specified offset is less than the first offset or
     * greater than the last boundary.
     */
    @Override
    public int preceding(int offset)
    {
      if (text == null)
      {
        return -1;
      }
      if (offset < 0 || offset > lineBreakInfo.size())
      {
        throw new IllegalArgumentException("offset is no valid index!");
      }

      pos = offset;

      return backward();
    }

    /**
     * Returns the character index of the current boundary.
     *
     * @return the character offset of the current boundary.
     */
    @Override
    public int current()
    {
      if (text == null)
      {
        return -1;
      }
      return pos;
    }

    /**
     * Returns the character iterator which set to this BreakIterator.
     *
     * @return the underlying character iterator
     */
    @Override
    public CharacterIterator getText()
    {
      return text;
    }

    /**
     * Specifies text to be scanned.
     *
     * @param newText the character iterator to scan boundaries
     */
    @Override
    public void setText(CharacterIterator newText)
    {
      text = newText;
      // One line break type is stored per UTF-16 char, so offsets are char indices into the text.
      // Surrogate pairs get two entries.
      lineBreakInfo = new ArrayList<>(newText.getEndIndex() - newText.getBeginIndex());
      for (char ch = newText.first(); ch != CharacterIterator.DONE; ch = newText.next())
      {
        lineBreakInfo.add(getType(ch));
      }
    }

    /**
     * Opening brackets are mapped to XX instead of their Unicode class. This means that no break
     * is allowed before them through the OP rule.
     */
    private static LineBreakType getType(char c)
    {
      switch (c)
      {
        case '(':
        case '[':
        case '{':
          return LineBreakType.XX;
        default:
          return Unicode.getLineBreakType(c);
      }
    }

    /**
     * Returns true if the specified position is a boundary position.
     *
     * @param offset the index to check
     * @return true if "offset" is a boundary position, false otherwise
     */
    @Override
    public boolean isBoundary(int offset)
    {
      if (text == null)
      {
        return false;
      }

      int size = lineBreakInfo.size();
      if (offset < 0 || offset > size)
      {
        return false;
      }

      // A break between offset-1 and offset is looked up in LINE_BREAK_TABLE using the types on
      // both sides. Positions before the start and after the end, as well as unknown (null) types,
      // count as XX.
      LineBreakType clgType = offset > 0 ? lineBreakInfo.get(offset - 1) : LineBreakType.XX;
      if (clgType == null)
      {
        clgType = LineBreakType.XX;
      }
      LineBreakType nlgType = offset < size ? lineBreakInfo.get(offset) : LineBreakType.XX;
      if (nlgType == null)
      {
        nlgType = LineBreakType.XX;
      }

      // Offsets 0 and size are therefore only boundaries if the table allows a break next to XX.
      // For example, with "a b" the offset 2 after the space is a boundary because SP allows a
      // break before anything.
      return LINE_BREAK_TABLE[clgType.ordinal()][nlgType.ordinal()];
    }

    @Override
    public AcadLineBreakIterator clone()
    {
      return (AcadLineBreakIterator) super.clone();
    }
  }

  public static class Traits
  {
    public static final int NO_LINING = 0;
    public static final int UNDER_LINING = 1;
    public static final int OVER_LINING = 2;
    public static final int STRIKE_THROUGH = 4;
    public static final int RAIL_LINING = UNDER_LINING | OVER_LINING;

    public static final int VALIGN_BOTTOM = 0;
    public static final int VALIGN_CENTER = 1;
    public static final int VALIGN_TOP = 2;

    // ---------------------------------------------------------------------------
    // Data
    // ---------------------------------------------------------------------------
    private AcFont font;
    @NotNull
    private AcColor color;
    private double size;
    private double aspectRatio = 1.0;
    @NotNull
    private Angle slantAngle = Angle.ZERO_DEGREES;
    private double charSpacing = 1.0;
    private double extraSpace;

    private int verticalAlignment;
    private boolean vertical;
    private int lining = NO_LINING;
    // ---------------------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------------------

    Traits()
    {
      this.color = AcColor.BYLAYER_COLOR;
    }

    Traits(@NotNull AcFont font, double aSize, @NotNull AcColor aColor)
    {
      // The this() call sets the BYLAYER color first, which is then overwritten by aColor.
      this();
      this.font = font;
      size = aSize;
      color = aColor;
      lining = NO_LINING;
    }

    /**
     * This copies all fields. Font, color and slant angle are shared by reference.
     */
    Traits(@NotNull Traits p)
    {
      this.font = p.font;
      this.color = p.color;
      this.size = p.size;
      this.aspectRatio = p.aspectRatio;
      this.slantAngle = p.slantAngle;
      this.charSpacing = p.charSpacing;
      this.extraSpace = p.extraSpace;

      this.verticalAlignment = p.verticalAlignment;
      this.lining = p.lining;
      this.vertical = p.vertical;
    }

    // ---------------------------------------------------------------------------
    // Attribute access
    // ---------------------------------------------------------------------------

    public AcFont getFont()
    {
      return font;
    }

    public void setFont(AcFont font)
    {
      this.font = font;
    }

    @NotNull
    public AcColor getColor()
    {
      return color;
    }

    public void setColor(@NotNull AcColor aColor)
    {
      color = aColor;
    }

    public double getSize()
    {
      return size;
    }

    public void setSize(double aSize)
    {
      size = aSize;
    }

    public double getAspectRatio()
    {
      return aspectRatio;
    }

    public void setAspectRatio(double anAspectRatio)
    {
      // The check uses the absolute value, so negative ratios, which give mirrored text, are
      // allowed in the same range of 0.2 to 5. Out-of-range values are ignored with a warning.
      if (Math.abs(anAspectRatio) >= MINIMUM_ASPECT_RATIO && Math.abs(anAspectRatio) <= MAXIMUM_ASPECT_RATIO)
      {
        aspectRatio = anAspectRatio;
      }
      else
      {
        Debug.warn("Ignoring aspect ratio of " + anAspectRatio);
      }
    }

    @NotNull
    public Angle getSlantAngle()
    {
      return slantAngle;
    }

    public void setSlantAngle(@NotNull Angle aSlantAngle)
    {
      // Angles within ±75° are accepted as they are. Angles beyond ±180° are normalized into
      // (-180°, 180°] via atan2 and checked again. Angles in between are rejected and leave the
      // current slant unchanged.
      if (Math.abs(aSlantAngle.radians()) <= MAXIMUM_SLANT_ANGLE)
      {
        slantAngle = aSlantAngle;
      }
      else if (Math.abs(aSlantAngle.radians()) > Math.PI)
      {
        double cos = aSlantAngle.cos();
        // For example, 370° becomes 10° and is accepted, while 300° becomes -60° and is also
        // accepted.
        setSlantAngle(Angle.radians(Math.atan2(aSlantAngle.sin(), cos)));
      }
      else
      {
        Debug.warn("Ignoring slantAngle of " + aSlantAngle);
      }
    }

    public double getCharSpacing()
    {
      // Vertical text always uses a spacing factor of 1, whatever factor is stored.
      return vertical ? 1.0 : charSpacing;
    }

    public void setCharSpacing(double aCharSpacing)
    {
      // Values outside 0.2 to 20 are ignored with a warning, and the previous factor is kept.
      if (aCharSpacing <= MAXIMUM_CHAR_SPACING && aCharSpacing >= MINIMUM_CHAR_SPACING)
      {
        charSpacing = aCharSpacing;
      }
      else
      {
        Debug.warn("Ignoring char spacing factor of " + aCharSpacing);
      }
    }

    public double getExtraSpace()
    {
      return extraSpace;
    }

    void setExtraSpace(double anExtra)
    {
      extraSpace = anExtra;
    }

    public int getVerticalAlignment()
    {
      return verticalAlignment;
    }

    public void setVerticalAlignment(int aVerticalAlignment)
    {
      verticalAlignment = aVerticalAlignment;
    }

    public int getLining()
    {
      return lining;
    }

    public void setUnderlined(boolean aUnderlined)
    {
      if (aUnderlined)
      {
        lining |= UNDER_LINING;
      }
      else
      {
        lining &= ~UNDER_LINING;
      }
    }

    public boolean isUnderlined()
    {
      return (lining & UNDER_LINING) != 0;
    }

    public void setOverlined(boolean aOverlined)
    {
      if (aOverlined)
      {
        lining |= OVER_LINING;
      }
      else
      {
        lining &= ~OVER_LINING;
      }
    }

    public boolean isOverlined()
    {
      return (lining & OVER_LINING) != 0;
    }

    public void setStrikeThrough(boolean aStrikeThrough)
    {
      if (aStrikeThrough)
      {
        lining |= STRIKE_THROUGH;
      }
      else
      {
        lining &= ~STRIKE_THROUGH;
      }
    }

    public boolean isStrikeThrough()
    {
      return (lining & STRIKE_THROUGH) != 0;
    }

    public boolean isVertical()
    {
      return vertical;
    }

    public void setVertical(boolean aVertical)
    {
      vertical = aVertical;
    }
  }

  public enum WhiteSpaceHandlingFlags implements BitFlag
  {
    /* Order is crucial, the bits are derived from the ordinal! */
    AtStart,
    AtEnd,
    IgnoreEmpty,
    ;

    @NotNull
    private final BitFlag flag;

    /**
     * Each flag's bit is its ordinal, so reordering the constants changes the meaning of stored
     * masks.
     */
    WhiteSpaceHandlingFlags()
    {
      this.flag = SimpleBitFlag.get(ordinal());
    }

    @Override
    public boolean isSetIn(@NotNull BitMask pattern)
    {
      return flag.isSetIn(pattern);
    }

    @NotNull
    @Override
    public BitMask setIn(@NotNull BitMask pattern)
    {
      return flag.setIn(pattern);
    }

    @NotNull
    @Override
    public BitMask clearIn(@NotNull BitMask pattern)
    {
      return flag.clearIn(pattern);
    }

    @NotNull
    public static final EnumBitMask<WhiteSpaceHandlingFlags> NONE = EnumBitMask.NONE16.cast(WhiteSpaceHandlingFlags.class);
  }

  /** Line break table: {@code true} if a break is allowed between the two line break types. */
  private static final boolean[][] LINE_BREAK_TABLE;

  /**
   * Only breaks after SP or ID, before ID, and before OP (but not between two OPs) are allowed.
   * All other pairs default to false.
   */
  static
  {
    int all_categories = LineBreakType.values().length;
    LINE_BREAK_TABLE = new boolean[all_categories][all_categories];
    int SP = LineBreakType.SP.ordinal();
    int ID = LineBreakType.ID.ordinal();
    int OP = LineBreakType.OP.ordinal();
    for (int i = 0; i < all_categories; i++)
    {
      // Break allowed after a SPACE
      LINE_BREAK_TABLE[SP][i] = true;
      // Break allowed after an IDEOGRAPH
      LINE_BREAK_TABLE[ID][i] = true;
      // Break allowed before an IDEOGRAPH
      LINE_BREAK_TABLE[i][ID] = true;
      // Break allowed before OPEN, but not between two OPENs
      LINE_BREAK_TABLE[i][OP] = i != OP;
    }
  }

  public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_IGNORE = WhiteSpaceHandlingFlags.NONE;
  public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_START = EnumBitMask.get16(WhiteSpaceHandlingFlags.AtStart);
  public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_END = EnumBitMask.get16(WhiteSpaceHandlingFlags.AtEnd);
  public static final EnumBitMask<WhiteSpaceHandlingFlags> WHITESPACE_INCLUDE_ALL = EnumBitMask.get16(WhiteSpaceHandlingFlags.AtStart, WhiteSpaceHandlingFlags.AtEnd);
  // ---------------------------------------------------------------------------
  // Implementation
  // ---------------------------------------------------------------------------
  private static final Line2D[] EMPTY_LINE_ARRAY = new Line2D[0];
  @NotNull
  private String text;
  /**
   * The starting position, or NULL if 0/0.
   */
  private Point2D startPosition;
  // ---------------------------------------------------------------------------
  // Text display attributes.
  // ---------------------------------------------------------------------------
  @NotNull
  private final Traits traits;
  private Line2D[] lines;

  /**
   * The traits are copied, so later changes to the argument do not affect this text.
   */
  public ProtoText(@NotNull String aText, @NotNull Traits traits)
  {
    text = aText;
    this.traits = new Traits(traits);
  }

  /**
   * Copy constructor.
   *
   * @param other the other text to copy.
   */
  public ProtoText(@NotNull ProtoText other)
  {
    text = other.text;
    traits = new Traits(other.traits);
    if (other.startPosition != null)
    {
      startPosition = new Point2D(other.startPosition);
    }
    // The lines array is shared with the other text, not copied. addLine replaces the array,
    // though, so later additions stay separate.
    lines = other.lines;
  }

  /**
   * Get the boundingbox.
   */
  @NotNull
  public BoundingBox3D getBoundingBox()
  {
    return getBoundingBox(WHITESPACE_IGNORE);
  }

  public BoundingBox2D getBounds()
  {
    return getBounds(WHITESPACE_IGNORE);
  }

  /**
   * Get the boundingbox.
   *
   * @param flags white space inclusion flags.
   */
  @NotNull
  public BoundingBox3D getBoundingBox(@NotNull EnumBitMask<WhiteSpaceHandlingFlags> flags)
  {
    BoundingBox3D result = getBoundingBox(text, traits);
    // A leading space has no ink, so the origin is added explicitly to extend the box back to the
    // start.
    if (flags.isSet(WhiteSpaceHandlingFlags.AtStart) && !text.isEmpty() && Character.isSpaceChar(text.charAt(0)))
    {
      result.add(new Point2D(0.0, 0.0));
    }
    // The end point of the advance is added. For empty text this only happens when IgnoreEmpty is
    // not set.
    if (flags.isSet(WhiteSpaceHandlingFlags.AtEnd) && (!text.isEmpty() || !flags.isSet(WhiteSpaceHandlingFlags.IgnoreEmpty)))
    {
      result.add(new Point2D(getAdvance()));
    }
    // Extra lines are stored relative to the text origin, so they are added before the translation
    // to the start position.
    if (lines != null)
    {
      for (int i = lines.length - 1; i >= 0; --i)
      {
        java.awt.geom.Point2D s = lines[i].getP1();
        java.awt.geom.Point2D e = lines[i].getP2();
        result.add(new Point2D(s));
        result.add(new Point2D(e));
      }
    }
    // A null start position means the text sits at 0/0, and no translation is needed.
    if (startPosition != null)
    {
      result.translate(startPosition.x, startPosition.y, 0.0);
    }

    return result;
  }

  /**
   * Get the boundingbox.
   *
   * @param flags white space inclusion flags.
   */
  @NotNull
  public BoundingBox2D getBounds(@NotNull EnumBitMask<WhiteSpaceHandlingFlags> flags)
  {
    BoundingBox2D result = getBounds(text, traits);
    if (flags.isSet(WhiteSpaceHandlingFlags.AtStart) && !text.isEmpty() && Character.isSpaceChar(text.charAt(0)))
    {
      result.add(new Point2D(0.0, 0.0));
    }
    if (flags.isSet(WhiteSpaceHandlingFlags.AtEnd) && (!text.isEmpty() || !flags.isSet(WhiteSpaceHandlingFlags.IgnoreEmpty)))
    {
      result.add(new Point2D(getAdvance()));
    }
    if (lines != null)
    {
      for (int i = lines.length - 1; i >= 0; --i)
      {
        java.awt.geom.Point2D s = lines[i].getP1();
        java.awt.geom.Point2D e = lines[i].getP2();
        result.add(new Point2D(s));
        result.add(new Point2D(e));
      }
    }
    if (startPosition != null)
    {
      result.translate(startPosition.x, startPosition.y);
    }

    return result;
  }

  public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D mat, @NotNull EnumBitMask<WhiteSpaceHandlingFlags> flags)
  {
    // The start translation is applied first, so that all later points, including lines, are
    // transformed consistently.
    if (startPosition != null)
    {
      mat = mat.mult(TrafoUtil.createTranslation3D(startPosition.x, startPosition.y, 0));
    }
    traits.getFont().addBounds(bounds, mat, text, traits.getSize(), traits.getAspectRatio(), traits.getCharSpacing(),
      traits.getExtraSpace(), traits.isVertical());
    if (flags.isSet(WhiteSpaceHandlingFlags.AtStart) && !text.isEmpty() && Character.isSpaceChar(text.charAt(0)))
    {
      bounds.add(mat.mult(IPoint3D.ZERO));
    }
    if (flags.isSet(WhiteSpaceHandlingFlags.AtEnd) && (!text.isEmpty() || !flags.isSet(WhiteSpaceHandlingFlags.IgnoreEmpty)))
    {
      bounds.add(mat.mult(new Point2D(getAdvance())));
    }
    if (lines != null)
    {
      for (int i = lines.length - 1; i >= 0; --i)
      {
        java.awt.geom.Point2D s = lines[i].getP1();
        java.awt.geom.Point2D e = lines[i].getP2();
        bounds.add(mat.mult(new Point2D(s)));
        bounds.add(mat.mult(new Point2D(e)));
      }
    }
  }

  /**
   * Get the boundingbox.
   *
   * @param text   the text
   * @param traits the text traits.
   */
  @NotNull
  public static BoundingBox3D getBoundingBox(@NotNull String text, @NotNull Traits traits)
  {
    return traits.getFont().getBoundingBox(text, traits.getSize(), traits.getAspectRatio(),
      traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
  }

  /**
   * Get the boundingbox.
   *
   * @param text   the text
   * @param traits the text traits.
   */
  @NotNull
  public static BoundingBox2D getBounds(@NotNull String text, @NotNull Traits traits)
  {
    return traits.getFont().getBounds(text, traits.getSize(), traits.getAspectRatio(),
      traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
  }

  public static void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D mat, @NotNull String text, @NotNull Traits traits)
  {
    traits.getFont().addBounds(bounds, mat, text, traits.getSize(), traits.getAspectRatio(), traits.getCharSpacing(),
      traits.getExtraSpace(), traits.isVertical());
  }

  /**
   * Get the total advance (ending point in lower cursor space relative to 0/0).
   */
  @NotNull
  public IVector2D getAdvance()
  {
    return getAdvance(text, traits);
  }

  /**
   * Get the total advance (ending point in lower cursor space relative to 0/0).
   *
   * @param text   the text
   * @param traits the text traits.
   */
  @NotNull
  public static IVector2D getAdvance(@NotNull String text, @NotNull Traits traits)
  {
    return traits.getFont().getAdvance(text, traits.getSize(), traits.getAspectRatio(),
      traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
  }

  /**
   * Get the total horizontal advance (ending point in lower cursor space relative to 0/0).
   */
  public double getHorizontalAdvance()
  {
    return getHorizontalAdvance(text, traits);
  }

  /**
   * Get the total horizontal advance (ending point in lower cursor space relative to 0/0).
   *
   * @param text   the text
   * @param traits the text traits.
   */
  public static double getHorizontalAdvance(@NotNull String text, @NotNull Traits traits)
  {
    return getAdvance(text, traits).getX();
  }

  /**
   * Get the total vertical advance (ending point in lower cursor space relative to 0/0).
   */
  public double getVerticalAdvance()
  {
    return getVerticalAdvance(text, traits);
  }

  /**
   * Get the total vertical advance (ending point in lower cursor space relative to 0/0).
   *
   * @param text   the text
   * @param traits the text traits.
   */
  @SuppressWarnings("UnusedDeclaration")
  public static double getVerticalAdvance(String text, Traits traits)
  {
    return getAdvance(text, traits).getY();
  }

  // ---------------------------------------------------------------------------
  // General methods
  // ---------------------------------------------------------------------------

  double getStartX()
  {
    return startPosition != null ? startPosition.x : 0.0;
  }

  double getStartY()
  {
    return startPosition != null ? startPosition.y : 0.0;
  }

  // ---------------------------------------------------------------------------
  // Attribute access
  // ---------------------------------------------------------------------------

  @NotNull
  public String getText()
  {
    return text;
  }

  public AcFont getFont()
  {
    return traits.getFont();
  }

  public double getSize()
  {
    return traits.getSize();
  }

  void setPosition(double aPosX, double aPosY)
  {
    startPosition = new Point2D(aPosX, aPosY);
  }

  public AcColor getAcColor()
  {
    return traits.getColor();
  }

  // ---------------------------------------------------------------------------
  // Advanced methods
  // ---------------------------------------------------------------------------

  /**
   * Break current paragraph (e.g. line) to at most maxWidth.
   * If the paragraph does not require to be broken, just returns the full text as second half of the pair.
   * If the paragraph is longer than maxWidth, returns a pair of two texts.
   * The first text has a width equal or lesser maxWidth, the second represents the rest.
   *
   * @param maxWidth   the maximum width
   * @param forceBreak force the break
   * @return the broken pair. If the maxWidth is too small, returns only the 2nd part, unless {@code forceBreak} is true.
   */
  Pair<ProtoText> breakLine(double maxWidth, boolean forceBreak)
  {
    AcFont font = getFont();
    double height = getSize();
    boolean demandBreak = false;
    // Find nearest and best (appearance) start of 2nd part
    int pos = -1;

    // Get the relevant maxWidth
    maxWidth -= startPosition != null ? startPosition.x : 0.0;

    // The width is measured on the right-trimmed text, so trailing spaces never cause a break on
    // their own.
    BoundingBox3D paraBox = font.getBoundingBox(
      rtrim(text), height, traits.getAspectRatio(),
      traits.getCharSpacing(), traits.getExtraSpace(),
      traits.isVertical());

    if (paraBox.isValid())
    {
      // The maximal corner gives the right edge, which is compared with maxWidth. The center is
      // used to choose the search direction.
      IPoint3D corner0 = paraBox.getMaximalCorner();
      IPoint3D corner1 = paraBox.getCenter();

      // The whole text, trailing spaces ignored, is wider than the available width, so a break
      // position is searched. Otherwise pos stays -1 and the text is returned unbroken as the
      // second entry.
      if (corner0.getX() > maxWidth)
      {
        BreakIterator lineBreak = new AcadLineBreakIterator();

        lineBreak.setText(text);

        int next;

        // If even the box center lies beyond the width, the break is likely near the start.
        // Boundaries are then scanned forward, and the last prefix that still fits wins. Otherwise
        // they are scanned backward from the end, and the first prefix that fits wins.
        if (corner1.getX() > maxWidth)
        {
          next = lineBreak.first();
          // A boundary at offset 0 would give an empty first part, so the scan starts at the
          // following boundary.
          if (next == 0)
          {
            next = lineBreak.next();
          }
          for (; next != BreakIterator.DONE; next = lineBreak.next())
          {
            BoundingBox3D subParaBox = font.getBoundingBox(
              rtrim(text.substring(0, next)), height,
              traits.getAspectRatio(),
              traits.getCharSpacing(),
              traits.getExtraSpace(),
              traits.isVertical());
            // Too huge?
            if (subParaBox.isValid() && subParaBox.getMaximalCorner().getX() > maxWidth)
            {
              // Not even the first prefix fits. It is taken anyway, but marked as demanded, so it
              // is only used when forceBreak is set.
              if (pos <= 0)
              {
                pos = next;
                demandBreak = true;
              }
              break;
            }
            pos = next;
          }
        }
        else
        {
          // This stays demanded unless some prefix is found that fits within maxWidth.
          demandBreak = true;

          next = lineBreak.last();

          while (next > 0)
          {
            pos = next;
            BoundingBox3D subParaBox = font.getBoundingBox(
              rtrim(text.substring(0, next)), height,
              traits.getAspectRatio(),
              traits.getCharSpacing(),
              traits.getExtraSpace(),
              traits.isVertical());
            // An invalid box, for example from a prefix that is all whitespace, ends the backward
            // search. The current pos is kept and stays demanded.
            if (!subParaBox.isValid())
            {
              break;
            }
            // Small enough?
            if (subParaBox.getMaximalCorner().getX() <= maxWidth)
            {
              demandBreak = false;
              break;
            }
            next = lineBreak.previous();
          }
        }

        // End in this line?
        if (pos >= text.length())
        {
          // A break at or after the end would leave an empty tail, so it counts as no break.
          pos = -1;
        }
      }
    }

    // A break is applied only if one was found at a position greater than 0, and only if it fits
    // or the caller forces it. In every other case the result is {null, this}, meaning the whole
    // text is the remainder.
    if (pos > 0 && (!demandBreak || forceBreak))
    {
      // Only the first part is right-trimmed and keeps this text's start position. Leading spaces
      // of the tail are preserved.
      ProtoText p1 = new ProtoText(rtrim(text.substring(0, pos)), traits);

      p1.setPosition(getStartX(), getStartY());

      // TAIL starts without a position
      ProtoText p2 = new ProtoText(text.substring(pos), traits);

      return Pair.createPair(p1, p2);
    }

    return Pair.createPair(null, this);
  }

  @NotNull
  private static String rtrim(@NotNull String text)
  {
    // This removes trailing Unicode space characters one at a time. An all-space string becomes
    // empty.
    while (!text.isEmpty() && Character.isSpaceChar(text.charAt(text.length() - 1)))
    {
      text = text.substring(0, text.length() - 1);
    }
    return text;
  }

  /**
   * Translates this ProtoText in (x, y) direction by adding the given values.
   *
   * @param xTranslate the translation in x direction
   * @param yTranslate the translation in y direction
   */
  public void translate(double xTranslate, double yTranslate)
  {
    if (startPosition != null)
    {
      // This changes the shared point in place. Copies made with the copy constructor have their
      // own point.
      startPosition.add(xTranslate, yTranslate);
    }
    else
    {
      // A null position is treated as 0/0, so the translation itself becomes the position.
      startPosition = new Point2D(xTranslate, yTranslate);
    }
  }

  // ---------------------------------------------------------------------------
  // The drawing
  // ---------------------------------------------------------------------------

  public boolean isUnderlined()
  {
    return (traits.getLining() & Traits.UNDER_LINING) != 0;
  }

  public boolean isOverlined()
  {
    return (traits.getLining() & Traits.OVER_LINING) != 0;
  }

  public boolean isStrikeThrough()
  {
    return traits.isStrikeThrough();
  }

  /**
   * Any lining is drawn as a visible line, so a text with lining never counts as blank.
   *
   * @return true if this text draws nothing visible
   */
  public boolean isBlank()
  {
    if (traits.getLining() != Traits.NO_LINING)
    {
      return false;
    }
    return (text.isEmpty() || lines == null || lines.length == 0) && text.isBlank();
  }

  public double getAspectRatio()
  {
    return traits.getAspectRatio();
  }

  @SuppressWarnings("WeakerAccess")
  public double getSlant()
  {
    return traits.getSlantAngle().tan();
  }

  @NotNull
  public IPoint2D getStartPosition()
  {
    // A copy is returned, so callers cannot move this text through the returned point.
    return startPosition != null ? startPosition.getCopy() : IPoint2D.ZERO;
  }

  public double getCharSpacingFactor()
  {
    return traits.isVertical() ? 1.0 : traits.getCharSpacing();
  }

  public double getDistributedSpace()
  {
    return traits.getExtraSpace();
  }

  public boolean isVertical()
  {
    return traits.isVertical();
  }

  /**
   * Returns the traits object.
   *
   * @return the traits object.
   */
  @NotNull
  public Traits getTraits()
  {
    return traits;
  }

  /**
   * Add a line to the ProtoText.
   *
   * @param line the line to add.
   */
  void addLine(Line2D line)
  {
    if (lines == null)
    {
      lines = new Line2D[1];
    }
    else
    {
      // The array grows by one on each add. The order of insertion is kept.
      Line2D[] currentLines = new Line2D[lines.length + 1];
      System.arraycopy(lines, 0, currentLines, 0, lines.length);
      lines = currentLines;
    }
    lines[lines.length - 1] = line;
  }

  /**
   * Returns the lines in the text, including under- and overlines.
   *
   * @return the line list.
   */
  @NotNull
  public Line2D[] getLines()
  {
    // The array holds the stored lines plus one extra slot each for underline, overline and strike-through.
    // Debug.insist checks that all slots were filled.
    int count = lines != null ? lines.length : 0;

    if (isUnderlined())
    {
      count++;
    }
    if (isOverlined())
    {
      count++;
    }
    if (isStrikeThrough())
    {
      count++;
    }
    if (count == 0)
    {
      return EMPTY_LINE_ARRAY;
    }
    Line2D[] result = new Line2D[count];
    int i = 0;

    if (lines != null)
    {
      for (; i < lines.length; i++)
      {
        // Stored lines are relative to the text, so they are shifted to the start position here.
        result[i] = new Line2D.Double(
          getStartX() + lines[i].getX1(), getStartY() + lines[i].getY1(),
          getStartX() + lines[i].getX2(), getStartY() + lines[i].getY2());
      }
    }
    if (traits.getLining() != Traits.NO_LINING)
    {
      BoundingBox3D bb = getBoundingBox(WHITESPACE_IGNORE);

      // For whitespace-only text the ignore-whitespace box is invalid, so the box including
      // whitespace is used to still get a line extent.
      if (!bb.isValid())
      {
        bb = getBoundingBox(WHITESPACE_INCLUDE_ALL);
      }
      // If even that box is invalid, the under- or overline slot stays null.
      if (bb.isValid())
      {
        if (isUnderlined())
        {
          // The underline lies 0.2 times the text size below the baseline. For example, size 10
          // gives y = startY - 2.
          double y = getStartY() + -0.20000000298023224 * traits.getSize();

          result[i++] = new Line2D.Double(
            bb.getMinimalCorner().getX(), y,
            bb.getMaximalCorner().getX(), y);
        }
        if (isOverlined())
        {
          // The overline lies 1.1 times the size above the baseline. Its end follows the vertical
          // advance.
          double y = getStartY() + 1.100000023841858 * traits.getSize();

          result[i++] = new Line2D.Double(
            bb.getMinimalCorner().getX(), y,
            bb.getMaximalCorner().getX(), getStartY() + getAdvance().getY() + 1.100000023841858 * traits.getSize());
        }
        if (isStrikeThrough())
        {
          double y = getStartY() + 0.5 * traits.getSize();

          result[i++] = new Line2D.Double(
            bb.getMinimalCorner().getX(), y,
            bb.getMaximalCorner().getX(), y);
        }
      }
    }

    Debug.insist(i == result.length);

    return result;
  }

  /**
   * Returns true if the font of this ProtoText is a filled font.
   * See {@link #toShapes(Procedure2)}.
   *
   * @return true if the font of this ProtoText is a filled font.
   * @see #toShapes(Procedure2)
   */
  public boolean isFilled()
  {
    // Only TTF fonts count as filled here.
    return getFont().getFontType() == AcFont.FontType.TTF;
  }

  /**
   * Converts the ProtoText to a shape.
   *
   * @return the shape.
   * @deprecated Use {@link #toShapes(Procedure2)} to create distinct shapes for open and closed shapes
   */
  @Deprecated
  @NotNull
  public Shape toShape()
  {
    final GeneralShape shape = GeometryTool.createGeneralShape();
    // All parts are merged into one shape regardless of their fill flag.
    toShapes((Procedure2<Shape,Boolean>)(part, filled) -> shape.append(part, false));
    return shape;
  }

  /**
   * Converts the ProtoText to open and closed shapes.
   *
   * @return both shape parts of the ProtoText as a pair.
   *         The <b>first</b> part contains all parts that are filled,
   *         the <b>second</b> part contains all outline shapes.
   * @see #toShapes(Procedure2)
   */
  public final Pair<GeneralShape> toShapes()
  {
    final GeneralShape open = GeometryTool.createGeneralShape();
    final GeneralShape closed = GeometryTool.createGeneralShape();
    toShapes((part, filled) -> (filled ? open : closed).append(part, false));
    return Pair.createPair(open, closed);
  }

  /**
   * Converts the ProtoText to shapes.
   * The procedure is called successively for each part of the text, them having an
   * associated flag indicating whether it is to be filled or just the outline.
   *
   * @param aProcedure the shape processing procedure
   * @see #toShapes()
   */
  public void toShapes(@NotNull Procedure2<Shape, Boolean> aProcedure)
  {
    AcFont font = getFont();
    double size = getSize();

    IPoint2D point = getStartPosition();
    // The glyph transform is scaled by size times aspect ratio in x and by size in y. Slant shears
    // x by y, and the translation is the start position. For example, size 2, ratio 0.5 and slant
    // tan 0.1 give x' = x + 0.1y + px, y' = 2y + py.
    Matrix3X2 xform = new Matrix3X2(size * getAspectRatio(),
      size * getAspectRatio() * getSlant(), point.getX(), 0, size, point.getY());
    int ch;
    StringCodePointIterator tmp = new StringCodePointIterator(getText());
    int i = 0;
    double charSpacing = getCharSpacingFactor();
    double distributedSpace = getDistributedSpace();
    boolean vertical = isVertical();

    for (ch = tmp.first(); ch != -1; ch = tmp.next())
    {
      // Glyphs are fetched at unit size, because scaling is done by xform. Missing code points
      // fall back to the font's default char.
      CharShape acchar = font.getChar(ch, 1.0, font.getDefaultChar(1.0));
      GeneralShape thischar = GeometryTool.createGeneralShape(acchar.getShape(vertical), xform);
      IVector2D advance = acchar.getAdvance(vertical);

      aProcedure.apply(thischar, acchar.isFilled());
      // The translation is applied in glyph space through xform, so both spacing and extra space
      // are scaled by the text size.
      xform.translate(advance.getX() * charSpacing + distributedSpace, advance.getY() * charSpacing);
      i++;
    }

    // If under/overlined, add lines:
    Line2D[] lines = getLines();

    // Under- and overlines, and any added lines, are always passed as unfilled outlines.
    for (Line2D line : lines)
    {
      aProcedure.apply(line, false);
    }
  }

  public void setText(@NotNull String newText)
  {
    text = newText;
  }
}
