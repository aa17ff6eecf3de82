package unnamed;

/**
 * Interface of a visitor to visit shape tree nodes.
 *
 * This combines the Visitor interface with an additional match/prune strategy.
 */
public interface NodeVisitor<T extends LayoutFlag<T>> {

    /**
     * Checks if a current node is on the result path.<br>
     * This is called *before* visiting the current node.
     * Depending on the result, the node will maybe {@link #visit visited}.
     *
     * @param node the current shape tree node
     * @return a {@link MatchResult} corresponding to the decision
     * to accept this element and its subtree, neglect it, or also its subtrees.
     */
    public MatchResult match(T node);

    /**
     * Visit the given node, if match clears.
     *
     * @param t the current node
     */
    public void visit(T t);

    /**
     * Reset the visitor to its initial state.
     */
    public void reset();
}
