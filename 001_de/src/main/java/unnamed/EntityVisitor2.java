package unnamed;

/**
 * Traversing an entity hierarchy.
 */
public interface EntityVisitor2
{

    /**
     * Do something with the given entity.
     *
     * @param entity the visited entity
     */
    void visit(SatEntity entity);

}
