/*
 * Builds a FillEntity by handing the reader to its constructor.
 */
package unnamed;

final class FillEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new FillEntity(reader);
	}
}
