package unnamed;

/**
 * Creates a ViewportEntity from the reader's current position.
 */
final class ViewportEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new ViewportEntity(reader);
	}
}
