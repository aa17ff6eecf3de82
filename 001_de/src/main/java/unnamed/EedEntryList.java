/*
 * Builds the extended entity data of one record from group callbacks. A 1001 string starts a new
 * named application group, 1002 braces open and close nested list groups, and every other group
 * becomes a leaf in the innermost open group. The stack of open groups lives in the read context
 * rather than in this object. onEnd removes that stack and simplifies each application group.
 * After reading, the list supports lookup, removal and writing by application name.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class EedEntryList implements DxfHandler {
    /**
     * Application groups in read order. The same name can appear more than once: findByAppId then
     * returns the first match and removeByAppId drops all of them.
     */
    private List<NamedGroup> entries = new LinkedList<>();


    public EedEntryList() {
        // do nothing
    }

    /**
     * Copies each application group through NamedGroup's copy constructor with the given context.
     */
    public EedEntryList(final EedEntryList that, final CopyContext context) {
        for (final NamedGroup entry : that.entries) {
            final NamedGroup clone = new NamedGroup(entry, context);
            this.add(clone);
        }
    }

    private static void addEntry(final GroupValue element, final Stack<EedContainer> stack) {
        addEntry(new SingleNode(element), stack);
    }


    /**
     * Groups that arrive before any 1001 name have no open container and are dropped with a
     * warning.
     */
    private static void addEntry(final EedNode node, final Stack<EedContainer> stack) {
        if (!stack.empty()) {
            stack.peek().addChild(node);
        } else {
            Debug.warn("No open group to add entry!");
        }
    }

    /**
     * Unique key for identifying a parsing context uniquely.
     *
     * @return the key under which the open group stack is kept in the read context
     */
    private String stackKey() {
        // Uses this object's hash code, so lists reading through one context keep separate stacks.
        return "EED_STACK_" + hashCode();
    }

    private Stack<EedContainer> openStack(ReadContext ctx) {
        final var key = stackKey();
        // Created on first use and kept in the context, so the stack survives between callbacks.
        var stack = (Stack<EedContainer>) ctx.getAttribute(key);
        if (stack == null) {
            stack = new Stack<EedContainer>();
            ctx.putAttribute(key, stack);
        }
        return stack;
    }


    @Override
    public boolean onDouble(final short code, final double value, ReadContext context) {

        EedEntryList.addEntry(new FloatElement(code, value), openStack(context));
        return true;
    }

    @Override
    public boolean onShort(final short code, final short value, ReadContext context) {

        EedEntryList.addEntry(GroupValue.create(code, value), openStack(context));
        return true;
    }

    @Override
    public boolean onInt(final short code, final int value, ReadContext context) {

        EedEntryList.addEntry(new Int32Value(code, value), openStack(context));
        return true;
    }

    @Override
    public boolean onLong(final short code, final long value, ReadContext context) {

        EedEntryList.addEntry(new Int64Value(code, value), openStack(context));
        return true;
    }

    @Override
    public boolean onString(final short code, final String value, ReadContext context) {
        final var stack = openStack(context);

        // Example: 1001 APP, 1070 5, 1002 {, 1040 1.0, 1002 } leaves the stack at size 1 again.
        // APP then holds the short 5 followed by a list group containing 1.0.
        switch (code) {
            case 1001: {
                if (stack.size() > 1) {
                    Debug.warn("EED stack still open new APPID entry!");
                }
                // Any groups left open from the previous application are abandoned when a new name
                // starts.
                stack.clear();

                final var group = new NamedGroup(value);
                add(group);
                stack.push(group);
            }
            break;

            case 1002: { // EED open/close
                final var str = value.trim();
                if ("{".equals(str)) {  // start new level
                    final var group = new EedListGroup();
                    EedEntryList.addEntry(group, stack);
                    stack.push(group);
                } else if ("}".equals(str)) {   // end level
                    // The bottom entry is the application group itself, so it is not popped; only
                    // nested list groups are closed.
                    if (stack.size() == 1) {
                        Debug.warn("Last EED group closed!");
                    } else {    // sub level
                        stack.pop();
                    }
                } else {    // plain entry
                    // A 1002 string that is neither brace is kept as an ordinary string leaf.
                    EedEntryList.addEntry(new StringGroupValue(code, value), stack);
                }
            }
            break;

            default:
                EedEntryList.addEntry(new StringGroupValue(code, value), stack);
                break;
        }

        return true;
    }

    @Override
    public boolean onBytes(final short code, final byte[] value, ReadContext context) {
        EedEntryList.addEntry(new ByteArrayElement(code, value), openStack(context));
        return true;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        // Removing the attribute ends this read; a size other than 1 means braces were left
        // unbalanced.
        final var stack = (Stack<?>) context.removeAttribute(stackKey());
        if (stack != null && stack.size() != 1) {
            Debug.warn("EED stack still open on finishRead()!");
        }


        // simplify the groups
        final var list = new ArrayList<NamedGroup>(entries.size());
        // Each application group is replaced by its simplify result, cast back to NamedGroup, and
        // the list becomes an ArrayList.
        for (var entry : entries) {
            list.add((NamedGroup) entry.simplify());
        }
        entries = list;
        return true;
    }


    @Override
    public void visitEntity(ChangeListener listener) {
        for (final NamedGroup entry : entries) {
            entry.visitEntity(listener);
        }
    }


    @Override
    public void visitTable(CountingWriter writer) {
        for (final NamedGroup entry : entries) {
            entry.visitTable(writer);
        }
    }

    // access 

    public NamedGroup[] toArray() {
        return entries.toArray(new NamedGroup[entries.size()]);
    }

    public NamedGroup findByAppId(final String appId) {
        for (final NamedGroup entry : entries) {
            if (entry.getName().equals(appId)) return entry;
        }

        return null;
    }

    public void add(final NamedGroup entry) {
        if (entry == null) return;
        entries.add(entry);
    }

    public void removeByAppId(final String appId) {
        for (var it = entries.listIterator(); it.hasNext(); ) {
            if (appId.equals(it.next().getName())) {
                it.remove();
            }
        }
    }
}
