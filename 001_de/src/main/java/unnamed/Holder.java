package unnamed;

/**
 * Marker interface with a shared singleton instance.
 */
public interface Holder<T>
{
	/**
	 * The singleton instance.
	 */
	@SuppressWarnings("InterfaceMayBeAnnotatedFunctional")
	Holder<Object> INSTANCE = new UnitImpl();
}
