/*
 * Holds a paragraph's alignment, indents, spacing, width and position-sorted tab stops, and builds
 * them from a comma-separated format string laid over a default format. The string constructor
 * copies every field of the default, and parseFormat then overwrites only the items named in the
 * string, so unnamed items are inherited. Each item is a letter followed by its value, and lengths
 * go through MTextLayout.parseLength. Lengths are multiplied by heightScale only when the format
 * is relative. The first tab item in a string replaces the inherited tab list, and later tab items
 * add to it.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Arrays;

/**
* Represents the format of a paragraph
* It stores the paragraph alignment indent, tab stops and space between paragraphs.
*/
public final class ParagraphFormat implements Cloneable
{
    //============================================================================ CONSTANTS

    public final static TabStop[] NO_TABS = new TabStop[0];

    //============================================================================ ATTRIBUTES

    /**
    * If this is a relative description which refers to the default paragraph format
    */
    private boolean relative;
    /**
    * The alignment of the paragraph.
    */
    private ParagraphAlignment alignment = ParagraphAlignment.Left;
    /**
    * The left indent of the paragraph. This is the absolute indent even if the paragraph format is relative.
    */
    private double leftIndent;
    /**
    * The indent for the first row of the paragraph. This is specified relative to the left indent.
    */
    private double firstLineIndent;
    /**
    * The indent from the right. This is the absolute indent even if the paragraph format is relative.
    */
    private double rightIndent;
    /**
     * Spacing before and after the paragraph, set by the 'b' and 'a' items.
     */
    private double beforeSpacing;
    private double afterSpacing;
    /**
     * Fixed at construction; the string constructor takes it from the default format.
     */
    private final double width;
    /**
     * Kept sorted by position. Each addition assigns a new array instead of writing into the
     * current one, so a list shared with the default format or a clone is left unchanged.
     */
    private TabStop[] tabStops;


    //============================================================================ CONSTRUCTORS

    public ParagraphFormat(double width)
    {
        // Starts absolute and left aligned, with zero indents and spacing and no tabs.
        this.width = width;
        tabStops = NO_TABS;
    }


    public ParagraphFormat(String format, ParagraphFormat defaultFormat, double heightScale)
    {
        relative = defaultFormat.relative;
        alignment = defaultFormat.alignment;
        leftIndent = defaultFormat.leftIndent;
        firstLineIndent = defaultFormat.firstLineIndent;
        rightIndent = defaultFormat.rightIndent;
        beforeSpacing = defaultFormat.beforeSpacing;
        afterSpacing = defaultFormat.afterSpacing;
        width = defaultFormat.width;
        // The default's tab array is shared until the first tab item in the string replaces or
        // extends it with a new array.
        tabStops = defaultFormat.tabStops;
        parseFormat(format, heightScale);
    }


