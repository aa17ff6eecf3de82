package unnamed;

/**
 * Creates a RayEntity from the reader's current position.
 */
final class RayEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand create(ProxyReader reader)
	{
		return new RayEntity(reader);
	}
}
