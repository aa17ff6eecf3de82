/*
 * Creates a ShellObject that reads its payload from the given reader.
 */
package unnamed;

final class ShellObjectFactory implements Converter<ProxyCommand, ProxyReader>
	{
	@Override
	public ProxyCommand apply(final ProxyReader reader)
		{
		return new ShellObject(reader);
		}
	}
