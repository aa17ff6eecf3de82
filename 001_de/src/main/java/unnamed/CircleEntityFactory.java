/*
 * Builds a CircleEntity by handing the reader to its constructor.
 */
package unnamed;

final class CircleEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new CircleEntity(reader);
	}
}
