/*
 * Builds an ExtendedColorEntity by handing the reader to its constructor.
 */
package unnamed;

final class ExtendedColorEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new ExtendedColorEntity(reader);
	}
}
