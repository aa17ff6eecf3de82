/*
 * Returns the shared ProxyReader.POP_CLIP command and reads nothing from the reader.
 */
package unnamed;

final class PopClipProxyFactory implements Converter<ProxyCommand, ProxyReader>
{
	@Override
	public ProxyCommand apply(ProxyReader reader)
	{
		return ProxyReader.POP_CLIP;
	}
}
