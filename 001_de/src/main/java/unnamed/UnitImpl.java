/*
 * Empty implementation backing the shared Holder INSTANCE singleton.
 */
package unnamed;

@SuppressWarnings("EmptyClass")
final class UnitImpl implements Holder<Object>
{
}
