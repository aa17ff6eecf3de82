/*
 * Creates an XLineEntity that reads its payload from the given reader.
 */
package unnamed;

final class XLineEntityFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new XLineEntity(reader);
		}
	}
