/*
 * Acts as one text container made of an ordered list of child containers, which can be runs or
 * nested sequences. Most TextContainer calls loop over segments and combine or forward the
 * results. The constructor fixes three shared marker objects: affinity, spacing and alignment.
 * flushText turns buffered characters into a glyph run. splitAt cuts a sequence at a width into
 * two new sequences that reuse these markers, and only AFFINITY_BEFORE sequences split.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AwtPoint2D;
import unnamed.BoundingBox2D;
import unnamed.Box2D;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Transform;
import unnamed.Vector2D;

/**
 * Class TextSequence
 *
 */

class TextSequence extends StubTextContainer implements Cloneable
{
  //================================================
  // Constants
  //================================================
  static public final Marker AFFINITY_BEFORE = new AffinityBefore();
  /**
   * splitAt compares affinity with AFFINITY_BEFORE by identity, so only these shared instances
   * take effect.
   */
  static public final Marker AFFINITY_AFTER = new AffinityAfter();

  /**
   * Padding markers are likewise shared single instances, chosen from the constructor flags and
   * the alignment code.
   */
  static public final Padding PAD_LEADING = new PadLeading();
  static public final Padding PAD_TRAILING = new PadTrailing();
  static public final Padding PAD_CENTERED = new PadCentered();
  static public final Padding PAD_JUSTIFIED = new PadJustified();
  static public final Padding PAD_START = new PadStart();
  static public final Padding PAD_END = new PadEnd();

  //================================================
  // Variables
  //================================================
  private final Marker affinity;
  private final Padding spacingBefore;
  private final Padding alignment;

  /**
   * Kept in layout order; every loop below walks it front to back, and splitAt places its members
   * into new sequences.
   */
  protected List<TextContainer> segments = new LinkedList<TextContainer>();

  //================================================
  // Constructor
  //================================================

  public TextSequence(boolean affinityBefore, boolean leading, CharacterFormat c)
  {
    // The alignment code is the character format's vertical alignment value.
    this(affinityBefore, leading, c.getVerticalAlignment());
  }

  public TextSequence(boolean affinityBefore, boolean leading, int alignCode)
  {
    this.affinity = affinityBefore ? AFFINITY_BEFORE : AFFINITY_AFTER;
    this.spacingBefore = leading ? PAD_LEADING : PAD_TRAILING;
    // Code 0 gives PAD_START when affinityBefore is true and PAD_END when it is false; code 1
    // gives PAD_JUSTIFIED and code 2 gives PAD_CENTERED.
    switch (alignCode)
    {
      case 1: // justified alignment is wanted
        this.alignment = PAD_JUSTIFIED;
        break;
      case 2:
        this.alignment = PAD_CENTERED;
        break;
      case 0: // alignment in the specified direction
        this.alignment = affinityBefore ? PAD_START : PAD_END;
        break;
      default:
        // An unknown code such as 5 is logged and falls back to PAD_START, whatever the affinity.
        Debug.error("Unknown alignment constant: %0", alignCode);
        this.alignment = PAD_START;
        break;
    }
  }

  /**
   * Used by newSequence so both halves of a split keep this sequence's affinity, spacing and
   * alignment, and by paragraphs.
   */
  TextSequence(Marker affinity, Padding spacingBefore, Padding alignment)
  {
    this.affinity = affinity;
    this.spacingBefore = spacingBefore;
    this.alignment = alignment;
  }

  //================================================
  // Methods
  //================================================

  public void addSegment(TextContainer theElement)
  {
    // A sequence holding itself would make getCount, getLayout and the other segment loops recurse
    // without end.
    Debug.check(theElement != this);
    this.segments.add(theElement);
  }

  public void addSegmentWithLayout(CharacterFormat c, TextContainer newSegment)
  {
    // c is not used here; the segment is added as it is.
    this.addSegment(newSegment);
  }

  public void flushText(CharacterFormat context, StringBuilder buffer)
  {
    // An empty buffer adds nothing. Otherwise the text becomes one TextRunElement, and the buffer
    // is cleared so the next flush starts empty.
    if (buffer.length() > 0)
    {
      TextContainer newElt = new TextRunElement(new Glyph(buffer.toString(), context));
      this.addSegmentWithLayout(context, newElt);
      buffer.setLength(0);
    }
  }


