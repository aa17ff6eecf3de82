package unnamed;

/**
 * How a requested name is compared to available names.
 */
public enum MatchMode
{
	/**
	 * Names must match exactly.
	 */
	Strict,

	/**
	 * Names may differ in case.
	 */
	NameCaseInsensitive
}
