package unnamed;

/**
 * Converter that creates a clone of its array argument.
 */
final class DoubleArrayCopier implements Converter<double[], double[]> {

  public double[] apply(final double[] _args) {
    // Null stays null. Otherwise a new array is returned, so later edits to either array stay
    // separate.
    return _args!=null ? _args.clone() : null;
  }
  
}
