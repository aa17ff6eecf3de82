package unnamed;

/**
 * Creates a RayObject from the reader's current position.
 */
final class RayEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new RayObject(reader);
	}
}
