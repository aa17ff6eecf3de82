/*
 * Pairs a short colour index with a Colour value in final fields. equals and hashCode cover both
 * fields, and withColor changes only the colour.
 */
package de.torrino.ac.database;

/**
 * Class ShadingColor
 *
 */
public final class ShadingColor
{

  //================================================
  // Variables
  //================================================
  private final short colorIndex;
  private final Colour color;

  //================================================
  // Constructor
  //================================================

  public ShadingColor(short colorIndex, Colour color)
  {
    this.colorIndex = colorIndex;
    this.color = color;
  }

  public ShadingColor(Colour aFullColor)
  {
    // The index is taken from the colour itself through getShortIndex.
    this(aFullColor.getShortIndex(), aFullColor);
  }

  //================================================
  // Access
  //================================================

  public short getColorIndex()
  {
    return colorIndex;
  }

  public Colour getColor()
  {
    return color;
  }

  public ShadingColor withColor(Colour aColor)
  {
    // An equal colour returns this same instance; otherwise the copy keeps the old index. aColor
    // must not be null, since equals is called on it.
    if (aColor.equals(this.color)) return this;
    return new ShadingColor(this.colorIndex, aColor);
  }
  //================================================
  // Methods
  //================================================

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ShadingColor that = (ShadingColor) o;

    if (this.colorIndex != that.colorIndex) return false;
    return this.color.equals(that.color);
  }

  @Override
  public int hashCode()
  {
    // Starts from the index and then adds 31 times that plus the colour hash, so it agrees with
    // the two fields that equals compares.
    int result = this.colorIndex;
    result = 31 * result + this.color.hashCode();
    return result;
  }
}// ShadingColor
