package de.torrino.generics;

/**
 * Shared empty arrays.
 */
public final class Empty {
  /** Empty boolean array. */
  public static final boolean[] BOOLEAN_ARRAY = new boolean[0];
  /** Empty byte array. */
  public static final byte[] BYTE_ARRAY = new byte[0];
  /** Empty short array. */
  public static final short[] SHORT_ARRAY = new short[0];
  /** Empty int array. */
  public static final int[] INT_ARRAY = new int[0];
  /** Empty long array. */
  public static final long[] LONG_ARRAY = new long[0];
  /** Empty float array. */
  public static final float[] FLOAT_ARRAY = new float[0];
  /** Empty double array. */
  public static final double[] DOUBLE_ARRAY = new double[0];
  /** Empty string array. */
  public static final String[] STRING_ARRAY = new String[0];
  /** Empty two-dimensional string array. */
  public static final String[][] STRING_ARRAY_2D = new String[0][];

  /**
   * No instances; the class only holds shared zero-length arrays, which cannot change because they
   * have no elements.
   */
  private Empty() {
  }
}
