/*
 * Container node that pairs a name with a body container, which holds the children and does the
 * simplifying and copying. The name goes out as a code-1001 string ahead of the body when writing
 * tables and when collecting handles in byte form. Scalar getters throw because a named group has
 * no single value, and collect turns the byte-form handles into one text entry of code and value
 * lines.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.ValueEntry;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NamedGroup implements EedContainer, NodeCollector {
	private final String name;
	/**
	 * Not final because simplify swaps in the body's simplified form.
	 */
	private EedContainer body;

	public NamedGroup(final String name) {
		this.name = name;
		// Starts with an empty list-backed body; the array constructor wraps the given children
		// instead.
		this.body = new EedListGroup(true);
	}

	public NamedGroup(final String name, final EedNode... children) {
		this.name = name;
		this.body = new EedArrayGroup(children, true);
	}

	NamedGroup(final NamedGroup src, final CopyContext ctx) {
		this.name = src.getName();
		// The body is copied in the given context, and the name string is shared.
		this.body = (EedContainer) src.body.withContext(ctx);
	}

	public String getName() {
		return this.name;
	}

	@Override
	public EedNode[] getChildren() {
		return this.body.getChildren();
	}

	@Override
	public GroupValue[] toHandles(final boolean asBytes) {
		final List<GroupValue> l = new LinkedList<GroupValue>();
		collectHandles(l, asBytes);
		return l.toArray(new GroupValue[l.size()]);
	}

	@Override
	public void collectHandles(final Collection<GroupValue> c, final boolean asBytes) {
		// Without asBytes the name is left out and only the body's handles are added.
		if (asBytes) {
			c.add(new StringGroupValue((short) 1001, this.name));
		}
		this.body.collectHandles(c, asBytes);
	}

	@Override
	public EedNode simplify() {
		// The cast requires the simplified body to still be an EedContainer; the group itself
		// stays as the resulting node.
		this.body = (EedContainer) this.body.simplify();
		return this;
	}

	@Override
	public void visitEntity(final ChangeListener l) {
		this.body.visitEntity(l);
	}

	@Override
	public void visitTable(final CountingWriter w) {
		w.addString(1001, this.name);
		this.body.visitTable(w);
	}

	@Override
	public void addChild(final EedNode n) {
		this.body.addChild(n);
	}

	@Override
	public void clear() {
		this.body.clear();
	}

	@Override
	public double getDouble(final int code) throws AppException {
		throw new AppException("err!eedNotSimple");
	}

	@Override
	public String getString(final int code) throws AppException {
		throw new AppException("err!eedNotSimple");
	}

	@Override
	public short getShort(final int code) throws AppException {
		throw new AppException("err!eedNotSimple");
	}

	@Override
	public void collect(final Collection<Node> c) {
		final GroupValue[] handles = toHandles(true);
		final StringBuilder sb = new StringBuilder();
		for (final GroupValue x : handles) {
			sb.append(x.getGroupCode()).append('\n');
			sb.append(x.valueString()).append('\n');
		}
		c.add(ValueEntry.create("infEEDContent", sb.toString()));
	}

	@Override
	public EedNode withContext(final CopyContext context) {
		return new NamedGroup(this, context);
	}

	@Override
	public Iterator<EedNode> iterator() {
		// Iterates over the array that getChildren returns.
		return CollectionUtil.asIterable(getChildren()).iterator();
	}
}
