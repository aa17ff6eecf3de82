/*
 * Keeps a per-entity-type on/off map for filtering entities, where types never configured count as
 * enabled. It also offers helpers that turn a comma-separated setting into a list of entity types.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.EntityType;
import de.torrino.ac.database.EntityTypes;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class EntityFilter<T> implements EntityTypes<T>
{
    private static final Pattern commaPattern = Pattern.compile(",");

    private final Map<EntityType, Boolean> enabled = new HashMap<EntityType, Boolean>();
    private boolean allByDefault = true;

    /**
     * An absent entry means enabled, so only types explicitly switched off with setEnabled(t,
     * false) report false.
     */
    public boolean isEnabled(final EntityType type)
    {
        final Boolean b = enabled.get(type);
        return b == null || b;
    }

    public void setEnabled(final EntityType t, final boolean on)
    {
        enabled.put(t, on);
    }

    public void setAllByDefault(boolean flag)
    {
        allByDefault = flag;
    }

    protected boolean accepts(final AcadEntity<?> entity, T item)
    {
        return allByDefault && entity.isInvisible() || !isEnabled(entity.getEntityType());
    }

    public static Collection<EntityType> defaultExcluded()
    {
        return parseEntityList("dxf.excluded.entities");
    }

    /**
     * Splits the setting on commas, trims and upper-cases each part, and matches it against the
     * names of ALL_TYPES. Parts are walked from last to first, so "a, b" yields b's type before
     * a's. A repeated name is added twice, and an unknown name is logged and skipped. A missing
     * setting gives an empty list.
     */
    public static Collection<EntityType> parseEntityList(final String key)
    {
        final Collection<EntityType> list = new LinkedList<EntityType>();
        final String value = Settings.getString(key, (String) null);
        if (value != null)
        {
            final String[] parts = commaPattern.split(value);
            for (int i = parts.length - 1; i >= 0; i--)
            {
                final String n = parts[i].trim().toUpperCase();
                boolean found = false;
                for (final EntityType t : ALL_TYPES)
                {
                    if (t.getName().equals(n))
                    {
                        list.add(t);
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    Debug.c("Unkown entity type '%0' in setting '%1'", n, key);
                }
            }
        }
        return list;
    }
}
