/*
 * Pairs a numeric spacing value with an optional DrawableShape unit. The one-argument constructor
 * leaves the unit null, so getUnit can return null.
 */
package de.torrino.ac.database;

import unnamed.DrawableShape;

/**
 * Class Spacing
 *
 */

public class Spacing
{
  //================================================
  // Variables
  //================================================

  private final double value;
  private final DrawableShape<?> unit;

  //================================================
  // Constructor
  //================================================

  public Spacing(double value)
  {
    // Delegates with a null unit.
    this(value, null);
  }

  public Spacing(double value, DrawableShape<?> unit)
  {
    this.value = value;
    this.unit = unit;
  }

  //================================================
  // Methods
  //================================================
  public double getValue()
  {
    return value;
  }

  public DrawableShape<?> getUnit()
  {
    return unit;
  }

}// Spacing
