package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * Collect entities from a {@link EntityVisitor2}.
 */
@SuppressWarnings("unused")
public class EntityCollector implements EntityVisitor2
{

    /**
     * Keeps visit order and duplicates; getEntities returns this live list, not a copy.
     */
    private final List<Entity2> entities;

    public EntityCollector()
    {
        entities = new LinkedList<Entity2>();
    }

    public void visit(Entity2 entity)
    {
        entities.add(entity);
    }

    public List<Entity2> getEntities()
    {
        return entities;
    }
}
