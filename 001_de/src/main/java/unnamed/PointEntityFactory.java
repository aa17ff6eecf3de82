package unnamed;

final class PointEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new PointEntity(reader);
		}
	}
