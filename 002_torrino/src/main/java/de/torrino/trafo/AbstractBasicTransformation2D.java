package de.torrino.trafo;

/**
 * Base class of immutable 2D transformations, giving value-based {@code equals()},
 * {@code hashCode()} and {@code toString()}.
 */
public abstract class AbstractBasicTransformation2D implements Transformation2D, java.io.Serializable {
  private static final long serialVersionUID = -4455260016212893187L;

  /** Immutable, so the copy is this object. */
  @Override
  public Transformation2D getCopy() {
    // Only valid while a subclass is immutable. A mutable subclass such as Matrix3X2 must override
    // this.
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    // Value-based comparison as stated for the class; hashCode() has to stay consistent with it.
    return Transformation2D.equals(this, obj);
  }

  @Override
  public int hashCode() {
    return Transformation2D.hash(this);
  }

  @Override
  public String toString() {
    return Transformation2D.toString(this);
  }
}