  @Override
  public Box2D getLayout(EnumFlags<BreakRule> codec)
  {
    // Union of all segment boxes; an empty sequence returns a new, unextended BoundingBox2D.
    BoundingBox2D result = new BoundingBox2D();
    for (TextContainer t : this.segments)
    {
      result.extend(t.getLayout(codec));
    }
    return result;
  }

  @Override
  public void setSize(double width, double height)
  {
    // Every segment receives the same width and height.
    for (TextContainer t : this.segments)
    {
      t.setSize(width, height);
    }
  }

  /**
   * Only AFFINITY_BEFORE sequences split; the others always return null. The box grows segment by
   * segment, and the first segment whose addition makes the width exceed position is the split
   * point. For widths 30 and 40 and position 50, the second segment is split (70 > 50).
   */
  protected Transform<TextContainer> splitAt(
          final double position,
          final double ignorableEmptySpace)
  {
    if (affinity == AFFINITY_BEFORE)
    {
      final double threshold = position;
      BoundingBox2D total = new BoundingBox2D();
      Iterator<TextContainer> iter = this.segments.iterator();
      while (iter.hasNext())
      {
        TextContainer current = iter.next();
        total.extend(current.getLayout(setA));
        // The width is tested only once the accumulated box is closed.
        if (total.isClosed())
        {
          double segmentWidth = total.getSize().getX();
          if (segmentWidth > threshold)
          {
            // now ask the break point in the segment for a split
            double insideThreshold = threshold; // use the same space
            Transform<TextContainer> parts = current.scaled(insideThreshold);
            // When ignorableEmptySpace is above 0, a split whose first part is narrower than it is
            // refused. For a value of 5 and a first part 3 wide, null is returned. scaled passes
            // 0, so this test is off there.
            if (ignorableEmptySpace > 0)
            {
              double myWidth = segmentWidth;
              if (parts != null)
              {
                Box2D part1 = parts.first.getLayout(setA);
                myWidth = part1.isClosed() ? (part1.getMax().getX() - part1.getMin().getX()) : 0.0;
                if (myWidth < ignorableEmptySpace)
                {
                  return null;
                }
              }
            }
            if (parts != null) // element can split itself
            {
              // Both halves come from newSequence and so share this sequence's markers.
              TextSequence result1 = this.newSequence(true);
              TextSequence result2 = this.newSequence(false);
              // Segments before current fill the first half and current's first part ends it.
              // Current's second part starts the second half, followed by the segments still left
              // on iter.
              for (TextContainer copy : this.segments)
              {
                if (copy == current) break;
                result1.addSegment(copy);
              }
              result1.addSegment(parts.first);
              result2.addSegment(parts.second);
              while (iter.hasNext()) result2.addSegment(iter.next());
              return new Transform<TextContainer>(result1, result2);
            }
            else if (current == this.segments.get(0))
            {
              return null; // this single element is as small as possible
            }
            else
            {
              // current cannot split but is not the first segment, so it moves whole into the
              // second half and the segments before it form the first.
              TextSequence result1 = this.newSequence(true);
              TextSequence result2 = this.newSequence(false);
              for (TextContainer copy : this.segments)
              {
                if (copy == current) break;
                result1.addSegment(copy);
              }
              result2.addSegment(current);
              while (iter.hasNext()) result2.addSegment(iter.next());
              return new Transform<TextContainer>(result1, result2);
            }
          }
        }
      }
    }
    // Reached when affinity is not before, when the list is empty, or when the total width never
    // exceeds position.
    return null;
  }

  @Override
  public Transform<TextContainer> scaled(double position)
  {
    // Splits with no minimum width for the first part.
    return this.splitAt(position, 0.0);
  }

  protected TextSequence newSequence(boolean before)
  {
    // Copies the three markers; the before argument is ignored, so both halves are built alike.
    return new TextSequence(this.affinity, this.spacingBefore, this.alignment);
  }

  @Override
  public ModelEvent symbolFor(char c)
  {
    // The first segment that gives a non-null symbol for c wins; null comes back if none does.
    for (TextContainer t : this.segments)
    {
      ModelEvent glyph = t.symbolFor(c);
      if (glyph != null) return glyph;
    }
    return null;
  }

  @Override
  public void applyScale(AwtPoint2D scale, double rotationAngle)
  {
    for (TextContainer t : this.segments)
    {
      t.applyScale(scale, rotationAngle);
    }
  }

