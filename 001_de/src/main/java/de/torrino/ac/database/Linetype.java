/*
 * Describes a linetype by name, description and dash pattern, where a null or empty pattern makes
 * it solid. Solid linetypes named ByLayer or ByBlock are placeholders, and resolve swaps them for
 * the parent's or the layer's linetype.
 */
package de.torrino.ac.database;

/**
 * Class Linetype
 *
 */
public class Linetype implements LinetypeSource
{
  //================================================
  // Variables
  //================================================
  private final String name;
  private final String description;
  private final double[] code73;
  private final double patternLength;
  private final boolean solid;

  //================================================
  // Constructor
  //================================================

  public Linetype(String label, double[] data)
  {
    this(label, label, data);
  }

  public Linetype(String id, String label, double[] data)
  {
    this.name = id;
    this.description = label;
    // Null and empty data both mean solid; no pattern is kept then and the length stays 0.
    this.solid = (data == null) || data.length == 0;
    if (this.solid)
    {
      this.code73 = null;
      this.patternLength = 0.0;
    }
    else
    {
      // The array is stored, not copied, so later writes by the caller change this pattern.
      this.code73 = data;
      double sum = 0.0;
      for (double value : data)
      {
        // Dashes and gaps count by absolute value: {0.5, -0.25, 0.0} gives a length of 0.75.
        sum += Math.abs(value);
      }
      this.patternLength = sum;
    }
  }

  //================================================
  // Methods
  //================================================

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public boolean isPatterned()
  {
    return !solid;
  }

  @Override
  public boolean isByLayer()
  {
    // Only a solid linetype can be ByLayer, and the name test ignores case.
    return solid && "ByLayer".equalsIgnoreCase(this.name);
  }

  public boolean isByBlock()
  {
    return solid && "ByBlock".equalsIgnoreCase(this.name);
  }

  @Override
  public double getPatternLength()
  {
    return this.patternLength;
  }

  @Override
  public double[] getPattern()
  {
    if (solid) return null;
    assert this.code73 != null;
    // Hands out a copy, so callers cannot change the stored pattern.
    double[] result = new double[this.code73.length];
    System.arraycopy(this.code73, 0, result, 0, result.length);
    return result;
  }

  @Override
  public DashElement[] getElements()
  {
    if (solid) return null;
    assert this.code73 != null;
    DashElement[]result = new DashElement[this.code73.length];
    for (int i=0; i<result.length; i++)
    {
      result[i] = new LengthDashElement(this.code73[i]);
    }
    return result;
  }

  
  @Override
  public LinetypeSource resolve(LayerRecord onLayer, LinetypeSource parentSetting)
  {
    LinetypeSource result = null;
    // ByBlock takes the parent's setting first. If that, or this, is ByLayer, the layer's
    // definition replaces it, so a ByBlock parent that is ByLayer ends at the layer's linetype.
    if (this.isByBlock())
    {
      result = parentSetting;
    }
    else
    {
      result = this;
    }
    if (result.isByLayer())
    {
      result = onLayer.getLinetypeDefinition();
    }
    return result;
  }
  
}// Linetype
