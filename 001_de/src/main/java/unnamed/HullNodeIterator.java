package unnamed;

import java.util.Iterator;

/**
 * An iterator over a chain of "hull nodes", starting at some node.
 * Only subsequent nodes in the chain are iterated.
 */
class HullNodeIterator implements Iterator<HullNode> {

    final HullNode head;
    private HullNode current;
    private HullNode last;

    /**
     * Creates a new iterator starting with the given node.
     *
     * @param node the node being the start of iterator
     */
    HullNodeIterator(HullNode node) {
        head = node;
        current = node;
    }

    @Override
    public boolean hasNext() {
        // Iteration follows only next links, starting at the given node.
        return current != null;
    }

    @Override
    public HullNode next() {
        HullNode ret = current;
        last = ret;
        current = current.next;
        return ret;
    }

    @Override
    public void remove() {
        // Unlinks the last returned node from its neighbours but leaves its own links untouched.
        if (last.next != null) {
            last.next.prev = last.prev;
        }
        if (last.prev != null) {
            last.prev.next = last.next;
        }
    }
}
