package unnamed;

/**
 * Creates a PushClipObject (push clip command) from the reader's current position.
 */
final class PushClipObjectFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		// The command reads its own fields from the reader's current position.
		return new PushClipObject(reader);
	}
}
