package unnamed;

final class EllipseEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new EllipseEntity(reader);
		}
	}
