/*
 * Converter that returns a clone of a byte array and passes null through unchanged.
 */
package unnamed;

final class ByteArrayCopier
		implements Converter<byte[], byte[]>
{
	@Override
	public byte[] apply( final byte[] bytes )
	{
		return bytes != null ? bytes.clone() : null;
	}
}
