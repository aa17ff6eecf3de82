/*
 * Builds an ExtentsEntity by handing the reader to its constructor.
 */
package unnamed;

final class ExtentsEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new ExtentsEntity(reader);
	}
}
