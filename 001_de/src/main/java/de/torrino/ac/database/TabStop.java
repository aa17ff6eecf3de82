/*
 * Mutable tab stop with a type, a leader character and a position. compareTo and comparePosition
 * look only at the position, so two stops at equal positions compare as 0 even when their types
 * differ.
 */
package de.torrino.ac.database;

/**
* Represents a single tab stop.
*/
public final class TabStop implements Comparable
{

    public TabStop(final TabType type)
    {
        this.type = type;
    }


    /**
     * Left tab stop at the given position.
     */
    public TabStop(final double position)
    {
        this(TabType.Left);
        this.position = position;
    }

    //============================================================================ ATTRIBUTES

    final TabType type;
    /**
     * Defaults to '\0'; it only matters for Decimal stops, where ParagraphFormat stores the
     * decimal separator.
     */
    private char leader;
    private double position;


    //============================================================================ IMPLEMENTATION


    public TabType getType()
    {
        return type;
    }


    public char getLeader()
    {
        return leader;
    }


    public void setLeader(final char leader)
    {
        this.leader = leader;
    }


    public double getPosition()
    {
        return position;
    }


    public void setPosition(final double position)
    {
        this.position = position;
    }


    /**
    * Compares only the positions, not the rest of the tab stop.
    * @param other the other tab stop
    * @return <0, 0 or >0, as this tab stop is before,
    * equal or after the other tab stop.
    */
    public int comparePosition(final TabStop other)
    {
       return Double.compare(position, other.position);
    }


    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (!(o instanceof TabStop)) return false;

        final TabStop tabStop = (TabStop) o;

        if (Double.compare(tabStop.position, position) != 0) return false;
        // The leader counts only when this stop is Decimal. Together with the type check below,
        // equal stops need the same type and position, and also the same leader when Decimal.
        if (type == TabType.Decimal && leader != tabStop.leader) return false;
        if (type != tabStop.type) return false;

        return true;
    }


    public int hashCode()
    {
        int result;
        long temp;
        result = type.hashCode();
        if (type == TabType.Decimal)
        {
            result = 31 * result + leader;
        }
        // Both signed zeros hash as 0.
        temp = position != +0.0d ? Double.doubleToLongBits(position) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }


    /**
     * Casting throws ClassCastException for anything other than a TabStop.
     */
    public int compareTo(final Object o)
    {
        return comparePosition((TabStop) o);
    }

}
