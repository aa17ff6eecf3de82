/*
 * Creates a MarkerProxy that reads its payload from the given reader.
 */
package unnamed;

final class MarkerFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new MarkerProxy(reader);
		}
	}
