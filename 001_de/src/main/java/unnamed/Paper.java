/*
 * An immutable page size with four margins, stored as Length values and optionally named. It
 * provides ISO A and B, North American, Executive and Tabloid presets in portrait with 10 mm
 * margins. findByName searches these presets through ALL. Other constructors rotate an existing
 * PageSpec to an orientation, replace its margins, or convert an AWT PageFormat.
 */
package unnamed;

import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.Length;

import java.awt.print.PageFormat;
import java.io.Serializable;

public class Paper implements PageSpec, Serializable {

    public static final Orientation PORTRAIT = Orientation.Portrait;
    public static final Orientation LANDSCAPE = Orientation.Landscape;
    public static final Orientation UPSIDE_DOWN = Orientation.UpsideDown;
    public static final Orientation SEASCAPE = Orientation.Seascape;

    /**
     * PageFormat reports its measures in 1/72 inch, and fromPageFormat wraps them in this unit.
     */
    public static final LengthUnit POINT = new LengthUnit(0.00035277777777777776, "AWT point", "AWT pt");
    /**
     * Must stay declared above the presets: static fields initialise in text order, so moving it
     * below would give every preset null margins.
     */
    public static final Length DEFAULT_MARGIN = new Length(10.0, LengthUnit.MILLIMETER);

    /**
     * Preset sizes are width by height in millimetres in portrait, with the print name such as
     * "iso-a4" as alias; Tabloid has a null alias.
     */
    public static final Paper A5 = new Paper("A5", "iso-a5", 148, 210);
    public static final Paper A4 = new Paper("A4", "iso-a4", 210, 297);
    public static final Paper A3 = new Paper("A3", "iso-a3", 297, 420);
    public static final Paper A2 = new Paper("A2", "iso-a2", 420, 595);
    public static final Paper A1 = new Paper("A1", "iso-a1", 595, 841);
    public static final Paper A0 = new Paper("A0", "iso-a0", 841, 1189);

    public static final Paper B5 = new Paper("B5", "iso-b5", 176, 250);
    public static final Paper B4 = new Paper("B4", "iso-b4", 250, 353);
    public static final Paper B3 = new Paper("B3", "iso-b3", 353, 500);
    public static final Paper B2 = new Paper("B2", "iso-b2", 500, 707);
    public static final Paper B1 = new Paper("B1", "iso-b1", 707, 1000);
    public static final Paper B0 = new Paper("B0", "iso-b0", 1000, 1414);

    public static final Paper LETTER = new Paper("Letter", "na-letter", 216, 279);
    public static final Paper LEGAL = new Paper("Legal", "na-legal", 216, 356);
    public static final Paper EXECUTIVE = new Paper("Executive", "executive", 190, 254);
    public static final Paper TABLOID = new Paper("Tabloid", null, 279, 432);

    /**
     * findByName walks this array in order and returns the first preset whose name matches.
     */
    public static final Paper[] ALL = {A5, A4, A3, A2, A1, A0, B5, B4, B3, B2, B1, B0, LETTER, LEGAL, EXECUTIVE, TABLOID};

    private final Length width;
    private final Length height;
    private final Length left;
    private final Length right;
    private final Length top;
    private final Length bottom;

    /**
     * Not final because the constructors that delegate through this(...) set it afterwards; it
     * stays null for Papers built from bare lengths or a PageFormat.
     */
    private String name;
    private String alias;


    /**
     * Builds a preset from millimetre values and applies DEFAULT_MARGIN on all four sides.
     */
    protected Paper(final String name, final String alias, final double width, final double height) {
        this(new Length(width, LengthUnit.MILLIMETER), new Length(height, LengthUnit.MILLIMETER), DEFAULT_MARGIN);
        this.name = name;
        this.alias = alias;
    }

    public Paper(String name, PageSpec pageSpec, Orientation orientation) {
        this(name, null, pageSpec, orientation);
    }

    /**
     * Landscape swaps width and height and moves the margins: for A4 with left 10, right 20, top
     * 30 and bottom 40 it gives 297 by 210 with left 30, right 40, top 20 and bottom 10. Seascape
     * turns the other way, and UpsideDown keeps the size but swaps opposite margins. A null
     * orientation makes the switch throw NullPointerException; the default branch covers only
     * constants beyond the four handled here.
     */
    public Paper(final String name, final String alias, final PageSpec pageSpec, final Orientation orientation) {
        switch ( orientation ) {
            case Portrait:
                this.width = pageSpec.getWidth();
                this.height = pageSpec.getHeight();
                this.left = pageSpec.getLeft();
                this.right = pageSpec.getRight();
                this.top = pageSpec.getTop();
                this.bottom = pageSpec.getBottom();
                break;
            case Landscape:
                this.width = pageSpec.getHeight();
                this.height = pageSpec.getWidth();
                this.left = pageSpec.getTop();
                this.right = pageSpec.getBottom();
                this.top = pageSpec.getRight();
                this.bottom = pageSpec.getLeft();
                break;
            case Seascape:
                this.width = pageSpec.getHeight();
                this.height = pageSpec.getWidth();
                this.left = pageSpec.getBottom();
                this.right = pageSpec.getTop();
                this.top = pageSpec.getLeft();
                this.bottom = pageSpec.getRight();
                break;
            case UpsideDown:
                this.width = pageSpec.getWidth();
                this.height = pageSpec.getHeight();
                this.left = pageSpec.getRight();
                this.right = pageSpec.getLeft();
                this.top = pageSpec.getBottom();
                this.bottom = pageSpec.getTop();
                break;
            default:
                throw new IllegalArgumentException("Unknown orientation: " + orientation);
        }
        this.name = name;
        this.alias = alias;
    }

