/*
 * Value reader started by a GroupDispatcher; each value it stores is wrapped as a NamedItem under
 * the dispatcher's group name and passed to the dispatcher's output.
 */
package unnamed;

class NestedGroup extends AbstractValueReader {

	final GroupDispatcher owner;

	NestedGroup(final GroupDispatcher owner, final int groupCode) {
		super(groupCode);
		this.owner = owner;
	}

	@Override
	protected void store(final TypedValue<?> value) {
		this.owner.output.accept(new NamedItem(this.owner.groupName, value));
	}

}
