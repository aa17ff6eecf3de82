package unnamed;

final class MarkerFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new MarkerProxy(reader);
		}
	}
