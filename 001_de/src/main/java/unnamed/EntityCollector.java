package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * Collect entities from a {@link SatEntityVisitor}.
 */
@SuppressWarnings("unused")
public class EntityCollector implements SatEntityVisitor
{

    /**
     * Keeps visit order and duplicates; getEntities returns this live list, not a copy.
     */
    private final List<SatEntity> entities;

    public EntityCollector()
    {
        entities = new LinkedList<SatEntity>();
    }

    public void visit(SatEntity entity)
    {
        entities.add(entity);
    }

    public List<SatEntity> getEntities()
    {
        return entities;
    }
}
