package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A {@code SimpleLineTypeDefinition} is a simple line definition with just some values
 */
public class SimpleLineTypeDefinition implements LineTypeDefinition
{
  /**
   * Create a new simple line type definition
   *
   * @param name    the name
   * @param pattern the pattern, may be {@code null}
   */
  public SimpleLineTypeDefinition(@NotNull String name, @Nullable double[] pattern)
  {
    this(name, name, pattern);
  }

  /**
   * Create a new simple line type definition
   *
   * @param name        the name
   * @param description the optional description (maybe the same as the name if no description is available)
   * @param pattern     the pattern, may be {@code null}
   */
  public SimpleLineTypeDefinition(@NotNull String name, @NotNull String description, @Nullable double[] pattern)
  {
    this.name = name;
    this.description = description;

    // A null pattern and an empty pattern both make the line continuous.
    this.continuous = pattern == null || pattern.length == 0;

    if (this.continuous)
    {
      this.pattern = null;
      this.patternLength = 0.0;
    }
    else
    {
      // The array is kept without copying, so later changes by the caller show up here.
      this.pattern = pattern;

      double sum = 0.0;
      for (double p : pattern)
      {
        // Gaps are negative, so absolute values are summed, e.g. {0.5, -0.25} gives 0.75.
        sum += Math.abs(p);
      }
      this.patternLength = sum;
    }
  }

  /**
   * Gets the name of the line type
   *
   * @return the name of the line
   */
  @Override
  public String getName()
  {
    return this.name;
  }

  /**
   * Returns {@code true} when this line type has a pattern.
   *
   * @return {@code true} when this line type has a pattern
   *
   * @see #isContinuous()
   */
  @Override
  public boolean hasPattern()
  {
    return !this.continuous;
  }

  /**
   * Returns {@code true} when this line type has no pattern and is named "Continuous".
   *
   * @return {@code true} when this line type has no pattern, but just a continuous line
   */
  @Override
  public boolean isContinuous()
  {
    // Continuous needs both no pattern and the name; a patternless "ByLayer" is not continuous.
    return this.continuous && "Continuous".equalsIgnoreCase(this.name);
  }

  /**
   * Returns {@code true} when this line type is just a by-layer line.
   *
   * @return {@code true} when this line type is just a by-layer line
   */
  @Override
  public boolean isByLayer()
  {
    return this.continuous && "ByLayer".equalsIgnoreCase(this.name);
  }

  /**
   * Returns {@code true} when this line type is just a by-block line.
   *
   * @return {@code true} when this line type is just a by-block line
   */
  @Override
  public boolean isByBlock()
  {
    return this.continuous && "ByBlock".equalsIgnoreCase(this.name);
  }

  /**
   * Return the length of the pattern (that is, the length of one repetition).
   * <p/>
   * A negative entry will be counted as positive length here.
   *
   * @return the length of the pattern or zero (for continuous line types)
   */
  @Override
  public double getPatternLength()
  {
    return this.patternLength;
  }

  /**
   * Checks if this line has a complex pattern (that is, one containing any objects).
   *
   * @return always <strong>false</strong>
   */
  @Override
  public boolean isComplexPattern()
  {
    return false;
  }

  /**
   * Returns a copy of the pattern (that is, the array of on-off length values).
   * A negative entry means "no line drawn for that range".
   *
   * @return the array of line/gap values or {@code null} for continuous lines.
   *
   * @see #isComplexPattern()
   */
  @Override
  public double[] getSimplifiedPattern()
  {
    if (this.continuous)
    {
      return null;
    }

    // The constructor sets pattern to null exactly when continuous is true.
    assert this.pattern != null;

    // A copy, so callers cannot change the stored pattern.
    final double[] retval = new double[this.pattern.length];
    System.arraycopy(this.pattern, 0, retval, 0, retval.length);
    return retval;
  }

  /**
   * Returns the pattern as an array of pattern entries.
   *
   * @return the array of line/gap entries or {@code null} for continuous lines
   */
  @Override
  public LineTypePatternEntry[] getPattern()
  {
    if (this.continuous)
    {
      return null;
    }

    assert this.pattern != null;

    final LineTypePatternEntry[] retval = new LineTypePatternEntry[this.pattern.length];
    for (int i = 0; i < retval.length; ++i)
    {
      retval[i] = new SimpleLineTypePatternEntry(this.pattern[i]);
    }

    return retval;
  }

  /**
   * Gets the description of the line type.
   *
   * @return the description of the line type
   */
  @Override
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Gets the alignment of the line type.
   *
   * @return the alignment, always {@code 0}
   */
  @Override
  public short getAlignment()
  {
    return 0;
  }

  /**
   * Gets the effective line definition (that is, in case this is referred to via <i>ByLayer</i> or <i>ByBlock</i>).
   *
   * @param layer           the layer the line should be drawn on
   * @param byBlockTypeDef the linetype definition as defined by the ByBlock
   *
   * @return the effective line type / line pattern (maybe <code>this</code>)
   */
  @NotNull
  @Override
  public LineTypeDefinition getEffectiveLineType(@NotNull AcLayer layer, @NotNull LineTypeDefinition byBlockTypeDef)
  {
    // ByBlock is resolved first, then ByLayer, so a ByBlock definition that is itself ByLayer ends
    // up at the layer's type.
    LineTypeDefinition effectiveTypeDefinition;
    if (isByBlock())
    {
      effectiveTypeDefinition = byBlockTypeDef;
    }
    else
    {
      effectiveTypeDefinition = this;
    }
    if (effectiveTypeDefinition.isByLayer())
    {
      effectiveTypeDefinition = layer.getLineTypeDefinition();
    }

    return effectiveTypeDefinition;
  }

  /**
   * The name of the line type
   */
  private final String name;

  /**
   * The description of the line type
   */
  private final String description;

  /**
   * The pattern of the line type
   */
  private final double[] pattern;

  /**
   * The length of the pattern (that is, the length of one repetition).
   */
  private final double patternLength;

  /**
   * <strong>true</strong> when this is a continuous line.
   */
  private final boolean continuous;
}
