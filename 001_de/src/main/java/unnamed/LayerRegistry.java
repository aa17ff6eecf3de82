/*
 * Declares a registry of layers and their named groups that also resolves layer visibility, with
 * listeners for layer changes.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;

public interface LayerRegistry extends LayerVisibilityResolver {
    /**
     * Shared comparator sorting groups by name; GroupNameComparator defines the ordering.
     */
    public static final Comparator<LayerGroup> BY_NAME = new GroupNameComparator();

    String[] getNames();

    LayerGroup getGroup(String name);

    Collection<Flag> getLayers();

    void attachLayer(Flag flag, LayerVisibility visibility);

    void addLayerListener(LayerChangeListener handler);

    void removeLayerListener(LayerChangeListener handler);

    boolean isOpen();

    Collection<LayerGroup> findGroups(String groupName);
}
