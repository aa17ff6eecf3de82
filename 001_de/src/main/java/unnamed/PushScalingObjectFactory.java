/*
 * Creates a PushScalingObject that reads its payload from the given reader.
 */
package unnamed;

final class PushScalingObjectFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new PushScalingObject(reader);
		}
	}
