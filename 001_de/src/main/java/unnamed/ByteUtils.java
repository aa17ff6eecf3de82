/*
 * Holds one shared copier converter for each primitive array type, and widens signed values to
 * unsigned ones by masking off the sign-extended high bits.
 */
package unnamed;

/**
 * Collection of utility functions for primitive arrays and unsigned values.
 */
public final class ByteUtils
{
	//-----------------------------------------------------------------------------------------
	// Member variables
	//-----------------------------------------------------------------------------------------

	public static final Converter<byte[], byte[]>     BYTE_COPIER = new ByteArrayCopier();

	public static final Converter<short[], short[]>   SHORT_COPIER = new ShortArrayCopier();

	public static final Converter<int[], int[]>       INT_COPIER = new IntArrayCopier();

	public static final Converter<long[], long[]>     LONG_COPIER = new LongArrayCopier();

	public static final Converter<char[], char[]>     CHAR_COPIER = new CharArrayCopier();

	public static final Converter<float[], float[]>   FLOAT_COPIER = new FloatArrayCopier();

	public static final Converter<double[], double[]> DOUBLE_COPIER = new DoubleArrayCopier();


	public static int toUnsignedInt( final byte b )
	{
		// E.g. (byte) -1 is sign-extended to 0xFFFFFFFF, and the mask leaves 255.
		return b & 0xFF;
	}

	public static int toUnsignedInt( final short s )
	{
		// E.g. (short) -1 gives 65535.
		return s & 0xFFFF;
	}

	public static long toUnsignedLong( final int i )
	{
		// The long mask keeps the result positive, so -1 gives 4294967295.
		return i & 0xFFFFFFFFL;
	}
}
