package unnamed;

final class EmptyEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		// Returns the shared endBlock instance and reads nothing from the stream.
		return ProxyReader.endBlock;
	}
}
