/*
 * Builds an Arc3PointEntity by handing the reader to its constructor.
 */
package unnamed;

final class Arc3PointEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new Arc3PointEntity(reader);
	}
}