    private void parseFormat(String format, double heightScale)
    {
        // An empty string keeps every inherited value, including the default's relative flag.
        if (!format.isEmpty())
        {
            // A leading 'x' makes the format relative, and so does a relative flag inherited from
            // the default. With heightScale 2 and a relative format, "l5" sets leftIndent to twice
            // the parsed length.
            if (format.charAt(0) == 'x')
            {
                relative = true;
                format = format.substring(1);
            }
            double scale = relative ? heightScale : 1;
            int start, end;
            // The trailing comma makes every item, the last one included, end at a comma, so the
            // loop can cut the string item by item until it is empty. For example, "l5,qc" is
            // handled as "l5," and then "qc,".
            format += ',';
            // replacedTabs makes the first tab item of this string drop the inherited tabs, while
            // later ones add to the new list.
            boolean replacedTabs = false;
            // Only the first 'r' item is the right indent; every later 'r' item is a right-aligned
            // tab.
            boolean setRightIndent = false;
            while (!format.isEmpty())
            {
                start = 0;
                end = format.indexOf(',');
                char id = format.charAt(start);

                switch (id)
                {
                    case 'D' :
                    {
                        if (!replacedTabs)
                        {
                            tabStops = NO_TABS;
                            replacedTabs = true;
                        }
                        // The character after 'D' is the decimal separator, and the position
                        // starts after it, so "D.12" gives separator '.' and position "12".
                        final char separator = format.charAt(start + 1);
                        if (separator == ',')
                        {
                            // the separator itself is a comma, so the value ends at the following comma
                            end = format.indexOf(',', end + 1);
                            if (end == -1)
                            {
                                end = format.length() - 1;
                            }
                        }
                        addDecimalTab(TabType.Decimal, format.substring(2, end), scale, separator);
                        break;
                    }

                    case 'a' :
                    {
                        // A value that fails to parse is logged, and the field keeps its inherited
                        // value; the same holds for 'b', 'i', 'l' and the first 'r'.
                        try
                        {
                            afterSpacing = scale * MTextLayout.parseLength(format.substring(1, end));
                        }
                        catch (NumberFormatException nfe)
                        {
                            Debug.d(nfe);
                        }
                        break;
                    }

                    case 'b' :
                    {
                        try
                        {
                            beforeSpacing = scale * MTextLayout.parseLength(format.substring(1, end));
                        }
                        catch (NumberFormatException nfe)
                        {
                            Debug.d(nfe);
                        }
                        break;
                    }

                    case 'c' :
                    {
                        if (!replacedTabs)
                        {
                            tabStops = NO_TABS;
                            replacedTabs = true;
                        }
                        addTab(TabType.Centered, format.substring(1, end), scale);
                        break;
                    }

                    case 'i' :
                    {
                        try
                        {
                            firstLineIndent = scale * MTextLayout.parseLength(format.substring(1, end));
                        }
                        catch (NumberFormatException nfe)
                        {
                            Debug.d(nfe);
                        }
                        break;
                    }

                    case 'l' :
                    {
                        try
                        {
                            leftIndent = scale * MTextLayout.parseLength(format.substring(1, end));
                        }
                        catch (NumberFormatException nfe)
                        {
                            Debug.d(nfe);
                        }
                        break;
                    }
                    case 'q' :
                    {
                        // Only the first character after 'q' is used; a longer value is logged but
                        // still applied, and an empty one is logged and ignored.
                        String alignmentString = format.substring(1, end);
                        if (alignmentString.length() >= 1)
                        {
                            if (alignmentString.length() > 1)
                            {
                                Debug.c("Paragraph alignment indicator too long: %0", format);
                            }
                            char alignmentChar = alignmentString.charAt(0);
                            ParagraphAlignment alignment = ParagraphAlignment.fromCode(alignmentChar);
                            if (alignment != null)
                            {
                                this.alignment = alignment;
                            }
                            else
                            {
                                Debug.d("Unknown paragraph alignment: %0", format);
                            }
                        }
                        else
                        {
                            Debug.c("Paragraph alignment indicator too short: %0", format);
                        }
                        break;
                    }

                    case 'r' :
                    {
                        // if the right indent has not been set previously we treat this as right indent
                        if (!setRightIndent)
                        {
                            setRightIndent = true;
                            try
                            {
                                rightIndent = scale * MTextLayout.parseLength(format.substring(1, end));
                            }
                            catch (NumberFormatException nfe)
                            {
                                Debug.d(nfe);
                            }
                            break;
                        }
                        // For the second and later 'r' items, the value is a right-tab position.
                        if (!replacedTabs)
                        {
                            tabStops = NO_TABS;
                            replacedTabs = true;
                        }
                        addTab(TabType.Right, format.substring(1, end), scale);
                        break;
                    }

                    case 't' :
                    {
                        // "tz" clears all tabs. Any other 't' item adds a left tab, as with "t10",
                        // or a tab of another type through a type prefix, as with "tr10" for a
                        // right tab.
                        if (!"z".equals(format.substring(1, end)))
                        {
                            if (!replacedTabs)
                            {
                                tabStops = NO_TABS;
                            }
                            replacedTabs = true;
                            addTab(TabType.Left, format.substring(1, end), scale);
                        }
                        else
                        {
                            tabStops = NO_TABS;
                        }
                        break;
                    }
                    default:
                    {
                        // A bare number continues a tab list already started in this string, so
                        // "t10,20" adds left tabs at the lengths parsed from 10 and 20. Before any
                        // tab item, a bare number is only logged.
                        if (replacedTabs && Character.isDigit(id))
                        {
                            addTab(TabType.Left, format.substring(0, end), scale);
                        }
                        else
                        {
                            Debug.c("Unexpected paragraph format character '%0'", id);
                        }
                    }
                }
                // Drops the item and its comma; the 'D' case may have moved end past a comma used
                // as separator.
                format = format.substring(end + 1);
            }
        }
    }


    //============================================================================ IMPLEMENTATION


    public double getWidth()
    {
        return width;
    }


    public double getLeftIndent()
    {
        return leftIndent;
    }


