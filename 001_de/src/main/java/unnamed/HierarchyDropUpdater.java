/*
 * Keeps a component's drop target in step with its place in the hierarchy: on each hierarchy
 * change it clears the drop target when the component has no parent, and otherwise installs a new
 * DropTarget wired to the owner's shared listener.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class HierarchyDropUpdater implements HierarchyListener {

    final Component component;
    final FileOrUrlDrop owner;

    HierarchyDropUpdater(FileOrUrlDrop drop, Component c) {
        owner = drop;
        component = c;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        Debug.message("FileOrUrlDrop: Hierarchy changed.");
        if (component.getParent() == null) {
            component.setDropTarget(null);
            Debug.message("FileOrUrlDrop: Drop target cleared from component.");
        } else {
            new DropTarget(component, owner.dropListener);
            Debug.message("FileOrUrlDrop: Drop target added to component.");
        }
    }
}