  @Override
  public ShapeData getSpaceExtent()
  {
    // Each segment's extent is applied with translate to one new Vector2D, giving a combined
    // extent for the whole sequence.
    Vector2D style = new Vector2D();
    for (TextContainer t : this.segments)
    {
      style.translate(t.getSpaceExtent());
    }
    return style;
  }

  @Override
  public void setSpaceScale(ShapeData style)
  {
    // pos starts at ZERO, so the first segment is placed at the origin; setSize receives this
    // running position before the segment is scaled.
    ShapeData pos = ShapeData.ZERO;
    for (TextContainer t : this.segments)
    {
      t.setSize(pos.getX(), pos.getY());
      t.setSpaceScale(style);
      ShapeData current = t.getSpaceExtent();
      // The next position is pos times the segment's extent scaled by style: extent (2,1) with
      // style (3,1) gives Position2(6,1) as the factor.
      pos = pos.product(new Position2(current.getX() * style.getX(), current.getY() * style.getY()));
    }
  }

  @Override
  public void distributeExtraSpace(ShapeData scales, boolean applyToAny)
  {
    // Counts the gaps between elements. With segments counting 3 and 2, totalCount is 4 and an x
    // scale of 8 gives shares of 6 and 4. With 0 or 1 elements nothing is spread.
    int totalCount = this.getCount() - 1;
    if (totalCount <= 0) return;
    int length = this.segments.size();
    for (int i = 0; i < length; ++i)
    {
      TextContainer t = this.segments.get(i);
      int localCount = t.getCount();
      // Only the last segment gets the flag, and only when applyToAny is set. Its count drops by
      // one first, so in the example above it receives 2 instead of 4.
      boolean conditionalTerminator = applyToAny && i == length - 1;
      if (conditionalTerminator) --localCount;
      t.distributeExtraSpace(new Position2(
          localCount * scales.getX() / totalCount,
          localCount * scales.getY() / totalCount), conditionalTerminator);
    }
  }

  @Override
  public void collectGlyphs(Collection<Glyph> glyphs)
  {
    for (TextContainer t : this.segments)
    {
      t.collectGlyphs(glyphs);
    }
  }

  /**
   * Keeps, for each axis, the value with the largest magnitude over the segments' getFirst, sign
   * included. (-3,1) and (2,-4) give (-3,-4); the result is null when no segment has a value.
   */
  protected Vector2D maxLowerBounds()
  {
    Vector2D max = null;
    for (TextContainer t : this.segments)
    {
      ShapeData current = t.getFirst();
      if (current != null)
      {
        if (max == null)
        {
          max = new Vector2D(current);
        }
        else
        {
          if (Math.abs(current.getX()) > Math.abs(max.x)) max.x = current.getX();
          if (Math.abs(current.getY()) > Math.abs(max.y)) max.y = current.getY();
        }
      }
    }
    return max;
  }

  /**
   * Same rule as maxLowerBounds, applied to getSecond.
   */
  protected Vector2D maxUpperBounds()
  {
    Vector2D max = null;
    for (TextContainer t : this.segments)
    {
      ShapeData current = t.getSecond();
      if (current != null)
      {
        if (max == null)
        {
          max = new Vector2D(current);
        }
        else
        {
          if (Math.abs(current.getX()) > Math.abs(max.x)) max.x = current.getX();
          if (Math.abs(current.getY()) > Math.abs(max.y)) max.y = current.getY();
        }
      }
    }
    return max;
  }

  /**
   * Same rule as maxLowerBounds, applied to getThird.
   */
  protected Vector2D maxNominalBounds()
  {
    Vector2D max = null;
    for (TextContainer t : this.segments)
    {
      ShapeData current = t.getThird();
      if (current != null)
      {
        if (max == null)
        {
          max = new Vector2D(current);
        }
        else
        {
          if (Math.abs(current.getX()) > Math.abs(max.x)) max.x = current.getX();
          if (Math.abs(current.getY()) > Math.abs(max.y)) max.y = current.getY();
        }
      }
    }
    return max;
  }

  @Override
  public int getCount()
  {
    // Sum of the segments' counts, where nested sequences add their own totals; an empty sequence
    // counts 0.
    int result = 0;
    for (TextContainer element : this.segments)
    {
      result += element.getCount();
    }
    return result;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    // No deep copy of segments is made here; the object super.clone returns is used as it is.
    TextSequence result = (TextSequence) super.clone();
    return result;
  }

}
