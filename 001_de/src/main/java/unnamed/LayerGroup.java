/*
 * Holds a named, read-only, name-sorted list of layers and an opened flag that announces its
 * changes through property change support.
 */
package unnamed;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import de.torrino.ac.database.Flag;

public final class LayerGroup {
    /**
     * Read once when the class loads from the setting layer.grouping.opened, defaulting to true;
     * used by constructors without an opened argument.
     */
    private static final boolean GROUPING_OPENED_DEFAULT = Settings.getBoolean("layer.grouping.opened", true);
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final String groupName;
    private final Collection<Flag> layers;
    private boolean opened;

    public LayerGroup(String groupName, Flag... layers) {
        this(groupName, GROUPING_OPENED_DEFAULT, layers);
    }

    public LayerGroup(String groupName, boolean opened, Flag... layers) {
        this(groupName, opened, CollectionUtil.asCollection(layers));
    }

    public LayerGroup(String groupName, Collection<Flag> layers) {
        this(groupName, GROUPING_OPENED_DEFAULT, layers);
    }


    public LayerGroup(String groupName, boolean opened, Collection<Flag> layers) {
        this.groupName = groupName;
        // Copying before sorting leaves the caller's collection untouched; the sorted copy is then
        // wrapped so getLayers cannot be used to change it.
        List<Flag> list = new ArrayList<>(layers);
        Collections.sort(list, Flag.NAME_ORDER);
        this.layers = Collections.unmodifiableCollection(list);
        this.opened = opened;
    }

    public String getGroupName() {
        return groupName;
    }

    public Collection<Flag> getLayers() {
        return layers;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        // Fires only on a real change, with the old value given as the negation of the new one.
        if (opened != this.opened) {
            this.opened = opened;
            changes.firePropertyChange("LayerGroup.Opened", !opened, opened);
        }
    }
}
