package de.torrino.ac.database;

import java.util.ListIterator;

import unnamed.AwtPoint2D;
import unnamed.BoundingBox2D;
import unnamed.Box2D;
import unnamed.EnumFlags;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Transform;

/**
 * A paragraph of an MTEXT: a vertical sequence of lines ({@link TextLine}) laid out with the
 * indents, adjustment and spacing of its {@link ParagraphFormat}. After a tabulator all text goes
 * into a tabulator box ({@link TabbedLine}) until the next line feed.
 */
class TextParagraph extends TextSequence
{
  /** The format of this paragraph; a new paragraph starts with the format of the previous one. */
  ParagraphFormat paragraphFormat;
  /** The line text is added to, or null before the first text of a line. */
  private TextLine lineBox;
  /** The open tabulator box, or null when no tabulator is open on the current line. */
  private TextSequence tabBox;
  /** The text with the line spacing settings. */
  private final TextLayoutSettings mText;
  /** The text style the paragraph started with. */
  private final CharacterFormat style;

  /**
   * Creates an empty paragraph.
   *
   * @param format the paragraph format
   * @param style the text style
   * @param mText the text with the line spacing settings
   */
  TextParagraph(ParagraphFormat format, CharacterFormat style, TextLayoutSettings mText)
  {
    // Paragraphs use after affinity, so splitAt never splits a whole paragraph; only its lines are
    // broken, in applyScale.
    super(AFFINITY_AFTER, PAD_TRAILING, alignmentOf(format));
    this.paragraphFormat = format;
    this.style = style;
    this.mText = mText;
  }

  /**
   * Centred paragraphs align their lines by the centre, right adjusted ones by the top, all others
   * by the bottom.
   */
  private static Padding alignmentOf(ParagraphFormat format)
  {
    switch (format.getAlignment())
    {
      case Center:
        return PAD_JUSTIFIED;
      case Right:
        return PAD_CENTERED;
      case Left:
      case Block:
      case Distributed:
      default:
        return PAD_START;
    }
  }

  /**
   * While a tabulator is open all text goes into its box; otherwise into the current line, which
   * is started when needed.
   */
  @Override
  public void addSegmentWithLayout(CharacterFormat c, TextContainer newSegment)
  {
    if (tabBox != null)
    {
      tabBox.addSegment(newSegment);
    }
    else
    {
      if (lineBox == null)
      {
        // The line is created on its first text and stays current until endStyle clears it.
        super.addSegment(lineBox = new TextLine(c, mText));
      }
      lineBox.addSegment(newSegment);
    }
  }

  /**
   * Ends the current line. A line feed on an empty line still adds an empty line, so blank lines
   * take up height.
   *
   * @param c the current text style
   */
  public void endStyle(CharacterFormat c)
  {
    if (lineBox == null)
    {
      super.addSegment(new TextLine(c, mText));
    }
    lineBox = null;
    tabBox = null;
  }

  /**
   * Opens a tabulator box on the current line.
   *
   * @param c the current text style
   */
  public void beginStyle(CharacterFormat c)
  {
    // A second tabulator on the same line opens a new box. The earlier box keeps its text, but
    // nothing more goes into it.
    tabBox = new TabbedLine(paragraphFormat, c);
    if (lineBox == null)
    {
      super.addSegment(lineBox = new TextLine(c, mText));
    }
    lineBox.addSegment(tabBox);
  }

  /**
   * Ends the paragraph. An empty paragraph gets one empty line, so that it still has a height.
   */
  public void flush()
  {
    if (segments.isEmpty())
    {
      // The empty line uses the style the paragraph started with, not the current one.
      segments.add(new TextLine(style, mText));
    }
  }

  public void setParagraphFormat(ParagraphFormat format)
  {
    this.paragraphFormat = format;
  }

