package unnamed;

/**
 * Traversing an entity hierarchy.
 */
public interface SatEntityVisitor
{

    /**
     * Do something with the given entity.
     *
     * @param entity the visited entity
     */
    void visit(SatEntity entity);

}
