package unnamed;

final class PopTransformEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	/**
	 * Every call yields the same instance, whatever the reader holds.
	 */
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		// Returns the shared POP_TRANSFORM instance and reads nothing from the stream.
		return ProxyReader.POP_TRANSFORM;
	}
}
