package unnamed;

final class XLineEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new XLineEntity(reader);
		}
	}
