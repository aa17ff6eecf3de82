/*
 * Shared zero-length arrays for each primitive type, each boxed type, Object and String, plus
 * zero-length two-dimensional forms of most of them. An array of length zero has no elements to
 * change, so one instance per type can be handed out wherever an empty result is needed, without
 * allocating a new one.
 */
package unnamed;

/**
 * Shared empty array constants.
 */
public final class EmptyArrays {

	public static final boolean[] EMPTY_BOOLEANS = {};
	public static final byte[] EMPTY_BYTES = {};
	public static final char[] EMPTY_CHARS = {};
	public static final short[] EMPTY_SHORTS = {};
	public static final int[] EMPTY_INTS = {};
	public static final long[] EMPTY_LONGS = {};
	public static final float[] EMPTY_FLOATS = {};
	public static final double[] EMPTY_DOUBLES = {};

	/**
	 * Outer arrays of length zero; no inner array exists, so the element type only fixes the
	 * declared array type.
	 */
	public static final boolean[][] EMPTY_BOOLEAN_ARRAYS = {};
	public static final byte[][] EMPTY_BYTE_ARRAYS = {};
	public static final char[][] EMPTY_CHAR_ARRAYS = {};
	public static final short[][] EMPTY_SHORT_ARRAYS = {};
	public static final int[][] EMPTY_INT_ARRAYS = {};
	public static final long[][] EMPTY_LONG_ARRAYS = {};
	public static final float[][] EMPTY_FLOAT_ARRAYS = {};
	public static final double[][] EMPTY_DOUBLE_ARRAYS = {};

	/**
	 * Boxed forms also suit Collection.toArray, e.g. list.toArray(EMPTY_INTEGERS), which returns a
	 * new Integer array of the right size when the list is not empty.
	 */
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = {};
	public static final Byte[] EMPTY_BYTE_OBJECTS = {};
	public static final Character[] EMPTY_CHARACTERS = {};
	public static final Short[] EMPTY_SHORT_OBJECTS = {};
	public static final Integer[] EMPTY_INTEGERS = {};
	public static final Long[] EMPTY_LONG_OBJECTS = {};
	public static final Float[] EMPTY_FLOAT_OBJECTS = {};
	public static final Double[] EMPTY_DOUBLE_OBJECTS = {};

	@SuppressWarnings("MismatchedReadAndWriteOfArray") public static final Object[] EMPTY_OBJECTS = {};
	public static final String[] EMPTY_STRINGS = {};

	public static final Object[][] EMPTY_OBJECT_ARRAYS = {};
	public static final String[][] EMPTY_STRING_ARRAYS = {};

}
