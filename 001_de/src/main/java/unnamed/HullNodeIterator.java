package unnamed;

import java.util.Iterator;

/**
 * An iterator over a chain of "hull nodes", starting at some node.
 * Only subsequent nodes in the chain are iterated.
 */
class HullNodeIterator implements Iterator<HullNode> {

    final HullNode head;
    private HullNode current;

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
        current = current.next;
        return ret;
    }

    @Override
    public void remove() {
        // Unlinks current from its neighbours but leaves current's own links untouched.
        if (current.next != null) {
            current.next.prev = current.prev;
        }
        if (current.prev != null) {
            current.prev.next = current.next;
        }
    }
}
