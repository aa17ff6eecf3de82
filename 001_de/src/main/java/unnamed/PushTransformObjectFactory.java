package unnamed;

/**
 * Creates a PushTransformObject (push model transform command) from the reader's current position.
 */
final class PushTransformObjectFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		// The command reads its own fields from the reader's current position.
		return new PushTransformObject(reader);
	}
}
