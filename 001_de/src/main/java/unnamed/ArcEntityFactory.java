/*
 * Builds an ArcEntity by handing the reader to its constructor.
 */
package unnamed;

final class ArcEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new ArcEntity(reader);
	}
}
