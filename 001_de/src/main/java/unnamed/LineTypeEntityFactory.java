package unnamed;

final class LineTypeEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new LineTypeEntity(reader);
		}
	}