    public double getFirstLineStart()
    {
        // Absolute start of the first line, e.g. leftIndent 20 and firstLineIndent -5 give 15.
        return leftIndent + firstLineIndent;
    }


    public double getRightIndent()
    {
        return rightIndent;
    }


    public TabStop[] getTabStops()
    {
        // Returns the internal array itself, not a copy.
        return tabStops;
    }

    /**
     * Non-decimal tabs get '.' as leader, which TabStop.equals and hashCode ignore for them.
     */
    private void addTab(final TabType type, final String s, final double scale)
    {
        addDecimalTab(type, s, scale, '.');
    }


    private void addDecimalTab(TabType tabType, String s, final double scale, char decimalSeparator)
    {
        try
        {
            // An empty value becomes a NumberFormatException, so it takes the same logging path as
            // a bad number.
            if (s.isEmpty()) throw new NumberFormatException("Empty tabulator position");
            // A leading non-digit is read as a TabType code that overrides the type given by the
            // item letter. An unknown letter is logged and stays in the value passed to
            // parseLength.
            if (!Character.isDigit(s.charAt(0)))
            {
                TabType alternateTabType = TabType.fromCode(s.charAt(0));
                if (alternateTabType != null)
                {
                    tabType = alternateTabType;
                    s = s.substring(1);
                }
                else
                {
                    Debug.d("Error when parsing tabulator position '%0': Cannot determine meaning!", s);
                }
            }
            final TabStop newTab = new TabStop(tabType);
            final double position = MTextLayout.parseLength(s);
            newTab.setPosition(scale * position);
            newTab.setLeader(decimalSeparator);
            // Insertion keeps the array ordered: existing stops at or before the new position are
            // copied first, so a new stop goes after any stops with the same position. For
            // example, positions 5 and 10 plus a new 10 yield 5, 10, new 10.
            int i;
            final TabStop[] newStops = new TabStop[tabStops.length + 1];
            for (i = 0; i < tabStops.length && tabStops[i].comparePosition(newTab) <= 0; i++) newStops[i] = tabStops[i];
            newStops[i] = newTab;
            System.arraycopy(tabStops, i, newStops, i + 1, tabStops.length - i);
            tabStops = newStops;
        }
        catch (NumberFormatException nfe)
        {
            // On failure tabStops is unchanged, because the new array is assigned only as the last
            // step.
            Debug.d("Error when parsing tabulator position '%0':\n%1", s, nfe);
        }
    }


    public ParagraphAlignment getAlignment()
    {
        return alignment;
    }


    public void setAlignment(final ParagraphAlignment alignment)
    {
        this.alignment = alignment;
    }


    public double getBeforeSpacing()
    {
        return beforeSpacing;
    }


    public double getAfterSpacing()
    {
        return afterSpacing;
    }


    /**
     * Shallow copy: the clone shares the tabStops array and its TabStop objects with this format.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }


    /**
     * relative is not compared, so an absolute and a relative format with the same values are
     * equal; tab arrays are compared element by element with TabStop.equals.
     */
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ParagraphFormat that = (ParagraphFormat) o;

        if (Double.compare(that.afterSpacing, afterSpacing) != 0) return false;
        if (alignment != that.alignment) return false;
        if (Double.compare(that.beforeSpacing, beforeSpacing) != 0) return false;
        if (Double.compare(that.leftIndent, leftIndent) != 0) return false;
        if (Double.compare(that.firstLineIndent, firstLineIndent) != 0) return false;
        if (Double.compare(that.rightIndent, rightIndent) != 0) return false;
        if (Double.compare(that.width, width) != 0) return false;
        if (!Arrays.equals(tabStops, that.tabStops)) return false;

        return true;
    }


    /**
     * Uses the same fields as equals, and +0.0 and -0.0 both contribute 0.
     */
    public int hashCode()
    {
        int result;
        long temp;
        result = alignment.hashCode();
        temp = leftIndent != +0.0d ? Double.doubleToLongBits(leftIndent) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = firstLineIndent != +0.0d ? Double.doubleToLongBits(firstLineIndent) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = rightIndent != +0.0d ? Double.doubleToLongBits(rightIndent) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = beforeSpacing != +0.0d ? Double.doubleToLongBits(beforeSpacing) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = afterSpacing != +0.0d ? Double.doubleToLongBits(afterSpacing) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = width != +0.0d ? Double.doubleToLongBits(width) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + Arrays.hashCode(tabStops);
        return result;
    }

}