    /**
     * Applies the same margin to all four sides.
     */
    public Paper(Length width, Length height, Length margin) {
        this(width, height, margin, margin, margin, margin);
    }

    /**
     * Leaves the name null, so toString returns null unless a delegating constructor sets it.
     */
    public Paper(Length width, Length height, Length left, Length right, Length top, Length bottom) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.alias = null;
    }

    /**
     * Keeps the page size and replaces the margins; name and alias are carried over only when the
     * source is a Paper, and a PageMetrics source leaves both null.
     */
    public Paper(PageSpec pageSpec, Length left, Length right, Length top, Length bottom) {
        this(pageSpec.getWidth(), pageSpec.getHeight(), left, right, top, bottom);
        if ( pageSpec instanceof Paper ) {
            this.name = ((Paper) pageSpec).name;
            this.alias = ((Paper) pageSpec).alias;
        }
    }


    @Override
    public Length getWidth() {
        return width;
    }

    @Override
    public Length getHeight() {
        return height;
    }

    @Override
    public Length getLeft() {
        return left;
    }

    @Override
    public Length getRight() {
        return right;
    }

    @Override
    public Length getTop() {
        return top;
    }

    @Override
    public Length getBottom() {
        return bottom;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A name of "A4" yields "A4 (landscape)"; string concatenation turns a null name into "null
     * (landscape)".
     */
    public Paper toLandscape() {
        return new Paper(name + " (" + LANDSCAPE + ')', this, LANDSCAPE);
    }

    @Override
    public boolean equals( final Object o ) {
        if ( this == o ) return true;
        // getClass rather than instanceof means a subclass instance is never equal to a plain
        // Paper.
        if ( o == null || getClass() != o.getClass() ) return false;

        final Paper paper = (Paper) o;

        // The alias is not compared, so two Papers that differ only in alias are equal.
        return bottom.equals(paper.bottom) &&
                height.equals(paper.height) &&
                left.equals(paper.left) &&
                (name != null ?
                        name.equals(paper.name) :
                        paper.name == null) &&
                right.equals(paper.right) &&
                top.equals(paper.top) &&
                width.equals(paper.width);
    }

    @Override
    public int hashCode() {
        // Combines the same six lengths and the name that equals compares, keeping the two
        // consistent.
        int result = width.hashCode();
        result = 31 * result + height.hashCode();
        result = 31 * result + left.hashCode();
        result = 31 * result + right.hashCode();
        result = 31 * result + top.hashCode();
        result = 31 * result + bottom.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Strips a leading "din" and trims spaces ("DIN A4" becomes "A4"), or strips "iso-" ("iso-b5"
     * becomes "b5") or "na-" ("na-letter" becomes "letter"), then compares case-insensitively with
     * each preset name. A null or unknown name returns null.
     */
    public static Paper findByName(String name) {
        if ( name != null ) {
            final String nameLc = name.toLowerCase();
            if ( nameLc.startsWith("din") ) {
                // The prefix is tested on the lowercase copy, but the cut is made on the original
                // string; the lengths are equal, so the same characters are removed.
                name = name.substring(3).trim();
            } else if ( nameLc.startsWith("iso-") ) {
                name = name.substring(4);
            } else if ( nameLc.startsWith("na-") ) {
                name = name.substring(3);
            }
            for ( final Paper paper : ALL ) {
                if ( name.equalsIgnoreCase(paper.getName()) ) {
                    return paper;
                }
            }
        }
        return null;
    }

    /**
     * Each side margin is the part of the page outside the imageable area: a width of 612 with
     * imageable x 72 and imageable width 468 gives a right margin of 72. The result has no name.
     */
    public static Paper fromPageFormat(final PageFormat alternative) {
        return new Paper(
                new Length(alternative.getWidth(), POINT),
                new Length(alternative.getHeight(), POINT),
                new Length(alternative.getImageableX(), POINT),
                new Length(alternative.getWidth() - alternative.getImageableX() - alternative.getImageableWidth(), POINT),
                new Length(alternative.getImageableY(), POINT),
                new Length(alternative.getHeight() - alternative.getImageableY() - alternative.getImageableHeight(), POINT)
        );
    }

    @Override
    public String toString() {
        // Returns the name, which is null for Papers built without one.
        return getName();
    }
}
