package unnamed;

/**
 * A value with a known data type.
 *
 */
public interface TypedValue<T extends Object> extends ObjectVisitor {
	/**
	 * Returns the value.
	 * 
	 * @return the value
	 */
	public T getValue();

	/**
	 * Returns the type of the value.
	 * 
	 * @return the type of the value
	 */
	public DataType getType();

	/**
	 * Returns the value as a plain object.
	 * 
	 * @return the value
	 */
	public default Object getRawValue() {
		return getValue();
	}
}
