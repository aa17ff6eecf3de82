package unnamed;

final class LayerEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand create(final ProxyReader reader)
		{
		return new LayerEntity(reader);
		}
	}
