package unnamed;

final class PointEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new ShellObject(reader);
		}
	}
