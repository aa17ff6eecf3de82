/*
 * Builds a Circle3PointEntity by handing the reader to its constructor.
 */
package unnamed;

final class Circle3PointEntityFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return new Circle3PointEntity(reader);
	}
}
