package unnamed;

/**
 * A node that holds child nodes and can be filled while reading.
 */
public interface EedContainer extends EedNode, Iterable<EedNode> {

    /**
     * @return the child nodes
     */
    @Override
    EedNode[] getChildren();

    /**
     * Add a child node.
     *
     * @param node the node to be added
     */
    void addChild(EedNode node);

    /**
     * Remove all children
     */
    void clear();

}
