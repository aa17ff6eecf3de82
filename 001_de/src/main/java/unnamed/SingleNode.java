/*
 * Leaf node wrapping one group value. It gives that value as its only handle, writes it straight
 * to the table writer, and answers a typed getter only when the requested code matches. Copying in
 * a context sends a code-1005 handle reference through the copier, while other values keep the
 * same node.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.Handle;
import java.util.Collection;

public class SingleNode implements EedNode {
	/**
	 * Package-private and mutable so SharedCreateCallback can put the copied reference in place.
	 */
	GroupValue element;

	public SingleNode(final GroupValue element) {
		this.element = element;
	}

	@Override
	public EedNode[] getChildren() {
		// A leaf has no children, so callers get null, not an empty array.
		return null;
	}

	@Override
	public GroupValue[] toHandles(final boolean asBytes) {
		return new GroupValue[] { this.element };
	}

	@Override
	public void collectHandles(final Collection<GroupValue> c, final boolean asBytes) {
		c.add(this.element);
	}

	@Override
	public EedNode simplify() {
		return this;
	}

	@Override
	public void visitEntity(final ChangeListener l) {
		// nothing to visit
	}

	@Override
	public void visitTable(final CountingWriter w) {
		this.element.writeTo(w);
	}

	@Override
	public double getDouble(final int code) throws AppException {
		// A code mismatch throws eedGroupMismatch before the type is tried; a value of the wrong
		// type raises ClassCastException, which is rethrown as eedTypeMismatch.
		checkGroup(code);
		try {
			return this.element.asDouble();
		} catch (final ClassCastException cce) {
			throw new AppException("err!eedTypeMismatch");
		}
	}

	private void checkGroup(final int code) throws AppException {
		if (this.element.getGroupCode() != code) {
			throw new AppException("err!eedGroupMismatch", Integer.valueOf(code),
					Short.valueOf(this.element.getGroupCode()));
		}
	}

	@Override
	public String getString(final int code) throws AppException {
		checkGroup(code);
		try {
			return this.element.asString();
		} catch (final ClassCastException cce) {
			throw new AppException("err!eedTypeMismatch");
		}
	}

	@Override
	public short getShort(final int code) throws AppException {
		checkGroup(code);
		try {
			return this.element.asShort();
		} catch (final ClassCastException cce) {
			throw new AppException("err!eedTypeMismatch");
		}
	}

	@Override
	public EedNode withContext(final CopyContext context) {
		EedNode ret;
		// Only code 1005 with a non-null Handle value is copied; e.g. a code-1000 value keeps this
		// node.
		switch (element.getGroupCode()) {
		case 1005:
			try {
				final Handle h = (Handle) element.getValue();
				if (h==null) {
					ret = this;
					break; // out of switch
				}
				// The copy starts with a null handle, and x holds null until the callback fills in
				// the target handle.
				SingleNode x = new SingleNode(new ObjectValue((short) 1005, (Handle) null));
				context.copyObject(h, CreateMode.SharedCreate, new SharedCreateCallback(this, x));
				ret = x;
				break;
			} catch (final ClassCastException cce) {
				// value is not a handle, keep this node
			}
		// Reached directly for other codes, and by falling through from the catch when the value
		// is not a Handle.
		default:
			ret = this;
			break;
		}
		return ret;
	}
}