  /**
   * Lays out the lines one below the other at their indents, breaks lines wider than the format
   * width, adjusts them as the format says and moves the position below the paragraph.
   */
  @Override
  public void applyScale(AwtPoint2D p, double nominalHeight)
  {
    final ParagraphFormat format = paragraphFormat;
    // The y axis points up, so moving down by the before spacing subtracts it.
    p.translate(0.0, -format.getBeforeSpacing());
    // Lines are only wrapped when the width is large enough compared to the text height.
    final boolean doAutoFeed = (format.getWidth() / nominalHeight) > MTextLayout.widthRatio;
    // For width 100 and right indent 10, lines break beyond x 90. Without wrapping the limit is 0,
    // and the adjustments below measure from 0.
    final double maximalWidth = doAutoFeed ? (format.getWidth() - format.getRightIndent()) : 0.0;
    boolean isFirstLine = true;
    for (final ListIterator<TextContainer> lines = segments.listIterator(); lines.hasNext(); )
    {
      final double leftIndent;
      if (isFirstLine)
      {
        isFirstLine = false;
        leftIndent = format.getFirstLineStart();
      }
      else
      {
        leftIndent = format.getLeftIndent();
      }
      TextContainer currentLine = lines.next();
      // Every line starts at its indent and the current y. applyScale moves next.y to where the
      // following line begins.
      AwtPoint2D next = new AwtPoint2D(leftIndent, p.y);
      currentLine.applyScale(next, nominalHeight);
      Box2D bounds = currentLine.getLayout(setB);
      if (bounds.isClosed())
      {
        // Only a line whose right edge passes the limit is broken. When scaled returns null, the
        // line cannot break and stays as wide as it is.
        if (doAutoFeed && bounds.getMax().getX() > maximalWidth)
        {
          final Transform<TextContainer> pair = currentLine.scaled(maximalWidth);
          if (pair != null)
          {
            // The rest goes into a new line after this one, which the loop lays out next.
            currentLine = pair.first;
            lines.set(currentLine);
            lines.add(pair.second);
            // add leaves the cursor behind the inserted rest, so previous steps back and the next
            // call to next returns it.
            lines.previous();
            // The first part replaced the measured line, so it is laid out again from the same
            // start.
            next = new AwtPoint2D(leftIndent, p.y);
            currentLine.applyScale(next, nominalHeight);
            bounds = currentLine.getLayout(setB);
          }
        }
        // The first part of a break may have an open box, and then no adjustment is applied.
        if (bounds.isClosed())
        {
          switch (format.getAlignment())
          {
            case Center:
              // Moves the line centre halfway between p.x and the limit. For p.x 0, limit 100 and
              // centre 30, the shift is 20.
              currentLine.setSize(0.5 * (maximalWidth + p.x) - bounds.getCenter().getX(), 0.0);
              break;
            case Right:
              // For limit 90 and right edge 70, the line moves right by 20.
              currentLine.setSize(maximalWidth - bounds.getMax().getX(), 0.0);
              break;
            case Left:
              currentLine.setSize(leftIndent - bounds.getMin().getX(), 0.0);
              break;
            case Block:
              // The last line of the paragraph stays ragged.
              if (lines.hasNext())
              {
                final ShapeData d = currentLine.getSpaceExtent();
                // Lines without spaces stay as they are, which also avoids dividing by zero.
                if (d.getX() > 0.0)
                {
                  // Spaces grow to fill the gap. Space width 10, limit 100 and right edge 80 give
                  // a scale of 3.
                  currentLine.setSpaceScale(new Position2((d.getX() + maximalWidth - bounds.getMax().getX()) / d.getX(), 0.0));
                }
              }
              break;
            case Distributed:
              // The extra space is the limit minus the line width.
              currentLine.distributeExtraSpace(new Position2(maximalWidth - (bounds.getMax().getX() - bounds.getMin().getX()), 0.0), true);
              break;
          }
        }
      }
      // The line has moved the position to the start of the next line.
      p.set(p.x, next.y);
    }
    p.translate(0.0, -format.getAfterSpacing());
  }

  /**
   * The bounds include the space before and after the paragraph.
   */
  @Override
  public Box2D getLayout(EnumFlags<BreakRule> rules)
  {
    final BoundingBox2D result = new BoundingBox2D(super.getLayout(rules));
    if (result.isClosed())
    {
      // y grows upward, so the before spacing goes above the top edge and the after spacing below
      // the bottom edge. An open box stays open without spacing.
      result.addPoint(new AwtPoint2D(result.getMax().getX(), result.getMax().getY() + paragraphFormat.getBeforeSpacing()));
      result.addPoint(new AwtPoint2D(result.getMin().getX(), result.getMin().getY() - paragraphFormat.getAfterSpacing()));
    }
    return result;
  }
}
