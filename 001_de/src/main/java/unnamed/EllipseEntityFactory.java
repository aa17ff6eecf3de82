package unnamed;

final class EllipseEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new PushScalingObject(reader);
		}
	}
